/* Stand-in for the Bukkit API's CommandSender: an operator holds every permission, another sender
 * only those given to it. Its messages are printed on the stand-in server's output. */
package org.bukkit.command;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Server;

public class CommandSender
{
  private final String name;
  public boolean op;
  public final Set<String> permissions = new HashSet<String>();

  public CommandSender(String name)
  {
    this.name = name;
  }

  public String getName()
  {
    return name;
  }

  public Server getServer()
  {
    return Bukkit.getServer();
  }

  public boolean hasPermission(String permission)
  {
    // Unlike Bukkit, an operator here passes even permissions whose default is false.
    return op || permissions.contains(permission);
  }

  public void sendMessage(String message)
  {
    getServer().out.println(message);
  }
}
