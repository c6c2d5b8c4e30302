/*
 * Starts a project-content web server for a launch configuration, or reuses one already running,
 * and opens a Chrome debug launch against it. launch validates the configuration, finds or
 * registers the project server through NodejsProjectServersManager and subscribes this delegate as
 * a server listener. If the server is already STARTED it only opens the browser; otherwise it
 * marks the server STARTING, starts a ProjectContentWebServer and hands it to the server's
 * LocalWebServerDelegate adapter. When the server is not yet STARTED after that, launchChrome
 * defers the browser open until serverStateChanged reports STARTED, and a STOPPED event
 * unsubscribes the listener. The fields server, launchChrome and filePath are shared between
 * launch, the listener callbacks and the task queued on the UI thread.
 */
package com.privavik.eclipse.code.localwebserver.server;

import com.privavik.eclipse.code.common.core.node.server.INodejsProjectServer;
import com.privavik.eclipse.code.common.core.node.server.INodejsProjectServerListener;
import com.privavik.eclipse.code.common.core.node.server.ServerState;
import com.privavik.eclipse.code.common.core.node.server.delegate.NodejsProjectServersManager;
import com.privavik.eclipse.code.debug.ui.ChromeLaunchShortcut;
import com.privavik.eclipse.code.debug.ui.CodeMixDebugType;
import com.privavik.eclipse.code.localwebserver.LocalWebServerCorePlugin;
import com.privavik.eclipse.modernweb.common.core.monitor.AngularMetricsProvider;
import com.privavik.eclipse.core.util.Disposable;
import com.privavik.eclipse.core.util.DisposalGuard;
import com.privavik.eclipse.code.ui.util.CodeUIUtil;
import com.privavik.eclipse.code.vU;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.LaunchConfigurationDelegate;
import org.eclipse.swt.widgets.Display;

/**
 * Delegate for the local web server launch.
 * 
 * <p>
 * Manages project server associated with the running launch config.
 * </p>
 */
