package com.application.pid101815;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.application.pid101815.helpers.DBHelper;
import com.daimajia.slider.library.SliderLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.shop.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The product page: prices, stock states, rating, options, adding to the cart and server errors.
 */
@RunWith(RobolectricTestRunner.class)
public class SingleItemActivityTest {

    @Before
    public void setUp() {
        Screens.standIns();
    }

    /** The product page as a product list row opens it. */
    static SingleItemActivity page(int pid) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SingleItemActivity.class);
        i.putExtra("Pid", pid);
        return Screens.open(SingleItemActivity.class, i);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns the activity the click started, or null. Each started intent can be taken only once.
     */
    static Intent tap(Activity a, int id) {
        a.findViewById(id).performClick();
        Screens.settle();
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * The count includes requests from earlier steps in the same test.
     */
    static int requests(String type) {
        int n = 0;
        for (String r : ShopServer.requests) n += r.contains("t=" + type + "&") ? 1 : 0;
        return n;
    }

    @Test
    public void showsProductWithDiscountCommentsAndLinks() throws Exception {
        CartActivityTest.home(); // the shop's address comes with the home page
        SingleItemActivity a = page(1);
        assertEquals("پیراهن کتان آبی", text(a, R.id.tv_title));
        assertEquals("450,000", text(a, R.id.tv_price_val2));
        assertEquals("400,000", text(a, R.id.tv_off_val2));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_timer).getVisibility());
        LinearLayout comments = (LinearLayout) a.findViewById(R.id.rl_comment_placeholder);
        assertEquals(3, comments.getChildCount()); // the title, then the two comments
        View first = comments.getChildAt(1);
        assertEquals("جنس پارچه عالی است.", ((TextView) first.findViewById(R.id.tv_comment)).getText().toString());
        assertEquals("مریم احمدی", ((TextView) first.findViewById(R.id.tv_comment_sender)).getText().toString());
        assertEquals("ممنون از نظر شما", ((TextView) first.findViewById(R.id.tv_reply)).getText().toString());
        assertEquals(View.GONE, comments.getChildAt(2).findViewById(R.id.tv_reply).getVisibility());

        // A click on the current slide opens its image under the shop's product image path.
        a.mDemoSlider.getCurrentSlider().getView().performClick();
        Intent image = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), image.getComponent().getClassName());
        assertEquals("http://shop.example/images/products/" + a.mDemoSlider.getCurrentSlider().getBundle().getString("extra"),
                image.getStringExtra("image"));
        // mSliderDuration is private to the slider library; if it is renamed, this lookup throws
        // NoSuchFieldException.
        java.lang.reflect.Field duration = SliderLayout.class.getDeclaredField("mSliderDuration");
        duration.setAccessible(true);
        // The field is boxed to Long, so the expected value must be the long 5000L, not the int
        // 5000.
        assertEquals(5000L, duration.get(a.mDemoSlider)); // the shop's pauseTime, 5 s

        Intent web = tap(a, R.id.ll_continue_btn);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("content").contains("<b>کتان</b>"));
        Intent props = tap(a, R.id.cv_show_details_cont);
        assertEquals(ItemDetailsActivity.class.getName(), props.getComponent().getClassName());
        assertTrue(props.getStringExtra("ItemProp").contains("کشور سازنده"));
        Intent comment = tap(a, R.id.cv_show_send_comment_cont);
        assertEquals(SendCommentActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals(1, comment.getIntExtra("Pid", 0));
    }

    @Test
    public void priceAndStockStates() {
        // pids and labels pair by index and must keep the same length and order.
        int[] pids = {3, 7, 5, 6, 13, 12};
        int[] labels = {R.string.finished_stock, R.string.doesnt_exist, R.string.coming_soon,
                R.string.finished_production, R.string.makecall, R.string.no_price_label};
        for (int i = 0; i < pids.length; i++) {
            SingleItemActivity a = page(pids[i]);
            assertEquals(View.VISIBLE, a.findViewById(R.id.rl_message_priceholder).getVisibility());
            assertEquals(a.getString(labels[i]), text(a, R.id.tv_price_lbl2));
        }
        // This product has no order bar at all, not merely a label on it.
        SingleItemActivity noOrder = page(19);
        assertEquals(View.GONE, noOrder.findViewById(R.id.rl_priceBar_holder).getVisibility());
        SingleItemActivity plain = page(9); // in stock, no discount, no options, no properties
        assertEquals("270,000", text(plain, R.id.tv_off_val2));
        assertEquals(View.GONE, plain.findViewById(R.id.cv_details_cont).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.cv_show_details_cont).getVisibility());
        SingleItemActivity closed = page(18);
        assertEquals(View.GONE, closed.findViewById(R.id.cv_show_send_comment_cont).getVisibility());
    }

    @Test
    public void rateIsSentOnceAndRememberedOnThisDevice() {
        SingleItemActivity a = page(1);
        RatingBar bar = (RatingBar) a.findViewById(R.id.ratingbar);
        assertEquals(4.5f, bar.getRating(), 0.01); // the shop's 9 of 10
        // Four of five stars goes to the shop doubled, as rate=8.
        bar.setRating(4);
        Screens.settle();
        assertEquals(a.getString(R.string.your_rate_registered_successfully), ShadowToast.getTextOfLatestToast());
        assertTrue(ShopServer.lastRequest.contains("t=addRate&sid=101815&pid=1&rate=8"));
        // A second rating on the same page sends nothing more.
        bar.setRating(2);
        Screens.settle();
        assertEquals(1, requests("addRate"));
        // The device keeps the first rating, 4, and not the later 2.
        assertEquals(4f, new DBHelper(a).getRate(1), 0.01);

        SingleItemActivity again = page(1);
        RatingBar bar2 = (RatingBar) again.findViewById(R.id.ratingbar);
        // Once rated here, the bar reopens read-only. A touch only repeats the warning and sends
        // nothing.
        assertTrue(bar2.isIndicator());
        bar2.setRating(1);
        Screens.settle();
        assertEquals(a.getString(R.string.you_rated_this_product_before), ShadowToast.getTextOfLatestToast());
        assertEquals(1, requests("addRate"));
    }

    @Test
    public void addToCartWithOptionsOnlyOnce() {
        SingleItemActivity a = page(1);
        Spinner colors = (Spinner) a.findViewById(R.id.sp_colord);
        Spinner sizes = (Spinner) a.findViewById(R.id.sp_customd);
        assertEquals(3, colors.getCount());
        assertEquals("سایز", text(a, R.id.tv_custom_details_lable));
        // Red at position 2 of the colours and L at position 2 of the sizes, as the cart row shows
        // below.
        colors.setSelection(2);
        sizes.setSelection(2);
        Screens.settle();
        Intent cart = tap(a, R.id.rl_priceBar_holder);
        assertEquals(CartActivity.class.getName(), cart.getComponent().getClassName());
        DBHelper.CartItem item = new DBHelper(a).getAllData().get(0);
        assertEquals("قرمز", item.getColor());
        assertEquals("#d32f2f", item.getColorCode());
        assertEquals("سایز", item.getCustom());
        assertEquals("L", item.getValue());

        // A second add starts no cart screen and leaves a single row.
        assertNull(tap(a, R.id.rl_priceBar_holder));
        assertEquals(a.getString(R.string.this_item_already_exists_in_cart), ShadowToast.getTextOfLatestToast());
        assertEquals(1, new DBHelper(a).numberOfCartItems());
    }

    @Test
    public void unknownProductShowsTheErrorAndThePageCanBeLeft() {
        // The shop has no product 99.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SingleItemActivity.class).putExtra("Pid", 99);
        ActivityController<SingleItemActivity> c = Robolectric.buildActivity(SingleItemActivity.class, i).setup();
        Screens.settle();
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals(c.get().getString(R.string.cannot_find_server), ((TextView) error.findViewById(R.id.tv_error)).getText().toString());
        error.findViewById(R.id.btn_try_again).performClick();
        Screens.settle();
        // "Try again" repeats the request: the first one plus the retry makes two.
        assertEquals(2, requests("getSingleItem"));
        // Back on the error dialog leaves the page instead of only closing the dialog.
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
    }

    @Test
    public void unreadableProductShowsTheError() throws Exception {
        String product = ShopServer.browse("https://shop.example/mobile/m_requests.php?app=yes&t=getSingleItem&sid=101815&pid=1");
        // This empties the first digit-only "infinite" value. The app cannot read it and shows the
        // same error as for a missing product. The answer holds for both shop hosts until the next
        // test starts the shop again.
        Screens.shopAnswers(product.replaceFirst("\"infinite\":\"\\d+\"", "\"infinite\":\"\""));
        SingleItemActivity a = page(1);
        assertEquals(a.getString(R.string.cannot_find_server),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_error)).getText().toString());
    }

    @Test
    public void inactiveShopTakesNoOrder() {
        SingleItemActivity open = page(9);
        // The flag is read when the bar is tapped, so a page opened earlier still refuses.
        RuntimeEnvironment.getApplication().getSharedPreferences("ShopSettings", 0).edit().putString("shop_active", "0").commit();
        assertNull(tap(open, R.id.rl_priceBar_holder));
        assertEquals(open.getString(R.string.shop_is_deactive), ShadowToast.getTextOfLatestToast());
        SingleItemActivity a = page(9);
        // A page opened while the shop is inactive hides its order bar.
        assertEquals(View.GONE, a.findViewById(R.id.rl_priceBar_holder).getVisibility());
        assertNull(tap(a, R.id.rl_priceBar_holder));
        assertEquals(0, new DBHelper(a).numberOfCartItems());
    }
}
