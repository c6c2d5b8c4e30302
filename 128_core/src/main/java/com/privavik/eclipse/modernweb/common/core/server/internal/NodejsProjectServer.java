/*
 * Concrete server bound to one launch configuration and one server type, with the type-specific
 * work handed to a delegate that the type creates. A server is built in one of two ways. It can
 * come from an existing launch configuration, whose type the manager looks up. It can also come
 * from a project, in which case the delegate produces a new configuration. Server and build state
 * are guarded by a private lock, and each change is announced to the manager's listeners as
 * STATE_CHANGED. Identity rests solely on the launch configuration, and lifecycle calls and URL
 * lookup go straight to the delegate.
 */
package com.privavik.eclipse.modernweb.common.core.server.internal;

import com.privavik.eclipse.code.core.common.PrivavikCoreException;
import com.privavik.eclipse.modernweb.common.core.ModernWebCorePlugin;
import com.privavik.eclipse.modernweb.common.core.project.INodejsProject;
import com.privavik.eclipse.modernweb.common.core.server.BuildState;
import com.privavik.eclipse.modernweb.common.core.server.INodejsProjectServer;
import com.privavik.eclipse.modernweb.common.core.server.INodejsProjectServerType;
import com.privavik.eclipse.modernweb.common.core.server.NodejsProjectServerDelegate;
import com.privavik.eclipse.modernweb.common.core.server.NodejsProjectServersManager;
import com.privavik.eclipse.modernweb.common.core.server.ServerState;
import com.privavik.eclipse.webclipse.terminal.ITerminalProjectAdapter;

import java.net.URL;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;

public class NodejsProjectServer implements INodejsProjectServer,
        ITerminalProjectAdapter {

    /**
     * Guards state and buildState; listeners are notified outside the lock, so callbacks never run
     * while it is held.
     */
    private Object stateLock = new Object();
    private NodejsProjectServerType type;
    /**
     * Package-visible and replaced by launchConfigMoved; equals and hashCode read it, so a move
     * changes the server's hash.
     */
    ILaunchConfiguration configuration;
    private ServerState state;
    private BuildState buildState;
    private NodejsProjectServerDelegate delegate;

    public static NodejsProjectServer create(ILaunchConfiguration configuration)
            throws CoreException {
        // Returns null rather than throwing when the manager finds no type for the configuration.
        NodejsProjectServerType type = NodejsProjectServersManagerImpl
                .getInstance().findServerType(configuration);
        if (type != null) {
            return new NodejsProjectServer(type, configuration);
        }
        return null;
    }

    public static NodejsProjectServer create(INodejsProject project,
            NodejsProjectServerType type) throws CoreException {
        return new NodejsProjectServer(project, type);
    }

    private NodejsProjectServer(NodejsProjectServerType type,
            ILaunchConfiguration configuration) throws CoreException {
        this.configuration = configuration;
        this.type = type;
        state = ServerState.UNKNOWN;
        buildState = BuildState.UNKNOWN;

        delegate = type.createServerDelegate(this);
    }

    private NodejsProjectServer(INodejsProject project,
            NodejsProjectServerType type) throws CoreException {
        this.type = type;
        state = ServerState.UNKNOWN;
        buildState = BuildState.UNKNOWN;

        // The delegate comes first because it builds the launch configuration; during its
        // initialize hook the configuration is still null.
        delegate = type.createServerDelegate(this);
        configuration = ((InternalNodejsProjectServerDelegate) delegate).createNewLaunchConfig(project);
    }

    void launchConfigMoved(ILaunchConfiguration newConfiguration) {
        this.configuration = newConfiguration;
    }

    @Override
    public IProject getProject() throws CoreException {
        // The project comes from the first mapped resource; a configuration with no mapped
        // resources raises a core exception naming it.
        if (configuration.getMappedResources() == null
                || configuration.getMappedResources().length == 0)
            throw new PrivavikCoreException(
                    "Launch config {0} does not have mapped resources.",
                    ModernWebCorePlugin.getDefault(),
                    new String[] {configuration.getName()});
        return configuration.getMappedResources()[0].getProject();
    }

    @Override
    public INodejsProjectServerType getServerType() {
        return type;
    }

    @Override
    public ILaunchConfiguration getLaunchConfiguration() {
        return configuration;
    }

    @Override
    public String getName() {
        return configuration.getName();
    }

    @Override
    public String getShortName() {
        // Shortening is the delegate's choice; the base delegate returns the name unchanged.
        return ((InternalNodejsProjectServerDelegate) delegate).shortenName(configuration.getName());
    }

    @Override
    public boolean isJavaEEDeployment() {
        // A missing attribute reads as false; a read failure is logged and also treated as false.
        try {
            return configuration.getAttribute(
                    NodejsProjectServersManager.LAUNCH_ATTR_JAVAEE_DEPLOYMENT,
                    false);
        } catch (CoreException e) {
            ModernWebCorePlugin.getDefault().log(e);
            return false;
        }
    }

    public void setServerState(ServerState state) {
        synchronized (stateLock) {
            this.state = state;
        }
        // Listeners are notified even when the new state equals the old one.
        NodejsProjectServersManagerImpl.getInstance().notifyListeners(
                NodejsProjectServersManagerImpl.ServerEventType.STATE_CHANGED, this);
    }

    @Override
    public ServerState getServerState() {
        synchronized (stateLock) {
            return state;
        }
    }

    public void setBuildState(BuildState state) {
        synchronized (stateLock) {
            this.buildState = state;
        }
        NodejsProjectServersManagerImpl.getInstance().notifyListeners(
                NodejsProjectServersManagerImpl.ServerEventType.STATE_CHANGED, this);
    }

    @Override
    public BuildState getBuildState() {
        synchronized (stateLock) {
            return buildState;
        }
    }

    @Override
    public void stop() {
        delegate.stop();
    }

    @Override
    public void start(String mode) {
        // A working copy is saved and registered before starting; if saving fails, the error is
        // logged and the delegate is never started.
        if (configuration.isWorkingCopy()) {
            try {
                NodejsProjectServersManagerImpl.getInstance().saveAndRegister(
                        this);
            } catch (CoreException e) {
                ModernWebCorePlugin.getDefault().log(e);
                return;
            }
        }
        delegate.start(mode);
    }

    @Override
    public void restart(String mode) {
        delegate.restart(mode);
    }

    @Override
    public boolean canStart(String mode) {
        return delegate.canStart(mode);
    }

    @Override
    public boolean canStop() {
        return delegate.canStop();
    }

    @Override
    public boolean canRestart(String mode) {
        return delegate.canRestart(mode);
    }

    @Override
    public URL getServerURL() {
        return delegate.getServerURL();
    }

    @Override
    public boolean equals(Object obj) {
        // Equality ignores the type, state and delegate.
        if (!(obj instanceof NodejsProjectServer))
            return false;
        NodejsProjectServer other = (NodejsProjectServer) obj;
        return configuration.equals(other.configuration);
    }

    @Override
    public int hashCode() {
        return configuration.hashCode();
    }

    public <T> T getAdapter(Class<T> adapter) {
        // Only the delegate is adaptable: any class or interface it is an instance of returns it,
        // and everything else returns null.
        if (adapter.isAssignableFrom(delegate.getClass()))
            return (T) delegate;
        return null;
    }

    @SuppressWarnings("restriction")
    @Override
    public IProject adaptToProject() {
        // Any failure, including a configuration without mapped resources, becomes null instead of
        // an exception.
        try {
            return getProject();
        } catch (Exception e) {
            return null;
        }
    }
}
