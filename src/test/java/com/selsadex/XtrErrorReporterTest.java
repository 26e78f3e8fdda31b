package com.selsadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.selsadex.ruby.SplashScreenActivity;
import com.selsadex.testsupport.AppRun;
import com.selsadex.testsupport.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;

import stubserver.StandInServer;

/** Report an error by e-mail: the device log (stubs/bin/logcat dumps what android.util.Log wrote) goes into the e-mail. */
@RunWith(AppTestRunner.class)
public class XtrErrorReporterTest {

    @Test
    public void errorLogGoesIntoTheEmail() throws Exception {
        File logBuffer = new File(System.getenv("LOGCAT_FILE"));
        // Autoflush is on, so every logged line is already in the file when it is read below and
        // when the reporter dumps the log.
        ShadowLog.stream = new PrintStream(new FileOutputStream(logBuffer), true);
        AppRun.serverUp();
        StandInServer.reset();
        Activity screen = AppRun.follow(Robolectric.buildActivity(SplashScreenActivity.class).setup().get(), 20000);
        String logged = new String(Files.readAllBytes(logBuffer.toPath()), StandardCharsets.UTF_8);
        // Without this guard, an empty log would let the startsWith check at the end pass
        // trivially.
        assertTrue(logged.length() > 0);

        // checkPermission is overridden to allow everything, so installing the manager blocks
        // nothing but exit, and checkExit reports the exit status in the exception message.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("System.exit(" + status + ")");
            }
        });
        try {
            new XtrErrorReporter(screen).sendLogFile("NullPointerException in BillAdapter.getView");
            fail("the reporter ends the app");
        } catch (SecurityException exit) {
            // The reporter must exit with status 0.
            assertEquals("System.exit(0)", exit.getMessage());
        } finally {
            // Removing the manager in finally keeps later tests from having exits turned into
            // exceptions.
            System.setSecurityManager(null);
        }

        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("Error: NullPointerException in BillAdapter.getView"));
        Uri file = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        String report = new String(Files.readAllBytes(new File(file.getPath()).toPath()), StandardCharsets.UTF_8);
        // A limit of 4 leaves the whole log, however many lines it has, in head[3].
        String[] head = report.split("\n", 4);
        assertEquals("Android version: " + Build.VERSION.SDK_INT, head[0]);
        assertTrue(head[1].startsWith("Device: ") && head[1].endsWith(Build.MODEL));
        assertEquals("App version: 1", head[2]);
        // startsWith rather than equals, because the dump may hold lines logged after the first
        // read.
        assertTrue(head[3].startsWith(logged));
    }
}
