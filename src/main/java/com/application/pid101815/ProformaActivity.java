/*
 * Shows the order summary for the items in the local cart and sends the finished order to the
 * shop's web page. onCreate reads the intent extras, the user info and the shop settings, then
 * calls calculateDiscount. That call sends the cart to the server through requestData and
 * cAsyncTask, and the reply comes back through onTaskCompleted, processAnswer and processCart.
 * From there calculateTotalFactor fills the totals, the shipping rows, the customer details and
 * the payment rows. The price fields, payable, postPrice and the static items list are shared by
 * these steps, so they must run in this order. gotoWV builds the order URL from that state, opens
 * it in an ACTION_VIEW intent and empties the cart table.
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
import android.widget.EditText;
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
import com.application.pid101815.models.FormFields;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnTaskCompleted so that each cAsyncTask started by requestData hands its reply back
 * to onTaskCompleted.
 */
public class ProformaActivity extends   ListActivity implements OnTaskCompleted{
    ActionBarDrawerToggle actionBarDrawerToggle;
    /**
     * isDownload and isPost come from the intent extras; each active* flag is true only when its
     * shop setting equals "1", and it decides which payment rows proccessPaymentMethod shows.
     */
    boolean isDownload =false,isPost=false,activeMeli=false,activeMellat=false,activeParsian=false,activeZarinPal=false,activePayLine=false,activeCTC=false;
    ArrayList<String> cities = new ArrayList<>();
    /**
     * The card fields fill the showBankInfo dialog. The shipping_*_cost strings come from the
     * processCart reply and hold either a number or one of the two fixed text markers that
     * intoMablagh and showShippingOnTotal test for.
     */
    String bankName = "",bankAccountNumber = "",banksheba = "",bankCardNumber = "",cardOwner = "",shipping_exp_cost,shipping_ems_cost,shipping_tpx_cost,shipping_vtn_cost,shipping_pyk_cost,shipping_pcod_cost;
    /**
     * Sent unchanged as the totalWeight query parameter by calculateDiscount.
     */
    int totalWeight = 0;
    HashMap<String,String> userInfo,customerDetails,shopSettings;
    Functions functions;
    DBHelper appdb;
    Toolbar toolbar;
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    CartAdapter adapter;
    /**
     * Request code that onActivityResult compares against before it clears the cart.
     */
    static final int pardakht_result = 951028;
    String sid = "",typePayment;
    private ListView list = null;
    boolean tax = false;
    /**
     * payable starts as finalPrice and grows by the chosen shipping cost in showShippingOnTotal;
     * proccessPaymentMethod and selectbank treat 0 as a free order.
     */
    int taxVal = 0,payable =0,uid = 0;
    /**
     * Static list that is also given to CartAdapter, so the discounts processCart writes into its
     * items show up after notifyDataSetChanged.
     */
    public static ArrayList<DBHelper.CartItem> items;
    RadioButton meli,mellat,parsian,zarinpal,payline,ctc;
    ArrayList<FormFields> formFieldList = new ArrayList<>();
    /**
     * Number of server requests still in flight; tasksInQueue(boolean) keeps it and toggles the
     * progress bar from it.
     */
    int tasksInQueue=0;
    /**
     * The URL of the most recent request, kept so the error dialog's try-again button can send it
     * again.
     */
    String lastRequest = "";
    /**
     * Totals parsed from the server reply. oFinalPrice keeps the previous finalPrice so
     * calculateTotalFactor can tell whether a coupon changed the total. postPrice holds the cost
     * of the shipping method currently chosen.
     */
    int totalPrice=0,dicountOnItems=0,dicountOnCart=0,taxValue=0,shipping_discounts=0,postPrice=0,finalPrice = 0,oFinalPrice=0,oshipping_discounts=0;

    /**
     * Sets the window's layout direction to right-to-left, guarded so it only runs on API 17 or
     * higher, where setLayoutDirection exists.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void forceRtlIfSupported() {
        Log.i("ss :","ProformaActivity - forceRtlIfSupported");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    /**
     * Sets up the drawer and header, reads the extras, settings and cart, wires the payment radio
     * buttons, and ends by sending the first cart request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("ss :","ProformaActivity - onCreate");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_proforma);

        //toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        //Navigation view
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        navigationView = (NavigationView)  findViewById(R.id.navigation_view);

        actionBarDrawerToggle = new ActionBarDrawerToggle(ProformaActivity.this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerStateChanged(int newState) {
                // functions is assigned further down. This callback only runs when the drawer
                // state changes, which happens after onCreate has finished.
                functions.showHideMenuItems(navigationView);
            }
        };

        //Class with functions that are usual on all activities
        functions = new Functions(this);

        TextView title = (TextView) findViewById(R.id.tv_title_head);
        ImageButton ibtn_search_head = (ImageButton) findViewById(R.id.ibtn_search_head);
        ImageButton ibn_cart_head = (ImageButton) findViewById(R.id.ibtn_cart_head);
        ImageButton ibtn_show_drawer = (ImageButton) findViewById(R.id.ibtn_show_drawer);
        TextView tv_cart_count = (TextView) findViewById(R.id.tv_cart_count);
        Window window = getWindow();
        functions.prepareView(toolbar, navigationView, title, ibtn_search_head, ibn_cart_head, ibtn_show_drawer, navigationView, drawerLayout, tv_cart_count, actionBarDrawerToggle, window);

        /**
         * Getting extras sent by the intent:
         * 1.whether the order is for download
         * 2.whether the order needs shipping
         * 3.type of payment
         * 4.customer details
         */
        Bundle extras = getIntent().getExtras();
        // customerDetails is a serialized map; later code reads its keys city, province, name,
        // family, email, tel, address and zipcode.
        Intent intent = getIntent();
        if (extras != null) {
            isDownload = extras.getBoolean("isDownload");
            isPost = extras.getBoolean("isPost");
            typePayment = extras.getString("typePayment");
            customerDetails = (HashMap<String, String>) intent.getSerializableExtra("CustomerDetails");
        } else {
            finish();
        }

        title.setText(R.string.proforma);

        //getting user info
        userInfo = functions.getUserInfo();
        // The user id must be numeric text, otherwise Integer.valueOf throws
        // NumberFormatException.
        uid = Integer.valueOf(userInfo.get("id"));

