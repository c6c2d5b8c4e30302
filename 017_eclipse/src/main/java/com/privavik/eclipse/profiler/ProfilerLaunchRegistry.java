/*
 * Tracks launches running in profile mode so that starting a new profiling session can be gated on
 * none being active. A lazily created singleton registers itself with the debug launch manager
 * when it is built. New launches whose mode is "profile" and that are not flagged as shutdown
 * launches go into a set, and removal or termination takes them out again. profilerAvailable
 * returns true when the set is empty; otherwise it asks the user on the display thread and, on
 * yes, terminates one tracked launch. A separate static map stores a settings-file string per
 * server id.
 */
package com.privavik.eclipse.profiler;

import com.privavik.eclipse.core.CommonUI;
import com.privavik.eclipse.core.Messages;
import com.privavik.eclipse.core.ui.util.PlatformSWTUtil;
import com.privavik.eclipse.core.util.ValueHolder;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchesListener2;
import org.eclipse.jface.dialogs.MessageDialog;

public class ProfilerLaunchRegistry implements ILaunchesListener2
{
  public static final String PROFILING_MODE = "myeclipse.profiling.mode"; //$NON-NLS-1$

  /**
   * Keyed by server id; a second enableProfiler for the same id replaces the earlier file, and
   * lookups of ids never enabled return null.
   */
  private HashMap<String, String> serverProfileMap = new HashMap<String, String>();
  /**
   * Holds only profile-mode launches not flagged as shutdown launches.
   */
  private HashSet<ILaunch> profileLaunchSet = new HashSet<ILaunch>();

  private static ProfilerLaunchRegistry instance;

  private ProfilerLaunchRegistry()
  {
    DebugPlugin.getDefault().getLaunchManager().addLaunchListener(this);
  }

  /**
   * The first call builds the instance, which registers it as a launch listener; later calls
   * return that same object.
   */
  public static ProfilerLaunchRegistry getInstance()
  {
    if (instance == null)
    {
      instance = new ProfilerLaunchRegistry();
    }
    return instance;
  }

  public static void enableProfiler(String id, String settingsFile)
  {
    getInstance().serverProfileMap.put(id, settingsFile);
  }

  public static void disableProfiler(String id)
  {
    getInstance().serverProfileMap.remove(id);
  }

  public static String getProfilerId(String serverId)
  {
    return getInstance().serverProfileMap.get(serverId);
  }

  public void launchesAdded(ILaunch[] launches)
  {
    for (int i = 0; i < launches.length; ++i)
    {
      ILaunch curLaunch = launches[i];

      boolean shutdownLaunch = false;
      try
      {
        // A null configuration, or one without the attribute (default "false"), counts as a normal
        // launch.
        shutdownLaunch = curLaunch.getLaunchConfiguration() != null && Boolean.valueOf(
            curLaunch.getLaunchConfiguration().getAttribute(
                "LAUNCH_IS_SHUTDOWN", //$NON-NLS-1$
                "false"))//$NON-NLS-1$
            .booleanValue();
      }
      catch (CoreException e)
      {
        // unreadable launch config, treat it as not a shutdown launch
      }

      if (shutdownLaunch)
      {
        // it's a shutdown launch, skip it
        continue;
      }

      String mode = curLaunch.getLaunchMode();
      if ("profile".equals(mode)) //$NON-NLS-1$
      {
        profileLaunchSet.add(curLaunch);
      }
    }
  }

  public void launchesChanged(ILaunch[] launches)
  {

  }

  public void launchesRemoved(ILaunch[] launches)
  {
    // A launch removed without a terminate event still leaves the set.
    launchesTerminated(launches);
  }

  public void launchesTerminated(ILaunch[] launches)
  {
    for (int i = 0; i < launches.length; i++)
    {
      profileLaunchSet.remove(launches[i]);
    }
  }

  public static boolean terminateLaunch(ILaunch launch)
  {
    try
    {
      launch.terminate();
      return true;
    }
    catch (DebugException ex)
    {
      CommonUI.getDefault().log(ex);
      return false;
    }
  }

  public static boolean profilerAvailable()
  {
    HashSet<ILaunch> set = getInstance().profileLaunchSet;
    // An empty set means no profile session is active, so no prompt is shown.
    boolean available = set.isEmpty();
    if (!available)
    {
      final ValueHolder<Boolean> valueHolder = new ValueHolder<Boolean>();
      PlatformSWTUtil.invokeOnDisplayThread(new Runnable() {
        public void run()
        {
          boolean start = MessageDialog.openQuestion(null,
              Messages.ProfilerLaunchRegistry_dialog_profiling_active_title,
              Messages.ProfilerLaunchRegistry_dialog_profling_session_message);
          valueHolder.setValue(start);
        }
      });

      if (valueHolder.getValue())
      {
        // terminate one of the active profiling launches
        Iterator<ILaunch> iter = set.iterator();
        // Only the first launch the iterator yields is terminated, and a HashSet gives no defined
        // order for which one that is.
        ILaunch tLaunch = iter.next();
        if (ProfilerLaunchRegistry.terminateLaunch(tLaunch))
        {
          // On a DebugException, terminateLaunch logs it and returns false, so available stays
          // false.
          available = true;
        }
      }
    }
    return available;
  }
}
