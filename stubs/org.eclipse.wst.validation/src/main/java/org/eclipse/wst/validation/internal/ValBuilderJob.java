// Stand-in for the WTP validation framework (org.eclipse.wst.validation, served by no registry): runs the validators of the
// validatorV2 extension point on the files of a project (all of them, or those a delta adds or changes) that
// their include rules take and their exclude rules leave, and turns what they report into markers; and the validators of the
// first API (validator extension point) once on a project whose files their name filters take.
package org.eclipse.wst.validation.internal;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.validation.AbstractValidator;
import org.eclipse.wst.validation.ValidationEvent;
import org.eclipse.wst.validation.ValidationResult;
import org.eclipse.wst.validation.ValidationState;
import org.eclipse.wst.validation.ValidatorMessage;
import org.eclipse.wst.validation.internal.provisional.core.IMessage;

public final class ValBuilderJob extends WorkspaceJob {
	/** Marker attribute naming the validator (its extension id) that made the marker. */
	public static final String VALIDATOR_ID = "ValidatorId";

	private static final Map<String, AbstractValidator> INSTANCES = new ConcurrentHashMap<>();

	private final IProject project;
	private final IResourceDelta delta;
	private final int kind;

	private ValBuilderJob(IProject project, IResourceDelta delta, int kind) {
		super("Validating " + project.getName());
		this.project = project;
		this.delta = delta;
		this.kind = kind;
		setRule(project);
		setSystem(true);
	}

	/** Validates the project in the background: the files the delta adds or changes, or all with no delta. */
	public static void validateProject(IProject project, IResourceDelta delta, int buildKind) {
		new ValBuilderJob(project, delta, buildKind).schedule();
	}

