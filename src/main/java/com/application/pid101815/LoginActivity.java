/*
 * Signs a user in against the shop's request endpoint and saves the returned profile on the
 * device. onCreate builds the shared toolbar and drawer through Functions, colours the links with
 * the theme colour and wires the show-password box. doLogin checks the email and a password of at
 * least six characters, then requestData starts a cAsyncTask for the login URL. The task calls
 * back onTaskCompleted, which hands the raw answer to processAnswer for splitting and then lowers
 * the in-flight counter. A successful loginUser answer reaches userDataProcess, which writes the
 * profile into the UserInfo preferences and closes the screen. Malformed answers open a
 * full-screen error dialog whose retry button resends lastRequest.
 */
package com.application.pid101815;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.application.pid101815.helpers.Functions;
import com.application.pid101815.helpers.OnTaskCompleted;
import com.application.pid101815.helpers.cAsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements OnTaskCompleted {

    Toolbar toolbar;
    DrawerLayout drawerLayout;
    ActionBarDrawerToggle actionBarDrawerToggle;
    NavigationView navigationView;
    Functions functions;
    /**
     * URL of the most recent request, kept so the error dialog's try-again button can send exactly
     * the same request again.
     */
    String lastRequest = "";
    /**
     * Number of requests in flight; requestData starts a new one only while this is zero, and the
     * value also decides whether the progress overlay is shown.
     */
    int tasksInQueue = 0;

    /**
     * From API 17 on, lays the whole window out right to left; older versions have no layout
     * direction, so the check leaves them unchanged.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void forceRtlIfSupported() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // This first toggle is the one registered as the drawer listener on the next line.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        // The field is then replaced by a second toggle that refreshes the menu items on every
        // drawer state change; this second instance is the one passed to prepareView and synced in
        // onPostCreate.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerStateChanged(int newState) {
                // The functions field is read when the drawer changes state, not when this object
                // is built, so assigning it a few lines below is enough.
                functions.showHideMenuItems(navigationView);
            }
        };
        functions = new Functions(this);
        TextView title = (TextView) findViewById(R.id.tv_title_head);
        ImageButton ibtn_search_head = (ImageButton) findViewById(R.id.ibtn_search_head);
        ImageButton ibn_cart_head = (ImageButton) findViewById(R.id.ibtn_cart_head);
        ImageButton ibtn_show_drawer = (ImageButton) findViewById(R.id.ibtn_show_drawer);
        TextView tv_cart_count = (TextView) findViewById(R.id.tv_cart_count);
        Window window = this.getWindow();
        // Needs functions to exist, so it must follow the line above; the navigation view is
        // passed twice because the method takes it in two argument positions.
        functions.prepareView(toolbar, navigationView, title, ibtn_search_head, ibn_cart_head, ibtn_show_drawer, navigationView, drawerLayout, tv_cart_count, actionBarDrawerToggle, window);
        title.setText(getString(R.string.login2));
        final CheckBox chbox = (CheckBox) findViewById(R.id.chbox_showpass);
        chbox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EditText pass = (EditText) findViewById(R.id.et_pass);
                // Switches the password field's input type on each click, based on the box's state
                // right after the click.
                if (chbox.isChecked()) {
                    pass.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
        Button btn_forgetpass = (Button) findViewById(R.id.btn_forgetpass);
        // ORs in the underline flag so the button's existing paint flags are kept.
        btn_forgetpass.setPaintFlags(btn_forgetpass.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        Button btn_gotoreg = (Button) findViewById(R.id.btn_gotoreg);
        btn_gotoreg.setPaintFlags(btn_gotoreg.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Runs last because it needs functions to read the theme colour.
        setColors();
    }

    private void setColors() {
        String color = functions.getThemeColor();
        // The parsed array is read as red, green and blue at indexes 0, 1 and 2, so it must hold
        // at least three values.
        int rgbcolor[] = Functions.parseColor(color);
        ((Button) findViewById(R.id.btn_gotoreg)).setTextColor(Color.rgb(rgbcolor[0], rgbcolor[1], rgbcolor[2]));
        findViewById(R.id.separator1).setBackgroundColor(Color.rgb(rgbcolor[0], rgbcolor[1], rgbcolor[2]));
        findViewById(R.id.separator2).setBackgroundColor(Color.rgb(rgbcolor[0], rgbcolor[1], rgbcolor[2]));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Brings the drawer indicator in line with the drawer's open or closed state once the view
        // state has been restored.
        actionBarDrawerToggle.syncState();
    }

    @Override
    public void onBackPressed() {
        // Closes the screen instead of going through the default back handling.
        this.finish();
    }

    /**
     * Parses the loginUser payload as a JSON object. getString throws JSONException for any
     * missing key, so every field listed below must be present. Nothing is saved unless all the
     * reads succeed, because the preferences are written only after the last read.
     */
    private void userDataProcess(String sAnswer) {
        String fname = "", lname = "";
        String id, mobile, tel, city_id, province_id, address, code_posti;
        JSONObject reader;
        try {
            reader = new JSONObject(sAnswer);
            id = reader.getString("id");
            fname = reader.getString("fname");
            lname = reader.getString("lname");
            mobile = reader.getString("mobile");
            tel = reader.getString("tel");
            city_id = reader.getString("city_id");
            province_id = reader.getString("province_id");
            address = reader.getString("address");
            code_posti = reader.getString("code_posti");
            // The value is thrown away, but a payload without a cart key still throws and ends in
            // the error dialog.
            reader.getString("cart");
            SharedPreferences sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("id", id);
            editor.putString("fname", fname);
            editor.putString("lname", lname);
            editor.putString("mobile", mobile);
            editor.putString("tel", tel);
            editor.putString("city_id", city_id);
            editor.putString("province_id", province_id);
            editor.putString("address", address);
            editor.putString("code_posti", code_posti);
            // The stored email is the one typed into the form, trimmed, not a value taken from the
            // answer.
            editor.putString("email", ((EditText) findViewById(R.id.et_email)).getText().toString().trim());
            // commit writes synchronously, so the profile is on disk before the toast and finish
            // below run.
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
            // Passing "1" picks the cannot-find-server message, because showErrorDialog treats
            // only "2" as a connection error.
            showErrorDialog("1");
            return;
        }
        String s = getString(R.string.welcome) + " " + fname + " " + lname;
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
        // Reached only after a successful save; a parse failure returns above and leaves the login
        // screen open.
        this.finish();
    }

    public void gotoForgetPass(View view) {
        Intent i = new Intent(this, PassRestActivity.class);
        startActivity(i);
        // Finishing here keeps the login screen off the back stack while the reset screen is
        // shown.
        this.finish();
    }

    /**
     * Button click handler. Both fields are trimmed before checking. The email is checked before
     * the password, so only the first problem is flagged: "abc12" is rejected for length only when
     * the email is valid, since 5 is less than 6.
     */
    public void doLogin(View view) {
        String email = ((EditText) findViewById(R.id.et_email)).getText().toString().trim();
        String pass = ((EditText) findViewById(R.id.et_pass)).getText().toString().trim();

        if (!Functions.emailValidation(email)) {
            ((EditText) findViewById(R.id.et_email)).setHintTextColor(Color.RED);
            findViewById(R.id.separator1).setBackgroundColor(Color.RED);
            Toast.makeText(this, R.string.email_is_not_valid, Toast.LENGTH_LONG).show();
        } else if (pass.length() < 6) {
            ((EditText) findViewById(R.id.et_pass)).setHintTextColor(Color.RED);
            findViewById(R.id.separator2).setBackgroundColor(Color.RED);
            Toast.makeText(this, R.string.password_must_be_longer_than_six, Toast.LENGTH_LONG).show();
        } else {
            // Uri.encode percent-escapes the email and password so characters such as '&' or '+'
            // cannot break the query string; the session id is appended without encoding.
            String url = "https://shop.example/mobile/m_requests.php?app=yes&t=loginUser&email=" + Uri.encode(email) + "&pass=" + Uri.encode(pass) + "&sid=" + Functions.sid;
            requestData(url);
        }
    }

    /**
     * Silently drops the call while a request is in flight. The counter is raised before execute
     * so that a second tap arrives to find it already nonzero.
     */
    private void requestData(String uri) {
        if (tasksInQueue <= 0) {
            tasksInQueue(true);
            lastRequest = uri;
            cAsyncTask task = new cAsyncTask(this, getBaseContext());
            task.execute(uri);
        }
    }

    /**
     * Shows a full-screen error page. A result of "2" gets the connection-error text and a
     * shortcut to system settings; any other value gets the cannot-find-server text.
     */
    private void showErrorDialog(String result) {
        String message;
        if (result.equals("2"))
            message = getString(R.string.error_in_internet_connection);
        else
            message = getString(R.string.cannot_find_server);
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.error);
        dialog.findViewById(R.id.rl_error_cont).setBackgroundColor(Color.parseColor("#ffffff"));
        ((TextView) dialog.findViewById(R.id.tv_error)).setText(message);
        // Not cancelable, so the dialog can only be closed by the key listener or the retry button
        // below.
        dialog.setCancelable(false);
        dialog.show();
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                // Back both closes the dialog and finishes the activity, leaving the login flow
                // entirely.
                if (i == KeyEvent.KEYCODE_BACK) {
                    LoginActivity.this.finish();
                    dialog.dismiss();
                }
                // Returning true for every key consumes all key events while the dialog is up, not
                // only back.
                return true;
            }
        });
        dialog.findViewById(R.id.btn_try_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This dialog opens inside processAnswer, before onTaskCompleted lowers the
                // counter, but a click can only arrive after that callback has returned. By then
                // the counter is back to zero, so the retry is not dropped.
                requestData(lastRequest);
                dialog.dismiss();
            }
        });
        if (result.equals("2")) {
            LinearLayout ll_check_net_settings = (LinearLayout) dialog.findViewById(R.id.ll_check_net_settings);
            ll_check_net_settings.setVisibility(View.VISIBLE);
            ll_check_net_settings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(Settings.ACTION_SETTINGS);
                    startActivity(i);
                }
            });
        }
    }

    // Server answers are formatted as "<result>#<request type>@<payload>" followed by one trailing character
    void processAnswer(String result) {
        // Example: "1#loginUser@{...}x" splits into result "1", type "loginUser" and payload
        // "{...}", with the trailing x removed. When there is no '@', indexOf returns -1, which is
        // below place, so that case also goes to the error dialog.
        int place = result.indexOf("#");
        if (place == -1 || result.indexOf("@") < place) {
            showErrorDialog(result);
        } else {
            String sResult = result.substring(0, result.indexOf("#"));
            String sAbout = result.substring(result.indexOf("#") + 1, result.indexOf("@"));
            String sAnswer = result.substring(result.indexOf("@") + 1, result.length() - 1);
            // contains("1") accepts any result text holding a 1, not only the exact string "1";
            // unknown request types are ignored.
            if (sResult.contains("1")) {
                switch (sAbout) {
                    case "loginUser":
                        userDataProcess(sAnswer);
                        break;
                    default:
                        break;
                }
            } else {
                // On a non-success result the payload is shown as a toast instead of the error
                // dialog.
                functions.toastError(sAnswer);
            }
        }
    }

    @Override
    public void onTaskCompleted(String value) {
        // The answer is processed before the counter drops, so the overlay stays visible while the
        // answer is handled.
        processAnswer(value);
        tasksInQueue(false);
    }

    /**
     * Raises or lowers the in-flight counter and redraws the container: a darker background and a
     * visible spinner while one or more requests run, otherwise the normal green with the spinner
     * removed.
     */
    private void tasksInQueue(boolean add) {
        LinearLayout ll = (LinearLayout) findViewById(R.id.ll_login_cont);
        ProgressBar pb = (ProgressBar) findViewById(R.id.progressBar3);
        if (add)
            tasksInQueue++;
        else
            tasksInQueue--;
        if (tasksInQueue >= 1) {
            ll.setBackgroundColor(Color.parseColor("#FF62A176"));
            pb.setVisibility(View.VISIBLE);
        } else {
            ll.setBackgroundColor(Color.parseColor("#0aa73c"));
            pb.setVisibility(View.GONE);
        }
    }

    public void gotoRegister(View view) {
        Intent i = new Intent(this, SignUpActivity.class);
        startActivity(i);
        // Finishing keeps the login screen off the back stack behind sign-up.
        this.finish();
    }
}
