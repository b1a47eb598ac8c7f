/*
 * Shows one order's line items, with a header of order-level details and a footer of totals.
 * onCreate sets up the shared toolbar and drawer through Functions, reads the order id and user id
 * from the launching intent and sends a getOrderDetails request through cAsyncTask; without extras
 * the screen closes at once. The task's onTaskCompleted passes the raw answer to processAnswer.
 * For a successful answer, processAnswer hands the payload to OrderDataProcess, which parses the
 * items, attaches the header and footer views and fills them from the first item and from sums
 * over all items. Malformed or failed answers open a full-screen error dialog whose retry resends
 * lastRequest. requestData keeps no counter, so each call starts a new task.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.application.pid101815.adapters.OrderDetailsAdapter;
import com.application.pid101815.helpers.Functions;
import com.application.pid101815.helpers.OnTaskCompleted;
import com.application.pid101815.helpers.cAsyncTask;
import com.application.pid101815.models.OrderDetail;
import com.application.pid101815.parsers.OrderDetailJSONParser;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class OrderDetailsActivity extends ListActivity implements OnTaskCompleted {
    /**
     * Boxed from getLong, which yields 0 when the intent has extras but no "oid" entry.
     */
    Long oid;
    int uid = 0;
    /**
     * Copies Functions.sid when the activity object is created; later changes to the static value
     * are not picked up here.
     */
    String sid = Functions.sid;
    Functions functions;
    Toolbar toolbar;
    DrawerLayout drawerLayout;
    ActionBarDrawerToggle actionBarDrawerToggle;
    NavigationView navigationView;
    List<OrderDetail> orderDetailsList;
    private ListView list = null;
    /**
     * URL of the last request sent, used by the error dialog's retry button.
     */
    String lastRequest = "";

    /**
     * From API 17 on, lays the window out right to left; older versions have no layout direction.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void forceRtlIfSupported() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("ss :", "OrderDetailsActivity - onCreate");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // This first toggle is registered as the drawer listener; the field is then replaced by
        // the anonymous toggle below, which is the one given to prepareView and synced in
        // onPostCreate.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerStateChanged(int newState) {
                functions.showHideMenuItems(navigationView);
            }
        };
        // Must be created before prepareView; the drawer callback above reads this field only when
        // the drawer state changes.
        functions = new Functions(this);
        TextView title = (TextView) findViewById(R.id.tv_title_head);
        ImageButton ibtn_search_head = (ImageButton) findViewById(R.id.ibtn_search_head);
        ImageButton ibn_cart_head = (ImageButton) findViewById(R.id.ibtn_cart_head);
        ImageButton ibtn_show_drawer = (ImageButton) findViewById(R.id.ibtn_show_drawer);
        TextView tv_cart_count = (TextView) findViewById(R.id.tv_cart_count);
        Window window = this.getWindow();
        functions.prepareView(toolbar, navigationView, title, ibtn_search_head, ibn_cart_head, ibtn_show_drawer, navigationView, drawerLayout, tv_cart_count, actionBarDrawerToggle, window);
        title.setText(R.string.order_details);

        Bundle extras = getIntent().getExtras();
        // uid keeps its default of 0 when the key is absent, and the request is still sent with
        // that value.
        if (extras != null) {
            oid = extras.getLong("oid");
            uid = extras.getInt("uid");
        } else {
            finish();
            // Returning here keeps the request below from being built with no order id.
            return;
        }
        String url = "https://shop.example/mobile/m_requests.php?app=yes&t=getOrderDetails&uid=" + String.valueOf(uid) + "&oid=" + oid + "&sid=" + sid;
        requestData(url);
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        Log.i("ss :", "OrderDetailsActivity - onPostCreate");

        super.onPostCreate(savedInstanceState);
        // Matches the drawer indicator to the drawer's open or closed state after view state is
        // restored.
        actionBarDrawerToggle.syncState();
    }

    @Override
    public void onBackPressed() {
        Log.i("ss :", "OrderDetailsActivity - onBackPressed");

        this.finish();
    }

    /**
     * Requires the parsed list to hold at least one item, since every get(0) call throws on an
     * empty list. The first item supplies the order-level fields such as name, date, payment and
     * cart totals, which are repeated on each item.
     */
    private void OrderDataProcess(String sAnswer) {
        Log.i("ss :", "OrderDetailsActivity - OrderDataProcess");

        orderDetailsList = OrderDetailJSONParser.parseFeed(sAnswer);
        OrderDetailsAdapter adapter = new OrderDetailsAdapter(this, R.layout.item_order_details, orderDetailsList);
        View vh = getLayoutInflater().inflate(R.layout.listview_header, null);
        View vf = getLayoutInflater().inflate(R.layout.listview_footer3, null);


        list = (ListView) findViewById(android.R.id.list);
        // Header and footer are added before the adapter is set, which older ListView versions
        // require.
        list.addHeaderView(vh);
        list.addFooterView(vf);
        setListAdapter(adapter);


        ((TextView) vh.findViewById(R.id.tv_name_family)).setText(orderDetailsList.get(0).getFname() + " " + orderDetailsList.get(0).getLname());
        ((TextView) vh.findViewById(R.id.tv_order_date)).setText(orderDetailsList.get(0).getCreated_at());

        // An is_cod of 1 selects delivery-at-home payment. Otherwise the bank name is shown, or
        // the not-paid text when the bank name contains "null".
        if (Integer.parseInt(orderDetailsList.get(0).getIs_cod()) == 1) {
            ((TextView) vh.findViewById(R.id.tv_pay_method)).setText(getString(R.string.devlivery_in_house));
        } else {
            String s = orderDetailsList.get(0).getBank_name().contains("null") ? getString(R.string.not_payed) : orderDetailsList.get(0).getBank_name();
            ((TextView) vh.findViewById(R.id.tv_pay_method)).setText(s);
        }


        ((TextView) vh.findViewById(R.id.tv_facture_number)).setText(String.valueOf(oid));
        ((TextView) vh.findViewById(R.id.tv_customer_comment)).setText(orderDetailsList.get(0).getSeller_detail());
        // The postal tracking label and value are made visible only for cash-on-delivery orders.
        if (Integer.parseInt(orderDetailsList.get(0).getIs_cod()) == 1) {
            vh.findViewById(R.id.tv_lbl_post_track_code).setVisibility(View.VISIBLE);
            vh.findViewById(R.id.tv_post_track_code).setVisibility(View.VISIBLE);
            ((TextView) vh.findViewById(R.id.tv_post_track_code)).setText(orderDetailsList.get(0).getCod_bill_no());
        }


        // Sum of (price - off) * quantity over all discounted items
        Integer finalOff = 0;

        for (int i = 0; i < orderDetailsList.size(); i++) {
            // Only items with an off value above zero count. Example: price 50000, off 40000,
            // quantity 2 gives a unit difference of 10000 and adds 20000.
            if (Integer.parseInt(orderDetailsList.get(i).getOff()) > 0) {
                int unitOff = Integer.parseInt(orderDetailsList.get(i).getPrice()) - Integer.parseInt(orderDetailsList.get(i).getOff());
                finalOff = finalOff + (Integer.parseInt(orderDetailsList.get(i).getQuantity()) * unitOff);
            }

        }

        ((TextView) vf.findViewById(R.id.tv_total_of_fac)).setText(orderDetailsList.get(0).getCart_price() + " " + getString(R.string.rial));
        ((TextView) vf.findViewById(R.id.tv_total_off_of_fac)).setText(NumberFormat.getNumberInstance(Locale.US).format(finalOff) + " " + getString(R.string.rial));
        ((TextView) vf.findViewById(R.id.tv_tax)).setText(String.valueOf(Integer.parseInt(orderDetailsList.get(0).getCart_price()) - Integer.parseInt(orderDetailsList.get(0).getCart_price_no_tax()) + " " + getString(R.string.rial)));
        ((TextView) vf.findViewById(R.id.tv_del_insu_pac)).setText(orderDetailsList.get(0).getShipping_price() + " " + getString(R.string.rial));
        ((TextView) vf.findViewById(R.id.tv_total_payable)).setText(Integer.parseInt(orderDetailsList.get(0).getShipping_price()) + Integer.parseInt(orderDetailsList.get(0).getCart_price()) + " " + getString(R.string.rial));

    }

    @Override
    public void onResume() {
        Log.i("ss :", "OrderDetailsActivity - onResume");

        super.onResume();
        TextView tv_cart_count = (TextView) findViewById(R.id.tv_cart_count);
        // Refreshes the cart badge each time the screen comes back to the front, so changes made
        // elsewhere are shown.
        functions.viewCartBadge(tv_cart_count, this);
    }

    /**
     * Every call records the URL for retry and starts a new task; nothing stops a second request
     * while one is running.
     */
    private void requestData(String uri) {
        Log.i("ss :", "OrderDetailsActivity - requestData");

        lastRequest = uri;
        cAsyncTask task = new cAsyncTask(this, getBaseContext());
        task.execute(uri);
    }

    private void showErrorDialog(String result) {
        Log.i("ss :", "OrderDetailsActivity - showErrorDialog");

        String message;
        // A result of "2" gets the connection-error text and the settings shortcut below; any
        // other value gets the cannot-find-server text.
        if (result.equals("2")) {
            message = getString(R.string.error_in_internet_connection);
        } else {
            message = getString(R.string.cannot_find_server);
        }
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.error);
        dialog.findViewById(R.id.rl_error_cont).setBackgroundColor(Color.parseColor("#ffffff"));
        ((TextView) dialog.findViewById(R.id.tv_error)).setText(message);
        // Not cancelable, so only the key listener or the retry button can close the dialog.
        dialog.setCancelable(false);
        dialog.show();
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    OrderDetailsActivity.this.finish();
                    dialog.dismiss();
                }
                // Returning true consumes every key event; back also finishes the activity and
                // closes the dialog.
                return true;
            }
        });
        dialog.findViewById(R.id.btn_try_again).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                requestData(lastRequest);
                dialog.dismiss();
            }
        });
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
        Log.i("ss :", "OrderDetailsActivity - processAnswer");

        // With no '@', indexOf returns -1, which is below the '#' position, so the answer also
        // goes to the error dialog.
        if (result.indexOf("#") == -1 || result.indexOf("@") < result.indexOf("#")) {
            showErrorDialog(result);
            return;
        }
        String sResult = result.substring(0, result.indexOf("#"));
        String sAbout = result.substring(result.indexOf("#") + 1, result.indexOf("@"));
        // Example: "1#getOrderDetails@[...]x" gives result "1", type "getOrderDetails" and payload
        // "[...]", with the final character removed.
        String sAnswer = result.substring(result.indexOf("@") + 1, result.length() - 1);
        if (sResult.contains("1")) {
            switch (sAbout) {
                case "getOrderDetails":
                    OrderDataProcess(sAnswer);
                    return;
                default:
                    // A success answer of an unknown type is ignored without any message.
                    return;
            }
        }
        // Reached only when the result text holds no 1. The whole answer is passed on, so unless
        // it is exactly "2", the cannot-find-server message appears.
        showErrorDialog(result);
    }

    @Override
    public void onTaskCompleted(String value) {
        Log.i("ss :", "OrderDetailsActivity - onTaskCompleted");
        processAnswer(value);
    }
}
