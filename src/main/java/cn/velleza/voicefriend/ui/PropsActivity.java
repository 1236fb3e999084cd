/*
 * Declares an activity that adds nothing to what BaseActivity provides.
 */
package cn.velleza.voicefriend.ui;

public class PropsActivity extends BaseActivity {
}
