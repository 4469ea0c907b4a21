// Stand-in for the app's server, which can't be had here: the HTTP API under
// /smartCover/ that Constants names, and the alarm socket that SewerService reads.
// One in-memory store of workers and sewer covers, loaded from store.json beside
// this file. Run: java server.SmartCoverServer [httpPort] [alarmPort]
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SmartCoverServer {
	private final Gson gson = new GsonBuilder().serializeNulls().create();
	private List<Map<String, String>> workers;
	private List<Map<String, String>> covers;
	/** token → worker name */
	private final Map<String, String> tokens = new HashMap<String, String>();
	private HttpServer http;
	private ServerSocket alarm;

	public SmartCoverServer() throws IOException {
		reset();
	}

	/** Back to the store in store.json, with no one logged in. */
	public synchronized void reset() throws IOException {
		tokens.clear();
		try (InputStreamReader in = new InputStreamReader(SmartCoverServer.class.getResourceAsStream("store.json"),
				StandardCharsets.UTF_8)) {
			Map<String, List<Map<String, String>>> store = gson.fromJson(in,
					new TypeToken<Map<String, List<Map<String, String>>>>() {
					}.getType());
			workers = store.get("workers");
			covers = store.get("covers");
		}
	}

	public static void main(String[] args) throws IOException {
		SmartCoverServer server = new SmartCoverServer();
		server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8081, args.length > 1 ? Integer.parseInt(args[1]) : 0x08ae);
		System.out.println("http://127.0.0.1:" + server.httpPort() + "/smartCover/ and alarm socket 127.0.0.1:" + server.alarmPort());
	}

	/** Listens on loopback; port 0 takes a free one. */
	public void start(int httpPort, int alarmPort) throws IOException {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
		http.createContext("/smartCover/", this::handle);
		http.start();
		alarm = new ServerSocket(alarmPort, 0, loopback);
		Thread acceptor = new Thread(this::acceptAlarms, "alarm-accept");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public int httpPort() {
		return http.getAddress().getPort();
	}

	public int alarmPort() {
		return alarm.getLocalPort();
	}

	public void stop() throws IOException {
		http.stop(0);
		alarm.close();
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
		String path = exchange.getRequestURI().getPath().substring("/smartCover/".length());
		Map<String, Object> answer;
		synchronized (this) {
			answer = answer(path, q);
		}
		byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private Map<String, Object> answer(String path, Map<String, String> q) {
		if (path.equals("appWelcome/login.do")) {
			Map<String, String> worker = find(workers, "name", q.get("name"));
			if (worker == null || !worker.get("password").equals(q.get("password"))) {
				return result("1", "用户名或密码错误", null);
			}
			String token = UUID.randomUUID().toString();
			tokens.put(token, worker.get("name"));
			Map<String, String> data = new LinkedHashMap<String, String>(worker);
			data.put("token", token);
			return result("0", "登陆成功", data);
		}
		String user = tokens.get(q.get("token"));
		if (user == null) {
			return result("2", "登陆已失效，请重新登陆", null);
		}
		if (path.equals("appWelcome/loginout.do")) {
			tokens.remove(q.get("token"));
			return result("0", "退出登陆成功", null);
		}
		if (path.equals("appWorker/updatePsd.do")) {
			Map<String, String> worker = find(workers, "name", user);
			if (!worker.get("password").equals(q.get("oldPsd"))) {
				return result("1", "原密码错误", null);
			}
			worker.put("password", q.get("newPsd"));
			return result("0", "修改密码成功", null);
		}
		if (path.equals("appCoverNode/getList.do")) {
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			for (Map<String, String> cover : covers) {
				if (q.get("handleState") == null || q.get("handleState").equals(cover.get("handleState"))) {
					list.add(cover);
				}
			}
			return result("0", "获取成功", list);
		}
		if (path.equals("appCoverNode/updateHandleComplete.do") || path.equals("appCoverNode/updateHandleProgress.do")) {
			Map<String, String> cover = find(covers, "id", q.get("id"));
			if (cover == null) {
				return result("1", "井盖不存在", null);
			}
			cover.put("handleState", q.get("handleState"));
			cover.put("updateUser", user);
			return result("0", "处理成功", null);
		}
		return null;
	}

	private static Map<String, Object> result(String code, String message, Object data) {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("code", code);
		result.put("message", message);
		result.put("data", data);
		return result;
	}

	private static Map<String, String> find(List<Map<String, String>> list, String key, String value) {
		for (Map<String, String> item : list) {
			if (item.get(key).equals(value)) {
				return item;
			}
		}
		return null;
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return q;
	}

	private void acceptAlarms() {
		while (!alarm.isClosed()) {
			try {
				final Socket client = alarm.accept();
				Thread feed = new Thread(() -> feed(client), "alarm-feed");
				feed.setDaemon(true);
				feed.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	/** Reads the worker's JSON line; a known token gets each faulty cover as one JSON line. */
	private void feed(Socket client) {
		try (Socket socket = client;
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				PrintWriter out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8)) {
			Map<String, String> worker = gson.fromJson(in.readLine(), new TypeToken<Map<String, String>>() {
			}.getType());
			synchronized (this) {
				if (worker == null || tokens.get(worker.get("token")) == null) {
					out.println(gson.toJson(result("2", "登陆已失效，请重新登陆", null)));
					return;
				}
				for (Map<String, String> cover : covers) {
					if ("1".equals(cover.get("handleState"))) {
						out.println(gson.toJson(cover));
					}
				}
			}
			while (in.read() >= 0) {
				// keep the feed open until the app closes it
			}
		} catch (IOException e) {
			// the app went away
		}
	}
}
