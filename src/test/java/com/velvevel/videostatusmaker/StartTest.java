/*
 * Starts the app from its launcher through to HomeActivity and checks the home list shows the stub
 * server's effects, most viewed first.
 */
package com.velvevel.videostatusmaker;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void launcherReachesHomeWithTheServersEffects() throws Exception {
        HomeActivity home = startHome();
        RecyclerView list = home.findViewById(R.id.rvList);
        // Raw ints act as measure specs with mode UNSPECIFIED and these sizes.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        // Popular first: the server's two most viewed effects make its first page.
        assertEquals("Galaxy", ((TextView) list.getChildAt(0).findViewById(R.id.txtEffectName)).getText().toString());
        assertEquals("Ocean", ((TextView) list.getChildAt(1).findViewById(R.id.txtEffectName)).getText().toString());
    }
}
