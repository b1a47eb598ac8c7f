package com.application.pid101815;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CategoriesActivityTest {

    @Before
    public void setUp() {
        Screens.standIns();
    }

    @Test
    public void categoriesListedAndTapOpensTheirProducts() {
        CategoriesActivity a = Screens.open(CategoriesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CategoriesActivity.class));
        ListView lv = a.getListView();
        // Names in the order the shop lists them; the adapter must keep that order.
        String[] names = {"پوشاک", "پیراهن مردانه", "کفش", "کتاب", "فایل آموزشی", "لوازم خانه"};
        assertEquals(names.length, lv.getAdapter().getCount());
        for (int i = 0; i < names.length; i++)
            assertEquals(names[i], ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_cat_name)).getText().toString());

        // Position 1 is the second category; its id and name go to the product list as cid and
        // cname.
        shadowOf(lv).performItemClick(1);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(ProductsListActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(2, i.getIntExtra("cid", 0));
        assertEquals("پیراهن مردانه", i.getStringExtra("cname"));
        shadowOf(lv).performItemClick(4); // a category with an old id is asked for by it
        // Position 4 gives cid 105: the extra carries the shop's id, not the list position.
        assertEquals(105, shadowOf(a).getNextStartedActivity().getIntExtra("cid", 0));
    }

    @Test
    public void answerWithoutItsTypeShowsTheErrorDialog() {
        // An HTML error page in place of the category list must end in the cannot_find_server
        // dialog.
        Screens.shopAnswers("<p style=\"color:#c00\">Service Unavailable</p>");
        CategoriesActivity a = Screens.open(CategoriesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CategoriesActivity.class));
        assertEquals(a.getString(R.string.cannot_find_server),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_error)).getText().toString());
    }
}
