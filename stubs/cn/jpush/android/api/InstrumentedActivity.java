package cn.jpush.android.api;

import android.app.Activity;

/**
 * Stand-in for JPush's InstrumentedActivity (cn.jpush.android.api): an Activity base class that
 * the push SDK counts for its statistics; the stand-in keeps no statistics.
 */
public class InstrumentedActivity extends Activity {
}
