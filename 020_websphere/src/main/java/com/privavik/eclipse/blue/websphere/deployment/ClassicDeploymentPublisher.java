/*
 * Publishes a project to WebSphere in the classic way, as an EAR installed through the admin
 * client. publishDeployment chooses between two paths. In a hot-sync publish it only schedules a
 * throttled state refresh. Otherwise it builds a configuration map, deploys or undeploys, records
 * app-name and ear-acp-location on the root deployment, and starts the module. In exploded mode,
 * module jars inside the installed application are replaced by extracted directories. Path helpers
 * derive the packaged location (profile-dir/installableApps) and the installed location
 * (profile-dir/installedApps/cell) from server attributes, and the archiver and deployer created
 * here receive this publisher.
 */
package com.privavik.eclipse.blue.websphere.deployment;

import com.privavik.eclipse.blue.ejbdeploy.EJBDeployAbstractProject;
import com.privavik.eclipse.blue.ejbdeploy.EJBDeployEARProject;
import com.privavik.eclipse.blue.ejbdeploy.EJBDeployEJBProject;
import com.privavik.eclipse.blue.websphere.WebSpherePlugin;
import com.privavik.eclipse.blue.websphere.WebSphereServerBehaviour;
import com.privavik.eclipse.blue.websphere.admin.IWebSphereAdminClient;
import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.j2eedt.core.IEARProject;
import com.privavik.eclipse.j2eedt.core.IEJBProject;
import com.privavik.eclipse.j2eedt.core.IJEEProjectModule;
import com.privavik.eclipse.j2eedt.core.version.JEEProjectType;
import com.privavik.eclipse.server.core.deployment.ModuleArchiver;
import com.privavik.eclipse.server.core.deployment.ModuleDeployer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.wst.common.project.facet.core.util.internal.ZipUtil;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.model.ActivityState;
import org.eclipse.wst.server.core.model.DeployMode;
import org.eclipse.wst.server.core.model.IPublishedModuleDeployment;
import org.eclipse.wst.server.core.model.ModuleDeltaKind;
import org.eclipse.wst.server.core.model.ModulePublishState;
import org.eclipse.wst.server.core.model.PublishDeltaKind;

public class ClassicDeploymentPublisher extends AbstractDeploymentPublisher {

	public ClassicDeploymentPublisher(WebSphereServerBehaviour serverBehaviour, IPublishedModuleDeployment rootDeployment) {
		super(serverBehaviour, rootDeployment);
	}

	/**
	 * Steps run in this order: a hot sync returns before the admin client is needed, a missing
	 * admin client returns without changing publish state, and a REMOVED module is undeployed
	 * rather than redeployed.
	 */
	@Override
	public void publishDeployment(PublishDeltaKind publishDelta, SubMonitor monitor) throws CoreException {
		if (isHotSyncing(publishDelta)) {
			if (shouldUpdateState()) {
				serverBehaviour.updateDeploymentStateAsync(rootDeployment);
			}
			storeLastUpdateTime();
			rootDeployment.setModulePublishState(ModulePublishState.PUBLISH_STATE_NONE);
			return;
		}
		IWebSphereAdminClient adminClient = serverBehaviour.getAdminClient();
		if (adminClient == null) {
			return;
		}
		if (rootDeployment.getModuleDeltaKind() == ModuleDeltaKind.REMOVED) {
			undeploy(rootDeployment, adminClient, monitor);
			return;
		}
		HashMap<String,Object> configuration = createDeploymentConfig();
		// The 1000 work units are split as 800 for the deploy call and 200 for unzipping; in
		// packaged mode the 200 are never used.
		monitor.beginTask("", 1000);
		String appName = adminClient.deployApplication(configuration, monitor.newChild(800));
		
		rootDeployment.setAttribute("app-name", appName);
		rootDeployment.storeDeployMode();
		rootDeployment.setModuleState(ActivityState.STATE_STOPPED);
		
		boolean exploded = rootDeployment.getDeployMode() == DeployMode.EXPLODED;
		
		// Jars must be exploded before ear-acp-location is recorded, because that attribute then
		// points into the exploded tree.
		if (exploded) {
			unzipArchives(appName, monitor.newChild(200));
		}

		rootDeployment.setAttribute("ear-acp-location", (exploded) ? getExplodedDeploymentLocation(
				appName).toOSString() : getPackagedDeploymentLocation().toOSString());
		storeLastUpdateTime();
		rootDeployment.setModulePublishState(ModulePublishState.PUBLISH_STATE_NONE);
		rootDeployment.setModuleStatus(null);
		// Deployment leaves the module marked stopped, so it is started explicitly as the last
		// step.
		serverBehaviour.getServer().startModule(rootDeployment.getModulePath(), null);
	}

