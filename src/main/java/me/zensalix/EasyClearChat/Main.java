/*
 * Runs a chat-management plugin for a Bukkit server: clearing chat for everyone, one player or
 * oneself, muting and unmuting chat, a help and info command, and an update check against the
 * Spigot resource endpoint. The mute state is kept only in chatsconfig.yml. The mute commands
 * write that file, and the chat and command listeners re-read it on every event, so all of them
 * see the same flag. Player-facing text comes from english.yml or spanish.yml through language(),
 * then colorize() turns the ampersand codes into colour codes. onEnable must create the files and
 * pick ConfigLanguage before any message is looked up.
 */
package me.zensalix.EasyClearChat;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.regex.Pattern;

import me.confuser.barapi.BarAPI;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Serves as both the plugin entry point and a listener, so the chat-mute handlers below are
 * registered with this same instance in onEnable.
 */
public class Main  extends JavaPlugin implements Listener 
{
	public ArrayList<String> worlds = new ArrayList<String>();

  YamlConfiguration config;

  File config_file = new File(getDataFolder(), "config.yml");

  /**
   * Read when the instance is constructed; the version, info and error-report output read the
   * plugin version from it.
   */
  PluginDescriptionFile PluginYml = getDescription();

  private File englishf;
  private File spanishf;
  private FileConfiguration english;
  private FileConfiguration spanish;
  
  /*The variables of the updater and the server version */
  public boolean UpdateAviable;
  public String version;
  /**
   * Matches the last segment of the server implementation's package name, such as "v1_8_R3" (v, 1,
   * _, 8, _, R3) or "1.8.8".
   */
  public Pattern Version_Pattern = Pattern.compile("(v|)[0-9][_.][0-9][_.][R0-9]*");
  
  /*the File and configuration for the modes*/
  public File modesfile;
  /**
   * The handlers do not read this field; each one loads chatsconfig.yml from modesfile itself, so
   * edits to the file take effect at once.
   */
  public FileConfiguration modesconfiguration;
  /*plugin instance*/
  public static Main plugin;
  /*URL for the updater*/
  public URL checkURL;
  /*Language variable*/
  public String ConfigLanguage;
  
  /**
   * Swaps every "&" for the section sign that chat uses to mark colour codes, so "&aHello" becomes
   * "§aHello".
   */
  public String colorize(String msg) 
  {
    return msg.replaceAll("&", "§");
  }
  /* Returns the message for the given key in the chosen language, falling back to english */
  public String language(String msg)
  {
    // English keys get "%apostrophe%" replaced with "'s". Spanish is tried first only when
    // ConfigLanguage is "spanish", and it falls back to English when spanish.yml lacks the key.
    // Any other value of ConfigLanguage is treated as English.
    try
    {
      if(ConfigLanguage.equalsIgnoreCase("english"))
      {
        return english.getString(msg).replace("%apostrophe%", "'s");
      }
      else{
      if(ConfigLanguage.equalsIgnoreCase("spanish"))
      {
        String retspanish = spanish.getString(msg);
        if(retspanish == null)
        {
          return english.getString(msg).replace("%apostrophe%", "'s");
        }
        else
        {
          return retspanish;
        }
      }else{
        return english.getString(msg).replace("%apostrophe%", "'s");
      }
      }
    }
    catch(NullPointerException ex)
    {
      // Reached when ConfigLanguage is null or english.yml lacks the key, since getString then
      // returns null. A key missing from english.yml is returned as it is.
      getLogger().info("Before reporting this log to examplemaker please try deleting the english.yml file and type /eec reload to let the plugin generate a new one. If this doesnt fix it, then please contact me. Thank you.");
      ex.printStackTrace();
      String retenglish = english.getString(msg);
      return retenglish == null ? msg : retenglish.replace("%apostrophe%", "'s");
    }
  }
  
