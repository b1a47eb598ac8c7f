package com.application.pid101815;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

/** Province and city from the local database, the choice stored. */
@RunWith(RobolectricTestRunner.class)
public class SelectCityActivityTest {

    @Test
    public void choosesProvinceThenCityAndStoresThem() {
        Context app = CartActivityTest.home();
        SelectCityActivity a = Screens.open(SelectCityActivity.class, null);
        Spinner province = (Spinner) a.findViewById(R.id.sp_province), city = (Spinner) a.findViewById(R.id.sp_city);
        // Before any province is chosen, the city spinner holds only the prompt.
        assertEquals(a.getString(R.string.select_city), city.getSelectedItem());
        CartActivityTest.tap(province, R.string.continue_order);
        assertEquals(a.getString(R.string.please_select_province_city_to_continue), ShadowToast.getTextOfLatestToast());
        // With no choice made, continue only warns and starts nothing.
        assertNull(CartActivityTest.next(a));

        // Province position 8 is stored as province_id "8". City position 1 below is stored as
        // city_id "2".
        province.setSelection(8);
        Screens.settle();
        // The two cities are this province's; the list is rebuilt only after the settle.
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

    @Test
    public void everyProvinceHasACityThroughToTheInvoice() {
        Context app = CartActivityTest.home();
        CartActivityTest.put(app, 1, "forPost", 1);
        SelectCityActivity a = Screens.open(SelectCityActivity.class, null);
        Spinner province = (Spinner) a.findViewById(R.id.sp_province), city = (Spinner) a.findViewById(R.id.sp_city);
        province.setSelection(31); // یزد, none of the first cities' provinces
        Screens.settle();
        // Choosing the province alone puts its first city in the spinner in place of the prompt.
        assertEquals("یزد", city.getSelectedItem());
        CartActivityTest.tap(province, R.string.continue_order);

        CartActivity cart = Screens.open(CartActivity.class, CartActivityTest.next(a));
        CartActivityTest.click(cart, R.id.sendmetod_container2);
        CartActivityTest.click(cart, R.id.ll_goto_fCustomerDetails_cont);
        CustomerDetailsActivity details = Screens.open(CustomerDetailsActivity.class, CartActivityTest.next(cart));
        // The details screen starts on the city already stored, not on a prompt.
        assertEquals("یزد", ((Spinner) details.findViewById(R.id.sp_city)).getSelectedItem());
        EditText name = (EditText) details.findViewById(R.id.et_f1);
        name.setText("مریم");
        ((EditText) details.findViewById(R.id.et_f2)).setText("احمدی");
        ((EditText) details.findViewById(R.id.et_f4)).setText("09121112233");
        ((EditText) details.findViewById(R.id.et_f7)).setText("خیابان امام");
        CartActivityTest.tap(name, R.string.continue_order);

        ProformaActivity invoice = Screens.open(ProformaActivity.class, CartActivityTest.next(details));
        // The invoice shows city, then province, joined by " / ".
        assertEquals("یزد / یزد", CartActivityTest.text(invoice, R.id.tv_city_province));
        CartActivityTest.click(invoice, R.id.rb_shipping_exp);
        assertEquals("78,000 ریال", CartActivityTest.text(invoice, R.id.tv_del_pack)); // express post, away from Tehran
    }
}
