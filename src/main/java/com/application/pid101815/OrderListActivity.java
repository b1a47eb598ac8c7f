package com.application.pid101815;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.application.pid101815.adapters.OrderListAdapter;
import com.application.pid101815.helpers.Functions;
import com.application.pid101815.helpers.OnTaskCompleted;
import com.application.pid101815.helpers.cAsyncTask;
import com.application.pid101815.models.OrderList;
import com.application.pid101815.parsers.OrderListJSONParser;

import java.util.List;

/**
 * The logged-in user's orders (t=getOrders, answer 1#getOrders@[order, ...] as
 * OrderListJSONParser reads it); a tap opens the order's details.
 */
public class OrderListActivity extends ListActivity implements OnTaskCompleted {
    int uid = 0;
    Functions functions;
    Toolbar toolbar;
    DrawerLayout drawerLayout;
    ActionBarDrawerToggle actionBarDrawerToggle;
    NavigationView navigationView;
    List<OrderList> orderList;
    String lastRequest = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("ss :", "OrderListActivity - onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        // The drawer callback reads functions, which is assigned a few lines below. This works
        // only because the callback fires after onCreate has finished.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerStateChanged(int newState) {
                functions.showHideMenuItems(navigationView);
            }
        };
        functions = new Functions(this);
        TextView title = (TextView) findViewById(R.id.tv_title_head);
        ImageButton ibtn_search_head = (ImageButton) findViewById(R.id.ibtn_search_head);
        ImageButton ibn_cart_head = (ImageButton) findViewById(R.id.ibtn_cart_head);
        ImageButton ibtn_show_drawer = (ImageButton) findViewById(R.id.ibtn_show_drawer);
        TextView tv_cart_count = (TextView) findViewById(R.id.tv_cart_count);
        Window window = this.getWindow();
        functions.prepareView(toolbar, navigationView, title, ibtn_search_head, ibn_cart_head, ibtn_show_drawer, navigationView, drawerLayout, tv_cart_count, actionBarDrawerToggle, window);
        title.setText(R.string.nav_orders);

        // Checked before the id is parsed, so a guest leaves with a toast and no request is sent.
        if (!functions.isUserLogin()) {
            Toast.makeText(this, R.string.you_must_register_to_see_this_page, Toast.LENGTH_LONG).show();
            finish();
            // finish() does not end onCreate, so this return keeps the click listener and the
            // request from being set up.
            return;
        }
        // Integer.parseInt throws NumberFormatException if the stored id is not a plain integer.
        uid = Integer.parseInt(functions.getUserInfo().get("id"));
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(OrderListActivity.this, OrderDetailsActivity.class);
                // Positions match orderList because the adapter is built from that same list, and
                // taps can only happen once it is set.
                intent.putExtra("oid", orderList.get(position).getId());
                intent.putExtra("uid", uid);
                startActivity(intent);
            }
        });
        // The request is sent only once the user id is known.
        requestData("https://shop.example/mobile/m_requests.php?app=yes&t=getOrders&uid=" + uid + "&sid=" + Functions.sid);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Run after onCreate so the toggle's icon matches a drawer state restored from the saved
        // bundle.
        actionBarDrawerToggle.syncState();
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cart may have changed on another screen, so the badge is recounted each time this
        // one comes back.
        functions.viewCartBadge((TextView) findViewById(R.id.tv_cart_count), this);
    }

    private void requestData(String uri) {
        Log.i("ss :", "OrderListActivity - requestData - " + uri);
        // Kept so the error dialog's try-again button can replay the same request.
        lastRequest = uri;
        findViewById(R.id.pb_order_list).setVisibility(View.VISIBLE);
        cAsyncTask task = new cAsyncTask(this, getBaseContext());
        task.execute(uri);
    }

    private void showErrorDialog(String result) {
        String message;
        // "2" is the connection failure code. Any other text, including a malformed answer, gets
        // the server message.
        if (result.equals("2")) {
            message = getString(R.string.error_in_internet_connection);
        } else {
            message = getString(R.string.cannot_find_server);
        }
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.error);
        dialog.findViewById(R.id.rl_error_cont).setBackgroundColor(Color.parseColor("#ffffff"));
        ((TextView) dialog.findViewById(R.id.tv_error)).setText(message);
        // Not cancelable, so the dialog is left only through back, which also closes this screen,
        // or through try again.
        dialog.setCancelable(false);
        dialog.show();
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    OrderListActivity.this.finish();
                    dialog.dismiss();
                }
                // Every key is consumed, not only back.
                return true;
            }
        });
        dialog.findViewById(R.id.btn_try_again).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                requestData(lastRequest);
                dialog.dismiss();
            }
        });
        // The settings shortcut is offered only for a connection failure.
        if (result.equals("2")) {
            LinearLayout ll_check_net_settings = (LinearLayout) dialog.findViewById(R.id.ll_check_net_settings);
            ll_check_net_settings.setVisibility(View.VISIBLE);
            ll_check_net_settings.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    startActivity(new Intent(Settings.ACTION_SETTINGS));
                }
            });
        }
    }

    // Server answers are formatted as "<result>#<request type>@<payload>" followed by one trailing character
    void processAnswer(String result) {
        Log.i("ss :", "OrderListActivity - processAnswer");
        // Needs a "#" and an "@" after it. With no "@", indexOf gives -1, which is below the "#"
        // index, and a bare "2" also lands here.
        if (result.indexOf("#") == -1 || result.indexOf("@") < result.indexOf("#")) {
            showErrorDialog(result);
            return;
        }
        String sResult = result.substring(0, result.indexOf("#"));
        String sAbout = result.substring(result.indexOf("#") + 1, result.indexOf("@"));
        // For "1#getOrders@[]x" this gives sResult "1", sAbout "getOrders" and sAnswer "[]".
        String sAnswer = result.substring(result.indexOf("@") + 1, result.length() - 1);
        // Any result containing "1" counts as success, not only exactly "1".
        if (sResult.contains("1")) {
            if (sAbout.equals("getOrders")) {
                orderList = OrderListJSONParser.parseFeed(sAnswer);
                // A null parse leaves the list as it was and shows no error.
                if (orderList != null) {
                    setListAdapter(new OrderListAdapter(this, R.layout.item_orderlist, orderList));
                    // An empty list still gets an adapter; the empty label is shown on top.
                    if (orderList.size() == 0)
                        findViewById(R.id.tv_orders_empty).setVisibility(View.VISIBLE);
                }
            }
        } else {
            showErrorDialog(result);
        }
    }

    @Override
    public void onTaskCompleted(String value) {
        // Hidden before parsing, so it goes away whatever the answer is.
        findViewById(R.id.pb_order_list).setVisibility(View.GONE);
        processAnswer(value);
    }
}
