// Stand-in for the app's safe-list server (NetworkHelper's http://sysapps.example/sam/...), keeping real counts
// in memory: POST /sam/preuzmi.php with the raw body "pkg,,,pkg,,," answers {"pkg": "yes:no"} for the packages
// it has counts for; GET /sam/prijavi.php?paket=P&safe=true|false counts one vote (yes for true, no for false).
// Run: java stubs/safelist/SafeListServer.java PORT [COUNTS_FILE]  (COUNTS_FILE: lines "pkg yes no").
// Listens on 127.0.0.1 only; stubs/hosts points sysapps.example there, so the app needs PORT 80.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class SafeListServer
{
	// package -> {yes, no}; requests are handled one at a time on the server's own thread
	static final Map<String, int[]> counts = new HashMap<>();

	public static void main(String[] args) throws IOException
	{
		if (args.length > 1)
		{
			for (String line : Files.readAllLines(Paths.get(args[1])))
			{
				String[] f = line.trim().split("\\s+");
				if (f.length == 3)
					counts.put(f[0], new int[] { Integer.parseInt(f[1]), Integer.parseInt(f[2]) });
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/sam/preuzmi.php", SafeListServer::download);
		server.createContext("/sam/prijavi.php", SafeListServer::report);
		server.start();
		System.out.println("safe-list server on 127.0.0.1:" + args[0]);
	}

	// The app sends the names as a raw body (StringEntity), each followed by ",,,".
	static void download(HttpExchange ex) throws IOException
	{
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		StringBuilder json = new StringBuilder();
		for (String pkg : body.split(",,,"))
		{
			int[] c = counts.get(pkg.trim());
			if (c != null)
				json.append(json.length() == 0 ? "" : ",").append("\"" + pkg.trim() + "\":\"" + c[0] + ":" + c[1] + "\"");
		}
		answer(ex, 200, "{" + json + "}");
	}

	// The app only needs a readable answer: any 200 reply counts as a vote taken.
	static void report(HttpExchange ex) throws IOException
	{
		String paket = null, safe = null;
		String query = ex.getRequestURI().getRawQuery();
		for (String pair : (query == null ? "" : query).split("&"))
		{
			String[] kv = pair.split("=", 2);
			String value = kv.length == 2 ? URLDecoder.decode(kv[1], "UTF-8") : "";
			if (kv[0].equals("paket")) paket = value;
			if (kv[0].equals("safe")) safe = value;
		}
		if (paket == null || paket.isEmpty() || !("true".equals(safe) || "false".equals(safe)))
		{
			answer(ex, 400, "paket and safe=true|false wanted");
			return;
		}
		int[] c = counts.computeIfAbsent(paket, k -> new int[2]);
		c["true".equals(safe) ? 0 : 1]++;
		answer(ex, 200, "ok");
	}

	static void answer(HttpExchange ex, int status, String text) throws IOException
	{
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody())
		{
			out.write(bytes);
		}
	}
}
