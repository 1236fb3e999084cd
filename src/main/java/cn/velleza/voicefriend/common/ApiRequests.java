/*
 * Sends each API call on its own new thread to the server_url resource plus a path and query, and
 * delivers the outcome on the main thread through TaskCallback with the caller's task id. The JSON
 * reply is flattened by toMap. Its result field then picks onTaskResult for 0 or onTaskError with
 * the code. Any failure to connect, send, read or parse reports error 100.
 */
package cn.velleza.voicefriend.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.velleza.voicefriend.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

// 在后台线程请求，在主线程回调
public class ApiRequests {
	/**
	 * Bound to the main looper, so callbacks run on the UI thread whichever thread started the
	 * request.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static void checkNewVersion(Context context, TaskCallback callback) {
		// Task id 7 tags the reply for the callback; the call sends no query and no body.
		request(context, callback, 7, "checkNewVersion", null);
	}

	public static void uploadVoice(Context context, TaskCallback callback, int type, String path, String size, String length, String x) {
		// path names the local recording, which is sent as the request body; the other values
		// travel in the query, e.g. ?type=1&size=0&length=3&x=.
		request(context, callback, 3, "uploadVoice" + query("type", type, "size", size, "length", length, "x", x), path);
	}

	public static void getNearbyList(Context context, TaskCallback callback, String time, int count, int radius, String region, String subRegion, String id, String type, String order) {
		// Task id 43. A null argument goes out as an empty value, e.g. type=null gives &type=.
		request(context, callback, 43, "getNearbyList" + query("time", time, "count", count, "radius", radius, "region", region, "subregion", subRegion, "id", id, "type", type, "order", order), null);
	}

	// 参数为null时传空值
	private static String query(Object... params) {
		// Arguments must come in name, value pairs; an odd count makes params[i + 1] run past the
		// end and throw.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < params.length; i += 2) {
			sb.append(i == 0 ? "?" : "&").append(params[i]).append("=").append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1].toString()));
		}
		return sb.toString();
	}

	private static void request(Context context, TaskCallback callback, int taskId, String path, String file) {
		// The path is appended with no separator, so server_url must already end where a path can
		// follow.
		String url = context.getString(R.string.server_url) + path;
		new Thread(() -> {
			// Stays as error 100 unless the reply is parsed; the empty catch leaves it untouched
			// on any exception.
			Runnable answer = () -> callback.onTaskError(taskId, 100); // 无应答或应答无法解析
			try {
				URLConnection conn = new URL(url).openConnection();
				if (file != null) { // 上传录音文件
					// For an HTTP URL, setting output makes the request a POST. The body must be
					// written before getInputStream is called.
					conn.setDoOutput(true);
					conn.getOutputStream().write(Files.readAllBytes(Paths.get(file)));
				}
				HashMap<String, Object> map = toMap(new JSONObject(new String(conn.getInputStream().readAllBytes(), "UTF-8")));
				// result arrives as text because toMap turns non-array values into strings. It is
				// removed so the success map holds only the data. A missing or non-numeric result
				// throws and falls back to error 100.
				int result = Integer.parseInt((String) map.remove("result"));
				answer = result == 0 ? () -> callback.onTaskResult(taskId, map) : () -> callback.onTaskError(taskId, result);
			} catch (Exception e) {
			}
			// Posted whatever happened, so every request ends in exactly one callback.
			handler.post(answer);
		}).start();
	}

	// 非空数组转为列表，其余值转为字符串
	private static HashMap<String, Object> toMap(JSONObject json) throws JSONException {
		// Non-array values come back as text, numbers too, e.g. 0 gives "0". An empty array adds
		// no key, so callers see null instead of an empty list. An array element that is not an
		// object throws, which ApiRequests reports as error 100.
		HashMap<String, Object> map = new HashMap<>();
		for (Iterator<String> keys = json.keys(); keys.hasNext();) {
			String key = keys.next();
			JSONArray array = json.optJSONArray(key);
			if (array == null) {
				map.put(key, json.getString(key));
			} else if (array.length() > 0) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<>();
				for (int i = 0; i < array.length(); i++) {
					list.add(toMap(array.getJSONObject(i)));
				}
				map.put(key, list);
			}
		}
		return map;
	}
}
