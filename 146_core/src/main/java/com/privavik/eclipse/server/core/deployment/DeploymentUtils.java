/*
 * Helpers that keep a server's published module output on disk in step with module deltas.
 * processChildDeployment stores a child's expected location and works out the effective publish
 * delta, calling deleteDeployment to remove stale output. getModuleDeploymentPhysicalLocation
 * finds that output by joining the locations of a deployment and all its ancestors. publishZip
 * writes an archive through the factory's ModuleArchiver, and createFolder prepares the archive's
 * parent directory.
 */
package com.privavik.eclipse.server.core.deployment;

import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.server.core.ServerCorePlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.server.core.model.IPublishedModuleDeployment;
import org.eclipse.wst.server.core.model.ModuleDeltaKind;
import org.eclipse.wst.server.core.model.ModulePublishState;
import org.eclipse.wst.server.core.model.PublishDeltaKind;

public class DeploymentUtils {
  public static File getModuleDeploymentPhysicalLocation(IPublishedModuleDeployment moduleDeployment) {
    String loc = moduleDeployment.getLocation();
    // Only the starting deployment's own location is checked here; if it is null or empty, the
    // method returns null.
    if (Util.isNullOrEmpty(loc)) {
      return null;
    }
    IPath location = new Path("");
    do {
      // Each step prepends the current deployment's location. For a child at "lib/a.jar" under a
      // root at "/srv/app", the result is "/srv/app/lib/a.jar".
      location = Path.fromOSString(moduleDeployment.getLocation()).append(location);
    } while ((moduleDeployment = moduleDeployment.getParentDeployment()) != null);
    return location.toFile();
  }

  public static void deleteDeployment(final IPublishedModuleDeployment deployment, SubMonitor monitor,
      MultiStatus status) {
    File location = getModuleDeploymentPhysicalLocation(deployment);
    if (location == null)
      return;
    monitor.subTask("cleaning output location");
    // Deletion failures become warnings in status instead of exceptions, so publishing goes on. A
    // path that is neither a directory nor a file is left alone.
    if (location.isDirectory()) {
      try {
        FileUtils.deleteDirectory(location);
      } catch (IOException e) {
        status.add(ServerCorePlugin.createStatus(IStatus.WARNING, "Cannot delete {0} directory.", new Object[] { location
            .toString() }));
      }
    } else if (location.isFile()) {
      if (!location.delete()) {
        status.add(ServerCorePlugin.createStatus(IStatus.WARNING, "Cannot delete {0} file.",
            new Object[] { location.toString() }));
      }
    }
  }

  /**
   * Returns the delta to publish the child with, or null when nothing is left to publish. A
   * missing expected location is an error unless the child is being removed.
   */
  public static PublishDeltaKind processChildDeployment(PublishDeltaKind publishDelta,
      IPublishedModuleDeployment child, String expectedLocation, SubMonitor monitor, MultiStatus status)
      throws PrivavikCoreException {
    if (expectedLocation == null && child.getModuleDeltaKind() != ModuleDeltaKind.REMOVED)
      throw new PrivavikCoreException("Cannot determine location for deployment {0}", ServerCorePlugin.getDefault(),
          new String[] { child.toString() });
    // A removed child that was never placed returns null before its location is changed.
    if (child.getModuleDeltaKind() == ModuleDeltaKind.REMOVED && child.getLocation() == null) {
      // Nothing to delete
      return null;
    } else {
      // Let's check current location against expectedLocation and delete them
      // if different, because we're going to redeploy them
      if (child.getLocation() != null && !child.getLocation().equals(expectedLocation)
          && publishDelta != PublishDeltaKind.PUBLISH_CLEAN) {
        // Example: with a stored location of "a.war", an expected location of "b.war" and a delta
        // other than PUBLISH_CLEAN, the old output is deleted and the delta becomes PUBLISH_CLEAN.
        deleteDeployment(child, monitor.newChild(100), status);
        // Since we removed we are pushing everything
        publishDelta = PublishDeltaKind.PUBLISH_CLEAN;
      } else if (child.getLocation() == null && child.getModuleDeltaKind() != ModuleDeltaKind.ADDED) {
        // No previous location although not newly added: publish completely
        publishDelta = PublishDeltaKind.PUBLISH_CLEAN;
      }
    }
    // The location is stored before the switch, so any deletion below acts on expectedLocation,
    // not on the previous location.
    child.setLocation(expectedLocation);
    child.storeDeployMode();
    // ADDED, CHANGED and any kinds not listed keep the delta as computed above.
    switch (child.getModuleDeltaKind()) {
      case ADDED:
        break;
      case CHANGED:
        break;
      case DEPLOY_MODE_CHANGED:
        // Deploy mode changed: clean this deployment's output unless
        // everything is cleaned anyway
        if (publishDelta != PublishDeltaKind.PUBLISH_CLEAN) {
          deleteDeployment(child, monitor.newChild(100), status);
        }
        publishDelta = PublishDeltaKind.PUBLISH_CLEAN;
        break;
      case REMOVED:
        // Removal deletes the output and returns null, so the caller publishes nothing more for
        // this child.
        deleteDeployment(child, monitor.newChild(100), status);
        publishDelta = null;
    }
    return publishDelta;
  }

