/*
 * Drives the admin side of /log through a TestServer fed text commands: help paging, language
 * files, open file handles, database and config reloads, cleaning, the multithreading toggle,
 * output files, white and black lists, permission nodes and Vault. Before each test the data is
 * reset with wipe and quietConfig and a fresh server is started, and stop tears it down
 * afterwards. Tests that need other files or settings stop s first, change them, then start a new
 * server. s therefore always points at a running server when the AfterEach runs.
 */
package lu.zentabex.logex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

class AdminCommandsTest {
	TestServer s;

	@BeforeEach
	void start() throws Exception {
		TestServer.wipe();
		TestServer.quietConfig();
		s = new TestServer().start();
	}

	@AfterEach
	void stop() throws Exception {
		s.stop();
	}

	/**
	 * Reads the whole file as UTF-8 so config text can be searched and rewritten.
	 */
	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	@Test
	void helpPagesBelowAndPastTheRangeShowTheFirstAndLast() throws Exception {
		// Page numbers outside the range are clamped: 0 shows page 1 of 9 and 99 shows page 9,
		// whose content includes the blacklist line.
		assertTrue(s.run("log 0").contains("help page 1/9"));
		String last = s.run("log 99");
		assertTrue(last.contains("help page 9/9") && last.contains("/log blacklist:"), last);
	}

	@Test
	void languagesAreDownloadedOrFallBackToEnglish() throws Exception {
		// The local web host is up for the whole test, so the German file can be downloaded. It is
		// stopped in finally so the port is released even when an assertion fails.
		HttpServer web = TestServer.web();
		try {
			String de = s.run("log set-language de");
			assertTrue(de.contains("Language file downloaded!") && de.contains("Deutsch (de)"), de);
			assertTrue(new File(TestServer.DATA, "lang_de.properties").isFile());
			assertTrue(s.run("log chat Nobody").contains("Keine Treffer"));
			// A local French file with only a version and a name is accepted, and each key it
			// lacks falls back to English, so the lookup answers "No matches".
			TestServer.write(TestServer.DATA, "lang_fr.properties", "vcode=20", "language_name=Francais");
			assertTrue(s.run("log set-language fr", "log chat Nobody").contains("No matches"), "what French lacks is English again");
			// An unknown code reports that the file is unavailable and switches back to English; a
			// missing code only prints the usage hint.
			String xx = s.run("log set-language xx");
			assertTrue(xx.contains("Language file not available") && xx.contains("Language changed to English (en)"), xx);
			assertTrue(s.run("log set-language").contains("/log <number>"));
		} finally {
			web.stop(0);
		}
	}

	/** How many files of the data folder and the databases this JVM holds open. */
	private static long openFiles() throws Exception {
		// Counts this process's /proc/self/fd entries whose resolved target lies in the plugin
		// folder or the database folder. This works only where /proc exists.
		long n = 0;
		for (File fd : new File("/proc/self/fd").listFiles()) {
			String to = fd.getCanonicalPath();
			if (to.contains("/plugins/LogEx/") || to.contains("/LogEx Database/")) n++;
		}
		return n;
	}

	@Test
	void languageFilesDictionaryAndDatabasesAreLetGo() throws Exception {
		// Stops the server from the BeforeEach so that a dictionary and version-19 language files
		// are in place before the next start reads them.
		s.stop();
		TestServer.write(TestServer.DATA, "dictionary.ini", "p0=Steve");
		TestServer.write(TestServer.DATA, "lang.properties", "vcode=19");
		TestServer.write(TestServer.DATA, "lang_de.properties", "vcode=19");
		HttpServer web = TestServer.web();
		try {
			s = new TestServer().start();
			s.run("log set-language de", "log chat Steve", "log chat Steve", "log block GLASS", "log block GLASS");
			// Each lookup runs twice, yet at most two handles stay open: one per database. The
			// language files and the dictionary are not among them.
			assertTrue(openFiles() <= 2, "one reader a database");
		} finally {
			web.stop(0);
		}
		s.stop();
		// After stop, nothing in those folders is held. The restart leaves a running server for
		// the AfterEach.
		assertEquals(0, openFiles());
		s = new TestServer().start();
	}

