package com.privavik.eclipse.easie.orion1;

import com.privavik.eclipse.core.PrivavikPlugin;
import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.oracle.Oracle;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

public class Orion1 extends Oracle {
  /**
   * Read once at class load from the plugin's resource strings, so the launcher plugin instance
   * must exist before this class is first used.
   */
  private static String TYPE_NAME = Orion1LauncherPlugin.getInstance()
      .getResourceString("Orion1_server_typename");

  private static String DEFAULT_INST_ID = Orion1LauncherPlugin.getInstance()
      .getResourceString("Orion1_server_defaultinstanceid");

  private static String DEFAULT_INST_NAME = Orion1LauncherPlugin
      .getInstance().getResourceString("Orion1_server_defaultinstancename");

  private static Orion1 defaultInstance;
  private Image smallImage = null;

  /**
   * Returns the default Orion Server Instance.
   */
  public static Orion1 getDefault() {
    // The first call creates the instance and registers it with EASIECore; later calls return the
    // same object without registering again.
    if (defaultInstance == null) {
      defaultInstance = new Orion1();
      EASIECore.getDefault().registerServer(defaultInstance);
    }
    return defaultInstance;
  }

  /**
   * Constructor for an Orion Server Instance.
   */
  public Orion1() {
    super(Orion1LauncherPlugin.getInstance());
  }

  /**
   * Returns the type name of this server instance.
   * 
   * @return The type of the server.
   */
  public String getTypeName() {
    return TYPE_NAME;
  }

  /**
   * Returns the unique identifier of this server instance.
   * 
   * @return The identifier of the server.
   */
  public String getId() {
    return DEFAULT_INST_ID;
  }

  /**
   * Returns the name of this server instance.
   * 
   * @return The name of this server.
   */
  public String getName() {
    return DEFAULT_INST_NAME;
  }

  /**
   * Returns the main Launcher Plugin for this Oracle implementation.
   * 
   * @return The launcher plugin.
   */
  public PrivavikPlugin getLauncherPlugin() {
    return Orion1LauncherPlugin.getInstance();
  }

  /**
   * Returns the small image for this server implementation.
   * 
   * @return The small image for this server.
   */
  public Image getSmallImage() {
    // A created image is kept and reused. A null result is not kept, so later calls try again.
    if (this.smallImage != null) {
      return this.smallImage;
    }
    try {
      URL context = getImageURL();
      this.smallImage = context != null ? ImageDescriptor.createFromURL(
          context).createImage() : null;
      return this.smallImage;
    } catch (MalformedURLException e) {
      // The failure is only logged, and callers receive null.
      Orion1LauncherPlugin.getInstance().log(
          "Error initializing default image descriptor." + e);
    }
    return null;

  }

  /**
   * Returns the URL for the image of this server implementation.
   * 
   * @return The URL of the image for this server.
   */
  public URL getImageURL() throws MalformedURLException {
    URL installURL = Orion1LauncherPlugin.getInstance().getDescriptor()
        .getInstallURL();
    // Resolved relative to the plugin's install location, giving that location plus
    // "icons/orion_logo.gif".
    URL url = new URL(installURL, "icons/orion_logo.gif");
    return url;
  }

  /**
   * Returns the core preference root node for this particular start-up
   * extension.
   * 
   * @return The root node name.
   */
  public String getPreferenceRoot() {
    return "com.privavik.eclipse.easie.orion1.preferencepage";
  }
}
