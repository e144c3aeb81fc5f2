/*
 * Checks the plug-in's rollback commands and its logging of WorldEdit edits by driving a fresh
 * TestServer through console lines and reading back what it prints. Before each test, wipe()
 * clears earlier data and writes a quiet config, a dictionary and two stored log entries: GLASS at
 * 10 64 10 and at 11 64 11, one second apart. Each test then starts the server with or without
 * WorldEdit and assigns s, which stop() needs after the test.
 */
package lu.zentabex.logex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import lu.zentabex.logex.util.WorldEditTools;

import org.bukkit.Location;
import org.bukkit.World;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sk89q.worldedit.bukkit.WorldEditPlugin;

class RollbackTest {
	TestServer s;

	@BeforeEach
	void wipe() throws Exception {
		TestServer.wipe();
		// The quiet config switches off multithreading and the update check, so the output of each
		// run is complete when run returns.
		TestServer.quietConfig();
		TestServer.write(TestServer.DATA, "dictionary.ini", "p0=Steve", "p1=Alex", "w0=world");
		TestServer.write(TestServer.DB, "logdata.ldb", "01/06/2025;12:00:00;1;1;10;64;10;20:0;0;3:0", "01/06/2025;11:59:59;1;1;11;64;11;20:0;0;3:0");
	}

	@AfterEach
	void stop() throws Exception {
		s.stop();
	}

	/**
	 * Gives the block at "X Y Z" as TYPE:data, trimmed of the console line's end.
	 */
	private String block(String where) throws Exception {
		return s.run("block world " + where).trim();
	}

	@Test
	void rollbackPutsBackWhatWasThereBefore() throws Exception {
		s = new TestServer().start();
		s.run("join Steve", "join Alex", "as Steve place 1 64 1 GLASS", "as Alex break 2 63 2", "as Alex place 3 64 3 WOOL");
		// Five: Steve's place and Alex's break and place, plus the two stored entries.
		assertTrue(s.run("log rollback world").contains("5 blocks restored"));
		assertEquals("AIR:0", block("1 64 1"));
		assertEquals("GRASS:0", block("2 63 2"));
		assertEquals("DIRT:0", block("10 64 10"));
		assertTrue(s.run("log block GLASS").contains("- No matches."), "undone entries leave the database");
		assertFalse(s.run("log statistics").contains("Top builder"));
		// An unknown world prints nothing at all.
		assertEquals("", s.run("log rollback nosuchworld"));
		// Too many arguments give the usage line.
		assertTrue(s.run("log rollback world 2020 1 1 0 0 0 0").contains("/log <number>"));
	}

	@Test
	void rollbackUndoesAtOrAfterTheTimeByThePlayerWithTheOldestChangeWinning() throws Exception {
		s = new TestServer().start();
		s.run("join Steve", "join Alex", "as Steve break 9 63 9", "as Alex place 9 63 9 STONE", "as Steve break 9 63 9", "as Alex place 8 64 8 WOOL");
		// Steve has two changes, both at 9 63 9, so only one block is restored, to the state
		// before his first change.
		assertTrue(s.run("log rollback world Steve").contains("1 blocks restored"));
		assertEquals("GRASS:0", block("9 63 9"), "the oldest change of that position wins");
		assertEquals("WOOL:0", block("8 64 8"), "another player's change stays");
		String left = s.run("log rollback world 2025 6 1 12 0 0");
		// Three entries are at or after 12:00:00: Alex's two places and the stored one at 10 64
		// 10; the 11:59:59 entry stays.
		assertTrue(left.contains("3 blocks restored"), left);
		assertEquals("DIRT:0", block("10 64 10"));
		assertEquals("AIR:0", block("11 64 11"));
		String kept = s.run("log block GLASS");
		assertTrue(kept.contains("(X 11 Y 64 Z 11 in world)") && !kept.contains("X 10 Y 64"), kept);
	}

