/*
 * Collects a comment on one product and sends it to the server as a GET request with URL-encoded
 * parameters. onCreate sets up the shared header and drawer and reads the product id from the
 * "Pid" extra; for a logged-in user it also fills name, email and phone from the stored user info.
 * prepareComment encodes the fields, validation checks name and message, and requestData starts a
 * cAsyncTask with this activity as its listener. The reply returns through onTaskCompleted to
 * processAnswer, which shows a success toast or an error dialog whose retry resends lastRequest.
 * The tasksInQueue counter gates new requests and drives the busy indicator.
 */
package com.application.pid101815;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.application.pid101815.helpers.Functions;
import com.application.pid101815.helpers.OnTaskCompleted;
import com.application.pid101815.helpers.cAsyncTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class SendCommentActivity extends AppCompatActivity implements OnTaskCompleted{

    Functions functions;

    /**
     * Product id taken from the "Pid" extra. It stays 0 when the intent carries no extras.
     */
    int pid;

    /**
     * 0 for guests, replaced by the stored user id when logged in.
     */
    int uid=0;

    DrawerLayout drawerLayout;
    ActionBarDrawerToggle actionBarDrawerToggle;
    NavigationView navigationView;

    Toolbar toolbar;


    /**
     * Full URL of the latest request, kept so the error dialog's retry can resend it.
     */
    String lastRequest = "";
    /**
     * Number of requests in flight. requestData starts a new one only when this is 0 or less.
     */
    int tasksInQueue = 0;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void forceRtlIfSupported() {
        //force right to left layout
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_comment);

        //drawer
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        actionBarDrawerToggle = new ActionBarDrawerToggle(this,drawerLayout,toolbar,R.string.drawer_open,R.string.drawer_close);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        navigationView =(NavigationView)findViewById(R.id.navigation_view);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        // The field is replaced by a second toggle whose drawer-state callback refreshes the menu
        // items. This second toggle is the one passed to prepareView and synced in onPostCreate.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this,drawerLayout,toolbar,R.string.drawer_open,R.string.drawer_close){
            @Override
            public void onDrawerStateChanged(int newState) {
                functions.showHideMenuItems(navigationView);
            }
        };

        functions = new Functions(this);

        TextView title = (TextView)findViewById(R.id.tv_title_head);
        ImageButton ibtn_search_head = (ImageButton)findViewById(R.id.ibtn_search_head);
        ImageButton ibn_cart_head = (ImageButton)findViewById(R.id.ibtn_cart_head);
        ImageButton ibtn_show_drawer = (ImageButton)findViewById(R.id.ibtn_show_drawer);
        TextView tv_cart_count = (TextView)findViewById(R.id.tv_cart_count);
        Window window = getWindow();

        functions.prepareView(toolbar, navigationView, title, ibtn_search_head, ibn_cart_head, ibtn_show_drawer, navigationView, drawerLayout, tv_cart_count, actionBarDrawerToggle, window);


        title.setText(R.string.send_comment);
        ibtn_search_head.setVisibility(View.GONE);

        //get intent
        Bundle extras = getIntent().getExtras();
        // finish() does not return from onCreate, so without extras the rest of setup still runs
        // with pid at 0.
        if(extras!=null){
            pid = extras.getInt("Pid");
        }else{
            finish();
        }

        if(functions.isUserLogin()) {
            HashMap<String, String> userInfo = functions.getUserInfo();
            // The stored id is parsed as an int and later sent as the uid parameter.
            uid = Integer.parseInt(userInfo.get("id"));
            ((EditText) findViewById(R.id.et_name)).setText(userInfo.get("fname") + " " + userInfo.get("lname"));
            ((EditText) findViewById(R.id.et_email)).setText(userInfo.get("email"));
            ((EditText) findViewById(R.id.et_contact_number)).setText(userInfo.get("mobile"));
        }
        setColors();
    }
    /**
     * Five separators take the theme colour. validation later turns separator1 (name) and
     * separator5 (message) red.
     */
    private void setColors(){
        String color = functions.getThemeColor();
        int[] rgb = Functions.parseColor(color);

        findViewById(R.id.separator1).setBackgroundColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
        findViewById(R.id.separator2).setBackgroundColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
        findViewById(R.id.separator3).setBackgroundColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
        findViewById(R.id.separator4).setBackgroundColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
        findViewById(R.id.separator5).setBackgroundColor(Color.rgb(rgb[0], rgb[1], rgb[2]));

    }
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        actionBarDrawerToggle.syncState();
    }
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Click handler for the send button. Each field is URL-encoded as UTF-8, so "a b&c" becomes
     * "a+b%26c". UTF-8 is a charset every Java platform must support, so the catch branch that
     * would leave nulls is not taken.
     */
    public void prepareComment(View view) {

        EditText et_name = ((EditText) findViewById(R.id.et_name));
        EditText et_message = ((EditText) findViewById(R.id.et_message));
        EditText et_email = ((EditText) findViewById(R.id.et_email));
        EditText et_website = ((EditText) findViewById(R.id.et_website));
        EditText et_contact_number = ((EditText) findViewById(R.id.et_contact_number));

        String name=null;
        String message=null;
        String email=null;
        String contact_number=null;
        String website=null;

        try {
            name = URLEncoder.encode(et_name.getText().toString(),"UTF-8");
            message = URLEncoder.encode(et_message.getText().toString(),"UTF-8");
            email = URLEncoder.encode(et_email.getText().toString(),"UTF-8");
            contact_number = URLEncoder.encode(et_contact_number.getText().toString(),"UTF-8");
            website = URLEncoder.encode(et_website.getText().toString(),"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The encoded strings are what gets checked. An empty field encodes to an empty string, so
        // length 0 still means empty.
        boolean v = validation(name,message);

        // Only name and message are required. Email, phone and website are sent even when empty.
        if(v){
            requestData("https://shop.example/mobile/m_requests.php?app=yes&t=sendcomment&sid="+Functions.sid+"&pid="+pid+"&uid="+uid+"&name="+name+"&message="+message+"&email="+email+"&contact_number="+contact_number+"&website="+website);
        }

    }


    /**
     * Both checks always run, so both fields can be marked at once. When both are empty, focus
     * ends on the message field because its requestFocus comes last. The error label is only shown
     * here and is never hidden again.
     */
    private boolean validation(String name,String message){

        boolean valid = true;

        TextView error = (TextView) findViewById(R.id.tv_form_error_lbl);
        boolean hasError = false;
        if (name.length() <1 ) {
            EditText et_name = (EditText) findViewById(R.id.et_name);
            et_name.requestFocus();
            error.setVisibility(View.VISIBLE);
            et_name.setHintTextColor(Color.RED);
            findViewById(R.id.separator1).setBackgroundColor(Color.RED);
            hasError=true;
        }
        if(message.length() <1){
            EditText et_message = (EditText) findViewById(R.id.et_message);
            et_message.requestFocus();
            error.setVisibility(View.VISIBLE);
            et_message.setHintTextColor(Color.RED);
            findViewById(R.id.separator5).setBackgroundColor(Color.RED);
            hasError=true;
        }

        if(hasError){
            valid = false;
        }
        return valid;

    }
    @Override
    public void onResume(){
        super.onResume();
        TextView tv_cart_count = (TextView)findViewById(R.id.tv_cart_count);
        functions.viewCartBadge(tv_cart_count,this);
    }
    /**
     * A call made while a request is in flight is dropped. Otherwise the counter goes up first,
     * the URL is saved for retry, and the task runs with this activity as its OnTaskCompleted
     * listener.
     */
    private void requestData(String uri) {
        if(tasksInQueue<=0) {
            tasksInQueue(true);

            lastRequest = uri;
            cAsyncTask task = new cAsyncTask(this, getBaseContext());
            task.execute(uri);
        }

    }
    /**
     * A result of exactly "2" selects the connection message and the settings shortcut. Any other
     * text gets the server message.
     */
    private void showErrorDialog(String result) {

        String message;
        if (result.equals("2")) {
            message = getString(R.string.error_in_internet_connection);
        } else {
            message = getString(R.string.cannot_find_server);
        }

        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.error);

        dialog.findViewById(R.id.rl_error_cont).setBackgroundColor(Color.parseColor("#ffffff"));
        TextView tv_error = (TextView) dialog.findViewById(R.id.tv_error);
        tv_error.setText(message);
        dialog.setCancelable(false);
        dialog.show();

        // The dialog cannot be cancelled, and this listener consumes every key by returning true.
        // Back closes both the dialog and the activity.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    finish();
                    dialog.dismiss();
                }
                return true;
            }
        });

        View btn_try_again = dialog.findViewById(R.id.btn_try_again);
        btn_try_again.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // By the time this is clicked, onTaskCompleted has already decremented the
                // counter, so the retry is not blocked by requestData's check.
                requestData(lastRequest);
                dialog.dismiss();
            }
        });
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
    /**
     * Expects replies shaped as status#about@text followed by one trailing character. A missing
     * '#', or an '@' before it, goes to the error dialog; a missing '@' counts too, because
     * indexOf then gives -1. For "1#sendcomment@done." the parts are "1", "sendcomment" and
     * "done".
     */
    void processAnswer(String result) {
        String sResult,sAbout;

        int sharpPlace = result.indexOf("#");

        if (sharpPlace == -1 || result.indexOf("@") < sharpPlace) {
            showErrorDialog(result);
        } else {
            sResult = result.substring(0, result.indexOf("#"));
            sAbout = result.substring(result.indexOf("#") + 1, result.indexOf("@"));
            String textResult = result.substring(result.indexOf("@") + 1, result.length() - 1);

            // Any status containing the digit 1 counts as success. Only the sendcomment topic
            // triggers an action; a successful reply with any other topic does nothing.
            if(sResult.contains("1")) {
                switch (sAbout){
                    case "sendcomment":
                        Toast.makeText(getBaseContext(),getString(R.string.your_comment_registered_successfully),Toast.LENGTH_LONG).show();
                        finish();
                        break;
                }
            }
            else{
                showErrorDialog(result);
            }
        }
    }

    /**
     * The answer is handled before the counter drops, so an error dialog opens while the busy
     * indicator is still on. The decrement then switches the indicator off.
     */
    @Override
    public void onTaskCompleted(String result) {
        processAnswer(result);
        tasksInQueue(false);
    }
    /**
     * Moves the in-flight counter up or down. At 1 or more it shows the busy background and the
     * progress bar; otherwise it restores the idle background and hides the bar.
     */
    private void  tasksInQueue(boolean add){
        LinearLayout ll = (LinearLayout)findViewById(R.id.ll_sendCom_cont);
        ProgressBar pb = (ProgressBar)findViewById(R.id.progressBar3);
        if(add) {
            tasksInQueue++;
        }else{
            tasksInQueue--;
        }
        if(tasksInQueue>=1){
            ll.setBackgroundColor(Color.parseColor("#FF62A176"));
            pb.setVisibility(View.VISIBLE);
        }else{
            ll.setBackgroundColor(Color.parseColor(
                    "#0aa73c"));
            pb.setVisibility(View.GONE);
        }
    }
}
