/*
 * Shows the shop's home screen. On start it covers the window with a loading dialog and asks the
 * server for the first page through cAsyncTask, which calls back into onTaskCompleted.
 * processAnswer splits each reply into a status, a topic and a payload, then sends it to the
 * handler for that topic or to an error dialog. processFirstPage reads the shop settings, may send
 * follow-up requests for cities and the cart, builds the image slider and up to three product
 * rows, and styles the toolbar and drawer through Functions before it removes the loading dialog.
 * Taps on slides and products open other activities, using ids from the parsed data.
 */
package com.application.pid101815;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.application.pid101815.helpers.DBHelper;
import com.application.pid101815.helpers.Functions;
import com.application.pid101815.helpers.OnTaskCompleted;
import com.application.pid101815.helpers.cAsyncTask;
import com.application.pid101815.models.Product;
import com.application.pid101815.models.Slide;
import com.application.pid101815.parsers.ProductJSONParser;
import com.application.pid101815.parsers.SlideJSONParser;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own slider click listener, page listener and task callback, so every reply
 * started by requestData comes back to onTaskCompleted here, whatever request produced it.
 */
public class MainActivity extends AppCompatActivity implements BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener, OnTaskCompleted {
    /**
     * Stays null until showSlider runs, which only happens after a first-page reply with the
     * slider switched on; onResume and onStop wrap their calls on it for that reason.
     */
    public SliderLayout mDemoSlider;
    String shopURL = "";
    String shopName = "";
    /**
     * Default theme color until the first-page settings replace it; processFirstPage later splits
     * it into RGB for the categories button.
     */
    String colorTheme = "#39add1";
    String logoimg = "";
    /**
     * A code from "f1" to "f11" that showSlider maps to a transition; an empty or unknown value
     * gives the Accordion effect.
     */
    String sliderEffectType = "";
    /**
     * Holds seconds as declared here, but processFirstPage overwrites it with milliseconds (server
     * value times 1000) before showSlider passes it to setDuration.
     */
    int pauseTime = 6;

    /**
     * Index of the page last reported by onPageSelected; onSliderClick uses it instead of the
     * slider it is given, and it starts at 0 to match the first page.
     */
    int thisSlider = 0;
    Functions functions;


    Toolbar toolbar;
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    ActionBarDrawerToggle actionBarDrawerToggle;
    /**
     * True for 3000 ms after a first back press; a second press inside that window ends the
     * process.
     */
    boolean doubleBackToExitPressedOnce;

    Typeface custom_font;

    List<Slide> slideList;
    Dialog loadingDialogStart;
    /**
     * Set only when showSlider receives at least one slide.
     */
    boolean slidesLoaded = false;
    /**
     * Points to whichever of productList1 to productList3 updateDisplay is filling at the time;
     * each call reassigns it.
     */
    List<Product> productList;
    List<Product> productList1;
    List<Product> productList2;
    List<Product> productList3;
    String serverResult = "";

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void forceRtlIfSupported() {
        // Layout direction exists only from API 17, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    //**************************************** onCreate,onPostCreate *******************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("ss :","MainActivity - onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Window window = this.getWindow();
        // Functions is built before any view work because prepareViewMainActivity and the drawer
        // listener below both use it.
        functions = new Functions(this);
        functions.prepareViewMainActivity(window);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        // The toggle links the drawer to the toolbar button; every drawer state change (dragging,
        // settling, idle) refreshes which menu items are visible.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {

            @Override
            public void onDrawerStateChanged(int newState) {
                functions.showHideMenuItems(navigationView);
            }
        };
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        // Full-screen overlay that stays up until the first page is handled; its background
        // follows the theme color stored by an earlier run.
        loadingDialogStart = new Dialog(this.getWindow().getContext(), android.R.style.ThemeOverlay_Material_Dark);
        loadingDialogStart.setContentView(R.layout.loading);
        HashMap<String, String> siteInfo = Functions.getSiteInfo();

