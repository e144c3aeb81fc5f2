/*
 * Checks the viewing commands: read-only inventory and ender chest views, position and world info,
 * and what the console cannot use. Setup gives Alex three diamonds, two coal and five gold ingots
 * in the ender chest, and moves him to 10 70 -5.
 */
package lu.zentabex.logex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class InspectionTest {
	TestServer s;

	@BeforeEach
	void start() throws Exception {
		TestServer.wipe();
		TestServer.quietConfig();
		s = new TestServer().start();
		s.run("join Steve", "join Alex", "op Steve", "as Alex give DIAMOND 3", "as Alex pickup COAL 2", "as Alex echest GOLD_INGOT 5",
				"as Alex tp 10 70 -5");
	}

	@AfterEach
	void stop() throws Exception {
		s.stop();
	}

	@Test
	void inventoriesOpenReadOnlyUntilClosed() throws Exception {
		// While the view is open, clicks are cancelled.
		String open = s.run("as Steve /log inventory Alex", "as Steve invclick 0");
		assertTrue(open.contains("[to Steve] Opened Alex's inventory: [DIAMOND x3, COAL x2]") && open.contains("(cancelled)"), open);
		// After the view is closed, clicks pass again.
		assertEquals("", s.run("as Steve invclose", "as Steve invclick 0"), "closing ends read-only");
		s.run("as Steve /log enderchest Alex");
		// A pickup also ends the read-only state of an open view.
		assertEquals("", s.run("as Steve pickup STONE", "as Steve invclick 0"), "so does a pickup");
	}

	@Test
	void offlinePlayersAreShownAsTheyLeft() throws Exception {
		// After Alex quits, the views and position still show what he had when he left.
		s.run("quit Alex");
		String inv = s.run("as Steve /log inventory Alex", "as Steve invclick 1");
		assertTrue(inv.contains("Opened Alex's inventory: [DIAMOND x3, COAL x2]") && inv.contains("(cancelled)"), inv);
		assertTrue(s.run("as Steve invclose", "as Steve /log enderchest Alex").contains("Opened Alex's ender chest: [GOLD_INGOT x5]"));
		assertEquals("X 10 Y 70 Z -5 in world\n", s.run("log position Alex"));
	}

	@Test
	void positionAndWorldInfo() throws Exception {
		assertTrue(s.run("as Steve /log position Alex").contains("[to Steve] X 10 Y 70 Z -5 in world"));
		// Ticks advance the world time shown by worldinfo: 1000, then 1500.
		String info = s.run("tick 1000", "as Steve /log worldinfo");
		assertTrue(info.contains("[to Steve] Name: world") && info.contains("[to Steve] Seed: " + s.server().getWorld("world").getSeed()) && info.contains("[to Steve] Time: 1000"), info);
		assertTrue(s.run("tick 500", "as Steve /log worldinfo").contains("Time: 1500"));
	}

	@Test
	void theConsoleHasNoInventoryAndNoWorld() throws Exception {
		// From the console these print nothing at all, while a missing player name still gives the
		// usage hint.
		assertEquals("", s.run("log inventory Alex", "log enderchest Alex", "log worldinfo", "log position"));
		assertTrue(s.run("log inventory").contains("/log <number>"));
		assertTrue(s.run("as Steve /log enderchest").contains("/log <number>"));
	}
}
