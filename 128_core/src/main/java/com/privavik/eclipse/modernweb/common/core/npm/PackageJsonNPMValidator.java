/*
 * Marks dependencies named in a project's root package.json that have no folder under the
 * project's node_modules. validate reads the JSON model, and findDependencies stores the three
 * top-level dependency pairs in instance fields. getDependenciesInfo then turns each entry into an
 * offset range and line, and validateDependencies checks the disk and reports one message per
 * missing module. A static listener and a delayed job rerun validation for a project whenever its
 * node_modules folder changes after a build, so markers follow npm install without an edit to
 * package.json.
 */
package com.privavik.eclipse.modernweb.common.core.npm;

import com.privavik.eclipse.modernweb.common.core.ModernWebCorePlugin;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.internal.resources.mapping.ResourceChangeDescriptionFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.wst.json.core.document.IJSONDocument;
import org.eclipse.wst.json.core.document.IJSONModel;
import org.eclipse.wst.json.core.document.IJSONNode;
import org.eclipse.wst.json.core.document.IJSONPair;
import org.eclipse.wst.json.core.document.IJSONValue;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.validation.AbstractValidator;
import org.eclipse.wst.validation.ValidationEvent;
import org.eclipse.wst.validation.ValidationResult;
import org.eclipse.wst.validation.ValidationState;
import org.eclipse.wst.validation.ValidatorMessage;
import org.eclipse.wst.validation.internal.ValBuilderJob;
import org.eclipse.wst.validation.internal.core.ValidationException;
import org.eclipse.wst.validation.internal.operations.LocalizedMessage;
import org.eclipse.wst.validation.internal.provisional.core.IMessage;
import org.eclipse.wst.validation.internal.provisional.core.IReporter;
import org.eclipse.wst.validation.internal.provisional.core.IValidationContext;
import org.eclipse.wst.validation.internal.provisional.core.IValidator;

/**
 * Basic validation on package.json against missing dependencies. Check if npm
 * install created all folders required, marks it as error if it is required or
 * warning if it is from devDependencies or peerDependencies
 * 
 */
public class PackageJsonNPMValidator extends AbstractValidator implements IValidator {

	/**
	 * Locates one dependency name in package.json: the character offsets of the name without its
	 * quotes, its 1-based line, and whether it came from dependencies.
	 */
	private class DependencyInfo {
		private String name;
		private int start;
		private int end;
		private boolean isMandatory;

		public DependencyInfo(String name, int start, int end, int line, boolean isMandatory) {
			super();
			this.name = name;
			this.start = start;
			this.end = end;
			this.isMandatory = isMandatory;
			this.line = line;
		}

		private int line;

		public int getLine() {
			return line;
		}

		public String getName() {
			return name;
		}

		public int getStart() {
			return start;
		}

		public int getEnd() {
			return end;
		}

		public boolean isMandatory() {
			return isMandatory;
		}
	}

	private static final String MARKER_TYPE = "com.privavik.eclipse.modernweb.common.core.npm.packageJsonProblemMarker";

	private static final String KEY_DEPENDENCIES = "dependencies";
	private static final String KEY_DEV_DEPENDENCIES = "devDependencies";
	private static final String KEY_PEER_DEPENDENCIES = "peerDependencies";

	/**
	 * Set by findDependencies and read straight afterwards in validate, which clears them so that
	 * a later file without a section does not reuse an old pair.
	 */
	private IJSONPair dependencies = null;
	private IJSONPair devDependencies = null;
	private IJSONPair peerDependencies = null;

	protected int indicateNoGrammar = 0;

