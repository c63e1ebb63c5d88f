/*
 * Stand-in for Qt's Android runtime, which no registry serves: an Activity and nothing more, so that the
 * activities that extend it compile and start. The Qt screens themselves are not here.
 */
package org.qtproject.qt5.android.bindings;

import android.app.Activity;

public class QtActivity extends Activity {
}
