package cn.brimetor.find.order;

import cn.brimetor.find.AppTestBase;
import cn.brimetor.find.common.db.DBUtil;
import cn.brimetor.find.common.db.entity.PurchaseNote;

/** Shop set-ups made at the server by hand: purchase notes, orders, payments. */
public abstract class ShopTestBase extends AppTestBase {

	/** A purchase note for a catalogue SKU, saved as the buy popup saves it. */
	protected static PurchaseNote note(String spuid, String skuid, String skutype, int price, int sprice, String property,
			int num, boolean check) {
		PurchaseNote n = new PurchaseNote("", spuid, skuid, skutype, "" + price, "" + sprice, "布" + skuid, "", num, "100");
		n.property = property;
		n.isCheck = check;
		DBUtil.addPurchaseNote(app(), n);
		return n;
	}

	/** Orders num of SKU 100101 (纯棉府绸, 1850 fen) at the server; returns its ordersn. */
	protected String order(int num, String invpayee) throws Exception {
		// The amount must equal 1850 × num in fen, e.g. 5550 for 3 pieces. Invoice content is sent
		// only when there is a payee.
		String pdata = "{\"skulist\":[{\"skuid\":\"100101\",\"spuid\":\"1001\",\"skunum\":\"" + num
				+ "\",\"price\":\"1850\",\"skutype\":\"0\"}],\"consignee\":\"张三\",\"mobile\":\"13800000000\","
				+ "\"province\":\"广东省\",\"address\":\"一路1号\",\"amount\":\"" + 1850 * num + "\",\"invpayee\":\"" + invpayee
				+ "\",\"invcontent\":\"" + (invpayee.isEmpty() ? "" : "面料") + "\"}";
		// Keeps only the ordersn. A reply without one leaves the pattern unmatched, and the whole
		// reply is returned unchanged.
		return post("order/produceOrder", "pdata", pdata).replaceFirst("(?s).*\"ordersn\":\"(\\w+)\".*", "$1");
	}

	/** Prepares an Alipay payment and lets the provider report it made: the order is paid (status 1). */
	protected void pay(String ordersn) throws Exception {
		post("pay/alipayOrder", "sn", ordersn);
		// Order matters: the notice only counts for a payment already prepared.
		server.notifyPaid(ordersn);
	}
}
