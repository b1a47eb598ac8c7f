/*
 * Collects the buyer's contact and delivery details before an order moves on to ProformaActivity.
 * onCreate reads the order flags and JSON city limits from the launching intent, prefills the text
 * fields from functions.getUserInfo(), and fills the province and city spinners from DBHelper,
 * trimmed to the pairs in limitCites. prepareForm then turns the shop's "fields" JSON into the
 * static formFieldList and the activedFields keys, and displayForm shows or hides each field row.
 * gotoFactor may send the user to the parspeykProcess page; otherwise it resets CustomerDetails,
 * checks required fields with validationStep, copies only keys in activedFields, saves them for
 * guests and starts ProformaActivity.
 */
package com.application.pid101815;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.application.pid101815.helpers.DBHelper;
import com.application.pid101815.helpers.Functions;
import com.application.pid101815.models.FormFields;
import com.application.pid101815.widgets.ArrayAdapter_BYekan_En;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerDetailsActivity extends AppCompatActivity {

    Toolbar toolbar;
    DrawerLayout drawerLayout;
    ActionBarDrawerToggle actionBarDrawerToggle;
    NavigationView navigationView;

    Functions functions;
    DBHelper appdb;

    /**
     * Replaced in onCreate by functions.getUserInfo(), which must supply fname, lname, email,
     * mobile, address, code_posti, province_id and city_id, because onCreate reads those keys
     * back.
     */
    HashMap<String, String> userDetails = new HashMap<>();
    /**
     * Holds the eight values passed to ProformaActivity: entered text, or database ids as strings
     * for province and city. An empty string means the field was left empty or was not in
     * activedFields.
     */
    HashMap<String, String> CustomerDetails;
    ArrayList<String> cities ;
    /**
     * Keys whose values prepareDetailsForSend may copy. The same key can be added more than once,
     * for example "province" by both the city rule and the isPost rule; only contains() is used on
     * it, so repeats change nothing.
     */
    ArrayList<String> activedFields =new ArrayList<>();

    static ArrayList<FormFields> formFieldList =new ArrayList<>();
    /**
     * Both defaults are overwritten in onCreate by parsing the saved province_id and city_id.
     */
    Integer province_id =0;
    Integer city_id =1;
    /**
     * Stays true until the province listener first handles a non-zero province id. That one time
     * it reselects the saved city by name; later province changes leave the city spinner at its
     * first entry.
     */
    boolean forfrist =true;
    boolean isDownload =false;
    boolean isPost =false;
    /**
     * All four come from intent extras. limitCites and limitCitesPcod are JSON arrays of objects
     * whose "p" and "c" string values are compared as province and city ids.
     */
    String typePayment,limitCites,parspeykProcess,limitCitesPcod;

    /**
     * Sets the window's decor view to right-to-left layout; the version check makes it do nothing
     * below API 17, where setLayoutDirection does not exist.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void forceRtlIfSupported()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("ss :","CustomerDetailsActivity - onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_details);

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        // This first toggle is the one registered on the drawer as a listener.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);

        navigationView = (NavigationView)findViewById(R.id.navigation_view);

        getSupportActionBar().setDisplayShowHomeEnabled(false);

        // A second toggle replaces the field before prepareView receives it and before
        // onPostCreate syncs it. Its only change is to refresh the menu items whenever the drawer
        // state changes.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerStateChanged(int state) {
                Log.i("ss :","CustomerDetailsActivity - onDrawerStateChanged");
                // functions is assigned a few lines below; this callback only runs on a later
                // drawer event, so the field is set by then.
                functions.showHideMenuItems(navigationView);
            }
        };

        functions = new Functions(this);

        TextView title=(TextView)findViewById(R.id.tv_title_head);
        ImageButton ibtn_search_head= (ImageButton)findViewById(R.id.ibtn_search_head);
        ImageButton ibn_cart_head= (ImageButton)findViewById(R.id.ibtn_cart_head);
        ImageButton ibtn_show_drawer= (ImageButton)findViewById(R.id.ibtn_show_drawer);
        TextView tv_cart_count =(TextView)findViewById(R.id.tv_cart_count);
        Window window =this.getWindow();
        functions.prepareView(toolbar,navigationView,title,ibtn_search_head,ibn_cart_head,ibtn_show_drawer,navigationView,drawerLayout,tv_cart_count,actionBarDrawerToggle,window);

        title.setText(R.string.verify_customer_details);

        Bundle extras = getIntent().getExtras();

        // finish() only schedules the close, so without extras the rest of onCreate still runs
        // with both flags false and all four strings null.
        if (extras != null) {
            isDownload = extras.getBoolean("isDownload");
            isPost = extras.getBoolean("isPost");
            typePayment = extras.getString("typePayment");
            limitCites = extras.getString("limitCites");
            parspeykProcess = extras.getString("parspeykProcess");
            limitCitesPcod = extras.getString("limitCitesPcod");

        }else{
            finish();
        }

        userDetails = functions.getUserInfo();

        ((EditText)findViewById(R.id.et_f1)).setText(userDetails.get("fname"));
        ((EditText)findViewById(R.id.et_f2)).setText(userDetails.get("lname"));
        ((EditText)findViewById(R.id.et_f3)).setText(userDetails.get("email"));
        ((EditText)findViewById(R.id.et_f4)).setText(userDetails.get("mobile"));
        ((EditText)findViewById(R.id.et_f7)).setText(userDetails.get("address"));
        ((EditText)findViewById(R.id.et_f8)).setText(userDetails.get("code_posti"));

        // Integer.parseInt throws NumberFormatException on a null or non-numeric string, so both
        // saved ids must be present as numbers.
        province_id = Integer.parseInt(userDetails.get("province_id")) ;
        city_id = Integer.parseInt(userDetails.get("city_id")) ;

        Spinner sp_province = (Spinner)findViewById(R.id.sp_province);
        appdb=new DBHelper(this);
        String[] privinces_s = appdb.allProvinces(this);
        ArrayList<String> privinces = new ArrayList<String>(Arrays.asList(privinces_s));

        // A null or empty limitCites leaves every province in the list.
        if (limitCites !=null && !limitCites.equals("")) {

            try {
                JSONArray limitCites_ = new JSONArray(limitCites);
                // Walks backwards so removing index j does not shift entries still to be checked,
                // and stops before index 0, so the first entry is never removed. An entry is kept
                // only when its list position equals some "p" value. For example, with five
                // entries and [{"p":"3","c":"40"}], positions 4, 2 and 1 are removed and positions
                // 0 and 3 remain.
                for (int j = privinces.size() - 1; j > 0; j--) {
                    boolean mustdelete = true;
                    for (int index = 0; index < limitCites_.length(); index++) {
                        JSONObject limitCity = limitCites_.getJSONObject(index);
                        int provinceId = Integer.parseInt(limitCity.getString("p"));
                        if (j == provinceId) {
                            mustdelete = false;
                        }
                    }
                    if (mustdelete)
                        privinces.remove(j);
                }
            } catch (JSONException e) {
            }

        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter_BYekan_En(this,R.layout.simple_spinner_item,privinces);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
        sp_province.setAdapter(dataAdapter);

        // Matches by province name, not position, because filtering may have shifted positions. If
        // no name matches, the spinner keeps its default first entry; if several match, the last
        // one wins.
        for(int index=0; index <privinces.size();index++) {
            if (privinces.get(index).equals(appdb.getProvinceNameByProvinceId(province_id))) {
                sp_province.setSelection(index);
            }
        }

        // This first city list is not filtered by limitCites. The province listener set below
        // rebuilds and filters it when it reports the selection.
        cities = appdb.getCitiesNameByProvinceId(province_id);
        Spinner sp_city = (Spinner) findViewById(R.id.sp_city);
        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter_BYekan_En(getBaseContext(), R.layout.simple_spinner_item, cities);
        dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_item);
        sp_city.setAdapter(dataAdapter2);
        sp_city.setSelection(cities.indexOf(appdb.getCitiesNameByCityId(city_id)));

        // A Spinner reports its current selection to its listener once laid out, so this listener
        // also runs for the restored province. That first run is the case forfrist handles.
        sp_province.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parentView, View view, int position, long id) {
                Log.i("ss :","CustomerDetailsActivity - onItemSelected - position: " + position);

                // This local province_id shadows the field, so the saved id in the field is not
                // changed here. The id is looked up from the selected province name.
                Integer province_id = appdb.getProvinceIdByProvinceName(((Spinner) findViewById(R.id.sp_province)).getSelectedItem().toString());
                // An id of 0 reduces the city spinner to a single "select" string, with no
                // database lookup.
                if (province_id == 0) {
                    Log.i("ss :","CustomerDetailsActivity - onItemSelected - position: " + 0);
                    String[] cities_s = { getBaseContext().getResources().getString(R.string.select) };
                    ArrayList<String> cities = new ArrayList<String>(Arrays.asList(cities_s));
                    Spinner sp_city = (Spinner) findViewById(R.id.sp_city);
                    ArrayAdapter<String> dataAdapter2 = new ArrayAdapter_BYekan_En(getBaseContext(), R.layout.simple_spinner_item, cities);
                    dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_item);
                    sp_city.setAdapter(dataAdapter2);
                    dataAdapter2.notifyDataSetChanged();
                } else {
                    Log.i("ss :","CustomerDetailsActivity - onItemSelected - province_id: " +province_id);
                    ArrayList<String> cities = new ArrayList<String>();
                    cities= appdb.getCitiesNameByProvinceId(province_id);

                    if (limitCites !=null && !limitCites.equals("")) {
                        try {
                            JSONArray limitCites_ = new JSONArray(limitCites);
                            // Unlike the province loop, this one goes down to index 0, so every
                            // city can be removed. A city stays only if its id from getCityId
                            // equals some "c" value; the "p" values are not compared here.
                            for (int j = cities.size() - 1; j >= 0; j--) {
                                boolean mustdelete = true;
                                for (int index = 0; index < limitCites_.length(); index++) {
                                    JSONObject limitCity = limitCites_.getJSONObject(index);
                                    int cityId = Integer.parseInt(limitCity.getString("c"));
                                    if (appdb.getCityId(province_id,cities.get(j))==cityId) {
                                        mustdelete = false;
                                    }
                                }
                                if (mustdelete)
                                    cities.remove(j);
                            }
                        } catch (JSONException e) {
                        }
                    }

                    Spinner sp_city = (Spinner) findViewById(R.id.sp_city);
                    ArrayAdapter<String> dataAdapter2 = new ArrayAdapter_BYekan_En(getBaseContext(), R.layout.simple_spinner_item, cities);
                    dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_item);
                    sp_city.setAdapter(dataAdapter2);
                    dataAdapter2.notifyDataSetChanged();

                    // Runs once, on the first non-zero province. The saved city is matched by
                    // name, because filtering may have changed positions; with no match the
                    // spinner stays at position 0.
                    if (forfrist) {
                        String cities_is = appdb.getCitiesNameByCityId(city_id);
                        for(int index=0; index <cities.size();index++) {
                            if (cities.get(index).equals(cities_is)) {
                                sp_city.setSelection(index);
                            }
                        }
                        forfrist = false;
                    }
                }

            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                Log.i("ss :","CustomerDetailsActivity - onNothingSelected");
            }
        });

        // Called after both spinners are set up, so rows hidden by displayForm already have their
        // data.
        prepareForm();

        // Seeded with the eight keys as empty strings; gotoFactor clears them again before each
        // attempt.
        CustomerDetails = new HashMap<String, String>();
        CustomerDetails.put("name", "");
        CustomerDetails.put("family", "");
        CustomerDetails.put("email", "");
        CustomerDetails.put("tel", "");
        CustomerDetails.put("city", "");
        CustomerDetails.put("province", "");
        CustomerDetails.put("address", "");
        CustomerDetails.put("zipcode", "");

        setColors();

    }

    /**
     * Paints all eight separators in the shop theme colour. checkValue uses the same colour to
     * turn a separator back from red once its field is filled.
     */
    private void setColors() {
        Log.i("ss :","CustomerDetailsActivity - setColors");
        String color =functions.getThemeColor();
        // The first three elements of the returned array are used as red, green and blue.
        int[] rgb =Functions.parseColor(color);

        findViewById(R.id.separator1).setBackgroundColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
        findViewById(R.id.separator2).setBackgroundColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
        findViewById(R.id.separator3).setBackgroundColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
        findViewById(R.id.separator4).setBackgroundColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
        findViewById(R.id.separator5).setBackgroundColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
        findViewById(R.id.separator6).setBackgroundColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
        findViewById(R.id.separator7).setBackgroundColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
        findViewById(R.id.separator8).setBackgroundColor(Color.rgb(rgb[0], rgb[1], rgb[2]));

    }

    private void prepareForm(){
        Log.i("ss :","CustomerDetailsActivity - prepareForm");
        // Expects a JSON array of objects with "key", "type", "need" and "enable". A missing
        // member throws JSONException, which ends the loop, so later fields are never added and
        // displayForm is not called.
        String shopfields = functions.getShopSettings().get("fields");

        try {

            JSONArray reader = new JSONArray(shopfields);
            // Cleared before the refill so fields from an earlier parse are not kept.
            formFieldList.clear();

            for(int index=0;index<reader.length();index++) {

                    JSONObject obj = reader.getJSONObject(index);

                    FormFields formField = new FormFields();

                    formField.setKey(obj.getString("key"));
                    formField.setType(obj.getString("type"));
                    // Any non-zero number counts as true for need and enable. activedFields,
                    // however, is filled only when enable is exactly 1, so "enable":2 shows the
                    // row but does not copy its value.
                    formField.setNeed(obj.getInt("need") != 0);
                    formField.setEnable(obj.getInt("enable") != 0);

                    if (obj.getInt("enable")==1){
                        activedFields.add(obj.getString("key"));
                        // A key containing "name" also activates "family", because the name field
                        // covers both the first-name and family-name inputs. A key containing
                        // "city" also activates "province".
                        if (obj.getString("key").contains("name"))
                            activedFields.add("family");
                        if (obj.getString("key").contains("city"))
                            activedFields.add("province");
                    }

                    // For a download order, email is always enabled and required, whatever the
                    // JSON says.
                    if (formField.getKey().equals("email") && isDownload){
                        activedFields.add("email");
                        formField.setEnable(true);
                        formField.setNeed(true);
                    }

                    // For a post order, city and province are always enabled and required,
                    // whatever the JSON says.
                    if (formField.getKey().equals("city") && isPost){
                        activedFields.add("province");
                        activedFields.add("city");
                        formField.setEnable(true);
                        formField.setNeed(true);
                    }

                    // formFieldList is static, so it is shared by every instance of this activity.
                    // Each call to prepareForm fills it again from the shop's fields.
                    formFieldList.add(formField);

            }

            displayForm();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Chooses which fields to lay out from the two flags. With both flags every field is handled;
     * with only isDownload only type "dl"; with only isPost only type "post". With neither, no row
     * is touched, so each row keeps its layout default.
     */
    private void displayForm(){
        Log.i("ss :","CustomerDetailsActivity - displayForm");
        for (int index=0;index<CustomerDetailsActivity.formFieldList.size();index++) {
            if (isDownload && isPost) {
                showHideFields(index);
            } else if (isDownload) {
                if (CustomerDetailsActivity.formFieldList.get(index).getType().equals("dl"))
                    showHideFields(index);
            } else if (isPost) {
                if (CustomerDetailsActivity.formFieldList.get(index).getType().equals("post"))
                    showHideFields(index);
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        Log.i("ss :","CustomerDetailsActivity - onPostCreate");
        super.onPostCreate(savedInstanceState);
        // Syncs the second toggle held in the field so the drawer indicator matches the drawer
        // state after restore.
        actionBarDrawerToggle.syncState();
    }

    @Override
    public void onBackPressed() {
        Log.i("ss :","CustomerDetailsActivity - onBackPressed");
        finish();
    }

    /**
     * Order of steps: optional redirect to the parspeykProcess page, reset of CustomerDetails,
     * validation, copy of values, saving details for guests, then ProformaActivity.
     */
    public void gotoFactor(View view) {

        Log.i("ss :","CustomerDetailsActivity - gotoFactor");

        if (parspeykProcess !=null && !parspeykProcess.equals("")){

            // Both ids come from the selected names, so the check uses what the spinners show now,
            // not the saved ids.
            Integer province = appdb.getProvinceIdByProvinceName(((Spinner) findViewById(R.id.sp_province)).getSelectedItem().toString());
            Integer city = appdb.getCityId(province,((Spinner) findViewById(R.id.sp_city)).getSelectedItem().toString());
            Boolean cod_pyk =false;

            // If limitCitesPcod does not parse, or an entry lacks "p" or "c", the catch leaves
            // cod_pyk as it was before the failing entry.
            try {
                JSONArray pcodCites = new JSONArray(limitCitesPcod);
                for (int index = 0; index < pcodCites.length(); index++) {
                    JSONObject pcodCity = pcodCites.getJSONObject(index);
                    if (String.valueOf(province).equals(pcodCity.getString("p")) && String.valueOf(city).equals(pcodCity.getString("c")))
                        cod_pyk = true;
                }
            } catch (JSONException e) {
            }

            // When the chosen province/city pair is absent from limitCitesPcod, the cart table is
            // emptied and parspeykProcess is opened in a browser, and the order ends here. A pair
            // matches only when both "p" and "c" equal the ids as strings, for example province 8
            // and city 120 against {"p":"8","c":"120"}.
            if (!cod_pyk) {
                DBHelper myDb = new DBHelper(this);
                myDb.deleteAllItems();

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(parspeykProcess));
                startActivity(browserIntent);
                return;
            }

        }

        // Cleared again so values copied in an earlier attempt do not carry over when a field is
        // now empty or inactive.
        CustomerDetails.put("name", "");
        CustomerDetails.put("family", "");
        CustomerDetails.put("email", "");
        CustomerDetails.put("tel", "");
        CustomerDetails.put("city", "");
        CustomerDetails.put("province", "");
        CustomerDetails.put("address", "");
        CustomerDetails.put("zipcode", "");

        if (validationStep()) {

            // Type 1 reads an EditText, type 2 reads a Spinner.
            prepareDetailsForSend("name", R.id.et_f1, 1);
            prepareDetailsForSend("family", R.id.et_f2, 1);
            prepareDetailsForSend("email", R.id.et_f3, 1);
            prepareDetailsForSend("tel", R.id.et_f4, 1);
            prepareDetailsForSend("address", R.id.et_f7, 1);
            prepareDetailsForSend("zipcode", R.id.et_f8, 1);
            prepareDetailsForSend("city", R.id.sp_city, 2);
            prepareDetailsForSend("province", R.id.sp_province, 2);

            // For a guest, the details are stored in the "UserInfo" preferences under the key
            // names onCreate reads from userDetails. commit() writes synchronously before the next
            // activity starts.
            if (!functions.isUserLogin()){

                SharedPreferences.Editor editor = getSharedPreferences("UserInfo", MODE_PRIVATE).edit();
                Integer province = appdb.getProvinceIdByProvinceName(((Spinner) findViewById(R.id.sp_province)).getSelectedItem().toString());
                // The city id is looked up again here rather than read from CustomerDetails, so it
                // is saved even when "city" is not in activedFields.
                editor.putString("city_id", String.valueOf(appdb.getCityId(province, ((Spinner) findViewById(R.id.sp_city)).getSelectedItem().toString())));
                editor.putString("province_id", String.valueOf(province));
                editor.putString("fname", CustomerDetails.get("name"));
                editor.putString("lname", CustomerDetails.get("family"));
                editor.putString("mobile", CustomerDetails.get("tel"));
                editor.putString("address", CustomerDetails.get("address"));
                editor.putString("code_posti", CustomerDetails.get("zipcode"));
                editor.putString("email", CustomerDetails.get("email"));
                editor.commit();
            }

            Intent intent = new Intent(this, ProformaActivity.class);
            intent.putExtra("isDownload", isDownload);
            intent.putExtra("isPost", isPost);
            intent.putExtra("typePayment", typePayment);
            // HashMap is Serializable, so the whole map travels as one extra.
            intent.putExtra("CustomerDetails", CustomerDetails);

            startActivity(intent);

        }

    }

    /**
     * For type 1, text is copied only when it is non-empty and the key is in activedFields;
     * otherwise the key stays "". For type 2, province and city store database ids looked up from
     * the selected names, and any other key would store the spinner position.
     */
    private void prepareDetailsForSend(String field,int itemid,int type) {

        Log.i("ss :","CustomerDetailsActivity - prepareDetailsForSend");
        if (type==1) {
            EditText et = (EditText)findViewById(itemid);
            if (et.getText().toString().length()>0) {
                if (activedFields.contains(field))
                    CustomerDetails.put(field, String.valueOf(et.getText()));
            }
        }else {
            // sp is used only by the last branch, which stores the selected position.
            Spinner sp = (Spinner)findViewById(itemid);
            if (activedFields.contains(field))
                if (field == "province") {
                    Integer province = appdb.getProvinceIdByProvinceName(((Spinner) findViewById(R.id.sp_province)).getSelectedItem().toString());
                    CustomerDetails.put(field, String.valueOf(province));
                }else if (field == "city") {
                    Integer province = appdb.getProvinceIdByProvinceName(((Spinner) findViewById(R.id.sp_province)).getSelectedItem().toString());
                    Integer city = appdb.getCityId(province,((Spinner) findViewById(R.id.sp_city)).getSelectedItem().toString());
                    CustomerDetails.put(field, String.valueOf(city));
                }else {
                    CustomerDetails.put(field, String.valueOf(sp.getSelectedItemPosition()));
                }
        }
    }

    /**
     * Uses the same flag rules as displayForm to pick which required, enabled fields to check. It
     * checks all of them instead of stopping at the first failure, so every empty field turns red
     * together. With neither flag set, nothing is checked and it returns true.
     */
    private boolean validationStep() {
        Log.i("ss :","CustomerDetailsActivity - validationStep");
        boolean error =false,correct;

        for (int index = 0; index < formFieldList.size(); index++) {
            if (isDownload && isPost) {
                if (formFieldList.get(index).isNeed() && formFieldList.get(index).isEnable())
                    if (checkValue(formFieldList.get(index).getKey()) == false)
                        error = true;
            }else if (isDownload) {
                if (formFieldList.get(index).isNeed() && formFieldList.get(index).isEnable() && formFieldList.get(index).getType().equals("dl"))
                    if (checkValue(formFieldList.get(index).getKey()) == false)
                        error = true;
            }else if (isPost){
                if (formFieldList.get(index).isNeed() && formFieldList.get(index).isEnable() && formFieldList.get(index).getType().equals("post"))
                    if (checkValue(formFieldList.get(index).getKey()) == false)
                        error = true;
            }
        }

        if (error) {
            showErrorMes();
            correct = false;
        }else {
            correct = true;
        }

        return correct;
    }

    /**
     * Returns false when the field for key is empty, and turns its hint and separator red. A
     * filled field gets a grey hint and a theme-coloured separator again. Any key outside the six
     * cases returns true.
     */
    private boolean checkValue(String key) {
        Log.i("ss :","CustomerDetailsActivity - checkValue");
        boolean checkResult = true;
        String color =functions.getThemeColor();
        int[] rgb =Functions.parseColor(color);

        switch (key) {
            // "name" checks both the first-name and family-name inputs, matching the two inputs
            // that showHideFields covers for this key.
            case "name":
                TextView name = (TextView)findViewById(R.id.et_f1);
                if(name.getText().toString().length()<1) {
                    name.setHintTextColor(Color.RED);
                    findViewById(R.id.separator1).setBackgroundColor(Color.RED);
                    checkResult = false;
                }else {
                    name.setHintTextColor(Color.GRAY);
                    findViewById(R.id.separator1).setBackgroundColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
                }
                TextView family = (TextView)findViewById(R.id.et_f2);
                if(family.getText().toString().length()<1) {
                    family.setHintTextColor(Color.RED);
                    findViewById(R.id.separator2).setBackgroundColor(Color.RED);
                    checkResult = false;
                }else {
                    family.setHintTextColor(Color.GRAY);
                    findViewById(R.id.separator2).setBackgroundColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
                }
                break;
            case "email":
                TextView email = (TextView)findViewById(R.id.et_f3);
                if(email.getText().toString().length()<1) {
                    email.setHintTextColor(Color.RED);
                    findViewById(R.id.separator3).setBackgroundColor(Color.RED);
                    checkResult = false;
                }else {
                    email.setHintTextColor(Color.GRAY);
                    findViewById(R.id.separator3).setBackgroundColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
                }
                break;
            case "tel":
                TextView tel = (TextView)findViewById(R.id.et_f4);
                if(tel.getText().toString().length()<1) {
                    tel.setHintTextColor(Color.RED);
                    findViewById(R.id.separator4).setBackgroundColor(Color.RED);
                    checkResult = false;
                }else {
                    tel.setHintTextColor(Color.GRAY);
                    findViewById(R.id.separator4).setBackgroundColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
                }
                break;
            case "city":
                Spinner sp_province = (Spinner)findViewById(R.id.sp_province);
                // Only the province spinner is checked. Position 0 fails, so the first entry,
                // which the province filter never removes, counts as no choice.
                if(sp_province.getSelectedItemPosition()<1) {
                    findViewById(R.id.separator5).setBackgroundColor(Color.RED);
                    findViewById(R.id.separator6).setBackgroundColor(Color.RED);
                    checkResult = false;
                }
                break;
            case "address":
                TextView address = (TextView)findViewById(R.id.et_f7);
                if(address.getText().toString().length()<1) {
                    address.setHintTextColor(Color.RED);
                    findViewById(R.id.separator7).setBackgroundColor(Color.RED);
                    checkResult = false;
                }else {
                    address.setHintTextColor(Color.GRAY);
                    findViewById(R.id.separator7).setBackgroundColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
                }
                break;
            case "zipcode":
                TextView zipcode = (TextView)findViewById(R.id.et_f8);
                if(zipcode.getText().toString().length()<1) {
                    zipcode.setHintTextColor(Color.RED);
                    findViewById(R.id.separator8).setBackgroundColor(Color.RED);
                    checkResult = false;
                }else {
                    zipcode.setHintTextColor(Color.GRAY);
                    findViewById(R.id.separator8).setBackgroundColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
                }
                break;
        }

        return checkResult;
    }

    private void showErrorMes(){
        Log.i("ss :","CustomerDetailsActivity - showErrorMes");

        Toast.makeText(this, R.string.all_required_fields_must_be_filled, Toast.LENGTH_LONG).show();

    }

    /**
     * Applies one formFieldList entry to the screen: it picks that field's row container and, for
     * required text fields, adds the "needed" suffix to the hint. "city" changes no hint.
     */
    private void showHideFields(int i) {
        Log.i("ss :","CustomerDetailsActivity - showHideFields");
        LinearLayout ll =null;
        switch (CustomerDetailsActivity.formFieldList.get(i).getKey()) {
            case "name":
                // For "name", the first-name row is only ever made visible here and never hidden;
                // the family-name row in ll follows the shared visibility rule at the end.
                LinearLayout ll1 = (LinearLayout)findViewById(R.id.f1container);
                if (CustomerDetailsActivity.formFieldList.get(i).isEnable())
                    ll1.setVisibility(View.VISIBLE);
                ll =(LinearLayout)findViewById(R.id.f2container);
                if (CustomerDetailsActivity.formFieldList.get(i).isNeed()){
                    ((EditText)findViewById(R.id.et_f1)).setHint(getString(R.string.name)+getString(R.string.is_needed));
                    ((EditText)findViewById(R.id.et_f2)).setHint(getString(R.string.family)+getString(R.string.is_needed));
                }
                break;
            case "email":
                ll =(LinearLayout)findViewById(R.id.f3container);
                if (CustomerDetailsActivity.formFieldList.get(i).isNeed())
                    ((EditText)findViewById(R.id.et_f3)).setHint(getString(R.string.email)+getString(R.string.is_needed));
                break;
            case "tel":
                ll =(LinearLayout)findViewById(R.id.f4container);
                if (CustomerDetailsActivity.formFieldList.get(i).isNeed())
                    ((EditText)findViewById(R.id.et_f4)).setHint(getString(R.string.phone_number)+getString(R.string.is_needed));
                break;
            case "city":
                ll =(LinearLayout)findViewById(R.id.f6container);
                break;
            case "address":
                ll =(LinearLayout)findViewById(R.id.f7container);
                if (CustomerDetailsActivity.formFieldList.get(i).isNeed())
                    ((EditText)findViewById(R.id.et_f7)).setHint(getString(R.string.address)+getString(R.string.is_needed));
                break;
            case "zipcode":
                ll =(LinearLayout)findViewById(R.id.f8container);
                if (CustomerDetailsActivity.formFieldList.get(i).isNeed())
                    ((EditText)findViewById(R.id.et_f8)).setHint(getString(R.string.postal_code)+getString(R.string.is_needed));
                break;
        }
        // Shared rule for every key: an enabled field's row is shown and a disabled one's row is
        // removed from the layout with GONE.
        if (CustomerDetailsActivity.formFieldList.get(i).isEnable())
            ll.setVisibility(View.VISIBLE);
        else
            ll.setVisibility(View.GONE);
    }
    
}
