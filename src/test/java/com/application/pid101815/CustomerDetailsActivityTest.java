package com.application.pid101815;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.application.pid101815.helpers.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import static org.junit.Assert.*;

/** The form the shop's fields ask for, its required fields, a guest's details saved. */
@RunWith(RobolectricTestRunner.class)
public class CustomerDetailsActivityTest {

    @Test
    public void asksShopFieldsChecksRequiredAndSavesGuest() {
        Context app = CartActivityTest.home();
        // City 2 of province 8 must come back as the spinner's selection and in the details sent
        // on.
        CartActivityTest.city(app, "8", "2");
        CartActivityTest.put(app, 1, "forPost", 1);
        // Extras as the cart sends them for a posted order paid online.
        Intent fromCart = new Intent(app, CustomerDetailsActivity.class).putExtra("isDownload", false)
                .putExtra("isPost", true).putExtra("typePayment", "online");
        CustomerDetailsActivity a = Screens.open(CustomerDetailsActivity.class, fromCart);
        // posted goods: name, phone, city, address and postal code; e-mail is asked for downloads only
        assertEquals(View.VISIBLE, a.findViewById(R.id.f1container).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.f8container).getVisibility());
        // f3 is the e-mail field, hidden unless the order has a download.
        assertEquals(View.GONE, a.findViewById(R.id.f3container).getVisibility());
        EditText name = (EditText) a.findViewById(R.id.et_f1);
        assertEquals(a.getString(R.string.name) + a.getString(R.string.is_needed), name.getHint().toString());
        // f8 carries no is_needed, so it may stay empty; zipcode comes back as an empty string
        // below.
        assertFalse(((EditText) a.findViewById(R.id.et_f8)).getHint().toString().contains(a.getString(R.string.is_needed)));
        assertEquals("شهریار", ((Spinner) a.findViewById(R.id.sp_city)).getSelectedItem());

        CartActivityTest.tap(name, R.string.continue_order);
        assertEquals(a.getString(R.string.all_required_fields_must_be_filled), ShadowToast.getTextOfLatestToast());
        // The empty required field's hint turns red and no screen opens.
        assertEquals(Color.RED, name.getCurrentHintTextColor());
        assertNull(CartActivityTest.next(a));

        // Name, last name, mobile and address fill the required fields; f8 stays empty.
        name.setText("مریم");
        ((EditText) a.findViewById(R.id.et_f2)).setText("احمدی");
        ((EditText) a.findViewById(R.id.et_f4)).setText("09121112233");
        ((EditText) a.findViewById(R.id.et_f7)).setText("خیابان آزادی");
        CartActivityTest.tap(name, R.string.continue_order);
        Intent i = CartActivityTest.next(a);
        assertEquals(ProformaActivity.class.getName(), i.getComponent().getClassName());
        HashMap<?, ?> details = (HashMap<?, ?>) i.getSerializableExtra("CustomerDetails");
        assertEquals("مریم", details.get("name"));
        // city and province go on as ids, not names.
        assertEquals("2", details.get("city"));
        assertEquals("8", details.get("province"));
        assertEquals("", details.get("zipcode"));
        // A guest's entries are also saved under UserInfo as lname, mobile and city_id.
        SharedPreferences user = app.getSharedPreferences("UserInfo", 0);
        assertEquals("احمدی", user.getString("lname", ""));
        assertEquals("09121112233", user.getString("mobile", ""));
        assertEquals("2", user.getString("city_id", ""));

        // a download: the e-mail is asked for and required, whatever the shop's fields say
        a = Screens.open(CustomerDetailsActivity.class, fromCart.putExtra("isDownload", true).putExtra("isPost", false));
        assertEquals(View.VISIBLE, a.findViewById(R.id.f3container).getVisibility());
        EditText email = (EditText) a.findViewById(R.id.et_f3);
        CartActivityTest.tap(email, R.string.continue_order);
        assertEquals(Color.RED, email.getCurrentHintTextColor());
        assertNull(CartActivityTest.next(a));
        email.setText("maryam@example.com");
        CartActivityTest.tap(email, R.string.continue_order);
        details = (HashMap<?, ?>) CartActivityTest.next(a).getSerializableExtra("CustomerDetails");
        assertEquals("maryam@example.com", details.get("email"));
        assertEquals("2", details.get("city")); // the hidden city keeps the saved one

        // the shop stops asking for the address: a new form shows the fields as the shop has them now
        app.getSharedPreferences("ShopSettings", 0).edit().putString("fields", "[{\"key\":\"name\",\"type\":\"post\",\"need\":1,"
                + "\"enable\":1},{\"key\":\"tel\",\"type\":\"post\",\"need\":1,\"enable\":1},{\"key\":\"city\",\"type\":\"post\","
                + "\"need\":1,\"enable\":1}]").commit();
        a = Screens.open(CustomerDetailsActivity.class, fromCart.putExtra("isDownload", false).putExtra("isPost", true));
        assertEquals(View.GONE, a.findViewById(R.id.f7container).getVisibility());
        // Nothing is typed on this form, yet it passes: the required fields already hold what the
        // earlier guest order left.
        CartActivityTest.tap(a.findViewById(R.id.et_f1), R.string.continue_order);
        assertEquals(ProformaActivity.class.getName(), CartActivityTest.next(a).getComponent().getClassName());
    }

    @Test
    public void cashOnDeliveryOutsideTheCourierCitiesEndsOnTheShopsPage() {
        Context app = CartActivityTest.home();
        CartActivityTest.city(app, "8", "2"); // not one of the courier's cities
        CartActivityTest.put(app, 18, "forPost", 1);
        // The courier serves only city 1 of province 8, and the user is in city 2.
        Intent fromCart = new Intent(app, CustomerDetailsActivity.class).putExtra("isDownload", false).putExtra("isPost", true)
                .putExtra("typePayment", "cod").putExtra("limitCitesPcod", "[{\"p\":\"8\",\"c\":\"1\"}]")
                .putExtra("parspeykProcess", "http://shop.example/mobile/helpers/parspeyk.php?input=%7B%7D&sid=101815&app=true");
        CustomerDetailsActivity a = Screens.open(CustomerDetailsActivity.class, fromCart);
        for (int id : new int[]{R.id.et_f1, R.id.et_f2, R.id.et_f4, R.id.et_f7})
            ((EditText) a.findViewById(id)).setText("۱۲۳");
        CartActivityTest.tap(a.findViewById(R.id.et_f1), R.string.continue_order);
        // Cash on delivery outside the courier's cities hands over to the shop's page instead of
        // the invoice.
        assertEquals(Intent.ACTION_VIEW, CartActivityTest.next(a).getAction());
        assertNull(CartActivityTest.next(a)); // and no invoice for the emptied cart
        assertEquals(0, new DBHelper(app).numberOfCartItems());
    }
}