        // Copied from the static Functions.sid; calculateDiscount and gotoWV read Functions.sid
        // directly.
        sid = Functions.sid;

        //Getting items that are in the cart
        appdb = new DBHelper(this);
        // Loads every cart row from the local database. A null or empty result shows the
        // empty-cart toast and asks the activity to finish.
        items = appdb.getAllData();
        if (items == null) {
            Toast.makeText(this, R.string.cart_is_empty, Toast.LENGTH_LONG).show();
            finish();
        }
        if (items.size()<1){
            Toast.makeText(this, R.string.cart_is_empty, Toast.LENGTH_LONG).show();
            finish();
        }

        // Takes the static form field list that CustomerDetailsActivity holds.
        formFieldList = CustomerDetailsActivity.formFieldList;
        adapter = new CartAdapter(this,R.layout.item_cart,items,1);

        //add footer & header
        View v = getLayoutInflater().inflate(R.layout.listview_footer2,null);
        View vh = getLayoutInflater().inflate(R.layout.listview_header2,null);

        list = (ListView) findViewById(android.R.id.list);
        list.addFooterView(v);
        list.addHeaderView(vh);


        setListAdapter(adapter);

        // These six payment choices are separate RadioButtons rather than one RadioGroup, so each
        // click listener below has to uncheck the other five itself.
        meli = (RadioButton) findViewById(R.id.rb_meliBank);
        mellat = (RadioButton) findViewById(R.id.rb_melatBank);
        parsian = (RadioButton) findViewById(R.id.rb_ParsianBank);
        zarinpal = (RadioButton) findViewById(R.id.rb_zarinpal);
        payline = (RadioButton) findViewById(R.id.rb_payline);
        ctc = (RadioButton) findViewById(R.id.rb_ctc);

