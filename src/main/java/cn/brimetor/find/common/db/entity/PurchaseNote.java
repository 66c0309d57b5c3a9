/*
 * ORMLite-mapped row of tb_purchase_note for one SKU line a user is preparing to buy. It holds
 * ids, prices and stock as text, a numeric quantity and a selection flag. The full constructor
 * fills the descriptive fields, and the database fills id.
 */
package cn.brimetor.find.common.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "tb_purchase_note")
public class PurchaseNote implements Serializable {

    private static final long serialVersionUID = 7317933746865768126L;
    /**
     * The database assigns this when the row is created; objects built by either constructor keep
     * 0 until then.
     */
    @DatabaseField(generatedId = true)
    public int id;
    @DatabaseField
    public String spuimageUrl;        //spu图片
    @DatabaseField
    public String spuid;            //spu_id
    @DatabaseField
    public String skuid;            //sku_id
    @DatabaseField
    public String skutype;            //规格描述
    @DatabaseField
    public String price;            //款_价格
    @DatabaseField
    public String sprice;            //批发_价格
    @DatabaseField
    public String title;            //商品名称
    @DatabaseField
    public String details;            //规格描述
    @DatabaseField
    public String property;            //是否少于入库
    @DatabaseField
    public int num;                    //数量
    @DatabaseField
    public String stock;            //库存
    /**
     * Selection state is a column too, so it is saved and reloaded with the row.
     */
    @DatabaseField
    public boolean isCheck = false;

    /**
     * No-argument constructor that ORMLite needs to build the rows it reads back.
     */
    public PurchaseNote() {
    }

    /**
     * Leaves property null and isCheck false; num is stored as given, with no range check.
     */
    public PurchaseNote(String spuimageUrl, String spuid, String skuid,
                        String skutype, String price, String sprice, String title,
                        String details, int num, String stock) {
        super();
        this.spuimageUrl = spuimageUrl;
        this.spuid = spuid;
        this.skuid = skuid;
        this.skutype = skutype;
        this.price = price;
        this.sprice = sprice;
        this.title = title;
        this.details = details;

        this.num = num;
        this.stock = stock;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

}
