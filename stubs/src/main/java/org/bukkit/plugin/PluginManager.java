/* Stand-in for the Bukkit API's PluginManager: the loaded plugins and their listeners. */
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager
{
  public record Handler(JavaPlugin plugin, Listener listener, Method method)
  {
  }

  public final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
  public final List<Handler> handlers = new ArrayList<Handler>();

  public void registerEvents(Listener listener, JavaPlugin plugin)
  {
    for (Method method : listener.getClass().getMethods())
    {
      if (method.isAnnotationPresent(EventHandler.class))
      {
        handlers.add(new Handler(plugin, listener, method));
      }
    }
  }

  public JavaPlugin getPlugin(String name)
  {
    for (JavaPlugin plugin : plugins)
    {
      if (plugin.getDescription().getName().equals(name))
      {
        return plugin;
      }
    }
    return null;
  }

  /* Hands the event to every registered method that takes its type */
  public <T> T callEvent(T event)
  {
    for (Handler handler : new ArrayList<Handler>(handlers))
    {
      if (handler.method().getParameterTypes()[0].isInstance(event))
      {
        try
        {
          handler.method().invoke(handler.listener(), event);
        }
        catch (ReflectiveOperationException e)
        {
          // A failing handler stops the event and reaches the caller; Bukkit logs the error and
          // goes on to the next handler.
          throw new RuntimeException(e);
        }
      }
    }
    return event;
  }
}
