/*
 * Checks how block changes reach the block database and come back through lookups, tools, material
 * suggestions, statistics and ore counts. Every test starts a fresh server with Steve and Alex
 * online and Steve an operator, so the tools work for him. Coordinates and expected record fields
 * are spelled out in the commands and asserts.
 */
package lu.zentabex.logex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import lu.zentabex.logex.interfaces.OreMap;
import lu.zentabex.logex.util.BlockData;

import org.bukkit.ChatColor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BlockChangesTest {
	TestServer s;

	@BeforeEach
	void start() throws Exception {
		TestServer.wipe();
		TestServer.quietConfig();
		s = new TestServer().start();
		s.run("join Steve", "join Alex", "op Steve");
	}

	@AfterEach
	void stop() throws Exception {
		s.stop();
	}

	@Test
	void placeAndBreakAreListedByBlockAndPlayer() throws Exception {
		String out = s.run("as Steve place 1 64 1 GLASS", "as Alex break 1 64 1", "log block GLASS");
		assertTrue(out.contains("GLASS [20:0] placed by Steve on "), out);
		assertTrue(out.contains("GLASS [20:0] destroyed by Alex on "), out);
		assertTrue(out.contains("(X 1 Y 64 Z 1 in world)"), out);
		// A numeric id and a lower-case player name both work, and filtering by player drops
		// Steve's entry.
		out = s.run("log block 20 alex");
		assertTrue(out.contains("destroyed by Alex") && !out.contains("placed by Steve"), out);
	}

	@Test
	void placingKeepsTheReplacedBlockAsSource() throws Exception {
		s.run("as Steve place 4 63 4 GLASS");
		String db = new String(Files.readAllBytes(new File(TestServer.DB, "logdata.ldb").toPath()));
		// The stored record ends with the position, the placed block 20:0, a 0 field, and then 2:0
		// for what stood there before.
		assertTrue(db.trim().endsWith(";4;63;4;20:0;0;2:0"), db);
	}

	@Test
	void bucketsAreLoggedBesideTheClickedFace() throws Exception {
		// The click hits 5 63 5 on its EAST face, so both bucket records land at X 6.
		String out = s.run("as Steve bucket empty 5 63 5 EAST lava", "as Alex bucket fill 5 63 5 EAST lava", "log block LAVA");
		assertTrue(out.contains("LAVA [10:0] emptied by Steve"), out);
		assertTrue(out.contains("LAVA [10:0] filled by Alex"), out);
		// Splitting on the position and subtracting 1 counts its occurrences, here 2.
		assertEquals(2, out.split("X 6 Y 63 Z 5 in world").length - 1, out);
	}

	@Test
	void pickupsAreKeptApartFromBlockChanges() throws Exception {
		// Pickups are listed only by "log item". Alex's placement is listed only by "log block",
		// so his item lookup finds nothing.
		s.run("as Steve pickup COBBLESTONE 3", "as Alex place 7 64 7 COBBLESTONE");
		String items = s.run("log item COBBLESTONE");
		assertTrue(items.contains("picked up by Steve") && !items.contains("placed by"), items);
		String blocks = s.run("log block 4");
		assertTrue(blocks.contains("placed by Alex") && !blocks.contains("picked up"), blocks);
		assertTrue(s.run("log item 4 Alex").contains("- No matches."));
	}

	@Test
	void hangingItemFramesAndPaintingsAreLoggedWhereTheyHang() throws Exception {
		// A frame hung on the NORTH face of 10 65 10 is recorded at 10 65 9, where it is also
		// removed. The painting on the SOUTH face ends up at 12 65 13.
		s.run("as Steve hang ITEM_FRAME 10 65 10 NORTH", "as Alex unhang 10 65 9", "as Steve hang PAINTING 12 65 12 SOUTH");
		String frames = s.run("log block 389");
		assertTrue(frames.contains("ITEM_FRAME [389:0] placed by Steve on"), frames);
		assertTrue(frames.contains("ITEM_FRAME [389:0] destroyed by Alex on"), frames);
		assertEquals(2, frames.split("X 10 Y 65 Z 9 in world").length - 1, frames);
		// The stick on the painting entity lists its record and cancels the click.
		String stick = s.run("as Steve hold STICK", "as Steve clickentity 12 65 13");
		assertTrue(stick.contains("[to Steve] - PAINTING [321:0] placed by Steve"), stick);
		assertTrue(stick.contains("(cancelled)"), stick);
	}

	@Test
	void bonemealLogsTheSaplingAndEachGrownBlock() throws Exception {
		// Bonemeal logs the sapling itself, then each block the tree grows: three LOG blocks and
		// leaves up to y 67.
		s.run("as Steve place 20 64 20 SAPLING", "as Alex bonemeal 20 64 20");
		assertTrue(s.run("log block SAPLING").contains("SAPLING [6:0] bonemealed by Alex"));
		String logs = s.run("log block LOG");
		assertEquals(3, logs.split("grown through bonemeal by Alex").length - 1, logs);
		assertTrue(s.run("log block LEAVES").contains("(X 20 Y 67 Z 20 in world)"));
	}

	@Test
	void toolsShowChangesAndAreCancelled() throws Exception {
		s.run("as Steve place 1 64 1 GLASS", "as Alex place 1 65 1 WOOL", "as Alex break 1 65 1", "as Alex place 2 64 2 GLASS");
		// The stick shows the clicked block's history even with the UP face given, so Alex's wool
		// above does not appear.
		String stick = s.run("as Steve hold STICK", "as Steve rightclick 1 64 1 UP");
		assertTrue(stick.contains("[to Steve] - GLASS [20:0] placed by Steve") && !stick.contains("WOOL"), stick);
		assertTrue(stick.contains("(cancelled)"), stick);
		// The bone shows the block on the clicked face, 1 65 1, and leaves out the glass below it.
		String bone = s.run("as Steve hold BONE", "as Steve rightclick 1 64 1 UP");
		assertTrue(bone.contains("WOOL [35:0] placed by Alex") && bone.contains("WOOL [35:0] destroyed by Alex"), bone);
		assertFalse(bone.contains("GLASS"), bone);
		String feather = s.run("as Steve hold FEATHER", "as Steve rightclick 1 64 1");
		assertTrue(feather.contains("Block-ID: 20:0 [GLASS]") && feather.contains("Location: X1 Y64 Z1"), feather);
		assertTrue(feather.contains("World: world") && feather.contains("Built 2 times") && feather.contains("Destroyed 0 times"), feather);
		// The tools answer only players with their nodes; Alex is not an operator.
		assertTrue(s.run("as Alex hold STICK", "as Alex rightclick 1 64 1").isEmpty(), "a player without log.stick");
		// "log tt" switches tools off for Steve, and a second call turns them on again.
		s.run("as Steve /log tt");
		assertTrue(s.run("as Steve hold STICK", "as Steve rightclick 1 64 1").isEmpty());
		assertTrue(s.run("as Steve /log tt").contains("Tools toggled on"));
	}

	@Test
	void materialNamesAreSuggestedOrRefused() throws Exception {
		// A name prefix lists matching materials: block materials for "log block", item materials
		// for "log item". An item name given to "log block" finds nothing and prints no header.
		String sug = s.run("log block DIAMOND_");
		assertTrue(sug.contains("did you mean") && sug.contains("* DIAMOND_ORE") && sug.contains("* DIAMOND_BLOCK"), sug);
		assertFalse(sug.contains("DIAMOND_PICKAXE"), sug);
		assertTrue(s.run("log item DIAMOND_").contains("* DIAMOND_PICKAXE"));
		assertTrue(s.run("log block NOSUCH").contains("No matches"));
		String item = s.run("log block STICK");
		assertTrue(item.contains("No matches") && !item.contains("Block changes"), item);
	}

	@Test
	void statisticsNameTheTopPlayersAndMaterials() throws Exception {
		// Counts are printed as doubles, so two placements show as 2.0.
		String out = s.run("as Steve place 1 64 1 GLASS", "as Steve place 2 64 1 GLASS", "as Alex break 1 64 1", "log statistics");
		assertTrue(out.contains("Most modified world: world"), out);
		assertTrue(out.contains("Top destroyer: Alex (1.0)"), out);
		assertTrue(out.contains("Top builder: Steve (2.0)"), out);
		assertTrue(out.contains("Most placed material: GLASS (2.0)"), out);
		assertTrue(out.contains("Most broken material: GLASS (1.0)"), out);
		s.stop();
		TestServer.quietConfig("  enableStatistics: false");
		s = new TestServer().start();
		assertTrue(s.run("log statistics").contains("Statistics are disabled"));
	}

	@Test
	void oreCountsInTotalAndMineableMode() throws Exception {
		// Alex has four breaks: diamond ore, whatever was at 3 40 3 and 3 41 3, and sand. Steve's
		// break is not his.
		s.run("as Alex place 3 64 3 DIAMOND_ORE", "as Alex break 3 64 3", "as Alex break 3 40 3", "as Alex place 3 64 3 SAND",
				"as Alex break 3 64 3", "as Alex break 3 41 3", "as Steve break 3 42 3");
		String total = s.run("log ore Alex");
		// In total mode, 1 diamond out of 4 breaks is 25%, and 3 of the breaks are mineable.
		assertTrue(total.contains("Ore results of Alex:") && total.contains("Diamond: 1 hit (25.0%)"), total);
		assertTrue(total.contains("Mineable: 3 hit") && total.contains("Total: 4 hit"), total);
		String mineable = s.run("log ore Alex 1 mineable");
		// The "1 mineable" form covers the last hour and counts only mineables: 1 of 3 is 33.33%.
		assertTrue(mineable.contains("in the last 1 hours") && mineable.contains("Diamond: 1 hit (33.33"), mineable);
		assertTrue(s.run("log ore").contains("/log <number>"));
		String none = s.run("join Eve", "as Eve break 0 63 0", "log ore Eve 1 mineable");
		// Zero diamond hits prints 0.0% and not a division error.
		assertTrue(none.contains("Diamond: 0 hit (0.0%)") && none.contains("Total: 1 hit"), none);
	}

	@Test
	void registeredMineablesGetTheirOwnLine() throws Exception {
		s.run("as Alex place 3 64 3 SAND", "as Alex break 3 64 3", "as Alex break 3 40 3");
		// Registering sand as a mineable prints a notice. It also turns Alex's earlier sand break
		// into 1 of his 2 mineable hits.
		LogEx.i.addMineableType(new BlockData(12, (byte) 0), "Sand", ChatColor.YELLOW);
		assertTrue(s.output(0).contains("Mineable block \"Sand\" with ID 12:0 was registred!"), s.output(0));
		String out = s.run("log ore Alex");
		assertTrue(out.contains("Sand: 1 hit (50.0%)") && out.contains("Mineable: 2 hit"), out);
		// calculateOreMap returns the same counts as the command, with sand among the other
		// mineables.
		OreMap om = LogEx.i.calculateOreMap("Alex", 1);
		assertEquals(1.0, om.getOthers().get(new BlockData(12, (byte) 0)));
		assertEquals(2.0, om.getTotalBlocks());
	}
}
