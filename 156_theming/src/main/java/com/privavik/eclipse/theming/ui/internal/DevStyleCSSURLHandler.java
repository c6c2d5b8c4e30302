/*
 * Serves a custom URL scheme whose content is CSS generated on demand from a workbench color
 * theme. parseURL splits a spec into an optional plugin id, kept as the URL host, and a path.
 * openConnection reads that path, takes a theme name after '?' or else the current workbench
 * theme, and passes host and path to that theme's CSS generator.
 */
package com.privavik.eclipse.theming.ui.internal;

import com.privavik.eclipse.theming.core.workbenchcolor.ConvertCSS;
import com.privavik.eclipse.theming.core.workbenchcolor.IWorkbenchColor;
import com.privavik.eclipse.theming.core.workbenchcolor.WorkbenchColorService;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;

import org.osgi.service.url.URLStreamHandlerService;
import org.osgi.service.url.URLStreamHandlerSetter;

public class DevStyleCSSURLHandler implements URLStreamHandlerService
{

  @Override
public boolean equals(URL u1, URL u2)
  {
    return toExternalForm(u1).equals(toExternalForm(u2));
  }

  @Override
public int getDefaultPort()
  {
    return 0;
  }

  @Override
public InetAddress getHostAddress(URL url)
  {
    return null;
  }

  @Override
public int hashCode(URL u)
  {
    return u.getPath().hashCode();
  }

  @Override
public boolean hostsEqual(URL u1, URL u2)
  {
    // Any two hosts count as equal, and equals, sameFile and hashCode depend on the path alone.
    return true;
  }

  @Override
public URLConnection openConnection(URL u) throws IOException
  {
    String path = u.getPath();
    IWorkbenchColor config = null;
    int loc = path.indexOf('?');
    // For a path such as "main.css?My%20Theme" the theme is "My Theme" and the path becomes
    // "main.css"; only %20 is decoded, and a '?' at index 0 falls to the preferences branch.
    if (loc > 0) { // theme as query parameter
      String themeName = path.substring(loc + 1); 
      themeName = themeName.replaceAll("%20", " ");
      path = path.substring(0, loc);
      config = WorkbenchColorService.getConfigurationScopeInstance()
    		  .fromThemeName(themeName);
    }
    else {  // theme as preferences
      config = WorkbenchColorService.getInstance().getCurrentWorkbenchTheme();
    }
    String content = ConvertCSS.themeGenerator(config).generate(u.getHost(), path);
    return new CSSURLConnection(u, content.getBytes());
  }

  @Override
public void parseURL(URLStreamHandlerSetter u, URL url, String spec, int start, int limit)
  {
    String plugin = null, path = null;
    int pluginIndex = spec.indexOf("plugin/");
    if (pluginIndex >= 0) {
      String trim = spec.substring(pluginIndex + "plugin/".length());
      int slashIndex = trim.indexOf('/');
      plugin = trim.substring(0, slashIndex);
      path = trim.substring(slashIndex + 1);
    }
    else {
      // Without a plugin segment the first ten characters of spec are dropped and the host is left
      // empty.
      path = spec.substring(10);
    }
    u.setURL(url, "devStyle", plugin != null ? plugin : "", -1, null, null, path, url.getQuery(), null);
  }

  @Override
  public boolean sameFile(URL u1, URL u2)
  {
    return toExternalForm(u1).equals(toExternalForm(u2));
  }

  @Override
public String toExternalForm(URL push)
  {
    return "devstyle://" + push.getPath();
  }
}
