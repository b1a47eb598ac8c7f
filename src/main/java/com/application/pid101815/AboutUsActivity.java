/*
 * Shows the shop's "about" text, website link and email/phone contact buttons on a screen with a
 * toolbar and side drawer. onCreate sets up the drawer toggle and hands the header widgets to
 * Functions.prepareView. It then reads the shop data map from Functions.getSiteInfo() and fills a
 * WebView, a link TextView and two buttons, hiding any section whose value is empty. onPostCreate
 * syncs the drawer icon, and onResume refreshes the cart badge each time the screen comes back.
 */
package com.application.pid101815;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.application.pid101815.helpers.Functions;

import java.util.HashMap;

public class AboutUsActivity extends AppCompatActivity {

    Toolbar toolbar;
    DrawerLayout drawerLayout;
    ActionBarDrawerToggle actionBarDrawerToggle;
    NavigationView navigationView;
    /**
     * Shop data keyed by "aboutmessage", "shopURL", "email" and "phone"; onCreate replaces this
     * empty map with the one from Functions.getSiteInfo() before any key is read.
     */
    HashMap<String,String> siteInfo = new HashMap<String, String>();
    Functions functions;

    /**
     * Only on API 17 and above is the window's decor view switched to right-to-left; on older
     * versions the layout direction is left as it is.
     */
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
        setContentView(R.layout.activity_about_us);

        // create customise ActionBar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        actionBarDrawerToggle = new ActionBarDrawerToggle(this
                , drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        actionBarDrawerToggle = new ActionBarDrawerToggle(this
                ,drawerLayout,toolbar,R.string.drawer_open,R.string.drawer_close){

            // Runs on every drawer state change (dragging, settling, idle), so the menu items are
            // re-evaluated whenever the drawer moves; functions is assigned later in onCreate,
            // before the drawer can be moved.
            @Override
            public void onDrawerStateChanged(int newState) {
                functions.showHideMenuItems(navigationView);
            }
        };
        drawerLayout.addDrawerListener(actionBarDrawerToggle);

        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        // set any settings in action bar
        functions = new Functions(this);
        TextView title = (TextView) findViewById(R.id.tv_title_head);
        ImageButton ibtn_search_head = (ImageButton) findViewById(R.id.ibtn_search_head);
        ImageButton ibn_cart_head = (ImageButton) findViewById(R.id.ibtn_cart_head);
        ImageButton ibtn_show_drawer = (ImageButton) findViewById(R.id.ibtn_show_drawer);
        TextView tv_cart_count = (TextView) findViewById(R.id.tv_cart_count);
        Window window = this.getWindow();
        // The same prepareView call is made on the other screens, so the shared header, drawer and
        // cart badge are configured in one place.
        functions.prepareView(toolbar, navigationView, title, ibtn_search_head, ibn_cart_head, ibtn_show_drawer, navigationView, drawerLayout, tv_cart_count, actionBarDrawerToggle, window);

        // put all information of this shop
        siteInfo = Functions.getSiteInfo();
        WebView about_us = (WebView) findViewById(R.id.wv_about_us_txt);
        String text;
        // The about text is inserted as raw HTML inside a right-to-left, justified paragraph on a
        // light grey background.
        text = "<html><body bgcolor=\"#f1f1f1\" ><p dir=\"rtl\" align=\"justify\">"+siteInfo.get("aboutmessage")+"</p> </body></html>";
        // The MIME type names utf-8 so non-ASCII shop text (e.g. right-to-left text) displays
        // correctly; loadDataWithBaseURL keeps '#' and '%' in the text as they are.
        about_us.loadDataWithBaseURL(null, text, "text/html; charset=utf-8", "utf-8", null);

        TextView tv_our_site = (TextView) findViewById(R.id.tv_our_site);
        tv_our_site.setText(siteInfo.get("shopURL"));
        // LinkMovementMethod makes links inside the "shopURL" text respond to taps.
        tv_our_site.setMovementMethod(LinkMovementMethod.getInstance());

        ImageButton ibtn_email = (ImageButton) findViewById(R.id.ibtn_send_email);
        ibtn_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW on a mailto: URI opens a mail app addressed to the shop's email; the
                // value is read from siteInfo at click time.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:" + siteInfo.get("email")));
                startActivity(intent);
            }
        });

        ImageButton ibtn_phone = (ImageButton) findViewById(R.id.ibtn_make_call);
        ibtn_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ACTION_DIAL only fills the number into the dialer and does not place the call
                // itself.
                Intent i = new Intent(Intent.ACTION_DIAL);
                i.setData(Uri.parse("tel:" + siteInfo.get("phone")));
                startActivity(i);
            }
        });

        // just show available information
        if (siteInfo.get("email").length() == 0){
            // An empty string hides only the matching button; the other contact button stays.
            ibtn_email.setVisibility(View.GONE);
        }
        if (siteInfo.get("phone").length() == 0){
            ibtn_phone.setVisibility(View.GONE);
        }
        // GONE on the container and the WebView removes the about section from the layout, so the
        // sections below move up.
        if(siteInfo.get("aboutmessage").length() == 0){
            about_us.setVisibility(View.INVISIBLE);
            findViewById(R.id.ll_aboutus_container).setVisibility(View.GONE);
            findViewById(R.id.wv_about_us_txt).setVisibility(View.GONE);
        }
        // The whole contact container goes only when both email and phone are empty; with one
        // present it stays with that single button.
        if (siteInfo.get("email").length() == 0 && siteInfo.get("phone").length() == 0){
            findViewById(R.id.ll_contact_container).setVisibility(View.GONE);
        }

        // put main title of screen
        title.setText(R.string.about_us2);

    }
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Called after state restore, so the drawer indicator matches whether the drawer is open
        // or closed.
        actionBarDrawerToggle.syncState();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onResume()
    {
        // Refreshed on every resume, so a cart count changed on another screen shows here on
        // return.
        super.onResume();
        TextView tv_cart_count = (TextView) findViewById(R.id.tv_cart_count);
        functions.viewCartBadge(tv_cart_count,this);
    }

}
