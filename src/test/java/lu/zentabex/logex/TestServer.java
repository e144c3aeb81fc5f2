package lu.zentabex.logex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.stream.Stream;

import com.sun.net.httpserver.HttpServer;

import org.bukkit.craftbukkit.v1_6_R2.CraftServer;
import com.sun.net.httpserver.HttpServer;

import org.bukkit.craftbukkit.v1_6_R2.ServerConsole;

/**
 * Runs the stand-in server with the plug-in in the test working folder and feeds it console lines,
 * the way a person at the console does. Everything printed is captured.
 */
final class TestServer {
	static final File DATA = new File("plugins/LogEx");
	static final File DB = new File("LogEx Database");

	private final ByteArrayOutputStream captured = new ByteArrayOutputStream();
	private PrintStream out, err;
	private CraftServer server;
	private ServerConsole console;

	/** Removes what earlier runs left: data folder and databases. */
	static void wipe() throws IOException {
		for (File f : new File[] { new File("plugins"), DB }) {
			if (!f.exists()) continue;
			try (Stream<java.nio.file.Path> s = Files.walk(f.toPath())) {
				s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
	}

	/** Writes config.yml lines before a start; the tests answer at once unless they switch it on. */
	static void config(String... yaml) throws IOException {
		DATA.mkdirs();
		StringBuilder b = new StringBuilder();
		for (String l : yaml) b.append(l).append('\n');
		Files.write(new File(DATA, "config.yml").toPath(), b.toString().getBytes(StandardCharsets.UTF_8));
	}

	static void quietConfig(String... more) throws IOException {
		String[] base = { "do_not_touch:", "  last_vcode: '20'", "general:", "  enableMultithreading: false", "  autoUpdateCheck: false" };
		String[] all = new String[base.length + more.length];
		System.arraycopy(base, 0, all, 0, base.length);
		System.arraycopy(more, 0, all, base.length, more.length);
		config(all);
	}

	/** Writes a file of the data folder or the databases before a start. */
	static void write(File dir, String name, String... lines) throws IOException {
		dir.mkdirs();
		Files.write(new File(dir, name).toPath(), (String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Serves stubs/www on 127.0.0.1:80, where the hosts file sends the plug-in's two web hosts, as
	 * the README's http.server line does.
	 */
	static HttpServer web() throws IOException {
		return web(new File(System.getProperty("basedir", "../.."), "stubs/www"));
	}

	static HttpServer web(File www) throws IOException {
		HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		web.createContext("/", x -> {
			File f = new File(www, x.getRequestURI().getPath());
			byte[] body = f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0];
			x.sendResponseHeaders(f.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		web.start();
		return web;
	}

	TestServer start(String... args) throws Exception {
		out = System.out;
		err = System.err;
		System.setOut(new PrintStream(new Tee(out), true));
		System.setErr(new PrintStream(new Tee(err), true));
		server = new CraftServer();
		console = new ServerConsole(server);
		server.start(args);
		// Waits for what the start set going (the update check), as the console does before a line;
		// output(0) holds what it printed.
		server.getScheduler().awaitAsyncTasks();
		console.awaitPluginThreads();
		return this;
	}

	/** Runs the lines and returns what they printed. */
	String run(String... lines) throws Exception {
		int from = captured.size();
		for (String l : lines) console.line(l);
		console.awaitPluginThreads();
		return output(from);
	}

	/** What was printed from that byte on. */
	String output(int from) {
		synchronized (captured) {
			byte[] b = captured.toByteArray();
			return new String(b, from, b.length - from, StandardCharsets.UTF_8);
		}
	}

	/** Stops the server and gives back the streams; returns what the stop printed. */
	String stop() throws Exception {
		int from = captured.size();
		console.awaitPluginThreads();
		server.stop();
		System.setOut(out);
		System.setErr(err);
		return output(from);
	}

	CraftServer server() {
		return server;
	}

	private final class Tee extends OutputStream {
		private final OutputStream to;

		Tee(OutputStream to) {
			this.to = to;
		}

		@Override
		public void write(int b) throws IOException {
			synchronized (captured) {
				captured.write(b);
			}
			to.write(b);
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			synchronized (captured) {
				captured.write(b, off, len);
			}
			to.write(b, off, len);
		}
	}
}
