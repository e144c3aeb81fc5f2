/*
 * Turns server events into log records: block, bucket, item pickup, hanging and bonemeal changes
 * become Modification objects, while logins, mob kills, player deaths, commands, game mode and
 * world changes and spawn egg uses become PlayerEvent records, each built and submitted inside its
 * handler. Most handlers first read a switch on lp.configProvider and return when that kind of
 * logging is off. Right-clicks with the tools in lp.utils are turned into LogExMaterialEvent and
 * cancelled, and those events come back to onLogExMaterialUsed, which queues them on lp.l. Spawn
 * egg right-clicks go out as PlayerSpawnEggEvent in the same way and are logged by onSpawnEggUsed,
 * and lp.readOnlyMode decides which players have their inventory clicks cancelled.
 */
package lu.zentabex.logex;

import java.io.IOException;

import lu.zentabex.logex.events.LogExMaterialEvent;
import lu.zentabex.logex.events.PlayerSpawnEggEvent;
import lu.zentabex.logex.languages.LanguageLoader;
import lu.zentabex.logex.util.BlockData;
import lu.zentabex.logex.util.TimePointer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Hanging;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Painting;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.hanging.HangingBreakByEntityEvent;
import org.bukkit.event.hanging.HangingPlaceEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerBucketFillEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.world.StructureGrowEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.material.SpawnEgg;

public final class LListeners implements Listener{
	LogEx lp;
	static LListeners i;
	/**
	 * Keeps the last constructed listener in the static i, so it can be reached without a
	 * reference to the plugin.
	 */
	LListeners(LogEx plugin){
		lp = plugin;
		i = this;
	}
	
