/* Stand-in for the Bukkit API's YamlConfiguration: SnakeYAML reads and writes the files. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration
{
  /* An absent file gives an empty configuration */
  public static YamlConfiguration loadConfiguration(File file)
  {
    YamlConfiguration config = new YamlConfiguration();
    if (file.exists())
    {
      try
      {
        config.load(file);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    return config;
  }

  /**
   * Bukkit's version declares no checked exception, logging a bad file and returning an empty
   * configuration; this one throws.
   */
  public static YamlConfiguration loadConfiguration(Reader reader) throws InvalidConfigurationException
  {
    YamlConfiguration config = new YamlConfiguration();
    config.load(reader);
    return config;
  }

  public void load(File file) throws IOException, InvalidConfigurationException
  {
    try (Reader reader = Files.newBufferedReader(file.toPath()))
    {
      load(reader);
    }
  }

  @SuppressWarnings("unchecked")
  private void load(Reader reader) throws InvalidConfigurationException
  {
    try
    {
      Object loaded = new Yaml().load(reader);
      // A document that is not a map gives an empty configuration here; Bukkit rejects it as
      // invalid.
      values = loaded instanceof Map ? (Map<String, Object>) loaded : new LinkedHashMap<String, Object>();
    }
    catch (YAMLException e)
    {
      throw new InvalidConfigurationException(e);
    }
  }

  public void save(File file) throws IOException
  {
    if (copyDefaults && defaults != null)
    {
      merge(values, defaults.values);
    }
    DumperOptions options = new DumperOptions();
    options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
    // No parent folders are made and only the header's first line gets #; Bukkit does both.
    Files.writeString(file.toPath(), (header == null ? "" : "# " + header + "\n") + new Yaml(options).dump(values));
  }

  /* Adds each key of from that into lacks, section by section */
  @SuppressWarnings("unchecked")
  private static void merge(Map<String, Object> into, Map<String, Object> from)
  {
    for (Map.Entry<String, Object> entry : from.entrySet())
    {
      Object value = into.putIfAbsent(entry.getKey(), entry.getValue());
      if (value instanceof Map && entry.getValue() instanceof Map)
      {
        merge((Map<String, Object>) value, (Map<String, Object>) entry.getValue());
      }
    }
  }
}
