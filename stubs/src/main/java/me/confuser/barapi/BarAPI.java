/* Stand-in for the BarAPI plugin: a bar is shown as a printed line for its player. Loaded as a plugin
 * from the folder stubs/barapi. */
package me.confuser.barapi;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class BarAPI extends JavaPlugin
{
  public static void setMessage(Player player, String message, int seconds)
  {
    player.sendMessage("[bar " + seconds + "s] " + message);
  }

  public static void setMessage(Player player, String message)
  {
    player.sendMessage("[bar] " + message);
  }
}
