/* Stand-in for the Bukkit API's static entry point: hands on to the running stand-in server. */
package org.bukkit;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.plugin.PluginManager;

public final class Bukkit
{
  static Server server;

  public static Server getServer()
  {
    return server;
  }

  public static ConsoleCommandSender getConsoleSender()
  {
    return server.console;
  }

  public static PluginManager getPluginManager()
  {
    return server.getPluginManager();
  }

  /**
   * Fixed text here; Bukkit reports the running server's version.
   */
  public static String getVersion()
  {
    return "stand-in";
  }

  public static String getBukkitVersion()
  {
    return "stand-in";
  }

  public static boolean getAllowFlight()
  {
    return false;
  }
}
