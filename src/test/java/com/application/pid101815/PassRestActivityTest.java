package com.application.pid101815;

import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.shop.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PassRestActivityTest {

    @Before
    public void setUp() {
        Screens.standIns();
    }

    /**
     * Reaches the reset screen through the login screen's forgot-password button, submits the
     * email and settles until the answer is in.
     */
    static PassRestActivity reset(String email) {
        PassRestActivity a = Screens.open(PassRestActivity.class,
                SingleItemActivityTest.tap(LoginActivityTest.screen(), R.id.btn_forgetpass));
        ((EditText) a.findViewById(R.id.et_email)).setText(email);
        a.findViewById(R.id.ll_rest_cont).performClick();
        Screens.settle();
        return a;
    }

    @Test
    public void resetMailIsSentForAKnownEmail() {
        reset("ali@example.com");
        assertEquals("پیوند تغییر رمز عبور به ایمیل شما فرستاده شد", ShadowToast.getTextOfLatestToast());
        // The server recorded exactly one reset, and it was for that email.
        assertEquals("[ali@example.com]", ShopServer.passwordResets.toString());
        reset("ali+shop@example.com"); // the plus is sent as a plus, not as a space
        // Uri.encode turns the plus into %2B. A raw plus in a query string would be read as a
        // space and change the address.
        assertTrue(ShopServer.lastRequest, ShopServer.lastRequest.contains("&email=" + Uri.encode("ali+shop@example.com") + "&"));
    }

    @Test
    public void badOrUnknownEmailIsRefused() {
        PassRestActivity a = reset("ali@example");
        assertEquals(a.getString(R.string.email_is_not_valid), ShadowToast.getTextOfLatestToast());
        // The format check runs before any request, so nothing was sent.
        assertEquals(0, SingleItemActivityTest.requests("resetPass"));
        reset("nobody@example.com");
        assertEquals("کاربری با این ایمیل ثبت نشده است", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ShopServer.passwordResets.size());
        // An error answer from the server is shown as an unreachable server, not as its own text.
        Screens.shopAnswers("Error #503");
        a = reset("ali@example.com");
        assertEquals(a.getString(R.string.cannot_find_server),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_error)).getText().toString());
    }
}
