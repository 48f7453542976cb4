/* Stand-in for the Bukkit API's HandlerList. */
package org.bukkit.event;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class HandlerList
{
  /* Removes every listener that the plugin registered */
  public static void unregisterAll(JavaPlugin plugin)
  {
    Bukkit.getPluginManager().handlers.removeIf(handler -> handler.plugin() == plugin);
  }
}
