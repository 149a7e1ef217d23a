// Stand-in for the offer wall (com.jinbi), whose service cannot be had here: an empty screen.
package com.jinbi;

import android.app.Activity;

public class MyOffer extends Activity {
}
