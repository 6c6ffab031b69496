// Stands in for the IronSource SDK: the activity its full-screen ads play in.
package com.ironsource.sdk.controller;

import android.app.Activity;

public class InterstitialActivity extends Activity {
}
