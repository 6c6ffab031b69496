// Stand-in for the myTarget ad network's SDK: the activity it ships for full-screen ads (the core
// checks that it exists).
package com.my.target.common;

import android.app.Activity;

public class MyTargetActivity extends Activity {
}
