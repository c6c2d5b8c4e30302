package com.privavik.eclipse.ast.deploy.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The deployment core plug-in: holds the deployments' preference store (see DeploymentManager),
 * the deployment images, the deploy policy, and the deployment builder that runs the registered
 * deployment participants.
 */
public class DeploymentCore extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.privavik.eclipse.ast.deploy.core"; //$NON-NLS-1$

	/** The builder that hands each build of a project to the deployment participants. */
	public static final String BUILDER_ID = PLUGIN_ID + ".DeploymentBuilder"; //$NON-NLS-1$

	/** The extension point where IDeploymentParticipants are registered (element participant, attribute class). */
	public static final String PARTICIPANTS_EXTENSION_POINT = PLUGIN_ID + ".deploymentParticipants"; //$NON-NLS-1$

	/**
	 * Preference: a redeploy first undeploys (keeping the files) so the server sees the whole
	 * deployment written anew. Off by default.
	 */
	public static final String PREF_DEPLOY_WRITE_FORCED = "deploy.write.forced"; //$NON-NLS-1$

	private static DeploymentCore plugin;

	private List<IDeploymentParticipant> participants;

	public DeploymentCore() {
		plugin = this;
	}

	public static DeploymentCore getDefault() {
		return plugin;
	}

	/** The deployments' state is written to disk on the way out. */
	public void stop(BundleContext context) throws Exception {
		IPreferenceStore store = getPreferenceStore();
		if (store instanceof IPersistentPreferenceStore && store.needsSaving())
			((IPersistentPreferenceStore) store).save();
		super.stop(context);
	}

	public void log(String message, Throwable t) {
		getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.OK, message, t));
	}

	public void log(Throwable t) {
		log(t.getMessage() != null ? t.getMessage() : t.toString(), t);
	}

	public void log(String message) {
		getLog().log(new Status(IStatus.INFO, PLUGIN_ID, message));
	}

	public boolean isDeployWriteForcedPolicy() {
		return getPreferenceStore().getBoolean(PREF_DEPLOY_WRITE_FORCED);
	}

	/** An image of this plug-in by its path in the bundle (e.g. icons/server_started.gif), kept in the image registry. */
	public Image getImage(String path) {
		Image image = getImageRegistry().get(path);
		if (image == null) {
			ImageDescriptor descriptor = imageDescriptorFromPlugin(PLUGIN_ID, path);
			if (descriptor == null)
				return null;
			getImageRegistry().put(path, descriptor);
			image = getImageRegistry().get(path);
		}
		return image;
	}

	/** Shown beside a deployment that is up to date. */
	public Image getOKImage() {
		return getImage("icons/deployment_ok.gif"); //$NON-NLS-1$
	}

	/** Shown beside a deployment that is out of date. */
	public Image getWarningImage() {
		return getImage("icons/deployment_warning.gif"); //$NON-NLS-1$
	}

	/**
	 * Adds the deployment builder to the project's build spec unless it is there already, so the
	 * deployment participants see the project's changes. Inside a resource-change notification the
	 * workspace is locked, so the change is made in a workspace job then.
	 */
	public void addBuilderCommandIfNeeded(final IProject project) {
		if (project == null || !project.isAccessible())
			return;
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		if (!workspace.isTreeLocked()) {
			try {
				addBuilderCommand(project);
			} catch (CoreException e) {
				log(e);
			}
			return;
		}
		WorkspaceJob job = new WorkspaceJob("Add deployment builder") { //$NON-NLS-1$
			public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
				if (project.isAccessible())
					addBuilderCommand(project);
				return Status.OK_STATUS;
			}
		};
		job.setRule(workspace.getRuleFactory().modifyRule(project));
		job.setSystem(true);
		job.schedule();
	}

	static boolean addBuilderCommand(IProject project) throws CoreException {
		IProjectDescription description = project.getDescription();
		ICommand[] commands = description.getBuildSpec();
		for (ICommand command : commands) {
			if (BUILDER_ID.equals(command.getBuilderName()))
				return false;
		}
		ICommand command = description.newCommand();
		command.setBuilderName(BUILDER_ID);
		ICommand[] newCommands = Arrays.copyOf(commands, commands.length + 1);
		newCommands[commands.length] = command;
		description.setBuildSpec(newCommands);
		project.setDescription(description, null);
		return true;
	}

	/** The participants registered at PARTICIPANTS_EXTENSION_POINT, created on first use. */
	public synchronized List<IDeploymentParticipant> getDeploymentParticipants() {
		if (participants == null) {
			participants = new ArrayList<IDeploymentParticipant>();
			IConfigurationElement[] elements = Platform.getExtensionRegistry()
					.getConfigurationElementsFor(PARTICIPANTS_EXTENSION_POINT);
			for (IConfigurationElement element : elements) {
				try {
					Object participant = element.createExecutableExtension("class"); //$NON-NLS-1$
					if (participant instanceof IDeploymentParticipant)
						participants.add((IDeploymentParticipant) participant);
				} catch (CoreException e) {
					log(e);
				}
			}
		}
		return participants;
	}
}
