package com.selsadex.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selsadex.R;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.imageloader.XtrImageHandler;
import com.selsadex.controller.reminder.XtrAlarmManager;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.FileManager;
import com.selsadex.model.SessionManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StandInServer;

/** Runs the app as its host does: the stand-in server up, the main looper turning, started screens opened. */
public final class AppRun {

    private AppRun() {
    }

    /** The server up, and screen frames drawn as the clock moves (an endless animation then can't stall the looper). */
    public static void serverUp() {
        ShadowChoreographer.setPaused(true);
        StandInServer.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.ipaddress)).getPort());
        StandInServer.trustItsCertificate();
    }

    /** As the process ends: the app's singletons, statics that outlive a test in this JVM, are forgotten. */
    public static void forgetSingletons() throws Exception {
        for (Class<?> c : new Class<?>[]{SharedPreferenceManager.class, SessionManager.class, FileManager.class,
                XtrImageHandler.class, DatabaseHandler.class, XtrAlarmManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // the FileProvider keeps the folders it read; each test has its own
        Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    /** A fresh install for this test's application, as a new process starts it; the server up and reset. */
    public static void freshInstall() throws Exception {
        forgetSingletons();
        RuntimeEnvironment.getApplication().onCreate();
        serverUp();
        StandInServer.reset();
    }

    /**
     * After a test: the answers still on their way, and the work the app delays by a second, are handled, so none
     * reaches the next test's application.
     */
    public static void settle() {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StandInServer.quietFor(1500);
            }
        }, 5000);
    }

    /**
     * Turns the main looper until the condition holds or the time is up; answers whether it holds. The time is a ceiling
     * given for this machine: a slower one (CI has 2 cores) gets twice as long.
     */
    public static boolean idleUntil(Callable<Boolean> condition, long millis) {
        long end = System.currentTimeMillis() + 2 * millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                if (condition.call()) return true;
                if (System.currentTimeMillis() > end) return false;
                Thread.sleep(5);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Turns the main looper for that long, on its clock and on the wall's (the app's own threads get the time too). */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        for (long turned = 0; turned < millis || System.currentTimeMillis() < end; turned += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The intent the activity started last, or null. */
    public static Intent nextStarted(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /** The file behind the content Uri that the app's FileProvider handed to a viewer app. */
    public static File providedFile(Activity a, Uri uri) {
        if (!"content".equals(uri.getScheme())) throw new AssertionError("not a content Uri: " + uri);
        return new File("shown".equals(uri.getPathSegments().get(0)) ? a.getExternalCacheDir() : a.getCacheDir(), uri.getLastPathSegment());
    }

    /** Opens the screen the intent names, as Android would. */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    /** Waits for the activity to start another screen and opens it. */
    public static Activity follow(final Activity from, long millis) throws ClassNotFoundException {
        final Intent[] next = new Intent[1];
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = nextStarted(from);
                return next[0] != null && next[0].getComponent() != null;
            }
        }, millis);
        return next[0] == null ? null : open(next[0]);
    }

    /** As follow, for a screen of that type: one that late work of an earlier test started is passed over. */
    public static Activity follow(final Activity from, final Class<? extends Activity> type, long millis)
            throws ClassNotFoundException {
        final Intent[] next = new Intent[1];
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent i = nextStarted(from);
                if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) next[0] = i;
                return next[0] != null;
            }
        }, millis);
        return next[0] == null ? null : open(next[0]);
    }

    /** The texts a person sees on the screen, one per line. */
    public static String visibleTexts(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.findViewById(android.R.id.content), sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) sb.append(text.toString().trim()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), sb);
        }
    }

    /** Draws the screen into target/screens/NAME.png. */
    public static File savePng(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }
}
