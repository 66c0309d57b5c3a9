/*
 * SQLite open helper for the ebu.db database at version 1, built on ORMLite. It creates the
 * purchase-note, address and invoice tables when the database is first made, and on an upgrade it
 * drops all three and creates them again. It keeps one DAO per entity, built on first request and
 * cleared on close. DBUtil reaches it through OpenHelperManager.
 */
package cn.brimetor.find.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.brimetor.find.common.db.entity.OrderAddress;
import cn.brimetor.find.common.db.entity.OrderInvoice;
import cn.brimetor.find.common.db.entity.PurchaseNote;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DataBaseHelper extends OrmLiteSqliteOpenHelper {
    public static final String DATABASE_NAME = "ebu.db";
    /**
     * Raising this number makes onUpgrade run on existing installs, which drops the three tables
     * and all their rows.
     */
    public static final int DATABASE_VERSION = 1;

    /**
     * Cached DAOs stay null until their getter is first called and are reset to null by close.
     */
    private Dao<PurchaseNote, String> purchaseNoteDao = null;
    private Dao<OrderAddress, String> orderAddressDao = null;
    private Dao<OrderInvoice, String> orderInvoiceDao = null;

    public DataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void close() {
        super.close();
        // Cleared after the connection closes, so a later getter builds a new DAO instead of
        // returning one tied to the closed connection.
        purchaseNoteDao = null;
        orderAddressDao = null;
        orderInvoiceDao = null;
    }

    public Dao<PurchaseNote, String> getpurchaseNoteDao()
            throws SQLException {
        // Lazy creation: the first call builds the DAO, and later calls return the same instance
        // until close.
        if (purchaseNoteDao == null) {
        	purchaseNoteDao = getDao(PurchaseNote.class);
        }
        return purchaseNoteDao;
    }
    
    public Dao<OrderAddress, String> getorderAddressDao()
            throws SQLException {
        if (orderAddressDao == null) {
            orderAddressDao = getDao(OrderAddress.class);
        }
        return orderAddressDao;
    }
    
    public Dao<OrderInvoice, String> getorderInvoiceDao()
            throws SQLException {
        if (orderInvoiceDao == null) {
            orderInvoiceDao = getDao(OrderInvoice.class);
        }
        return orderInvoiceDao;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase,
            ConnectionSource connectionSource) {
        // Tables are created in this order. If one fails, the rest are skipped and the error is
        // only printed.
        try {
            TableUtils.createTable(connectionSource, PurchaseNote.class);
            TableUtils.createTable(connectionSource, OrderAddress.class);
            TableUtils.createTable(connectionSource, OrderInvoice.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除所有表后重新建表
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase,
            ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // The true argument tells dropTable to ignore errors, so a table that does not exist
            // does not stop the drop.
            TableUtils.dropTable(connectionSource, PurchaseNote.class, true);
            TableUtils.dropTable(connectionSource, OrderAddress.class, true);
            TableUtils.dropTable(connectionSource, OrderInvoice.class, true);
            // Builds the tables again from the current entity classes. Old data is not carried
            // over.
            onCreate(sqLiteDatabase, connectionSource);
        } catch (SQLException e) {
            Log.e(DataBaseHelper.class.getName(), "更新数据库失败", e);
            e.printStackTrace();
        }
    }

}
