/*
 * Runs JavaScript syntax validation on resources during WST validation builds, using a
 * TernValidatorContext kept in the ValidationState for the build. validationStarting creates that
 * context for projects with the Tern nature when JSPlugin.isAvailable() is true.
 * validate(resource, ...) reads the context, checks scope and passes each embedded JavaScript
 * context to ParserHost, and validationFinishing clears it. Without a stored context, validate
 * returns an empty result, so validationStarting must run first for any problem to be reported.
 * The IValidatorJob methods report nothing.
 */
package com.privavik.eclipse.javascript.tern.validation;

import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.javascript.tern.JSPlugin;
import com.privavik.eclipse.javascript.tern.bridge.ITernFileContext;
import com.privavik.eclipse.javascript.tern.bridge.TernFileContext;
import com.privavik.eclipse.javascript.tern.parser.ParserHost;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.wst.validation.AbstractValidator;
import org.eclipse.wst.validation.ValidationResult;
import org.eclipse.wst.validation.ValidationState;
import org.eclipse.wst.validation.internal.core.ValidationException;
import org.eclipse.wst.validation.internal.provisional.core.IReporter;
import org.eclipse.wst.validation.internal.provisional.core.IValidationContext;
import org.eclipse.wst.validation.internal.provisional.core.IValidatorJob;

import tern.eclipse.ide.core.IIDETernProject;
import tern.eclipse.ide.core.TernCorePlugin;
import tern.eclipse.ide.linter.internal.core.validation.TernValidatorContext;

public class JavaScriptSyntaxValidator extends AbstractValidator implements
		IValidatorJob {

	/**
	 * Key under which validationStarting, validate and validationFinishing share the context in
	 * the ValidationState.
	 */
	private static final String TERN_VALIDATOR_CONTEXT = "tern.eclipse.ide.linter.core.validatorContext"; 

	@Override
	public ValidationResult validate(IResource resource, int kind,
			ValidationState state, IProgressMonitor monitor) {
		ValidationResult result = new ValidationResult();
		// The context is null when validationStarting stored none, for example when the project
		// lacks the Tern nature. In that case only the task name changes and the result stays
		// empty.
		TernValidatorContext context = (TernValidatorContext) state
				.get(TERN_VALIDATOR_CONTEXT);
		monitor.setTaskName("JavaScript Syntax Validation: "
				+ resource.getProjectRelativePath());
		if (context != null) {
			IIDETernProject ternProject = context.getTernProject();
			// The resource's extension is registered with the context before that same context is
			// passed to isInScope.
			context.addAcceptedExtension(resource.getFileExtension());
			if (ternProject.isInScope(resource, context)) {
				IReporter reporter = result.getReporter(monitor);
				// Builds a file context from the resource itself, with no document, unlike the
				// editor validator, which works from the open document.
				TernFileContext fc = new TernFileContext(resource, null);
				for (ITernFileContext nested : fc.getJSCodeContexts()) {
					ParserHost.validate(nested, reporter, this, false);
				}
			}
		}
		// Task and subtask are reset so the monitor stops showing this resource once it is done.
		monitor.setTaskName("");
		monitor.subTask("");
		return result;
	}

	@Override
	public void cleanup(IReporter reporter) {
	}

	@Override
	public void validate(IValidationContext helper, IReporter reporter)
			throws ValidationException {
	}

	@Override
	public ISchedulingRule getSchedulingRule(IValidationContext helper) {
		return null;
	}

	@Override
	public IStatus validateInJob(IValidationContext helper, IReporter reporter)
			throws ValidationException {
		IStatus status = Status.OK_STATUS;
		// Delegates to the empty validate, so this always returns OK without reporting anything.
		validate(helper, reporter);
		return status;
	}

	public void validationStarting(IProject project, ValidationState state,
			IProgressMonitor monitor) {
		if(project != null) {
			if (TernCorePlugin.hasTernNature(project)) {
				try {
					if(!JSPlugin.isAvailable()) {
						// When JSPlugin.isAvailable() is false, no context is stored, so validate
						// reports nothing for this project. The call below runs only when the
						// current job's class is the WST manual validation runner.
						Job job = Job.getJobManager().currentJob();
						if(job!=null && job.getClass().getName().equals("org.eclipse.wst.validation.ui.internal.ManualValidationRunner")) {
							vU.BPW__111164asdlkfjw2asl_23(true, false);
						}
					} else {
						IIDETernProject ternProject = TernCorePlugin.getTernProject(
							project, false);
						TernValidatorContext context = new TernValidatorContext();
						context.setTernProject(ternProject);
						state.put(TERN_VALIDATOR_CONTEXT, context);
					}
				} catch (CoreException e) {
					JSPlugin.getDefault().log(
							"Error while starting JSjet validation.", e);
				}
			}
		}
		
	}

	public void validationFinishing(IProject project, ValidationState state,
			IProgressMonitor monitor) {
		// Sets the context entry to null at the end of the build, so it does not carry the Tern
		// project past this run.
		state.put(TERN_VALIDATOR_CONTEXT, null);
		vU.UP__MjAxNTA4MTc_19(1);
	}

}
