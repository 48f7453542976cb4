/* Stand-in for the Bukkit API's AsyncPlayerChatEvent: a chat line. */
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class AsyncPlayerChatEvent extends PlayerEvent
{
  public AsyncPlayerChatEvent(Player player, String message)
  {
    super(player, message);
  }
}
