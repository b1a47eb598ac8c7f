package com.application.pid101815;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ItemDetailsActivityTest {

    @Before
    public void setUp() {
        Screens.standIns();
    }

    @Test
    public void listsTheProductsProperties() {
        // The properties screen is opened with the intent that tapping product 1's details card
        // would start, so it gets the same extras a user's tap gives it.
        SingleItemActivity product = SingleItemActivityTest.page(1);
        ItemDetailsActivity a = Screens.open(ItemDetailsActivity.class, SingleItemActivityTest.tap(product, R.id.cv_show_details_cont));
        assertEquals(a.getString(R.string.product_propertise), SingleItemActivityTest.text(a, R.id.tv_title_head));
        ListView lv = (ListView) a.findViewById(R.id.listview);
        ListAdapter rows = lv.getAdapter();
        assertEquals(2, rows.getCount());
        // Row 1 is the second of the two properties. Its name sits in the right-hand view and its
        // value in the left.
        View row = rows.getView(1, null, lv);
        assertEquals("کشور سازنده", ((TextView) row.findViewById(R.id.tv_item_prop_right)).getText().toString());
        assertEquals("ایران", ((TextView) row.findViewById(R.id.tv_item_prop_left)).getText().toString());
        // While there are properties to list, the empty-list notice stays hidden.
        assertEquals(View.GONE, a.findViewById(R.id.tv_no_item).getVisibility());
    }
}
