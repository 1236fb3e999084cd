/*
 * Adds nothing to BaseActivity; the main menu's first item starts it.
 */
package cn.velleza.voicefriend.ui;

public class FeedbackActivity extends BaseActivity {
}