	@EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
	public void onBlockPlace(BlockPlaceEvent event){
		if(!lp.configProvider.enableBlockLogging()) return;
		Block b = event.getBlockPlaced();
		// The replaced block state goes in as the source, so the record holds both the new block
		// and what it covered.
		new Modification(
				event.getPlayer().getName(),
				Modification.ModificationState.Placed,
				b.getTypeId(),
				TimePointer.now(),
				b.getLocation()
				).setData(b.getData()).setSource(event.getBlockReplacedState()).submit(true);
	}
	@EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
	public void onBlockBreak(BlockBreakEvent event){
		if(!lp.configProvider.enableBlockLogging()) return;
		Block b = event.getBlock();
		new Modification(
			event.getPlayer().getName(),
			Modification.ModificationState.Breaked,
			b.getTypeId(),
			TimePointer.now(),
			b.getLocation()
		).setData(b.getData()).submit(true);
	}
	@EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
	public void onBucketEmpty(PlayerBucketEmptyEvent event){
		if(!lp.configProvider.enableBucketLogging()) return;
		Block bb = event.getBlockClicked();
		BlockFace bf = event.getBlockFace();
		// Liquid lands in the block next to the clicked one on the clicked face, not in the
		// clicked block itself.
		Block b = bb.getRelative(bf);
		int liquidid = 0;
		// Any bucket other than a water bucket is recorded as lava.
		if(event.getBucket() == Material.WATER_BUCKET) liquidid = Material.WATER.getId();
		else liquidid = Material.LAVA.getId();
		new Modification(
				event.getPlayer().getName(),
				Modification.ModificationState.BucketEmptied,
				liquidid,
				TimePointer.now(),
				b.getLocation()
				).setSource(b.getTypeId(), b.getData()).submit(true);
	}
	@EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
	public void onBucketFill(PlayerBucketFillEvent event){
		if(!lp.configProvider.enableBucketLogging()) return;
		Block bb = event.getBlockClicked();
		BlockFace bf = event.getBlockFace();
		Block b = bb.getRelative(bf);
		int liquidid = 0;
		if(event.getBucket() == Material.WATER_BUCKET) liquidid = Material.WATER.getId();
		else liquidid = Material.LAVA.getId();
		new Modification(
				event.getPlayer().getName(),
				Modification.ModificationState.BucketFilled,
				liquidid,
				TimePointer.now(),
				b.getLocation()
				).submit(true);
	}
	@EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
	public void onPickupItem(PlayerPickupItemEvent e){
		// Picking up an item takes the player out of read-only mode before anything is logged,
		// even when pickup logging is off.
		if(lp.isInReadOnlyMode(e.getPlayer())){
			lp.readOnlyMode.remove(e.getPlayer());
		}
		if(!lp.configProvider.enableItemPickupLogging()) return;
		// The location is the block at the player's position, and the data logged is that block's
		// data, while the id comes from the picked-up item.
		Block b = e.getPlayer().getWorld().getBlockAt(e.getPlayer().getLocation());
		new Modification(
				e.getPlayer().getName(),
				Modification.ModificationState.ItemPickedUp,
				e.getItem().getItemStack().getType().getId(),
				TimePointer.now(),
				b.getLocation()
				).setData(b.getData()).submit(true);
	}
	@EventHandler(priority = EventPriority.HIGH)
	public void onEntityDeath(EntityDamageByEntityEvent e){
		// The damage only counts when it leaves the entity dead and the damager itself is a
		// Player. Damage through another entity has a non-player damager and is skipped. The
		// event comes before the damage is taken, so a blow kills when it reaches the health left.
		if(e.getDamager() != null && e.getDamager() instanceof Player && (e.getEntity() instanceof LivingEntity || e.getEntity() instanceof Monster) && ((LivingEntity)e.getEntity()).getHealth() <= e.getDamage()){
			Player p = (Player)(e.getDamager());
			new PlayerEvent.LMobKill(p.getName(), e.getEntityType().name(), e.getEntity().getLocation()).submit();
		}
	}
	@EventHandler(priority = EventPriority.HIGH)
	public void onLogin(PlayerLoginEvent e){
		if(!lp.configProvider.enableIPLogging()) return;
		// InetAddress.toString() gives a host name, a slash and the address, and with no host name
		// it begins with the slash, which substring(1) drops.
		new PlayerEvent.LLogin(e.getPlayer().getName(), e.getAddress().toString().substring(1)).submit();
	}
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerInteract(PlayerInteractEvent event) throws Exception{
		Block b = null;
		// lmt stays -1 unless the held item matches one of the three tools and the player has its
		// permission, and b is set only for utils[1].
		int lmt = -1;
		if (!lp.hasToolsEnabled(event.getPlayer())) return;
		if(event.getAction().equals(Action.RIGHT_CLICK_BLOCK)){
			if(event.getMaterial().equals(lp.utils[0]) && event.getPlayer().hasPermission("log.stick")){
				lmt = 0;
			}else if(event.getMaterial().equals(lp.utils[1]) && event.getPlayer().hasPermission("log.bone")){
				Block bb = event.getClickedBlock();
				BlockFace bf = event.getBlockFace();
				// For utils[1] the pointed location is the block next to the clicked one on the
				// clicked face, where a placed block would go.
				b = bb.getRelative(bf);
				lmt = 1;
			}else if(event.getMaterial().equals(lp.utils[2]) && event.getPlayer().hasPermission("log.feather")){
				lmt = 2;
			}
			if(lmt != -1 && b == null){
				lp.getServer().getPluginManager().callEvent(new LogExMaterialEvent(lmt, event.getClickedBlock().getLocation(), event.getPlayer()));
				// Cancelling keeps the tool from doing its normal right-click action, so using it
				// only inspects the block.
				event.setCancelled(true);
			}else if(lmt != -1 && b != null){
				lp.getServer().getPluginManager().callEvent(new LogExMaterialEvent(lmt, b.getLocation() , event.getPlayer()));
				event.setCancelled(true);
			}
		}
	}
	@EventHandler(priority = EventPriority.HIGH)
	public void onInteractWithEntity(PlayerInteractEntityEvent e){
		final Entity t = e.getRightClicked();
		final ItemStack h = e.getPlayer().getItemInHand();
		int lmt = -1;
		if (!lp.hasToolsEnabled(e.getPlayer())) return;
		// Only item frames and paintings are inspected here, and only with utils[0] or utils[2];
		// utils[1] has no entity case.
		if(h == null) return;
		if(t instanceof ItemFrame || t instanceof Painting){
			if(h.getType().equals(lp.utils[0]) && e.getPlayer().hasPermission("log.stick")){
				lmt = 0;
			}else if(h.getType().equals(lp.utils[2]) && e.getPlayer().hasPermission("log.feather")){
				lmt = 2;
			}
			if(lmt != -1){
				lp.getServer().getPluginManager().callEvent(new LogExMaterialEvent(lmt, t.getLocation(), e.getPlayer()));
				e.setCancelled(true);
			}
		}
	}
	@EventHandler(priority = EventPriority.HIGH)
	public void customEventLauncher(PlayerInteractEvent e){
		Player p = e.getPlayer();
		// Spawn egg right-clicks are not logged here but fired as PlayerSpawnEggEvent, so other
		// listeners can cancel them, and a cancel is copied back to the click.
		if(e.getAction() == Action.RIGHT_CLICK_BLOCK
				&& p.getItemInHand().getData() instanceof SpawnEgg
				&& lp.configProvider.enableSpawneggLogging()){
			SpawnEgg egg = (SpawnEgg) p.getItemInHand().getData();
			PlayerSpawnEggEvent psee = new PlayerSpawnEggEvent(e.getPlayer(),egg,e.getClickedBlock().getLocation());
			lp.getServer().getPluginManager().callEvent(psee);
			if(psee.isCancelled()) e.setCancelled(true);
		}
	}
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerDeath(PlayerDeathEvent e){
		if(!lp.configProvider.enableKillLogging()) return;
		String name = e.getEntity().getName();
		// Only deaths with a killing player are logged, since the record needs the killer's name.
		if (e.getEntity().getKiller() != null){
			new PlayerEvent.LDeath(name, e.getEntity().getKiller().getName()).submit();
		}
	}
	@EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
	public void onPlayerCommand(PlayerCommandPreprocessEvent e){
		if(!lp.configProvider.enableCommandLogging()) return;
		// The root is the first word after the slash, so "/tp bob" gives "tp", and a filter entry
		// equal to it in any case stops the logging.
		final String root = e.getMessage().substring(1).split(" ")[0];
		boolean pass = true;
		for(String f : lp.configProvider.getCommandLogFilter()){
			if(f.equalsIgnoreCase(root)){
				pass = false;
				break;
			}
		}
		// Each ";" becomes "&r0" before the command is split on spaces, so "/say a;b" becomes
		// ["say", "a&r0b"].
		if(pass) new PlayerEvent.LCommand(e.getPlayer().getName(), (e.getMessage().substring(1)).replace(";", "&r0").split(" ")).submit();
	}
	@EventHandler(priority = EventPriority.HIGH)
	public void onGMChange(PlayerGameModeChangeEvent e){
		if(!lp.configProvider.enableGamemodeLogging()) return;
		new PlayerEvent.LGamemode(e.getPlayer().getName(), e.getPlayer().getGameMode(), e.getNewGameMode()).submit();
	}
	@EventHandler(priority = EventPriority.HIGH)
	public void onWorldChange(PlayerChangedWorldEvent e){
		if(!lp.configProvider.enableWorldSwitchLogging()) return;
		new PlayerEvent.LWorldswitch(e.getPlayer().getName(), e.getFrom(), e.getPlayer().getWorld()).submit();
	}
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerJoin(final PlayerJoinEvent event){
		// State 0 sends nothing; 1 and 2 choose the first line's text, and any nonzero state sends
		// the second line when the player has the notification permission.
		if(lp.getUpToDateState() == 0) return;
		if(!lp.hasPerms(event.getPlayer(), "log.admin.notifications.update"))return;
		if(lp.getUpToDateState() == 1) event.getPlayer().sendMessage(ChatColor.LIGHT_PURPLE + lp.arguMatch(LanguageLoader.LString.update_found_1.toString(), lp.getNewestVersion()));
		else if(lp.getUpToDateState() == 2) event.getPlayer().sendMessage(ChatColor.LIGHT_PURPLE + lp.arguMatch(LanguageLoader.LString.update_found_1a.toString(), lp.getNewestVersion()));
		event.getPlayer().sendMessage(ChatColor.LIGHT_PURPLE + lp.arguMatch(LanguageLoader.LString.update_found_2.toString(), "\"http://updates.example/\""));
	}
	@EventHandler(priority = EventPriority.HIGH)
	public void onSpawnEggUsed(PlayerSpawnEggEvent e){
		new PlayerEvent.LSpawnegg(e.getPlayer().getName(), e.getSpawnEggUsed().getSpawnedType().getName(), e.getLocation()).submit();
	}
	@EventHandler(priority = EventPriority.HIGH)
	public void onAsyncPlayerChat(final AsyncPlayerChatEvent e){
		if(!lp.configProvider.enableChatLogging()) return;
		lp.submitChatMessage(e.getPlayer().getName(), e.getMessage());
	}
	@EventHandler(priority = EventPriority.HIGH)
	public void onInventoryClose(final InventoryCloseEvent e){
		// Closing an inventory ends read-only mode for that player.
		if(lp.isInReadOnlyMode(Bukkit.getPlayer(e.getPlayer().getName()))){
			lp.readOnlyMode.remove(e.getPlayer());
		}
	}
	@EventHandler(priority = EventPriority.HIGH)
	public void onInventoryClick(final InventoryClickEvent e){
		// While a player is in read-only mode every inventory click is cancelled, so a shown
		// inventory can be looked at but not changed.
		if(lp.isInReadOnlyMode(Bukkit.getPlayer(e.getWhoClicked().getName()))){
			e.setCancelled(true);
		}
	}
	@EventHandler(priority = EventPriority.HIGH)
	public void onLogExMaterialUsed(LogExMaterialEvent e) throws IOException{
		// Receives the events fired by both interact handlers above, and any other
		// LogExMaterialEvent, and queues them on lp.l for handling.
		lp.l.queueEvent(e);
	}
	@EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
	public void onBonemealUsed(StructureGrowEvent e){
		// Writes one record for the bonemealed block, then one for each block the growth produced.
		// Growth from a dispenser has no player, so only a player's bonemeal is logged.
		if(!e.isFromBonemeal() || e.getPlayer() == null || !lp.configProvider.enableBonemealLogging()) return;
		Location src = e.getLocation();
		Player p = e.getPlayer();
		new Modification(
				p.getName(),
				Modification.ModificationState.Bonemealed,
				src.getBlock().getTypeId(),
				TimePointer.now(),
				src
				).setData(src.getBlock().getData()).submit(true);
		BlockState bs;
		 // Every block the growth changed gets its own record, with the data taken from its new
		 // MaterialData.
		 for(int i=0; i<e.getBlocks().size(); i++){
			 bs = e.getBlocks().get(i);
			 new Modification(
					 p.getName(),
					 Modification.ModificationState.GrownThroughBonemeal,
					 bs.getTypeId(),
					 TimePointer.now(),
					 bs.getLocation()
					 ).setData(bs.getData().getData()).submit(true);
		 }
	}
	
