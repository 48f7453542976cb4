/* Stand-in for the Bukkit API's colour codes. */
package org.bukkit;

public enum ChatColor
{
  /**
   * Only four of Bukkit's colours exist in this stub.
   */
  BLUE('9'), DARK_GRAY('8'), GRAY('7'), GREEN('a');

  private final char code;

  ChatColor(char code)
  {
    this.code = code;
  }

  public String toString()
  {
    return "§" + code;
  }
}
