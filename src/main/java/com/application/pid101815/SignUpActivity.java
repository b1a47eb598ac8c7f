package com.application.pid101815;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers a user with the shop (t=registerUser) and, like LoginActivity, keeps the answer in
 * "UserInfo". The answer is loginUser's: 1#registerUser@{"id":..,"fname":..,...}, or
 * 0#registerUser@message.
 */
public class SignUpActivity extends AppCompatActivity implements OnTaskCompleted {

    Toolbar toolbar;
    DrawerLayout drawerLayout;
    ActionBarDrawerToggle actionBarDrawerToggle;
    NavigationView navigationView;
    Functions functions;
    String lastRequest = "";
    /**
     * Number of requests still running. requestData starts a new one only at zero, so repeated
     * taps send a single registration.
     */
    int tasksInQueue = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("ss :", "SignUpActivity - onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        // The callback reads functions, which is assigned below. It only fires after onCreate
        // returns.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerStateChanged(int newState) {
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
        functions.prepareView(toolbar, navigationView, title, ibtn_search_head, ibn_cart_head, ibtn_show_drawer, navigationView, drawerLayout, tv_cart_count, actionBarDrawerToggle, window);
        title.setText(R.string.nav_sign_up);
        // The separators start in the theme colour, and a failed check in doSignUp turns one red.
        // The first three entries of parseColor's result are used as red, green and blue.
        int[] rgb = Functions.parseColor(functions.getThemeColor());
        for (int id : new int[]{R.id.separator1, R.id.separator2, R.id.separator3, R.id.separator4})
            findViewById(id).setBackgroundColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        actionBarDrawerToggle.syncState();
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }

    public void doSignUp(View view) {
        Log.i("ss :", "SignUpActivity - doSignUp");
        String fname = ((EditText) findViewById(R.id.et_name)).getText().toString().trim();
        String lname = ((EditText) findViewById(R.id.et_family)).getText().toString().trim();
        String email = ((EditText) findViewById(R.id.et_email)).getText().toString().trim();
        // The password is trimmed too, so "  abcde " counts as 5 characters and is rejected.
        String pass = ((EditText) findViewById(R.id.et_pass)).getText().toString().trim();

        // Checks run in this order, and only the first failure is flagged and toasted.
        if (fname.length() == 0 || lname.length() == 0) {
            // When both names are empty, only the first name's separator turns red.
            findViewById(fname.length() == 0 ? R.id.separator1 : R.id.separator2).setBackgroundColor(Color.RED);
            Toast.makeText(this, R.string.all_required_fields_must_be_filled, Toast.LENGTH_LONG).show();
        } else if (!Functions.emailValidation(email)) {
            findViewById(R.id.separator3).setBackgroundColor(Color.RED);
            Toast.makeText(this, R.string.email_is_not_valid, Toast.LENGTH_LONG).show();
        } else if (pass.length() < 6) {
            findViewById(R.id.separator4).setBackgroundColor(Color.RED);
            Toast.makeText(this, R.string.password_must_be_longer_than_six, Toast.LENGTH_LONG).show();
        } else {
            // Each value goes through Uri.encode so a "&" or a space cannot break the query. For
            // example, "a&b" is sent as "a%26b".
            requestData("https://shop.example/mobile/m_requests.php?app=yes&t=registerUser&fname=" + Uri.encode(fname) + "&lname=" + Uri.encode(lname)
                    + "&email=" + Uri.encode(email) + "&pass=" + Uri.encode(pass) + "&sid=" + Functions.sid);
        }
    }

    private void userDataProcess(String sAnswer) {
        String fname = "", lname = "";
        try {
            // Every field is read before commit, so one missing key throws before anything is
            // stored. The welcome toast and finish still follow, with whatever names were read,
            // possibly empty.
            JSONObject reader = new JSONObject(sAnswer);
            fname = reader.getString("fname");
            lname = reader.getString("lname");
            SharedPreferences.Editor editor = getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit();
            editor.putString("id", reader.getString("id"));
            editor.putString("fname", fname);
            editor.putString("lname", lname);
            editor.putString("mobile", reader.getString("mobile"));
            editor.putString("tel", reader.getString("tel"));
            editor.putString("city_id", reader.getString("city_id"));
            editor.putString("province_id", reader.getString("province_id"));
            editor.putString("address", reader.getString("address"));
            editor.putString("code_posti", reader.getString("code_posti"));
            // The email comes from the form, not from the answer.
            editor.putString("email", ((EditText) findViewById(R.id.et_email)).getText().toString().trim());
            // commit() writes synchronously, so screens opened after this one see the new user.
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Toast.makeText(this, getString(R.string.welcome) + " " + fname + " " + lname, Toast.LENGTH_SHORT).show();
        this.finish();
    }

    private void requestData(String uri) {
        // A second request is refused while one is running; the retry button goes through here
        // too.
        if (tasksInQueue <= 0) {
            tasksInQueue(true);
            lastRequest = uri;
            cAsyncTask task = new cAsyncTask(this, getBaseContext());
            task.execute(uri);
        }
    }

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
        dialog.setCancelable(false);
        dialog.show();
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_BACK) {
                    SignUpActivity.this.finish();
                    dialog.dismiss();
                }
                return true;
            }
        });
        dialog.findViewById(R.id.btn_try_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
                    startActivity(new Intent(Settings.ACTION_SETTINGS));
                }
            });
        }
    }

    // Server answers are formatted as "<result>#<request type>@<payload>" followed by one trailing character
    void processAnswer(String result) {
        Log.i("ss :", "SignUpActivity - processAnswer - " + result);
        if (result.indexOf("#") == -1 || result.indexOf("@") < result.indexOf("#")) {
            showErrorDialog(result);
        } else {
            String sResult = result.substring(0, result.indexOf("#"));
            String sAbout = result.substring(result.indexOf("#") + 1, result.indexOf("@"));
            String sAnswer = result.substring(result.indexOf("@") + 1, result.length() - 1);
            if (sResult.contains("1")) {
                // Success answers about other request types are ignored.
                if (sAbout.equals("registerUser"))
                    userDataProcess(sAnswer);
            } else {
                // Any result without "1" shows the server's own message from the payload, as in
                // 0#registerUser@message.
                functions.toastError(sAnswer);
            }
        }
    }

    @Override
    public void onTaskCompleted(String value) {
        // Decremented before processing, so a retry from the error dialog is not refused.
        tasksInQueue(false);
        processAnswer(value);
    }

    /**
     * Shares its name with the counter. It counts up or down and switches the form between busy
     * (dimmer tint, progress shown) and idle.
     */
    private void tasksInQueue(boolean add) {
        LinearLayout ll = (LinearLayout) findViewById(R.id.ll_signup_cont);
        ProgressBar pb = (ProgressBar) findViewById(R.id.pb_signup);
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
}
