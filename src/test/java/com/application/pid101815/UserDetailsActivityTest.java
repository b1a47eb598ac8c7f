package com.application.pid101815;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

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
 * The profile: a guest is turned away, and an edited profile is saved on the shop and in UserInfo.
 */
@RunWith(RobolectricTestRunner.class)
public class UserDetailsActivityTest {

    @Before
    public void setUp() {
        Screens.standIns();
    }

    /** The profile as the drawer's profile entry opens it. */
    static UserDetailsActivity profile() {
        return Screens.open(UserDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(), UserDetailsActivity.class));
    }

    @Test
    public void editedProfileIsSavedOnTheShopAndHere() {
        Screens.open(MainActivity.class, null); // the home page stores the city list
        LoginActivityTest.login("ali@example.com", "123456");
        UserDetailsActivity a = profile();
        EditText name = (EditText) a.findViewById(R.id.et_name);
        Spinner province = (Spinner) a.findViewById(R.id.sp_province);
        Spinner city = (Spinner) a.findViewById(R.id.sp_city);
        assertEquals("علی", name.getText().toString());
        // This user's stored province shows at position 8, the same index as on the city screen.
        assertEquals(8, province.getSelectedItemPosition());
        assertEquals("تهران", city.getSelectedItem());

        name.setText("علیرضا");
        city.setSelection(1);
        // The settle lets the city change land before save reads it.
        Screens.settle();
        a.findViewById(R.id.ll_save_cont).performClick();
        Screens.settle();
        assertEquals(a.getString(R.string.info_saved), ShadowToast.getTextOfLatestToast());
        assertEquals("علیرضا", LoginActivityTest.user().getString("fname", ""));
        // City position 1 is stored as "2", as it is on the city screen.
        assertEquals("2", LoginActivityTest.user().getString("city_id", ""));
        // Index 0 of the shop's users is the user signed in above.
        assertEquals("علیرضا", ShopServer.users.get(0).fname);
        assertEquals(2, ShopServer.users.get(0).city);
        assertTrue(Screens.overTls("editUserDetails"));
    }

    @Test
    public void guestIsSentAway() {
        // No login was made, so UserInfo has no user.
        UserDetailsActivity a = profile();
        assertEquals(a.getString(R.string.you_must_register_to_see_this_page), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }
}
