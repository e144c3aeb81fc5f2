/*
 * Checks player events, written through the server and read back by "log" lookups: logins, chat,
 * commands, deaths, mob kills, game mode and world switches, and spawn eggs. Setup configures
 * "secret" as a filtered command and seeds the player database with records around 1 February
 * 2025. Steve joins from 10.1.2.3.
 */
package lu.zentabex.logex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import lu.zentabex.logex.events.PlayerSpawnEggEvent;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PlayerEventsTest {
	TestServer s;

	@BeforeEach
	void start() throws Exception {
		TestServer.wipe();
		TestServer.quietConfig("filters:", "  commandLogging:", "    commands: [secret]");
		TestServer.write(TestServer.DATA, "dictionary.ini", "p0=Steve", "p1=Alex", "w0=world", "w1=world_nether");
		// Besides chat records on both sides of 1 February, there is a cut-short "02/02/2025;09"
		// line that lookups must skip. There is also a mob kill stored with world id 1.
		TestServer.write(TestServer.DB, "playerdata.ldb", "31/01/2025;23:00:00;0;1;the day before", "01/02/2025;10:30:00;0;1;in the morning",
				"01/02/2025;09:00:00;1;1;earlier that day", "02/02/2025;08:00:00;0;1;the day after", "02/02/2025;09", "01/02/2025;11:15:00;0;8;ZOMBIE;5;64;5;1");
		s = new TestServer().start();
		s.run("join Steve 10.1.2.3", "join Alex");
	}

	@AfterEach
	void stop() throws Exception {
		s.stop();
	}

	@Test
	void loginsCarryTheAddress() throws Exception {
		String out = s.run("log login Steve");
		assertTrue(out.contains("Login history:") && out.contains("] Steve logged in from 10.1.2.3"), out);
		assertFalse(out.contains("127.0.0.1"), out);
	}

	@Test
	void chatKeepsSemicolons() throws Exception {
		s.run("as Steve chat a;b c");
		// Chat can also be submitted straight through the plugin method; semicolons must survive
		// either path.
		LogEx.i.submitChatMessage("Alex", "x;y");
		assertTrue(s.run("log chat Steve").contains("] Steve: a;b c"));
		assertTrue(s.run("log chat Alex").contains("] Alex: x;y"));
	}

	@Test
	void datedLookUpsListThatDayAfterTheTypedTime() throws Exception {
		// A date alone lists that whole day for every player.
		String day = s.run("log chat 1 2 2025");
		assertTrue(day.contains("[01/02/2025 10:30:00] Steve: in the morning") && day.contains("[01/02/2025 09:00:00] Alex: earlier that day"), day);
		assertFalse(day.contains("the day before") || day.contains("the day after"), day);
		String after = s.run("log chat 1 2 2025 10 00");
		// Adding 10 00 keeps only later records of that day, so 10:30 stays and 09:00 goes.
		assertTrue(after.contains("in the morning") && !after.contains("earlier that day"), after);
		String player = s.run("log chat Alex 1 2 2025");
		assertTrue(player.contains("earlier that day") && !player.contains("in the morning"), player);
		assertTrue(s.run("log chat Steve 1 2 2025 11 00").contains("No matches"));
		assertTrue(s.run("log chat").contains("/log <number>"));
		// An hour without a minute is rejected with the usage hint.
		assertTrue(s.run("log chat Steve 1 2 2025 10").contains("/log <number>"));
	}

	@Test
	void commandsAreFilteredAndFoundByName() throws Exception {
		// "/secret" is dropped by the configured filter, and "/login" is not logged either.
		s.run("as Steve /say hello;there", "as Steve /secret stuff", "as Alex /login pw", "as Alex /say x");
		String steve = s.run("log command Steve");
		assertTrue(steve.contains("] Steve: /say hello;there") && !steve.contains("secret"), steve);
		assertTrue(s.run("log command Alex").contains("Alex: /say x"));
		assertFalse(s.run("log command Alex").contains("login"));
		// command-who searches by command name across players.
		String who = s.run("log command-who say");
		assertTrue(who.contains("Steve: /say hello;there") && who.contains("Alex: /say x"), who);
	}

	@Test
	void deathsByAPlayerAreLoggedWithTheKiller() throws Exception {
		// Only deaths caused by a player are stored, so Steve's plain death finds nothing.
		s.run("as Alex die Steve", "as Steve die");
		assertTrue(s.run("log death Alex").contains("] Alex was killed by Steve"));
		assertTrue(s.run("log death Steve").contains("No matches"));
	}

	@Test
	void mobKillsShowTypePlaceAndTheirOwnTime() throws Exception {
		// The seeded kill keeps its own stored time, and world id 1 prints as world_nether.
		String out = s.run("as Steve kill SKELETON", "log mobkill Steve");
		assertTrue(out.startsWith("Mob kill history:"), out);
		assertTrue(out.contains("[01/02/2025 11:15:00] ZOMBIE killed by Steve at X:5 Y:64 Z:5 in world_nether"), out);
		assertTrue(out.contains("] SKELETON killed by Steve at X:1 Y:64 Z:0 in world"), out);
	}

	@Test
	void gameModeAndWorldSwitchesShowOldAndNew() throws Exception {
		s.run("as Steve gamemode CREATIVE", "as Steve goto world_nether");
		assertTrue(s.run("log gamemode Steve").contains("] Steve switched from SURVIVAL to CREATIVE"));
		assertTrue(s.run("log world Steve").contains("] Steve switched from world to world_nether"));
	}

	/**
	 * Cancels the plugin's own spawn egg event, to show that listeners can stop it.
	 */
	public static class Canceller implements Listener {
		@EventHandler
		public void cancel(PlayerSpawnEggEvent e) {
			e.setCancelled(true);
		}
	}

	@Test
	void spawnEggsFireTheirEventAndAreLogged() throws Exception {
		// The answer must not show a cancelled click.
		String out = s.run("as Steve hold MONSTER_EGG:50", "as Steve rightclick 3 63 3", "log spawnegg Steve");
		assertFalse(out.contains("(cancelled)"), out);
		assertTrue(out.contains("] Steve spawned Creeper at X:3 Y:63 Z:3 in world"), out);
		// Registered only after the first egg, so the first spawn still goes through.
		s.server().getPluginManager().registerEvents(new Canceller(), LogEx.i);
		assertTrue(s.run("as Alex hold MONSTER_EGG:90", "as Alex rightclick 4 63 4").contains("(cancelled)"));
	}

	@Test
	void switchedOffFeaturesAndBlacklistedPlayersAreNotLogged() throws Exception {
		s.stop();
		TestServer.quietConfig("features:", "  chatLogging: false", "permissions:", "  handlerToUse: '2'");
		s = new TestServer().start();
		// With chat logging off and handler 2, Alex is blacklisted at level 2 before his game mode
		// change.
		s.run("join Steve", "join Alex", "log blacklist add Alex 2", "as Steve chat nothing kept", "as Alex gamemode CREATIVE");
		String chat = s.run("log chat Steve");
		assertTrue(chat.contains("Warning: logging of this feature is disabled") && !chat.contains("nothing kept"), chat);
		// The lookup then answers with nothing but the disabled notice.
		assertEquals("Player event logging is disabled for this player\n", s.run("log gamemode Alex"));
	}
}
