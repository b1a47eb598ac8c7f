/*
 * Shows the shopping cart, gets the server to price it, and routes the shopper on to checkout.
 * onStart reloads the items from DBHelper, works out which payment options the shop settings and
 * the user's city allow, and calls calculateDiscount. The reply comes back through onTaskCompleted
 * and processAnswer into processCart, which updates items and totals before calculateTotalFactor
 * fills the invoice views. A pending-request counter (tasksInQueue) and the goWhere code, both set
 * during that flow, decide what goCartActivity does when the shopper presses continue.
 */
package com.application.pid101815;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.application.pid101815.adapters.CartAdapter;
import com.application.pid101815.helpers.DBHelper;
import com.application.pid101815.helpers.Functions;
import com.application.pid101815.helpers.OnTaskCompleted;
import com.application.pid101815.helpers.cAsyncTask;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartActivity extends ListActivity implements OnTaskCompleted {

    DrawerLayout drawerLayout;
    ActionBarDrawerToggle actionBarDrawerToggle;
    Toolbar toolbar;

    Functions functions;
    NavigationView navigationView;
    DBHelper appdb;
    public static TextView factorTotal;
    private ListView list = null;
    CartAdapter adapter;
    /**
     * Cart rows in list order. The adapter, the pricing request and the payment checks all read
     * this list, and processCart and deleteCartItemBtn remove from it by index.
     */
    public static ArrayList<DBHelper.CartItem> items = new ArrayList<>();
    RadioButton rbCOD,rbPayOnline;
    boolean shipping_else = false; // بدون پیک به شهر کاربر ارسال میشه
    boolean shipping_pyk_incity = false; // داخل شهر کاربر از طریق پیک ارسال میشه
    boolean cod_else = false; // بدون پیک و دریافت هزینه ارسال به محل زندکی کاربر ارسال میشه
    boolean cod_pyk_incity = false; // با پیک و دریافت هزینه ارسال به محل زندگی کاربر ارسال میشه
    /**
     * Set by onUserInteraction and reset in onStart. It is static, so it can be read without an
     * instance of this activity.
     */
    public static boolean userIsInteracting = false;
    /**
     * Sum of item quantities, not of rows: two rows with quantities 3 and 1 give 4. It is
     * recomputed from zero in each onStart.
     */
    public static int numCartItems = 0;
    HashMap<String, String> userInfo;
    HashMap<String, String> shopSettings;
    /**
     * Count of pricing requests still in flight; goCartActivity ignores the continue button while
     * it is nonzero. It is changed only through the tasksInQueue method, which also updates the
     * button's look.
     */
    int tasksInQueue = 0;
    int goWhere = 0; // 0=cart cannot be shipped, 1=city cannot be shipped to (change city), 2=continue
    /**
     * These totals are copied from the processCart reply; calculateTotalFactor shows totalPrice,
     * both discounts, taxValue and finalPrice.
     */
    int totalPrice = 0 ;
    int dicountOnItems = 0 ;
    int dicountOnCart = 0 ;
    int taxValue = 0 ;
    int shipping_discounts = 0 ;
    int postPrice = 0 ;
    int finalPrice = 0 ;
    /**
     * Full URL of the latest request, kept so the error dialog's retry button can send it again.
     */
    String lastRequest = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("ss :", "CartActivity - onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);

        functions = new Functions(this);
        // A stored city name shorter than three characters counts as no city, so the user is sent
        // to pick one and this screen closes. The no-history flag keeps the picker out of the back
        // stack once it is left.
        if (functions.getCustomerCity().length()<3) {
            Intent intent = new Intent(this, SelectCityActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
            finish();
        }
        shopSettings = functions.getShopSettings();
        // A shop_active value of "0" closes the screen.
        if (shopSettings.get("shop_active").equals("0")) finish();



        toolbar = (Toolbar) findViewById(R.id.toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        navigationView = (NavigationView) findViewById(R.id.navigation_view);

        // This toggle replaces the one created above and refreshes the drawer menu items whenever
        // the drawer state changes. It is the instance passed to prepareView and synced in
        // onPostCreate.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerStateChanged(int newState) {
                functions.showHideMenuItems(navigationView);
            }
        };

        TextView title = (TextView) findViewById(R.id.tv_title_head);
        ImageButton ibtn_search_head = (ImageButton) findViewById(R.id.ibtn_search_head);
        ImageButton ibn_cart_head = (ImageButton) findViewById(R.id.ibtn_cart_head);
        ImageButton ibtn_show_drawer = (ImageButton) findViewById(R.id.ibtn_show_drawer);
        final TextView tv_cart_count = (TextView) findViewById(R.id.tv_cart_count);

        Window window = getWindow();
        functions.prepareView(toolbar, navigationView, title, ibtn_search_head, ibn_cart_head, ibtn_show_drawer, navigationView, drawerLayout, tv_cart_count, actionBarDrawerToggle, window);
        title.setText(R.string.cart);
    }


    @Override
    public void onStart() {
        Log.i("ss :", "CartActivity - onStart");
        super.onStart();
        // All derived state is reset because onStart runs again on each return to this screen and
        // is also called directly by deleteCartItemBtn.
        tasksInQueue = 0;
        userIsInteracting = false;
        numCartItems = 0;
        shipping_else = shipping_pyk_incity = cod_else = cod_pyk_incity = false;

        userInfo = functions.getUserInfo();


        appdb = new DBHelper(this);
        // Reload the cart from the database so the list matches the stored rows.
        items = appdb.getAllData();

        boolean hasCOD = false;
        boolean isPost = false;
        // One pass gives the quantity total, whether any item allows cash on delivery (forCod 1),
        // and whether any item needs posting (type forPost).
        for (int i = 0; i<items.size(); i++) {
            numCartItems += items.get(i).getNumber();
            if (items.get(i).forCod == 1) hasCOD = true;
            if (items.get(i).getType().equals("forPost")) isPost = true;
        }

        list = (ListView) findViewById(android.R.id.list);
        View v = getLayoutInflater().inflate(R.layout.listview_footer, null);
        // onStart can run many times, so the footer is added only when the list has none yet.
        if (list.getFooterViewsCount() <= 0) {
            list.addFooterView(v);
        }

        boolean payonline = true;
        // Online payment is offered unless all six gateway flags are "0".
        if (shopSettings.get("CTCActive").equals("0") && shopSettings.get("zarinpalActive").equals("0") && shopSettings.get("paylineActive").equals("0") &&
                shopSettings.get("mellatActive").equals("0") && shopSettings.get("parsianActive").equals("0") && shopSettings.get("melliActive").equals("0")) payonline=false;

        // If any of the four carrier flags is not "0", the order can be posted to any city.
        if (!shopSettings.get("expActive").equals("0") || !shopSettings.get("emsActive").equals("0") || !shopSettings.get("tpxActive").equals("0") || !shopSettings.get("vtnActive").equals("0")) {
            shipping_else = true;
        }
        boolean shipping_pyk = false;
        // The courier counts for this user only if their city_id equals the "c" value of some
        // entry in the pykCites JSON array. A parse error leaves shipping_pyk_incity false.
        if (!shopSettings.get("pykActive").equals("0")) {
            shipping_pyk = true;
            try {
                JSONArray pykCites = new JSONArray(shopSettings.get("pykCites"));
                for (int i = 0; i < pykCites.length(); i++) {
                    JSONObject pykCity = pykCites.getJSONObject(i);
                    if (userInfo.get("city_id").equals(pykCity.getString("c")))
                        shipping_pyk_incity = true;
                }
            } catch (JSONException ex) {}
        }

        boolean cod_pyk = false;
        // Cash on delivery is considered only when at least one item has forCod 1. The courier COD
        // city list is checked the same way as pykCites.
        if (hasCOD) {
            if (!shopSettings.get("ppActive").equals("0"))  cod_else = true;
            if (!shopSettings.get("pcodActive").equals("0")) {
                cod_pyk = true;
                try {
                    JSONArray pcodCites = new JSONArray(shopSettings.get("pcodCites"));
                    for (int i = 0; i < pcodCites.length(); i++) {
                        JSONObject pcodCity = pcodCites.getJSONObject(i);
                        if (userInfo.get("city_id").equals(pcodCity.getString("c")))
                            cod_pyk_incity = true;
                    }
                } catch (JSONException ex) {
                }
            }
        }


        findViewById(R.id.sendmetod_container2).setVisibility(View.GONE);
        boolean rb_payOnline = false;
        // Online payment is usable if a gateway exists and the goods can reach the user, either by
        // carrier, by in-city courier, or because nothing in the cart needs posting.
        if (payonline && (shipping_else || shipping_pyk_incity || !isPost)) {
            findViewById(R.id.sendmetod_container2).setVisibility(View.VISIBLE);
            rb_payOnline = true;
        }
        findViewById(R.id.sendmetod_container1).setVisibility(View.GONE);
        boolean rb_cod = false;
        if (hasCOD && (cod_else || cod_pyk_incity)){
            findViewById(R.id.sendmetod_container1).setVisibility(View.VISIBLE);
            rb_cod = true;
        }
        rbPayOnline = (RadioButton) findViewById(R.id.rb_payOnline);
        rbCOD = (RadioButton) findViewById(R.id.rb_cod);
        // If exactly one option is usable, it is preselected; if both are, neither is checked and
        // the user must choose. && binds tighter than ||, so the city branch fires when either
        // side fails only because the city is not on the courier list. Example: a gateway exists,
        // only the courier is active, the city is not listed, a forPost item is present and no
        // item allows COD. Both options are then off, and goWhere becomes 1.
        goWhere = 2;
        if (rb_payOnline == true && rb_cod == false) {
            rbPayOnline.setChecked(true);
        }
        else if (rb_payOnline == false && rb_cod == true) {
            rbCOD.setChecked(true);
        }
        else if (payonline && !shipping_else && shipping_pyk && !shipping_pyk_incity && !rb_cod || hasCOD && !cod_else && cod_pyk && !cod_pyk_incity && !rb_payOnline) {
            Toast.makeText(this, getString(R.string.order_cannot_be_shipping_this_city), Toast.LENGTH_LONG).show();
            ((TextView) findViewById(R.id.btn_goto_fCustomerDetails)).setText(getString(R.string.change_city));
            findViewById(R.id.ll_goto_fCustomerDetails_cont).setBackgroundResource(R.color.cartMarkedItem);
            goWhere = 1;
        }
        else if (rb_payOnline == false && rb_cod == false) {
            Toast.makeText(this, getString(R.string.order_cannot_be_shipping), Toast.LENGTH_LONG).show();
            ((TextView) findViewById(R.id.btn_goto_fCustomerDetails)).setText(getString(R.string.order_expire));
            findViewById(R.id.ll_goto_fCustomerDetails_cont).setBackgroundResource(R.color.cartMarkedItem);
            goWhere = 0;
        }





        // listener ---------------
        findViewById(R.id.sendmetod_container2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing online payment clears the marks (setMatked) that the COD check in
                // goCartActivity puts on items that cannot be paid on delivery.
                rbPayOnline.setChecked(true);
                rbCOD.setChecked(false);
                for (int i = 0; i<items.size(); i++) {
                    items.get(i).setMatked(false);
                }
                adapter.notifyDataSetChanged();
                Log.i("ss :", "CartActivity - sendmetod_container222222222222");
            }
        });
        findViewById(R.id.sendmetod_container1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each handler unchecks the other button itself, so only one payment choice stays
                // checked.
                rbCOD.setChecked(true);
                rbPayOnline.setChecked(false);
                Log.i("ss :", "CartActivity - sendmetod_container111111111111");
            }
        });
        rbPayOnline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rbCOD.setChecked(false);
                for (int i = 0; i<items.size(); i++) {
                    items.get(i).setMatked(false);
                }
                adapter.notifyDataSetChanged();
            }
        });
        rbCOD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rbPayOnline.setChecked(false);
            }
        });

        // The pricing reply is handled later in processCart, which uses adapter, set on the next
        // line.
        calculateDiscount();
        adapter = new CartAdapter(this, R.layout.item_cart, items ,0);
        setListAdapter(adapter);
    }

    /**
     * Counts one more pending request, then asks the server to price the cart for the user's city
     * and province. The coupon parameter is always sent empty from here.
     */
    public void calculateDiscount() {
        Log.i("ss :", "CartActivity - calculateDiscount");
        tasksInQueue(true);
        String coupon = "";
        requestData("https://shop.example/mobile/m_requests.php?app=yes&t=processCart&sid=" + functions.sid + "&uid=" + userInfo.get("id") + "&city_id=" + userInfo.get("city_id") + "&province_id=" + userInfo.get("province_id") + "&coupon=" + coupon + "&items="+prepareItemsToSend());
    }


    /**
     * Builds the items parameter as a JSON object keyed by product id; download items send weight
     * 0. Example: one posted item with pid 7, cid 3, price 1000, quantity 2 and weight 500 gives
     * {"7":{"product_id":"7","cid":3,"price":1000,"meghdar":2,"weight":500}}. An empty cart gives
     * {}.
     */
    private String prepareItemsToSend() {
        Log.i("ss :", "CartActivity - prepareItemsToSend");
        String result = "{";
        for (int i = 0; i < items.size(); i++) {
            if (i>0) result += ",";
            int weight = items.get(i).getType().equals("forDownload")?0:items.get(i).getWeight();
            result += "\""+String.valueOf(items.get(i).getPid())+"\":{\"product_id\":\""+String.valueOf(items.get(i).getPid())+"\",\"cid\":"+items.get(i).getCid()+",\"price\":"+items.get(i).getPrice()+",\"meghdar\":"+items.get(i).getNumber()+",\"weight\":"+weight+"}";
        }
        return result + "}";
    }

    /**
     * Button handler that only re-sends the pricing request.
     */
    public void useDiscountCode(View v) {
        Log.i("ss :", "CartActivity - useDiscountCode");
        calculateDiscount();
    }

    /**
     * Applies the processCart reply. Totals are read first, so a later JSONException in the rows
     * still leaves them set. Each item's row is looked up in rows_cart by its pid.
     */
    private void processCart(String sAnswer){
        Log.i("ss :", "CartActivity - processCart");
        try {
            JSONObject reader = new JSONObject(sAnswer);

            totalPrice = reader.getInt("totalPrice");
            dicountOnItems = reader.getInt("dicountOnItems");
            dicountOnCart = reader.getInt("dicountOnCart");
            taxValue = reader.getInt("taxValue");
            shipping_discounts = reader.getInt("shipping_discounts");
            postPrice = reader.getInt("postPrice");
            finalPrice = reader.getInt("finalPrice");

            JSONObject rows_cart = reader.getJSONObject("rows_cart");
            for (int i = 0; i < items.size(); i++) {
                JSONObject singleRow = rows_cart.getJSONObject(String.valueOf(items.get(i).getPid()));
                items.get(i).setOff(Integer.parseInt(singleRow.getString("discounts")));

                int infinite = Integer.parseInt(singleRow.getString("infinite"));
                int mojoodi = Integer.parseInt(singleRow.getString("mojoodi"));
                int mojoodi_val = Integer.parseInt(singleRow.getString("mojoodi_val"));
                int codprice = Integer.parseInt(singleRow.getString("codprice"));
                int price = singleRow.getInt("price");
                // An item counts as unavailable only when stock is tracked (infinite is not 1) and
                // mojoodi_val is below 1.
                if (infinite!=1 && mojoodi_val<1) {
                    // out of stock: drop it from the database and the list
                    appdb.deleteItem(items.get(i).getPid());
                    items.remove(i);
                    adapter.notifyDataSetChanged();
                    functions.viewCartBadge((TextView) findViewById(R.id.tv_cart_count), this);
                    // Removing item i shifts the next item into index i, so the loop checks that
                    // index again. Example: with items [A,B,C] and B unavailable, B is deleted at
                    // i=1, C moves to index 1, and i returns to 1 to check C.
                    i--;
                } else {
                    // Otherwise the server's stock figures, COD price and unit price overwrite the
                    // in-memory values.
                    items.get(i).setMojoodiInfinite(infinite);
                    items.get(i).setMojoodi(mojoodi_val);
                    items.get(i).setMojoodiType(mojoodi);
                    items.get(i).setCodPrice(codprice);
                    items.get(i).setPrice(price);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        adapter.notifyDataSetChanged();
        // If every row was dropped above, the screen closes.
        if (items.size() < 1) {
            Toast.makeText(this, R.string.cart_do_empty, Toast.LENGTH_LONG).show();
            finish();
        }
        calculateTotalFactor();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        Log.i("ss :", "CartActivity - onPostCreate");
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        actionBarDrawerToggle.syncState();
    }

    @Override
    public void onBackPressed() {
        Log.i("ss :", "CartActivity - onBackPressed");
        // Back simply closes this screen.
        finish();
    }


    //محاسبه هزینه کل
    public void calculateTotalFactor(){
        // Writes the server totals into the invoice views, grouped with US separators, so 1250000
        // shows as 1,250,000 followed by the currency label. It ends by hiding the loading
        // indicator.
        Log.i("ss :", "CartActivity - calculateTotalFactor - Start");

        factorTotal = (TextView) findViewById(R.id.tv_factorTotal);
        TextView tv_totalOff = (TextView) findViewById(R.id.tv_totalOff);
            tv_totalOff.setText(NumberFormat.getNumberInstance(Locale.US).format(dicountOnItems) + "   " +getString(R.string.unit_price2));
        TextView tv_totalPrice = (TextView) findViewById(R.id.tv_totalPrice);
            tv_totalPrice.setText(NumberFormat.getNumberInstance(Locale.US).format(totalPrice) + "   " +getString(R.string.unit_price2));

        // The tax and cart-discount rows appear only for values above zero.
        if (taxValue>0) {
            findViewById(R.id.ll_tax_cont).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_tax)).setText(NumberFormat.getNumberInstance(Locale.US).format(taxValue) + "   " + getString(R.string.unit_price2));
        } else {
            findViewById(R.id.ll_tax_cont).setVisibility(View.GONE);
        }
        if (dicountOnCart>0) {
            findViewById(R.id.ll_totalOff_cart_cont).setVisibility(View.VISIBLE);
            TextView tv_totalOff_cart =(TextView) findViewById(R.id.tv_totalOff_cart);
                tv_totalOff_cart.setText(NumberFormat.getNumberInstance(Locale.US).format(dicountOnCart) + "   " +getString(R.string.unit_price2));
        } else {
            findViewById(R.id.ll_totalOff_cart_cont).setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.tv_factorTotal2)).setText(NumberFormat.getNumberInstance(Locale.US).format(finalPrice) + "   " +getString(R.string.unit_price2));
        // factorTotal gets the final price without the unit label. It is static, so it can be
        // reached without an instance of this activity.
        factorTotal.setText(NumberFormat.getNumberInstance(Locale.US).format(finalPrice));

        Log.i("ss :", "CartActivity - calculateTotalFactor - End");
        functions.showLoading(false);
    }

    /**
     * The tag holds "position#productId", so "2#57" removes list row 2 and database row 57. After
     * the badge update, onStart rebuilds all state from the database and the cart is priced again.
     */
    public void deleteCartItemBtn(View view) {
        Log.i("ss :", "CartActivity - deleteCartItemBtn");
        String[] ary = view.getTag().toString().split("#");
        items.remove(Integer.parseInt(ary[0]));
        adapter.notifyDataSetChanged();
        appdb.deleteItem(Integer.parseInt(ary[1]));

        // Removing the last item closes the screen.
        if (items.size() < 1) {
            Toast.makeText(this, R.string.cart_do_empty, Toast.LENGTH_LONG).show();
            finish();
        }
        functions.viewCartBadge((TextView) findViewById(R.id.tv_cart_count), this);
        onStart();
        calculateDiscount();
    }

    /**
     * Builds the courier handoff URL. The JSON starts with a "0" header entry holding finalPrice,
     * then one entry per item whose finalprice is quantity times unit price, for example 2 × 1000
     * = 2000. The whole JSON is encoded with Uri.encode and placed in the input query parameter; a
     * URISyntaxException leaves the string unencoded.
     */
    private String parspeykProcess() {
        Log.i("ss :", "CartActivity - parspeykProcess");
        String result = "{";
        result += "\"0\":{\"order_id\":\"0\",\"selectcity\":0,\"discount_code\":\"\",\"FinalPrice\":" + finalPrice + ",\"user_id\":0},";
        for (int i = 0; i < items.size(); i++) {
            if (i != 0) result += ",";
            String pid = String.valueOf(items.get(i).getPid());
            int price = items.get(i).getPrice();
            result += "\"" + pid + "\":{\"id\":\"" + pid + "\",\"details\":\"\",\"finalprice\":" + String.valueOf(items.get(i).getNumber() * price) + ",\"meghdar\":" +String.valueOf(items.get(i).getNumber()) + "}";
        }
        result += "}";

        try {
            URI uri = new URI(Uri.encode(result));
            result = String.valueOf(uri);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return "http://shop.example/mobile/helpers/parspeyk.php?input=" + result + "&sid=" + functions.sid + "&app=true";
    }



    /**
     * Remembers the URL for retries and fetches it on a cAsyncTask; the reply comes back to
     * onTaskCompleted.
     */
    private void requestData(String uri) {
        Log.i("ss :", "CartActivity - requestData");
        lastRequest = uri;
        cAsyncTask task = new cAsyncTask(this, getBaseContext());
        task.execute(uri);
    }

    /**
     * Full-screen error dialog that cannot be cancelled by the user. A result of "2" means no
     * connection and also shows a shortcut to system settings; any other value is treated as a
     * server failure.
     */
    private void showErrorDialog(String result) {
        Log.i("ss :", "CartActivity - showErrorDialog");
        String message;
        if (result.equals("2"))
            message = getString(R.string.error_in_internet_connection);
        else
            message = getString(R.string.cannot_find_server);

        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.error);
        dialog.findViewById(R.id.rl_error_cont).setBackgroundColor(Color.parseColor("#ffffff"));
        ((TextView) dialog.findViewById(R.id.tv_error)).setText(message);
        dialog.setCancelable(false);
        dialog.show();
        // The key listener consumes every key, and Back closes both the dialog and this activity.
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    finish();
                    dialog.dismiss();
                }
                return true;
            }
        });
        dialog.findViewById(R.id.btn_try_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry counts a new pending request before re-sending lastRequest, matching the
                // decrement in onTaskCompleted.
                tasksInQueue(true);
                requestData(lastRequest);
                dialog.dismiss();
            }
        });

        if (result.equals("2")) {
            LinearLayout ll_check_net_settings = (LinearLayout) dialog.findViewById(R.id.ll_check_net_settings);
            ll_check_net_settings.setVisibility(View.VISIBLE);
            ll_check_net_settings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Settings.ACTION_SETTINGS));
                }
            });
        }
    }

    /**
     * Splits a reply of the form status#topic@body. The body runs from after '@' up to, but not
     * including, the last character, which is dropped. A missing '#', or an '@' that is missing or
     * comes before '#', goes to the error dialog. Example: "1#processCart@{...}X" gives status
     * "1", topic "processCart" and body "{...}".
     */
    void processAnswer(String result) {
        Log.i("ss :", "CartActivity - processAnswer");
        String sResult, sAbout, sAnswer;

        int sharpPlace = result.indexOf("#");
        if (sharpPlace == -1 || result.indexOf("@") < sharpPlace) {
            showErrorDialog(result);
        } else {
            sResult = result.substring(0, result.indexOf("#"));
            sAbout = result.substring(result.indexOf("#") + 1, result.indexOf("@"));
            sAnswer = result.substring(result.indexOf("@") + 1, result.length() - 1);
            // Any status containing "1" counts as success. saveCart replies are accepted and
            // ignored, and unknown topics do nothing.
            if (sResult.contains("1")) {
                //answering successfully
                switch (sAbout) {
                    case "saveCart":
                        break;
                    case "processCart":
                        processCart(sAnswer);
                        break;
                }
            } else {
                //answering not successfully
                showErrorDialog(result);

            }
        }

    }

    @Override
    public void onTaskCompleted(String value) {
        // The pending count is decremented before parsing, so it drops even when the reply is an
        // error.
        Log.i("ss :", "CartActivity - onTaskCompleted");
        tasksInQueue(false);
        processAnswer(value);
    }


    //ادامه ثبت اطلاعات خریدار
    public void goCartActivity(View view) {
        // Continue button: nothing happens while a request is pending. Otherwise goWhere 1 sends
        // the user to pick a city, goWhere 0 empties the cart and closes, and goWhere 2 checks the
        // payment choice.
        Log.i("ss :", "CartActivity - goCartActivity");
        if (tasksInQueue!=0) ; // ab8ar alert kon keh bayad sabr konid....
        else if (goWhere==1) {
            Intent intent = new Intent(this, SelectCityActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
            finish();
        }
        else if (goWhere==0) {
            DBHelper dbHelper = new DBHelper(this);
            dbHelper.deleteAllItems();
            functions.viewCartBadge((TextView) findViewById(R.id.tv_cart_count), this);
            Toast.makeText(this, R.string.cart_do_empty, Toast.LENGTH_LONG).show();
            finish();
        } else if (!rbPayOnline.isChecked() && !rbCOD.isChecked()) {
            // With no payment choice made, the list scrolls to its end and asks for one.
            list.setSelection(adapter.getCount() - 1);
            Toast.makeText(this, R.string.please_select_payment_mehod, Toast.LENGTH_LONG).show();
        } else if (rbCOD.isChecked()) {
            boolean canCOD = true;
            for (int i = 0; i<items.size(); i++) {
                // && binds before ||, so a download item always blocks COD, and a posted item
                // blocks it unless forCod is 1. Every blocking item is marked, not just the first.
                if (items.get(i).getType().equals("forDownload") || items.get(i).getType().equals("forPost") && items.get(i).getForCod()!=1) {
                    items.get(i).setMatked(true);
                    adapter.notifyDataSetChanged();
                    canCOD = false;
                }
            }
            if (canCOD) {
                // With in-city courier COD, quantities are saved and checkout continues in the
                // app. Otherwise the cart is cleared and the courier URL opens in a browser.
                if (cod_pyk_incity) {
                    Intent intent = new Intent(this, CustomerDetailsActivity.class);
                    for (int j = 0; j < items.size(); j++) {
                        appdb.updateNumberOfitemInCard(items.get(j).getPid(), items.get(j).getNumber());
                    }
                    intent.putExtra("isDownload", false);
                    intent.putExtra("isPost", true);
                    intent.putExtra("typePayment", "cod");
                    // When postal COD is also possible, the courier URL and city list are sent
                    // under separate keys; otherwise limitCites restricts the address to courier
                    // cities.
                    if (cod_else) {
                        intent.putExtra("parspeykProcess", parspeykProcess());
                        intent.putExtra("limitCitesPcod", shopSettings.get("pcodCites"));
                    } else {
                        intent.putExtra("limitCites", shopSettings.get("pcodCites"));
                    }
                    startActivity(intent);
                }
                else {
                    DBHelper dbHelper = new DBHelper(this);
                    dbHelper.deleteAllItems();
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(parspeykProcess()));
                    startActivity(browserIntent);
                }
            }
            else Toast.makeText(this, R.string.selected_items_cannot_be_sent_by_cod, Toast.LENGTH_LONG).show();
        } else if (rbPayOnline.isChecked()) {
            // These flags tell the details screen which address or download fields it needs.
            boolean isDownload = false;
            boolean isPost = false;
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getType().equals("forDownload")) isDownload = true;
                if (items.get(i).getType().equals("forPost")) isPost = true;
            }
            Intent intent = new Intent(this, CustomerDetailsActivity.class);
            // Current quantities are written back to the database before leaving.
            for (int j = 0; j < items.size(); j++) {
                appdb.updateNumberOfitemInCard(items.get(j).getPid(), items.get(j).getNumber());
            }
            intent.putExtra("isDownload", isDownload);
            intent.putExtra("isPost", isPost);
            intent.putExtra("typePayment", "online");
            // The city list is passed only when the in-city courier is the sole shipping route and
            // something must be posted.
            if (shipping_pyk_incity && !shipping_else && isPost) intent.putExtra("limitCites", shopSettings.get("pykCites"));
            startActivity(intent);
        }
    }




    public void onUserInteraction() {
        Log.i("ss :", "CartActivity - onUserInteraction - userIsInteracting:"+userIsInteracting);
        super.onUserInteraction();
        // Records that the user has interacted with the screen since the last onStart.
        userIsInteracting = true;
    }

    private void tasksInQueue(boolean add) {
        Log.i("ss :", "CartActivity - tasksInQueue");
        // Adds or removes one pending request, and shows the progress bar and a different button
        // color while any remain.
        LinearLayout ll = (LinearLayout) findViewById(R.id.ll_goto_fCustomerDetails_cont);
        final ProgressBar pb = (ProgressBar) findViewById(R.id.progressBar3);

        if (add) tasksInQueue++;
        else tasksInQueue--;

        if (tasksInQueue>=1) {
            ll.setBackgroundColor(Color.parseColor("#FF62A176"));
            pb.setVisibility(View.VISIBLE);
        } else {
            ll.setBackgroundColor(Color.parseColor("#0aa73c"));
            pb.setVisibility(View.GONE);
        }
    }
    /**
     * Switches the window to right-to-left layout on API 17 and above; older versions are left
     * unchanged.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void forceRtlIfSupported()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

}
