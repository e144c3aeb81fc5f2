/*
 * Smoke tests for startup: help pages with the version, chat logging and lookup, and a start
 * refused by a bad dictionary. Each test starts a fresh server and stops it afterwards.
 */
package lu.zentabex.logex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BuildAndStartTest {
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

	@Test
	void helpPagesCarryTheVersion() throws Exception {
		String first = s.run("log");
		assertTrue(first.contains("LogEx 2.0 - help page 1/9"), first);
		assertTrue(first.contains("/log chat <player>"), first);
		String third = s.run("logex 3");
		assertTrue(third.contains("help page 3/9"), third);
		assertTrue(third.contains("/logex death <player>"), third);
	}

	@Test
	void chatIsLoggedAndLookedUp() throws Exception {
		String out = s.run("join Steve", "join Alex", "as Steve chat hello world", "as Alex chat other words", "log chat Steve");
		// Entries start with a "[dd/mm/yyyy hh:mm:ss]" stamp; (?s) lets .* span the lines of the
		// answer.
		assertTrue(out.matches("(?s).*\\[\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d\\] Steve: hello world.*"), out);
		assertFalse(out.contains("Alex: other words"), out);
	}

	@Test
	void aStartStoppedByABrokenDictionaryStillStops() throws Exception {
		s.stop();
		// A dictionary key that is not letter-plus-number stops the plugin from loading.
		TestServer.write(TestServer.DATA, "dictionary.ini", "pX=Steve");
		s = new TestServer().start();
		assertTrue(s.output(0).contains("LogEx won't load until the problem is fixed!"));
		// A plugin that never loaded prints nothing on stop. The restart leaves a server for the
		// AfterEach.
		assertEquals("", s.stop());
		s = new TestServer().start();
	}
}
