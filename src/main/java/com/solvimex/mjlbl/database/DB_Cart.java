/*
 * Keeps a shopping cart in its own SQLite database, one row per insertCart call, with every
 * product field stored as TEXT. Rows are looked up, updated and deleted by product id rather than
 * by the _id key, so all rows for one product id are affected together. Callers can check
 * alreadyInCart before insertCart to avoid a second row for the same product. Each public method
 * opens the database, runs one statement or query and closes it before returning, so no connection
 * is held between calls. readCartList turns the stored strings back into CartItem objects by
 * parsing the numeric fields.
 */
package com.solvimex.mjlbl.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solvimex.mjlbl.model.CartItem;

import java.util.ArrayList;

public class DB_Cart extends SQLiteOpenHelper {

    /**
     * On a version change onUpgrade drops and recreates the cart table, which empties the cart.
     */
    private final static int DATABASE_VERSION = 1;
    private final static String DATABASE_NAME = "carlife_buy_now";
    private final static String TABLE_CART = "cart";
    /**
     * An INTEGER PRIMARY KEY aliases SQLite's rowid, so SQLite fills it in, since insertCart never
     * sets it.
     */
    private final static String KEY_ID = "_id";
    private final static String KEY_PRODUCT_ID = "prod_id";
    private final static String KEY_PRODUCT_CAT = "prod_cat";
    private final static String KEY_PRODUCT_NAME = "prod_name";
    private final static String KEY_PRODUCT_PRICE = "prod_price";
    /**
     * Holds the value of getItemQuantity and is the column updateCart rewrites; the value of
     * getQuantity goes to prod_litre instead.
     */
    private final static String KEY_PRODUCT_QUANTITY = "prod_quantity";
    private final static String KEY_PRODUCT_IMG_URL = "product_img";
    private final static String KEY_PRODUCT_URL = "prod_url";
    private final static String KEY_PRODUCT_LIT = "prod_litre";
    private final static String KEY_PRODUCT_DEL = "prod_delivery";
    private final static String KEY_PRODUCT_SER = "prod_service";
    private final static String KEY_PRODUCT_STOCK = "prod_stock";
    private final static String KEY_PRODUCT_DISCOUNT = "prod_discount";
    private final static String KEY_PRODUCT_GIFT = "prod_gift";

    public DB_Cart(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_CART_TABLE = "CREATE TABLE " +
                TABLE_CART + "(" +
                KEY_ID + " INTEGER PRIMARY KEY," +
                KEY_PRODUCT_ID + " TEXT," +
                KEY_PRODUCT_CAT + " TEXT," +
                KEY_PRODUCT_NAME + " TEXT," +
                KEY_PRODUCT_PRICE + " TEXT," +
                KEY_PRODUCT_QUANTITY + " TEXT," +
                KEY_PRODUCT_IMG_URL + " TEXT," +
                KEY_PRODUCT_URL + " TEXT," +
                KEY_PRODUCT_LIT + " TEXT," +
                KEY_PRODUCT_DEL + " TEXT," +
                KEY_PRODUCT_SER + " TEXT," +
                KEY_PRODUCT_STOCK + " TEXT," +
                KEY_PRODUCT_DISCOUNT + " TEXT," +
                KEY_PRODUCT_GIFT +
                ")";
        db.execSQL(CREATE_CART_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CART);

        // Create tables again
        onCreate(db);
    }

