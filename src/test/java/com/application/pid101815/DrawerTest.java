package com.application.pid101815;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.application.pid101815.helpers.DBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Screens.standIns();
    }

    static String opened(MainActivity home) {
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    /** Login state's entries: shown ones first, then the hidden ones. */
    static void shows(Menu m, int[] shown, int[] hidden) {
        for (int id : shown) assertTrue(m.findItem(id).isVisible());
        for (int id : hidden) assertTrue(!m.findItem(id).isVisible());
    }

    @Test
    public void headerSearchCartAndDrawerButtons() {
        // One cart row, so the header badge shows 1.
        new DBHelper(ctx).addNewRecordToCard(18, 6, "", "", "", "0", "", "", "ماگ سرامیکی", "forPost", 95000, "hasPrice",
                0, 1, 95000, 30, 350, 0, 5, 0, "101815", "p18.jpg");
        MainActivity home = MainActivityTest.home();
        TextView badge = (TextView) home.findViewById(R.id.tv_cart_count);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());

        home.findViewById(R.id.ibtn_search_head).performClick();
        Intent search = shadowOf(home).getNextStartedActivity();
        // The search button opens the product list with its search bar shown.
        ProductsListActivity list = Screens.open(ProductsListActivity.class, search);
        assertEquals(View.VISIBLE, list.findViewById(R.id.ll_search_container).getVisibility());

        home.findViewById(R.id.ibtn_cart_head).performClick();
        assertEquals(CartActivity.class.getName(), opened(home));

        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        home.findViewById(R.id.ibtn_show_drawer).performClick();
        for (int frame = 0; frame < 60; frame++) { // the frames a device draws while the drawer slides in
            // 60 frames of 16 ms, about one second, let the slide finish before isDrawerOpen is
            // checked.
            shadowOf(home.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(home.findViewById(R.id.navigation_view)));
    }

    @Test
    public void drawerEntriesFollowLoginState() {
        MainActivity home = MainActivityTest.home();
        Menu m = ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu();
        int[] guest = {R.id.nav_login, R.id.nav_sign_up}, user = {R.id.nav_profile, R.id.nav_orders, R.id.nav_logout};
        // A guest sees login and sign up only.
        shows(m, guest, user);
        assertTrue(m.findItem(R.id.nav_about_us).isVisible()); // the shop enables about us
        m.performIdentifierAction(R.id.nav_sign_up, 0);
        assertEquals(SignUpActivity.class.getName(), opened(home));
        m.performIdentifierAction(R.id.nav_categories, 0);
        assertEquals(CategoriesActivity.class.getName(), opened(home));

        // A saved UserInfo id counts as logged in; aboutEnable 0 hides About us.
        ctx.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit().putString("id", "1").commit();
        ctx.getSharedPreferences("SiteInfo", Context.MODE_PRIVATE).edit().putString("aboutEnable", "0").commit();
        // Opening the drawer again reads the login state and settings anew, so the menu follows
        // the values just saved.
        home.findViewById(R.id.ibtn_show_drawer).performClick();
        shows(m, user, guest);
        assertTrue(!m.findItem(R.id.nav_about_us).isVisible());
        m.performIdentifierAction(R.id.nav_orders, 0);
        assertEquals(OrderListActivity.class.getName(), opened(home));

        // Logout removes the id key itself, toasts, and turns the menu back to the guest entries.
        m.performIdentifierAction(R.id.nav_logout, 0);
        assertTrue(!ctx.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).contains("id"));
        assertEquals(home.getString(R.string.nav_logged_out), ShadowToast.getTextOfLatestToast());
        shows(m, guest, user);
    }

    @Test
    public void tagEntryOpensProductListByTag() {
        MainActivity home = MainActivityTest.home();
        Menu m = ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu();
        assertTrue(m.findItem(R.id.nav_tags).isVisible());
        // Tags come as a submenu; item 1 is the second tag, and its id 2 goes out as sTag.
        MenuItem tag = m.findItem(R.id.nav_tags).getSubMenu().getItem(1);
        assertEquals("تابستانه", tag.getTitle().toString());
        m.performIdentifierAction(tag.getItemId(), 0);
        Intent i = shadowOf(home).getNextStartedActivity();
        assertEquals(ProductsListActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(2, i.getIntExtra("sTag", 0));
        assertEquals("تابستانه", i.getStringExtra("cname"));
    }
}
