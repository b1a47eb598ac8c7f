package com.application.pid101815;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.application.pid101815.helpers.DBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * One screen for web pages, payment, product text and images, chosen by which extras arrive.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Screens.standIns();
    }

    WebViewActivity open(String... extras) {
        Intent i = new Intent(ctx, WebViewActivity.class);
        // Extras come as key, value pairs. An odd count throws ArrayIndexOutOfBoundsException.
        for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        return Screens.open(WebViewActivity.class, i);
    }

    static String title(WebViewActivity a) {
        return ((TextView) a.findViewById(R.id.tv_title_head)).getText().toString();
    }

    static WebView web(WebViewActivity a) {
        return (WebView) a.findViewById(R.id.wv_webviewac);
    }

    @Test
    public void paymentAndSlidePagesLoadTheirUrl() {
        // One item in the cart, so a cleared cart can be told from one that was kept.
        new DBHelper(ctx).addNewRecordToCard(18, 6, "", "", "", "0", "", "", "ماگ", "forPost", 95000, "hasPrice",
                0, 1, 95000, 30, 350, 0, 5, 0, "101815", "p18.jpg");
        WebViewActivity a = open("URL", "http://shop.example/page/about", "slide", "   ");
        // The slide's title is shown as given, blanks and all.
        assertEquals("   ", title(a));
        assertEquals("http://shop.example/page/about", shadowOf(web(a)).getLastLoadedUrl());
        assertEquals(1, new DBHelper(ctx).numberOfCartItems()); // a slide's page keeps the cart

        // A mobilePay address empties the cart as it loads.
        a = open("URL", "http://shop.example/?mobilePay&order=1001&sid=101815");
        assertEquals(a.getString(R.string.pay), title(a));
        assertEquals("http://shop.example/?mobilePay&order=1001&sid=101815", shadowOf(web(a)).getLastLoadedUrl());
        assertEquals(0, new DBHelper(ctx).numberOfCartItems()); // the order took the cart
        a.onBackPressed();
        Intent main = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Back from payment starts home afresh with CLEAR_TASK instead of returning to the order
        // screens.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void productDescriptionAndImageAreShownAsHtml() {
        // Every img tag gets width="100%" in front of its src; the rest of the markup is kept as
        // it is.
        WebViewActivity a = open("content", "<p>a<img src=\"1.jpg\">b<img src=\"2.jpg\"></p>", "URL", "");
        assertEquals(a.getString(R.string.product_desc), title(a));
        // Product text hides the search button in the header.
        assertEquals(View.GONE, a.findViewById(R.id.ibtn_search_head).getVisibility());
        assertTrue(shadowOf(web(a)).getLastLoadDataWithBaseURL().data
                .contains("<p>a<img width=\"100%\" src=\"1.jpg\">b<img width=\"100%\" src=\"2.jpg\"></p>"));
        a.onBackPressed();
        assertTrue(a.isFinishing());

        a = open("image", "http://shop.example/images/products/p1.jpg");
        assertEquals(a.getString(R.string.product_image), title(a));
        // An image address is wrapped in an img tag, not loaded as a page.
        assertTrue(shadowOf(web(a)).getLastLoadDataWithBaseURL().data.contains("<img src=\"http://shop.example/images/products/p1.jpg\" />"));
    }

    @Test
    public void shopPageNoModeAndNoNetwork() {
        WebViewActivity a = open("page", "http://shop.example/page/rules", "pageName", "قوانین");
        assertEquals("قوانین", title(a));
        assertEquals("http://shop.example/page/rules", shadowOf(web(a)).getLastLoadedUrl());
        // A page name with no page leaves nothing to show, so the screen finishes at once.
        assertTrue(open("pageName", "x").isFinishing());

        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connection the error dialog shows and no URL is ever loaded.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        a = open("URL", "http://shop.example/page/about", "slide", "   ");
        assertEquals(a.getString(R.string.error_in_internet_connection),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_error)).getText().toString());
        assertEquals(null, shadowOf(web(a)).getLastLoadedUrl());
    }
}