    /**
     * Values are written as given and nothing is checked here, so inserting a product id that is
     * already present adds a second row.
     */
    public void insertCart(CartItem item) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_PRODUCT_ID, item.getProdID());
        values.put(KEY_PRODUCT_CAT, item.getCategory());
        values.put(KEY_PRODUCT_NAME, item.getName());
        values.put(KEY_PRODUCT_PRICE, item.getPrice());
        values.put(KEY_PRODUCT_QUANTITY, item.getItemQuantity());
        values.put(KEY_PRODUCT_IMG_URL, item.getImageUrl());
        values.put(KEY_PRODUCT_URL, item.getProdDescUrl());
        values.put(KEY_PRODUCT_LIT, item.getQuantity());
        values.put(KEY_PRODUCT_DEL, item.getDeliveryCharge());
        values.put(KEY_PRODUCT_SER, item.getServiceCharge());
        values.put(KEY_PRODUCT_STOCK, item.getStock());
        values.put(KEY_PRODUCT_DISCOUNT, item.getDiscount());
        values.put(KEY_PRODUCT_GIFT, item.getGift());
        // Inserting Row
        db.insert(TABLE_CART, null, values);
        db.close(); // Closing database connection
    }

    /**
     * Counts the rows holding this product id: 0 when there are none, and more than 1 if the
     * product was inserted twice.
     */
    private int cartCount(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cur = db.rawQuery("SELECT * FROM " + TABLE_CART + " WHERE " + KEY_PRODUCT_ID + " =?", new String[]{String.valueOf(id)});
        int count = cur.getCount();
        cur.close();
        db.close();
        return count;
    }

    /**
     * For example, two rows with prod_id "7" give a count of 2, so this returns true.
     */
    public boolean alreadyInCart(String id) {
        int count = cartCount(id);
        return count > 0;
    }

    /**
     * Stores qty as decimal text, e.g. 3 becomes "3", on every row with this product id; no row is
     * added if the product is absent.
     */
    public void updateCart(String id, int qty) {
        updateCartItemQuantity(id, String.valueOf(qty));
    }

    /**
     * Removes all rows with this product id, not just one row.
     */
    public void deleteCartItem(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_CART + " WHERE " + KEY_PRODUCT_ID + " =?", new Object[]{String.valueOf(id)});
        db.close();
    }

    public void emptyCart() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_CART);
        db.close();
    }

    /**
     * Counts rows, not units: a product with quantity 3 still counts as 1.
     */
    public int cartCount() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cur = db.rawQuery("SELECT * FROM " + TABLE_CART, null);
        int count = cur.getCount();
        cur.close();
        db.close();
        return count;
    }

    public ArrayList<CartItem> readCartList() {
        ArrayList<CartItem> list = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_CART, null);
        if (cursor.moveToFirst()) {
            do {
                // The try covers one row at a time. If parsing fails, only that row is left out
                // and the loop moves on; for example, a discount stored as "10.0" makes
                // Integer.parseInt throw NumberFormatException, and a NULL price makes
                // Float.parseFloat throw.
                try {
                    // Price is parsed as a float, e.g. "12.5" becomes 12.5f, while delivery,
                    // service and discount must be whole-number strings. The -1, null and
                    // empty-string arguments fill constructor slots that the cart table does not
                    // store.
                    CartItem item = new CartItem(
                            -1,
                            null,
                            getData(cursor, KEY_PRODUCT_ID),
                            getData(cursor, KEY_PRODUCT_NAME),
                            Float.parseFloat(getData(cursor, KEY_PRODUCT_PRICE)),
                            getData(cursor, KEY_PRODUCT_IMG_URL),
                            getData(cursor, KEY_PRODUCT_URL),
                            getData(cursor, KEY_PRODUCT_QUANTITY),
                            "",
                            getData(cursor, KEY_PRODUCT_LIT),
                            Integer.parseInt(getData(cursor, KEY_PRODUCT_DEL)),
                            Integer.parseInt(getData(cursor, KEY_PRODUCT_SER)),
                            getData(cursor, KEY_PRODUCT_STOCK),
                            Integer.parseInt(getData(cursor, KEY_PRODUCT_DISCOUNT)),
                            getData(cursor, KEY_PRODUCT_GIFT),
                            "",
                            "",
                            "",
                            ""
                    );
                    list.add(item);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return list;
    }

    /**
     * Looks the column up by name and reads it as a string; SQLite returns null for a NULL cell.
     */
    private String getData(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndex(column));
    }

    /**
     * The id and quantity are bound through the Object array as parameters rather than placed into
     * the SQL text.
     */
    private void updateCartItemQuantity(String id, String quantity) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("UPDATE " + TABLE_CART + " SET " + KEY_PRODUCT_QUANTITY + "=? WHERE " + KEY_PRODUCT_ID + "=?", new Object[]{quantity, String.valueOf(id)});
        db.close();
    }
}
