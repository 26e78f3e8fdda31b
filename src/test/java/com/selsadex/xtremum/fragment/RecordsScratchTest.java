package com.selsadex.xtremum.fragment;

import android.support.v4.view.ViewPager;

import com.selsadex.testsupport.AppRun;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RecordsScratchTest {
    @Test
    public void scratch() throws Exception {
        ShadowLog.stream = System.out;
        XtrMasterScreen m = FamilyJobsTest.logIn();
        AppRun.idleFor(2000);
        m.findViewById(R.id.lnrMyFamily).performClick();
        AppRun.idleFor(4000);
        System.out.println("SCREEN\n" + AppRun.visibleTexts(m));
        ViewPager p = (ViewPager) m.findViewById(R.id.pager);
        System.out.println("PAGER " + p);
        p.setCurrentItem(3);
        AppRun.idleFor(1000);
        System.out.println("SCREEN3\n" + AppRun.visibleTexts(m));
        m.findViewById(R.id.btnAdd).performClick();
        AppRun.idleFor(1000);
        System.out.println("SCREEN4\n" + AppRun.visibleTexts(m));
    }
}
