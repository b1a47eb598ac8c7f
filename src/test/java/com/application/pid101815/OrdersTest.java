package com.application.pid101815;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.application.pid101815.helpers.Functions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.shop.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    @Before
    public void setUp() {
        Screens.standIns();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void ordersFromTheDrawerAndTheirDetails() {
        // The user logs in first, because the orders list needs a user id.
        LoginActivityTest.login("ali@example.com", "123456");
        MainActivity home = Screens.open(MainActivity.class, null);
        NavigationView drawer = (NavigationView) home.findViewById(R.id.navigation_view);
        // Taps the drawer's orders entry. The intent it starts is the one used to open the list.
        drawer.getMenu().performIdentifierAction(R.id.nav_orders, 0);
        OrderListActivity list = Screens.open(OrderListActivity.class, shadowOf(home).getNextStartedActivity());

        ListView lv = list.getListView();
        ListAdapter rows = lv.getAdapter();
        assertEquals(2, rows.getCount());
        // Row 0 is the newest order.
        View newest = rows.getView(0, null, lv);
        assertEquals("1002", text(newest, R.id.tv_order_id));
        assertEquals(list.getString(R.string.has_been_sent), text(newest, R.id.tv_status));

        lv.performItemClick(newest, 0, 0);
        Intent next = shadowOf(list).getNextStartedActivity();
        // The order id travels as a long and the user id as an int. Reading either one with the
        // other getter would return the default of 0.
        assertEquals(1002L, next.getLongExtra("oid", 0));
        assertEquals(1, next.getIntExtra("uid", 0));
        OrderDetailsActivity details = Screens.open(OrderDetailsActivity.class, next);
        ListView items = details.getListView();
        assertEquals(3, items.getAdapter().getCount()); // header, the one item, footer
        View header = items.getAdapter().getView(0, null, items);
        assertEquals("علی رضایی", text(header, R.id.tv_name_family));
        assertEquals(details.getString(R.string.devlivery_in_house), text(header, R.id.tv_pay_method));
        assertEquals("CB1002", text(header, R.id.tv_post_track_code));
        assertEquals("کفش ورزشی", text(items.getAdapter().getView(1, null, items), R.id.tv_product_name));
        assertTrue(Screens.overTls("getOrders") && Screens.overTls("getOrderDetails"));

        Functions.sid = "0"; // refused by the server: the error dialog, not its code
        // The known shop id is restored in finally, so later tests keep it even if opening the
        // list throws.
        try {
            list = Screens.open(OrderListActivity.class, new Intent(home, OrderListActivity.class));
        } finally {
            Functions.sid = ShopServer.SID;
        }
        assertEquals(list.getString(R.string.cannot_find_server),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_error)).getText().toString());
    }

    @Test
    public void guestIsSentAway() {
        // A guest opens the list with no user saved, so the screen refuses and closes itself.
        OrderListActivity a = Screens.open(OrderListActivity.class, new Intent(RuntimeEnvironment.getApplication(), OrderListActivity.class));
        assertEquals(a.getString(R.string.you_must_register_to_see_this_page), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }
}