	@Test
	void databaseAndConfigCommandsAnswer() throws Exception {
		assertTrue(s.run("log reload-databases").contains("Databases reloaded successfully"));
		String check = s.run("log self-check");
		assertTrue(check.contains("Modification database is readable") && check.contains("Player database is writeable"), check);
		assertTrue(s.run("log changelog").contains("Changelog 2.0:"));
		s.run("join Steve", "as Steve chat one");
		File config = new File(TestServer.DATA, "config.yml");
		// Turns chat logging off by plain text replacement in config.yml. This relies on the line
		// reading exactly "chatLogging: true".
		Files.write(config.toPath(), read(config).replace("chatLogging: true", "chatLogging: false").getBytes("UTF-8"));
		s.run("log reload-config", "as Steve chat two");
		String chat = s.run("log chat Steve");
		// After reload-config, the earlier line is still listed, the later one was never stored,
		// and the lookup warns that the feature is off.
		assertTrue(chat.contains("Steve: one") && !chat.contains("Steve: two") && chat.contains("feature is disabled"), chat);
	}

	@Test
	void cleaningRemovesWhatIsOlderThanTheDate() throws Exception {
		s.stop();
		TestServer.write(TestServer.DATA, "dictionary.ini", "p0=Steve");
		// Seeds four chat records around noon on 1 June 2025 in the stored day/month/year;time
		// form.
		TestServer.write(TestServer.DB, "playerdata.ldb", "01/06/2025;11:59:00;0;1;before noon", "01/06/2025;12:00:00;0;1;at noon",
				"01/06/2025;12:01:00;0;1;after noon", "02/06/2025;08:00:00;0;1;next day");
		s = new TestServer().start();
		// With a cut-off of 1 6 2025 12 0, the 11:59 and 12:00 records go, so a record at exactly
		// the cut-off counts as older. The 12:01 and next-day records stay.
		assertTrue(s.run("log clean-playerdb 1 6 2025 12 0").contains("Player database cleared successfully"));
		String left = s.run("log chat Steve");
		assertTrue(left.contains("after noon") && left.contains("next day"), left);
		assertFalse(left.contains("before noon") || left.contains("at noon"), left);
		// With the hour and minute left out, the 12:01 record of the day before is removed as
		// well.
		s.run("log clean-playerdb 2 6 2025");
		assertFalse(s.run("log chat Steve").contains("after noon"));
		// clean-logdb without a date clears the block log, including a placement made a moment
		// earlier.
		s.run("join Steve", "as Steve place 1 64 1 GLASS", "log clean-logdb");
		assertTrue(s.run("log block GLASS").contains("- No matches."));
		assertTrue(s.run("log clean-foo").contains("/log <number>"));
	}

	@Test
	void multithreadingIsSwitchedWithAFreshWorkerAndSaved() throws Exception {
		File config = new File(TestServer.DATA, "config.yml");
		// Each "log tm" flips the setting and writes it to config.yml; worker() finds the thread
		// now serving.
		assertTrue(s.run("log tm").contains("Multithreading toggled on"));
		Thread first = worker();
		assertTrue(first != null && read(config).contains("enableMultithreading: true"));
		assertTrue(s.run("log tm").contains("Multithreading toggled off"));
		// Waits up to a second for the old worker to end, after which the plugin holds no live
		// LThread.
		first.join(1000);
		assertEquals(null, worker());
		assertTrue(read(config).contains("enableMultithreading: false"));
		assertTrue(s.run("log tm").contains("Multithreading toggled on"));
		// Switching back on gives a new Thread object, since a Java thread that has finished
		// cannot be started again; commands are still answered afterwards.
		assertTrue(worker() != null && worker() != first);
		assertTrue(s.run("log 2").contains("help page 2/9"));
	}