	@Override
	public ValidationResult validate(IResource resource, int kind, ValidationState state, IProgressMonitor monitor) {
		ValidationResult result = new ValidationResult();
		IProject project = resource.getProject();
		// Only a file named package.json at the project root is checked; anything else gets an
		// empty result.
		if (!(resource instanceof IFile)
				|| !resource.getProjectRelativePath().toString().equals("package.json")) {
			return result;
		}

		IFile iFile = (IFile) resource;
		IJSONModel model = null;
		try {
			model = (IJSONModel) StructuredModelManager.getModelManager().getModelForRead(iFile);
		} catch (IOException | CoreException e) {
			ModernWebCorePlugin.getDefault().log(e);
		}

		// Reported at offsets 0 to 0 so the error sits on the file itself; the load failure has
		// already been logged.
		if (model == null) {
			result.add(createMessage("Could not load the JSON model, check errors log for more details", resource, 0, 0,
					IMarker.SEVERITY_ERROR));
			return result;
		}

		try {
			IJSONDocument document = model.getDocument();

			IJSONNode firstChild = document.getFirstChild();
			// An empty document has nothing to check, and the finally block still releases the
			// model.
			if (firstChild == null) {
				return result;
			}

			findDependencies(firstChild);

			List<DependencyInfo> dependenciesInfo = new ArrayList<DependencyInfo>();
			if (dependencies != null) {
				// Entries under dependencies are mandatory and get high severity, while
				// devDependencies and peerDependencies below are reported at normal severity.
				dependenciesInfo.addAll(getDependenciesInfo(dependencies, true));
			}

			if (devDependencies != null) {
				dependenciesInfo.addAll(getDependenciesInfo(devDependencies, false));
			}

			if (peerDependencies != null) {
				dependenciesInfo.addAll(getDependenciesInfo(peerDependencies, false));
			}

			dependencies = null;
			devDependencies = null;
			peerDependencies = null;

			validateDependencies(resource, result, project, dependenciesInfo);
		} finally {
			// Every model obtained for read must be released, including on the early return above.
			model.releaseFromRead();
		}

		return result;
	}

	@Override
	public boolean shouldClearMarkers(ValidationEvent event) {
		// Returning true lets the validation framework clear this validator's earlier markers
		// before each run, so a module that is now installed loses its marker.
		return true;
	}

	@Override
	public void cleanup(IReporter reporter) {
	}

	@Override
	public void validate(IValidationContext context, IReporter reporter) throws ValidationException {
	}

	/**
	 * Used only for the model-load failure; it builds a message of MARKER_TYPE with the given
	 * offsets and severity.
	 */
	private ValidatorMessage createMessage(String message, IResource resource, int start, int end, int severity) {
		ValidatorMessage valMessage = ValidatorMessage.create(message, resource);
		valMessage.setAttribute("sourceId", MARKER_TYPE);
		valMessage.setAttribute("location", ((IFile) resource).getName());
		valMessage.setAttribute("charStart", start);
		valMessage.setAttribute("charEnd", end);
		valMessage.setAttribute("severity", severity);
		valMessage.setType(MARKER_TYPE);

		return valMessage;
	}

	/**
	 * Converts start and end offsets into an offset plus a length; for example, 41 and 46 give
	 * offset 41 and length 5.
	 */
	private IMessage createMessage(String text, IResource resource, int start, int end, int lineNo, int severity) {
		IMessage message = new LocalizedMessage(severity, text, resource);
		message.setOffset(start);
		message.setLength(end - start);
		message.setLineNo(lineNo);
		message.setMarkerId(MARKER_TYPE);
		return message;
	}

	/*
	 * 
	 * this code assumes all root objects has tree like structure which is true for
	 * valid documents
	 */
	private void findDependencies(IJSONNode parent) {
		// Only the direct children of the given node are scanned. validate passes the root object,
		// so only top-level keys match, and a repeated key keeps its last pair.
		if (!parent.hasChildNodes()) {
			return;
		}

		IJSONNode child = parent.getFirstChild();

		if (child instanceof IJSONPair) {
			IJSONPair pair = (IJSONPair) child;
			if (KEY_DEPENDENCIES.equals(pair.getName())) {
				dependencies = pair;
			} else if (KEY_DEV_DEPENDENCIES.equals(pair.getName())) {
				devDependencies = pair;
			} else if (KEY_PEER_DEPENDENCIES.equals(pair.getName())) {
				peerDependencies = pair;
			}
		}

		while ((child = child.getNextSibling()) != null) {

			if (child instanceof IJSONPair) {
				IJSONPair pair = (IJSONPair) child;
				if (KEY_DEPENDENCIES.equals(pair.getName())) {
					dependencies = pair;
				} else if (KEY_DEV_DEPENDENCIES.equals(pair.getName())) {
					devDependencies = pair;
				} else if (KEY_PEER_DEPENDENCIES.equals(pair.getName())) {
					peerDependencies = pair;
				}
			}
		}
	}

