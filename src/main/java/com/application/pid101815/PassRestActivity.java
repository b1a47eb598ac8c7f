/*
 * Shows a password-reset form: the user enters an email, and a valid one is sent as a GET request
 * through cAsyncTask, whose result comes back through onTaskCompleted into processAnswer. The
 * tasksInQueue counter, changed only through the method of the same name, lets just one request
 * run at a time and switches the loading look on and off. lastRequest keeps the last URL so the
 * error dialog's retry button can send it again. Toolbar, drawer and header setup is handed to the
 * Functions helper.
 */
package com.application.pid101815;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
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

public class PassRestActivity extends AppCompatActivity implements OnTaskCompleted {
    ActionBarDrawerToggle actionBarDrawerToggle;
    Toolbar toolbar;
    DrawerLayout drawerLayout;
    NavigationView navigationView;

    String lastRequest = "";
    int tasksInQueue = 0;

    Functions functions;


    /**
     * Sets the whole window's layout direction to right-to-left; the version check matters because
     * setLayoutDirection does not exist below API 17.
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
        setContentView(R.layout.activity_pass_rest);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        navigationView = (NavigationView) findViewById(R.id.navigation_view);

        getSupportActionBar().setDisplayShowHomeEnabled(false);
        // This subclass replaces the toggle held in the field, so this one is passed to
        // prepareView and synced in onPostCreate. functions is still null here but is assigned
        // below, before onCreate returns and any drawer callback can run.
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
        Window window = getWindow();
        functions.prepareView(toolbar, navigationView, title, ibtn_search_head, ibn_cart_head, ibtn_show_drawer, navigationView
                , drawerLayout, tv_cart_count, actionBarDrawerToggle, window);


        setColors();
        title.setText(R.string.reset_password);
    }


    /**
     * Tints the separator under the email field with the theme color, taking the first three ints
     * from Functions.parseColor as red, green and blue.
     */
    private void setColors() {
        String color = functions.getThemeColor();
        int[] rgb = Functions.parseColor(color);
        findViewById(R.id.separator1).setBackgroundColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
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

    /*
        this method will call webservice to send a reset password email to the user
     */
    public void resetPassword(View view) {
        // The email is trimmed before validation and URL-encoded before it is added to the query
        // string.
        String email = ((EditText) findViewById(R.id.et_email)).getText().toString().trim();
        if (!Functions.emailValidation(email)) {
            ((EditText) findViewById(R.id.et_email)).setHintTextColor(Color.RED);
            findViewById(R.id.separator1).setBackgroundColor(Color.RED);
            Toast.makeText(PassRestActivity.this, R.string.email_is_not_valid, Toast.LENGTH_LONG).show();
        } else {
            // The session id from Functions.sid is sent along with the email.
            requestData("https://shop.example/mobile/m_requests.php?app=yes&t=resetPass&email=" + Uri.encode(email) + "&sid=" + Functions.sid);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        //update number of products in cart on head
        TextView tv_cart_count = (TextView) findViewById(R.id.tv_cart_count);
        // Runs on every return to the screen, so the header cart badge is refreshed after other
        // screens change the cart.
        functions.viewCartBadge(tv_cart_count, this);
    }

    /*
   this method will request data to web services
    */
    private void requestData(String uri) {
        // A new request is dropped while one is still pending. The counter is raised before
        // execute, so a second tap during the request does nothing.
        if (tasksInQueue <= 0) {
            tasksInQueue(true);
            lastRequest = uri;
            cAsyncTask task = new cAsyncTask(PassRestActivity.this, getBaseContext());
            task.execute(uri);
        }
    }

    /*
       this method will show a dialog showing eror message to user
     */
    private void showErrorDialog(String result) {
        String message;
        // "2" is the only result treated as a connection failure; any other unparseable result is
        // shown as the server not being found.
        if (result.equals("2")) {
            message = getString(R.string.error_in_internet_connection);
        } else {
            message = getString(R.string.cannot_find_server);
        }
        final Dialog dialog = new Dialog(PassRestActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.error);
        dialog.findViewById(R.id.rl_error_cont).setBackgroundColor(Color.parseColor("#ffffff"));
        ((TextView) dialog.findViewById(R.id.tv_error)).setText(message);
        // Not cancelable, so the dialog closes only through the back key handler or the retry
        // button.
        dialog.setCancelable(false);
        dialog.show();
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) { // back closes the screen
                    finish();
                    dialog.dismiss();
                }
                // Returning true consumes every key, not just back.
                return true;
            }
        });

        dialog.findViewById(R.id.btn_try_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time the user can tap this, onTaskCompleted has already lowered the
                // counter, so requestData accepts the retry.
                requestData(lastRequest);
                dialog.dismiss();
            }
        });
        // Only connection failures get the link that opens the device settings.
        if (result.equals("2")) {
            LinearLayout ll_check_net_settings = dialog.findViewById(R.id.ll_check_net_settings);
            ll_check_net_settings.setVisibility(View.VISIBLE);
            ll_check_net_settings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent net_setting = new Intent(Settings.ACTION_SETTINGS);
                    startActivity(net_setting);
                }
            });
        }
    }

    /*
      this method will proccess async task answer
   */
    void processAnswer(String result) {
        int sharpPlace = result.indexOf("#");
        // The answer is expected as result#about@message plus one final character. A missing '#'
        // goes to the error dialog. A missing '@' does too, because indexOf then returns -1, which
        // is below any '#' position.
        if (sharpPlace == -1 || result.indexOf("@") < sharpPlace) {
            showErrorDialog(result);
        } else {
            String sResult = result.substring(0, result.indexOf("#"));
            String sAbout = result.substring(result.indexOf("#") + 1, result.indexOf("@"));
            // The final character is dropped. For "1#resetPass@Sent!x", '#' is at 1 and '@' at 11,
            // giving sResult "1", sAbout "resetPass" and sAnswer "Sent!".
            String sAnswer = result.substring(result.indexOf("@") + 1, result.length() - 1);

            // "1" is tested before "0", so a result containing both counts as success.
            if (sResult.contains("1")) {
                switch (sAbout) {
                    case "resetPass":
                        functions.toastSuccess(sAnswer);
                        break;
                }

            } else if (sResult.contains("0")) {
                functions.toastError(sAnswer);
            } else {
                showErrorDialog(result);
            }
        }
    }

    @Override
    public void onTaskCompleted(String value) {
        // The answer is handled before the counter is lowered, so the loading look stays on while
        // the toast or error dialog is being shown.
        processAnswer(value);
        tasksInQueue(false);
    }

    /*
    keep track of tasks active in async task queue and show loading if need
    @param add true if adding a task and false if a task finished
     */
    private void tasksInQueue(boolean add) {
        LinearLayout ll = (LinearLayout) findViewById(R.id.ll_rest_cont);
        ProgressBar pb = (ProgressBar) findViewById(R.id.progressBar3);
        if (add) {
            tasksInQueue++;
        } else {
            tasksInQueue--;
        }
        // One or more pending tasks tint the container and show the progress bar. Zero or below
        // restores the normal color and hides the bar.
        if (tasksInQueue >= 1) {
            ll.setBackgroundColor(Color.parseColor("#FF62A176"));
            pb.setVisibility(View.VISIBLE);
        } else {
            ll.setBackgroundColor(Color.parseColor("#0aa73c"));
            pb.setVisibility(View.GONE);
        }
    }
}
