package com.application.pid101815;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.application.pid101815.models.Product;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.shop.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProductsListActivityTest {

    @Before
    public void setUp() {
        Screens.standIns();
    }

    /**
     * Opens the list the way other screens do, with one int extra naming the mode and a title. The
     * modes are "cid" for a category and "sTag" for a tag, and cid 0 is the search list.
     */
    static ProductsListActivity list(String key, int value, String name) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ProductsListActivity.class);
        i.putExtra(key, value);
        i.putExtra("cname", name);
        return Screens.open(ProductsListActivity.class, i);
    }

    static String name(ListView lv, int row) {
        return ((Product) lv.getAdapter().getItem(row)).getName();
    }

    /** Scrolls the list to its last row and lets it come to rest, as a user's fling does. */
    static void scrollToEnd(ListView lv) {
        lv.setSelection(lv.getCount() - 1);
        Screens.settle();
        // setSelection by itself reports no scroll state. The list's own scroll listener is taken
        // from its private field and told the list is at rest, which is what makes it ask for the
        // next page.
        AbsListView.OnScrollListener l = ReflectionHelpers.getField(lv, "mOnScrollListener");
        l.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Screens.settle();
    }

    /** Opens a sort spinner by its header entry and taps one of its entries. */
    static void sort(ProductsListActivity a, int header, int spinner, int entry) {
        ((View) a.findViewById(header).getParent()).performClick();
        Spinner sp = a.findViewById(spinner);
        // Clicking the dropdown's row view picks that entry, just as a tap on the open spinner
        // does.
        sp.getAdapter().getView(entry, null, sp).performClick();
        Screens.settle();
    }

    @Test
    public void categoryListSortsAndPages() {
        ProductsListActivity a = list("cid", 2, "پیراهن مردانه");
        ListView lv = a.getListView();
        assertEquals(9, lv.getCount());

        // Entry 1 of the first spinner is price. The direction stays 0 until the second spinner is
        // used.
        sort(a, R.id.tv_sort_items, R.id.spinner2, 1); // by price, descending
        assertEquals("قیمت", ((TextView) a.findViewById(R.id.tv_sort_items)).getText().toString());
        assertTrue(ShopServer.lastRequest, ShopServer.lastRequest.contains("sort=1&sortdir=0"));
        assertEquals("پیراهن لینن", name(lv, 0));
        sort(a, R.id.tv_sortdr_items, R.id.spinner3, 1); // ascending
        assertEquals("پیراهن تابستانه", name(lv, 0));
        assertEquals(9, lv.getCount());
    }

    @Test
    public void nextPageOnScrollToTheEnd() {
        ProductsListActivity a = list("cid", 1, "پوشاک");
        ListView lv = a.getListView();
        assertEquals(15, lv.getCount());
        lv.setSelection(lv.getCount() - 1);
        Screens.settle();
        AbsListView.OnScrollListener l = ReflectionHelpers.getField(lv, "mOnScrollListener");
        l.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // A second idle event that comes before the page has arrived must not ask a second time.
        // The list grows by exactly one page, from 15 rows to 16.
        l.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE); // at rest again before the page came
        Screens.settle();
        // The offset counts pages, not rows, so after the first page of 15 it is 1.
        assertTrue(ShopServer.lastRequest.contains("offset=1"));
        assertEquals(16, lv.getCount());
        scrollToEnd(lv);
        assertEquals(a.getString(R.string.end_of_list), ShadowToast.getTextOfLatestToast());
        // Once the end is known, scrolling to it again sends no request and adds no rows.
        int asked = ShopServer.requests.size();
        scrollToEnd(lv);
        assertEquals(asked, ShopServer.requests.size());
        assertEquals(16, lv.getCount());
    }

    @Test
    public void searchByImeSendAndNoItems() {
        // cid 0 is the search mode, which shows the search box.
        ProductsListActivity a = list("cid", 0, "جستجو");
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_search_container).getVisibility());
        search(a, "کفش");
        ListView lv = a.getListView();
        assertEquals(3, lv.getCount());
        assertTrue(name(lv, 0).startsWith("کفش"));

        // A search with no match hides the list and shows the no-result view instead.
        search(a, "ناموجود نام");
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_noresult).getVisibility());
        assertEquals(View.GONE, lv.getVisibility());

        // typed but not sent, then sorted: the text goes as typed
        ((EditText) a.findViewById(R.id.searchBox)).setText("کفش&sort=3");
        sort(a, R.id.tv_sort_items, R.id.spinner2, 1);
        // The typed text is encoded, so its & and = cannot add or override query parameters such
        // as sort.
        assertTrue(ShopServer.lastRequest, ShopServer.lastRequest.contains("&search=" + Uri.encode("کفش&sort=3") + "&"));
    }

    static void search(ProductsListActivity a, String text) {
        EditText box = (EditText) a.findViewById(R.id.searchBox);
        box.setText(text);
        // Only the IME send action runs a search. Text that is only typed goes out with the next
        // request, such as a sort.
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        Screens.settle();
    }

    @Test
    public void newSearchOrSortAfterPagingStartsOver() {
        ProductsListActivity a = list("cid", 0, "جستجو");
        search(a, "پیراهن");
        ListView lv = a.getListView();
        scrollToEnd(lv);
        assertEquals(a.getString(R.string.end_of_list), ShadowToast.getTextOfLatestToast());
        search(a, "کفش");
        assertEquals(3, lv.getCount());

        ProductsListActivity b = list("cid", 1, "پوشاک");
        ListView lv2 = b.getListView();
        scrollToEnd(lv2);
        scrollToEnd(lv2); // the end
        // After the end was reached, a sort starts again from the first page with the end flag
        // cleared, so scrolling loads the next page once more.
        sort(b, R.id.tv_sort_items, R.id.spinner2, 1);
        assertEquals(15, lv2.getCount());
        assertEquals("کفش کوهنوردی", name(lv2, 0));
        scrollToEnd(lv2);
        assertEquals(16, lv2.getCount());
    }

    @Test
    public void byTag() {
        ProductsListActivity a = list("sTag", 2, "تابستانه");
        // Tag lists have no sort controls.
        assertEquals(View.GONE, a.findViewById(R.id.card_view_sort).getVisibility());
        assertEquals("تابستانه", ((TextView) a.findViewById(R.id.tv_title_head)).getText().toString());
        ListView lv = a.getListView();
        assertEquals(5, lv.getCount());
        // A null view is enough here, because the click is handled by position.
        lv.performItemClick(null, 0, 0);
        Intent next = org.robolectric.Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(SingleItemActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(((Product) lv.getAdapter().getItem(0)).getProduct_id(), next.getIntExtra("Pid", 0));
    }
}