	@Override
	public DeployMode getDeploymentDeployMode(PublishDeltaKind publishDelta) {
		// A packaged deployment is always reported as packaged; otherwise the mode is exploded
		// only while hot-syncing.
		if (rootDeployment.getDeployMode() == DeployMode.PACKAGED) {
			return DeployMode.PACKAGED;
		}
		return isHotSyncing(publishDelta) ? DeployMode.EXPLODED : DeployMode.PACKAGED;
	}

	/**
	 * Two project flags are stored as "true"/"false" strings, while ejb.deploy.enabled is stored
	 * as a Boolean. EJB deploy options are gathered only for EAR and EJB projects, under keys
	 * prefixed with "ejb.deploy.".
	 */
	protected HashMap<String,Object> createDeploymentConfig() throws CoreException {
		HashMap<String,Object> config = new HashMap<String,Object>();
		config.put("deployment-mode", "classic");
		config.put("ear-location", getPackagedDeploymentLocation().toOSString());
		config.put("use-metadata-from-binary",
				Boolean.toString(ProjectDeploymentUtils.isUseMetadataFromBinary(jeeProject.getProject())));
		config.put("process-embedded-configuration", 
				Boolean.toString(ProjectDeploymentUtils.isProcessEmbeddedConfiguration(jeeProject.getProject())));
		
		// advanced EJB deploy settings
		Object ejbDeployProject;
		switch (jeeProject.getType()) {
		case EAR:
			ejbDeployProject = new EJBDeployEARProject((IEARProject) jeeProject);
			break;
		case EJB:
			ejbDeployProject = new EJBDeployEJBProject((IEJBProject) jeeProject, null);
			break;
		default:
			ejbDeployProject = null;
		}
		if (ejbDeployProject != null && ((EJBDeployAbstractProject)ejbDeployProject).isEjbDeployEnabled()) {
			config.put("ejb.deploy.enabled", Boolean.TRUE);
			config.putAll(((EJBDeployAbstractProject)ejbDeployProject).getOptionsForClassicDeployment("ejb.deploy."));
		} else {
			config.put("ejb.deploy.enabled", Boolean.FALSE);
		}
		return config;
	}

	@Override
	public String getDeploymentLocation() {
		IPath location = getPackagedDeploymentLocation();
		return location.toOSString();
	}

	/**
	 * Example: with profile-dir /opt/prof and archive shop.war, the result is
	 * /opt/prof/installableApps/shop.ear.
	 */
	IPath getPackagedDeploymentLocation() {
		IPath result = new Path(serverBehaviour.getWebSphereServer().getServerAttribute("profile-dir"));
		result = result.append("installableApps");
		return result.append(getArchiveName());
	}
	
	/**
	 * A ".jar" or ".war" suffix is swapped for ".ear", so "orders.war" becomes "orders.ear"; other
	 * names stay as they are. Without a project the module name plus ".ear" is used, and the
	 * result is an empty string if neither is available.
	 */
	protected String getArchiveName(){
		String archiveName = "";
		
		if(jeeProject != null){
			archiveName = jeeProject.getArchiveName();
			if(archiveName.endsWith(".jar") || archiveName.endsWith(".war")){
				archiveName = archiveName.substring(0, archiveName.length() - 4) + ".ear";
			}
		}else{
			IModule module = rootDeployment.getModule();
			if(module != null && !PlatformUtil.isNullOrEmpty(module.getName())){
				archiveName = module.getName().concat(".ear");	
			}
		}
		
		return archiveName;
	}

	/**
	 * Returns null when there is no app name. A non-EAR project is installed inside the generated
	 * EAR, so its own archive name is appended. For example, app "shop", cell "c1" and project
	 * archive shop.war give profile-dir/installedApps/c1/shop.ear/shop.war.
	 */
	IPath getExplodedDeploymentLocation(String appName) {
		if (appName == null)
			return null;
		IPath result = new Path(serverBehaviour.getWebSphereServer().getServerAttribute("profile-dir"));
		result = result.append("installedApps").append(serverBehaviour.getWebSphereServer().getServerAttribute("cell-name"));
		result = result.append(appName + ".ear");
		if (jeeProject.getType() != JEEProjectType.EAR) {
			result = result.append(jeeProject.getArchiveName());
		}
		return result;
	}

	/**
	 * For a packaged deployment, an automatic publish always counts as hot-syncing, and any other
	 * publish counts only when nothing is pending. For exploded mode, all three conditions must
	 * hold: no full publish is pending, the publish is incremental or automatic, and the module is
	 * unchanged or changed rather than added or removed.
	 */
	protected boolean isHotSyncing(PublishDeltaKind publishDelta) {
		if (rootDeployment.getDeployMode() == DeployMode.PACKAGED) {
			if (rootDeployment.getModulePublishState() != ModulePublishState.PUBLISH_STATE_NONE && publishDelta != PublishDeltaKind.PUBLISH_AUTO) {
				return false;
			}
			return true;
		}
		ModuleDeltaKind mdk = rootDeployment.getModuleDeltaKind();
		return rootDeployment.getModulePublishState() != ModulePublishState.PUBLISH_STATE_FULL && (publishDelta == PublishDeltaKind.PUBLISH_INCREMENTAL || publishDelta == PublishDeltaKind.PUBLISH_AUTO)
				&& (mdk == ModuleDeltaKind.NO_CHANGE || mdk == ModuleDeltaKind.CHANGED);
	}