  public static void publishZip(IDeploymentProcessorFactory factory, PublishDeltaKind publishDelta,
      IPublishedModuleDeployment deployment, File targetFile, List<IVirtualComponent> componentsArchived,
      SubMonitor monitor, MultiStatus status) throws PrivavikCoreException {
    // Unchanged modules are skipped only when the delta forces neither a clean nor a full publish;
    // they are then marked as needing no publish.
    if (deployment.getModuleDeltaKind() == ModuleDeltaKind.NO_CHANGE && publishDelta != PublishDeltaKind.PUBLISH_CLEAN
        && publishDelta != PublishDeltaKind.PUBLISH_FULL) {
      deployment.setModulePublishState(ModulePublishState.PUBLISH_STATE_NONE);
      return;
    }
    createFolder(targetFile.getParentFile());
    try {
      File output = targetFile;
      // When the target exists, the archive is written to a sibling ".tmp" file so the current
      // archive stays in place until writing ends. Any leftover temp file is removed first.
      if (targetFile.exists()) {
        output = new File(targetFile.toString() + ".tmp");
        if (output.exists() && !output.delete()) {
          throw new IOException("Cannot delete file: " + output.toString());
        }
      }
      FileOutputStream fso = new FileOutputStream(output);

      Exception coughtEx = null;
      try {
        ModuleArchiver saver = factory.createModuleArchiver(deployment, fso, status);
        saver.setArchivedComponents(componentsArchived);
        saver.processDeployment(monitor);
      } catch (Exception ex) {
        coughtEx = ex;
        throw ex;
      } finally {
        try {
          fso.close();
        } catch (IOException ex) {
          // A close failure is rethrown only when archiving succeeded, so it never hides the
          // archiving exception.
          if (coughtEx == null)
            throw ex;
        }
      }
      // Delete original file and rename the temp file to original file name
      if (output != targetFile) {
        // The target is deleted before the rename because renameTo may fail when the destination
        // already exists.
        if (targetFile.exists()) {
          if (!targetFile.delete()) {
            throw new IOException("Cannot delete file: " + targetFile);
          }
        }
        if (!output.renameTo(targetFile)) {
          throw new IOException(MessageFormat.format("Cannot rename {0} to {1}", output.toString(), targetFile
              .toString()));
        }
      }
    } catch (Exception ex) {
      // Every failure, including IOException, reaches the caller wrapped in PrivavikCoreException.
      throw new PrivavikCoreException(ServerCorePlugin.getDefault(), ex);
    }
  }

  public static void createFolder(File folder) throws PrivavikCoreException {
    if (!folder.exists()) {
      // mkdirs also creates missing parents. An existing path that is a file is rejected rather
      // than used.
      if (!folder.mkdirs()) {
        throw new PrivavikCoreException("Cannot create directory {0}.", ServerCorePlugin.getDefault(),
            new String[] { folder.getAbsolutePath() });
      }
    } else {
      if (folder.isFile()) {
        throw new PrivavikCoreException("Destination path {0}, which should be a folder, is actually a file.",
            ServerCorePlugin.getDefault(), new String[] { folder.getAbsolutePath() });
      }
    }
  }
}
