/*
 * A screen that adds nothing to BaseActivity.
 */
package cn.velleza.voicefriend.ui;

public class FriendActivity extends BaseActivity {
}
