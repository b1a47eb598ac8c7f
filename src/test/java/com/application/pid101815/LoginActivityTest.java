package com.application.pid101815;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() {
        Screens.standIns();
    }

    /** The login screen as the drawer's login entry opens it. */
    static LoginActivity screen() {
        return Screens.open(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
    }

    /**
     * Fills both fields and taps the login button as a user would, then settles so the request and
     * its answer are done before the caller checks toasts or preferences.
     */
    static LoginActivity login(String email, String pass) {
        LoginActivity a = screen();
        ((EditText) a.findViewById(R.id.et_email)).setText(email);
        ((EditText) a.findViewById(R.id.et_pass)).setText(pass);
        a.findViewById(R.id.ll_login_cont).performClick();
        Screens.settle();
        return a;
    }

    /**
     * This is the preferences file the app keeps the signed-in user in. Mode 0 is MODE_PRIVATE.
     */
    static SharedPreferences user() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", 0);
    }

    @Test
    public void loginSavesTheUser() {
        LoginActivity a = login("ali@example.com", "123456");
        assertEquals(a.getString(R.string.welcome) + " علی رضایی", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        assertEquals("1", user().getString("id", ""));
        assertEquals("ali@example.com", user().getString("email", ""));
        assertEquals("8", user().getString("province_id", ""));
        assertEquals("1", user().getString("city_id", ""));
        // The login request has to go over TLS, since it carries the password.
        assertTrue(Screens.overTls("loginUser"));
    }

    @Test
    public void badEmailShortOrWrongPasswordIsRefused() {
        // An email without an at sign fails the local check.
        LoginActivity a = login("ali.example.com", "123456");
        assertEquals(a.getString(R.string.email_is_not_valid), ShadowToast.getTextOfLatestToast());
        // Five characters fail the length check, while six pass, as the first test shows.
        a = login("ali@example.com", "12345");
        assertEquals(a.getString(R.string.password_must_be_longer_than_six), ShadowToast.getTextOfLatestToast());
        // Both local refusals happen before any request is made, so the server never saw a login.
        assertEquals(0, SingleItemActivityTest.requests("loginUser"));
        // This one passes the local checks, so the server refuses it: the screen stays open and no
        // user is saved.
        a = login("ali@example.com", "1234567");
        assertEquals("رمز عبور اشتباه است", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertFalse(user().contains("id"));
    }
}
