package com.selsadex.ruby;

import com.selsadex.testsupport.AppTestRunner;
import android.app.Activity;

import com.selsadex.testsupport.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches the app from its launcher against the stand-in server and follows the screens it reaches,
 * printing each one's texts and saving a picture of it under target/screens/. Run with
 * mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppRun.serverUp();
        Activity screen = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        for (int n = 1; screen != null && n <= 4; n++) {
            AppRun.idleFor(1500);
            String name = n + "-" + screen.getClass().getSimpleName();
            System.out.println("=== screen " + name + " ===");
            System.out.print(AppRun.visibleTexts(screen));
            System.out.println("(picture: " + AppRun.savePng(screen, name) + ")");
            screen = AppRun.follow(screen, 20000);
        }
    }
}
