// Stand-in for the app's HTTP server, posts kept in memory. Run: java stubs/apiserver/ApiServer.java PORT VERSION FILE
package apiserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiServer {
	public static HttpServer start(int port, String version, String file) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		List<String[]> posts = new ArrayList<>(); // 新的在前：{id, type, json}
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = new HashMap<>();
			for (String pair : String.valueOf(ex.getRequestURI().getRawQuery()).split("&")) {
				String[] kv = pair.split("=", 2);
				q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
			String answer = "404";
			if (path.equals("/checkNewVersion")) {
				answer = "0,\"current_version\":\"" + version + "\",\"upgrade_file_url\":\"http://localhost:" + port + "/file\"";
			} else if (path.equals("/uploadVoice")) {
				answer = "1";
				if (ex.getRequestBody().readAllBytes().length == Integer.parseInt(q.get("size"))) {
					String id = String.valueOf(posts.size() + 1);
					posts.add(0, new String[] { id, q.get("type"), "{\"nearby_id\":\"" + id + "\",\"type\":\"" + q.get("type") + "\",\"voice_length\":\"" + q.get("length")
							+ "\",\"publish_time\":\"" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "\"}" });
					answer = "0";
				}
			} else if (path.equals("/getNearbyList")) { // time不为no时只取id之前的；region、radius、order不处理
				List<String> list = new ArrayList<>();
				String last = "";
				for (String[] post : posts) {
					if (list.size() < Integer.parseInt(q.get("count")) && (q.get("time").equals("no") || Integer.parseInt(post[0]) < Integer.parseInt(q.get("id")))
							&& (q.get("type").isEmpty() || q.get("type").equals(post[1]))) {
						list.add(post[2]);
						last = post[0];
					}
				}
				answer = "0,\"nearby_list\":[" + String.join(",", list) + "],\"nearby_id\":\"" + last + "\"";
			}
			byte[] body = path.equals("/file") ? Files.readAllBytes(Paths.get(file)) : ("{\"result\":" + answer + "}").getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), args[1], args[2]);
	}
}
