/*
 * Module files deployer that does not delete removed resources. It collects their module-relative
 * paths, with dots escaped, and writes them to a properties file under META-INF in the target
 * directory. A depth counter separates nested removeResources calls from the outermost one. The
 * list is written only when the outermost call returns normally with at least one path collected.
 * Write failures are logged and added to the shared status as a warning, not thrown.
 */
package com.privavik.eclipse.blue.websphere.deployment;

import com.privavik.eclipse.blue.websphere.WebSpherePlugin;
import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.server.core.ServerCorePlugin;
import com.privavik.eclipse.server.core.deployment.ModuleFilesDeployer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.wst.server.core.model.IModuleResourceDelta;

/**
 * Module files deployer that records deleted resources for partial application updates.
 * 
 */
public class RemoteModuleFilesDeployer extends ModuleFilesDeployer {

  private static String DELETE_RESOURCES_LIST_FILE= "META-INF/ibm-partialapp-delete.props";
  
  /**
   * Nesting depth of removeResources calls, zero outside any call.
   */
  private int level;
  
  /**
   * Escaped paths gathered across calls and never cleared here, so each save writes every path
   * collected so far.
   */
  private List<String> deletedFilesList= new ArrayList<String>();

  public RemoteModuleFilesDeployer(List<IPath> dplEntries, File targetDirectory, MultiStatus status) {
    super(dplEntries, targetDirectory, status);
  }
  
  public void removeResources(IModuleResourceDelta[] deltas, SubMonitor subMonitor) throws PrivavikCoreException {
    try {
      level++;
      super.removeResources(deltas, subMonitor);
    } finally {
      // Decrementing in finally keeps the depth correct when the superclass throws; the exception
      // then skips the save below.
      level--;
    }
    // the top level has finished so complete the process
    if (level == 0 && !deletedFilesList.isEmpty()) {
      saveList();
    }
  }

  /**
   * store the deleted files list as the content of the properties file at DELETE_RESOURCES_LIST_FILE
   */
  private void saveList() {
  
    FileOutputStream fos= null;
    try {
      File f= new File(targetDirectory, DELETE_RESOURCES_LIST_FILE);
      f.getParentFile().mkdirs();
      fos= new FileOutputStream(f);
      // One path per line; the stream is not in append mode, so any earlier file is overwritten.
      IOUtils.writeLines(deletedFilesList, "\n", fos); //$NON-NLS-1$
    }
    catch (IOException ioe) {
      WebSpherePlugin.getDefault_2().log(ioe);
      status.add(ServerCorePlugin.createStatus(IStatus.WARNING,
          "Cannot update file: {0}", new Object[] {
              new File(targetDirectory, DELETE_RESOURCES_LIST_FILE).toString()}));
    }
    finally {
      IOUtils.closeQuietly(fos);
    }
  }

  /* (non-Javadoc)
   * @see com.privavik.eclipse.server.core.deployment.ModuleFilesDeployer#deleteResource(org.eclipse.core.runtime.IPath)
   */
  protected void deleteResource( IPath moduleRelativePath ) {
    // Example: a path such as a/b.txt is recorded as a/b\.txt.
    deletedFilesList.add( moduleRelativePath.toString().replace( ".", "\\." ) ); //$NON-NLS-1$ //$NON-NLS-2$
  }



}
