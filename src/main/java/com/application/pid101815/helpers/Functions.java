package com.application.pid101815.helpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.application.pid101815.AboutUsActivity;
import com.application.pid101815.CartActivity;
import com.application.pid101815.CategoriesActivity;
import com.application.pid101815.LoginActivity;
import com.application.pid101815.MainActivity;
import com.application.pid101815.OrderListActivity;
import com.application.pid101815.ProductsListActivity;
import com.application.pid101815.R;
import com.application.pid101815.SignUpActivity;
import com.application.pid101815.UserDetailsActivity;
import com.application.pid101815.models.Product;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What every screen shares: the shop's ids, the saved user, site info and shop settings
 * (SharedPreferences "UserInfo", "SiteInfo" and "ShopSettings"), the header and the drawer,
 * the cart badge, the loading dialog and the price/stock text of a product.
 */
public class Functions {

    // this app's shop id, sent with every request
    public static String sid = "101815";
    // the shop a cart row belongs to
    public static String site_id = sid;
    // the app's version, sent with the first page (the manifest's versionCode)
    public static int version = 1;

    static final String DEFAULT_COLOR = "#39add1";
    // the cart's random string, sent with an order and kept until the home page gets that cart back
    static final String CART_PREFS = "Cart";

    /**
     * The static helpers use the context of the most recently constructed Functions. None of them
     * may run before a Functions has been constructed.
     */
    private static Context mContext;
    private static Dialog loadingDialog;
    private Context context;

    public Functions(Context context) {
        this.context = context;
        // Each new Functions replaces the shared context, so the loading dialog and site info
        // always go through the newest screen.
        mContext = context;
    }

    //*******************************statics**********************************

