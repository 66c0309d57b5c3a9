/*
 * Static helpers for local storage of purchase notes, a delivery address and an invoice. Each
 * method borrows the shared DataBaseHelper from OpenHelperManager, takes one DAO from it, runs one
 * operation, and releases the helper in finally. Failures are printed and never rethrown: they
 * become false, null or 0, or are dropped without a sign in the void methods. The address and
 * invoice are kept as single records, written with createOrUpdate and read back as the first row
 * of the table.
 */
package cn.brimetor.find.common.db;

import android.content.Context;

import cn.brimetor.find.common.db.entity.OrderAddress;
import cn.brimetor.find.common.db.entity.OrderInvoice;
import cn.brimetor.find.common.db.entity.PurchaseNote;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.util.List;

public class DBUtil {
    
    /**
     * func:添加多个采购单消息
     * @param mContext
     * @param purchaseNotes
     * @return
     */
    public static boolean addPurchaseNotes(Context mContext, List<PurchaseNote> purchaseNotes){
        // Stays null until getHelper succeeds, so the finally block calls releaseHelper only after
        // a successful getHelper and the helper's usage count stays balanced.
        DataBaseHelper databaseHelper = null;
        try {
            databaseHelper = OpenHelperManager.getHelper(mContext,
                    DataBaseHelper.class);
            Dao<PurchaseNote, String> noteDao = databaseHelper.getpurchaseNoteDao();
            // Rows are inserted one by one with no transaction, so if a later create fails, the
            // earlier rows stay stored and the method still returns false. An empty list writes
            // nothing and returns true. A null list throws inside the try and gives false.
            for (PurchaseNote item : purchaseNotes) {
                noteDao.create(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (databaseHelper != null) {
                OpenHelperManager.releaseHelper();
            }
        }
        return true;
    }

    /**
     * func:获取所有采购单消息
     * @param mContext
     * @return
     */
    public static List<PurchaseNote> getPurchaseNotes(Context mContext){
        DataBaseHelper databaseHelper = null;
        try {
            databaseHelper = OpenHelperManager.getHelper(mContext,
                    DataBaseHelper.class);
            Dao<PurchaseNote, String> noteDao = databaseHelper .getpurchaseNoteDao();
            // The list is returned from inside the try, and the finally block still releases the
            // helper before the caller gets it. On error the method returns null rather than an
            // empty list, so callers must check for null.
            return noteDao.queryForAll();
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
            if (databaseHelper != null) {
                OpenHelperManager.releaseHelper();
            }
        }
        return null;
        
    }
    /**
     * func:删除所有采购单消息
     * @param mContext
     */
    public static void delAllPurchaseNotes(Context mContext){
        DataBaseHelper databaseHelper = null;
        try {
            databaseHelper = OpenHelperManager.getHelper(mContext,
                    DataBaseHelper.class);
            Dao<PurchaseNote, String> noteDao = databaseHelper .getpurchaseNoteDao();
            // Raw SQL removes every row at once. The table name is written here directly, so it
            // must match the table PurchaseNote maps to.
            noteDao.executeRaw("delete from tb_purchase_note");
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
            if (databaseHelper != null) {
                OpenHelperManager.releaseHelper();
            }
        }
    }
    /**
     * func:按id删除多个采购单消息
     * @param mContext
     * @param ids 逗号分隔的id列表
     */
    public static void delAllPurchaseNotesByIds(Context mContext, String ids){
        DataBaseHelper databaseHelper = null;
        try {
            databaseHelper = OpenHelperManager.getHelper(mContext,
                    DataBaseHelper.class);
            Dao<PurchaseNote, String> noteDao = databaseHelper.getpurchaseNoteDao();
            // The ids text goes into the IN clause exactly as given. For example, "3,7" gives
            // "delete from tb_purchase_note where id in (3,7)", so the caller must pass a
            // comma-separated list of ids.
            noteDao.executeRaw("delete from tb_purchase_note where id in (" + ids + ")");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (databaseHelper != null) {
                OpenHelperManager.releaseHelper();
            }
        }
    }
    /**
     * func:添加采购报价
     * @param mContext
     * @param note 采购单消息
     */
    public static boolean addPurchaseNote(Context mContext, PurchaseNote note) {
        DataBaseHelper databaseHelper = null;
        try {
            databaseHelper = OpenHelperManager.getHelper(mContext,
                    DataBaseHelper.class);
            Dao<PurchaseNote, String> noteDao = databaseHelper.getpurchaseNoteDao();
            // A plain insert. If the row cannot be inserted, the exception is caught and the
            // method returns false.
            noteDao.create(note);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (databaseHelper != null) {
                OpenHelperManager.releaseHelper();
            }
        }
		return true;
    }
    /**
     * func:更新报价
     * @param mContext
     * @param note 采购单消息
     */
    public static boolean updatePurchaseNote(Context mContext, PurchaseNote note) {
        DataBaseHelper databaseHelper = null;
        try {
            databaseHelper = OpenHelperManager.getHelper(mContext,
                    DataBaseHelper.class);
            Dao<PurchaseNote, String> noteDao = databaseHelper.getpurchaseNoteDao();
            // Updates the row that matches the note's id field. The result is true even if no row
            // matched, because the count returned by update is ignored.
            noteDao.update(note);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (databaseHelper != null) {
                OpenHelperManager.releaseHelper();
            }
        }
		return true;
    }
    
    /**
     * func:删除一个消息我的报价
     * @param mContext
     * @param id 主键id 
     */
    public static void delPurchaseNoteById(Context mContext, int id) {
        DataBaseHelper databaseHelper = null;
        try {
            databaseHelper = OpenHelperManager.getHelper(mContext,
                    DataBaseHelper.class);
            Dao<PurchaseNote, String> noteDao = databaseHelper.getpurchaseNoteDao();
            // The int is appended to the SQL, for example id 5 gives "where id=5". If no row has
            // that id, nothing is deleted and no error is reported.
            noteDao.executeRaw("delete from tb_purchase_note where id=" + id);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (databaseHelper != null) {
                OpenHelperManager.releaseHelper();
            }
        }
    }
    /**
     * func:获取报价消息总数
     * @param mContext
     * @return 消息总数
     */
    public static long getTotalCount(Context mContext) {
        DataBaseHelper databaseHelper = null;
        // Starts at 0, so a failed count returns 0, the same value as an empty table.
        long total = 0;
        try {
            databaseHelper = OpenHelperManager.getHelper(mContext,
                    DataBaseHelper.class);
            Dao<PurchaseNote, String> noteDao = databaseHelper.getpurchaseNoteDao();
            total = noteDao.countOf();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (databaseHelper != null) {
                OpenHelperManager.releaseHelper();
            }
        }
        return total;
    }
    
    

    /**
     * func:添加收货地址
     * @param mContext
     * @param address 收货地址
     */
    public static boolean setOrderAddress(Context mContext, OrderAddress address) {
        DataBaseHelper databaseHelper = null;
        try {
            databaseHelper = OpenHelperManager.getHelper(mContext,
                    DataBaseHelper.class);
            Dao<OrderAddress, String> addressDao = databaseHelper.getorderAddressDao();
            // Inserts the address if its id is not yet stored and otherwise updates that row.
            // Saving again with the same id therefore replaces the stored address.
            addressDao.createOrUpdate(address);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (databaseHelper != null) {
                OpenHelperManager.releaseHelper();
            }
        }
    return true;
    }
    
    /**
     * func:获取收货地址
     * @param mContext
     * @return 收货地址
     */
    public static OrderAddress getOrderAddress(Context mContext) {
        DataBaseHelper databaseHelper = null;
        OrderAddress mOrderAddress = null;
        try {
            databaseHelper = OpenHelperManager.getHelper(mContext,
                    DataBaseHelper.class);
            Dao<OrderAddress, String> addressDao = databaseHelper.getorderAddressDao();
            List<OrderAddress> list = addressDao.queryForAll();
            // Only the first row is used. An empty table leaves the result null.
            if(list != null && list.size() > 0){
            	mOrderAddress = list.get(0);
            }		
        } catch (Exception e) {
            e.printStackTrace();
            // An error also gives null, so callers cannot tell a failure from an empty table.
            return null;
        } finally {
            if (databaseHelper != null) {
                OpenHelperManager.releaseHelper();
            }
        }
        return mOrderAddress;
    }
    /**
     * func:添加发票账单
     * @param mContext
     * @param invoice 发票账单
     */
    public static boolean setOrderInvoice(Context mContext, OrderInvoice invoice) {
        DataBaseHelper databaseHelper = null;
        try {
            databaseHelper = OpenHelperManager.getHelper(mContext,
                    DataBaseHelper.class);
            Dao<OrderInvoice, String> invoiceDao = databaseHelper.getorderInvoiceDao();
            // Same insert-or-update rule as the address: the invoice id decides whether a row is
            // added or replaced.
            invoiceDao.createOrUpdate(invoice);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (databaseHelper != null) {
                OpenHelperManager.releaseHelper();
            }
        }
	return true;
    }
    
    /**
     * func:获取发票账单
     * @param mContext
     * @return 发票账单
     */
    public static OrderInvoice getOrderInvoice(Context mContext) {
        DataBaseHelper databaseHelper = null;
        OrderInvoice orderInvoice = null;
        try {
            databaseHelper = OpenHelperManager.getHelper(mContext,
                    DataBaseHelper.class);
            Dao<OrderInvoice, String> invoiceDao = databaseHelper.getorderInvoiceDao();
            List<OrderInvoice> list = invoiceDao.queryForAll();
            // Takes the first stored invoice. With no rows, null is returned.
            if(list != null && list.size() > 0){
            	orderInvoice = list.get(0);
            }		
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (databaseHelper != null) {
                OpenHelperManager.releaseHelper();
            }
        }
		return orderInvoice;
    }
}
