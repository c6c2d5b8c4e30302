/*
 * Incremental builder that runs every registered validation rule over all JSF config files of a
 * project. A build first clears old markers on each config. Then, for each rule, it runs the rule
 * over every config and calls resetState, so a rule's gathered state spans all configs of the
 * project. Configs are released at the end.
 */
package com.privavik.eclipse.jsf.validation;

import com.privavik.eclipse.jsf.core.JSFCore;
import com.privavik.eclipse.jsf.core.JSFProject;
import com.privavik.eclipse.jsf.modeler.model.JSFConfig;

import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.Platform;

public final class ValidationBuilder extends IncrementalProjectBuilder {

    /**
     * Runs one rule on one config under Platform.run, so an exception goes to handleException and
     * is logged rather than stopping the remaining rules and configs.
     */
    private static final class RuleRunner implements ISafeRunnable {
        private final JSFConfig     config;
        private final ValidationRule rule;

        private RuleRunner(JSFConfig config, ValidationRule rule) {
            this.config = config;
            this.rule = rule;
        }

        public void run() throws Exception {
            this.config.runValidationRule(this.rule);
        }

        /**
         * Exceptions are logged whole; other throwables, such as errors, only by their localized
         * message.
         */
        public void handleException(Throwable exception) {
            if (exception instanceof Exception)
                JSFCore.getDefault().log((Exception) exception);
            else
                JSFCore.getDefault().log(
                        exception.getLocalizedMessage());
        }
    }

    public static final String ID                 = "com.privavik.eclipse.jsf.configValidator";           //$NON-NLS-1$
    public static final String MARKER_ID          = "com.privavik.eclipse.jsf.validationMarker";          //$NON-NLS-1$
    public static final String MARKER_PROBLEM_ID  = "com.privavik.eclipse.jsf.markerId";                  //$NON-NLS-1$

    protected IProject[] build(int kind, Map args, IProgressMonitor monitor)
            throws CoreException {
        IProject project = getProject();
        JSFProject jsfProject = JSFCore.getProject(project.getName());
        if (jsfProject != null)
            validateProject(jsfProject, monitor);
        // An empty array requests no other project's resource deltas for the next build.
        return new IProject[0];
    }

    private void validateProject(JSFProject project, IProgressMonitor monitor)
            throws CoreException {
        final JSFConfig[] configs = project.getConfigs();
        for (int i = 0; i < configs.length; i++) {
            JSFConfig config = configs[i];
            config.clearMarkers();
        }

        ValidationRule[] validationRules = JSFCore.getValidationRules();
        for (int j = 0; j < validationRules.length; j++) {
            // Cancellation is checked only between rules, and breaking out still reaches the loop
            // that releases the configs.
            if (monitor.isCanceled())
                break;

            ValidationRule rule = validationRules[j];
            for (int i = 0; i < configs.length; i++) {
                JSFConfig config = configs[i];
                Platform.run(new RuleRunner(config, rule));
            }
            rule.resetState();
        }

        for (int i = 0; i < configs.length; i++) {
            JSFConfig config = configs[i];
            config.release();
        }
    }
}
