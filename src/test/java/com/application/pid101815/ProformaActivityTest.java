package com.application.pid101815;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.application.pid101815.helpers.DBHelper;
import com.application.pid101815.helpers.Functions;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import stubs.shop.ShopServer;

import static com.application.pid101815.CartActivityTest.*;
import static org.junit.Assert.*;

/** The invoice - discount code, shipping, payment, card to card, the order placed. */
@RunWith(RobolectricTestRunner.class)
public class ProformaActivityTest {

    @Test
    public void couponShippingPaymentAndOrderPlaced() throws Exception {
        Context app = home();
        put(app, 1, "forPost", 1);
        HashMap<String, String> details = new HashMap<>();
        String[] kv = {"name", "مریم", "family", "احمدی", "email", "", "tel", "09121112233", "city", "1", "province", "8",
                "address", "خیابان آزادی #۵ & ۷", "zipcode", ""};
        // The array holds key and value pairs, so it is read two entries at a time. The # and & in
        // the address must reach the order unchanged.
        for (int k = 0; k < kv.length; k += 2) details.put(kv[k], kv[k + 1]);
        Intent fromDetails = new Intent(app, ProformaActivity.class).putExtra("isDownload", false).putExtra("isPost", true)
                .putExtra("typePayment", "online").putExtra("CustomerDetails", details);
        ProformaActivity a = Screens.open(ProformaActivity.class, fromDetails);
        assertEquals("436,000", text(a, R.id.tv_factorTotal));
        assertEquals("تهران / تهران", text(a, R.id.tv_city_province));
        // the shop's ways: all four posts and its courier (Tehran); melli, zarinpal and card to card
        for (int id : new int[]{R.id.rl_shipping_exp, R.id.rl_shipping_vtn, R.id.rl_shipping_pyk, R.id.ll_meliBank, R.id.ll_zarinpal, R.id.ll_payCTC})
            assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
        // This shop does not offer Melat, so its option stays hidden.
        assertEquals(View.GONE, a.findViewById(R.id.ll_melatBank).getVisibility());

        // Continuing with no shipping method chosen is refused first.
        click(a, R.id.ll_goto_fCustomerDetails_cont2);
        assertEquals(a.getString(R.string.please_select_method_of_shipping), ShadowToast.getTextOfLatestToast());
        click(a, R.id.rb_shipping_exp);
        assertEquals("65,000 ریال", text(a, R.id.tv_del_pack));
        // Express shipping adds 65,000, and 436,000 + 65,000 = 501,000.
        assertEquals("501,000", text(a, R.id.tv_factorTotal));

        EditText code = (EditText) a.findViewById(R.id.et_discount_code);
        code.setText("OFF10#&x"); // not a code, and sent as it is typed: the cart still priced
        tap(code, R.string.apply);
        assertEquals("501,000", text(a, R.id.tv_factorTotal));
        // The cart is priced through a request that must go over TLS.
        assertTrue(Screens.overTls("processCart"));
        code.setText("NOROOZ"); // expired
        tap(code, R.string.apply);
        assertEquals(a.getString(R.string.discount_code_) + "NOROOZ" + a.getString(R.string.is_not_applicable_in_this_factor),
                ShadowToast.getTextOfLatestToast());
        code.setText("OFF10");
        tap(code, R.string.apply);
        assertEquals(a.getString(R.string.discount_code_) + "OFF10" + a.getString(R.string.is_correct_and_applied),
                ShadowToast.getTextOfLatestToast());
        assertEquals("40,000   ریال", text(a, R.id.tv_totalOff_cart));
        assertEquals("65,000 ریال", text(a, R.id.tv_del_pack));
        assertEquals("457,400", text(a, R.id.tv_factorTotal)); // the checked way's shipping stays on the total
        click(a, R.id.ll_goto_fCustomerDetails_cont2);
        // Now that shipping is chosen, the next refusal is for the missing payment method.
        assertEquals(a.getString(R.string.please_select_method_of_pay), ShadowToast.getTextOfLatestToast());

        // The bank-info dialog shows the shop's card number for card-to-card payment.
        tap(code, R.string.bank_info);
        Dialog bank = ShadowDialog.getLatestDialog();
        assertEquals("6037-9911-2233-4455", ((TextView) bank.findViewById(R.id.tv_card_number)).getText().toString());
        bank.dismiss();

        click(a, R.id.rb_ctc);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_ctc_form).getVisibility());
        ((EditText) a.findViewById(R.id.et_ctc_form_track)).setText("778899");
        // Card-to-card needs every field of its form. With only the tracking number filled in, the
        // order is refused and no page is opened.
        click(a, R.id.ll_goto_fCustomerDetails_cont2);
        assertEquals(a.getString(R.string.please_fill_the_info_of_the_ctc_form), ShadowToast.getTextOfLatestToast());
        assertNull(next(a));
        ((EditText) a.findViewById(R.id.et_ctc_form_last4)).setText("4455");
        ((EditText) a.findViewById(R.id.et_ctc_form_payed)).setText("457400");
        ((EditText) a.findViewById(R.id.et_customer_otherDetails)).setText("زنگ دوم & طبقه ۲");
        click(a, R.id.ll_goto_fCustomerDetails_cont2);

        // Placing the order opens the payment page in a browser and empties the cart. The cart's
        // random string is kept so the unpaid order can be found again on a later launch.
        Intent page = next(a);
        // the price sent is the payable total shown, tax and shipping included
        assertEquals(457400, new JSONObject(page.getData().getQueryParameter("input")).getJSONObject("0").getInt("FinalPrice"));
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().startsWith("http://shop.example?mobileOrder&input="));
        assertEquals(0, new DBHelper(app).numberOfCartItems());
        String rand = new Functions(app).getCartRandStr();
        // The random string must be set, and it ends the URL so the server stores the order under
        // it.
        assertTrue(rand.length() > 0 && page.getDataString().endsWith("&rand=" + rand));

        int before = ShopServer.orders.size();
        // Submitting the page as a browser would records the order, so the checks below see the
        // fields exactly as the server received them.
        ShopServer.browse(page.getDataString());
        ShopServer.Order o = ShopServer.orders.get(before);
        assertEquals(rand, o.rand);
        assertEquals("OFF10", o.coupon);
        assertEquals("exp", o.shippingType);
        assertEquals("کارت به کارت", o.bank);
        assertEquals(1, o.lines.get(0).qty);
        // The # and & in the address and in the note survive encoding.
        assertEquals("خیابان آزادی #۵ & ۷", o.address);
        assertTrue(o.note.startsWith("زنگ دوم & طبقه ۲"));

        // cash on delivery: the shop's cod post, no bank to choose
        put(app, 18, "forPost", 1);
        // putExtra replaces typePayment on the same intent, and the customer details are reused.
        a = Screens.open(ProformaActivity.class, fromDetails.putExtra("typePayment", "cod"));
        assertEquals("30,000 ریال", text(a, R.id.tv_del_pack));
        assertEquals(View.GONE, a.findViewById(R.id.tv_lbl_pay_method).getVisibility());
        click(a, R.id.ll_goto_fCustomerDetails_cont2);
        ShopServer.browse(next(a).getDataString());
        // The order reaches the server flagged as cash on delivery.
        assertEquals(1, ShopServer.orders.get(before + 1).isCod);
    }
}
