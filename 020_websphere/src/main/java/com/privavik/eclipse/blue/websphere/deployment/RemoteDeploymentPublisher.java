package com.privavik.eclipse.blue.websphere.deployment;

import com.privavik.eclipse.blue.websphere.WebSpherePlugin;
import com.privavik.eclipse.blue.websphere.WebSphereServerBehaviour;
import com.privavik.eclipse.blue.websphere.admin.IWebSphereAdminClient;
import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.j2eedt.core.version.JEEProjectType;
import com.privavik.eclipse.server.core.deployment.ModuleDeployer;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.wst.common.project.facet.core.util.internal.ZipUtil;
import org.eclipse.wst.server.core.model.DeployMode;
import org.eclipse.wst.server.core.model.IPublishedModuleDeployment;
import org.eclipse.wst.server.core.model.ModulePublishState;
import org.eclipse.wst.server.core.model.PublishDeltaKind;

/**
 * Deploys the application to a remote WebSphere server through the admin client.
 * 
 */
public class RemoteDeploymentPublisher extends ClassicDeploymentPublisher {
  public RemoteDeploymentPublisher(WebSphereServerBehaviour serverBehaviour, 
      IPublishedModuleDeployment rootDeployment) {
    super(serverBehaviour, rootDeployment);
  }

  
	/**
	 * Creates remote deployment module deployer.
	 */
	@Override
	public ModuleDeployer createModuleDeployer(PublishDeltaKind publishDelta, 
      IPublishedModuleDeployment deployment, MultiStatus status) throws CoreException { 
	  return new RemoteDeploymentModuleDeployer(this, publishDelta, deployment, status);
	}

  /** always do classic publishing
   */
  @Override
  public boolean needsNormalDeployment() {
    return true;
  }
  
  @Override
  IPath getPackagedDeploymentLocation() {
    String archiveName= getArchiveName(); 
    return serverBehaviour.getTempServerAssemblyLocation().append(archiveName);
  }
  
  @Override
  IPath getExplodedDeploymentLocation(String appName) {
    // Without an app name no exploded location can be built.
    if (appName == null) {
      return null;
    }
    IPath result= serverBehaviour.getTempServerAssemblyLocation();
    result= result.append(appName);
    // Non-EAR modules sit one level deeper, under the app folder, e.g. <temp>/myApp/web.war.
    if (jeeProject.getType() != JEEProjectType.EAR) {
      result= result.append(jeeProject.getArchiveName()); 
    }
    return result;
  }
  
  @Override
  public String getType() {
    return "remote"; //$NON-NLS-1$
  }
  
  @Override
  public void publishDeployment(PublishDeltaKind publishDelta, SubMonitor monitor) throws CoreException {
    // Only hot syncing takes the partial-upload path; every other delta goes through classic
    // publishing.
    if (!isHotSyncing(publishDelta)) {
      super.publishDeployment(publishDelta, monitor);
      return;
    }
    // Packaged deployments keep their state as is, with nothing uploaded and nothing marked
    // published.
    if (rootDeployment.getDeployMode() == DeployMode.PACKAGED) {
      // packaged deployments are left alone when hot syncing
      return;
    }
    
    IWebSphereAdminClient adminClient= serverBehaviour.getAdminClient();
    // Without an admin client the method returns without changing the publish state, so the module
    // stays unpublished.
    if (adminClient == null) {
      return; // cannot deploy
    }

    String appName= rootDeployment.getAttribute("app-name"); //$NON-NLS-1$
    if (appName == null) {
      throw new PrivavikCoreException("App name is null", WebSpherePlugin.getDefault_2(), new String[0]);
    }
    
    // Work units total 1000: 200 for zipping and 800 for the admin update.
    monitor.beginTask("", 1000); //$NON-NLS-1$
    File explodedDir= serverBehaviour.getTempServerAssemblyLocation().append(appName).toFile();
    
    // Only a non-empty exploded folder is uploaded; an empty or missing one skips the upload, but
    // the deployment is still marked published below.
    if (explodedDir.isDirectory() && explodedDir.list().length > 0) {
      File partialArchive= serverBehaviour.getTempServerAssemblyLocation().
          append(appName + "-partial.ear") //$NON-NLS-1$
          .toFile();
      try {
        if (partialArchive.exists()) {
          // An earlier partial archive is removed before the new one is zipped into its place.
          partialArchive.delete();
        }
        monitor.subTask("zipping partial content for upload"); 
        ZipUtil.zip(explodedDir, partialArchive);
        monitor.worked(200);
      } catch (IOException e) {
        throw new PrivavikCoreException("Failed to zip deployment for partial upload: {0}", 
            WebSpherePlugin.getDefault_2(), e, new Object[] {e.getMessage()});
      }
      
      HashMap<String, Object> configuration= createDeploymentConfig();
      // The partial archive and app name are what the admin client uses to update the existing
      // application in place.
      configuration.put("ear-location", partialArchive.toString()); //$NON-NLS-1$
      configuration.put("app-name", appName); //$NON-NLS-1$
      adminClient.updateApplication(configuration, 
          monitor.newChild(800));

      // clean up
      try {
        // Once the server has taken them, the exploded folder is cleared so the next hot sync
        // zips only the changes made after this one; failure to delete is only logged.
        FileUtils.deleteDirectory(explodedDir);
      } catch (IOException e) {
        WebSpherePlugin.getDefault_2().log(e);
      }
    }
    // let the server update the deployed application state
    if (shouldUpdateState()) {
      serverBehaviour.updateDeploymentStateAsync(rootDeployment);
    }

    // remember the time of this update
    storeLastUpdateTime();
    
    // mark the whole thing as published
    rootDeployment.setModulePublishState(ModulePublishState.PUBLISH_STATE_NONE);
    
    rootDeployment.setModuleStatus(null);    
  }


  /**
   * Module deployer for remote deployment.
   */
  private static class RemoteDeploymentModuleDeployer extends ClassicDeploymentModuleDeployer {

    /**
     * @param publisher Deployment publisher.
     * @param delta Module publish delta kind.
     * @param rootDeployment The root module deployment.
     * @param status Accumulates error messages if deployment fails
     * @throws CoreException May be thrown during initialization.
     */ 
    public RemoteDeploymentModuleDeployer(
        AbstractDeploymentPublisher publisher, PublishDeltaKind delta, 
        IPublishedModuleDeployment rootDeployment, MultiStatus status) throws CoreException {
      super(publisher, delta, rootDeployment, status);
      
    }

    /* (non-Javadoc)
     * @see com.privavik.eclipse.blue.websphere.deployment.ClassicDeploymentModuleDeployer#getPackagedDeploymentLocation()
     */
    protected IPath getPackagedDeploymentLocation() {
      return ((RemoteDeploymentPublisher) publisher).getPackagedDeploymentLocation();
    }

    /* (non-Javadoc)
     * @see com.privavik.eclipse.blue.websphere.deployment.ClassicDeploymentModuleDeployer#getExplodedDeploymentLocation(java.lang.String)
     */
    protected IPath getExplodedDeploymentLocation(String appName) {
      return ((RemoteDeploymentPublisher) publisher).getExplodedDeploymentLocation(appName);
    }
  }
}