	@Override
	public void cleanupDeployment(SubMonitor monitor) throws CoreException {
		monitor.beginTask("", 1);
		monitor.subTask("Cleaning up project deployment");
		// Only a regular file is deleted; a directory or a missing path at the stored location is
		// left alone without error.
		if (rootDeployment.getLocation() != null) {
			File archive = new File(rootDeployment.getLocation());
			if (archive.isFile() && !archive.delete()) {
				throw new PrivavikCoreException(
						"Cannot cleanup deployment of project {0}: Cannot remove file {1}",
						WebSpherePlugin.getDefault(),
						new String[] { rootDeployment.getProject().getName(), archive.toString() });
			}
		}
	}

	@Override
	public String getType() {
		return "classic";
	}

	@Override
	public boolean needsNormalDeployment() {
		return true;
	}

	@Override
	public ModuleArchiver createModuleArchiver(IPublishedModuleDeployment deployment, OutputStream out, MultiStatus status) throws CoreException {
		return new ClassicDeploymentModuleArchiver(this, deployment, out, status);
	}

	@Override
	public ModuleDeployer createModuleDeployer(PublishDeltaKind publishDelta, IPublishedModuleDeployment deployment, MultiStatus status) throws CoreException {
		return new ClassicDeploymentModuleDeployer(this, publishDelta, deployment, status);
	}

	/**
	 * Failures are logged per jar, so one bad jar does not stop the others from being exploded.
	 * Project types other than EAR and EJB need nothing exploded.
	 */
	private void unzipArchives(String appName, SubMonitor monitor) {
		List<IPath> jars = new ArrayList<IPath>();
		IPath deplLoc = getExplodedDeploymentLocation(appName);
		if (jeeProject.getType() == JEEProjectType.EAR) {
			// EJB, application client and connector modules are collected at their runtime paths
			// inside the installed EAR.
			for (IJEEProjectModule module : jeeProject.getProjectModules(JEEProjectType.EJB, JEEProjectType.APP_CLIENT, JEEProjectType.JCA)) {
				jars.add(deplLoc.append(module.getReference().getRuntimePath()).append(module.getArchiveName()));
			}
			for (IJEEProjectModule module : jeeProject.getProjectModules((JEEProjectType.UTILITY))) {
				// Only utility jars at the EAR root (runtime path with zero segments) are
				// collected.
				if (module.getReference().getRuntimePath().segmentCount() == 0) {
					jars.add(deplLoc.append(module.getArchiveName()));
				}
			}
		} else if (jeeProject.getType() == JEEProjectType.EJB) {
			jars.add(deplLoc.append(jeeProject.getArchiveName()));
		} else {
			return;
		}
		// Gives each jar 100 units of progress.
		monitor.beginTask("", 100 * jars.size());
		for (IPath jar : jars) {
			try {
				explodeJar(jar.toFile(), monitor.newChild(100));
			} catch (Exception ex) {
				WebSpherePlugin.getDefault().log(
						"Failed to prepare " + jar.lastSegment() + " for hot-syncing", ex);
			}
		}
		monitor.subTask("");
	}

	/**
	 * Replaces the jar file with a directory of the same name holding its extracted contents.
	 */
	public void explodeJar(File jarFile, SubMonitor monitor) throws IOException {
		// Returns early if the path is already a directory or is missing, so a repeated call on an
		// exploded module does nothing.
		if (!jarFile.isFile())
			return;

		// Extracts into a sibling directory with an "_extract" suffix, so the jar's own path can
		// be reused by the rename.
		File jarExtractDir = new File(jarFile.getParent(), jarFile.getName() + "_extract");
		jarExtractDir.mkdir();

		monitor.subTask(MessageFormat.format("Preparing {0} for hot sync...", jarFile.getName()));
		ZipUtil.unzip(jarFile, jarExtractDir);

		// Deletion is tried at most four times: the first attempt plus three retries, each after a
		// one-second pause.
		int trys = 3;
		while (!jarFile.delete() && trys-- > 0) {
			WebSpherePlugin.getDefault().log("Unable to delete jar file: " + jarFile);
			monitor.subTask(MessageFormat.format("Unable to delete jar file {0}. Trying again in 1 second...", jarFile.getName()));
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
		}

		// The rename result is not checked here; success is judged by whether the extract
		// directory still exists afterwards.
		jarExtractDir.renameTo(jarFile);

		// If the jar could not be deleted, the rename onto its path fails and the extract
		// directory remains, which ends in this exception.
		if (jarExtractDir.exists()) {
			throw new RuntimeException("Unable to delete and rename jar: " + jarFile.toString());
		}
	}

}
