package com.application.pid101815;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The launcher entry of the manifest opens the home page, with the three carousels as the stand-in shop fills them. */
    @Test
    public void homePageShowsTheShopsCarousels() {
        Screens.standIns();
        // Starting from the manifest's launcher intent checks that MainActivity is the entry
        // point.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        MainActivity home = Screens.open(MainActivity.class, launcher);
        View page = home.getWindow().getDecorView();
        assertEquals("فروشگاه نمونه", text(page, R.id.tv_title_head));
        // Each row: title view, carousel, and how many products the shop fills it with.
        int[][] ids = {{R.id.tv_1, R.id.placeHolder1, 8}, {R.id.tv_2, R.id.placeHolder2, 4}, {R.id.tv_3, R.id.placeHolder3, 8}};
        String[][] shown = {{"جدیدترین محصولات", "پیراهن لینن"}, {"پیشنهادهای ویژه", "آموزش برنامه نویسی"},
                {"پرفروش ترین ها", "جوراب نخی"}};
        for (int i = 0; i < 3; i++) {
            LinearLayout carousel = (LinearLayout) page.findViewById(ids[i][1]);
            assertEquals(shown[i][0], text(page, ids[i][0]));
            assertEquals(ids[i][2], carousel.getChildCount());
            assertEquals(shown[i][1], text(carousel.getChildAt(0), R.id.tv_proName));
        }
        // a discounted product: its new price, the old one struck through
        View offer = ((LinearLayout) page.findViewById(R.id.placeHolder2)).getChildAt(1);
        assertEquals(1, offer.getTag());
        assertEquals("400,000 " + home.getString(R.string.rial), text(offer, R.id.proPrice));
        assertEquals("450,000 " + home.getString(R.string.rial), text(offer, R.id.proOff));
    }
}
