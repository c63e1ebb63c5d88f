/*
 * Qt activity that on creation requests landscape on large or extra-large screens and portrait on
 * all others.
 */
package com.syrora.manager;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import org.qtproject.qt5.android.bindings.QtActivity;

public class Main extends QtActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isLarge()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Masks screenLayout down to its size bits, so only LARGE and XLARGE count; small, normal and
     * undefined sizes give false.
     */
    public boolean isLarge() {
        return (getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_LARGE
                ||
                (getResources().getConfiguration().screenLayout
                        & Configuration.SCREENLAYOUT_SIZE_MASK)
                        == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

}
