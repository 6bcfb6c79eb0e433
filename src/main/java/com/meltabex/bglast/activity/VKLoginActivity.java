/*
 * Empty activity subclass with no behavior beyond the platform Activity defaults.
 */
package com.meltabex.bglast.activity;

import android.app.Activity;

public class VKLoginActivity extends Activity {
}