	@Test
	void worldEditSetIsLoggedAndSuperPickaxeBreaksAreToo() throws Exception {
		s = new TestServer().start("worldedit");
		s.run("join Steve", "join Alex", "perm Alex log.stick", "perm Steve worldedit.region.set");
		String set = s.run("as Steve //pos1 0 64 0", "as Steve //pos2 2 65 1", "as Steve //set 20", "log block 20");
		// The box from 0 64 0 to 2 65 1 is 3×2×2 = 12 blocks; splitting on the line gives one more
		// part than there are matches.
		assertEquals(12, set.split("GLASS \\[20:0\\] world edited by Steve").length - 1, set);
		String named = s.run("as Steve //set sand", "as Alex //pos1 0 64 0", "as Alex //pos2 0 64 0", "as Alex //set stone", "log block 12");
		assertEquals(12, named.split("SAND \\[12:0\\] world edited by Steve").length - 1, named);
		// Alex lacks worldedit.region.set, so his //set changes nothing and is not logged.
		assertTrue(s.run("log block STONE").contains("- No matches."), "a //set WorldEdit refuses is not logged");
		assertTrue(s.run("as Alex hold STICK", "as Alex rightclick 2 65 1").contains("[to Alex] - GLASS [20:0] world edited by Steve"));
		// "//" switches the super pickaxe on; 7 0 7 is bedrock, which Alex may not break.
		s.run("as Alex hold IRON_PICKAXE", "as Alex //", "as Alex leftclick 7 63 7", "as Alex leftclick 7 0 7");
		assertEquals("AIR:0", block("7 63 7"));
		assertTrue(s.run("log block GRASS Alex").contains("GRASS [2:0] superpickaxed by Alex"));
		assertTrue(s.run("log block BEDROCK").contains("- No matches."), "bedrock only with worldedit.override.bedrock");
		// A second "//" switches it off, so the click at 7 62 7 breaks and logs nothing.
		s.run("as Alex //", "as Alex leftclick 7 62 7");
		assertTrue(s.run("log block STONE").contains("- No matches."));
	}

	@Test
	void worldEditRollbackKeepsToTheSelectionWithItsBordersIncluded() throws Exception {
		s = new TestServer().start("worldedit");
		assertTrue(s.run("log 8").contains("we-rollback <world>"));
		s.run("join Steve", "op Steve", "as Steve place 1 64 1 GLASS", "as Steve place 3 64 3 GLASS", "as Steve place 4 64 4 GLASS");
		assertTrue(s.run("as Steve /log we-rollback world").contains("You have no WorldEdit selection"));
		s.run("as Steve //pos1 3 64 3", "as Steve //pos2 1 60 1");
		// The corners span 1..3 in X and Z and 60..64 in Y, so 1 64 1 and 3 64 3 on the borders
		// are restored, while 4 64 4 is outside.
		assertTrue(s.run("as Steve /log we-rollback world").contains("2 blocks restored"));
		assertEquals("AIR:0", block("1 64 1"));
		assertEquals("AIR:0", block("3 64 3"));
		assertEquals("GLASS:0", block("4 64 4"));
		assertEquals("AIR:0", block("10 64 10"), "an old entry outside the selection stays");
	}

	@Test
	void worldEditRollbackNeedsWorldEdit() throws Exception {
		s = new TestServer().start();
		// Without WorldEdit, help page 8 leaves the command out and the command gives only the
		// usage line.
		assertFalse(s.run("log 8").contains("we-rollback"));
		assertTrue(s.run("log we-rollback world").contains("/log <number>"));
	}

	@Test
	void worldEditToolsReadTheSessionAndTheArea() throws Exception {
		s = new TestServer().start("worldedit");
		s.run("join Steve", "op Steve", "as Steve //pos1 0 64 0", "as Steve //pos2 1 65 2", "as Steve //set 1");
		WorldEditPlugin we = (WorldEditPlugin) s.server().getPluginManager().getPlugin("WorldEdit");
		// One remembered edit moves the history pointer to 1.
		assertEquals(1, WorldEditTools.getHistoryPointer(we.getSession(s.server().getPlayer("Steve"))));
		assertEquals(12, WorldEditTools.getEditSessionFromHistory("Steve", 0).getBlockChangeCount());
		World w = s.server().getWorld("world");
		// The corners are passed maximum first; 2×2×3 = 12 locations, and x+z = 0 puts the first
		// one at the minimum corner.
		Location[] area = WorldEditTools.getLocationsInArea(new Location(w, 1, 65, 2), new Location(w, 0, 64, 0));
		assertEquals(12, area.length);
		assertEquals(0, area[0].getBlockX() + area[0].getBlockZ());
		// Corners in two different worlds give null.
		assertNull(WorldEditTools.getLocationsInArea(new Location(w, 0, 0, 0), new Location(s.server().getWorld("world_nether"), 0, 0, 0)));
	}
}