    /**
     * The "settings" object of the last firstPage answer; every key a screen reads has a default.
     */
    public static HashMap<String, String> getSiteInfo() {
        HashMap<String, String> siteInfo = new HashMap<>();
        siteInfo.put("shopName", "");
        siteInfo.put("shopURL", "");
        siteInfo.put("colorTheme", "");
        siteInfo.put("logoimg", "");
        siteInfo.put("sliderEffectType", "");
        siteInfo.put("pauseTime", "6");
        siteInfo.put("shopDeactiveMessage", "");
        siteInfo.put("aboutEnable", "0");
        siteInfo.put("aboutmessage", "");
        siteInfo.put("email", "");
        siteInfo.put("phone", "");
        siteInfo.put("tags", "[]");
        SharedPreferences sp = mContext.getSharedPreferences("SiteInfo", Context.MODE_PRIVATE);
        // Saved values replace the defaults above. Keys without a default are passed through as
        // well, and every value comes back as a string.
        for (Map.Entry<String, ?> entry : sp.getAll().entrySet()) {
            siteInfo.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return siteInfo;
    }

    /**
     * {r, g, b} of a "#rrggbb" (or "#aarrggbb") colour; the default theme colour's for anything else.
     */
    public static int[] parseColor(String color) {
        String hex = color == null ? "" : color.trim().replace("#", "");
        // In eight digits the first two are alpha and are dropped. For example, "#ff39add1" gives
        // {57, 173, 209}.
        if (hex.length() == 8)
            hex = hex.substring(2);
        // Anything else falls back to the default colour, including null, "", "red" and a
        // three-digit "#fff".
        if (!hex.matches("[0-9a-fA-F]{6}"))
            hex = DEFAULT_COLOR.substring(1);
        return new int[]{Integer.parseInt(hex.substring(0, 2), 16),
                Integer.parseInt(hex.substring(2, 4), 16),
                Integer.parseInt(hex.substring(4, 6), 16)};
    }

    public static void showLoading(boolean show) {
        Log.i("ss :", "Functions - showLoading - " + show);
        try {
            if (show) {
                // Only one dialog is ever kept, so a second show first closes the one already up.
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();
                // A dialog needs a live Activity. For any other context, or a finishing Activity,
                // nothing is shown, and the previous dialog has already been dismissed.
                if (!(mContext instanceof Activity) || ((Activity) mContext).isFinishing())
                    return;
                loadingDialog = new Dialog(mContext);
                loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                loadingDialog.setContentView(new ProgressBar(mContext));
                if (loadingDialog.getWindow() != null)
                    loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // Back can close it, but loadingDialog stays set until showLoading(false) clears
                // it.
                loadingDialog.setCancelable(true);
                loadingDialog.show();
            } else if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Exception e) {
            // Any failure while showing or dismissing is only logged, and the caller gets no sign
            // of it.
            e.printStackTrace();
        }
    }

    public static boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

    public static boolean emailValidation(String email) {
        return email != null && email.length() > 0 && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    //*******************************header and drawer**********************************

    /**
     * Header of a screen: shop name as title, theme colour, search (the product list in search mode),
     * cart and its badge, the drawer button; and the drawer: its entries by login state, the tag
     * lists and what a tap on an entry opens.
     */
    public void prepareView(Toolbar toolbar, final NavigationView navigationView, TextView title,
                            ImageButton ibtn_search_head, ImageButton ibtn_cart_head, ImageButton ibtn_show_drawer,
                            final NavigationView nvDrawer, final DrawerLayout drawerLayout, TextView tv_cart_count,
                            ActionBarDrawerToggle actionBarDrawerToggle, Window window) {
        Log.i("ss :", "Functions - prepareView");
        HashMap<String, String> siteInfo = getSiteInfo();
        title.setText(siteInfo.get("shopName"));
        int[] rgb = parseColor(getThemeColor());
        toolbar.setBackgroundColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
        setStatusBarColor(window);

        ibtn_search_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ProductsListActivity.class);
                intent.putExtra("cid", 0);
                intent.putExtra("cname", context.getString(R.string.nav_search));
                context.startActivity(intent);
            }
        });
        ibtn_cart_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, CartActivity.class));
            }
        });
        // The badge shows the count at this moment and changes only when the header is prepared
        // again.
        viewCartBadge(tv_cart_count, context);

        // the header has its own drawer button, so the toggle shows no icon in the toolbar
        actionBarDrawerToggle.setDrawerIndicatorEnabled(false);
        // Removing the toggle before adding it means a repeated prepareView on the same layout
        // leaves one listener, not two.
        drawerLayout.removeDrawerListener(actionBarDrawerToggle);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        ibtn_show_drawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Visibility is refreshed on every open, so a login or logout since the last open
                // shows up.
                showHideMenuItems(nvDrawer);
                drawerLayout.openDrawer(navigationView);
            }
        });

        // product lists by tag: the site info "tags", [{"id":3,"name":"..."}, ...]
        SubMenu tagsMenu = navigationView.getMenu().findItem(R.id.nav_tags).getSubMenu();
        // The submenu is cleared before it is refilled, so repeated calls don't duplicate the
        // tags.
        tagsMenu.clear();
        try {
            JSONArray tags = new JSONArray(siteInfo.get("tags"));
            for (int i = 0; i < tags.length(); i++) {
                JSONObject tag = tags.getJSONObject(i);
                // The item's group marks it as a tag, and its id is the tag id that the listener
                // sends as "sTag".
                tagsMenu.add(R.id.nav_tags, tag.getInt("id"), i, tag.getString("name"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                drawerLayout.closeDrawer(navigationView);
                if (item.getGroupId() == R.id.nav_tags) {
                    Intent intent = new Intent(context, ProductsListActivity.class);
                    intent.putExtra("sTag", item.getItemId());
                    intent.putExtra("cname", item.getTitle().toString());
                    context.startActivity(intent);
                    return true;
                }
                int id = item.getItemId();
                if (id == R.id.nav_home) {
                    Intent intent = new Intent(context, MainActivity.class);
                    // CLEAR_TOP with SINGLE_TOP returns to the existing home screen and closes the
                    // screens above it, instead of stacking a second home.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(intent);
                } else if (id == R.id.nav_categories) {
                    context.startActivity(new Intent(context, CategoriesActivity.class));
                } else if (id == R.id.nav_cart) {
                    context.startActivity(new Intent(context, CartActivity.class));
                } else if (id == R.id.nav_login) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                } else if (id == R.id.nav_sign_up) {
                    context.startActivity(new Intent(context, SignUpActivity.class));
                } else if (id == R.id.nav_profile) {
                    context.startActivity(new Intent(context, UserDetailsActivity.class));
                } else if (id == R.id.nav_orders) {
                    context.startActivity(new Intent(context, OrderListActivity.class));
                } else if (id == R.id.nav_about_us) {
                    context.startActivity(new Intent(context, AboutUsActivity.class));
                } else if (id == R.id.nav_logout) {
                    // Clearing UserInfo makes the id default to "0", which reads as a guest.
                    // commit() writes synchronously, so the menu refresh below already sees the
                    // logout.
                    context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit().clear().commit();
                    Toast.makeText(context, R.string.nav_logged_out, Toast.LENGTH_SHORT).show();
                    showHideMenuItems(nvDrawer);
                }
                // Every tap is consumed, including items that none of the branches handle.
                return true;
            }
        });
        showHideMenuItems(nvDrawer);
    }

    /**
     * The home page's window before its first page arrives: right-to-left, status bar in the saved theme colour.
     */
    public void prepareViewMainActivity(Window window) {
        Log.i("ss :", "Functions - prepareViewMainActivity");
        // Layout direction can be set from API 17 on, so older devices keep the default direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            window.getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        setStatusBarColor(window);
    }

    private void setStatusBarColor(Window window) {
        // Window.setStatusBarColor exists from API 21, so older devices keep their own status bar
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int[] rgb = parseColor(getThemeColor());
            // Each channel is cut to 4/5, and integer division truncates. The default {57, 173,
            // 209} becomes {45, 138, 167}.
            window.setStatusBarColor(Color.rgb(rgb[0] * 4 / 5, rgb[1] * 4 / 5, rgb[2] * 4 / 5));
        }
    }

    /**
     * Login and sign-up for a guest; profile, orders and logout for a logged-in user; about us when
     * the site info enables it; the tag lists when there are tags.
     */
    public void showHideMenuItems(NavigationView navigationView) {
        Menu menu = navigationView.getMenu();
        boolean login = isUserLogin();
        menu.findItem(R.id.nav_login).setVisible(!login);
        menu.findItem(R.id.nav_sign_up).setVisible(!login);
        menu.findItem(R.id.nav_profile).setVisible(login);
        menu.findItem(R.id.nav_orders).setVisible(login);
        menu.findItem(R.id.nav_logout).setVisible(login);
        // Any saved value other than exactly "0" shows the entry, including "", "false" and "1".
        menu.findItem(R.id.nav_about_us).setVisible(!getSiteInfo().get("aboutEnable").equals("0"));
        MenuItem tags = menu.findItem(R.id.nav_tags);
        // This depends on the tag submenu having been filled before the call.
        tags.setVisible(tags.getSubMenu().size() > 0);
    }

    public void viewCartBadge(TextView tv_cart_count, Context context) {
        DBHelper dbHelper = new DBHelper(context);
        int count = dbHelper.numberOfCartItems();
        dbHelper.close();
        if (count > 0) {
            tv_cart_count.setText(String.valueOf(count));
            tv_cart_count.setVisibility(View.VISIBLE);
        } else {
            tv_cart_count.setVisibility(View.GONE);
        }
    }

    //*******************************user, site info, shop settings**********************************

    public HashMap<String, String> getUserInfo() {
        SharedPreferences sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        HashMap<String, String> userInfo = new HashMap<>();
        userInfo.put("id", sp.getString("id", "0"));
        userInfo.put("fname", sp.getString("fname", ""));
        userInfo.put("lname", sp.getString("lname", ""));
        userInfo.put("mobile", sp.getString("mobile", ""));
        userInfo.put("tel", sp.getString("tel", ""));
        userInfo.put("city_id", sp.getString("city_id", "0"));
        userInfo.put("province_id", sp.getString("province_id", "0"));
        userInfo.put("address", sp.getString("address", ""));
        userInfo.put("code_posti", sp.getString("code_posti", ""));
        userInfo.put("email", sp.getString("email", ""));
        return userInfo;
    }

    public boolean isUserLogin() {
        String id = getUserInfo().get("id");
        // Both an empty id and "0" count as a guest.
        return id.length() > 0 && !id.equals("0");
    }

    /**
     * The shopSettings object of the last firstPage answer, with the form fields under "fields".
     */
    public HashMap<String, String> getShopSettings() {
        HashMap<String, String> shopSettings = new HashMap<>();
        // Payment and shipping switches default to "0", which keeps them off until the shop
        // settings have been saved.
        String[] zeroKeys = {"tax", "tax_val", "melliActive", "mellatActive", "parsianActive", "zarinpalActive",
                "paylineActive", "CTCActive", "expActive", "emsActive", "tpxActive", "vtnActive", "pykActive",
                "ppActive", "pcodActive"};
        for (String key : zeroKeys)
            shopSettings.put(key, "0");
        shopSettings.put("shop_active", "1");
        shopSettings.put("rating_enabled", "1");
        // "-1" stands for no city list saved yet, and getcityListId returns it as -1.
        shopSettings.put("cityListId", "-1");
        shopSettings.put("pykCites", "[]");
        shopSettings.put("pcodCites", "[]");
        shopSettings.put("fields", "[]");
        shopSettings.put("statistics", "");
        String[] emptyKeys = {"kart_bank_name", "sheba", "kart_num", "kart_name", "pcodDesc", "expDesc", "emsDesc",
                "tpxDesc", "vtnDesc", "pykDesc"};
        for (String key : emptyKeys)
            shopSettings.put(key, "");
        SharedPreferences sp = context.getSharedPreferences("ShopSettings", Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : sp.getAll().entrySet()) {
            shopSettings.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return shopSettings;
    }

    public void saveShopSettings(JSONObject shopSettings, String formFields) {
        Log.i("ss :", "Functions - saveShopSettings");
        SharedPreferences.Editor editor = context.getSharedPreferences("ShopSettings", Context.MODE_PRIVATE).edit();
        // Clearing first makes keys missing from the new answer fall back to getShopSettings'
        // defaults instead of keeping their old values.
        editor.clear();
        JSONArray names = shopSettings.names();
        for (int i = 0; names != null && i < names.length(); i++) {
            String key = names.optString(i);
            // Nested objects and arrays are stored as their JSON text, and a JSON null is stored
            // as "null".
            editor.putString(key, shopSettings.opt(key).toString());
        }
        // This is put after the loop, so it replaces any "fields" key that came inside
        // shopSettings.
        editor.putString("fields", formFields);
        editor.commit();
    }

    public void saveSiteInfo(JSONObject settings) {
        Log.i("ss :", "Functions - saveSiteInfo");
        SharedPreferences.Editor editor = context.getSharedPreferences("SiteInfo", Context.MODE_PRIVATE).edit();
        // Clearing first makes keys missing from the new answer fall back to getSiteInfo's
        // defaults.
        editor.clear();
        JSONArray names = settings.names();
        for (int i = 0; names != null && i < names.length(); i++) {
            String key = names.optString(i);
            editor.putString(key, settings.opt(key).toString());
        }
        editor.commit();
    }

    public String getShopURL() {
        return "http://" + getSiteInfo().get("shopURL");
    }

    public String getThemeColor() {
        String color = getSiteInfo().get("colorTheme");
        // Only an empty value is replaced here. Other unusable values reach parseColor, which
        // falls back to the default.
        return color.length() == 0 ? DEFAULT_COLOR : color;
    }

    /**
     * The id of the city list last saved (-1 before any).
     */
    public int getcityListId() {
        try {
            // A value that is not a number also gives -1.
            return Integer.parseInt(getShopSettings().get("cityListId"));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * "province / city" of the customer's chosen city, "" while none is chosen.
     */
    public String getCustomerCity() {
        HashMap<String, String> userInfo = getUserInfo();
        int city_id, province_id;
        try {
            city_id = Integer.parseInt(userInfo.get("city_id"));
            province_id = Integer.parseInt(userInfo.get("province_id"));
        } catch (NumberFormatException e) {
            return "";
        }
        // 0 in either id means no city has been chosen.
        if (city_id == 0 || province_id == 0)
            return "";
        DBHelper dbHelper = new DBHelper(context);
        String city = dbHelper.getProvinceNameByProvinceId(province_id) + " / " + dbHelper.getCitiesNameByCityId(city_id);
        dbHelper.close();
        return city;
    }

    //*******************************product price**********************************

    /**
     * Fills a product's price views: the final price in price and, while discounted, the old
     * price struck through in off; or, in price, the state that keeps it from being ordered.
     */
    public void setPriceStockType(Product product, TextView price, TextView off) {
        // Both views are reset first, so a view filled earlier for another product keeps none of
        // its old state.
        off.setVisibility(View.GONE);
        price.setVisibility(View.VISIBLE);
        if (product.getOrderable() == 0) {
            // INVISIBLE rather than GONE keeps the price's space in the layout.
            price.setVisibility(View.INVISIBLE);
            return;
        }
        // Price type is checked before stock, so the call and no-price labels win over any stock
        // label.
        switch (product.getPrice_type()) {
            case 3: // tamasBegirid
                price.setText(R.string.makecall);
                return;
            case 4: // noPrice
                price.setText(R.string.no_price_label);
                return;
        }
        switch (product.getMojoodi()) {
            case 1:
                price.setText(R.string.doesnt_exist);
                return;
            case 2:
                price.setText(R.string.finished_production);
                return;
            case 3:
                price.setText(R.string.coming_soon);
                return;
            case 6:
                price.setText(R.string.finished_stock);
                return;
            case 4:
            case 5:
                // For states 4 and 5, stock counts as finished only when the count is 0 and
                // infinite is 0. Otherwise the code goes on to the price, as it does for stock
                // values not listed here.
                if (product.getMojoodi_val() == 0 && product.getInfinite() == 0) {
                    price.setText(R.string.finished_stock);
                    return;
                }
                break;
        }
        if (product.getPrice_type() == 1) { // freePrice
            price.setText(R.string.free_price_label);
        } else if (product.getShow_off() == 1 && product.getOff() > 0 && product.getOff() < product.getPrice()) {
            price.setText(formatPrice(product.getOff()));
            off.setText(formatPrice(product.getPrice()));
            off.setPaintFlags(off.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            off.setVisibility(View.VISIBLE);
        } else {
            price.setText(formatPrice(product.getPrice()));
        }
    }

    private String formatPrice(int price) {
        // Locale.US gives ASCII digits and comma grouping on any device. For example, 1250000
        // becomes "1,250,000" followed by the rial label.
        return NumberFormat.getNumberInstance(Locale.US).format(price) + " " + context.getString(R.string.rial);
    }

    //*******************************messages and helpers**********************************

    public void toastError(String message) {
        Log.i("ss :", "Functions - toastError - " + message);
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public void toastSuccess(String message) {
        Log.i("ss :", "Functions - toastSuccess - " + message);
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public JSONArray concatArray(JSONArray first, JSONArray second) {
        JSONArray result = new JSONArray();
        // A null array counts as empty. The elements are the same objects, not copies.
        for (int i = 0; first != null && i < first.length(); i++)
            result.put(first.opt(i));
        for (int i = 0; second != null && i < second.length(); i++)
            result.put(second.opt(i));
        return result;
    }

    public String removeHTMLEntities(String text) {
        // Only these entities become characters. Any other named or numeric entity, such as
        // "&hellip;" or "&#8230;", is removed.
        return text.replace("&nbsp;", " ").replace("&zwnj;", "\u200c").replace("&quot;", "\"")
                .replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&")
                .replaceAll("&#?[a-zA-Z0-9]+;", "");
    }

    //*******************************cart after an order**********************************

    /**
     * Puts the items of a getCartAfterOrder answer back in the cart: a JSON array of cart rows,
     * [{"pid":5,"cid":2,"name":"...","price":120000,"number":2,...}, ...], keys as DBHelper's cart
     * columns; an item already in the cart stays as it is.
     */
    public void processCart(String sAnswer) {
        Log.i("ss :", "Functions - processCart");
        DBHelper dbHelper = new DBHelper(context);
        try {
            JSONArray items = new JSONArray(sAnswer);
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                // getInt throws when "pid" is missing, which ends the loop. Rows added before it
                // stay.
                int pid = item.getInt("pid");
                // Rows are saved under this app's shop. The count is set only when
                // addNewRecordToCard returns true. A missing "number" gives 1.
                if (dbHelper.addNewRecordToCard(pid, item.optInt("cid"), item.optString("colorid", ""),
                        item.optString("color", ""), item.optString("colorcode", ""), item.optString("detailsid", "0"),
                        item.optString("custom", ""), item.optString("value", ""), item.optString("name", ""),
                        item.optString("type", ""), item.optInt("price"), item.optString("price_type", "hasPrice"),
                        item.optInt("off"), item.optInt("forcod"), item.optInt("codprice"), item.optInt("mojoodi"),
                        item.optInt("weight"), item.optInt("shipping_free"), item.optInt("mojoodi_type"),
                        item.optInt("infinite"), site_id, item.optString("img", ""))) {
                    dbHelper.updateNumberOfitemInCard(pid, item.optInt("number", 1));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Closed after the catch, so a malformed answer still closes the database.
        dbHelper.close();
    }

    /**
     * true: makes and keeps a new random string for the cart being ordered and returns it;
     * false: forgets it (the cart came back) and returns "".
     */
    public String SetCartRandStr(boolean set) {
        SharedPreferences.Editor editor = context.getSharedPreferences(CART_PREFS, Context.MODE_PRIVATE).edit();
        String randStr = "";
        if (set) {
            String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
            Random random = new Random();
            StringBuilder sb = new StringBuilder();
            // That is 16 characters from a 36-letter alphabet, e.g. "k3x09ab7qz1m4c8r".
            for (int i = 0; i < 16; i++)
                sb.append(chars.charAt(random.nextInt(chars.length())));
            randStr = sb.toString();
        }
        // On false "" is stored, so getCartRandStr then answers as if nothing had ever been set.
        editor.putString("randStr", randStr);
        editor.commit();
        return randStr;
    }

    /**
     * The cart's random string while an order's cart has not come back, else "".
     */
    public String getCartRandStr() {
        return context.getSharedPreferences(CART_PREFS, Context.MODE_PRIVATE).getString("randStr", "");
    }
}
