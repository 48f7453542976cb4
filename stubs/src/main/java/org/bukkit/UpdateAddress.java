/* Stand-in for the update address that the plugin asks for its latest version. The stand-in server
 * answers it with the system property update.version, after the seconds in update.delay, or a
 * read timeout when that is shorter; without update.version the address is unreachable, and no
 * other https address is served. */
package org.bukkit;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;

class UpdateAddress extends URLStreamHandler
{
  protected URLConnection openConnection(URL url)
  {
    return new URLConnection(url)
    {
      public void connect() throws IOException
      {
        if (System.getProperty("update.version") == null || !url.toString().equals("https://api.spigotmc.org/legacy/update.php?resource=2874"))
        {
          throw new UnknownHostException(url.getHost());
        }
      }

      public InputStream getInputStream() throws IOException
      {
        connect();
        long delay = Long.getLong("update.delay", 0) * 1000;
        boolean timedOut = getReadTimeout() > 0 && getReadTimeout() < delay;
        try
        {
          Thread.sleep(timedOut ? getReadTimeout() : delay);
        }
        catch (InterruptedException e)
        {
          throw new IOException(e);
        }
        if (timedOut)
        {
          throw new SocketTimeoutException("Read timed out");
        }
        return new ByteArrayInputStream(System.getProperty("update.version").getBytes());
      }
    };
  }
}
