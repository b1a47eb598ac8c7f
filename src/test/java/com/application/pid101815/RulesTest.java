package com.application.pid101815;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.application.pid101815.adapters.OrderDetailsAdapter;
import com.application.pid101815.adapters.OrderListAdapter;
import com.application.pid101815.helpers.DBHelper;
import com.application.pid101815.helpers.HttpManager;
import com.application.pid101815.parsers.*;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static com.application.pid101815.R.string.*;
import static org.junit.Assert.*;

/** Rules the jobs rest on: the local database, the order states shown, the parsers on bad answers. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    Context c = RuntimeEnvironment.getApplication();

    @Test
    public void dbHelperRefusesDuplicatesAndFindsProvincesAndCities() {
        DBHelper db = new DBHelper(c);
        // A second add of the same product is refused even with a different type and last
        // argument, and the first entry is kept.
        assertTrue(CartActivityTest.put(c, 5, "forPost", 0));
        assertFalse(CartActivityTest.put(c, 5, "forDownload", 1));
        assertEquals(1, db.numberOfCartItems());
        assertEquals("forPost", db.getAllData().get(0).getType());

        // Ids and province ids come either as numbers or as strings, and both forms are stored.
        db.AddAllCiteies("[{\"id\":120,\"province_id\":8,\"name\":\"تهران\"},{\"id\":\"121\",\"province_id\":\"8\",\"name\":\"ری\"},"
                + "{\"id\":7,\"province_id\":17,\"name\":\"شیراز\"}]");
        db.AddAllCiteies("{oops"); // a broken answer keeps the cities
        assertEquals(Arrays.asList("تهران", "ری"), db.getCitiesNameByProvinceId(8));
        assertEquals(121, db.getCityId(8, "ری"));
        // A city is looked up by name within its own province only, and the lookup gives 0 when
        // there is no match.
        assertEquals(0, db.getCityId(17, "ری"));
        assertEquals("شیراز", db.getCitiesNameByCityId(7));
        // An unknown city id gives an empty name, not null.
        assertEquals("", db.getCitiesNameByCityId(99));
        assertEquals(17, db.getProvinceIdByProvinceName("فارس"));
        // The first entry of the province list maps to id 0.
        assertEquals(0, db.getProvinceIdByProvinceName(db.allProvinces(c)[0]));
        assertEquals("تهران", db.getProvinceNameByProvinceId(8));
    }

    @Test
    public void orderAdaptersMapEachStatus() throws Exception {
        // payment_id|date_pay|shipping_type|payed|shiping_status|is_cod, and the state each shows
        String[] rows = {"5|0|exp|1|sent|0", "0|0|pcod|0|enseraf|0", "7|1403/01/02|exp|1||0", "0|0|pcod|0|amade|0",
                "7|1403/01/02|exp|1|sent|0", "0|0|pcod|0|vosool|0", "7|1403/01/02|exp|1|cancel|0", "0|0|pcod|0|bargashti|0",
                "0|1403/01/02|exp|0||0", "0|0|pcod|0|moalagh|0", "0|0|exp|0||0", "0|1403/01/02|exp|1|lost|0",
                "0|0|pcod|0|moalagh|1", "0|0|pcod|0|amade|1", "0|0|pcod|0|ersal|1", "0|0|pcod|1|vosool|1", "0|0|pcod|0|bargashti|1",
                "0|0|pcod|0|enseraf|1", "0|0|pcod|0|adame_ghabol|1", "0|0|pcod|0|gheyre_tozi|1", "0|0|pcod|0||1"};
        // Each entry is the status that the row at the same index must show. A 0 means the status
        // text is left empty.
        int[] shown = {not_tayid, not_tayid, not_send, not_send, has_been_sent, has_been_sent, returned, returned,
                under_evaluate, under_evaluate, not_payed, 0, Suspended, ready_to_send, has_been_sent, vosooled, returned,
                relinquished, adame_ghabol, gheyre_tozi, not_payed};
        String[] fields = {"payment_id", "date_pay", "shipping_type", "payed", "shiping_status", "is_cod"};
        JSONArray answer = new JSONArray();
        for (String row : rows) {
            JSONObject o = new JSONObject();
            // Every other field the parsers read is set to "0", so only the six status fields
            // differ between rows.
            for (String k : ("order_number created_at en_created_at final_price bank_name shipping_price name type is_old order_id "
                    + "status quantity price off detail_color detail_custom cod_bill_no cart_price cart_price_no_tax cod_tax fname "
                    + "lname post_type seller_detail image").split(" "))
                o.put(k, "0");
            // The limit of -1 keeps trailing empty fields as well, so every row gives one value
            // for each name in fields.
            String[] f = row.split("\\|", -1);
            for (int j = 0; j < f.length; j++) o.put(fields[j], f[j]);
            answer.put(o);
        }
        OrderListAdapter list = new OrderListAdapter(c, R.layout.item_orderlist, OrderListJSONParser.parseFeed(answer.toString()));
        OrderDetailsAdapter details = new OrderDetailsAdapter(c, R.layout.item_order_details,
                OrderDetailJSONParser.parseFeed(answer.toString()));
        FrameLayout parent = new FrameLayout(c);
        for (int i = 0; i < rows.length; i++) {
            String want = shown[i] == 0 ? "" : c.getString(shown[i]);
            assertEquals(rows[i], want, status(list.getView(i, null, parent), R.id.tv_status));
            // The list adapter and the details adapter must agree on every row.
            assertEquals(rows[i], want, status(details.getView(i, null, parent), R.id.tv_order_status));
        }
    }

    static String status(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void requestWithBasicAuthReachesTheShop() {
        Screens.standIns();
        // The request is sent with basic-auth credentials. The answer must start with the header
        // of a categories reply.
        String answer = HttpManager.getData("http://shop.example/mobile/m_requests.php?app=yes&t=categories&f=0&e=6000&sid=101815",
                "shop", "secret");
        assertTrue(answer, answer != null && answer.startsWith("1#categories@"));
    }

    @Test
    public void parsersAnswerNullForBadJson() throws Exception {
        String bad = "{oops";
        assertNull(CategoryJSONParser.parseFeed(bad));
        // A single row that is missing a key fails the whole parse, and the result is null.
        assertNull(CategoryJSONParser.parseFeed("[{\"id\":1}]")); // a key missing
        // An empty array parses to an empty list, not to null.
        assertEquals(0, CategoryJSONParser.parseFeed("[]").size());
        assertNull(CommentJSONParser.parseFeed(bad));
        assertNull(DColorJSONParser.parseFeed(bad));
        assertNull(OrderDetailJSONParser.parseFeed(bad));
        assertNull(OrderListJSONParser.parseFeed(bad));
        assertNull(CProductJSONParser.parseFeed(bad));
        assertNull(CProductJSONParser.parseFeed("[]")); // an array, not a product
        assertNull(ProductJSONParser.parseFeed(new JSONArray("[{\"id\":1}]")));
        assertNull(SlideJSONParser.parseFeed(bad));
        assertEquals(0, SlideJSONParser.parseFeed("[{}]").get(0).getProid()); // a slide's missing fields get defaults
    }
}
