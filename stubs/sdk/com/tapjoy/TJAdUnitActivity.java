// Stands in for the Tapjoy SDK: the activity its placement content plays in.
package com.tapjoy;

import android.app.Activity;

public class TJAdUnitActivity extends Activity {
}
