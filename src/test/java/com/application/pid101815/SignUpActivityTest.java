package com.application.pid101815;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.shop.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Sign-up as opened from the login screen: the new user is stored on the shop and on the device.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {

    @Before
    public void setUp() {
        Screens.standIns();
    }

    static SignUpActivity signUp(String name, String family, String email, String pass) {
        // This goes through login's button, so the activity gets the intent login builds.
        Intent fromLogin = SingleItemActivityTest.tap(LoginActivityTest.screen(), R.id.btn_gotoreg);
        SignUpActivity a = Screens.open(SignUpActivity.class, fromLogin);
        ((EditText) a.findViewById(R.id.et_name)).setText(name);
        ((EditText) a.findViewById(R.id.et_family)).setText(family);
        ((EditText) a.findViewById(R.id.et_email)).setText(email);
        ((EditText) a.findViewById(R.id.et_pass)).setText(pass);
        a.findViewById(R.id.ll_signup_cont).performClick();
        Screens.settle();
        return a;
    }

    @Test
    public void signUpFromLoginSavesTheNewUser() {
        SignUpActivity a = signUp("نگار", "کاظمی", "negar@example.com", "negar123");
        assertEquals(a.getString(R.string.welcome) + " نگار کاظمی", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        // The shop holds two users beforehand, so the new one gets id 3 and index 2.
        assertEquals("3", LoginActivityTest.user().getString("id", ""));
        assertEquals("negar@example.com", LoginActivityTest.user().getString("email", ""));
        assertEquals("نگار", ShopServer.users.get(2).fname);
        assertTrue(Screens.overTls("registerUser"));
    }

    @Test
    public void incompleteOrTakenDetailsAreRefused() {
        SignUpActivity a = signUp("نگار", "", "negar@example.com", "negar123");
        assertEquals(a.getString(R.string.all_required_fields_must_be_filled), ShadowToast.getTextOfLatestToast());
        a = signUp("نگار", "کاظمی", "negar@", "negar123");
        assertEquals(a.getString(R.string.email_is_not_valid), ShadowToast.getTextOfLatestToast());
        a = signUp("نگار", "کاظمی", "negar@example.com", "neg");
        assertEquals(a.getString(R.string.password_must_be_longer_than_six), ShadowToast.getTextOfLatestToast());
        // None of the three local refusals reaches the shop.
        assertEquals(0, SingleItemActivityTest.requests("registerUser"));
        // This email is one of the shop's existing users. The refusal text comes from the shop,
        // not from the app's strings.
        a = signUp("سارا", "محمدی", "sara@example.com", "sara1234");
        assertEquals("این ایمیل قبلا ثبت شده است", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShopServer.users.size());
        // A refused sign-up stores no id, so the device stays a guest.
        assertTrue(!LoginActivityTest.user().contains("id"));
    }
}
