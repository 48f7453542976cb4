package me.zensalix.EasyClearChat;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Tells a player who may be notified of updates, when they join, that the start check found a newer
 * version.
 */
public class UpdateListeners implements Listener
{
  private Main plugin;

  public UpdateListeners(Main plugin)
  {
    this.plugin = plugin;
  }

  @EventHandler
  public void PlayerJoin(PlayerJoinEvent e)
  {
    Player p = e.getPlayer();
    // Either permission is enough; with no newer version found at start, or neither permission,
    // the player is sent nothing.
    if (plugin.UpdateAviable && (p.hasPermission("clearchat.updatenotify") || p.hasPermission("clearchat.*")))
    {
      p.sendMessage(plugin.colorize(plugin.language("updateaviable-message")));
    }
  }
}
