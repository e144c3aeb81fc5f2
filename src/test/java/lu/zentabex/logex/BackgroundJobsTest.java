/*
 * Covers work the plugin does on its own rather than on a command: the update check against a
 * local web host, the timed auto cleaner, the upgrade of old world names in records, persistence
 * across a restart, and the worker thread. Each test builds its own server and, when needed, its
 * own web host, and the AfterEach stops whichever of the two was set.
 */
package lu.zentabex.logex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

class BackgroundJobsTest {
	TestServer s;
	HttpServer web;

	@BeforeEach
	void wipe() throws Exception {
		TestServer.wipe();
	}

	@AfterEach
	void stop() throws Exception {
		if (s != null) s.stop();
		if (web != null) web.stop(0);
	}

	/**
	 * Writes plugin.properties under www/dev-repo/LogEx and serves the www folder, so the check
	 * reads the given version fields.
	 */
	private void updateHost(String... properties) throws Exception {
		File www = new File("www");
		TestServer.write(new File(www, "dev-repo/LogEx"), "plugin.properties", properties);
		web = TestServer.web(www);
	}

	@Test
	void theUpdateCheckTellsTheConsoleAndPermittedPlayers() throws Exception {
		// With the default host, the check reports an important 2.1. Only players holding the
		// update notification node, not Steve, are told when they join. The state then reads 2.
		web = TestServer.web();
		TestServer.quietConfig("  autoUpdateCheck: true");
		s = new TestServer().start();
		assertTrue(s.output(0).contains("[LogEx] An important LogEx update is available: 2.1 (only for Minecraft 1.7.2)"), s.output(0));
		String out = s.run("join Steve", "perm Alex log.admin.notifications.update", "join Alex");
		assertTrue(out.contains("[to Alex] An important LogEx update is available: 2.1") && out.contains("[to Alex] Get it at"), out);
		assertFalse(out.contains("[to Steve]"), out);
		assertEquals(2, LogEx.i.getUpToDateState());
	}

	@Test
	void aNewerBuildThatIsNotImportantAndAnUpToDateOne() throws Exception {
		// A higher vcode that is not marked important gives state 1. The same vcode as the running
		// 2.0 gives state 0, and a join prints nothing.
		updateHost("vcode=21", "version=2.1", "important=false", "mcversion=1.6.2");
		TestServer.quietConfig("  autoUpdateCheck: true");
		s = new TestServer().start();
		assertTrue(s.output(0).contains("[LogEx] A new LogEx version is available: 2.1\n"), s.output(0));
		assertEquals(1, LogEx.i.getUpToDateState());
		s.stop();
		web.stop(0);
		updateHost("vcode=20", "version=2.0", "important=false", "mcversion=1.6.2");
		s = new TestServer().start();
		s.run("perm Steve log.admin.notifications.update");
		assertEquals("", s.run("join Steve"));
		assertEquals(0, LogEx.i.getUpToDateState());
	}

	@Test
	void aFailedUpdateCheckOnlyPrintsItsError() throws Exception {
		// No host is running, so the connection is refused. Only the exception is printed,
		// commands still work and the state stays 0.
		TestServer.quietConfig("  autoUpdateCheck: true");
		s = new TestServer().start();
		assertTrue(s.output(0).contains("java.net.ConnectException"), s.output(0));
		assertTrue(s.run("log 2").contains("help page 2/9"));
		assertEquals(0, LogEx.i.getUpToDateState());
	}

	/**
	 * Builds the "dd/mm/yyyy;hh:mm:00" record prefix. The month gets +1 because Calendar months
	 * start at 0.
	 */
	private static String stamp(Calendar c) {
		return String.format("%02d/%02d/%d;%02d:%02d:00", c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR),
				c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
	}

