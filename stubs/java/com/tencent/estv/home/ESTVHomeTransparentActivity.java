/*
 * Stand-in for a screen of the e-sports plugin (the plugin is outside code).
 */
package com.tencent.estv.home;

import android.app.Activity;

public class ESTVHomeTransparentActivity extends Activity {
}
