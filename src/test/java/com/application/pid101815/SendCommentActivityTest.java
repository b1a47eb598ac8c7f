package com.application.pid101815;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.shop.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The comment form: the signed-in name is filled in, and empty fields are marked before anything
 * is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class SendCommentActivityTest {

    @Before
    public void setUp() {
        Screens.standIns();
    }

    /** The comment form as the product page opens it. */
    static SendCommentActivity form() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SendCommentActivity.class);
        // The product page passes the product under "Pid" too; the product page test checks this
        // extra.
        i.putExtra("Pid", 1);
        return Screens.open(SendCommentActivity.class, i);
    }

    static void send(SendCommentActivity a, String name, String message) {
        ((EditText) a.findViewById(R.id.et_name)).setText(name);
        ((EditText) a.findViewById(R.id.et_message)).setText(message);
        a.findViewById(R.id.ll_sendCom_cont).performClick();
        Screens.settle();
    }

    static int color(SendCommentActivity a, int id) {
        // This assumes a plain colour background; any other drawable throws ClassCastException.
        return ((ColorDrawable) a.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void loggedInUserSendsACommentForApproval() {
        // commit() stores synchronously, so the form reads the user when it opens.
        RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", 0).edit().putString("id", "1")
                .putString("fname", "علی").putString("lname", "رضایی").putString("email", "ali@example.com").commit();
        SendCommentActivity a = form();
        assertEquals("علی رضایی", ((EditText) a.findViewById(R.id.et_name)).getText().toString());
        send(a, "علی رضایی", "رنگ پارچه با عکس یکی است.");
        assertEquals(a.getString(R.string.your_comment_registered_successfully), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        assertEquals(1, ShopServer.pendingComments.size());
        assertEquals("رنگ پارچه با عکس یکی است.", ShopServer.pendingComments.get(0).text);
        assertEquals(1, ShopServer.pendingComments.get(0).pid);
        // The "&" on both sides keeps uid=10 or uid=11 from matching.
        assertTrue(ShopServer.lastRequest.contains("&uid=1&"));
        assertTrue(Screens.overTls("sendcomment"));
    }

    @Test
    public void emptyNameOrMessageIsMarkedAndNotSent() {
        SendCommentActivity a = form();
        send(a, "", "");
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_form_error_lbl).getVisibility());
        assertEquals(Color.RED, color(a, R.id.separator1));
        assertEquals(Color.RED, color(a, R.id.separator5));
        // A fresh form, so the red marks from the first one cannot carry over.
        SendCommentActivity b = form();
        send(b, "نگار", "");
        assertEquals(Color.RED, color(b, R.id.separator5));
        // A filled name leaves its separator unmarked.
        assertTrue(color(b, R.id.separator1) != Color.RED);
        assertEquals(0, SingleItemActivityTest.requests("sendcomment"));
        assertTrue(!b.isFinishing());
    }
}
