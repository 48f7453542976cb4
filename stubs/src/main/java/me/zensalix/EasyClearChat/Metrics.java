/* Stand-in for the metrics client that a plugin bundles in its own package: the statistics server
 * can't be reached, so it only logs that metrics are on. */
package me.zensalix.EasyClearChat;

import org.bukkit.plugin.java.JavaPlugin;

public class Metrics
{
  public Metrics(JavaPlugin plugin)
  {
    plugin.getLogger().info("Metrics are on.");
  }
}
