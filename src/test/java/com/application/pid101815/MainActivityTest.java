package com.application.pid101815;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.pid101815.helpers.DBHelper;
import com.application.pid101815.helpers.Functions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import stubs.shop.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Screens.standIns();
    }

    /** The home page as the launcher opens it. */
    static MainActivity home() {
        // Built as the system builds a launcher intent, with the MAIN action and the LAUNCHER
        // category.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Screens.open(MainActivity.class, launcher.setClass(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void slideAndCarouselTapsOpenTheirPages() {
        MainActivity home = home();
        // Each slide is selected without animation before its view is clicked. Slide 0 opens a
        // product, slide 1 a category list and slide 2 a web page.
        home.mDemoSlider.setCurrentPosition(0, false);
        home.mDemoSlider.getCurrentSlider().getView().performClick();
        Intent i = shadowOf(home).getNextStartedActivity();
        assertEquals(SingleItemActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(10, i.getIntExtra("Pid", 0)); // the shop's biggest discount
        home.mDemoSlider.setCurrentPosition(1, false);
        home.mDemoSlider.getCurrentSlider().getView().performClick();
        i = shadowOf(home).getNextStartedActivity();
        assertEquals(ProductsListActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(1, i.getIntExtra("cid", 0));
        assertEquals("پوشاک", i.getStringExtra("cname"));
        home.mDemoSlider.setCurrentPosition(2, false);
        home.mDemoSlider.getCurrentSlider().getView().performClick();
        i = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("http://shop.example/page/about", i.getStringExtra("URL"));

        // This is the first item of the second carousel. Its tag holds the product id the tap must
        // pass on.
        View item = ((LinearLayout) home.findViewById(R.id.placeHolder2)).getChildAt(0);
        item.performClick(); // carousel.xml's android:onClick
        i = shadowOf(home).getNextStartedActivity();
        assertEquals(SingleItemActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(item.getTag(), i.getIntExtra("Pid", 0));

        home.findViewById(R.id.rl_gotocat).performClick();
        assertEquals(CategoriesActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void olderVersionIsAskedToUpdate() {
        // A server version one above the app's own makes the app ask for an update on launch.
        ShopServer.latestVersion = Functions.version + 1;
        MainActivity home = home();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(home.getString(R.string.your_application_needs_update), text(d, R.id.tv_error));
        assertEquals(home.getString(R.string.get_new_version), text(d, R.id.btn_try_again));
        d.findViewById(R.id.btn_try_again).performClick();
        Intent i = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("http://shop.example/app.apk", i.getDataString());
    }

    @Test
    public void deactivatedShopSaysSo() {
        ShopServer.appDeactive = true;
        home();
        assertEquals("فروشگاه موقتا غیرفعال است", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noNetworkOrNoServerShowsErrorDialogThatRetries() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A disconnected WiFi is reported as the active network, so the app finds no connection
        // before it sends anything.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        MainActivity home = home();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.error_in_internet_connection), text(d, R.id.tv_error));
        d.findViewById(R.id.ll_check_net_settings).performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
        // The network is restored before the retry, so the retry must load the home page and close
        // the dialog.
        shadowOf(cm).setActiveNetworkInfo(online);
        d.findViewById(R.id.btn_try_again).performClick();
        Screens.settle();
        assertFalse(d.isShowing());
        assertEquals("فروشگاه نمونه", ((TextView) home.findViewById(R.id.tv_title_head)).getText().toString());

        // Binding port 0 takes a free port and closing it leaves nothing listening there. Pointing
        // the HTTP proxy at that port makes every request fail to connect, and the app reports
        // this as no server rather than no network.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        home = home();
        d = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.cannot_find_server), text(d, R.id.tv_error));
        // The network is up in this case, so the button that opens the network settings is hidden.
        assertEquals(View.GONE, d.findViewById(R.id.ll_check_net_settings).getVisibility());
        // This resets things before the retry so that the retry reaches the shop again.
        Screens.standIns();
        d.findViewById(R.id.btn_try_again).performClick();
        Screens.settle();
        assertEquals("فروشگاه نمونه", ((TextView) home.findViewById(R.id.tv_title_head)).getText().toString());
    }

    @Test
    public void unreadableFirstPageShowsTheErrorDialogThatRetries() {
        // A first page whose settings object is empty cannot be read, and it is reported the same
        // way as an unreachable server.
        Screens.shopAnswers("1#firstPage@{\"settings\":{}}");
        MainActivity home = home();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.cannot_find_server), text(d, R.id.tv_error));
        Screens.standIns();
        d.findViewById(R.id.btn_try_again).performClick();
        Screens.settle();
        assertEquals("فروشگاه نمونه", ((TextView) home.findViewById(R.id.tv_title_head)).getText().toString());
    }

    @Test
    public void refusedFirstPageShowsTheShopsError() {
        Functions.sid = "0"; // a shop id the server does not know
        MainActivity home;
        // The known shop id is restored in finally, so later tests keep it even if opening the
        // page throws.
        try {
            home = home();
        } finally {
            Functions.sid = ShopServer.SID;
        }
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(home.getString(R.string.error_in_getting_shop_info), text(d, R.id.tv_error));
    }

    @Test
    public void cityListIsFetchedWhenItsIdChanged() {
        home();
        // The first launch stores the cities of province 8.
        assertEquals(Arrays.asList("تهران", "شهریار"), new DBHelper(ctx).getCitiesNameByProvinceId(8));
        home();
        // The second launch does not fetch the cities again, because their id has not changed.
        // Across both launches there is only one getCities request.
        assertEquals(1, ShopServer.requests.stream().filter(r -> r.contains("t=getCities")).count());
    }

    @Test
    public void cartOfAnUnpaidOrderComesBack() throws Exception {
        // The order is placed on the server under the cart's random string, as the invoice screen
        // sends it, but it is never paid.
        String rand = new Functions(ctx).SetCartRandStr(true);
        ShopServer.browse("http://shop.example/?mobileOrder&input={\"0\":{\"shipping_type\":\"exp\"},\"1\":{\"id\":\"1\",\"meghdar\":2,"
                + "\"details\":{\"color\":{\"id\":\"12\",\"value\":\"قرمز\"},\"custom\":{\"id\":\"102\",\"name\":\"سایز\",\"value\":\"L\"}}}}"
                + "&sid=101815&typeshipping=exp&bank=zarinpal&selectprovince=8&selectcity=1&uid=0&rand=" + rand);
        // On launch the app finds the unpaid order by that string and rebuilds the cart from it:
        // one line, quantity 2, with its colour and custom detail.
        MainActivity home = home();
        List<DBHelper.CartItem> cart = new DBHelper(ctx).getAllData();
        assertEquals(1, cart.size());
        assertEquals(1, cart.get(0).getPid());
        assertEquals(2, cart.get(0).getNumber());
        assertEquals("قرمز", cart.get(0).getColor());
        // The order carries only the colour's id and name, so the code shown here comes from the
        // app's own colour data.
        assertEquals("#d32f2f", cart.get(0).getColorCode());
        assertEquals("12 102", cart.get(0).getColorId() + " " + cart.get(0).getDetailsId());
        assertEquals("L", cart.get(0).getValue());
        assertEquals("1", ((TextView) home.findViewById(R.id.tv_cart_count)).getText().toString());
        // The string is cleared once the cart is restored, so the same order is not rebuilt on the
        // next launch.
        assertEquals("", new Functions(ctx).getCartRandStr());
    }

    @Test
    public void backLeavesOnlyWhenPressedTwiceWithinThreeSeconds() {
        MainActivity home = home();
        home.onBackPressed();
        assertEquals(home.getString(R.string.please_enter_exit_button_once_again), ShadowToast.getTextOfLatestToast());
        // Three seconds pass, so the first press has expired. The second press then asks again
        // instead of exiting.
        shadowOf(home.getMainLooper()).idleFor(Duration.ofSeconds(3));
        home.onBackPressed(); // a second press now would end the process: it only asks again
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(home.isFinishing());
    }
}
