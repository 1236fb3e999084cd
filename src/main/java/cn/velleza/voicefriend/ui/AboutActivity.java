/*
 * Adds nothing to BaseActivity; the main menu's second item starts it.
 */
package cn.velleza.voicefriend.ui;

public class AboutActivity extends BaseActivity {
}
