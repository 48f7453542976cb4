/* Stand-in for the Bukkit API's FileConfiguration: values under dotted paths, with defaults that
 * supply missing keys. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.InvalidConfigurationException;

public abstract class FileConfiguration
{
  protected Map<String, Object> values = new LinkedHashMap<String, Object>();
  protected FileConfiguration defaults;
  protected String header;
  protected boolean copyDefaults;

  public class Options
  {
    public Options header(String value)
    {
      header = value;
      return this;
    }

    public Options copyDefaults(boolean value)
    {
      copyDefaults = value;
      return this;
    }
  }

  public Options options()
  {
    return new Options();
  }

  public void setDefaults(FileConfiguration defaults)
  {
    this.defaults = defaults;
  }

  public abstract void load(File file) throws IOException, InvalidConfigurationException;

  public abstract void save(File file) throws IOException;

  public Object get(String path)
  {
    Object value = values;
    for (String key : path.split("\\."))
    {
      value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
    }
    return value == null && defaults != null ? defaults.get(path) : value;
  }

  @SuppressWarnings("unchecked")
  public void set(String path, Object value)
  {
    Map<String, Object> section = values;
    String[] keys = path.split("\\.");
    for (int i = 0; i < keys.length - 1; i++)
    {
      section = (Map<String, Object>) section.computeIfAbsent(keys[i], key -> new LinkedHashMap<String, Object>());
    }
    // A null value is stored under its key here, where Bukkit removes the key; get falls back to
    // defaults either way.
    section.put(keys[keys.length - 1], value);
  }

  public String getString(String path)
  {
    Object value = get(path);
    return value == null ? null : value.toString();
  }

  public boolean getBoolean(String path)
  {
    return Boolean.TRUE.equals(get(path));
  }

  public List<String> getStringList(String path)
  {
    Object found = get(path);
    List<String> list = new ArrayList<String>();
    if (found instanceof List)
    {
      for (Object value : (List<?>) found)
      {
        list.add(String.valueOf(value));
      }
    }
    return list;
  }
}
