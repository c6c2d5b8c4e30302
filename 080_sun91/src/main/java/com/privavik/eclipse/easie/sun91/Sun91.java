/*
 * Defines an application-server type for the EASIE core. Its type name, instance ID and display
 * name come from Messages, and launch work goes to its own Sun91Manager. getDefault creates a
 * shared instance and registers it with EASIECore on first use. Before an undeployment, it drops a
 * marker file into an autodeploy directory and waits up to about three seconds for the marker to
 * disappear. It then deletes any marker that is still there.
 */
package com.privavik.eclipse.easie.sun91;

import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.core.PrivavikPlugin;
import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.core.IAppServer2;
import com.privavik.eclipse.easie.sun.Sun;
import com.privavik.eclipse.easie.sun.SunManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.eclipse.core.runtime.IPath;

public class Sun91 extends Sun implements IAppServer2
{
  /**
   * Set lazily by getDefault; it stays null until the first call.
   */
  private static Sun91 defaultInstance;

  private Sun91Manager sunManager;

  /**
   * Read once, during class initialization; touching the Messages field here runs the NLS loader
   * before the value is copied.
   */
  private static String DEFAULT_INST_ID = Messages.Sun_Application_Server91_Default_Instance_ID;

  public static Sun91 getDefault()
  {
    // Only the first call constructs and registers; later calls return the same object and do not
    // register again.
    if (defaultInstance == null)
    {
      defaultInstance = new Sun91();
      EASIECore.getDefault().registerServer(defaultInstance);
    }

    return defaultInstance;
  }

  // Constructor
  public Sun91()
  {
    super(Sun91LauncherPlugin.getInstance());

    this.sunManager = new Sun91Manager(Sun91LauncherPlugin.getInstance());
  }

  // Sun Interface Implementation
  public String getTypeName()
  {
    return Messages.Sun_Application_Server91_Typename;
  }

  public String getId()
  {
    return DEFAULT_INST_ID;
  }

  public String getName()
  {
    return Messages.Sun_Application_Server91_Default_Instance_Name;
  }

  protected SunManager getManager()
  {
    return this.sunManager;
  }

  public PrivavikPlugin getLauncherPlugin()
  {
    return Sun91LauncherPlugin.getInstance();
  }

  public String getPreferenceRoot()
  {
    return "com.privavik.eclipse.easie.sun91.preferencepage";
  }

  public boolean isSupportedModel(int theModel)
  {
    // Every model number is accepted; the argument is never inspected.
    return true;
  }

  public void beforeUndeployment(IPath theDeploymentPath,
      boolean theIsExplodedFlag, int theProjectType)
      throws PrivavikCoreException
  {
    File deploymentFile = theDeploymentPath.toFile();
    File parentFile = deploymentFile.getParentFile();
    File grandParentFile = parentFile.getParentFile();

    File autodeployDir = null;
    String markerFilePrefix = null;
    // Example: for .../autodeploy/shop.war the marker is autodeploy/shop.war_undeployRequested.
    // For .../autodeploy/shop/WEB-INF it is autodeploy/shop_undeployRequested. With any other
    // layout the method writes nothing.
    if ("autodeploy".equalsIgnoreCase(parentFile.getName()))
    {
      autodeployDir = parentFile;
      markerFilePrefix = theDeploymentPath.lastSegment();
    }
    else if ("autodeploy".equalsIgnoreCase(grandParentFile.getName()))
    {
      autodeployDir = grandParentFile;
      markerFilePrefix = parentFile.getName();
    }
    else
    {
      return;
    }

    File undeploySignal = new File(autodeployDir, markerFilePrefix
        + "_undeployRequested");
    FileOutputStream out = null;
    try
    {
      out = new FileOutputStream(undeploySignal);
      // A single zero byte; only the file's existence acts as the signal.
      out.write(0);
      out.flush();
    }
    catch (FileNotFoundException e)
    {
      Sun91LauncherPlugin.getInstance().log(e);
    }
    catch (IOException e)
    {
      Sun91LauncherPlugin.getInstance().log(e);
    }
    finally
    {
      if (out != null)
      {
        try
        {
          out.close();
        }
        catch (IOException e)
        {
          Sun91LauncherPlugin.getInstance().log(e);
        }
      }
    }
    // Polls about once a second. Starting at 3000, it sleeps 1000 ms at most three times, so it
    // stops after roughly three seconds or as soon as the marker is gone. An interrupt is
    // swallowed and the countdown still proceeds. If the marker could not be written, exists() is
    // false and the loop is skipped.
    long i = 3000; // Wait a few seconds for the signal to be processed
    while (i > 0 && undeploySignal.exists())
    {
      try
      {
        Thread.sleep(Math.min(1000, i));
      }
      catch (InterruptedException e)
      {
      }
      i -= 1000;
    }

    if (undeploySignal.exists())
    {
      // If it was not processed...get rid of it my way.
      undeploySignal.delete();
    }
  }

}
