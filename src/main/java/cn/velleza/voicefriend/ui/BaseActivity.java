/*
 * Plain Activity subclass, with no code of its own, that the app's screens extend.
 */
package cn.velleza.voicefriend.ui;

import android.app.Activity;

public class BaseActivity extends Activity {
}
