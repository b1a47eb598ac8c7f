/*
 * Shows the signed-in user's stored profile in an editable form and sends changes to the server.
 * onCreate closes the screen for guests, fills the text fields from Functions.getUserInfo, and
 * links the province spinner to the city spinner through DBHelper lookups keyed by spinner
 * position. doSave URL-encodes the form into a GET request run by cAsyncTask. onTaskCompleted
 * hands the reply to processAnswer, which either writes the form values to the UserInfo
 * preferences or opens a retry dialog. The tasksInQueue counter blocks a second save while one is
 * pending and drives the save area's busy look.
 */
package com.application.pid101815;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.application.pid101815.helpers.DBHelper;
import com.application.pid101815.helpers.Functions;
import com.application.pid101815.helpers.OnTaskCompleted;
import com.application.pid101815.helpers.cAsyncTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class UserDetailsActivity extends AppCompatActivity implements OnTaskCompleted{
    DrawerLayout drawerLayout;
    ActionBarDrawerToggle actionBarDrawerToggle;
    NavigationView navigationView;
    Toolbar toolbar;
    Functions functions;
    DBHelper appdb;
    /**
     * Profile values keyed by field name ("id", "fname", "province_id", ...), replaced in onCreate
     * by the stored user info; its "id" entry is sent as uid and copied back when saving.
     */
    HashMap<String, String> userDetails = new HashMap<String, String>();
    ArrayList<String> cities;
    /**
     * Stays true until the province listener first reports a non-zero position, so the saved city
     * is preselected only once and later user choices are not overridden.
     */
    boolean forfrist=true;
    /**
     * Full URL of the most recent request, kept so the error dialog's retry button can resend it
     * unchanged.
     */
    String lastRequest="";
    /**
     * Count of requests in flight: doSave only runs at zero, and tasksInQueue(boolean) moves it
     * and updates the progress UI.
     */
    int tasksInQueue = 0;

    /**
     * Mirrors the whole window right-to-left; the version check keeps setLayoutDirection from
     * being called below API 17, where it does not exist.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void forceRtlIfSupported()
    {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_details);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        actionBarDrawerToggle = new ActionBarDrawerToggle(this,drawerLayout,toolbar,R.string.drawer_open,R.string.drawer_close);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);

        navigationView = (NavigationView) findViewById(R.id.navigation_view);

        this.getSupportActionBar().setDisplayShowHomeEnabled(false);

        // The override calls functions, which is only assigned below, but the callback runs on
        // drawer state changes after onCreate has finished, so functions is set by then. This
        // instance replaces the field and is the toggle passed to prepareView and synced in
        // onPostCreate.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this,drawerLayout,toolbar,R.string.drawer_open,R.string.drawer_close){
            @Override
            public void onDrawerStateChanged(int newState) {
                functions.showHideMenuItems(navigationView);
            }
        };


        functions = new Functions(this);
        TextView title = (TextView) findViewById(R.id.tv_title_head);
        ImageButton ibtn_search_head = (ImageButton) findViewById(R.id.ibtn_search_head);
        ImageButton ibn_cart_head = (ImageButton) findViewById(R.id.ibtn_cart_head);
        ImageButton ibtn_show_drawer=(ImageButton) findViewById(R.id.ibtn_show_drawer);
        TextView tv_cart_count=(TextView) findViewById(R.id.tv_cart_count);
        Window window=getWindow();
        functions.prepareView(toolbar, navigationView, title, ibtn_search_head, ibn_cart_head, ibtn_show_drawer, navigationView, drawerLayout, tv_cart_count, actionBarDrawerToggle, window);

        // finish() does not return from onCreate, so the else branch is what keeps a guest from
        // reaching the profile fields and the parseInt calls.
        if(!functions.isUserLogin()){
            Toast.makeText(this,R.string.you_must_register_to_see_this_page,Toast.LENGTH_LONG).show();
            this.finish();
        }else {
            userDetails = functions.getUserInfo();


            title.setText(getString(R.string.edit_details));
            ((EditText) findViewById(R.id.et_name)).setText(userDetails.get("fname"));
            ((EditText) findViewById(R.id.et_family)).setText(userDetails.get("lname"));
            ((EditText) findViewById(R.id.et_tel)).setText(userDetails.get("mobile"));
            ((EditText) findViewById(R.id.et_address)).setText(userDetails.get("address"));
            ((EditText) findViewById(R.id.et_zip)).setText(userDetails.get("code_posti"));
            // Both ids must be numeric strings in the stored user info; parseInt throws otherwise.
            final Integer province_id = Integer.parseInt(userDetails.get("province_id"));
            final Integer city_id = Integer.parseInt(userDetails.get("city_id"));
            Spinner sp_province;
            sp_province = (Spinner) findViewById(R.id.sp_province);
            appdb = new DBHelper(this);
            String[] privinces = appdb.allProvinces(this);
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.simple_spinner_item, privinces);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
            sp_province.setAdapter(dataAdapter);
            // Spinner position doubles as the province id throughout this class, and position 0
            // means no province. The selection is set before the listener is attached, and the
            // listener then fills the city list for that province.
            sp_province.setSelection(province_id);
            cities = new ArrayList<>();
            // With no province there are no cities to load, so the list holds only the "select"
            // prompt.
            if (province_id == 0) {
                cities.add(getBaseContext().getResources().getString(R.string.select));
            } else {
                cities = appdb.getCitiesNameByProvinceId(province_id);
            }
            final Spinner sp_city;
            sp_city = (Spinner) findViewById(R.id.sp_city);
            ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<>(getBaseContext(), R.layout.simple_spinner_item, cities);
            dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_item);
            sp_city.setAdapter(dataAdapter2);
            sp_province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 resets the city spinner to the single "select" prompt, and
                    // forfrist is left untouched.
                    if (position == 0) {
                        String[] cities = {getBaseContext().getResources().getString(R.string.select)};
                        Spinner sp_city = (Spinner) findViewById(R.id.sp_city);
                        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<>(getBaseContext(), R.layout.simple_spinner_item, cities);
                        dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_item);
                        sp_city.setAdapter(dataAdapter2);

                        dataAdapter2.notifyDataSetChanged();
                    } else {
                        ArrayList<String> cities = new ArrayList<String>();

                        // Position is passed straight through as the province id, for example
                        // position 3 loads the cities of province 3.
                        cities = appdb.getCitiesNameByProvinceId(position);
                        Spinner sp_city = (Spinner) findViewById(R.id.sp_city);
                        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<>(getBaseContext(), R.layout.simple_spinner_item, cities);
                        dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_item);
                        sp_city.setAdapter(dataAdapter2);

                        dataAdapter2.notifyDataSetChanged();
                        // on the first fill, preselect the user's saved city
                        if (forfrist) {
                            // Matches the saved city by name, not index: the city id is turned
                            // into its name and the new list is scanned for an equal entry. If no
                            // name matches, the selection stays at the adapter default.
                            String cities_is = appdb.getCitiesNameByCityId(city_id);
                            for (int i = 0; i < cities.size(); i++) {
                                if (cities.get(i).equals(cities_is)) {
                                    sp_city.setSelection(i);
                                }
                            }
                            forfrist = false;
                        }

                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            setColors();
        }
    }

    /**
     * Parses the theme colour string into an array read as red, green and blue at indexes 0 to 2,
     * and applies it to the seven separator views.
     */
    private void setColors(){
        String color=functions.getThemeColor();
        int[] rgb= Functions.parseColor(color);
        findViewById(R.id.separator1).setBackgroundColor(Color.rgb(rgb[0],rgb[1],rgb[2]));
        findViewById(R.id.separator2).setBackgroundColor(Color.rgb(rgb[0],rgb[1],rgb[2]));
        findViewById(R.id.separator3).setBackgroundColor(Color.rgb(rgb[0],rgb[1],rgb[2]));
        findViewById(R.id.separator4).setBackgroundColor(Color.rgb(rgb[0],rgb[1],rgb[2]));
        findViewById(R.id.separator5).setBackgroundColor(Color.rgb(rgb[0],rgb[1],rgb[2]));
        findViewById(R.id.separator6).setBackgroundColor(Color.rgb(rgb[0],rgb[1],rgb[2]));
        findViewById(R.id.separator7).setBackgroundColor(Color.rgb(rgb[0],rgb[1],rgb[2]));
    }
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle's icon with the drawer's open or closed state after the activity's
        // state has been restored.
        actionBarDrawerToggle.syncState();
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }

    /**
     * Returns without sending if a request is still pending, so repeated taps cannot stack saves.
     * The counter goes up before the request starts and comes down in onTaskCompleted.
     */
    public void doSave(View v){
        if(tasksInQueue <=0) {
            tasksInQueue(true);
            String fname = null, lname = null, mobile = null, address = null, code_posti = null;
            try {
                // Each field is URL-encoded as UTF-8 so spaces, '&' and non-ASCII text survive as
                // query parameters. Java requires every platform to support UTF-8.
                fname = URLEncoder.encode(((EditText) findViewById(R.id.et_name)).getText().toString(), "UTF-8");
                lname = URLEncoder.encode(((EditText) findViewById(R.id.et_family)).getText().toString(), "UTF-8");
                mobile = URLEncoder.encode(((EditText) findViewById(R.id.et_tel)).getText().toString(), "UTF-8");
                address = URLEncoder.encode(((EditText) findViewById(R.id.et_address)).getText().toString(), "UTF-8");
                code_posti = URLEncoder.encode(((EditText) findViewById(R.id.et_zip)).getText().toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // As in onCreate, the spinner position is the province id. The city id is looked up
            // from the province and the selected city name, for example getCityId(5, name), and
            // stays 0 when no province is chosen.
            Integer province = ((Spinner) findViewById(R.id.sp_province)).getSelectedItemPosition();
            Integer city = 0;
            if (province != 0) {
                DBHelper appdb = new DBHelper(this);
                city = appdb.getCityId(province, ((Spinner) findViewById(R.id.sp_city)).getSelectedItem().toString());
            }
            requestData("https://shop.example/mobile/m_requests.php?app=yes&t=editUserDetails&fname=" + fname + "&lname=" + lname + "&mobile=" + mobile + "&address=" + address + "&code_posti=" + code_posti + "&province=" + province + "&city=" + city + "&uid=" + userDetails.get("id") + "&sid=" + Functions.sid);
        }

    }

    /**
     * sAnswer is not read here. The local copy is rebuilt from the raw, unencoded form text and a
     * recomputed city id, then committed synchronously to the UserInfo preferences that the stored
     * user info is read from.
     */
    private void userDataProcess(String sAnswer){
        String fname=((EditText)findViewById(R.id.et_name)).getText().toString();
        String lname=((EditText)findViewById(R.id.et_family)).getText().toString();
        String mobile=((EditText)findViewById(R.id.et_tel)).getText().toString();
        String address=((EditText)findViewById(R.id.et_address)).getText().toString();
        String code_posti=((EditText)findViewById(R.id.et_zip)).getText().toString();
        Integer province_id=((Spinner)findViewById(R.id.sp_province)).getSelectedItemPosition();
        Integer city_id=0;
        if(province_id!=0){
           city_id = appdb.getCityId(province_id, ((Spinner) findViewById(R.id.sp_city)).getSelectedItem().toString());

        }
        SharedPreferences.Editor editor = getSharedPreferences("UserInfo", MODE_PRIVATE).edit();
        editor.putString("id",userDetails.get("id"));
        editor.putString("fname", fname);
        editor.putString("lname", lname);
        editor.putString("mobile", mobile);
        editor.putString("city_id",String.valueOf(city_id));
        editor.putString("province_id", String.valueOf(province_id));
        editor.putString("address", address);
        editor.putString("code_posti", code_posti);
        editor.commit();
        Toast.makeText(this,R.string.info_saved,Toast.LENGTH_LONG).show();
    }

    @Override
    public void onResume() {
        // Refreshes the cart badge every time the screen returns to the foreground, so changes
        // made elsewhere show up.
        super.onResume();
        TextView tv_cart_count=(TextView) findViewById(R.id.tv_cart_count);
        functions.viewCartBadge(tv_cart_count, this);
    }

    /**
     * Stores the URL before starting, so a retry repeats exactly this request. The task is given
     * this activity as its OnTaskCompleted listener.
     */
    private void requestData(String uri) {
        lastRequest=uri;

        cAsyncTask task = new cAsyncTask(this, getBaseContext());

        task.execute(uri);
    }

    /**
     * A result of exactly "2" gets the connection-error text and a link to system settings. Any
     * other failed result, including malformed replies, gets the cannot-find-server text.
     */
    private void showErrorDialog(String result){
        String message;
        if(result.equals("2")){
            message= getString(R.string.error_in_internet_connection);
        }else {
            message= getString(R.string.cannot_find_server);
        }
        final Dialog dialog=new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.error);
        View rl = dialog.findViewById(R.id.rl_error_cont);
        rl.setBackgroundColor(Color.parseColor("#ffffff"));
        TextView tv_error=(TextView) dialog.findViewById(R.id.tv_error);
        tv_error.setText(message);
        // Not cancelable and full-screen, so the user must either retry or leave. The key listener
        // returns true for every key, and Back both closes the activity and dismisses the dialog.
        dialog.setCancelable(false);
        dialog.show();
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    finish();
                    dialog.dismiss();
                }
                return true;
            } // End onKey
        });

        View btn_try_again = dialog.findViewById(R.id.btn_try_again);
        btn_try_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The counter is raised again because onTaskCompleted already lowered it after the
                // failed reply, so the retry is counted as a new pending request.
                tasksInQueue(true);
                requestData(lastRequest);
                dialog.dismiss();
            }
        });

        if(result.equals("2")){
            LinearLayout ll_check_net_settings=(LinearLayout) dialog.findViewById(R.id.ll_check_net_settings);
            ll_check_net_settings.setVisibility(View.VISIBLE);
            ll_check_net_settings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
                }
            });
        }
    }

    // Response format: <status>#<request type>@<answer><terminator>
    void processAnswer(String result) {
        int sharpPlace = result.indexOf("#");
        // Treated as malformed when '#' is missing or '@' comes before it. A reply with '#' but no
        // '@' also lands here, since indexOf returns -1, which is below any found '#' position.
        if (sharpPlace == -1 || result.indexOf("@") < sharpPlace) {
            showErrorDialog(result);

        } else {
            String sResult = result.substring(0, result.indexOf("#"));
            String sAbout = result.substring(result.indexOf("#") + 1, result.indexOf("@"));
            // Drops the last character as the terminator. For example "1#editUserDetails@ok;"
            // gives status "1", type "editUserDetails" and answer "ok".
            String sAnswer = result.substring(result.indexOf("@") + 1, result.length() - 1);
            // Any status containing the digit 1 counts as success. Unknown request types fall
            // through the switch without any action or error.
            if (sResult.contains("1")) {
                switch (sAbout) {
                    case "editUserDetails":
                        userDataProcess(sAnswer);
                        break;
                }
            } else {
                showErrorDialog(result);
            }
        }
    }

    @Override
    public void onTaskCompleted(String value) {
        // The reply is processed before the counter drops, so the save area keeps its busy look
        // while the preferences are written or the error dialog opens.
        processAnswer(value);
        tasksInQueue(false);
    }

    private void tasksInQueue(boolean add) {
        LinearLayout ll = (LinearLayout) findViewById(R.id.ll_save_cont);
        ProgressBar pb=(ProgressBar) findViewById(R.id.progressBar3);
        if (add)
            tasksInQueue++;
        else
            tasksInQueue--;
        // One or more pending requests shows the dimmed green background and the spinner. At zero
        // or below, the normal green returns and the progress bar is removed from the layout.
        if (tasksInQueue >= 1) {
            ll.setBackgroundColor(Color.parseColor("#FF62A176"));
            pb.setVisibility(View.VISIBLE);
        } else {
            ll.setBackgroundColor(Color.parseColor("#0aa73c"));
            pb.setVisibility(View.GONE);

        }
    }
}