  /**
   * Copies the bundled language files into the data folder only when they are missing, so edits
   * users made to their copies survive a restart. It then loads both files into memory for
   * language().
   */
  private void createFiles() throws InvalidConfigurationException 
  {
    englishf = new File(getDataFolder(), "english.yml");
    spanishf = new File(getDataFolder(), "spanish.yml");
    if (!englishf.exists())
    {
      englishf.getParentFile().mkdirs();
      saveResource("english.yml", false);
    }
    if (!spanishf.exists())
    {
      spanishf.getParentFile().mkdirs();
      saveResource("spanish.yml", false);
    }
    english = new YamlConfiguration();
    spanish = new YamlConfiguration();
    try
    {
      // A load failure is only printed. The configuration stays empty, and lookups on it then
      // return null.
      english.load(englishf);
      spanish.load(spanishf);
    } 
    catch(IOException e)
    {
      e.printStackTrace();
    }
  }
  /* This method checks for updates on the spigot website */
  public void checkForUpdates() throws Exception 
  {
	// The resource id is fixed. The endpoint's first line is taken as the published version
	// string, and it is compared numerically with the plugin's own version. Every failure, from a
	// timeout to a non-numeric reply, ends in the same console message.
	final int project = 2874;
	try
	{
		checkURL = new URL("https://api.spigotmc.org/legacy/update.php?resource=" + project);
		URLConnection con = checkURL.openConnection();
		// Five-second limits on connecting and on reading, so an endpoint that doesn't answer
		// cannot hold up the caller for long.
		con.setConnectTimeout(5000);
		con.setReadTimeout(5000);
		String content;
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream())))
		{
			content = reader.readLine();
		}
		int localversion = getVersionNumber(getDescription().getVersion());
		int onlineVersion = getVersionNumber(content);
		// The console notice appears only when the online number is strictly greater. Equal or
		// older versions print nothing here, unlike the "update" subcommand.
		if (onlineVersion > localversion)
		{
			UpdateAviable = true;
			Bukkit.getConsoleSender().sendMessage(colorize(language("newupdate-message").replaceAll("%current_version%" , getDescription().getVersion()).replaceAll("%new_version%", content) + " &2https://www.spigotmc.org/resources/easyclearchat.2874/"));
		}
	}
	catch (MalformedURLException e) {
	}
    catch (IOException e)
    {
      Bukkit.getConsoleSender().sendMessage(colorize(language("failedtocheckupdate-message")));
    }
    catch (NullPointerException e) 
    {
    	Bukkit.getConsoleSender().sendMessage(colorize(language("failedtocheckupdate-message")));
    }
    catch (Exception e)
    {
    	Bukkit.getConsoleSender().sendMessage(colorize(language("failedtocheckupdate-message")));
    }
  }
  
  /**
   * The package name is cut after its last dot. For "org.bukkit.craftbukkit.v1_8_R3" this yields
   * "v1_8_R3", which matches the pattern, so "v1_8_R3." is returned. A name like "craftbukkit"
   * does not match, so the result is "".
   */
  public String getServerVersion() 
  {
    if (this.version != null)
    {
      return this.version;
    }
    String pkg = Bukkit.getServer().getClass().getPackage().getName();
    String version = pkg.substring(pkg.lastIndexOf(".") + 1);
    if (!Version_Pattern.matcher(version).matches())
    {
      version = "";
    }
    return !version.isEmpty() ? version + "." : "";
  }
  /**
   * Drops the dots and parses what is left, so "1.2.3" becomes 123. A string with letters or other
   * separators throws NumberFormatException, which the update callers catch.
   */
  public int getVersionNumber(String version)
  {
    return Integer.parseInt(version.replace(".", ""));
  }
  
  public void registerEvents()
  {
    // UpdateListeners gets this instance so it can reach the plugin's state and messages.
    Bukkit.getPluginManager().registerEvents(new UpdateListeners(this), this);
  }
  /* The modes configuration*/
  public void ModesFile()
  {
    // Writes chatsconfig.yml with Chatenabled true only when the file is missing, so chat starts
    // unmuted on first install. An existing file keeps its saved mute state across restarts and
    // reloads.
    File dir = getDataFolder();
    if (!dir.exists())
    {
      dir.mkdirs();
    }
    this.modesfile = new File(dir + File.separator + "chatsconfig.yml");
    if (!this.modesfile.exists()) 
    {
      // loadConfiguration on a file that doesn't exist yet gives an empty configuration, which is
      // then filled and saved.
      FileConfiguration modesconfiguration = YamlConfiguration.loadConfiguration(this.modesfile);
      modesconfiguration.options().header("In this File you dont need to do anything. You could set systems to true or false but this can be done by commands!");
      modesconfiguration.set("Chatenabled", true);
      modesconfiguration.options().copyDefaults(true);
      try
      {
        modesconfiguration.save(this.modesfile);
      } 
      catch (IOException e) 
      {
        e.printStackTrace();
      }
    }
    
  }
  /* Loads the config */
  public void loadSettings()
  {
    // copyDefaults merges the keys from the bundled config.yml. saveDefaultConfig writes that file
    // only if none exists. reloadConfig then re-reads the file from disk, so a reload picks up
    // manual edits.
    getConfig().options().copyDefaults(true);
    saveDefaultConfig();
	reloadConfig();
  }
  /**
   * The order matters. Listeners are registered, then chatsconfig.yml and config.yml are prepared.
   * The language files are loaded and ConfigLanguage is chosen before the update check, because
   * that check may send messages through language().
   */
  public void onEnable()
  {
    ConsoleCommandSender sconsole = Bukkit.getConsoleSender();
    getServer().getPluginManager().registerEvents(this, this);
    plugin = this;
    registerEvents();
    ModesFile();
    loadSettings();
    try
    {
      createFiles();
    }
    catch(InvalidConfigurationException e1)
    {
      e1.printStackTrace();
    }
    // Accepts several spellings for each language, for example "es" or "spanish.yml" for Spanish.
    // Anything unrecognised falls back to English with a console note.
    String Language = getConfig().getString("Language");
    if(Language.equalsIgnoreCase("english") || Language.equalsIgnoreCase("en") || Language.equalsIgnoreCase("us") || Language.equalsIgnoreCase("english.yml"))
    {
      ConfigLanguage = "english";
      getLogger().info("English language chosen correctly.");
    }
    else
    {
      if(Language.equalsIgnoreCase("spanish") || Language.equalsIgnoreCase("es") || Language.equalsIgnoreCase("español") || Language.equalsIgnoreCase("spanish.yml"))
      {
        ConfigLanguage = "spanish";
        getLogger().info("Spanish language chosen correctly.");
      }
      else
      {
      ConfigLanguage = "english";
      getLogger().info("The language setted is wrong, please check the config file. Choosing english as default.");
      }
    }
    /*Metrics*/
    if(getConfig().getBoolean("Enable.Metrics"))
    {
      // The Metrics object is only constructed; nothing here keeps a reference to it.
      new Metrics(this);
    }
    /*Updater*/
    if(getConfig().getBoolean("Enable.Updater"))
    {
      try
      {
        this.checkForUpdates();
      }
      catch (IOException e) 
      {
      
      	sconsole.sendMessage(colorize(language("failedtocheckupdate-message")));
        
      }
      catch (NullPointerException e)
      {
    	  sconsole.sendMessage(colorize(language("failedtocheckupdate-message")));
      }
      catch (Exception e)
      {
    	  sconsole.sendMessage(colorize(language("failedtocheckupdate-message")));
      }
    }
    sconsole.sendMessage("[EasyClearChat] Plugin enabled. Plugin created by examplemaker");
  }
  
  /* When disabling */ 
  public void onDisable()
  {
    // Only unregistering happens here. Chat state lives in chatsconfig.yml and is not touched, so
    // a mute survives a reload.
    ConsoleCommandSender sconsole = Bukkit.getConsoleSender();
    unregisterEvents();
    sconsole.sendMessage("[EasyClearChat] Plugin disabled. Plugin created by examplemaker");
  }
  
  /* Unregisters the events for the plugin safe reloading */
  public void unregisterEvents()
  {
    // Removes every listener this plugin registered, including the UpdateListeners instance.
    // Without this, newreload's second onEnable would register each handler a second time.
    HandlerList.unregisterAll(plugin);
  }
  
  /**
   * Chat messages pass through untouched while Chatenabled is true. When it is false, only senders
   * with one of the talk permissions or the wildcard may speak. Everyone else has the message
   * cancelled and, if the config enables it, gets a notice.
   */
  @EventHandler
  public void PlayerTalk(AsyncPlayerChatEvent e)
  {
    Player p = e.getPlayer();
    FileConfiguration modesconfiguration = YamlConfiguration.loadConfiguration(this.modesfile);
    if (!modesconfiguration.getBoolean("Chatenabled"))
    {
      if ((p.hasPermission("chat.talk")) || (p.hasPermission("clearchat.talk")) || p.hasPermission("clearchat.*"))
      {
        return;
      }
      else
      {
        if(getConfig().getBoolean("Enable.ChatMuteTalkNotification"))
        {
          p.sendMessage(colorize(language("chatcurrentlymuted-message")));
        }
        e.setCancelled(true);
      }
    }
  }
  
  /**
   * Takes effect only when the config turns command blocking on. Players with a talk, chat-command
   * or wildcard permission are never blocked. The mute file is read only for the remaining
   * players.
   */
  @EventHandler
  public void onCommand(PlayerCommandPreprocessEvent e)
  {
    Player p = e.getPlayer();
    if(getConfig().getBoolean("Enable.ChatMuteDisableCommands"))
    {
      if ((p.hasPermission("chat.talk")) || (p.hasPermission("clearchat.talk")) || p.hasPermission("clearchat.chatcommands") || p.hasPermission("clearchat.*")) 
      {
        return;
      }
      else
      {
        FileConfiguration modesconfiguration = YamlConfiguration.loadConfiguration(this.modesfile);
        if(!modesconfiguration.getBoolean("Chatenabled"))
        {
        	// The leading slash is removed and only the first word is compared. "/spawn home"
        	// becomes "spawn home", and "spawn" is matched case-insensitively against
        	// ChatmuteAllowedCommands.
        	String command = e.getMessage().substring(1, e.getMessage().length());
        	/* Only commands listed in the config may be used while the chat is muted */
        	boolean allowed = false;
        	for (String allowedcommands : getConfig().getStringList("ChatmuteAllowedCommands")) {
        		if (allowedcommands.equalsIgnoreCase(command.split(" ")[0])) {
        			allowed = true;
        			break;
        		}
        	}
        	if (!allowed){
        	p.sendMessage(colorize(language("cantsendcommandscm-message")));
        	e.setCancelled(true);
        	}
        }
      }
    }
  }

  /**
   * Each command is shown only to senders holding the permission that command checks. The plain
   * plugin command and its info line are listed for everyone.
   */
  public void showHelp(CommandSender sender)
  {
    sender.sendMessage(ChatColor.GRAY + "=====" + ChatColor.BLUE + " ClearChat " + ChatColor.GRAY + "=====");
    sender.sendMessage(ChatColor.BLUE + "/clearchatplugin" + ChatColor.DARK_GRAY + " - " + ChatColor.GRAY + language("clearchatplugin-helpmessage"));
    if(sender.hasPermission("clearchat.reload") || sender.hasPermission("clearchat.*"))
    {
      sender.sendMessage(ChatColor.BLUE + "/clearchatplugin reload" + ChatColor.DARK_GRAY + " - " + ChatColor.GRAY + language("clearchatpluginreload-helpmessage"));
    }
    sender.sendMessage(ChatColor.BLUE + "/clearchatplugin info" + ChatColor.DARK_GRAY + " - " + ChatColor.GRAY + language("clearchatplugininfo-helpmessage"));
    if(sender.hasPermission("clearchat.clearchat") || sender.hasPermission("clearchat.clearchat.*") || sender.hasPermission("clearchat.*"))
    {
      sender.sendMessage(ChatColor.BLUE + "/clearchat or /cc" + ChatColor.DARK_GRAY  + " - " + ChatColor.GRAY + language("clearchat-helpmessage"));
    }
    if(sender.hasPermission("clearchat.clearchat.player") || sender.hasPermission("clearchat.clearchat.*") || sender.hasPermission("clearchat.*"))
    {
      sender.sendMessage(ChatColor.BLUE + "/playerclearchat <player>" + ChatColor.DARK_GRAY + " - " + ChatColor.GRAY + language("playerclearchat-helpmessage"));
    }
    if(sender.hasPermission("clearchat.clearmychat") || sender.hasPermission("clearchat.*"))
    {
      sender.sendMessage(ChatColor.BLUE + "/clearmychat" + ChatColor.DARK_GRAY + " - " + ChatColor.GRAY + language("clearmychat-helpmessage"));
    }
    if(sender.hasPermission("clearchat.chatenable")|| sender.hasPermission("clearchat.*"))
    {
      sender.sendMessage(ChatColor.BLUE + "/chatenable" + ChatColor.DARK_GRAY + " - " + ChatColor.GRAY + language("chatenable-helpmessage"));
    }
    if(sender.hasPermission("clearchat.chatmute")|| sender.hasPermission("clearchat.*"))
    {
      sender.sendMessage(ChatColor.BLUE + "/chatmute" + ChatColor.DARK_GRAY + " - " + ChatColor.GRAY + language("chatmute-helpmessage"));
    }
    sender.sendMessage(ChatColor.GRAY + "EasyClearChat plugin created by examplemaker!");
  }
  /**
   * Sends each command to its branch by the registered command name, so each alias listed in a
   * condition leads to the same branch. Branches that handle their command return true. The final
   * false is reached for other names, and when chatenable or chatmute is refused for lack of
   * permission.
   */
  @SuppressWarnings("deprecation")
  public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args)
  {
    if(cmd.getName().equalsIgnoreCase("clearchatplugin") || cmd.getName().equalsIgnoreCase("easyclearchat") || cmd.getName().equalsIgnoreCase("ecc"))
    {
      if(args.length >= 0)
      {
        // No arguments shows help. With one argument, each subcommand is checked in turn. With
        // more than one, nothing is sent, and the branch still returns true.
        if(args.length == 0)
        {
          showHelp(sender);
        }
        else if(args.length == 1)
        {
          if (args[0].equalsIgnoreCase("help"))
          {
            showHelp(sender);
            return true;
          }
          if (args[0].equalsIgnoreCase("reload"))
          {
            if (sender.hasPermission("clearchat.reload") || sender.hasPermission("clearchat.*"))
            {
              sender.sendMessage(ChatColor.GREEN + "You have succesfully reloaded EasyClearChat!");
              // newreload re-runs the whole enable sequence, so config, language files and
              // language choice are all read again.
              this.newreload();
            }
            else
            {
              sender.sendMessage(colorize(language("nopermission-message")));
            }
          }
          if ((args[0].equalsIgnoreCase("version")) || (args[0].equalsIgnoreCase("v")))
          {
            sender.sendMessage(colorize("&aThe actual version of &2EasyClearChat &ais: &l" + PluginYml.getVersion()));
          }
          if ((args[0].equalsIgnoreCase("errorreport")) || (args[0].equalsIgnoreCase("bugreport")))
          {
              // The report goes to the console only; the sender just gets a confirmation line.
              ConsoleCommandSender sconsole = Bukkit.getConsoleSender();
              sconsole.sendMessage("[ECC-ErrorReport] Easy Clear Chat Error Report Begining:");
              sconsole.sendMessage("[ECC-ErrorReport] Plugin version: " + PluginYml.getVersion());
              sconsole.sendMessage("[ECC-ErrorReport] Config version: " + getConfig().getString("FileVersion"));
              if (Bukkit.getVersion().startsWith("git-Bukkit")) {
                  sconsole.sendMessage("[ECC-ErrorReport] Craftbukkit jar: " + Bukkit.getVersion() + " (Implementing API version " + Bukkit.getBukkitVersion() + ")");
                } else if (Bukkit.getVersion().startsWith("git-Spigot")) {
                  sconsole.sendMessage("[ECC-ErrorReport] Spigot jar: " + Bukkit.getVersion() + " (Implementing API version " + Bukkit.getBukkitVersion() + ")");
                } else {
                  sconsole.sendMessage("[ECC-ErrorReport] Unknown jar: " + Bukkit.getVersion() + " (Implementing API version " + Bukkit.getBukkitVersion() + ")");
                }
              sconsole.sendMessage("[ECC-ErrorReport] Online players: " + sender.getServer().getOnlinePlayers().size() + "/" + Bukkit.getServer().getMaxPlayers());
              sconsole.sendMessage("[ECC-ErrorReport] Flight allowed: " + Bukkit.getAllowFlight());
              Runtime runtime = Runtime.getRuntime();
              // freeMemory is in bytes, and dividing twice by 1024 gives whole mebibytes;
              // 536870912 bytes prints as 512.
              sconsole.sendMessage("[ECC-ErrorReport] Free RAM: " + runtime.freeMemory() / 1024L / 1024L);
              sconsole.sendMessage("[ECC-ErrorReport] No Rain Reloaded Error Report Finished.");
              sender.sendMessage(colorize("&4Easy Clear Chat bug reporter generated!"));
            }
          if ((args[0].equalsIgnoreCase("update")) || (args[0].equalsIgnoreCase("u"))) 
          {
        	  // Repeats the check from checkForUpdates but reports to the sender. It also confirms
        	  // when no newer version exists.
        	  if (sender.hasPermission("clearchat.updatenotify") || (sender.hasPermission("clearchat.update")) || sender.hasPermission("clearchat.*"))
        	  {
        		final int project = 2874;
              	try
        		{
        			checkURL = new URL("https://api.spigotmc.org/legacy/update.php?resource=" + project);
        			URLConnection con = checkURL.openConnection();
        			con.setConnectTimeout(5000);
        			con.setReadTimeout(5000);
        			String content;
        			try (BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream())))
        			{
        				content = reader.readLine();
        			}
        			int localversion = getVersionNumber(getDescription().getVersion());
        			int onlineVersion = getVersionNumber(content);
        			if (onlineVersion > localversion)
        			{
        				sender.sendMessage(colorize(language("newupdate-message").replaceAll("%current_version%" , getDescription().getVersion()).replaceAll("%new_version%", content) + " &2https://www.spigotmc.org/resources/easyclearchat.2874/"));
        			}
        			else {
        				sender.sendMessage(colorize(language("didntfoundanupdate-message")));
        				
        			}       
        		}
        		catch (MalformedURLException e) {
        		}
                catch (IOException e)
                {
                  sender.sendMessage(colorize(language("failedtocheckupdate-message")));
                  e.printStackTrace();
                }
                catch (NullPointerException e) 
                {
                  sender.sendMessage(colorize(language("failedtocheckupdate-message")));
                  e.printStackTrace();
                }
                catch (Exception e)
                {
                  sender.sendMessage(colorize(language("failedtocheckupdate-message")));
                  e.printStackTrace();
                }
        	  }
        	  else 
        	  {
        	        sender.sendMessage(colorize(language("nopermission-message")));
        	      
        	  }
        	  return true;
          }
          if (args[0].equalsIgnoreCase("info"))
          {
            sender.sendMessage(colorize("&2&lEasyClearChat:"));
            sender.sendMessage(colorize("&2Version: &a" + PluginYml.getVersion()));
            sender.sendMessage(colorize("&2Author: &aexamplemaker"));
            sender.sendMessage(colorize("&2Website: " + "&ahttp://www.spigotmc.org/resources/clearchat.2874/"));
          }
        }
      }
      
      return true;
    }
    if ((cmd.getName().equalsIgnoreCase("clearchat")) || (cmd.getName().equalsIgnoreCase("cc"))) 
    {
      if ((sender.hasPermission("clearchat.clearchat")) || (sender.hasPermission("clearchat.clearchat.*")) ||sender.hasPermission("clearchat.*")){
        // A hundred empty lines push each player's earlier chat out of view. This runs for every
        // online player, including the sender.
        for (Player player : getServer().getOnlinePlayers())
        {
          for (int i = 0; i < 100; i++)
          {
            player.sendMessage("");
          }
          if (getConfig().getBoolean("BarAPIEnable.ChatClear")) 
          {
            // BarAPI is called only when that plugin is loaded. The last argument sets how long
            // the bar message is shown.
            if (Bukkit.getServer().getPluginManager().getPlugin("BarAPI") != null) 
            {
              BarAPI.setMessage(player , (colorize(language("clearchat-barapimessage") + " " + sender.getName())), 5);
            }
          }
        }
        // The broadcast replaces %sender% with the name of the player or the console that ran the
        // command.
        if(getConfig().getBoolean("Enable.ClearchatNotification")) 
        {                                                                                          
          Bukkit.getServer().broadcastMessage(colorize(language("chatclearedby-message").replaceAll("%sender%", sender.getName())));
        }
      }
      else
      {
        sender.sendMessage(colorize(language("nopermission-message")));
      }
      return true;
    }
    if((cmd.getName().equalsIgnoreCase("playerclearchat") || cmd.getName().equalsIgnoreCase("pcc")))
    {
      if (sender.hasPermission("clearchat.clearchat.player") || sender.hasPermission("clearchat.clearchat.*") || sender.hasPermission("clearchat.*")) 
      {
        if (args.length == 0)
        {
          sender.sendMessage(colorize(language("clearchathelp-message")));
          return true;
        }
        String playername = args[0];
        // getPlayer looks the name up among online players and returns null when none matches,
        // which leads to the "can't find" reply.
        Player target = sender.getServer().getPlayer(playername);
        if (target == null)
        {
          sender.sendMessage(colorize((language("cantfindplayer-message")).replace("%target%", playername)));
          return true;
        }
        for (int i = 0; i < 100; i++) 
        {
          target.sendMessage(" ");
        }
        // The target's name gets "'s" appended before it is substituted, so "Steve" appears as
        // "Steve's".
        sender.sendMessage(colorize((language("clearsomeoneschat-message")).replaceAll("%target%", (target.getName()) + "'s")));
        target.sendMessage(colorize((language("clearedyourchat-message")).replaceAll("%sender%", sender.getName())));
        return true;
      }
      else 
      {
        sender.sendMessage(colorize(language("nopermission-message")));
        return true;
      }
    }
    // Loaded fresh from disk once, before both toggle commands, so each one starts from the state
    // other commands or the listeners last saw.
    FileConfiguration modesconfiguration = YamlConfiguration.loadConfiguration(this.modesfile);
    if (cmd.getName().equalsIgnoreCase("chatenable"))
    {
      if(sender.hasPermission("clearchat.chatenable") || sender.hasPermission("clearchat.*"))
      {
        // Enabling chat that is already enabled only sends a notice; nothing is saved or
        // broadcast.
        if(modesconfiguration.getBoolean("Chatenabled"))
        {
          sender.sendMessage(colorize(language("chatalreadyenabled-message")));
          return true;
        }
        modesconfiguration.set("Chatenabled", true);
        try
        {
          // Saving makes the change visible to PlayerTalk and the command filter, since both
          // reload this file on each event. If the save fails, the trace is printed and the
          // broadcast still goes out.
          modesconfiguration.save(this.modesfile);
        } 
        catch (IOException e)
        {
          e.printStackTrace();
        }
        
        Bukkit.getServer().broadcastMessage(colorize(language("chatenabledby-message").replaceAll("%sender%", sender.getName())));
        for (Player player : getServer().getOnlinePlayers()) 
        {
          if (getConfig().getBoolean("BarAPIEnable.ChatEnable")) 
          {
            if (Bukkit.getServer().getPluginManager().getPlugin("BarAPI") != null) 
            {
              BarAPI.setMessage(player , (colorize(language("chatenabled-barapimessage") + " " + sender.getName())), 5);
            }
          }
        }
        return true;
      }
      else
      {
        sender.sendMessage(colorize(language("nopermission-message")));
      }
    }
    if (cmd.getName().equalsIgnoreCase("chatmute") || (cmd.getName().equalsIgnoreCase("chatdisable")))
    {
      if(sender.hasPermission("clearchat.chatmute") || sender.hasPermission("clearchat.*"))
      {
        if(!modesconfiguration.getBoolean("Chatenabled"))
        {
          sender.sendMessage(colorize(language("chatalreadymuted-message")));
          return true;
        }
        // Muting writes false to the same key PlayerTalk checks. From the next chat message on,
        // players without a talk permission are cancelled.
        modesconfiguration.set("Chatenabled", false);
        try
        {
          modesconfiguration.save(this.modesfile);
        } 
        catch (IOException e) 
        {
          e.printStackTrace();
        }

        Bukkit.getServer().broadcastMessage(colorize((language("chatmutedby-message").replaceAll("%sender%", sender.getName()))));
        for (Player player : getServer().getOnlinePlayers()) 
        {
          if (getConfig().getBoolean("BarAPIEnable.ChatMute")) 
          {
            if (Bukkit.getServer().getPluginManager().getPlugin("BarAPI") != null) 
            {
              BarAPI.setMessage(player , (colorize(language("chatmuted-barapimessage") + " " + sender.getName())));
            }
          }
        }
        return true;
      }
      else
      {
        sender.sendMessage(colorize(language("nopermission-message")));
      }
    }
    if (cmd.getName().equalsIgnoreCase("clearmychat") || (cmd.getName().equalsIgnoreCase("cmc")))
    {
      if(sender.hasPermission("clearchat.clearmychat")|| sender.hasPermission("clearchat.*"))
      {
        // Only a Player has a chat window to clear, so the console and other senders just get a
        // notice.
        if (!(sender instanceof Player))
        {
          sender.sendMessage(colorize(language("instanceofplayer-message")));
          return true;
        }
        Player p = (Player)sender;
        for (int i = 0; i < 100; i++)
        {
          p.sendMessage(" ");
        }
        p.sendMessage(colorize(language("clearownchat-message")));
        if (getConfig().getBoolean("BarAPIEnable.ChatClearOwn")) 
        {
          if (Bukkit.getServer().getPluginManager().getPlugin("BarAPI") != null) 
          {
            BarAPI.setMessage(p , (colorize(language("clearownchat-barapimessage") + " " + sender.getName())), 5);
          }
        }
        return true;
      }
      else
      {
        sender.sendMessage(colorize(language("nopermission-message")));
        return true;
      }
    }
    return false;
  }

  /**
   * onDisable runs first so all listeners are removed before onEnable registers them again.
   */
  public void newreload()
  {
    onDisable();
    onEnable();
  }
}
