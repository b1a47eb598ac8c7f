/*
 * Lets the user pick a province, then a city, from the local database, stores the choice and moves
 * on to the cart. onCreate builds the shared header and drawer through Functions and fills the
 * province spinner from DBHelper. A selection listener then refills the city spinner for the
 * chosen province. doSave reads both spinners, writes the province and city ids to the "UserInfo"
 * preferences and opens CartActivity, but only after a province has been picked.
 */
package com.application.pid101815;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.application.pid101815.helpers.DBHelper;
import com.application.pid101815.helpers.Functions;
import com.application.pid101815.widgets.ArrayAdapter_BYekan_En;

import java.util.ArrayList;
import java.util.Arrays;

public class SelectCityActivity extends AppCompatActivity {

    Functions functions;
    /**
     * Opened once in onCreate and kept for the later city lookups made by the selection listener
     * and by doSave.
     */
    DBHelper appdb;

    /**
     * The position in this spinner doubles as the province id. Position 0 means nothing is chosen,
     * and position n is sent to the database as id n.
     */
    Spinner sp_province;
    Spinner sp_city;

    DrawerLayout drawerLayout;
    ActionBarDrawerToggle actionBarDrawerToggle;
    NavigationView navigationView;

    Toolbar toolbar;

    /**
     * On API 17 and up this switches the window's decor view to right-to-left layout. On older
     * versions it does nothing.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void forceRtlIfSupported() {
        //force right to left layout
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_city);

        //drawer
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        // This first toggle is the one registered as the drawer listener.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this,drawerLayout,toolbar,R.string.drawer_open,R.string.drawer_close);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        navigationView =(NavigationView)findViewById(R.id.navigation_view);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        // The field is then replaced by a second toggle whose drawer-state callback refreshes the
        // menu items. This second instance is the one handed to prepareView and synced in
        // onPostCreate.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this,drawerLayout,toolbar,R.string.drawer_open,R.string.drawer_close){
            @Override
            public void onDrawerStateChanged(int newState) {
                functions.showHideMenuItems(navigationView);
            }
        };

        // The toggle's callback reads functions only when the drawer changes state, after onCreate
        // has returned, so assigning it here is early enough.
        functions = new Functions(this);

        TextView title = (TextView)findViewById(R.id.tv_title_head);
        ImageButton ibtn_search_head = (ImageButton)findViewById(R.id.ibtn_search_head);
        ImageButton ibn_cart_head = (ImageButton)findViewById(R.id.ibtn_cart_head);
        ImageButton ibtn_show_drawer = (ImageButton)findViewById(R.id.ibtn_show_drawer);
        TextView tv_cart_count = (TextView)findViewById(R.id.tv_cart_count);
        Window window = getWindow();

        functions.prepareView(toolbar, navigationView, title, ibtn_search_head, ibn_cart_head, ibtn_show_drawer, navigationView, drawerLayout, tv_cart_count, actionBarDrawerToggle, window);

        title.setText(getString(R.string.select_city));

        sp_province = (Spinner)findViewById(R.id.sp_province);

        appdb = new DBHelper(this);

        // The array is copied into an ArrayList for the adapter, and its order fixes the positions
        // that are later used as province ids.
        String[] privinces_s = appdb.allProvinces(this);
        ArrayList<String> privinces = new ArrayList<String>(Arrays.asList(privinces_s));

        ArrayAdapter<String> dataAdapter = new ArrayAdapter_BYekan_En(this, R.layout.simple_spinner_item, privinces);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
        sp_province.setAdapter(dataAdapter);

        sp_province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                // A Spinner also reports its initial selection, so at startup the city spinner
                // receives just this one placeholder entry.
                if(position==0){

                    String[] cities_s = {getBaseContext().getResources().getString(R.string.select_city)};
                    ArrayList<String> cities = new ArrayList<String>(Arrays.asList(cities_s));
                    sp_city = (Spinner)findViewById(R.id.sp_city);
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter_BYekan_En(getBaseContext(), R.layout.simple_spinner_item, cities);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
                    sp_city.setAdapter(dataAdapter);
                    dataAdapter.notifyDataSetChanged();

                }else{
                    ArrayList<String> cities = new ArrayList<String>();
                    // The province position is passed directly as the province id; for example,
                    // the third entry (position 2) asks for the cities of province 2.
                    cities = appdb.getCitiesNameByProvinceId(position);
                    // A local spinner is used in this branch. The sp_city field is assigned only
                    // in the position-0 branch, while doSave looks up the city spinner by id.
                    Spinner sp_city = (Spinner)findViewById(R.id.sp_city);
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter_BYekan_En(getBaseContext(), R.layout.simple_spinner_item, cities);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
                    sp_city.setAdapter(dataAdapter);
                    dataAdapter.notifyDataSetChanged();

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        setColors();
    }

    /**
     * Paints both separators in the theme colour. parseColor returns red, green and blue in slots
     * 0, 1 and 2.
     */
    private void setColors(){
        String color = functions.getThemeColor();
        int[] rgb = Functions.parseColor(color);

        findViewById(R.id.separator1).setBackgroundColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
        findViewById(R.id.separator2).setBackgroundColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
    }
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Matches the drawer icon to the drawer's open or closed state once the view hierarchy has
        // been restored.
        actionBarDrawerToggle.syncState();
    }


    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Click handler for the save button. Only the province is checked. The city id comes from
     * getCityId, given the province position and the text of the selected city, and both ids are
     * stored as strings.
     */
    public void doSave(View v){

        if(sp_province.getSelectedItemPosition()==0){
            //color the borders red
            findViewById(R.id.separator1).setBackgroundColor(Color.RED);
            Toast.makeText(this,R.string.please_select_province_city_to_continue,Toast.LENGTH_SHORT).show();
        }else{


            // commit writes synchronously, so the ids are stored before CartActivity starts.
            SharedPreferences.Editor editor = getSharedPreferences("UserInfo", MODE_PRIVATE).edit();
            editor.putString("city_id", String.valueOf(appdb.getCityId(((Spinner)findViewById(R.id.sp_province)).getSelectedItemPosition(), ((Spinner)findViewById(R.id.sp_city)).getSelectedItem().toString())));
            editor.putString("province_id", String.valueOf(sp_province.getSelectedItemPosition()));
            editor.commit();

            Intent i = new Intent(getBaseContext(),CartActivity.class);
            startActivity(i);

        }

    }

}