        // An empty stored colorTheme gives a white background; otherwise Functions.parseColor
        // turns the stored string into three values used as red, green and blue.
        if (siteInfo.get("colorTheme").length() == 0) {
            loadingDialogStart.findViewById(R.id.rl_loading_cont).setBackgroundColor(Color.parseColor("#ffffff"));
        } else {
            int[] rgb = Functions.parseColor(siteInfo.get("colorTheme"));
            loadingDialogStart.findViewById(R.id.rl_loading_cont).setBackgroundColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
        }

        // The dialog is not cancelable, so only code removes it: the deactivated-shop branch, the
        // 300 ms delay in processFirstPage, or updateAlert.
        loadingDialogStart.setCancelable(false);
        loadingDialogStart.show();
        // userInfo must be filled before the request because the URL carries its id and city_id,
        // and the retry buttons in the error dialogs read it again later.
        userInfo = functions.getUserInfo();
        // The reply arrives later in onTaskCompleted and is handled under the topic "firstPage".
        requestData("http://shop-api.example/mobile/m_requests.php?app=yes&version=" + Functions.version + "&t=firstPage&sid=" + Functions.sid + "&uid=" + userInfo.get("id") + "&city_id=" + userInfo.get("city_id"));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        Log.i("ss :","MainActivity - onPostCreate");
        super.onPostCreate(savedInstanceState);
        // Brings the drawer icon in line with the drawer's open or closed state after any restored
        // state has been applied.
        actionBarDrawerToggle.syncState();
    }

    //******************************* onBackPressed **********************************
    @Override
    public void onBackPressed() {
        Log.i("ss :","MainActivity - onBackPressed");
        // The drawer opens from the right, matching the right-to-left layout; every back press
        // closes it first.
        drawerLayout.closeDrawer(Gravity.RIGHT);

        // On a second press within the 3000 ms window, System.exit ends the whole process at once,
        // so the lines after it never run.
        if (doubleBackToExitPressedOnce) {
            System.exit(1);
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, R.string.please_enter_exit_button_once_again, Toast.LENGTH_SHORT).show();

        // Clears the flag after 3000 ms, so two presses further apart than that only show the
        // toast again.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 3000);
    }

    //**************************************** gotoCategories,openProductPage*******************************/
    public void gotoCategories(View view) {
        Log.i("ss :","MainActivity - gotoCategories");
        Intent intent = new Intent(getBaseContext(), CategoriesActivity.class);
        startActivity(intent);
    }

    public void openProductPage(View view) {
        Log.i("ss :","MainActivity - openProductPage");
        // The tag is the product id that updateDisplay puts on each carousel card; an id of 0 or
        // below opens nothing.
        int pid = (Integer) view.getTag();
        if (pid > 0) {
            Intent intent = new Intent(this, SingleItemActivity.class);
            intent.putExtra("Pid", pid);
            startActivity(intent);
        }
    }

    //*******************************processAnswer,getCartAfterOrder,showErrorDialog,showErrorDialog2,processFirstPage**********************************
    void processAnswer(String result) {
        // Expects a reply shaped as status#topic@payload plus one trailing character, which is
        // dropped. For "1#getCities@DATA;" the status is "1", the topic is "getCities" and the
        // payload is "DATA". A reply with no '#', or whose '@' is missing or comes before the '#',
        // goes whole to showErrorDialog, so a bare "2" shows the connection message.
        Log.i("ss :","MainActivity - processAnswer - " + result);
        int sharpPlace = result.indexOf("#");
        if (sharpPlace == -1 || result.indexOf("@") < sharpPlace) {
            showErrorDialog(result);
        } else {
            String sResult = result.substring(0, result.indexOf("#"));
            String sAbout = result.substring(result.indexOf("#") + 1, result.indexOf("@"));
            // The end index length()-1 cuts off the last character of the reply; the payload
            // starts just after the first '@'.
            String sAnswer = result.substring(result.indexOf("@") + 1, result.length() - 1);
            switch (sAbout) {
                case "firstPage":
                    // A status counts as success when it contains "1" anywhere, so both "1" and
                    // "10" pass.
                    if (sResult.contains("1"))
                        processFirstPage(sAnswer);
                    else
                        showErrorDialog2(sAnswer);
                    break;

                case "getCartAfterOrder":
                    if (sResult.contains("1"))
                        getCartAfterOrder(sAnswer);
                    else
                        showErrorDialog2(sAnswer);
                    break;
                case "getCities":
                    if (sResult.contains("1"))
                        citiesDataProcess(sAnswer);
                    else
                        showErrorDialog2(sAnswer);
                    break;
                // Topics without a handler are ignored when they succeed and are only shown as
                // errors when they fail.
                default:
                    if (!sResult.contains("1"))
                        showErrorDialog2(sAnswer);
                    break;
            }
        }

    }

    /**
     * Handles the "getCartAfterOrder" reply that processFirstPage requests while a cart string is
     * stored: it stores the cart, redraws the count badge and then calls SetCartRandStr(false).
     */
    private void getCartAfterOrder(String sAnswer) {
        Log.i("ss :","MainActivity - getCartAfterOrder");
        functions.processCart(sAnswer);
        TextView tv_cart_count = (TextView) findViewById(R.id.tv_cart_count);
        functions.viewCartBadge(tv_cart_count, MainActivity.this);
        functions.SetCartRandStr(false);
    }

    /**
     * Handles replies that lack the status#topic@payload shape. Only "2" counts as a connection
     * problem: it picks the connection message and shows the link to system settings. Any other
     * value, including the "1" sent after a JSON error, shows the cannot-find-server message.
     */
    private void showErrorDialog(String result) {
        Log.i("ss :","MainActivity - showErrorDialog");
        String message;
        if (result.equals("2"))
            message = getString(R.string.error_in_internet_connection);
        else
            message = getString(R.string.cannot_find_server);
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.error);
        dialog.findViewById(R.id.rl_error_cont).setBackgroundColor(Color.parseColor("#ffffff"));
        ((TextView) dialog.findViewById(R.id.tv_error)).setText(message);
        dialog.setCancelable(false);
        dialog.show();
        // Returning true consumes every key while the dialog is up; because the dialog can't be
        // cancelled, the back key closes both the dialog and the activity.
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    finish();
                    dialog.dismiss();
                }
                return true;
            }
        });
        // Retry sends the first-page request again, built the same way as in onCreate, and closes
        // this dialog; the loading dialog is not shown again.
        dialog.findViewById(R.id.btn_try_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestData("http://shop-api.example/mobile/m_requests.php?app=yes&version=" + Functions.version + "&t=firstPage&sid=" + Functions.sid + "&uid=" + userInfo.get("id") + "&city_id=" + userInfo.get("city_id"));
                dialog.dismiss();

            }
        });
        if (result.equals("2")) {
            LinearLayout ll_check_net_settings = (LinearLayout) dialog.findViewById(R.id.ll_check_net_settings);
            ll_check_net_settings.setVisibility(View.VISIBLE);
            ll_check_net_settings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(android.provider.Settings.ACTION_SETTINGS);
                    startActivity(i);
                }
            });
        }
    }

    /**
     * Shows a server-side failure for a reply that parsed but had no "1" in its status. The
     * payload is only searched for two markers, and a payload with neither leaves the message
     * empty. The shop-deactivated text comes from site info saved earlier, not from the payload.
     */
    private void showErrorDialog2(String sAnswer) {
        Log.i("ss :","MainActivity - showErrorDialog2");
        String message = "";
        if (sAnswer.contains("shopDeactiveMessage")) {
            message = Functions.getSiteInfo().get("shopDeactiveMessage");
        } else if (sAnswer.contains("ErrorGettingShopSettings")) {
            message = getString(R.string.error_in_getting_shop_info);
        }
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.error);
        dialog.findViewById(R.id.rl_error_cont).setBackgroundColor(Color.parseColor("#ffffff"));
        ((TextView) dialog.findViewById(R.id.tv_error)).setText(message);
        // Hides the network icon, since the problem is not the connection.
        dialog.findViewById(R.id.iv_wifi_logo).setVisibility(View.GONE);
        dialog.setCancelable(false);
        dialog.show();
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    finish();
                    dialog.dismiss();
                }
                return true;
            }
        });
        // Retry always asks for the first page again, whichever topic failed.
        dialog.findViewById(R.id.btn_try_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestData("http://shop-api.example/mobile/m_requests.php?app=yes&version=" + Functions.version + "&t=firstPage&sid=" + Functions.sid + "&uid=" + userInfo.get("id") + "&city_id=" + userInfo.get("city_id"));
                dialog.dismiss();
            }
        });
    }

    /**
     * Parses the first-page payload. All four top-level parts must be present, or a JSONException
     * sends the user to the generic error dialog. Steps that ran before the failing key, such as
     * saved settings or follow-up requests, stay done.
     */
    private void processFirstPage(String input) {
        Log.i("ss :","MainActivity - processFirstPage");
        try {
            JSONObject reader = new JSONObject(input);
            JSONObject settingsJSON = reader.getJSONObject("settings");
            JSONObject positionsJSON = reader.getJSONObject("positions");
            JSONObject shopSettings = reader.getJSONObject("shopSettings");
            JSONArray formFields = reader.getJSONArray("formFields");
            int shopStatus = settingsJSON.getInt("appDeactive");
            // An appDeactive of 1 only shows the server's message as a toast and drops the loading
            // dialog; nothing else on the page is built.
            if (shopStatus == 1) {
                String shopDeactiveMessage = settingsJSON.getString("shopDeactiveMessage");
                Toast.makeText(this, shopDeactiveMessage, Toast.LENGTH_LONG).show();
                loadingDialogStart.dismiss();
            } else {
                shopName = settingsJSON.getString("shopName");
                shopURL = settingsJSON.getString("shopURL");
                colorTheme = settingsJSON.getString("colorTheme");
                logoimg = settingsJSON.getString("logoimg");
                sliderEffectType = settingsJSON.getString("sliderEffectType");

                int cityListId = shopSettings.getInt("cityListId");
                // A cityListId that differs from the stored one triggers a fresh city download,
                // whose reply comes back under the "getCities" topic.
                if (functions.getcityListId() != cityListId) {
                    requestData("http://shop-api.example/mobile/m_requests.php?app=yes&t=getCities&sid=" + Functions.sid);
                }
                // A non-empty stored cart string makes the code request the cart; the answer comes
                // back under "getCartAfterOrder".
                if (functions.getCartRandStr().length() > 0)
                    requestData("http://shop-api.example/mobile/m_requests.php?app=yes&t=getCartAfterOrder&sid=" + Functions.sid + "&rand=" + functions.getCartRandStr());
                int sliderActive = settingsJSON.getInt("sliderActive");
                int PH1Active = settingsJSON.getInt("PH1Active");
                int PH2Active = settingsJSON.getInt("PH2Active");
                int PH3Active = settingsJSON.getInt("PH3Active");
                // Site info is saved here, before updateAlert and the layout work below, so later
                // reads through Functions.getSiteInfo see this run's values, including the
                // shopDeactiveMessage that showErrorDialog2 uses.
                functions.saveSiteInfo(settingsJSON);
                int isUpdate = settingsJSON.getInt("isUpdate");
                settingsJSON.getString("version");
                int market = settingsJSON.getInt("market");
                String appLink = settingsJSON.getString("appLink");

                // When isUpdate is 0, updateAlert covers the screen, but the page below it is
                // still built.
                if (isUpdate == 0) {
                    updateAlert(market, appLink);
                }
                functions.saveShopSettings(shopSettings, formFields.toString());
                // Seconds from the server become milliseconds; for example, 6 becomes 6000.
                pauseTime = settingsJSON.getInt("pauseTime") * 1000;
                String sliderJSON = positionsJSON.getString("slider");
                // With the slider off, its container is hidden and mDemoSlider stays null.
                if (sliderActive == 1) {
                    slideList = SlideJSONParser.parseFeed(sliderJSON);
                    showSlider();
                } else {
                    RelativeLayout sl = (RelativeLayout) findViewById(R.id.sliderContainer);
                    sl.setVisibility(View.GONE);
                }
                // Each product row, PH1 to PH3, is parsed into its own list before updateDisplay
                // is called with its row number, because updateDisplay picks the list by that
                // number.
                if (PH1Active == 1) {
                    JSONObject PH1JSON = positionsJSON.getJSONObject("PH1");
                    JSONArray PH1items = PH1JSON.getJSONArray("items");
                    String PH1title = PH1JSON.getString("title");
                    productList1 = ProductJSONParser.parseFeed(PH1items);
                    updateDisplay(1, PH1title);
                }
                if (PH2Active == 1) {
                    JSONObject PH2JSON = positionsJSON.getJSONObject("PH2");
                    JSONArray PH2items = PH2JSON.getJSONArray("items");
                    String PH2title = PH2JSON.getString("title");
                    productList2 = ProductJSONParser.parseFeed(PH2items);
                    updateDisplay(2, PH2title);
                }
                if (PH3Active == 1) {
                    JSONObject PH3JSON = positionsJSON.getJSONObject("PH3");
                    JSONArray PH3items = PH3JSON.getJSONArray("items");
                    String PH3title = PH3JSON.getString("title");
                    productList3 = ProductJSONParser.parseFeed(PH3items);
                    updateDisplay(3, PH3title);
                }

                TextView title = (TextView) findViewById(R.id.tv_title_head);
                ImageButton ibtn_search_head = (ImageButton) findViewById(R.id.ibtn_search_head);
                ImageButton ibn_cart_head = (ImageButton) findViewById(R.id.ibtn_cart_head);
                ImageButton ibtn_show_drawer = (ImageButton) findViewById(R.id.ibtn_show_drawer);
                TextView tv_cart_count = (TextView) findViewById(R.id.tv_cart_count);
                Window window = this.getWindow();
                // Functions styles the toolbar, drawer, header buttons and cart badge from the
                // saved settings; navigationView is passed in two argument positions.
                functions.prepareView(toolbar, navigationView, title, ibtn_search_head,
                        ibn_cart_head, ibtn_show_drawer, navigationView, drawerLayout, tv_cart_count, actionBarDrawerToggle, window);
                int[] rgb = Functions.parseColor(colorTheme);
                // The categories button takes the theme color the server just sent.
                findViewById(R.id.rl_gotocat).setBackgroundColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
                Handler handler = new Handler();
                // The 300 ms delay lets the new views draw before the loading overlay goes away.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialogStart.dismiss();
                    }
                }, 300);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Any value other than "2" gives the cannot-find-server message.
            showErrorDialog("1");
        }
    }

    /**
     * Shows the forced-update screen using the error layout. When market is 0 the button opens the
     * given link directly; any other value first tries a store intent for this package and falls
     * back to the link when no app can handle it. The method also dismisses the loading dialog,
     * and the back key closes the activity.
     */
    private void updateAlert(int market, final String market_link) {
        Log.i("ss :","MainActivity - updateAlert");
        String message = getString(R.string.your_application_needs_update);
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.error);
        dialog.findViewById(R.id.rl_error_cont).setBackgroundColor(Color.parseColor("#ffffff"));
        ((TextView) dialog.findViewById(R.id.tv_error)).setText(message);
        dialog.findViewById(R.id.iv_wifi_logo).setVisibility(View.VISIBLE);
        ((ImageView) dialog.findViewById(R.id.iv_wifi_logo)).setImageResource(R.drawable.warning);
        dialog.setCancelable(false);
        dialog.show();
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    finish();
                    dialog.dismiss();
                }
                return true;
            }
        });
        ((Button) dialog.findViewById(R.id.btn_try_again)).setText(R.string.get_new_version);
        if (market == 0) {
            dialog.findViewById(R.id.btn_try_again).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(market_link));
                    startActivity(browserIntent);

                }
            });
        } else {
            dialog.findViewById(R.id.btn_try_again).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                    try {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                        browserIntent.setData(Uri.parse("market://details?id=" + appPackageName));
                        startActivity(browserIntent);
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(market_link)));
                    }

                }
            });
        }
        loadingDialogStart.dismiss();
    }

    private void citiesDataProcess(String sAnswer) {
        Log.i("ss :","MainActivity - citiesDataProcess");
        // Hands the raw "getCities" payload to DBHelper.AddAllCiteies without parsing it here.
        DBHelper appdb = new DBHelper(this);
        appdb.AddAllCiteies(sAnswer);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void showSlider() {
        Log.i("ss :","MainActivity - showSlider");
        mDemoSlider = (SliderLayout) findViewById(R.id.slider);
        if (slideList.size() > 0) {
            slidesLoaded = true;
            for (int i = 0; i < slideList.size(); i++) {
                DefaultSliderView sliderView = new DefaultSliderView(this);
                sliderView
                        .image("http://" + shopURL + slideList.get(i).getImg())
                        .setScaleType(BaseSliderView.ScaleType.Fit)
                        .setOnSliderClickListener(this);

                // Each slide gets its own bundle holding its index under "slideId" and the index
                // wrapped in quotes under "extra".
                sliderView.bundle(new Bundle());
                sliderView.getBundle().putString("extra", "\"" + String.valueOf(i) + "\"");
                sliderView.getBundle().putInt("slideId", i);
                mDemoSlider.addSlider(sliderView);
            }
            // Codes f1 to f11 each pick one preset transition; any other value falls back to
            // Accordion, the same as f1.
            switch (sliderEffectType) {
                case "f1":
                    mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
                    break;
                case "f2":
                    mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Fade);
                    break;
                case "f3":
                    mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Foreground2Background);
                    break;
                case "f4":
                    mDemoSlider.setPresetTransformer(SliderLayout.Transformer.CubeIn);
                    break;
                case "f5":
                    mDemoSlider.setPresetTransformer(SliderLayout.Transformer.DepthPage);
                    break;
                case "f6":
                    mDemoSlider.setPresetTransformer(SliderLayout.Transformer.FlipHorizontal);
                    break;
                case "f7":
                    mDemoSlider.setPresetTransformer(SliderLayout.Transformer.FlipPage);
                    break;
                case "f8":
                    mDemoSlider.setPresetTransformer(SliderLayout.Transformer.RotateDown);
                    break;
                case "f9":
                    mDemoSlider.setPresetTransformer(SliderLayout.Transformer.RotateUp);
                    break;
                case "f10":
                    mDemoSlider.setPresetTransformer(SliderLayout.Transformer.ZoomIn);
                    break;
                case "f11":
                    mDemoSlider.setPresetTransformer(SliderLayout.Transformer.ZoomOut);
                    break;
                default:
                    mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
                    break;
            }
            mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
            mDemoSlider.getPagerIndicator().setDefaultIndicatorColor(Color.WHITE, Color.GRAY);
            mDemoSlider.getPagerIndicator().setDefaultUnselectedIndicatorSize(7, 7, null);
            mDemoSlider.getPagerIndicator().setDefaultSelectedIndicatorSize(11, 11, null);

            mDemoSlider.getPagerIndicator().setPadding(10, 5, 10, 5);
            mDemoSlider.addOnPageChangeListener(this);
            mDemoSlider.setDuration(pauseTime);
            // A single slide has nothing to cycle to, so auto-cycling is stopped.
            if (slideList.size() == 1) {
                mDemoSlider.stopAutoCycle();
            }
        }

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.sliderContainer);
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        // Height is 9/16 of the display width, with integer division first: a 1080 px width gives
        // 1080/16 = 67, times 9 = 603 px rather than 607.5. The values go straight into the
        // container's existing layout params object.
        params.height = (width / 16) * 9;
        params.width = width;
    }

    @Override
    public void onPageSelected(int position) {
        Log.i("ss :","MainActivity - onPageSelected");
        // Kept so that onSliderClick knows which slide is showing.
        thisSlider = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        Log.i("ss :","MainActivity - onPageScrollStateChanged");
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        Log.i("ss :","MainActivity - onPageScrolled");
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        Log.i("ss :","MainActivity - onSliderClick");
        // Looks up the slide by thisSlider and acts on its type. "link" opens the web view only
        // when the link is longer than 3 characters, "cat" opens the product list for a positive
        // category id with the slide text as its name, and "product" opens the item page for a
        // positive product id. Any other type does nothing.
        int slideId = thisSlider;
        String slideType = slideList.get(slideId).getType();
        switch (slideType) {
            case "link":
                if (slideList.get(slideId).getLink().length() > 3) {
                    Intent intent = new Intent(this, WebViewActivity.class);
                    intent.putExtra("URL", slideList.get(slideId).getLink());
                    intent.putExtra("slide", "   ");
                    startActivity(intent);
                }
                break;
            case "cat":
                int cid = slideList.get(slideId).getCatid();
                if (cid > 0) {
                    Intent intent = new Intent(getBaseContext(), ProductsListActivity.class);
                    intent.putExtra("cid", cid);
                    intent.putExtra("cname", slideList.get(slideId).getText());
                    startActivity(intent);
                }
                break;
            case "product":
                int pid = slideList.get(slideId).getProid();
                if (pid > 0) {
                    Intent intent = new Intent(getBaseContext(), SingleItemActivity.class);
                    intent.putExtra("Pid", pid);
                    startActivity(intent);
                }
                break;
        }
    }

    protected void updateDisplay(int place, String title) {
        // Fills product row 1, 2 or 3 from the matching list. An empty list hides that row's title
        // and scroller and leaves main null; the loop then runs zero times, so main is never used.
        Log.i("ss :","MainActivity - updateDisplay");
        LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout main = null;
        if (place == 1) {
            productList = productList1;
            if (productList.size() < 1) {
                findViewById(R.id.tv_1).setVisibility(View.GONE);
                findViewById(R.id.horizontalScrollView1).setVisibility(View.GONE);
            } else {
                main = (LinearLayout) findViewById(R.id.placeHolder1);
                TextView tv1 = (TextView) findViewById(R.id.tv_1);
                tv1.setText(title);
            }
        } else if (place == 2) {
            productList = productList2;
            if (productList.size() < 1) {
                findViewById(R.id.tv_2).setVisibility(View.GONE);
                findViewById(R.id.horizontalScrollView2).setVisibility(View.GONE);
            } else {
                main = (LinearLayout) findViewById(R.id.placeHolder2);
                TextView tv2 = (TextView) findViewById(R.id.tv_2);
                tv2.setText(title);
            }
        } else if (place == 3) {
            productList = productList3;
            if (productList.size() < 1) {
                findViewById(R.id.tv_3).setVisibility(View.GONE);
                findViewById(R.id.horizontalScrollView3).setVisibility(View.GONE);
            } else {
                main = (LinearLayout) findViewById(R.id.placeHolder3);
                TextView tv3 = (TextView) findViewById(R.id.tv_3);
                tv3.setText(title);
            }
        }
        // Each product becomes one inflated carousel card tagged with its product id, which
        // openProductPage reads back on tap.
        for (int i = 0; i < productList.size(); i++) {
            View view = inflater.inflate(R.layout.carousel, null);
            TextView name = (TextView) view.findViewById(R.id.tv_proName);
            name.setText(productList.get(i).getName());
            TextView price = (TextView) view.findViewById(R.id.proPrice);
            TextView off = (TextView) view.findViewById(R.id.proOff);
            view.setTag(productList.get(i).getProduct_id());
            functions.setPriceStockType(productList.get(i), price, off);
            // Spaces in the photo name become %20 so the thumbnail URL is valid; Picasso shows a
            // loading image until the picture arrives and a no-image picture if it fails.
            String imgurl = "http://" + shopURL + "/images/products/thumb/" + productList.get(i).getPhoto().replaceAll(" ", "%20");
            ImageView productImg = (ImageView) view.findViewById(R.id.productImg);
            if (imgurl.length() > 4) {
                ProductImageView container = new ProductImageView();
                container.product = productList.get(i);
                container.view = view;
                Picasso.with(getBaseContext())
                        .load(imgurl)
                        .placeholder(R.drawable.photoloading)
                        .error(R.drawable.no_image)
                        .into(productImg);
            }

            // A shipping_free value of 1 reveals the featured label on the card.
            if (productList.get(i).getShipping_free() == 1) {
                TextView tv_featured = (TextView) view.findViewById(R.id.tv_featured);
                tv_featured.setVisibility(View.VISIBLE);
            }
            main.addView(view);
        }
        // The scrolls are posted so they run after the new cards are laid out; every call moves
        // all three rows to their right end, including hidden ones.
        final HorizontalScrollView ScrollView1 = (HorizontalScrollView) findViewById(R.id.horizontalScrollView1);
        final HorizontalScrollView ScrollView2 = (HorizontalScrollView) findViewById(R.id.horizontalScrollView2);
        final HorizontalScrollView ScrollView3 = (HorizontalScrollView) findViewById(R.id.horizontalScrollView3);

        ScrollView1.post(new Runnable() {
            @Override
            public void run() {
                ScrollView1.fullScroll(View.FOCUS_RIGHT);
            }
        });
        ScrollView2.post(new Runnable() {
            @Override
            public void run() {
                ScrollView2.fullScroll(View.FOCUS_RIGHT);
            }
        });

        ScrollView3.post(new Runnable() {
            @Override
            public void run() {
                ScrollView3.fullScroll(View.FOCUS_RIGHT);
            }
        });
    }

    @Override
    public void onTaskCompleted(String value) {
        // Entry point for every cAsyncTask reply, whichever request it answers.
        Log.i("ss :","MainActivity - onTaskCompleted");
        processAnswer(value);
    }

    /**
     * Pairs a product with its inflated card; updateDisplay fills one for each product whose image
     * it loads.
     */
    class ProductImageView {
        public Product product;
        public View view;
    }

    //*******************************onResume***************************
    @Override
    public void onResume() {
        Log.i("ss :","MainActivity - onResume");
        super.onResume();
        // Redraws the cart badge each time the screen comes back, so it reflects the stored cart.
        TextView tv_cart_count = (TextView) findViewById(R.id.tv_cart_count);
        functions.viewCartBadge(tv_cart_count, this);
        // mDemoSlider is null before the first page is handled or when the slider is off; the
        // empty catch swallows that and any other error.
        try {
            mDemoSlider.startAutoCycle();
        } catch (Throwable T) {
        }
    }

    //*******************************requestData,onStop***************************
    private void requestData(String uri) {
        // Records the URL in lastRequest and starts a new cAsyncTask with this activity as the
        // callback; several requests can run at once, and lastRequest holds only the latest.
        Log.i("ss :","MainActivity - requestData - " + uri);
        lastRequest = uri;
        cAsyncTask task = new cAsyncTask(this, getBaseContext());
        task.execute(uri);
    }

    String lastRequest = "";
    /**
     * Filled from Functions in onCreate; supplies id and city_id to every first-page request,
     * including retries.
     */
    HashMap<String, String> userInfo;
    @Override
    protected void onStop() {
        Log.i("ss :","MainActivity - onStop");
        // Stops slide cycling while the screen is not visible; onResume starts it again, and the
        // catch covers a null slider in the same way.
        try {
            mDemoSlider.stopAutoCycle();
        } catch (Throwable T) {
        }
        super.onStop();
    }

}
