/* Stand-in for the Bukkit API's Command: a command that plugin.yml declares, with its plugin. */
package org.bukkit.command;

import org.bukkit.plugin.java.JavaPlugin;

public class Command
{
  private final String name;
  public final JavaPlugin owner;

  public Command(String name, JavaPlugin owner)
  {
    this.name = name;
    this.owner = owner;
  }

  public String getName()
  {
    return name;
  }
}