public class LocalWebServerLaunchConfigDelegate
        extends LaunchConfigurationDelegate implements INodejsProjectServerListener {

    public static final String LAUNCH_TYPE_ID = "com.privavik.eclipse.code.local.web.server.launch"; //$NON-NLS-1$
    /**
     * Resolved once, when the class is initialized, from the debug plug-in's launch manager.
     */
    public static final ILaunchConfigurationType LAUNCH_TYPE = DebugPlugin
            .getDefault().getLaunchManager()
            .getLaunchConfigurationType(LAUNCH_TYPE_ID);

    public static final String ATTR_SERVER_TYPE = "server-type"; //$NON-NLS-1$

    /**
     * Read by LocalWebServerLaunchingUtils.validate, which requires a non-blank integer and
     * defaults to "4200".
     */
    public static final String ATTR_PORT = "ng-port"; //$NON-NLS-1$
    /**
     * Defaults to true in launch and is passed to the web server as pickUnusedPort.
     */
    public static final String ATTR_DYNAMIC_PORT = "dynamic-port"; //$NON-NLS-1$
    /**
     * Folder inside the project that is served; launch defaults it to "src".
     */
    public static final String ATTR_BASE_PATH = "content-path"; //$NON-NLS-1$

    /**
     * Defaults to true; both the already-started path and the fresh-start path consult it.
     */
    public static final String ATTR_OPEN_BROWSER = "open-browser"; //$NON-NLS-1$
    /**
     * Defaults to an empty string and is passed, with the port, to the Chrome launch as the page
     * to open.
     */
    public static final String ATTR_FILE = "file"; //$NON-NLS-1$
    
    public static final String ATTR_WEBCLIPSE_LAUNCH_ID = "webclipse-launch-id";//$NON-NLS-1$

    /**
     * Set by launch; the listener callbacks compare against it so events for other servers are
     * ignored.
     */
    private INodejsProjectServer server;
    /**
     * True while a browser open waits for the server to reach STARTED; cleared once Chrome is
     * opened or the server stops.
     */
    private boolean launchChrome;
    private String filePath;

    public LocalWebServerLaunchConfigDelegate() {

    }

    @Override
    public void launch(
        ILaunchConfiguration configuration,
        String mode,
        final ILaunch launch,
        IProgressMonitor mon) throws CoreException {

            vU.AS__11116alk23n42cana(() -> {

        CodeUIUtil.startCodeMixEngineIfNecessary();
        AngularMetricsProvider.serverStarted();

        // report any important events to CodeMix monitoring

        SubMonitor monitor = SubMonitor.convert(mon, 100);
        // removeLaunch stays registered in this guard only until the web server has been handed to
        // the delegate, so it covers the steps that can still fail.
        DisposalGuard guard = new DisposalGuard();
        try {

            launch.setAttribute("lc-name", configuration.getName());Disposable removeLaunch =
                () -> DebugPlugin.getDefault().getLaunchManager()
                    .removeLaunch(launch);
            guard.add(removeLaunch);

            boolean debugMode = mode.equals(
                ILaunchManager.DEBUG_MODE);
            // Assertions only run with -ea; without them any other mode continues like run mode.
            assert (debugMode || mode.equals(
                ILaunchManager.RUN_MODE));

            //must be triggered WITHIN the launch...
            LocalWebServerLaunchingUtils.validate(configuration,
                mode);

            // Reuses the server already known for this configuration; a new one is registered only
            // when none exists.
            server = NodejsProjectServersManager
                .findServer(configuration);
            NodejsProjectServersManager.addServerListener(this);
            if (server == null) {
                server = NodejsProjectServersManager
                    .registerServer(configuration);
            }
            String basePath =
                    configuration.getAttribute(ATTR_BASE_PATH, "src"); //$NON-NLS-1$
            filePath = configuration.getAttribute(ATTR_FILE,
                    ""); //$NON-NLS-1$

            // An already running server is not restarted: the browser is opened if enabled and
            // launch returns early.
            if (server.getServerState() == ServerState.STARTED) {
                if (configuration.getAttribute(ATTR_OPEN_BROWSER,
                    true)) {
                    launchChromeDebug(filePath);
                }
                return;
            }

            LocalWebServerDelegate serverDelegate =
                    server
                            .getAdapter(LocalWebServerDelegate.class);
            // The USER_START transition is signalled before the state is set to STARTING.
            serverDelegate
                .stateChange(
                    LocalWebServerDelegate.StateTransition.USER_START);

            monitor.subTask("starting local web server..."); 
            serverDelegate.setServerState(ServerState.STARTING);
            boolean pickUnusedPort = configuration.getAttribute(ATTR_DYNAMIC_PORT, true);
            // The port comes from the project server, not from the launch attribute; a non-numeric
            // value makes parseInt throw, which the outer catch logs.
            ProjectContentWebServer webServer = new ProjectContentWebServer(
                    server.getProject(),
                    Integer.parseInt(server.getPort()),
                    pickUnusedPort,
                    basePath);
            // On a failed start the state goes back to STOPPED so the server does not stay
            // STARTING; the rethrow reaches the outer catch.
            try {
                    webServer.start();
            } catch (Exception e) {
                serverDelegate.setServerState( ServerState.STOPPED);
                throw e;
            }

            serverDelegate.registerServer(webServer);
            guard.remove(removeLaunch);

            // if enabled, we launch chrome
            if (configuration.getAttribute(ATTR_OPEN_BROWSER,
                    true)) {
                // If the state is already STARTED, Chrome opens now; otherwise the open is
                // deferred to serverStateChanged.
                if (server.getServerState() == ServerState.STARTED) {

                    if (configuration.getAttribute(ATTR_OPEN_BROWSER,
                        true)) {
                        launchChromeDebug(filePath);
                    }

                } else {
                    launchChrome = true;
                }
            }

            guard.discharge();

        } catch (Exception e) {
            LocalWebServerCorePlugin.getDefault().log(e);
        } finally {
            guard.doFinally();
            monitor.done();
        }
            });
    }

    /**
     * Null until launch has run on this delegate.
     */
    public INodejsProjectServer getServer() {
        return server;
    }

    /**
     * This runs later on the UI thread using the server captured at call time.
     */
    private void launchChromeDebug(String filePath) {
        final INodejsProjectServer server = this.server;
        Display.getDefault().asyncExec(() -> {
            try {
                ChromeLaunchShortcut chromeShortcut =
                        new ChromeLaunchShortcut();
                // Chrome is always launched in debug mode, whatever mode this launch used;
                // failures are logged on the UI thread.
                chromeShortcut.doLaunch(null,
                        ILaunchManager.DEBUG_MODE,
                        server.getProject(),
                        CodeMixDebugType.CHROME,
                        new LaunchConfigurationProcesor(server,
                                server.getPort(),
                                filePath));
            } catch (IOException | CoreException e) {
                LocalWebServerCorePlugin.getDefault().log(e);
            }
        });
    }

    /**
     * Only state changes matter to this delegate, so the other callbacks do nothing.
     */
    @Override
    public void serverAdded(INodejsProjectServer server) {
    }

    @Override
    public void serverRemoved(INodejsProjectServer server) {
    }

    @Override
    public void serverConfigurationChanged(
        INodejsProjectServer server) {
    }

    /**
     * A pending open fires at most once, because the flag is cleared after the first STARTED
     * event. On STOPPED the delegate unsubscribes and drops any pending open, so a later start
     * opens Chrome only after launch runs again and re-adds the listener.
     */
    @Override
    public void serverStateChanged(INodejsProjectServer server) {
        if (server.equals(this.server) && server
            .getServerState() == ServerState.STARTED
            && launchChrome) {
            launchChromeDebug(filePath);
            launchChrome = false;
        }
        if (server.equals(this.server) && server
            .getServerState() == ServerState.STOPPED) {
            NodejsProjectServersManager.removeServerListener(this);
            if (launchChrome)
                launchChrome = false;
        }
    }

    @Override
    public void nodejsProjectListChanged() {

    }
}
