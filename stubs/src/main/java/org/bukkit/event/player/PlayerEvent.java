/* Stand-in for the Bukkit API's player events: the player, the typed text and whether a listener
 * cancelled it. */
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerEvent
{
  private final Player player;
  private final String message;
  private boolean cancelled;

  public PlayerEvent(Player player, String message)
  {
    this.player = player;
    this.message = message;
  }

  public Player getPlayer()
  {
    return player;
  }

  /**
   * Bukkit's chat events also have setMessage; this stub has none.
   */
  public String getMessage()
  {
    return message;
  }

  public boolean isCancelled()
  {
    return cancelled;
  }

  public void setCancelled(boolean cancel)
  {
    cancelled = cancel;
  }
}
