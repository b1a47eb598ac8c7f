/*
 * Loads the shop's product categories from the server and shows them as a tappable list that opens
 * the products of the chosen category. onCreate configures the toolbar, drawer and header through
 * Functions, shows a loading indicator and starts a cAsyncTask for the categories URL. The task
 * reports back through onTaskCompleted, which hands the raw reply to processAnswer. That method
 * splits the reply into a status, a request name and a payload, and then either fills the list
 * through processRequest or shows a full-screen error dialog. The dialog's retry button resends
 * the URL kept in lastRequest.
 */
package com.application.pid101815;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.application.pid101815.adapters.CategoryAdapter;
import com.application.pid101815.helpers.Functions;
import com.application.pid101815.helpers.OnTaskCompleted;
import com.application.pid101815.helpers.cAsyncTask;
import com.application.pid101815.models.Category;
import com.application.pid101815.parsers.CategoryJSONParser;

import java.util.List;

public class CategoriesActivity extends ListActivity implements OnTaskCompleted {

    Toolbar toolbar;
    DrawerLayout drawerLayout;
    ActionBarDrawerToggle actionBarDrawerToggle;
    NavigationView navigationView;
    Functions functions;
    List<Category> categoryList;
    /**
     * URL of the most recent request, stored by requestData so the error dialog's retry can send
     * it again.
     */
    String lastRequest = "";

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
        setContentView(R.layout.activity_categories);

        // create customise ActionBar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        actionBarDrawerToggle = new ActionBarDrawerToggle(this
                , drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);

        drawerLayout.addDrawerListener(actionBarDrawerToggle);

        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        actionBarDrawerToggle = new ActionBarDrawerToggle(this
                , drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {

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

        // processRequest switches the loading indicator off once the list has been bound.
        Functions.showLoading(true);
        // The request URL carries the shop's id from Functions.sid.
        requestData("http://shop.example/mobile/m_requests.php?app=yes&t=categories&f=0&e=6000&a=&sort=&order=asc&sid=" + Functions.sid);

        title.setText(R.string.categories2);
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
     * Parses the categories payload, binds it to the ListActivity's list and attaches the click
     * handler; the click handler reads the categoryList field, so taps use the most recently
     * parsed list.
     */
    private void processRequest(String result){

        categoryList = CategoryJSONParser.parseFeed(result);
        CategoryAdapter adapter = new CategoryAdapter(CategoriesActivity.this, R.layout.item_cats, categoryList);
        setListAdapter(adapter);
        final ListView listView = getListView();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent i = new Intent(getBaseContext(), ProductsListActivity.class);
                int cid;
                // An old_id of 0 selects the current id; any other value is sent instead. For
                // example, id 12 with old_id 0 gives cid 12, while id 12 with old_id 5 gives cid
                // 5.
                if (categoryList.get(position).getOld_id() == 0){
                    cid = categoryList.get(position).getId();
                } else {
                    cid = categoryList.get(position).getOld_id();
                }
                // ProductsListActivity receives the chosen id as the int extra "cid" and the
                // category name as "cname".
                i.putExtra("cid", cid);
                i.putExtra("cname", categoryList.get(position).getName());
                startActivity(i);
            }
        });

        Functions.showLoading(false);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        TextView tv_cart_count = (TextView) findViewById(R.id.tv_cart_count);
        functions.viewCartBadge(tv_cart_count,this);
    }

    private void requestData(String uri) {

        lastRequest = uri;

        // This activity is passed as the OnTaskCompleted listener, so the server reply comes back
        // through onTaskCompleted.
        cAsyncTask task = new cAsyncTask(this, getBaseContext());
        task.execute(uri);
    }

    /**
     * An answer of exactly "2" shows the connection-error message and the settings shortcut; any
     * other answer shows the cannot-find-server message.
     */
    private void showErrorDialog(String answer){

        String message;
        if (answer.equals("2")){
            message = getString(R.string.error_in_internet_connection);
        } else {
            message = getString(R.string.cannot_find_server);
        }

        // A full-screen dialog that cannot be cancelled, so touching outside it does not close it;
        // only the Back key or the retry button close it.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.error);
        dialog.findViewById(R.id.rl_error_cont).setBackgroundColor(Color.parseColor("#ffffff"));
        ((TextView) dialog.findViewById(R.id.tv_error)).setText(message);
        dialog.setCancelable(false);
        dialog.show();

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // Back closes both the dialog and this activity. Because every key returns true,
                // all key events are consumed while the dialog is shown.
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

                // Retry resends the same URL; the new reply passes through onTaskCompleted again,
                // and a new dialog appears if that reply is also an error.
                requestData(lastRequest);
                dialog.dismiss();

            }
        });

        // on a connection error offer a shortcut to the device settings
        if(answer.equals("2")){
            // The settings shortcut is made visible only for code "2". It opens the system
            // settings screen and leaves the dialog in place.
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
     * Expects "status#name@payload" followed by one more character. For example,
     * "1#categories@ABC;" gives sResult "1", sAbout "categories" and sAnswer "ABC", because
     * length() - 1 drops the final character.
     */
    void processAnswer(String result){

        int sharpPlace = result.indexOf("#");
        String sResult, sAbout, sAnswer;
        // Without a '#' followed by the first '@', the whole string is passed on as an error code such as "2".
        if (sharpPlace == -1 || result.indexOf("@") < sharpPlace){
            showErrorDialog(result);

        } else {
            sResult = result.substring(0, result.indexOf("#"));
            sAbout = result.substring(result.indexOf("#") + 1, result.indexOf("@"));
            sAnswer = result.substring(result.indexOf("@") + 1, result.length() - 1);

            // Success means the status contains "1" anywhere, so "1" and "01" both pass. Otherwise
            // the whole reply goes to showErrorDialog, which treats it as a server error because
            // it is not "2".
            if (sResult.contains("1")){

                // Only replies named "categories" are handled; any other name is ignored.
                switch (sAbout){
                    case "categories":
                        processRequest(sAnswer);
                        break;
                    default:
                        break;
                }
            } else {

                showErrorDialog(result);
            }

        }

    }

    @Override
    public void onTaskCompleted(String value) {
        // The callback from cAsyncTask delivers the raw reply string here.
        processAnswer(value);
    }
}
