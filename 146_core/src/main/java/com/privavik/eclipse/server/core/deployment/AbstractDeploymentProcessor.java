package com.privavik.eclipse.server.core.deployment;

import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.j2eedt.core.IJEEProject;
import com.privavik.eclipse.j2eedt.core.JEEProjectManager;
import com.privavik.eclipse.server.core.PrivavikAppServerBehaviour;
import com.privavik.eclipse.server.core.ServerCorePlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jst.common.internal.modulecore.IClasspathDependencyComponent;
import org.eclipse.jst.common.internal.modulecore.IClasspathDependencyProvider;
import org.eclipse.jst.j2ee.internal.deployables.J2EEFlexProjDeployable;
import org.eclipse.wst.common.componentcore.internal.resources.VirtualArchiveComponent;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.server.core.model.IModuleFile;
import org.eclipse.wst.server.core.model.IPublishedModuleDeployment;
import org.eclipse.wst.server.core.model.ModulePublishState;
import org.eclipse.wst.server.core.model.ServerBehaviourDelegate;
import org.eclipse.wst.server.core.util.ModuleFile;
import org.eclipse.wst.web.internal.deployables.FlatComponentDeployable;

/**
 * Processes a published module deployment. This class contains set of utility
 * methods to simplify publishing process; However some methods are just
 * suggestions and your implementation may vary depending on your needs.
 */
public abstract class AbstractDeploymentProcessor {
  protected final IDeploymentProcessorFactory factory;
  protected final IPublishedModuleDeployment deployment;
  protected final IVirtualComponent component;
  protected final MultiStatus status;
  protected final J2EEFlexProjDeployable deployable;
  protected final IJEEProject project;
  protected final PrivavikAppServerBehaviour server;

  /** Components that have been archived already */
  protected final List<IVirtualComponent> componentsArchived = new ArrayList<IVirtualComponent>();

  /**
   * Throws PrivavikCoreException when the module has no J2EEFlexProjDeployable adapter. In that
   * case no other field is set.
   */
  public AbstractDeploymentProcessor(IDeploymentProcessorFactory factory,
      IPublishedModuleDeployment deployment, MultiStatus status)
      throws PrivavikCoreException {
    this.factory = factory;
    this.deployment = deployment;
    this.deployable = (J2EEFlexProjDeployable) deployment.getModule()
        .loadAdapter(J2EEFlexProjDeployable.class, null);
    if (this.deployable == null) {
      throw new PrivavikCoreException(
          "Cannot acquire J2EEFlexProjDeployable object for module {0}",
          ServerCorePlugin.getDefault(), new String[] { deployment.toString() });
    }

    this.project = JEEProjectManager.create(deployment.getProject());
    this.status = status;
    this.component = deployable.getComponent();
    // The cast requires the server's behaviour delegate to be a PrivavikAppServerBehaviour. Any
    // other type throws ClassCastException here.
    this.server = (PrivavikAppServerBehaviour) deployment.getServer().loadAdapter(
        ServerBehaviourDelegate.class, null);
  }

  /**
   * @see {@link DeploymentUtils#publishZip(IDeploymentProcessorFactory, PublishDeltaKind, IPublishedModuleDeployment, File, List, SubMonitor, MultiStatus)}
   */
  public final void setArchivedComponents(List<IVirtualComponent> componentList) {
    // Adds to the components already recorded instead of replacing them.
    componentsArchived.addAll(componentList);
  }

  /**
   * <p>
   * Updates the location to be browsed, computed by
   * {@link DeploymentUtils#getModuleDeploymentPhysicalLocation(IPublishedModuleDeployment)}.
   * </p>
   * <p>
   * Use this method to set "location-browse" property of
   * {@link IPublishedModuleDeployment}.
   * </p>
   */
  protected void updateLocationForBrowse() {
    // Stores the full path built from this deployment's location and the locations of all its
    // parents.
    this.deployment.setAttribute("location-browse",
        DeploymentUtils.getModuleDeploymentPhysicalLocation(this.deployment).toString());
  }

  /**
   * Returns null when the given deployment's module has no J2EEFlexProjDeployable adapter, whereas
   * the constructor throws in that case.
   */
  protected final IVirtualComponent getComponent(IPublishedModuleDeployment deployment) {
    J2EEFlexProjDeployable deployable = (J2EEFlexProjDeployable) deployment.getModule()
        .loadAdapter(J2EEFlexProjDeployable.class, null);
    if (deployable == null)
      return null;
    return deployable.getComponent();
  }

