/*
 * Stand-in for the camera SDK sample's com.tutk.P2PCam264.MainActivity (its camera list and live
 * view screen, opened from the box-list drawer); not the maker's code. A plain, empty screen.
 */
package com.tutk.P2PCam264;

import android.app.Activity;

public class MainActivity extends Activity {
}
