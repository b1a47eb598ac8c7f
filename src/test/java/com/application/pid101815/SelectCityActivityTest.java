package com.application.pid101815;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

/** Job 9: province and city from the local database, the choice stored. */
@RunWith(RobolectricTestRunner.class)
public class SelectCityActivityTest {

    @Test
    public void choosesProvinceThenCityAndStoresThem() {
        Context app = CartActivityTest.home();
        SelectCityActivity a = Screens.open(SelectCityActivity.class, null);
        Spinner province = (Spinner) a.findViewById(R.id.sp_province), city = (Spinner) a.findViewById(R.id.sp_city);
        assertEquals(a.getString(R.string.select_city), city.getSelectedItem());
        CartActivityTest.tap(province, R.string.continue_order);
        assertEquals(a.getString(R.string.please_select_province_city_to_continue), ShadowToast.getTextOfLatestToast());
        assertNull(CartActivityTest.next(a));

        province.setSelection(8);
        Screens.settle();
        assertEquals(2, city.getCount());
        assertEquals("تهران", city.getItemAtPosition(0));
        city.setSelection(1);
        Screens.settle();
        CartActivityTest.tap(province, R.string.continue_order);
        SharedPreferences user = app.getSharedPreferences("UserInfo", 0);
        assertEquals("8", user.getString("province_id", ""));
        assertEquals("2", user.getString("city_id", ""));
        assertEquals(CartActivity.class.getName(), CartActivityTest.next(a).getComponent().getClassName());
    }
}
