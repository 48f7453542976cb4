/* Stand-in for the Bukkit API's console: it holds every permission and prints messages as they are. */
package org.bukkit.command;

public class ConsoleCommandSender extends CommandSender
{
  public ConsoleCommandSender()
  {
    super("CONSOLE");
    op = true;
  }
}