	/**
	 * Gives a fixed id with data 0 for item frames and paintings and null for any other hanging,
	 * which makes both callers log nothing.
	 */
	private BlockData getBlockDataFromHanging(Hanging h){
		if(h.getType() == EntityType.ITEM_FRAME)return new BlockData(Material.ITEM_FRAME.getId(), (byte) 0);
		if(h.getType() == EntityType.PAINTING)return new BlockData(Material.PAINTING.getId(), (byte) 0);
		return null;
	}
	
	@EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
	public void onHangingBreaked(HangingBreakByEntityEvent e){
		// Only a hanging broken by a player is logged; other removers are ignored.
		if(!(e.getRemover() instanceof Player) || !lp.configProvider.enableBlockLogging()) return;
		BlockData bd = getBlockDataFromHanging(e.getEntity());
		if(bd == null) return;
		new Modification(((Player)e.getRemover()).getName(), Modification.ModificationState.Breaked, bd.getId(), TimePointer.now(), e.getEntity().getLocation()).submit(true);
		return;
	}
	
	@EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
	public void onHangingPlaced(HangingPlaceEvent e){
		if(!lp.configProvider.enableBlockLogging()) return;
		// The logged location is the block next to e.getBlock() on the clicked face, where the
		// hanging now is.
		Block b = e.getBlock().getRelative(e.getBlockFace());
		BlockData bd = getBlockDataFromHanging(e.getEntity());
		if(bd == null) return;
		new Modification(
				e.getPlayer().getName(),
				Modification.ModificationState.Placed,
				bd.getId(),
				TimePointer.now(),
				b.getLocation()
				).submit(true);
		return;
	}
}