        // Choosing any method other than the card-to-card one also hides the card-to-card form, in
        // case it was opened earlier.
        meli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enableDisableRadio(mellat,parsian,zarinpal,payline,ctc);
                findViewById(R.id.ll_ctc_form).setVisibility(View.GONE);
            }
        });

        mellat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enableDisableRadio(meli,parsian,zarinpal,payline,ctc);
                findViewById(R.id.ll_ctc_form).setVisibility(View.GONE);
            }
        });

        parsian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enableDisableRadio(meli,mellat,zarinpal,payline,ctc);
                findViewById(R.id.ll_ctc_form).setVisibility(View.GONE);
            }
        });

        zarinpal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enableDisableRadio(meli,mellat,parsian,payline,ctc);
                findViewById(R.id.ll_ctc_form).setVisibility(View.GONE);
            }
        });

        payline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enableDisableRadio(meli,mellat,parsian,zarinpal,ctc);
                findViewById(R.id.ll_ctc_form).setVisibility(View.GONE);
            }
        });

        // The card-to-card choice shows its form for track number, last four digits and paid
        // amount, which checkCTCForm later requires.
        ctc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enableDisableRadio(meli,mellat,parsian,zarinpal,payline);
                findViewById(R.id.ll_ctc_form).setVisibility(View.VISIBLE);

                // Moves focus onto focusHolder after the form appears.
                EditText focusHolder = (EditText) findViewById(R.id.focusHolder);
                focusHolder.setFocusableInTouchMode(true);
                focusHolder.requestFocus();
            }
        });

        //Get Shop Settings
        shopSettings = functions.getShopSettings();

        if (typePayment.equals("cod")){
        }
        // Each of these keys must be present in shopSettings, since a missing one returns null and
        // the .equals call would throw.
        activeMeli = (shopSettings.get("melliActive").equals("1"));
        activeMellat = (shopSettings.get("mellatActive").equals("1"));
        activeParsian = (shopSettings.get("parsianActive").equals("1"));
        activeZarinPal = (shopSettings.get("zarinpalActive").equals("1"));
        activePayLine = (shopSettings.get("paylineActive").equals("1"));
        activeCTC = (shopSettings.get("CTCActive").equals("1"));

        bankName = shopSettings.get("kart_bank_name");
        banksheba = shopSettings.get("sheba");
        bankCardNumber = shopSettings.get("kart_num");
        cardOwner = shopSettings.get("kart_name");
        tax = (shopSettings.get("tax").equals("1"));
        // tax_val must be integer text, otherwise parseInt throws.
        taxVal = Integer.parseInt(shopSettings.get("tax_val"));

        // The first request; the totals and the shipping and payment sections stay unfilled until
        // its reply reaches processCart.
        calculateDiscount();
    }

    //discount click method
    public void calculateDiscount(){
        Log.i("ss :","ProformaActivity - calculateDiscount");
        tasksInQueue(true);

        EditText et_discount_code = (EditText) findViewById(R.id.et_discount_code);
        String coupon = et_discount_code.getText().toString();


        requestData("https://shop.example/mobile/m_requests.php?app=yes&t=processCart&sid=" + Functions.sid + "&uid=" + userInfo.get("id") +
                "&city_id=" + customerDetails.get("city") + "&province_id=" + customerDetails.get("province") +
                "&coupon=" + Uri.encode(coupon) + "&totalWeight=" + totalWeight + "&items=" + prepareItemsToSend());
    }
    /**
     * Raises or lowers the request counter and sets the footer look from it. Example:
     * calculateDiscount takes it from 0 to 1, which shows the bar on the darker background;
     * onTaskCompleted brings it back to 0, which hides the bar and restores the green.
     */
    private void tasksInQueue(boolean add) {
        Log.i("ss :","ProformaActivity - tasksInQueue");
        LinearLayout ll = (LinearLayout) findViewById(R.id.ll_goto_fCustomerDetails_cont2);
        ProgressBar pb = (ProgressBar) findViewById(R.id.progressBar4);
        if (add) tasksInQueue ++;
        else tasksInQueue--;
        if (tasksInQueue >= 1){
            //visible
            ll.setBackgroundColor(Color.parseColor("#FF62A176"));
            pb.setVisibility(View.VISIBLE);
        }
        else {
            //invisible
            ll.setBackgroundColor(Color.parseColor("#0aa73c"));
            pb.setVisibility(View.GONE);
        }
    }
    /**
     * Reads the server's cart totals and per-product discounts into the fields, then redraws the
     * list and totals. Every listed key must exist. A missing key or a bad number throws
     * JSONException, which opens the error dialog with code "1" and returns before any redraw.
     * Fields already assigned before the failure keep their new values.
     */
    private void processCart(String sAnswer){
        Log.i("ss :","ProformaActivity - processCart");
        JSONObject reader;
        try {
            reader = new JSONObject(sAnswer);
            totalPrice = reader.getInt("totalPrice");
            dicountOnItems = reader.getInt("dicountOnItems");
            dicountOnCart = reader.getInt("dicountOnCart");
            taxValue = reader.getInt("taxValue");
            shipping_discounts = reader.getInt("shipping_discounts");
            finalPrice = reader.getInt("finalPrice");

            shipping_exp_cost = reader.getString("shipping_exp_cost");
            shipping_ems_cost = reader.getString("shipping_ems_cost");
            shipping_tpx_cost = reader.getString("shipping_tpx_cost");
            shipping_vtn_cost = reader.getString("shipping_vtn_cost");
            shipping_pyk_cost = reader.getString("shipping_pyk_cost");
            shipping_pcod_cost = reader.getString("shipping_pcod_cost");

            // A new reply means new totals, so the previously chosen shipping cost is cleared; the
            // shipping listeners set it again later.
            postPrice = 0;

            // rows_cart is keyed by product id as text. Each cart item's discount is stored as its
            // off value, which calThisPrice and CartAdapter then use. Two cart rows with the same
            // product id both receive the same row's discount.
            JSONObject rows_cart = reader.getJSONObject("rows_cart");
            for (int i=0;i < items.size();i++){
                JSONObject singleRow = rows_cart.getJSONObject(String.valueOf(items.get(i).getPid()));

                items.get(i).setOff(Integer.parseInt(singleRow.getString("discounts")));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            showErrorDialog("1");
            return;
        }

        // Redraws the rows so the per-item discounts appear before the totals are filled in.
        adapter.notifyDataSetChanged();

        calculateTotalFactor();
    }
    /**
     * Builds the JSON object text sent as the items parameter, keyed by product id. Example: one
     * item with pid 7, cid 3, price 1000, number 2 and weight 500 gives
     * {"7":{"product_id":"7","cid":3,"price":1000,"meghdar":2,"weight":500}}. Items of type
     * forDownload send weight 0. An empty cart gives {}.
     */
    private String prepareItemsToSend(){
        Log.i("ss :","ProformaActivity - prepareItemsToSend");
        String result = "{";
        for (int i=0;i<items.size();i++){
            if (i > 0) result+=",";
            int weight = 0;
            if (!items.get(i).getType().equals("forDownload")) weight = items.get(i).getWeight();
            result += "\""+String.valueOf(items.get(i).getPid())+"\":{\"product_id\":\""+String.valueOf(items.get(i).getPid())
                    +"\",\"cid\":"+ items.get(i).getCid() +",\"price\":"+ items.get(i).getPrice()
                    +",\"meghdar\":" + items.get(i).getNumber() + ",\"weight\":"+ weight +"}";
        }


        return result + "}";
    }

    /**
     * Syncs the toggle after the restored state is applied, so the toolbar's drawer indicator
     * matches whether the drawer is open.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        Log.i("ss :","ProformaActivity - onPostCreate");
        super.onPostCreate(savedInstanceState);
        actionBarDrawerToggle.syncState();
    }

    /**
     * Back only closes this screen and returns to the previous one.
     */
    @Override
    public void onBackPressed() {
        Log.i("ss :","ProformaActivity - onBackPressed");
        finish();
    }


    /**
     * Takes a View, which fits an android:onClick handler in the layout. It opens a title-less
     * dialog showing the card number, bank name, account number and sheba value taken from the
     * settings fields.
     */
    public void showBankInfo(View view){
        Log.i("ss :","ProformaActivity - showBankInfo");
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.bank_info_toast);
        dialog.setTitle("Custom Dialog");
        ((TextView) dialog.findViewById(R.id.tv_card_number)).setText(bankCardNumber);
        ((TextView) dialog.findViewById(R.id.tv_bank_name)).setText(bankName);
        ((TextView) dialog.findViewById(R.id.tv_bank_account)).setText(bankAccountNumber);
        ((TextView) dialog.findViewById(R.id.tv_bank_account_sheba)).setText(banksheba);
        dialog.show();
        dialog.show();
    }

    //payment click method
    public void gotoWV(View view){
        Log.i("ss :","ProformaActivity - gotoWV");

        String shipping_type;
        // The radio buttons are tested in this fixed order, and the first checked one wins.
        if (isPost){
            if (((RadioButton) findViewById(R.id.rb_shipping_pcod)).isChecked()) shipping_type = "pcod";
            else if (((RadioButton) findViewById(R.id.rb_shipping_exp)).isChecked()) shipping_type = "exp";
            else if (((RadioButton) findViewById(R.id.rb_shipping_ems)).isChecked()) shipping_type = "ems";
            else if (((RadioButton) findViewById(R.id.rb_shipping_tpx)).isChecked()) shipping_type = "tpx";
            else if (((RadioButton) findViewById(R.id.rb_shipping_vtn)).isChecked()) shipping_type = "vtn";
            else if (((RadioButton) findViewById(R.id.rb_shipping_pyk)).isChecked()) shipping_type = "pyk";
            else shipping_type = "none";
            if (shipping_type.equals("none")){
                Toast.makeText(this,R.string.please_select_method_of_shipping,Toast.LENGTH_LONG).show();
                return;
            }
        }else{
            shipping_type = "email";
        }

        // selectbank returns "pcod" for cash on delivery, "free" when payable is 0, or the checked
        // payment radio's key.
        String bankname = selectbank();
        if (bankname=="none") {
            Toast.makeText(this, R.string.please_select_method_of_pay, Toast.LENGTH_LONG).show();
            return;
        }
        else if (bankname=="cart_be_cart" && !checkCTCForm()) return;

        String customer_otherDetails = ((EditText) findViewById(R.id.et_customer_otherDetails)).getText().toString();

        String ctc_form_track = ((EditText) findViewById(R.id.et_ctc_form_track)).getText().toString();
        String ctc_form_last4 = ((EditText) findViewById(R.id.et_ctc_form_last4)).getText().toString();
        String ctc_form_payed = ((EditText) findViewById(R.id.et_ctc_form_payed)).getText().toString();

        String result = "{";

        String coupon = ((EditText) findViewById(R.id.et_discount_code)).getText().toString();

        // The total sent is the server's final price plus the chosen shipping cost, with a
        // negative sum sent as 0. Example: 120000 plus 15000 gives 135000.
        int sendPrice;
        if (finalPrice + postPrice > 0)
            sendPrice = finalPrice + postPrice;
        else sendPrice = 0;
        // Entry "0" holds the order header. JSONObject.quote escapes the coupon so quotes typed by
        // the user keep the JSON valid.
        result += "\"0\":{\"order_id\":\"0\",\"selectcity\":"+customerDetails.get("city")+",\"discount_code\":"+JSONObject.quote(coupon)+",\"shipping_type\":\""+shipping_type+"\",\"FinalPrice\":"+sendPrice+",\"user_id\":"+uid+"},";

        // One entry per cart item, keyed by product id, carrying its color and custom option and
        // its discounted line total from calThisPrice.
        for (int i=0;i < items.size();i++){
            if (i > 0) result+=",";
            result += "\""+String.valueOf(items.get(i).getPid())+"\":{\"id\":\"" + String.valueOf(items.get(i).getPid()) +
                    "\",\"details\":{\"color\":{\"id\":\""+String.valueOf(items.get(i).getColorId())+"\",\"value\":\""+String.valueOf(items.get(i).getColor())+"\"},"
                    +"\"custom\":{\"id\":\""+String.valueOf(items.get(i).getDetailsId())+"\",\"name\":\""+items.get(i).getCustom()+"\",\"value\":\""+items.get(i).getValue()+"\"}},"
                    + "\"finallPrice\":"+String.valueOf( calThisPrice(items.get(i).getPrice(),items.get(i).getOff(),items.get(i).getNumber()) )+",\"meghdar\":"+items.get(i).getNumber()+"}";
        }
        result += "}";
        // The whole JSON text is URL-encoded into one input parameter on the shop URL from
        // Functions.
        result = functions.getShopURL()+"?mobileOrder&input="+Uri.encode(result);

        // Free-text customer fields are URL-encoded; the province and city ids, uid, sid, bank and
        // shipping keys are appended as they are.
        result+="&sid="+Functions.sid+"&typeshipping="+shipping_type+"&bank="+bankname+"&customerdtl="+Uri.encode(customer_otherDetails)+"&fname="+Uri.encode(customerDetails.get("name"))+"&lname="+Uri.encode(customerDetails.get("family"))+"&email="+Uri.encode(customerDetails.get("email"))+"&mobile="+Uri.encode(customerDetails.get("tel"))+"&selectprovince="+customerDetails.get("province")+"&selectcity="+customerDetails.get("city")+"&address="+Uri.encode(customerDetails.get("address"))+"&code_posti="+Uri.encode(customerDetails.get("zipcode"))+"&uid="+uid+"&ctctrack="+Uri.encode(ctc_form_track)+"&ctc_last4="+Uri.encode(ctc_form_last4)+"&ctc_payed="+Uri.encode(ctc_form_payed);

        // Appends the value returned by SetCartRandStr(true) as rand.
        result+="&rand="+functions.SetCartRandStr(true);

        Log.i("ss :","ProformaActivity - gotoWV - opening order page");
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(result));
        startActivity(browserIntent);

        // The cart is emptied as soon as the order page opens, so onResume finds it empty when the
        // user comes back and goes to MainActivity.
        DBHelper dbHelper = new DBHelper(this);
        dbHelper.deleteAllItems();

    }
    /**
     * Only a RESULT_OK reply with the pardakht_result request code clears the cart and restarts
     * MainActivity in a fresh task; the clear-task flag drops this screen from the back stack.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        Log.i("ss :","ProformaActivity - onActivityResult");
        if (requestCode == pardakht_result) {
            if(resultCode == RESULT_OK){
                DBHelper dbHelper = new DBHelper(this);
                dbHelper.deleteAllItems();
                Intent mainIntent = new Intent(this,MainActivity.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(mainIntent);
            }
        }
    }//onActivityResult


    /**
     * Button handler that sends the cart again with whatever coupon text is currently in the
     * field.
     */
    public void useDiscountCode(View view){
        Log.i("ss :","ProformaActivity - useDiscountCode");
        calculateDiscount();
    }


    /**
     * Called after each successful processCart. oFinalPrice is 0 only before the first reply, so
     * the coupon toast shows only on later replies. Example: the first reply gives 100000 and no
     * toast. A coupon reply of 90000 shows the applied message, while a reply of 100000 again
     * shows the not-applicable message. Amounts use US grouping, so 1234567 becomes "1,234,567".
     */
    public void calculateTotalFactor(){
        Log.i("ss :","ProformaActivity - calculateTotalFactor");
        if (oFinalPrice > 0){
            String coupon = ((EditText) findViewById(R.id.et_discount_code)).getText().toString();
            if (oFinalPrice == finalPrice)
                Toast.makeText(this,getString(R.string.discount_code_)+coupon+getString(R.string.is_not_applicable_in_this_factor),Toast.LENGTH_LONG).show();
            else Toast.makeText(this,getString(R.string.discount_code_)+coupon+getString(R.string.is_correct_and_applied),Toast.LENGTH_LONG).show();
            if (shipping_discounts != oshipping_discounts)
            {}
        }
        oFinalPrice = finalPrice;

        TextView factorTotalH = (TextView) findViewById(R.id.tv_factorTotal);

        TextView tv_totalOff = (TextView) findViewById(R.id.tv_totalOff);
        tv_totalOff.setText(NumberFormat.getNumberInstance(Locale.US).format(dicountOnItems)+"   "+getString(R.string.unit_price2));
        TextView tv_totalPrice = (TextView) findViewById(R.id.tv_totalPrice);
        tv_totalPrice.setText(NumberFormat.getNumberInstance(Locale.US).format(totalPrice)+"   "+getString(R.string.unit_price2));

        // The cart discount and tax rows are shown only when their value is positive, and hidden
        // otherwise so an older value does not linger.
        if (dicountOnCart > 0){
            findViewById(R.id.ll_totalOff_cart_cont).setVisibility(View.VISIBLE);
            TextView tv_totalOff_cart = (TextView) findViewById(R.id.tv_totalOff_cart);
            tv_totalOff_cart.setText(NumberFormat.getNumberInstance(Locale.US).format(dicountOnCart)+"   "+getString(R.string.unit_price2));
        }else findViewById(R.id.ll_totalOff_cart_cont).setVisibility(View.GONE);

        if (taxValue > 0){
            findViewById(R.id.ll_tax_cont).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_tax)).setText(NumberFormat.getNumberInstance(Locale.US).format(taxValue)+"   "+getString(R.string.unit_price2));
        }else findViewById(R.id.ll_tax_cont).setVisibility(View.GONE);

        ((TextView) findViewById(R.id.tv_factorTotal2)).setText(NumberFormat.getNumberInstance(Locale.US).format(finalPrice)+"   "+getString(R.string.unit_price2));

        // payable goes back to the bare final price here, before the shipping step adds the chosen
        // cost on top.
        payable = finalPrice;
        factorTotalH.setText(NumberFormat.getNumberInstance(Locale.US).format(finalPrice));//intoMabagh is not required

        // May call showShippingOnTotal, which overwrites both total labels set above with the
        // total including shipping.
        proccessShippingMethod();

        displayForm();
        // Runs after shipping so its free-order test sees payable with the shipping cost included.
        proccessPaymentMethod();
    }

    /**
     * Does nothing unless the order needs shipping. Cash on delivery shows only the pcod row,
     * checks it and applies its cost. Otherwise each method whose active setting is not "0" gets
     * its cost, optional description and a click listener. A separator is shown above a method
     * only when an earlier method is already visible.
     */
    private void proccessShippingMethod() {
        Log.i("ss :","ProformaActivity - proccessShippingMethod");
        if (isPost) {
            //it needs shipping methods
            //show appropriate shipping prices regards to payment method
            if (typePayment.equals("cod")) {
                findViewById(R.id.rl_shipping_pcod).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tv_shipping_pcod_cost)).setText(intoMablagh(shipping_pcod_cost));
                if (shopSettings.get("pcodDesc") !=null && !(shopSettings.get("pcodDesc").equals(""))) {
                    ((TextView) findViewById(R.id.tv_lbl_shipping_pcod_desc)).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.tv_lbl_shipping_pcod_desc)).setText(shopSettings.get("pcodDesc"));
                }
                ((RadioButton) findViewById(R.id.rb_shipping_pcod)).setChecked(true);

                showShippingOnTotal(shipping_pcod_cost);
                proccessPaymentMethod();
            }
            else {
                //exp
                Integer countShipping = 0;
                RadioButton setCheck = null;
                boolean showSeparator = false;
                // Any value other than "0" counts as active, and a missing key makes .equals
                // throw.
                if (!shopSettings.get("expActive").equals("0")) {
                    findViewById(R.id.rl_shipping_exp).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.tv_shipping_exp_cost)).setText(intoMablagh(shipping_exp_cost));
                    if (shopSettings.get("expDesc") !=null && !(shopSettings.get("expDesc").equals(""))) {
                        ((TextView) findViewById(R.id.tv_lbl_shipping_exp_desc)).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.tv_lbl_shipping_exp_desc)).setText(shopSettings.get("expDesc"));
                    }
                    // The listener checks only this radio, adds this method's cost to the totals,
                    // and then re-evaluates the payment rows because payable changed.
                    findViewById(R.id.rb_shipping_exp).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            enableShippingRadio((RadioButton) findViewById(R.id.rb_shipping_exp));
                            showShippingOnTotal(shipping_exp_cost);
                            proccessPaymentMethod();
                        }
                    });
                    showSeparator = true;
                    setCheck = ((RadioButton) findViewById(R.id.rb_shipping_exp));
                    countShipping++;
                }
                //ems
                if (!shopSettings.get("emsActive").equals("0")) {
                    findViewById(R.id.rl_shipping_ems).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.tv_shipping_ems_cost)).setText(intoMablagh(shipping_ems_cost));
                    if (shopSettings.get("emsDesc") !=null && !(shopSettings.get("emsDesc").equals(""))) {
                        ((TextView) findViewById(R.id.tv_lbl_shipping_ems_desc)).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.tv_lbl_shipping_ems_desc)).setText(shopSettings.get("emsDesc"));
                    }
                    findViewById(R.id.rb_shipping_ems).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            enableShippingRadio((RadioButton) findViewById(R.id.rb_shipping_ems));
                            showShippingOnTotal(shipping_ems_cost);
                            proccessPaymentMethod();
                        }
                    });
                    if (showSeparator) findViewById(R.id.separator_ems).setVisibility(View.VISIBLE);
                    showSeparator = true;
                    setCheck = ((RadioButton) findViewById(R.id.rb_shipping_ems));
                    countShipping++;
                }
                //tpx
                if (!shopSettings.get("tpxActive").equals("0")) {
                    findViewById(R.id.rl_shipping_tpx).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.tv_shipping_tpx_cost)).setText(intoMablagh(shipping_tpx_cost));
                    if (shopSettings.get("tpxDesc") !=null && !(shopSettings.get("tpxDesc").equals(""))) {
                        ((TextView) findViewById(R.id.tv_lbl_shipping_tpx_desc)).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.tv_lbl_shipping_tpx_desc)).setText(shopSettings.get("tpxDesc"));
                    }
                    findViewById(R.id.rb_shipping_tpx).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            enableShippingRadio((RadioButton) findViewById(R.id.rb_shipping_tpx));
                            showShippingOnTotal(shipping_tpx_cost);
                            proccessPaymentMethod();
                        }
                    });
                    if (showSeparator) findViewById(R.id.separator_tpx).setVisibility(View.VISIBLE);
                    showSeparator = true;
                    setCheck = ((RadioButton) findViewById(R.id.rb_shipping_tpx));
                    countShipping++;
                }
                //vtn
                if (!shopSettings.get("vtnActive").equals("0")) {
                    findViewById(R.id.rl_shipping_vtn).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.tv_shipping_vtn_cost)).setText(intoMablagh(shipping_vtn_cost));
                    if (shopSettings.get("vtnDesc") !=null && !(shopSettings.get("vtnDesc").equals(""))) {
                        ((TextView) findViewById(R.id.tv_lbl_shipping_vtn_desc)).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.tv_lbl_shipping_vtn_desc)).setText(shopSettings.get("vtnDesc"));
                    }
                    findViewById(R.id.rb_shipping_vtn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            enableShippingRadio((RadioButton) findViewById(R.id.rb_shipping_vtn));
                            showShippingOnTotal(shipping_vtn_cost);
                            proccessPaymentMethod();
                        }
                    });
                    if (showSeparator) findViewById(R.id.separator_vtn).setVisibility(View.VISIBLE);
                    showSeparator = true;
                    setCheck = ((RadioButton) findViewById(R.id.rb_shipping_vtn));
                    countShipping++;
                }
                //pyk
                if (!shopSettings.get("pykActive").equals("0")) {
                    // pyk is offered only when the customer's city id equals the "c" field of some
                    // entry in the pykCites JSON array. Malformed JSON is caught and leaves the
                    // method hidden.
                    boolean shipping_pyk_incity = false;
                    JSONArray pykCites;
                    try {
                        pykCites = new JSONArray(shopSettings.get("pykCites"));
                        for (int i = 0; i < pykCites.length(); i++) {
                            JSONObject pykCity = pykCites.getJSONObject(i);
                            if (customerDetails.get("city").equals(pykCity.getString("c")))
                                shipping_pyk_incity = true;
                        }
                    } catch (JSONException e) {
                    }
                    if (shipping_pyk_incity){
                        findViewById(R.id.rl_shipping_pyk).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.tv_shipping_pyk_cost)).setText(intoMablagh(shipping_pyk_cost));
                        if (shopSettings.get("pykDesc") !=null && !(shopSettings.get("pykDesc").equals(""))) {
                            ((TextView) findViewById(R.id.tv_lbl_shipping_pyk_desc)).setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.tv_lbl_shipping_pyk_desc)).setText(shopSettings.get("pykDesc"));
                        }
                        findViewById(R.id.rb_shipping_pyk).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                enableShippingRadio((RadioButton) findViewById(R.id.rb_shipping_pyk));
                                showShippingOnTotal(shipping_pyk_cost);
                                proccessPaymentMethod();
                            }
                        });
                        // pyk is always last, so it does not set showSeparator for anything after
                        // it.
                        if (showSeparator) findViewById(R.id.separator_pyk).setVisibility(View.VISIBLE);
                        setCheck = ((RadioButton) findViewById(R.id.rb_shipping_pyk));
                        countShipping++;
                    }

                }
                // With exactly one method, setCheck holds it and clicking it selects it and
                // applies its cost. Otherwise a method already checked from an earlier reply is
                // clicked again so its cost is added to the new totals. With none checked, the
                // user must choose, and gotoWV enforces that choice.
                if (countShipping == 1) setCheck.callOnClick();
                else for (int id : new int[]{R.id.rb_shipping_exp, R.id.rb_shipping_ems, R.id.rb_shipping_tpx, R.id.rb_shipping_vtn, R.id.rb_shipping_pyk})
                    if (((RadioButton) findViewById(id)).isChecked()) findViewById(id).callOnClick();
            }
        }
    }
    /**
     * Gives the five shipping radios single-choice behaviour by hand, since they are not grouped.
     * The pcod radio is left out because it only appears on its own in the cash-on-delivery case.
     */
    private void enableShippingRadio(RadioButton selected) {
        ((RadioButton) findViewById(R.id.rb_shipping_exp)).setChecked(false);
        ((RadioButton) findViewById(R.id.rb_shipping_ems)).setChecked(false);
        ((RadioButton) findViewById(R.id.rb_shipping_tpx)).setChecked(false);
        ((RadioButton) findViewById(R.id.rb_shipping_vtn)).setChecked(false);
        ((RadioButton) findViewById(R.id.rb_shipping_pyk)).setChecked(false);
        selected.setChecked(true);
    }

    /**
     * Always starts from finalPrice, so switching methods replaces the earlier shipping cost
     * instead of adding to it. Either fixed text marker adds nothing and shows the first marker's
     * text, and "0" adds nothing and shows a fixed text. Any other cost must be integer text.
     * Example: finalPrice 200000 with cost "25000" gives the label "225,000", payable 225000 and
     * postPrice 25000.
     */
    private void showShippingOnTotal(String cost) {
        Integer newFinalPrice = finalPrice;
        payable = finalPrice;
        String newShipping,newFinalPriceString;
        if (!cost.equals("\u0628\u0631 \u0639\u0647\u062f\u0647 \u062e\u0631\u06cc\u062f\u0627\u0631")&&!cost.equals("\u0639\u062f\u0645 \u0627\u0645\u06a9\u0627\u0646 \u0627\u0633\u062a\u0641\u0627\u062f\u0647")){
            if (!cost.equals("0")){
                newFinalPrice += Integer.parseInt(cost);
                payable += Integer.parseInt(cost);
                newShipping = NumberFormat.getNumberInstance(Locale.US).format(Integer.parseInt(cost))+" "+getString(R.string.unit_price2);
                postPrice = Integer.parseInt(cost);
            }else{
                newShipping = "\u0631\u0627\u06cc\u06af\u0627\u0646";
                postPrice = 0;
            }
        }else{
            newShipping = "\u0628\u0631 \u0639\u0647\u062f\u0647 \u062e\u0631\u06cc\u062f\u0627\u0631";
            postPrice = 0;
        }
        newFinalPriceString = NumberFormat.getNumberInstance(Locale.US).format(newFinalPrice);
        ((TextView) findViewById(R.id.tv_factorTotal)).setText(newFinalPriceString);
        ((TextView) findViewById(R.id.tv_factorTotal2)).setText(newFinalPriceString+" "+getString(R.string.unit_price2));
        ((TextView) findViewById(R.id.tv_del_pack)).setText(newShipping);
    }

    /**
     * Turns a cost string into display text. Either fixed marker comes back unchanged, "0" becomes
     * a fixed text, and a number is grouped with the unit appended, so "15000" becomes "15,000"
     * plus the unit. Other text makes parseInt throw.
     */
    private String intoMablagh(String cost) {
        if (!cost.equals("\u0628\u0631 \u0639\u0647\u062f\u0647 \u062e\u0631\u06cc\u062f\u0627\u0631")&&!cost.equals("\u0639\u062f\u0645 \u0627\u0645\u06a9\u0627\u0646 \u0627\u0633\u062a\u0641\u0627\u062f\u0647")){
            if (!cost.equals("0")){
                cost = NumberFormat.getNumberInstance(Locale.US).format(Integer.parseInt(cost))+" "+getString(R.string.unit_price2);
            }else{
                cost = "\u0631\u0627\u06cc\u06af\u0627\u0646";
            }
        }
        return cost;
    }

    /**
     * Fills each customer detail row, or hides its container when the value is empty. Both lookups
     * must hold for the location row: the province id must be a valid index into the allProvinces
     * array, and the city name is found by matching names from the province's city list against
     * the name for the city id. When nothing matches, the city shows as empty.
     */
    private void displayForm() {
        Log.i("ss :","ProformaActivity - displayForm");
        if (customerDetails.get("name").length() > 0 ||customerDetails.get("family").length() > 0){
            TextView tv_name = (TextView) findViewById(R.id.tv_name);
            tv_name.setText(customerDetails.get("name")+" "+customerDetails.get("family"));
        }else findViewById(R.id.f1container).setVisibility(View.GONE);

        if (customerDetails.get("email").length() > 0){
            TextView tv_email = (TextView) findViewById(R.id.tv_email);
            tv_email.setText(customerDetails.get("email"));
        }else findViewById(R.id.f2container).setVisibility(View.GONE);

        if (customerDetails.get("tel").length() > 0){
            TextView tv_tell = (TextView) findViewById(R.id.tv_tell);
            tv_tell.setText(customerDetails.get("tel"));
        }else findViewById(R.id.f3container).setVisibility(View.GONE);

        if (customerDetails.get("city").length() > 0 && customerDetails.get("province").length() > 0){
            Integer province_id = Integer.parseInt(customerDetails.get("province"));
            Integer city_id = Integer.parseInt(customerDetails.get("city"));
            String[] privinces = appdb.allProvinces(this);
            String province_name = privinces[province_id];
            cities = appdb.getCitiesNameByProvinceId(province_id);
            String city_name = "";
            for (int i=0;i<cities.size();i++){
                if (cities.get(i).equals(appdb.getCitiesNameByCityId(city_id)))
                    city_name = cities.get(i);
            }
            TextView tv_city_province = (TextView) findViewById(R.id.tv_city_province);
            tv_city_province.setText(province_name + " / " + city_name);
        }else findViewById(R.id.f4container).setVisibility(View.GONE);

        if (customerDetails.get("address").length() > 0){
            TextView tv_address = (TextView) findViewById(R.id.tv_address);
            tv_address.setText(customerDetails.get("address"));
        }else findViewById(R.id.f5container).setVisibility(View.GONE);

        if (customerDetails.get("zipcode").length() > 0){
            TextView tv_postal_code = (TextView) findViewById(R.id.tv_postal_code);
            tv_postal_code.setText(customerDetails.get("zipcode"));
        }else findViewById(R.id.f6container).setVisibility(View.GONE);
    }

    /**
     * Hides the whole payment section for a free order or for cash on delivery. Otherwise it shows
     * each active method in a fixed order. Each separator belongs under the earlier row, so it is
     * shown only when the row after it is visible and some earlier row already is. Example: with
     * only mellat and the card-to-card method active, separator_payline is shown but
     * separator_meliBank is not.
     */
    private void proccessPaymentMethod() {
        Log.i("ss :","ProformaActivity - proccessPaymentMethod");
        if ( payable == 0 || typePayment.equals("cod")){
            findViewById(R.id.tv_lbl_pay_method).setVisibility(View.GONE);

            findViewById(R.id.ll_meliBank).setVisibility(View.GONE);
            findViewById(R.id.separator_meliBank).setVisibility(View.GONE);

            findViewById(R.id.ll_melatBank).setVisibility(View.GONE);
            findViewById(R.id.separator_melatBank).setVisibility(View.GONE);

            findViewById(R.id.ll_ParsianBank).setVisibility(View.GONE);
            findViewById(R.id.separator_ParsianBank).setVisibility(View.GONE);

            findViewById(R.id.ll_payline).setVisibility(View.GONE);
            findViewById(R.id.separator_payline).setVisibility(View.GONE);

            findViewById(R.id.ll_zarinpal).setVisibility(View.GONE);
            findViewById(R.id.separator_zarinpal).setVisibility(View.GONE);

            findViewById(R.id.ll_payCTC).setVisibility(View.GONE);
        }else{
            boolean showSeparator = false;
            findViewById(R.id.tv_lbl_pay_method).setVisibility(View.VISIBLE);

            if (activeMeli){
                //meli active
                findViewById(R.id.ll_meliBank).setVisibility(View.VISIBLE);
                showSeparator = true;
            }
            if (activeMellat){
                //mellat active
                findViewById(R.id.ll_melatBank).setVisibility(View.VISIBLE);
                if (showSeparator)findViewById(R.id.separator_meliBank).setVisibility(View.VISIBLE);
                showSeparator = true;
            }
            if (activeParsian){
                //parsian active
                findViewById(R.id.ll_ParsianBank).setVisibility(View.VISIBLE);
                if (showSeparator)findViewById(R.id.separator_melatBank).setVisibility(View.VISIBLE);
                showSeparator = true;
            }
            if (activeZarinPal){
                //zarinpal active
                findViewById(R.id.ll_zarinpal).setVisibility(View.VISIBLE);
                if (showSeparator)findViewById(R.id.separator_ParsianBank).setVisibility(View.VISIBLE);
                showSeparator = true;
            }
            if (activePayLine){
                //payline active
                findViewById(R.id.ll_payline).setVisibility(View.VISIBLE);
                if (showSeparator)findViewById(R.id.separator_zarinpal).setVisibility(View.VISIBLE);
                showSeparator = true;
            }
            if (activeCTC){
                //card to card
                findViewById(R.id.ll_payCTC).setVisibility(View.VISIBLE);
                if (showSeparator)findViewById(R.id.separator_payline).setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Unchecks the five radios passed in; the click listeners pass every payment radio except the
     * one clicked.
     */
    private void enableDisableRadio(RadioButton first,RadioButton second,RadioButton third,RadioButton fourth,RadioButton fifth){
        Log.i("ss :", "ProformaActivity - enableDisableRadio");
        //unchecks the given radio buttons
        first.setChecked(false);
        second.setChecked(false);
        third.setChecked(false);
        fourth.setChecked(false);
        fifth.setChecked(false);
    }
    /**
     * Returns the payment key used as the bank parameter. Cash on delivery wins over a free total,
     * and a free total wins over any radio choice. Otherwise the radios are read again and the
     * first checked one in this order is used, or "none" when none is checked.
     */
    private String selectbank() {
        Log.i("ss :","ProformaActivity - selectbank");
        String bank;
        if (typePayment.equals("cod"))
            bank = "pcod";
        else
        if (payable == 0)
            bank = "free";
        else {
            meli = (RadioButton) findViewById(R.id.rb_meliBank);
            mellat = (RadioButton) findViewById(R.id.rb_melatBank);
            parsian = (RadioButton) findViewById(R.id.rb_ParsianBank);
            zarinpal = (RadioButton) findViewById(R.id.rb_zarinpal);
            payline = (RadioButton) findViewById(R.id.rb_payline);
            ctc = (RadioButton) findViewById(R.id.rb_ctc);
            bank = meli.isChecked() ? "melli" :
                    mellat.isChecked() ? "mellat" :
                            parsian.isChecked() ? "parsian" :
                                    zarinpal.isChecked() ? "zarinpal" :
                                            payline.isChecked() ? "payline" :
                                                    ctc.isChecked() ? "cart_be_cart" :
                                                            "none";
        }
        return bank;
    }
    /**
     * Checks the three card-to-card fields in order. The first empty one gets focus and a toast
     * and makes the result false. Only emptiness is tested, not the content.
     */
    private Boolean checkCTCForm() {
        Log.i("ss :","ProformaActivity - checkCTCForm");
        EditText et_ctc_form_track = (EditText) findViewById(R.id.et_ctc_form_track);
        EditText et_ctc_form_last4 = (EditText) findViewById(R.id.et_ctc_form_last4);
        EditText et_ctc_form_payed = (EditText) findViewById(R.id.et_ctc_form_payed);

        Boolean valid = true;
        if (et_ctc_form_track.getText().length()<1){
            et_ctc_form_track.requestFocus();
            valid = false;
            Toast.makeText(this, R.string.please_fill_the_info_of_the_ctc_form, Toast.LENGTH_LONG).show();
        }else if (et_ctc_form_last4.getText().length()<1){
            et_ctc_form_last4.requestFocus();
            valid = false;
            Toast.makeText(this, R.string.please_fill_the_info_of_the_ctc_form, Toast.LENGTH_LONG).show();
        }else if (et_ctc_form_payed.getText().length()<1){
            et_ctc_form_payed.requestFocus();
            valid = false;
            Toast.makeText(this, R.string.please_fill_the_info_of_the_ctc_form, Toast.LENGTH_LONG).show();
        }

        return valid;
    }

    /**
     * Line total after the per-unit discount. Example: price 50000, off 5000 and number 3 give
     * 135000. A zero or negative off is ignored, giving price × number.
     */
    public int calThisPrice(int price, int off, int number) {
        Log.i("ss :", "ProformaActivity - calThisPrice");
        if (off>0)
            return (price-off)*number;
        else
            return price*number;
    }

    /**
     * Also runs when returning from the order page. gotoWV has emptied the cart by then, so this
     * sends the user to MainActivity, and otherwise it just refreshes the cart badge.
     */
    @Override
    public void onResume() {
        Log.i("ss :","ProformaActivity - onResume");
        super.onResume();
        DBHelper appdb = new DBHelper(getBaseContext());
        if (appdb.numberOfCartItems() < 1){
            Intent mainIntent = new Intent(this,MainActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainIntent);
        }

        TextView tv_cart_count = (TextView) findViewById(R.id.tv_cart_count);
        functions.viewCartBadge(tv_cart_count,this);

    }

    /**
     * Records the URL for the retry button, then runs it on a cAsyncTask with this activity as the
     * listener. The reply arrives in onTaskCompleted.
     */
    private void requestData(String uri) {
        Log.i("ss :","ProformaActivity - requestData");
        lastRequest = uri;
        cAsyncTask task = new cAsyncTask(this,getBaseContext());
        task.execute(uri);
    }
    /**
     * Code "2" shows the connection message plus a link to system settings, and any other text
     * shows the server message. The dialog fills the screen and cannot be cancelled. Back closes
     * the activity, and the key listener returns true so every other key is swallowed.
     */
    private void showErrorDialog(String result) {
        Log.i("ss :","ProformaActivity - showErrorDialog");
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
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    finish();
                    dialog.dismiss();
                }
                return true;
            }
        });
        // Try again raises the request counter first, matching the decrement in onTaskCompleted
        // when the repeated reply arrives.
        dialog.findViewById(R.id.btn_try_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tasksInQueue(true);
                requestData(lastRequest);
                dialog.dismiss();
            }
        });

        if (result.equals("2")){
            //prepare error dialog for connection errors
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
     * Splits a reply into status, topic and payload at the first "#" and the first "@". The
     * payload drops the final character. Example: "1#processCart@{...};" gives status "1", topic
     * processCart and payload {...}. A reply with no "#", or with "@" missing or placed before the
     * "#", goes to showErrorDialog whole. A status containing "1" anywhere counts as success.
     */
    void processAnswer(String result){
        Log.i("ss :","ProformaActivity - processAnswer");
        int sharpPlace = result.indexOf("#");
        if (sharpPlace == -1 || result.indexOf("@") < sharpPlace)
            showErrorDialog(result);
        else{
            String sResult = result.substring(0,result.indexOf("#"));
            String sAbout = result.substring(result.indexOf("#")+1,result.indexOf("@"));
            String sAnswer = result.substring(result.indexOf("@")+1,result.length()-1);
            if (sResult.contains("1"))
                switch (sAbout) {
                    // Only processCart replies are acted on; getPostPrice and any other topic are
                    // ignored.
                    case "processCart":
                        processCart(sAnswer);
                        break;
                    case "getPostPrice":
                        break;
                    default:
                        break;
                }
            else
                showErrorDialog(result);
        }
    }

    /**
     * The counter is lowered before the reply is handled, so a retry started from the error dialog
     * raises it again from the right value.
     */
    @Override
    public void onTaskCompleted(String value) {
        Log.i("ss :","ProformaActivity - onTaskCompleted");
        tasksInQueue(false);
        processAnswer(value);
    }
}
