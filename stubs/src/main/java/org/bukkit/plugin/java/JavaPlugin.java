/* Stand-in for the Bukkit API's JavaPlugin: loads a plugin as the stand-in server does, and gives it
 * its description, data folder, config.yml, bundled files and logger. */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;
import org.yaml.snakeyaml.Yaml;

public class JavaPlugin
{
  /* What the plugin being loaded is given while its fields are initialized */
  private static PluginDescriptionFile loadingDescription;
  private static URLClassLoader loadingLoader;

  private final PluginDescriptionFile description = loadingDescription;
  private final URLClassLoader loader = loadingLoader;
  private final File dataFolder = new File(Bukkit.getServer().folder, "plugins" + File.separator + description.getName());
  private final Logger logger = new Logger(description.getName(), null)
  {
    public void log(LogRecord record)
    {
      // Only the raw message is shown here; Bukkit's plugin logger also keeps the record's level
      // and parameters.
      Bukkit.getConsoleSender().sendMessage("[" + getName() + "] " + record.getMessage());
    }
  };
  private FileConfiguration config;

  /* Creates the main class that the plugin.yml of a jar, or of a folder, names */
  public static JavaPlugin load(File file) throws Exception
  {
    URLClassLoader loader = new URLClassLoader(new URL[] { file.toURI().toURL() }, JavaPlugin.class.getClassLoader());
    try (InputStream in = loader.findResource("plugin.yml").openStream())
    {
      loadingDescription = new PluginDescriptionFile(new Yaml().load(in));
    }
    loadingLoader = loader;
    return (JavaPlugin) loader.loadClass(loadingDescription.getMain()).getDeclaredConstructor().newInstance();
  }

  public void onEnable()
  {
  }

  public void onDisable()
  {
  }

  public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args)
  {
    return false;
  }

  public PluginDescriptionFile getDescription()
  {
    return description;
  }

  public File getDataFolder()
  {
    return dataFolder;
  }

  public Logger getLogger()
  {
    return logger;
  }

  public Server getServer()
  {
    return Bukkit.getServer();
  }

  public FileConfiguration getConfig()
  {
    if (config == null)
    {
      reloadConfig();
    }
    return config;
  }

  /* Reads config.yml from the data folder; the bundled config.yml supplies missing keys */
  public void reloadConfig()
  {
    config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
    URL bundled = loader.findResource("config.yml");
    if (bundled != null)
    {
      try (InputStreamReader reader = new InputStreamReader(bundled.openStream(), StandardCharsets.UTF_8))
      {
        config.setDefaults(YamlConfiguration.loadConfiguration(reader));
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  public void saveDefaultConfig()
  {
    if (!new File(dataFolder, "config.yml").exists())
    {
      saveResource("config.yml", false);
    }
  }

  /* Copies a bundled file into the data folder */
  public void saveResource(String name, boolean replace)
  {
    File file = new File(dataFolder, name);
    if (replace || !file.exists())
    {
      file.getParentFile().mkdirs();
      // A file that is not bundled only prints a stack trace here; Bukkit's JavaPlugin throws
      // IllegalArgumentException.
      try (InputStream in = loader.findResource(name).openStream())
      {
        Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }
}