	@Test
	void theAutoCleanerRemovesWhatIsOlderThanTheHoursToKeepEveryInterval() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// An afternoon clock, where the 12-hour and the 24-hour hour differ.
		int offset = 15 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// Chooses a zone where local time is 15:00: at 10 UTC the offset is 5, giving GMT+5; at 20
		// UTC it is -5, giving GMT-5. The old zone is restored in finally.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT" + (offset < 0 ? "-" : "+") + Math.abs(offset)));
		try {
			// Three hours back is beyond hoursToKeep of 2, so this record must go.
			Calendar old = Calendar.getInstance();
			old.add(Calendar.HOUR_OF_DAY, -3);
			TestServer.quietConfig("autocleaner:", "  enabled: true", "  hoursToKeep: '2'", "  interval: '1'");
			TestServer.write(TestServer.DATA, "dictionary.ini", "p0=Steve", "w0=world");
			TestServer.write(TestServer.DB, "playerdata.ldb", stamp(old) + ";0;1;three hours ago");
			TestServer.write(TestServer.DB, "logdata.ldb", stamp(old) + ";0;1;1;64;1;20:0;0");
			s = new TestServer().start();
			s.run("join Steve", "as Steve chat just now");
			// An interval of 1 hour is 72000 ticks at 20 ticks a second. After 71999 ticks no run
			// has happened, and one more tick triggers it, removing the old chat record and the
			// old block record.
			assertFalse(s.run("tick 71999").contains("Auto cleaner"));
			assertTrue(s.run("tick 1").contains("[LogEx] Auto cleaner: 2 entries have been removed!"));
			String chat = s.run("log chat Steve");
			assertTrue(chat.contains("just now") && !chat.contains("three hours ago"), chat);
			// A second interval later nothing is older, so 0 entries are reported.
			assertTrue(s.run("tick 72000").contains("Auto cleaner: 0 entries"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	void oldWorldNamesAreUpgradedToDictionaryIds() throws Exception {
		// last_vcode 14 marks data from before dictionary ids. The start converts the raw world
		// names in records, which lookups then print as names, and rewrites last_vcode to 20.
		TestServer.config("do_not_touch:", "  last_vcode: '14'", "general:", "  enableMultithreading: false", "  autoUpdateCheck: false");
		TestServer.write(TestServer.DATA, "dictionary.ini", "p0=Steve");
		TestServer.write(TestServer.DB, "playerdata.ldb", "01/02/2025;10:00:00;0;7;world;world_nether", "01/02/2025;10:05:00;0;2;Creeper;1;64;1;world_nether");
		s = new TestServer().start();
		assertTrue(s.run("log world Steve").contains("[01/02/2025 10:00:00] Steve switched from world to world_nether"));
		assertTrue(s.run("log spawnegg Steve").contains("Steve spawned Creeper at X:1 Y:64 Z:1 in world_nether"));
		String config = new String(Files.readAllBytes(new File(TestServer.DATA, "config.yml").toPath()));
		assertTrue(config.contains("last_vcode: '20'"), config);
	}

	@Test
	void everythingSurvivesARestart() throws Exception {
		TestServer.quietConfig();
		s = new TestServer().start();
		s.run("join Steve", "as Steve chat kept", "as Steve place 1 64 1 GLASS", "as Steve goto world_nether", "log tm");
		// stop returns what the server printed while shutting down. The "log tm" before it saves
		// the multithreading choice that is checked after the restart.
		String stopped = s.stop();
		assertTrue(stopped.contains("LogEx 2.0 shut down"), stopped);
		s = new TestServer().start();
		assertTrue(s.run("log chat Steve").contains("Steve: kept"));
		assertTrue(s.run("log block GLASS").contains("placed by Steve"));
		assertTrue(s.run("log world Steve").contains("Steve switched from world to world_nether"));
		assertTrue(LogEx.i.l.isAlive(), "the multithreading choice was saved");
	}

	@Test
	void theWorkerThreadAnswersCommandsAndToolClicks() throws Exception {
		// This config leaves multithreading on, as the first assertion shows.
		TestServer.config("general:", "  autoUpdateCheck: false");
		s = new TestServer().start();
		assertTrue(LogEx.i.l.isAlive());
		assertTrue(s.run("log 2").contains("help page 2/9"));
		String stick = s.run("join Steve", "op Steve", "as Steve place 1 64 1 GLASS", "as Steve hold STICK", "as Steve rightclick 1 64 1");
		assertTrue(stick.contains("[to Steve] - GLASS [20:0] placed by Steve"), stick);
		File logdata = new File(TestServer.DB, "logdata.ldb");
		// Replacing the block database with a folder makes reading it fail with
		// FileNotFoundException.
		assertTrue(logdata.delete() && logdata.mkdir());
		String failed = null;
		try {
			// Runs the commands on another thread and aborts after 30 seconds. The worker must
			// print the error, drop the click and still answer "log 2".
			failed = assertTimeoutPreemptively(Duration.ofSeconds(30), () -> s.run("as Steve hold FEATHER", "as Steve rightclick 1 64 1", "log 2"));
		} finally {
			if (failed == null) s = null; // a worker stuck on the event would hang the stop as well
		}
		assertTrue(failed.contains("java.io.FileNotFoundException") && failed.contains("help page 2/9"), "a failed tool click is dropped: " + failed);
	}
}