	/*
	 * collects name, start, end and line of each entry of the given dependencies pair
	 */
	private Collection<? extends DependencyInfo> getDependenciesInfo(IJSONPair dependencies, boolean isMandatory) {
		List<DependencyInfo> dependenciesInfo = new ArrayList<>();
		IJSONValue value = dependencies.getValue();
		if (value == null) {
			return dependenciesInfo;
		}
		// The value is an object whose children are the name and version pairs; a null value or an
		// empty object yields no entries.
		IJSONNode child = ((IJSONNode) value).getFirstChild();
		if (child == null) {
			return dependenciesInfo;
		}

		do {
			if (child instanceof IJSONPair) {
				IJSONPair pair = (IJSONPair) child;
				String name = pair.getName();
				// The pair offset points at the opening quote of the name, so adding 1 skips it.
				// For a pair at offset 40 named react, start is 41 and end is 41 + 5 = 46,
				// covering just the name.
				int start = pair.getStartOffset() + 1;
				// getLineOfOffset counts from 0, so 1 is added for the marker's line number.
				int line = pair.getModel().getStructuredDocument().getLineOfOffset(start) + 1;
				int end = start + name.length();
				dependenciesInfo.add(new DependencyInfo(name, start, end, line, isMandatory));
			}
		} while ((child = child.getNextSibling()) != null);

		return dependenciesInfo;
	}

	// reports dependencies missing from node_modules
	private void validateDependencies(IResource resource, ValidationResult result, IProject project,
			List<DependencyInfo> dependenciesInfo) {
		IReporter reporter = result.getReporter(new NullProgressMonitor());
		for (DependencyInfo dependencyInfo : dependenciesInfo) {
			// Each name is looked up as a folder under the project's node_modules on disk, so a
			// scoped name such as @types/node resolves to the nested folder.
			IPath dependencyPath = project.getLocation().append("node_modules").append(dependencyInfo.getName());

			File file = dependencyPath.toFile();
			if (file == null || !file.exists()) {
				String message = "Node module '" + dependencyInfo.getName()
						+ "' missing from local NPM install. Re-run npm install for this project.";
				IMessage imessage;

				if (dependencyInfo.isMandatory()) {
					imessage = createMessage(message, resource, dependencyInfo.getStart(), dependencyInfo.getEnd(),
							dependencyInfo.getLine(), IMessage.HIGH_SEVERITY);
				} else {
					imessage = createMessage(message, resource, dependencyInfo.getStart(), dependencyInfo.getEnd(),
							dependencyInfo.getLine(), IMessage.NORMAL_SEVERITY);
				}
				reporter.addMessage(this, imessage);
			}

		}

	}

	/**
	 * Shared by every validator instance and by PackageJsonChangeListener, which feeds it
	 * projects.
	 */
	static PackageJsonValidationBuffer validationBuffer = new PackageJsonValidationBuffer();

	// invalidates result for package.json
	static {
		// Registered when the class is first initialized. POST_BUILD events are used, so
		// node_modules changes are seen once a build pass ends.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(new PackageJsonChangeListener(),
				IResourceChangeEvent.POST_BUILD);
	}

	/**
	 * Buffers problems revalidations
	 */
	static class PackageJsonValidationBuffer extends Job {
		/**
		 * Holds the pending projects as a set, so repeated requests for one project before a run
		 * validate it only once; guarded by synchronizing on the set itself.
		 */
		private Set<IProject> projects = new HashSet<IProject>();

		public PackageJsonValidationBuffer() {
			super("Package.json validation buffer");
			setSystem(true);
		}

		protected IStatus run(IProgressMonitor monitor) {
			IProject projects[];
			synchronized (this.projects) {
				// The set is copied and emptied under the lock, so validate can add new projects
				// while this run works on the copy.
				projects = this.projects.toArray(new IProject[this.projects.size()]);
				this.projects.clear();
			}
			for (IProject project : projects) {
				ResourceChangeDescriptionFactory deltaFactory = new ResourceChangeDescriptionFactory();
				// A delta that marks package.json as changed makes the project's incremental
				// validation check that file again.
				deltaFactory.change(project.getFile("package.json"));
				ValBuilderJob.validateProject(project, deltaFactory.getDelta(),
						IncrementalProjectBuilder.INCREMENTAL_BUILD);
			}
			return Status.OK_STATUS;
		}

		public void validate(List<IProject> projectsToValidate) {
			synchronized (projects) {
				projects.addAll(projectsToValidate);
			}
			// Cancelling and then scheduling 200 ms ahead restarts the delay for a job still
			// waiting, so a burst of changes leads to one run after the last of them.
			cancel();
			schedule(200);
		}
	}
}
