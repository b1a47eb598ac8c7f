package com.application.pid101815;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScratchT1Test {
    @Before
    public void setUp() { Screens.standIns(); }

    @Test
    public void diag() {
        MainActivity home = MainActivityTest.home();
        View item = ((LinearLayout) home.findViewById(R.id.placeHolder2)).getChildAt(0);
        System.out.println("DIAG item ctx " + item.getContext() + " base " + home.getBaseContext() + " outer " + ReflectionHelpers.getField(home.getBaseContext(), "mOuterContext"));
        System.out.println("DIAG inflater ctx " + ((android.view.LayoutInflater) home.getBaseContext().getSystemService("layout_inflater")).getContext());
        DrawerLayout dl = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        View nav = home.findViewById(R.id.navigation_view);
        System.out.println("DIAG dl " + dl.getWidth() + "x" + dl.getHeight() + " nav " + nav.getWidth() + " left " + nav.getLeft());
        home.findViewById(R.id.ibtn_show_drawer).performClick();
        for (int k = 0; k < 5; k++) {
            Screens.settle();
            Object lp = nav.getLayoutParams();
            System.out.println("DIAG open " + dl.isDrawerOpen(nav) + " visible " + dl.isDrawerVisible(nav) + " onScreen " + ReflectionHelpers.getField(lp, "onScreen") + " state " + ReflectionHelpers.getField(lp, "openState") + " nav " + nav.getWidth() + " left " + nav.getLeft());
        }
    }
}
