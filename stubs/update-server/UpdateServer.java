// Stand-in for the app maker's update server (POST /Apps/Updates.php, form AppName=<package>):
// answers {"VersionUpdate": N} from the "versions" file beside this source (lines package=N).
// Run from the repo root: java stubs/update-server/UpdateServer.java [port]   (default 80)
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.Properties;

public class UpdateServer
{
	public static void main(String[] args) throws Exception
	{
		Path file = Files.exists(Path.of("versions")) ? Path.of("versions") : Path.of("stubs/update-server/versions");
		HttpServer server = HttpServer.create(new InetSocketAddress(args.length > 0 ? Integer.parseInt(args[0]) : 80), 0);
		server.createContext("/Apps/Updates.php", ex -> {
			String app = null;
			for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&"))
				if (pair.startsWith("AppName="))
					app = URLDecoder.decode(pair.substring(8), StandardCharsets.UTF_8);
			Properties versions = new Properties();
			try (Reader r = Files.newBufferedReader(file)) { versions.load(r); }
			String v = app == null ? null : versions.getProperty(app);
			boolean ok = ex.getRequestMethod().equals("POST") && ex.getRequestURI().getPath().equals("/Apps/Updates.php") && v != null;
			byte[] out = (ok ? "{\"VersionUpdate\": " + v.trim() + "}" : "{\"error\": \"not found\"}").getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json");
			ex.sendResponseHeaders(ok ? 200 : 404, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		server.start();
	}
}
