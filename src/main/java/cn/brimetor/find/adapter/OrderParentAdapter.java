/*
 * Shows a list of orders, each row with its date, status text, total, a nested list of the order's
 * items and one action button whose meaning depends on the order status. It keeps a list of
 * OrderChildAdapter objects parallel to the order list, one per order built from its ordersn and
 * orderitem, so row n always binds child adapter n. Paying starts PayActivity directly, while
 * cancelling and confirming receipt go to the CallBack given at construction.
 */
package cn.brimetor.find.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.brimetor.find.R;
import cn.brimetor.find.activity.PayActivity;
import cn.brimetor.find.common.constant.OrderStatus;
import cn.brimetor.find.common.entity.OrderParentItem;
import cn.brimetor.find.common.ui.AutoHeightListView;
import cn.brimetor.find.common.utils.AmountUtils;
import cn.brimetor.find.common.utils.DateUtils;
import cn.brimetor.find.common.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class OrderParentAdapter extends BaseAdapter implements ListAdapter {

	private LogUtil mylogger = LogUtil.getLogger();
	
	/**
	 * The caller's own list is held here, not a copy, and its indexes must stay aligned with
	 * childAdapterList.
	 */
	private List<OrderParentItem> mList;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Holds one child adapter per entry of mList, at the same index; getView looks it up by
	 * position.
	 */
	private List<OrderChildAdapter> childAdapterList;
	/**
	 * May be null, in which case the cancel and confirm buttons do nothing when clicked.
	 */
	private CallBack callback;
	
	public OrderParentAdapter(Context context, List<OrderParentItem> list, CallBack callback) {
		super();
		this.mList = list;
		this.context = context;
		this.callback = callback;
		this.childAdapterList = new ArrayList<OrderChildAdapter>();
		// The child adapters are built once here, so entries added to mList other than through
		// addAll get no matching child adapter.
		for (int i = 0; i < list.size(); i++) {
			OrderChildAdapter childAdapter = new OrderChildAdapter(list.get(i).ordersn, list.get(i).orderitem, context);
			childAdapterList.add(childAdapter);
		}
		inflater = LayoutInflater.from(context);
	}
	
	public OrderChildAdapter getOrderChildAdapter(int i){
		return childAdapterList.get(i);
	}
	
	public List<OrderChildAdapter> getChildAdapterList() {
		return childAdapterList;
	}

	/**
	 * Extends mList and childAdapterList in the same order to keep the indexes matched;
	 * notifyDataSetChanged is not called, so the caller must call it.
	 */
	public void addAll(List<OrderParentItem> list) {
		mList.addAll(list);
		for (int i = 0; i < list.size(); i++) {
			OrderChildAdapter childAdapter = new OrderChildAdapter(list.get(i).ordersn, list.get(i).orderitem, context);
			childAdapterList.add(childAdapter);
		}
	}
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ParentHolder holder;
		if (convertView == null) {
			holder = new ParentHolder();
			convertView = inflater.inflate(R.layout.item_order_parent, null,
					false);
			holder.tvOrderDate = (TextView) convertView
					.findViewById(R.id.tvOrderDate);
			holder.tvOrderStat = (TextView) convertView
					.findViewById(R.id.tvOrderStat);
			holder.tvAmount = (TextView) convertView
					.findViewById(R.id.tvAmount);
			holder.lvChild = (AutoHeightListView) convertView
					.findViewById(R.id.lvChild);
			holder.btnOperate = (Button) convertView
					.findViewById(R.id.btnOperate);

			convertView.setTag(holder);
		} else {

			holder = (ParentHolder) convertView.getTag();
		}

		final OrderParentItem item = mList.get(position);

		// 根据订单状态设置按钮监听等显示内容
		String curPriceStr = "0";
		// A non-empty yamount takes precedence over amount; for example, yamount "" and amount
		// "1999" make amount the one parsed. A value that fails to parse leaves the shown total at
		// "0".
		try {
			if (!TextUtils.isEmpty(item.yamount)) {
				curPriceStr = AmountUtils.changeF2Y(Long.parseLong(item.yamount));
			}else{
				curPriceStr = AmountUtils.changeF2Y(Long.parseLong(item.amount));
			}
		} catch (NumberFormatException e) {
		} catch (Exception e) {
		}
		holder.tvOrderDate.setText(DateUtils.formatDate(item.createtime));
		holder.tvOrderStat.setText(OrderStatus.getMsgByKey(item.status));
		holder.tvAmount.setText("￥" + curPriceStr);
		// Only status "0" (pay), "1" (cancel) and "2" (confirm receipt) show the button. Any status
		// outside "0" to "6" leaves it in the state a recycled view had before.
		if ("0".equals(item.status)) {
			holder.btnOperate.setText("支付");
			holder.btnOperate.setVisibility(View.VISIBLE);
		} else if ("1".equals(item.status)) {
			holder.btnOperate.setText("取消订单");
			holder.btnOperate.setVisibility(View.VISIBLE);
		} else if ("2".equals(item.status)) {
			holder.btnOperate.setText("确认收货");
			holder.btnOperate.setVisibility(View.VISIBLE);
		} else if ("3".equals(item.status)) {
			holder.btnOperate.setVisibility(View.GONE);
		} else if ("4".equals(item.status)) {
			holder.btnOperate.setVisibility(View.GONE);
		} else if ("5".equals(item.status)) {
			holder.btnOperate.setVisibility(View.GONE);
		} else if ("6".equals(item.status)) {
			holder.btnOperate.setVisibility(View.GONE);
		}
		
		// A new listener is set on each bind and reads the status of the order now at this
		// position, so a recycled button never acts on an earlier order.
		holder.btnOperate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if ("0".equals(item.status)) {
					// The amount sent to PayActivity is worked out the same way as the displayed
					// total, so both carry the same converted value, or "0" when parsing fails.
					String amount = "0";
					// 支付
					try {
						if (!TextUtils.isEmpty(item.yamount)) {
							amount = AmountUtils.changeF2Y(Long.parseLong(item.yamount));
						} else {
							amount = AmountUtils.changeF2Y(Long.parseLong(item.amount));
						}
					} catch (NumberFormatException e) {
					} catch (Exception e) {
					}
					Intent intent = new Intent(context, PayActivity.class);
					intent.putExtra("ordersn", item.ordersn);
					intent.putExtra("amount", amount);
					context.startActivity(intent);
				} else if ("1".equals(item.status)) {
					// 取消订单
					if(callback != null){
						// The number passed tells the callback which action was chosen: 1 for
						// cancel, 2 for confirm receipt, matching the status that showed the
						// button.
						callback.handle(item.ordersn, 1);
					}
				} else if ("2".equals(item.status)) {
					// 确认收货
					if(callback != null){
						callback.handle(item.ordersn, 2);
					}
				} else if ("3".equals(item.status)) {
				} else if ("4".equals(item.status)) {
				} else if ("5".equals(item.status)) {
				} else if ("6".equals(item.status)) {
				}
			}
		});
		mylogger.i("position 位置 == " + position);
		// The nested list is given the child adapter for this same position, so a recycled row
		// shows the items of its new order, not those of the order it showed before.
		holder.lvChild.setAdapter(childAdapterList.get(position));

		
		return convertView;
	}

	public class ParentHolder {
		TextView tvOrderDate; // 订单时间
		TextView tvOrderStat; // 订单状态
		TextView tvAmount; // 订单金额
		AutoHeightListView lvChild; // 子控件ListView
		Button btnOperate; // 订单操作按钮
	}
	
	/**
	 * Receives the order number and the action code from the button.
	 */
	public interface CallBack{
		void handle(String ordersn, int stat);
	}

}
