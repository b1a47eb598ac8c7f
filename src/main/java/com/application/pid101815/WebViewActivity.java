/*
 * Shows one of four kinds of web content in a screen with the shared toolbar and navigation
 * drawer, chosen from the launching intent's extras in a fixed order of priority: a remote URL, an
 * HTML description string, a single image, or a named page. onCreate first wires the toolbar and
 * drawer through Functions, then picks a branch and loads the WebView. One MyWebChromeClient
 * drives the progress bar whichever branch loaded. The url and content fields set in onCreate are
 * read again by onBackPressed to choose between closing and restarting at MainActivity. A lost
 * network is reported through a full-screen error dialog whose retry button recreates the
 * activity.
 */
package com.application.pid101815;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.application.pid101815.helpers.DBHelper;
import com.application.pid101815.helpers.Functions;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends AppCompatActivity {
    ActionBarDrawerToggle actionBarDrawerToggle;
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    Toolbar toolbar;
    Functions functions;
    private ProgressBar progress;
    /**
     * Both start empty so the length checks in onCreate and onBackPressed still work when an extra
     * is missing or no extras arrive.
     */
    String url = "", content = "";

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void forceRtlIfSupported() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        // Replaces the field with a toggle that refreshes menu items on every drawer state change;
        // this is the instance passed to prepareView and synced in onPostCreate. Its callback
        // reads functions, which is assigned just below, before any drawer event can arrive.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerStateChanged(int newState) {
                functions.showHideMenuItems(navigationView);
            }
        };

        functions = new Functions(this);
        final TextView tv_title_head = (TextView) findViewById(R.id.tv_title_head);
        final ImageButton ibtn_search_head = (ImageButton) findViewById(R.id.ibtn_search_head);
        final ImageButton ibn_cart_head = (ImageButton) findViewById(R.id.ibtn_cart_head);
        final ImageButton ibtn_show_drawer = (ImageButton) findViewById(R.id.ibtn_show_drawer);
        final TextView tv_cart_count = (TextView) findViewById(R.id.tv_cart_count);

        Window window = getWindow();
        functions.prepareView(toolbar, navigationView, tv_title_head, ibtn_search_head, ibn_cart_head,
                ibtn_show_drawer, navigationView, drawerLayout, tv_cart_count, actionBarDrawerToggle, window);

        final WebView webview = (WebView) findViewById(R.id.wv_webviewac);
        // The extras decide the mode; with no extras at all the activity finishes straight away.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            url = extras.getString("URL", "");
            content = extras.getString("content", "");
            String image = extras.getString("image", "");
            String pageURL = extras.getString("page", "");
            String pageName = extras.getString("pageName", "");
            String slide = extras.getString("slide", "");
            Log.d("aaaaaaaWV", url);

            // Offline with no URL shows the no-network dialog, but the content, image and page
            // branches below still run behind it.
            if (!Functions.isOnline() && url.length() == 0)
                showErrorDialog("2");
            // URL mode wins over every other extra, even when content, image or page are also
            // present.
            if (url.length() > 0) {
                // A slide name becomes the title; otherwise DBHelper.deleteAllItems clears the
                // stored items before the page loads, and the title is set to the pay string.
                if (slide.length() > 0) {
                    tv_title_head.setText(slide);
                } else {
                    new DBHelper(this).deleteAllItems();
                    tv_title_head.setText(R.string.pay);
                }

                if (Functions.isOnline()) {
                    WebSettings webSettings = webview.getSettings();
                    webview.getSettings().setLoadWithOverviewMode(true);
                    webview.getSettings().setUseWideViewPort(true);
                    webview.getSettings().setBuiltInZoomControls(true);
                    // Opens at 50 percent scale with overview mode and a wide viewport so a
                    // full-width page fits the screen, while the built-in zoom controls let the
                    // user enlarge it.
                    webview.setInitialScale(50);
                    webview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
                    webview.getSettings().setUseWideViewPort(true);
                    webSettings.setJavaScriptEnabled(true);

                    webview.loadUrl(url);
                    // Having a WebViewClient keeps link navigation inside this WebView rather than
                    // handing it to another app; onPageFinished does nothing.
                    webview.setWebViewClient(new WebViewClient() {
                        public void onPageFinished(WebView view, String url) {
                        }
                    });
                } else {
                    showErrorDialog("2");
                }
            } else if (content.length() > 0) {/*         CART DESCRIPTION      */
                tv_title_head.setText(R.string.product_desc);
                ibtn_search_head.setVisibility(View.GONE);

                String stringToAdd = "width=\"100%\" ";
                StringBuilder sb = new StringBuilder(content);
                int i = 0;
                int cont = 0;
                // indexOf runs on the unmodified content string, so each insertion point is
                // shifted by the 13 characters already added for every earlier match. For <img
                // src="a"><img src="b"> the matches at 5 and 18 become insertions at 5 and
                // 18+13=31, placing the width attribute before each src. The search begins at i +
                // 1, so the first probe starts at index 1.
                while ((i = content.indexOf("src", i + 1)) != -1) {
                    sb.insert(i + (stringToAdd.length() * cont), stringToAdd);
                    cont++;
                }
                // Wraps the fragment in a right-to-left document with justified text, a grey
                // background and a 50px line height.
                String text = "<html dir=\"rtl\" lang=\"\"><body style=\"height:200px;"
                        + "text-align: justify;"
                        + "background-color:#f1f1f1;"
                        + "line-height: 50px;\" >"
                        + sb.toString()
                        + "</body></html>";
                // Loaded as in-memory data with a null base URL, so only absolute paths inside the
                // content can resolve.
                webview.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);

                final WebSettings settings = webview.getSettings();
                settings.setDefaultTextEncodingName("utf-8");
                webview.getSettings().setMinimumFontSize(15);

                Resources res = getResources();
                // getDimension returns pixels, which are truncated to an int and used as the
                // default font size. The text zoom is then lowered by 50 points, for example from
                // the default 100 down to 50 percent.
                float sizeInTp = res.getDimension(R.dimen.txtSize);
                settings.setDefaultFontSize((int) sizeInTp);
                settings.setTextZoom(settings.getTextZoom() - 50);
            } else if (image.length() > 0) {/*         PRODUCT IMAGE      */
                tv_title_head.setText(R.string.product_image);

                // htmlEncode escapes quotes and angle brackets so the image value stays inside the
                // src attribute.
                String text = "<html dir=\"rtl\" lang=\"\"><body  >"
                        + "<img src=\"" + TextUtils.htmlEncode(image) + "\" /></body></html>";
                webview.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
            } else if (pageURL.length() > 0) {
                tv_title_head.setText(pageName);
                webview.getSettings().setJavaScriptEnabled(true);
                webview.setPadding(0, 0, 0, 0);
                webview.getSettings().setLoadWithOverviewMode(true);
                webview.getSettings().setUseWideViewPort(true);

                webview.loadUrl(pageURL);
            } else {
                finish();
            }
            // Set during onCreate, before progress is assigned, but callbacks arrive only after
            // onCreate returns, so the bar is already in place when setValue first runs.
            webview.setWebChromeClient(new MyWebChromeClient());
            progress = (ProgressBar) findViewById(R.id.progressBar2);
            progress.setMax(100);

        } else {
            finish();
        }
    }

    /**
     * Receives values from 0 to 100 from the chrome client; progress is assigned only when the
     * intent carried extras.
     */
    public void setValue(int progress) {
        this.progress.setProgress(progress);
    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {
            setValue(newProgress);
            // The bar is hidden once loading reaches 80 percent, before the page has fully
            // finished.
            if (newProgress < 80){
                progress.setVisibility(View.VISIBLE);
            }
            else
                progress.setVisibility(View.GONE);
            super.onProgressChanged(view, newProgress);
        }
    }
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the drawer indicator after state restore so it matches whether the drawer is open.
        actionBarDrawerToggle.syncState();
    }

    @Override
    public void onBackPressed() {
        // A description opened with content simply closes back to its caller; every other mode
        // starts MainActivity in a fresh task, which clears this activity and its back stack.
        if (content.length() > 0) {
            finish();
        } else {
            Intent gotoMain = new Intent(getBaseContext(), MainActivity.class);
            gotoMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(gotoMain);
        }
    }

    private void showErrorDialog(String result) {
        // Code "2" means no network; any other code shows the cannot-find-server message.
        String error = "";
        // eerror 1 : severe connection error ... eror 2 : no networn
        if (result.equals("2"))
            error = getString(R.string.error_in_internet_connection);
        else
            error = getString(R.string.cannot_find_server);

        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.error);
        dialog.findViewById(R.id.rl_error_cont).setBackgroundColor(Color.parseColor("#ffffff"));

        TextView tv_error = (TextView) dialog.findViewById(R.id.tv_error);
        tv_error.setText(error);

        // Not cancelable, so only the key listener and the buttons below can close it.
        dialog.setCancelable(false);
        dialog.show();

        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                // Back closes both the dialog and the activity. The listener returns true for
                // every key, not only Back, so it consumes all key events while the dialog is up.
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
                // recreate reruns onCreate, which checks connectivity again and may show a new
                // dialog.
                recreate();
                dialog.dismiss();
            }
        });

        // Only the no-network case shows the shortcut to the system settings screen.
        if (result.equals("2")) {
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

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the cart badge on each resume, so the count shown reflects the stored cart
        // whenever this screen returns to the foreground.
        final TextView tv_cart_count = (TextView) findViewById(R.id.tv_cart_count);
        functions.viewCartBadge(tv_cart_count, this);
    }
}
