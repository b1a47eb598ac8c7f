/*
 * Shows a product's properties as a two-column list. The properties arrive as a JSON string in the
 * "ItemProp" intent extra. DColorJSONParser turns that string into DetailColor items, and
 * MyAdapter inflates one row per item, with getValue on the right and getValue2 on the left. When
 * the parser returns null, a "no item" message is shown in place of the list. The toolbar, drawer
 * and header are configured through Functions as on the other screens, but the search button is
 * hidden here.
 */
package com.application.pid101815;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.application.pid101815.helpers.Functions;
import com.application.pid101815.models.DetailColor;
import com.application.pid101815.parsers.DColorJSONParser;

import java.util.List;

public class ItemDetailsActivity extends Activity {

    Toolbar toolbar;
    DrawerLayout drawerLayout;
    ActionBarDrawerToggle actionBarDrawerToggle;
    NavigationView navigationView;
    Functions functions;

    List<DetailColor> ItemDetailList;
    ListView listView;
    /**
     * The empty default is what gets parsed when no extras arrive, because finish() does not stop
     * the rest of onCreate from running.
     */
    String ItemProp = "";

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void forceRtlIfSupported()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_details);

        // create customise ActionBar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        actionBarDrawerToggle = new ActionBarDrawerToggle(this
                , drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);

        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        actionBarDrawerToggle = new ActionBarDrawerToggle(this
                ,drawerLayout,toolbar,R.string.drawer_open,R.string.drawer_close){

            @Override
            public void onDrawerStateChanged(int newState) {
                functions.showHideMenuItems(navigationView);
            }
        };

        // set any settings in action bar
        functions = new Functions(this);
        TextView title = (TextView) findViewById(R.id.tv_title_head);
        ImageButton ibtn_search_head = (ImageButton) findViewById(R.id.ibtn_search_head);
        ImageButton ibn_cart_head = (ImageButton) findViewById(R.id.ibtn_cart_head);
        ImageButton ibtn_show_drawer = (ImageButton) findViewById(R.id.ibtn_show_drawer);
        TextView tv_cart_count = (TextView) findViewById(R.id.tv_cart_count);
        Window window = this.getWindow();
        functions.prepareView(toolbar, navigationView, title, ibtn_search_head, ibn_cart_head, ibtn_show_drawer, navigationView, drawerLayout, tv_cart_count, actionBarDrawerToggle, window);


        title.setText(R.string.product_propertise);
        ibtn_search_head.setVisibility(View.GONE);

        Bundle extras = getIntent().getExtras();
        // Without extras finish() is called, but onCreate still runs to its end with ItemProp left
        // as "".
        if (extras != null) {
            ItemProp = extras.getString("ItemProp");
        } else {
            finish();
        }

        // if json is not empty show propertise of product
        ItemDetailList = DColorJSONParser.parseFeed(ItemProp);

        listView = (ListView) findViewById(R.id.listview);

        String color = functions.getThemeColor();
        Functions.parseColor(color);

        // A null result from the parser shows the tv_no_item message and leaves the list without
        // an adapter.
        if (ItemDetailList != null) {
            listView.setAdapter(new MyAdapter(ItemDetailsActivity.this,
                    R.layout.item_propertise, ItemDetailList));
        } else {
            findViewById(R.id.tv_no_item).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        actionBarDrawerToggle.syncState();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Rows are read by position from the outer ItemDetailList field, which is the same list passed
     * to the constructor at creation.
     */
    public class MyAdapter extends ArrayAdapter {


        public MyAdapter(Context context, int textViewResourceId,
                         List<DetailColor> objects) {
            super(context, textViewResourceId, objects);
        }

        public View getCustomView(int position, View convertView,
                                  ViewGroup parent) {

            // A fresh row is inflated from item_propertise on every call; convertView is not used.
            View layout = getLayoutInflater().inflate(R.layout.item_propertise, parent,
                    false);

            TextView tv_r = (TextView) layout.findViewById(R.id.tv_item_prop_right);
            tv_r.setText(ItemDetailList.get(position).getValue());

            TextView tv_l = (TextView) layout.findViewById(R.id.tv_item_prop_left);
            tv_l.setText(ItemDetailList.get(position).getValue2());

            return layout;
        }

        /**
         * The drop-down and normal views both use getCustomView, so both show the same two-column
         * row.
         */
        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }
    }

}
