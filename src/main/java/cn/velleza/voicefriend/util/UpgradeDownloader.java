/*
 * Thread that copies the URL's content into upgrade.apk in the app's files directory, replacing
 * any earlier copy, then asks the system to open that file as an installable package. If the
 * download fails, the thread ends without a message and starts nothing.
 */
package cn.velleza.voicefriend.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

// 下载安装包并启动安装
public class UpgradeDownloader extends Thread {
	private final Context context;
	private final String url;

	public UpgradeDownloader(Context context, String url) {
		this.context = context;
		this.url = url;
	}

	@Override
	public void run() {
		File file = new File(context.getFilesDir(), "upgrade.apk");
		try (InputStream in = new URL(url).openStream()) {
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (Exception e) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// Required when starting an activity from a Context that is not an Activity; without it,
		// startActivity throws.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