	@Override
	public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
		validate(project, delta, kind, monitor);
		return Status.OK_STATUS;
	}

	/** Validates now, in the caller's thread (the validation builder's). */
	public static void validate(IProject project, IResourceDelta delta, int kind, IProgressMonitor monitor) throws CoreException {
		if (!project.isAccessible()) {
			return;
		}
		List<IFile> files = new ArrayList<>();
		if (delta == null || kind == IncrementalProjectBuilder.FULL_BUILD) {
			project.accept(resource -> {
				if (resource instanceof IFile) {
					files.add((IFile) resource);
				}
				return !resource.isDerived() && !resource.isTeamPrivateMember();
			});
		} else {
			delta.accept(d -> {
				if (d.getResource() instanceof IFile && d.getKind() != IResourceDelta.REMOVED && d.getResource().exists()) {
					files.add((IFile) d.getResource());
				}
				return true;
			});
		}
		validateFirstApi(project, files, delta == null || kind == IncrementalProjectBuilder.FULL_BUILD, monitor);
		ValidationState state = new ValidationState();
		for (IConfigurationElement config : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.wst.validation.validatorV2")) {
			if ("false".equals(config.getAttribute("build")) || config.getAttribute("class") == null) {
				continue;
			}
			AbstractValidator started = started(config, project, state, monitor);
			String id = config.getDeclaringExtension().getUniqueIdentifier();
			ValPrefManagerProject saved = new ValPrefManagerProject(project);
			try {
				for (IFile file : files) {
					if (monitor != null && monitor.isCanceled()) {
						return;
					}
					if (file.getProject().equals(project) && includes(config, file)) {
						if (!saved.isExcluded(id, file.getProjectRelativePath().toString())) {
							run(config, file, kind, delta, state, monitor);
						} else {
							// an excluded file keeps none of the validator's earlier messages
							for (IMarker marker : file.findMarkers(null, true, IResource.DEPTH_ZERO)) {
								if (id.equals(marker.getAttribute(VALIDATOR_ID, null))) {
									marker.delete();
								}
							}
						}
					}
				}
			} finally {
				if (started != null) {
					try {
						started.validationFinishing(project, state, monitor);
					} catch (RuntimeException | LinkageError e) {
						// validators are independent: one that fails is logged and the next one runs
						Platform.getLog(ValBuilderJob.class).log(new Status(IStatus.ERROR, "org.eclipse.wst.validation", "Validator " + id + " could not finish", e));
					}
				}
			}
		}
	}

	/** The validator of the extension (made once), told that a project's validation starts; null when it cannot be made. */
	private static AbstractValidator started(IConfigurationElement config, IProject project, ValidationState state, IProgressMonitor monitor) {
		String id = config.getDeclaringExtension().getUniqueIdentifier();
		try {
			AbstractValidator validator = INSTANCES.get(id);
			if (validator == null) {
				validator = (AbstractValidator) config.createExecutableExtension("class");
				INSTANCES.put(id, validator);
			}
			validator.validationStarting(project, state, monitor);
			return validator;
		} catch (CoreException | RuntimeException | LinkageError e) {
			Platform.getLog(ValBuilderJob.class).log(new Status(IStatus.ERROR, "org.eclipse.wst.validation", "Validator " + id + " could not start", e));
			return null;
		}
	}

	/** Whether the validator's include rules take the file (no include: every file) and no exclude rule leaves it. */
	static boolean includes(IConfigurationElement config, IFile file) {
		IConfigurationElement[] include = config.getChildren("include");
		boolean included = include.length == 0;
		for (IConfigurationElement group : include) {
			included |= matches(group, file);
		}
		for (IConfigurationElement group : config.getChildren("exclude")) {
			included &= !matches(group, file);
		}
		return included;
	}

	private static boolean matches(IConfigurationElement group, IFile file) {
		String path = file.getProjectRelativePath().toString();
		for (IConfigurationElement rules : group.getChildren("rules")) {
			for (IConfigurationElement rule : rules.getChildren()) {
				String name = rule.getAttribute("name");
				if ("fileext".equals(rule.getName()) && rule.getAttribute("ext") != null
						&& rule.getAttribute("ext").equalsIgnoreCase(file.getFileExtension())) {
					return true;
				}
				if ("file".equals(rule.getName()) && name != null) {
					String type = rule.getAttribute("type");
					if ("full".equals(type) ? path.equals(name)
							: "folder".equals(type) ? path.startsWith(name.endsWith("/") ? name : name + "/")
							: file.getName().equals(name)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private static void run(IConfigurationElement config, IFile file, int kind, IResourceDelta delta, ValidationState state,
			IProgressMonitor monitor) {
		String id = config.getDeclaringExtension().getUniqueIdentifier();
		try {
			AbstractValidator validator = INSTANCES.get(id);
			if (validator == null) {
				validator = (AbstractValidator) config.createExecutableExtension("class");
				INSTANCES.put(id, validator);
			}
			if (validator.shouldClearMarkers(new ValidationEvent(file, kind, delta))) {
				for (IMarker marker : file.findMarkers(null, true, IResource.DEPTH_ZERO)) {
					if (id.equals(marker.getAttribute(VALIDATOR_ID, null))) {
						marker.delete();
					}
				}
			}
			ValidationResult result = validator.validate(file, kind, state, monitor);
			if (result == null) {
				return;
			}
			for (ValidatorMessage message : result.getMessages()) {
				IResource target = message.getResource() == null ? file : message.getResource();
				IMarker marker = target.createMarker(message.getType());
				marker.setAttributes(message.getAttributes());
				marker.setAttribute(VALIDATOR_ID, id);
			}
			for (IMessage message : result.getReporter(monitor).getMessages()) {
				IResource target = message.getTargetObject() instanceof IResource ? (IResource) message.getTargetObject() : file;
				IMarker marker = target.createMarker(message.getMarkerId() == null ? ValidatorMessage.ValidationId : message.getMarkerId());
				marker.setAttribute(IMarker.MESSAGE, message.getText());
				marker.setAttribute(IMarker.SEVERITY, severity(message.getSeverity()));
				if (message.getOffset() >= 0) {
					marker.setAttribute(IMarker.CHAR_START, message.getOffset());
					marker.setAttribute(IMarker.CHAR_END, message.getOffset() + message.getLength());
				}
				if (message.getLineNumber() > 0) {
					marker.setAttribute(IMarker.LINE_NUMBER, message.getLineNumber());
				}
				marker.setAttribute(VALIDATOR_ID, id);
			}
		} catch (CoreException | RuntimeException | LinkageError e) {
			Platform.getLog(ValBuilderJob.class).log(new Status(IStatus.ERROR, "org.eclipse.wst.validation",
					"Validator " + id + " failed on " + file.getFullPath(), e));
		}
	}

	private static final Map<String, org.eclipse.wst.validation.internal.provisional.core.IValidator> FIRST_API = new ConcurrentHashMap<>();

	/**
	 * Runs the validators of the first API (validator extension point: a validator element with a run class and
	 * filters whose nameFilter globs pick files) once on the project when one of the files is theirs: with the
	 * changed files' workspace paths as the context's URIs, or none on a full build. What they report becomes markers.
	 */
	private static void validateFirstApi(final IProject project, List<IFile> files, boolean full, IProgressMonitor monitor) {
		for (IConfigurationElement config : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.wst.validation.validator")) {
			IConfigurationElement[] run = config.getChildren("run");
			if (!"validator".equals(config.getName()) || run.length == 0 || run[0].getAttribute("class") == null) {
				continue;
			}
			final List<String> uris = new ArrayList<>();
			for (IFile file : files) {
				for (IConfigurationElement filter : config.getChildren("filter")) {
					String glob = filter.getAttribute("nameFilter");
					if (glob != null && file.getName().matches(glob.replace(".", "\\.").replace("*", ".*"))) {
						uris.add(file.getFullPath().toString());
						break;
					}
				}
			}
			if (uris.isEmpty() || (monitor != null && monitor.isCanceled())) {
				continue;
			}
			String id = config.getDeclaringExtension().getUniqueIdentifier();
			try {
				org.eclipse.wst.validation.internal.provisional.core.IValidator validator = FIRST_API.get(id);
				if (validator == null) {
					validator = (org.eclipse.wst.validation.internal.provisional.core.IValidator) run[0].createExecutableExtension("class");
					FIRST_API.put(id, validator);
				}
				final List<IMessage> messages = new ArrayList<>();
				org.eclipse.wst.validation.internal.provisional.core.IReporter reporter = new org.eclipse.wst.validation.internal.provisional.core.IReporter() {
					public void addMessage(org.eclipse.wst.validation.internal.provisional.core.IValidator origin, IMessage message) {
						messages.add(message);
					}

					public List<IMessage> getMessages() {
						return messages;
					}

					public boolean isCancelled() {
						return monitor != null && monitor.isCanceled();
					}
				};
				final String[] changed = full ? null : uris.toArray(new String[uris.size()]);
				validator.validate(new org.eclipse.wst.validation.internal.operations.IWorkbenchContext() {
					public IProject getProject() {
						return project;
					}

					public String[] getURIs() {
						return changed;
					}
				}, reporter);
				for (IMessage message : messages) {
					IResource target = message.getTargetObject() instanceof IResource ? (IResource) message.getTargetObject() : project;
					IMarker marker = target.createMarker(message.getMarkerId() == null ? ValidatorMessage.ValidationId : message.getMarkerId());
					marker.setAttribute(IMarker.MESSAGE, message.getText());
					marker.setAttribute(IMarker.SEVERITY, severity(message.getSeverity()));
					marker.setAttribute(VALIDATOR_ID, id);
				}
			} catch (CoreException | org.eclipse.wst.validation.internal.core.ValidationException | RuntimeException | LinkageError e) {
				Platform.getLog(ValBuilderJob.class).log(new Status(IStatus.ERROR, "org.eclipse.wst.validation",
						"Validator " + id + " failed on " + project.getName(), e));
			}
		}
	}

	/** IMessage severity to marker severity. */
	static int severity(int messageSeverity) {
		switch (messageSeverity) {
		case IMessage.HIGH_SEVERITY:
			return IMarker.SEVERITY_ERROR;
		case IMessage.NORMAL_SEVERITY:
			return IMarker.SEVERITY_WARNING;
		default:
			return IMarker.SEVERITY_INFO;
		}
	}
}
