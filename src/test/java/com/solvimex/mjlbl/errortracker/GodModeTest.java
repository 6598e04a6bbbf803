package com.solvimex.mjlbl.errortracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.solvimex.mjlbl.TestSupport;
import com.solvimex.mjlbl.database.LogsDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import standin.CoreApi;
import standin.Server;

@RunWith(RobolectricTestRunner.class)
public class GodModeTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void start() {
        TestSupport.startServer();
    }

    @After
    public void reachable() {
        // Server.unreachable is static, so a test that fails while offline would otherwise leave
        // every later test offline too.
        Server.unreachable = false;
    }

    private static boolean reported(String text) {
        // Matches a substring of each report's data field; optString gives an empty string for a
        // report without one, which contains no non-empty text.
        return CoreApi.reports.stream().anyMatch(r -> r.optString("data").contains(text));
    }

    @Test
    public void realTimeReportReachesTheServer() {
        GodMode.getInstance().sendRealTimeData(context, "No Flash Available");
        // The report may arrive after the call returns, so the test waits with idleUntil until
        // both the device details and the message have been received.
        TestSupport.idleUntil("the report", () -> reported("Device Model: ") && reported("No Flash Available"));
    }

    @Test
    public void unsentReportIsLoggedAndSentAtTheNextStart() throws Exception {
        LogsDatabase db = new LogsDatabase(context);
        String fileName = LogUtils.getInstance().getFilename();
        // The file name is read before sending so the test can find both the log under the hidden
        // .carlifelogs folder and its row in db.
        File log = new File(Environment.getExternalStorageDirectory(), ".carlifelogs/" + fileName);
        Server.unreachable = true;
        GodMode.getInstance().sendRealTimeData(context, "torch failed offline");
        TestSupport.idleUntil("the logged report", () -> db.isExists(fileName));
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("torch failed offline"));
        assertFalse(reported("torch failed offline"));

        Server.unreachable = false;
        // Calling onCreate again plays the next start of the app; the assertions after it expect
        // start-up to resend the saved report, then delete its file and its database row.
        RuntimeEnvironment.getApplication().onCreate(); // the next start
        TestSupport.idleUntil("the saved report", () -> reported("torch failed offline") && !db.isExists(fileName));
        assertFalse(log.exists());
        assertEquals(0, db.getLogItems().size());
    }
}
