/*
 * Checks that starting the application named in the Config annotation logs exactly one info line
 * under the AAOP_HSkinHelper tag. Robolectric creates and starts that application before the test
 * body runs, so the log is already present when it is read.
 */
package com.vallanix.soavb;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class BaseApplicationTest {

    @Test
    public void startInitialisesTheSkinHelperWithTheApplicationContext() {
        Application application = RuntimeEnvironment.getApplication();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AAOP_HSkinHelper");
        assertEquals(1, logs.size());
        assertEquals(Log.INFO, logs.get(0).type);
        // The message embeds the application's toString, so it must be the same instance
        // Robolectric created and returns here.
        assertEquals("init(" + application + ")", logs.get(0).msg);
    }
}
