package com.application.pid101815;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.application.pid101815.helpers.DBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The cart, and the rules it picks the payment method and the city by. */
@RunWith(RobolectricTestRunner.class)
public class CartActivityTest {

    Context app;

    @Before
    public void setUp() {
        app = home();
    }

    /** The home page as a user first opens it: the shop's settings and its cities are saved. */
    static Context home() {
        Screens.standIns();
        Screens.open(MainActivity.class, null);
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Stores the user's province and city ids under UserInfo, where the cart and the customer form
     * read them.
     */
    static void city(Context c, String province, String city) {
        c.getSharedPreferences("UserInfo", 0).edit().putString("province_id", province).putString("city_id", city).commit();
    }

    /** A shop product put in the cart (the shop prices it again). */
    static boolean put(Context c, int pid, String type, int forCod) {
        // Quantity 1 with the other fixed values. forCod 1 lets cash on delivery carry the item;
        // an item put with 0 is the one refused in paymentMethodAndCityRules.
        return new DBHelper(c).addNewRecordToCard(pid, 0, "", "", "", "0", "", "", "p" + pid, type, 1, "hasPrice", 0, forCod, 0, 1, 400, 0, 5, 0, "101815", "");
    }

    /** Taps what carries the text (the view itself or the row/button holding it) near v. */
    static void tap(View v, int text) {
        // If no TextView shows exactly that text, find returns null and this throws; otherwise the
        // walk up stops at the first view with a click listener.
        View t = find(v.getRootView(), v.getResources().getString(text));
        while (!t.hasOnClickListeners()) t = (View) t.getParent();
        t.performClick();
        Screens.settle();
    }

    static View find(View v, String text) {
        // Depth first, children in order: the first exact match wins.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        Screens.settle();
    }

    @Test
    public void asksCityThenPricesChangesDeletesAndContinues() {
        CartActivity.numCartItems = 0; // as in a fresh app process
        CartActivity a = Screens.open(CartActivity.class, null);
        // No city saved yet, so the cart sends the user to pick one and closes itself.
        assertEquals(SelectCityActivity.class.getName(), next(a).getComponent().getClassName());
        assertTrue(a.isFinishing());

        put(app, 1, "forPost", 1);
        put(app, 20, "forPost", 0);
        city(app, "8", "1");
        a = Screens.open(CartActivity.class, null);
        // 450,000 - 50,000 off + 45,000, tax 9% of 445,000
        assertEquals("50,000   ریال", text(a, R.id.tv_totalOff));
        // 445,000 + 40,050 tax = 485,050.
        assertEquals("485,050", text(a, R.id.tv_factorTotal));
        assertTrue(Screens.overTls("processCart"));

        // Row 1 is product 20, the second item put; product 1 stays.
        a.getListView().getChildAt(1).findViewById(R.id.ib_delete).performClick();
        Screens.settle();
        assertEquals(1, new DBHelper(app).numberOfCartItems());
        // Only product 1 is left: 400,000 + 9% tax of 36,000.
        assertEquals("436,000", text(a, R.id.tv_factorTotal));

        // the delete counted the cart again: a quantity picked now must still re-price it
        a.onUserInteraction();
        ((Spinner) a.getListView().getChildAt(0).findViewById(R.id.sp_num)).setSelection(2);
        Screens.settle();
        // three of it now: 1,350,000 - 150,000 off, tax 9%
        assertEquals("1,308,000", text(a, R.id.tv_factorTotal));

        // The second send method is online payment by post, as the extras below check.
        click(a, R.id.sendmetod_container2);
        click(a, R.id.ll_goto_fCustomerDetails_cont);
        Intent i = next(a);
        assertEquals(CustomerDetailsActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("online", i.getStringExtra("typePayment"));
        assertTrue(i.getBooleanExtra("isPost", false));
        // The picked quantity is saved to the cart table, not only shown.
        assertEquals(3, new DBHelper(app).getAllData().get(0).getNumber());
    }

    @Test
    public void retryAfterAFailedPricingLetsTheOrderGoOn() {
        put(app, 20, "forPost", 0);
        city(app, "8", "1");
        // The working network is kept so it can be put back before the retry.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        CartActivity a = Screens.open(CartActivity.class, null);
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.error_in_internet_connection), ((TextView) error.findViewById(R.id.tv_error)).getText().toString());
        shadowOf(cm).setActiveNetworkInfo(online);
        // Try again runs the pricing once more; afterwards the total and Continue work as on a
        // first load.
        error.findViewById(R.id.btn_try_again).performClick();
        Screens.settle();
        assertEquals("49,050", text(a, R.id.tv_factorTotal)); // 45,000 and tax 9%
        click(a, R.id.ll_goto_fCustomerDetails_cont);
        assertEquals(CustomerDetailsActivity.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void quantityAboveTheStockLeftShowsTheStock() {
        put(app, 11, "forPost", 0);
        new DBHelper(app).updateNumberOfitemInCard(11, 3); // the shop has two left now
        city(app, "8", "1");
        CartActivity a = Screens.open(CartActivity.class, null);
        // The spinner is capped at the shop's stock, not the stored quantity of 3.
        assertEquals("2", ((Spinner) a.getListView().getChildAt(0).findViewById(R.id.sp_num)).getSelectedItem());
    }

    @Test
    public void paymentMethodAndCityRules() {
        put(app, 1, "forPost", 1);
        put(app, 20, "forPost", 0);
        city(app, "8", "1");
        CartActivity a = Screens.open(CartActivity.class, null);
        // both ways open in a courier city: the customer must choose
        assertEquals(View.VISIBLE, a.findViewById(R.id.sendmetod_container1).getVisibility());
        click(a, R.id.ll_goto_fCustomerDetails_cont);
        assertEquals(a.getString(R.string.please_select_payment_mehod), ShadowToast.getTextOfLatestToast());
        // cash on delivery refused for an item the shop does not send that way
        click(a, R.id.sendmetod_container1);
        click(a, R.id.ll_goto_fCustomerDetails_cont);
        assertEquals(a.getString(R.string.selected_items_cannot_be_sent_by_cod), ShadowToast.getTextOfLatestToast());
        // Item 1 is product 20, put with forCod 0; isMatked flags it as the one that blocks cash
        // on delivery.
        assertTrue(CartActivity.items.get(1).isMatked());
        // No screen starts while the choice is refused.
        assertNull(next(a));

        // in a city of the cod courier: the customer's details next, with the cities it serves
        new DBHelper(app).deleteItem(20);
        a = Screens.open(CartActivity.class, null);
        click(a, R.id.sendmetod_container1);
        click(a, R.id.ll_goto_fCustomerDetails_cont);
        Intent i = next(a);
        assertEquals("cod", i.getStringExtra("typePayment"));
        // The courier's process URL and the cities it serves go to the details form as extras.
        assertTrue(i.getStringExtra("parspeykProcess").contains("/mobile/helpers/parspeyk.php?input="));
        assertTrue(i.getStringExtra("limitCitesPcod").contains("\"c\":\"3\""));

        // elsewhere: the shop's cash-on-delivery page, and the cart is emptied
        city(app, "17", "5");
        a = Screens.open(CartActivity.class, null);
        click(a, R.id.sendmetod_container1);
        click(a, R.id.ll_goto_fCustomerDetails_cont);
        i = next(a);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertTrue(i.getDataString().startsWith("http://shop.example/mobile/helpers/parspeyk.php?input="));
        assertEquals(0, new DBHelper(app).numberOfCartItems());

        // only the courier ships, and not to this city: change the city
        put(app, 1, "forPost", 1);
        // With every post method off, only the courier is left, and it does not serve city 5 of
        // province 17.
        app.getSharedPreferences("ShopSettings", 0).edit().putString("expActive", "0").putString("emsActive", "0")
                .putString("tpxActive", "0").putString("vtnActive", "0").putString("ppActive", "0").commit();
        a = Screens.open(CartActivity.class, null);
        // The warning comes on opening, before any tap, and the button turns into Change city.
        assertEquals(a.getString(R.string.order_cannot_be_shipping_this_city), ShadowToast.getTextOfLatestToast());
        assertEquals(a.getString(R.string.change_city), text(a, R.id.btn_goto_fCustomerDetails));
        click(a, R.id.ll_goto_fCustomerDetails_cont);
        assertEquals(SelectCityActivity.class.getName(), next(a).getComponent().getClassName());

        // no way to pay or to send at all: the cart cannot be ordered and is emptied
        app.getSharedPreferences("ShopSettings", 0).edit().putString("pykActive", "0").putString("pcodActive", "0").commit();
        a = Screens.open(CartActivity.class, null);
        assertEquals(a.getString(R.string.order_expire), text(a, R.id.btn_goto_fCustomerDetails));
        click(a, R.id.ll_goto_fCustomerDetails_cont);
        assertEquals(a.getString(R.string.cart_do_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(0, new DBHelper(app).numberOfCartItems());
    }
}
