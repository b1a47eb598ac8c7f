package com.application.pid101815;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {

    @Before
    public void setUp() {
        Screens.standIns();
    }

    /**
     * Opens About us the way a user does, through the drawer entry, then starts the activity the
     * drawer asked for.
     */
    static AboutUsActivity fromDrawer() {
        MainActivity home = MainActivityTest.home();
        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_about_us, 0);
        return Screens.open(AboutUsActivity.class, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void showsTheShopsTextSiteAndContacts() {
        AboutUsActivity a = fromDrawer();
        WebView text = (WebView) a.findViewById(R.id.wv_about_us_txt);
        // the page is loaded as it is: its "#f1f1f1" does not cut it at a URL's fragment
        assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains("\"#f1f1f1\" ><p dir=\"rtl\" align=\"justify\">فروشگاه نمونه از سال ۱۳۹۰"));
        assertEquals("shop.example", ((TextView) a.findViewById(R.id.tv_our_site)).getText().toString());
        // Email and call hand off to other apps, with the shop's address and number in mailto and
        // tel URIs.
        a.findViewById(R.id.ibtn_send_email).performClick();
        assertEquals("mailto:info@shop.example", shadowOf(a).getNextStartedActivity().getDataString());
        a.findViewById(R.id.ibtn_make_call).performClick();
        // ACTION_DIAL only fills in the dialer, so it needs no call permission.
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02188888888", dial.getDataString());
    }

    @Test
    public void hidesWhatTheShopLeftEmpty() {
        // The home page runs first so the shop's info is saved before it is blanked below.
        MainActivityTest.home();
        Context ctx = RuntimeEnvironment.getApplication();
        // commit() writes at once, so the activity opened next reads the empty values.
        ctx.getSharedPreferences("SiteInfo", Context.MODE_PRIVATE).edit().putString("email", "").putString("aboutmessage", "").commit();
        AboutUsActivity a = Screens.open(AboutUsActivity.class, new Intent(ctx, AboutUsActivity.class));
        assertEquals(View.GONE, a.findViewById(R.id.ll_aboutus_container).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ibtn_send_email).getVisibility());
        // With the phone still set, the contact row stays even without an email.
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_contact_container).getVisibility());
        ctx.getSharedPreferences("SiteInfo", Context.MODE_PRIVATE).edit().putString("phone", "").commit();
        a = Screens.open(AboutUsActivity.class, new Intent(ctx, AboutUsActivity.class));
        assertEquals(View.GONE, a.findViewById(R.id.ll_contact_container).getVisibility());
    }
}
