/*
 * Checks which orientation the launcher activity requests at each screen size, and provides
 * launch, which Example also uses.
 */
package com.syrora.manager;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /** Android starts the package's launcher activity; its orientation follows the screen size. */
    @Test
    public void launcherLocksSmallAndNormalToPortraitAndLargerToLandscape() throws Exception {
        // Small and normal expect portrait, while large and xlarge expect landscape; the size
        // string is the failure message.
        String[] sizes = {"small", "normal", "large", "xlarge"};
        int[] orientations = {ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE};
        for (int i = 0; i < sizes.length; i++) {
            RuntimeEnvironment.setQualifiers(sizes[i]);
            assertEquals(sizes[i], orientations[i], launch().getRequestedOrientation());
        }
    }

    /**
     * The package manager answers from the app's manifest, so this finds the launcher activity
     * without naming its class.
     */
    static Activity launch() throws ClassNotFoundException {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.syrora.manager");
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start and resume, so the requested orientation
        // is set by the time it returns.
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }
}
