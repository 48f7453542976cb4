/* Stand-in for the game server: loads the plugins named on its command line and takes typed lines
 * from standard input, as README.md tells. Not the real server. */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server
{
  static
  {
    // Every https address in the JVM goes to UpdateAddress from here on; a real server leaves
    // https to the platform.
    URL.setURLStreamHandlerFactory(protocol -> protocol.equals("https") ? new UpdateAddress() : null);
  }

  /* The working folder, which holds plugins/<name>/ */
  public final File folder;
  public final PrintStream out;
  final ConsoleCommandSender console = new ConsoleCommandSender();
  private final PluginManager pluginManager = new PluginManager();
  private final Map<String, Player> players = new HashMap<String, Player>();
  private final List<Player> online = new ArrayList<Player>();
  private final Map<String, Command> commands = new HashMap<String, Command>();

  public Server(File folder, PrintStream out)
  {
    this.folder = folder;
    this.out = out;
    Bukkit.server = this;
  }

  public static void main(String[] args) throws Exception
  {
    Server server = new Server(new File("."), System.out);
    for (String plugin : args)
    {
      server.load(new File(plugin));
    }
    server.run(new BufferedReader(new InputStreamReader(System.in)));
  }

  /* Loads a plugin jar, or a folder holding plugin.yml, registers its commands and enables it */
  public void load(File file) throws Exception
  {
    JavaPlugin plugin = JavaPlugin.load(file);
    pluginManager.plugins.add(plugin);
    for (Map.Entry<String, Map<String, Object>> declared : plugin.getDescription().getCommands().entrySet())
    {
      Command command = new Command(declared.getKey(), plugin);
      commands.put(command.getName().toLowerCase(), command);
      Object aliases = declared.getValue() == null ? null : declared.getValue().get("aliases");
      for (Object alias : aliases instanceof List ? (List<?>) aliases : List.of())
      {
        commands.put(alias.toString().toLowerCase(), command);
      }
    }
    plugin.onEnable();
  }

  /* Takes typed lines until stop or the end of input, then disables the plugins */
  public void run(BufferedReader in) throws IOException
  {
    String line;
    while ((line = in.readLine()) != null && !line.equals("stop"))
    {
      try
      {
        type(line);
      }
      catch (RuntimeException e)
      {
        e.printStackTrace(out);
      }
    }
    stop();
  }

  public void stop()
  {
    for (JavaPlugin plugin : pluginManager.plugins)
    {
      // Only onDisable runs; Bukkit's own disabling also unregisters the plugin's listeners, so
      // here they stay unless the plugin removes them.
      plugin.onDisable();
    }
  }

  /* Runs one typed line other than stop */
  public void type(String line)
  {
    String[] words = line.split(" ", 3);
    int colon = line.indexOf(": ");
    if (line.startsWith("/"))
    {
      dispatch(console, line.substring(1));
    }
    else if (words[0].equals("join") && words.length == 2)
    {
      join(words[1]);
    }
    else if (words[0].equals("op") && words.length == 2)
    {
      player(words[1]).op = true;
    }
    else if (words[0].equals("perm") && words.length == 3)
    {
      player(words[1]).permissions.add(words[2]);
    }
    else if (colon > 0)
    {
      Player player = join(line.substring(0, colon));
      String text = line.substring(colon + 2);
      if (text.startsWith("/"))
      {
        PlayerCommandPreprocessEvent event = pluginManager.callEvent(new PlayerCommandPreprocessEvent(player, text));
        if (!event.isCancelled())
        {
          dispatch(player, event.getMessage().substring(1));
        }
      }
      else if (!pluginManager.callEvent(new AsyncPlayerChatEvent(player, text)).isCancelled())
      {
        broadcastMessage("<" + player.getName() + "> " + text);
      }
    }
    else
    {
      out.println("Type /command, NAME: text, join NAME, op NAME, perm NAME PERMISSION or stop");
    }
  }

  private void dispatch(CommandSender sender, String text)
  {
    String[] words = text.split(" ");
    Command command = commands.get(words[0].toLowerCase());
    if (command == null)
    {
      sender.sendMessage("Unknown command.");
      return;
    }
    command.owner.onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
  }

  private Player player(String name)
  {
    return players.computeIfAbsent(name, Player::new);
  }

  private Player join(String name)
  {
    Player player = player(name);
    if (!online.contains(player))
    {
      online.add(player);
      pluginManager.callEvent(new PlayerJoinEvent(player));
    }
    return player;
  }

  public PluginManager getPluginManager()
  {
    return pluginManager;
  }

  public Collection<Player> getOnlinePlayers()
  {
    return online;
  }

  public int getMaxPlayers()
  {
    // A fixed 20; Bukkit gives the server's configured limit.
    return 20;
  }

  /**
   * Only a whole name, in any case, is found; Bukkit's getPlayer also accepts the start of a name.
   */
  public Player getPlayer(String name)
  {
    for (Player player : online)
    {
      if (player.getName().equalsIgnoreCase(name))
      {
        return player;
      }
    }
    return null;
  }

  public int broadcastMessage(String message)
  {
    for (Player player : online)
    {
      player.sendMessage(message);
    }
    console.sendMessage(message);
    return online.size() + 1;
  }
}
