/*
 * Starts the main screen under Robolectric with native drawing, sends a location fix, runs pending
 * work, and saves a PNG of the window.
 */
package cn.velleza.voicefriend;

import android.graphics.*;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

// 启动应用（Robolectric为宿主，服务器须已启动），画面写入target/screen.png
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch extends VoiceFriendTest {
	@Test
	public void launch() throws Exception {
		start(null);
		locate();
		idle(0);
		// A real sleep gives request threads time to reach the server; the idle(0) after it runs
		// the callbacks they posted.
		Thread.sleep(3000);
		idle(0);
		View view = main.getWindow().getDecorView();
		// Needs a laid-out window: a zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/screen.png"));
	}
}
