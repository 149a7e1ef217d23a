package com.ts.ysdw;

import android.app.Activity;

/**
 * Debug screen, reachable only below DEBUG_MODE 2.
 */
public class playerAcitivity extends Activity {
}
