package com.application.pid101815.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.application.pid101815.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The app's local database: the cart, the rates given on this device and the cities of the
 * server's getCities answer. Provinces, sort options and sort directions come from
 * res/values/arrays.xml (a province's id is its index there, 0 being the "select" entry).
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "appdb";
    /**
     * Raising this runs onUpgrade, which drops the cart, the rates and the cities.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_CART = "cart";
    private static final String TABLE_RATES = "rates";
    private static final String TABLE_CITIES = "cities";

    // getRate answers this while the product has not been rated on this device
    private static final float NOT_RATED = 100;

    private Context context;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // pid is INTEGER PRIMARY KEY, so the cart holds at most one row per product and pid is
        // also the rowid.
        db.execSQL("CREATE TABLE " + TABLE_CART + " (pid INTEGER PRIMARY KEY, cid INTEGER, colorid TEXT, color TEXT, colorcode TEXT, "
                + "detailsid TEXT, custom TEXT, value TEXT, name TEXT, type TEXT, price INTEGER, price_type TEXT, off INTEGER, "
                + "forcod INTEGER, codprice INTEGER, mojoodi INTEGER, weight INTEGER, shipping_free INTEGER, mojoodi_type INTEGER, "
                + "infinite INTEGER, site_id TEXT, img TEXT, number INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_RATES + " (pid INTEGER PRIMARY KEY, rate REAL)");
        // This table has no key. Duplicates are kept out only because AddAllCiteies clears the
        // table before refilling it.
        db.execSQL("CREATE TABLE " + TABLE_CITIES + " (id INTEGER, province_id INTEGER, name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CART);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RATES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CITIES);
        onCreate(db);
    }

    //*******************************cart**********************************

    /**
     * Puts one of the product in the cart. Returns false, changing nothing, when the product (pid)
     * is already in the cart. mojoodi is how many the cart may hold, mojoodiType the stock code.
     */
    public boolean addNewRecordToCard(int pid, int cid, String colorId, String color, String colorCode,
                                      String detailsId, String custom, String value, String name, String type,
                                      int price, String price_type, int off, int forCod, int codPrice, int mojoodi,
                                      int weight, int shipping_free, int mojoodiType, int infinite,
                                      String site_id, String img) {
        Log.i("ss :", "DBHelper - addNewRecordToCard - pid: " + pid);
        SQLiteDatabase db = getWritableDatabase();
        // Checked first so an existing row, and the quantity chosen for it, is left untouched.
        if (DatabaseUtils.queryNumEntries(db, TABLE_CART, "pid=?", new String[]{String.valueOf(pid)}) > 0)
            return false;
        ContentValues values = new ContentValues();
        values.put("pid", pid);
        values.put("cid", cid);
        values.put("colorid", colorId);
        values.put("color", color);
        values.put("colorcode", colorCode);
        values.put("detailsid", detailsId);
        values.put("custom", custom);
        values.put("value", value);
        values.put("name", name);
        values.put("type", type);
        values.put("price", price);
        values.put("price_type", price_type);
        values.put("off", off);
        values.put("forcod", forCod);
        values.put("codprice", codPrice);
        values.put("mojoodi", mojoodi);
        values.put("weight", weight);
        values.put("shipping_free", shipping_free);
        values.put("mojoodi_type", mojoodiType);
        values.put("infinite", infinite);
        values.put("site_id", site_id);
        values.put("img", img);
        // Every new row starts with a quantity of 1.
        values.put("number", 1);
        return db.insert(TABLE_CART, null, values) != -1;
    }

    /**
     * The cart's items in the order they were added (an empty list for an empty cart).
     */
    public ArrayList<CartItem> getAllData() {
        Log.i("ss :", "DBHelper - getAllData");
        ArrayList<CartItem> items = new ArrayList<>();
        // Because pid is an alias of rowid, this orders the items by pid.
        Cursor c = getReadableDatabase().rawQuery("SELECT * FROM " + TABLE_CART + " ORDER BY rowid", null);
        while (c.moveToNext()) {
            CartItem item = new CartItem();
            item.pid = c.getInt(c.getColumnIndex("pid"));
            item.cid = c.getInt(c.getColumnIndex("cid"));
            item.colorId = c.getString(c.getColumnIndex("colorid"));
            item.color = c.getString(c.getColumnIndex("color"));
            item.colorCode = c.getString(c.getColumnIndex("colorcode"));
            item.detailsId = c.getString(c.getColumnIndex("detailsid"));
            item.custom = c.getString(c.getColumnIndex("custom"));
            item.value = c.getString(c.getColumnIndex("value"));
            item.name = c.getString(c.getColumnIndex("name"));
            item.type = c.getString(c.getColumnIndex("type"));
            item.price = c.getInt(c.getColumnIndex("price"));
            item.off = c.getInt(c.getColumnIndex("off"));
            item.forCod = c.getInt(c.getColumnIndex("forcod"));
            item.codPrice = c.getInt(c.getColumnIndex("codprice"));
            item.mojoodi = c.getInt(c.getColumnIndex("mojoodi"));
            item.mojoodiType = c.getInt(c.getColumnIndex("mojoodi_type"));
            item.mojoodiInfinite = c.getInt(c.getColumnIndex("infinite"));
            item.weight = c.getInt(c.getColumnIndex("weight"));
            item.img = c.getString(c.getColumnIndex("img"));
            item.number = c.getInt(c.getColumnIndex("number"));
            items.add(item);
        }
        c.close();
        return items;
    }

    /**
     * How many products (rows) the cart holds.
     */
    public int numberOfCartItems() {
        // Counts rows, not quantities: two products with number 3 each give 2.
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_CART);
    }

    public void updateNumberOfitemInCard(int pid, int number) {
        Log.i("ss :", "DBHelper - updateNumberOfitemInCard - pid: " + pid + " number: " + number);
        ContentValues values = new ContentValues();
        values.put("number", number);
        // There is no check against mojoodi here, and an unknown pid changes nothing.
        getWritableDatabase().update(TABLE_CART, values, "pid=?", new String[]{String.valueOf(pid)});
    }

    public void deleteItem(int pid) {
        Log.i("ss :", "DBHelper - deleteItem - pid: " + pid);
        getWritableDatabase().delete(TABLE_CART, "pid=?", new String[]{String.valueOf(pid)});
    }

    public void deleteAllItems() {
        Log.i("ss :", "DBHelper - deleteAllItems");
        getWritableDatabase().delete(TABLE_CART, null, null);
    }

    //*******************************rates**********************************

    /**
     * The rate (0 to 5 stars) given to the product on this device, or 100 (above 20) while it has
     * not been rated here.
     */
    public float getRate(int pid) {
        float rate = NOT_RATED;
        Cursor c = getReadableDatabase().rawQuery("SELECT rate FROM " + TABLE_RATES + " WHERE pid=?", new String[]{String.valueOf(pid)});
        if (c.moveToFirst())
            rate = c.getFloat(0);
        c.close();
        return rate;
    }

    public void addRate(int pid, float rate) {
        Log.i("ss :", "DBHelper - addRate - pid: " + pid + " rate: " + rate);
        ContentValues values = new ContentValues();
        values.put("pid", pid);
        values.put("rate", rate);
        // Rating again replaces the stored rate, keeping one row per product.
        getWritableDatabase().insertWithOnConflict(TABLE_RATES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    //*******************************provinces and cities**********************************

    /**
     * Every province name; the index is the province id and index 0 is the "select" entry.
     */
    public String[] allProvinces(Context context) {
        return context.getResources().getStringArray(R.array.provinces);
    }

    public String getProvinceNameByProvinceId(int provinceId) {
        String[] provinces = allProvinces(context);
        // Out-of-range ids, such as -1 or provinces.length, give "".
        if (provinceId < 0 || provinceId >= provinces.length)
            return "";
        return provinces[provinceId];
    }

    /**
     * The id of the province with this name; 0 for the "select" entry or an unknown name.
     */
    public int getProvinceIdByProvinceName(String name) {
        String[] provinces = allProvinces(context);
        // Starts at 1 so the "select" entry can never match. For a repeated name, the first match
        // wins.
        for (int i = 1; i < provinces.length; i++) {
            if (provinces[i].equals(name))
                return i;
        }
        return 0;
    }

    /**
     * Replaces the stored cities with those of the getCities answer (the payload after "@"):
     * a JSON array with one object per city,
     * [{"id":120,"province_id":8,"name":"تهران"}, ...]
     * id is the city's id, province_id the index of its province in R.array.provinces; the two
     * may also be numeric strings. A malformed answer leaves the stored cities unchanged.
     */
    public void AddAllCiteies(String answer) {
        Log.i("ss :", "DBHelper - AddAllCiteies");
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Parsed before the delete, so text that is not an array leaves the old cities in
            // place.
            JSONArray cities = new JSONArray(answer);
            db.delete(TABLE_CITIES, null, null);
            for (int i = 0; i < cities.length(); i++) {
                // A bad entry partway through throws. The transaction is then not marked
                // successful, so the delete and the earlier inserts roll back. An empty array "[]"
                // clears every city.
                JSONObject city = cities.getJSONObject(i);
                ContentValues values = new ContentValues();
                values.put("id", city.getInt("id"));
                values.put("province_id", city.getInt("province_id"));
                values.put("name", city.getString("name"));
                db.insert(TABLE_CITIES, null, values);
            }
            db.setTransactionSuccessful();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The names of the province's cities, in the order the server sent them.
     */
    public ArrayList<String> getCitiesNameByProvinceId(int provinceId) {
        ArrayList<String> cities = new ArrayList<>();
        // The cities table has no INTEGER PRIMARY KEY, so rowid follows insertion and therefore
        // the server's order.
        Cursor c = getReadableDatabase().rawQuery("SELECT name FROM " + TABLE_CITIES + " WHERE province_id=? ORDER BY rowid",
                new String[]{String.valueOf(provinceId)});
        while (c.moveToNext())
            cities.add(c.getString(0));
        c.close();
        return cities;
    }

    /**
     * The name of the city with this id, "" when there is none.
     */
    public String getCitiesNameByCityId(int cityId) {
        String name = "";
        Cursor c = getReadableDatabase().rawQuery("SELECT name FROM " + TABLE_CITIES + " WHERE id=?", new String[]{String.valueOf(cityId)});
        if (c.moveToFirst())
            name = c.getString(0);
        c.close();
        return name;
    }

    /**
     * The id of the city with this name in this province, 0 when there is none.
     */
    public int getCityId(int provinceId, String name) {
        int id = 0;
        // The name must match exactly under SQLite's default binary comparison, case included.
        Cursor c = getReadableDatabase().rawQuery("SELECT id FROM " + TABLE_CITIES + " WHERE province_id=? AND name=?",
                new String[]{String.valueOf(provinceId), name});
        if (c.moveToFirst())
            id = c.getInt(0);
        c.close();
        return id;
    }

    //*******************************product list sort**********************************

    /**
     * The product list's sort options; the index is sent as "sort": 0 date added, 1 price,
     * 2 name, 3 number sold.
     */
    public String[] shopSortOptions(Context context) {
        return context.getResources().getStringArray(R.array.sort_options);
    }

    /**
     * The sort directions; the index is sent as "sortdir": 0 descending, 1 ascending.
     */
    public String[] shopSortDir(Context context) {
        return context.getResources().getStringArray(R.array.sort_directions);
    }

    //*******************************CartItem**********************************

    /**
     * One product in the cart. off, type and forCod are read directly by the screens.
     */
    public static class CartItem {
        /**
         * Package-private so getAllData can fill the fields directly.
         */
        int pid, cid, price, codPrice, number, weight;
        int mojoodi, mojoodiType, mojoodiInfinite;
        public int off, forCod;
        public String type;
        String colorId, color, colorCode, detailsId, custom, value, name, img;
        /**
         * Held only in memory. It is not a cart column and starts false for every loaded item.
         */
        boolean matked = false;

        public int getPid() {
            return pid;
        }

        public int getCid() {
            return cid;
        }

        public String getColorId() {
            return colorId;
        }

        public String getColor() {
            return color;
        }

        public String getColorCode() {
            return colorCode;
        }

        public String getDetailsId() {
            return detailsId;
        }

        public String getCustom() {
            return custom;
        }

        public String getValue() {
            return value;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public int getPrice() {
            return price;
        }

        /**
         * Setters change only this object. Of the stored columns, only number can be written back,
         * through updateNumberOfitemInCard.
         */
        public void setPrice(int price) {
            this.price = price;
        }

        public int getOff() {
            return off;
        }

        public void setOff(int off) {
            this.off = off;
        }

        public int getForCod() {
            return forCod;
        }

        public void setCodPrice(int codPrice) {
            this.codPrice = codPrice;
        }

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public int getWeight() {
            return weight;
        }

        public String getImg() {
            return img;
        }

        /**
         * How many of the product the cart may hold (the quantity spinner's top).
         */
        public int getMojoodi() {
            return mojoodi;
        }

        public void setMojoodi(int mojoodi) {
            this.mojoodi = mojoodi;
        }

        public void setMojoodiType(int mojoodiType) {
            this.mojoodiType = mojoodiType;
        }

        public int getMojoodiInfinite() {
            return mojoodiInfinite;
        }

        public void setMojoodiInfinite(int mojoodiInfinite) {
            this.mojoodiInfinite = mojoodiInfinite;
        }

        public boolean isMatked() {
            return matked;
        }

        public void setMatked(boolean matked) {
            this.matked = matked;
        }
    }
}
