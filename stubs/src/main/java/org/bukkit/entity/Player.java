/* Stand-in for the Bukkit API's Player: each message it gets is printed as [NAME] text. */
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public class Player extends CommandSender
{
  public Player(String name)
  {
    super(name);
  }

  public void sendMessage(String message)
  {
    super.sendMessage("[" + getName() + "] " + message);
  }
}
