/*
 * Checks that DemoActivity is in the manifest, opens with its title and ad view bound, and logs
 * its size figures under the AdmobSize tag.
 */
package com.velvevel.videostatusmaker;

import static org.junit.Assert.*;

import android.content.ComponentName;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DemoTest {

    // DemoActivity: declared, opens with its layout bound and logs its size figures.
    @Test
    public void opensWithLayoutAndLogsSizes() throws Exception {
        DemoActivity demo = Robolectric.buildActivity(DemoActivity.class).setup().get();
        // getActivityInfo throws NameNotFoundException when the activity is not declared, so the
        // test fails then.
        assertNotNull(demo.getPackageManager().getActivityInfo(new ComponentName(demo, DemoActivity.class), 0));
        assertEquals(demo.getString(R.string.demo), demo.txtTitle.getText().toString());
        assertNotNull(demo.imgViewAd);
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdmobSize")) log.append(item.msg).append('\n');
        DisplayMetrics m = Resources.getSystem().getDisplayMetrics();
        // The expected text uses the float products 32 × density and 400 × density as Java prints
        // them, and the display's pixel width and height.
        assertTrue(log.toString(), log.toString().contains(">>" + 32 * m.density + "≤ 400 dp : " + 400 * m.density)
                && log.toString().contains("Width : " + m.widthPixels + "\tHeight: " + m.heightPixels));
    }
}