	private static Thread worker() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Requiring identity with LogEx.i.l skips an old LThread that may still be finishing
			// but is no longer the plugin's worker.
			if (t instanceof LThread && t.isAlive() && t == LogEx.i.l) return t;
		}
		return null;
	}

	@Test
	void aTrailingNameWritesTheAnswerToAnOutputFile() throws Exception {
		// A trailing ">chats" writes the answer to Outputs/chats in the database folder and
		// reports where it was saved.
		String out = s.run("join Steve", "as Steve chat hello", "log chat Steve >chats");
		assertTrue(out.contains("Saved at ") && out.contains("Outputs/chats"), out);
		String file = read(new File(TestServer.DB, "Outputs/chats"));
		assertTrue(file.startsWith("Chat history:\n[") && file.contains("] Steve: hello"), file);
		// The file must carry no section sign, the character Bukkit uses for chat colour codes.
		assertFalse(file.contains("\u00A7"), file);
	}

	@Test
	void whitelistLogsOnlyItsPlayersAtTheirLevel() throws Exception {
		// Levels as the asserts bear out: Steve at 1 keeps only block changes, Alex at 2 keeps
		// only player events, and Eve at 0 keeps both. Bob, who is not listed, keeps nothing.
		s.run("log whitelist", "log whitelist add Steve 1", "log whitelist add Alex 2", "log whitelist add Eve 0", "join Steve", "join Alex", "join Eve", "join Bob");
		String[] players = { "Steve", "Alex", "Eve", "Bob" };
		for (int i = 0; i < 4; i++) s.run("as " + players[i] + " chat hi from " + players[i], "as " + players[i] + " break " + i + " 63 0");
		String blocks = s.run("log block GRASS");
		assertTrue(blocks.contains("by Steve") && blocks.contains("by Eve") && !blocks.contains("by Alex") && !blocks.contains("by Bob"), blocks);
		assertTrue(s.run("log chat Alex").contains("hi from Alex"));
		assertTrue(s.run("log chat Eve").contains("hi from Eve"));
		assertTrue(s.run("log chat Steve").contains("Player event logging is disabled"));
		assertTrue(s.run("log chat Bob").contains("Player event logging is disabled"));
		assertTrue(s.run("log whitelist add").contains("/log <number>"));
		// Removal prints nothing, and from then on Eve's chat lookup reports logging as disabled.
		assertEquals("", s.run("log whitelist remove Eve"));
		assertTrue(s.run("log chat Eve").contains("Player event logging is disabled"));
	}

	@Test
	void blacklistStopsItsPlayersAtTheirLevelAndSurvivesARestart() throws Exception {
		// Levels as the asserts bear out: Steve at 1 loses block changes, Alex at 2 loses player
		// events, and Eve with no level loses block changes too. Bob is added and then removed, so
		// he is logged fully.
		s.run("log blacklist", "log blacklist add Steve 1", "log blacklist add Alex 2", "log blacklist add Eve", "log blacklist add Bob 0",
				"log blacklist remove Bob", "join Steve", "join Alex", "join Eve", "join Bob");
		String[] players = { "Steve", "Alex", "Eve", "Bob" };
		for (int i = 0; i < 4; i++) s.run("as " + players[i] + " chat hi from " + players[i], "as " + players[i] + " break " + i + " 63 0");
		String blocks = s.run("log block GRASS");
		assertTrue(blocks.contains("by Alex") && blocks.contains("by Bob") && !blocks.contains("by Steve") && !blocks.contains("by Eve"), blocks);
		assertTrue(s.run("log chat Steve").contains("hi from Steve"));
		assertTrue(s.run("log chat Alex").contains("Player event logging is disabled"));
		s.stop();
		// The restart uses permission handler 2 and checks that the blacklist entries were kept.
		TestServer.quietConfig("permissions:", "  handlerToUse: '2'");
		s = new TestServer().start();
		assertTrue(s.run("log block GRASS Eve").contains("Modification logging is disabled"));
		assertTrue(s.run("log block GRASS Bob").contains("destroyed by Bob"));
		// After basiclist, Eve is no longer reported as disabled; the lookup simply finds nothing.
		s.run("log basiclist");
		assertTrue(s.run("log block GRASS Eve").contains("- No matches."));
	}

	@Test
	void commandsNeedTheirPermissionNodeOrOp() throws Exception {
		s.run("join Steve", "join Alex");
		// A player with neither the node nor op gets only the usage hint, and the exact text pins
		// down that nothing else is sent.
		assertEquals("[to Steve] To see the commands, type:\n[to Steve] /log <number>\n", s.run("as Steve /log chat Alex"));
		s.run("perm Steve log.watch.chat", "op Alex");
		assertTrue(s.run("as Steve /log chat Alex").contains("[to Steve] No matches"));
		assertTrue(s.run("as Alex /log self-check").contains("[to Alex] Self check finished!"));
	}

	@Test
	void vaultIsAskedWhenItIsLoaded() throws Exception {
		s.stop();
		// Started with Vault loaded: the refusal must come without an error, and adding the node
		// lets the same command through.
		s = new TestServer().start("vault");
		s.run("join Steve");
		String refused = s.run("as Steve /log chat Steve");
		assertTrue(refused.contains("/log <number>") && !refused.contains("error occurred"), refused);
		assertTrue(s.run("perm Steve log.watch.chat", "as Steve /log chat Steve").contains("[to Steve] No matches"));
		assertTrue(s.run("log changelog").contains("Changelog 2.0:"));
	}
}
