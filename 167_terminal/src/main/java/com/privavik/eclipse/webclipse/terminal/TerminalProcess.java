/*
 * A debug-model process for a terminal that ties the running system process to a project, which is
 * required. The nested factory binds a project up front, so any caller that creates processes
 * through IProcessFactory gets TerminalProcess instances for that project.
 */
package com.privavik.eclipse.webclipse.terminal;

import com.privavik.eclipse.core.launching.NoStreamsProxyProcess;

import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.IProcessFactory;
import org.eclipse.debug.core.model.IProcess;

public class TerminalProcess extends NoStreamsProxyProcess implements ITerminalProcess {

    private IProject fProject;

    public TerminalProcess(IProject project, ILaunch launch, Process systemProcess, String label,
            Map<String, String> attributes) {
        super(launch, systemProcess, label, attributes);
        // The project is mandatory. A null project throws NullPointerException, but only after the
        // superclass constructor has already run.
        if (project == null)
            throw new NullPointerException();
        fProject = project;
    }

    /**
     * Overrides the inherited accessor to satisfy ITerminalProcess.
     */
    public Process getSystemProcess() {
        return super.getSystemProcess();
    }

    @Override
    public IProject getProject() {
        return fProject;
    }

    public static class Factory implements IProcessFactory {

        private IProject fProject;

        /**
         * Each call returns a new factory. The project is not checked here, so a null project only
         * fails when newProcess constructs the process.
         */
        public static IProcessFactory getInstance(IProject project) {
            return new Factory(project);
        }

        private Factory(IProject project) {
            fProject = project;
        }

        public IProcess newProcess(ILaunch launch, Process process, String label, Map<String, String> attributes) {
            return new TerminalProcess(fProject, launch, process, label, attributes);
        }
    }
}