  /**
   * Processes a {@link IPublishedModuleDeployment} object assigned to this
   * instance.
   * <p />
   * This method internally calls
   * {@link AbstractDeploymentProcessor#internalProcess(SubMonitor)} which
   * actually processes deployment, and this method handles exceptions which is
   * thrown by {@link AbstractDeploymentProcessor#internalProcess(SubMonitor)}.
   * 
   * @param monitor
   *          Progress monitor object.
   */
  public void processDeployment(SubMonitor monitor) {
    // Exceptions from internalProcess never propagate. The deployment is marked for a full
    // republish, and the error is stored on the deployment and logged.
    try {
      internalProcess(monitor);
      // Success resets the publish state and clears any error status left by an earlier attempt.
      this.deployment.setModulePublishState(ModulePublishState.PUBLISH_STATE_NONE);
      this.deployment.setModuleStatus(null);
    } catch (Exception e) {
      IStatus status = new MultiStatus(this.server.getServer().getName(), 0, new IStatus[] { new Status(IStatus.ERROR,
          this.server.getServer().getName(), e.getMessage(), e) }, "Deployment failed", null);
      this.deployment.setModulePublishState(ModulePublishState.PUBLISH_STATE_FULL);
      this.deployment.setModuleStatus(status);
      ServerCorePlugin.getDefault().log(status);
    }
  }

  /**
   * Accepts child deployment.
   * <p>
   * Depending on type of deployment, this method calls
   * {@link AbstractDeploymentProcessor#handleJarModule(IPublishedModuleDeployment, IModuleFile, SubMonitor)}
   * to handle JAR deployment.
   * <p>
   * {@link IPublishedModuleDeployment#getModulePublishState()} returns
   * {@link ModulePublishState#PUBLISH_STATE_FULL} if deployment process throws
   * a {@link Exception}.
   * 
   * @param childDeployment
   *          Child deployment.
   * @param monitor
   *          Progress monitor object.
   * @return Returns <code>true</code> if child deployment is expected to be
   *         processed by normal way.<br />
   *         Returns <code>false</code>, which is the way JAR archive is
   *         deployed.
   */
  protected boolean acceptChild(IPublishedModuleDeployment childDeployment, SubMonitor monitor) {
    FlatComponentDeployable deployable = (FlatComponentDeployable) childDeployment.getModule().loadAdapter(
        FlatComponentDeployable.class, monitor);
    IVirtualComponent component = (deployable != null) ? deployable.getComponent() : null;

    // Classpath dependency and archive components are deployed as JAR files through
    // handleJarModule. This branch returns false on success and on failure, so the caller never
    // processes such a child the normal way.
    if (component instanceof IClasspathDependencyComponent || component instanceof VirtualArchiveComponent) {
      try {
        File f = ((IAdaptable) component).getAdapter(File.class);
        // The child's path is split into file name and folder, e.g. lib/a.jar gives name a.jar in
        // folder lib.
        IPath path = new Path(this.deployable.getPath(childDeployment.getModule()));
        handleJarModule(childDeployment, new ModuleFile(f, path.lastSegment(), path.removeLastSegments(1)), monitor);
        // Location and deploy mode are recorded only after handleJarModule succeeds.
        childDeployment.setLocation(path.toString());
        childDeployment.storeDeployMode();
        childDeployment.setModulePublishState(ModulePublishState.PUBLISH_STATE_NONE);
        childDeployment.setModuleStatus(null);
      } catch (PrivavikCoreException ex) {
        childDeployment.setModulePublishState(ModulePublishState.PUBLISH_STATE_FULL);
        IStatus status = new MultiStatus(this.server.getServer().getName(), 0, new IStatus[] { ex.getStatus() },
            "Deployment failed", null);
        childDeployment.setModuleStatus(status);
      } catch (Exception e) {
        childDeployment.setModulePublishState(ModulePublishState.PUBLISH_STATE_FULL);
        IStatus status = new MultiStatus(this.server.getServer().getName(), 0, new IStatus[] { new Status(
            IStatus.ERROR, this.server.getServer().getName(), e.getMessage(), e) }, "Deployment failed", null);
        childDeployment.setModuleStatus(status);
      }
      return false;
    } else {
      // Children with no component, or whose component provides classpath dependencies, go through
      // normal processing.
      if (component == null || component instanceof IClasspathDependencyProvider) {
        return true;
      } else {
        // Other component kinds are marked as unsupported
        childDeployment.setModuleStatus(new Status(IStatus.ERROR, this.server.getServer().getServerType().getId(),
            "Unsupported module"));
        childDeployment.setModulePublishState(ModulePublishState.PUBLISH_STATE_FULL);
        return false;
      }
    }
  }

  /**
   * Actual method that processes the {@link IPublishedModuleDeployment} object
   * given as constructor parameter.
   * <p />
   * Called by {@link AbstractDeploymentProcessor#processDeployment(SubMonitor)}
   * when {@link IPublishedModuleDeployment} should be processed.
   * 
   * @param mon
   *          Progress monitor object.
   * @throws Exception
   *           Throws according to error situation.
   */
  protected abstract void internalProcess(SubMonitor mon) throws Exception;

  /**
   * Handles JAR deployment.
   * <p />
   * Called by
   * {@link AbstractDeploymentProcessor#acceptChild(IPublishedModuleDeployment, SubMonitor)}
   * method when JAR deployment is found.
   * 
   * @param jarModuleDeployment
   *          JAR deployment.
   * @param file
   *          Physical file of JAR.
   * @param monitor
   * @throws PrivavikCoreException
   *           Throws according to error situation.
   */
  protected abstract void handleJarModule(IPublishedModuleDeployment jarModuleDeployment, IModuleFile file,
      SubMonitor monitor) throws PrivavikCoreException;
}
