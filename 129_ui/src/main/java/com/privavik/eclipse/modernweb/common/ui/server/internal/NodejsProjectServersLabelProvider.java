/*
 * Supplies icons and labels for the Node.js project server tree in the WST Servers view, for three
 * kinds of element: server-type group nodes, servers, and Node.js projects. getStyledText builds
 * the decorated tree label from the server's short name, its project, its state, its build state
 * and its URL, and getText returns the same string without styling. The table methods split the
 * server information into columns: column 0 holds the name plus project, column 1 the server state
 * and column 2 the build state, each with a matching icon where there is one. Every method returns
 * null for an element of any other kind.
 */
package com.privavik.eclipse.modernweb.common.ui.server.internal;

import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.modernweb.common.core.project.INodejsProject;
import com.privavik.eclipse.modernweb.common.core.server.BuildState;
import com.privavik.eclipse.modernweb.common.core.server.INodejsProjectServer;
import com.privavik.eclipse.modernweb.common.core.server.ServerState;
import com.privavik.eclipse.modernweb.common.ui.ModernWebUIPlugin;
import com.privavik.eclipse.modernweb.common.ui.server.NodejsProjectServersUIManager;

import java.net.URL;
import java.text.MessageFormat;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.wst.server.ui.internal.provisional.UIDecoratorManager;

public class NodejsProjectServersLabelProvider extends BaseLabelProvider
        implements ILabelProvider, DelegatingStyledCellLabelProvider.IStyledLabelProvider, ITableLabelProvider {

    /**
     * These images are fetched once, when the class is loaded, so the plugin and the workbench
     * must already be running by then; all instances share them and nothing here disposes them.
     */
    private static final Image IMG_NODEJS_PROJECT_SERVER = ModernWebUIPlugin.getDefault()
            .getImage("icons/project-server.png"); //$NON-NLS-1$
    private static final Image IMG_BUILD_ERROR = PlatformUI.getWorkbench().getSharedImages()
            .getImage(ISharedImages.IMG_OBJS_ERROR_TSK);
    private static final Image IMG_BUILDING = ModernWebUIPlugin.getDefault().getImage("icons/building.png"); //$NON-NLS-1$
    private static final Image IMG_BUILD_OK = ModernWebUIPlugin.getDefault().getImage("icons/build_ok.png"); //$NON-NLS-1$

    /**
     * Read once at class load; when true, getStyledText leaves out its state and build suffix but
     * still appends the URL.
     */
    private static final boolean IS_MYECLIPSE = PlatformUtil.isMyEclipse();

    @Override
    public Image getImage(Object element) {
        // The checks run in this order, so an object that is both a server and a project is drawn
        // as a server.
        if (element instanceof NodejsProjectServersNode) {
            return ((NodejsProjectServersNode) element).getIcon();
        }
        if (element instanceof INodejsProjectServer) {
            return NodejsProjectServersUIManager.getImage((INodejsProjectServer) element);
        }
        if (element instanceof INodejsProject) {
            return IMG_NODEJS_PROJECT_SERVER;
        }
        return null;
    }

    @Override
    public StyledString getStyledText(Object element) {
        if (element instanceof NodejsProjectServersNode) {
            return new StyledString(((NodejsProjectServersNode) element).getName());
        }
        if (element instanceof INodejsProjectServer) {
            INodejsProjectServer server = (INodejsProjectServer) element;

            StyledString result = new StyledString(server.getShortName());
            ServerState state = server.getServerState();

            IProject project = null;
            // Any failure to resolve the project is treated the same as having no project, so the
            // label still renders.
            try {
                project = server.getProject();
            } catch (Exception e) {
                // ignore
            }
            // A project that is missing from the workspace gets the "<no project>" marker rather
            // than its name.
            if (project != null && project.exists()) {
                // if short name includes project name - don't repeat project name
                if (!server.getShortName().contains(project.getName())) {
                    result.append(MessageFormat.format(" [{0}]", project.getName()), //$NON-NLS-1$
                            StyledString.DECORATIONS_STYLER);
                }
                // A project that exists but is closed keeps its name and also gets the closed
                // marker.
                if (!project.isAccessible()) {
                    result.append(" <project closed>", StyledString.COUNTER_STYLER); //$NON-NLS-1$
                }
            } else {
                result.append(" <no project>", StyledString.COUNTER_STYLER); //$NON-NLS-1$
            }
            if (!IS_MYECLIPSE) {
                String stateLabel = null;
                // The build state is shown only while the server is started; otherwise the
                // single-argument pattern is used below.
                String buildLabel = (state == ServerState.STARTED) ? server.getBuildState().getLabel()
                        : null;
                // STARTED shows the fixed word "Running" instead of its own label, and UNKNOWN
                // shows no state suffix at all.
                if (state == ServerState.STARTED) {
                    stateLabel = "Running"; //$NON-NLS-1$
                } else if (state != ServerState.UNKNOWN) {
                    stateLabel = state.getLabel();
                }
                if (stateLabel != null) {
                    // The pattern is picked by whether a build label exists; with " [{0}]", the
                    // null second argument is passed but never used.
                    result.append(MessageFormat.format(buildLabel != null ? " [{0} - {1}]" : " [{0}]", //$NON-NLS-1$ //$NON-NLS-2$
                            stateLabel, buildLabel), StyledString.DECORATIONS_STYLER);
                }
            }
            // The URL is appended even when the state suffix is suppressed, but only for a started
            // server with a non-null URL.
            if (state == ServerState.STARTED) {
                URL url = server.getServerURL();
                if (url != null) {
                    result.append(MessageFormat.format(" @ {0}", url.toString()), //$NON-NLS-1$
                            StyledString.COUNTER_STYLER);
                }
            }
            return result;
        }
        if (element instanceof INodejsProject) {
            return new StyledString(((INodejsProject) element).getName());
        }
        return null;
    }

    /**
     * Delegates to getStyledText so the tree and plain-text labels always match; styles are
     * dropped by toString.
     */
    @Override
    public String getText(Object element) {
        StyledString result = getStyledText(element);
        return result != null ? result.toString() : null;
    }

    @Override
    public Image getColumnImage(Object element, int column) {
        // Column 1 gets a WST state image and column 2 gets a build icon; every other column, and
        // every non-server element, gets null.
        if (element instanceof INodejsProjectServer) {
            INodejsProjectServer server = (INodejsProjectServer) element;
            ServerState state = server.getServerState();
            switch (column) {
            case 1:
                // first argument is the WST server state: 1 starting, 2 started, 3 stopping, 4 stopped
                switch (state) {
                case STARTING:
                    return UIDecoratorManager.getCNFUIDecorator().getStateImage(1,
                            "run", 2); //$NON-NLS-1$
                case STARTED:
                    return UIDecoratorManager.getCNFUIDecorator().getStateImage(2,
                            "run", 0); //$NON-NLS-1$
                case STOPPING:
                    return UIDecoratorManager.getCNFUIDecorator().getStateImage(3,
                            "run", 2); //$NON-NLS-1$
                case STOPPED:
                    return UIDecoratorManager.getCNFUIDecorator().getStateImage(4,
                            "run", 0); //$NON-NLS-1$
                default:
                    break;
                }
                // Column 1 falls through to the build check only for states it did not handle,
                // which are never STARTED, so build icons appear only in column 2.
                break;
            case 2:
                break;
            default:
                return null;
            }
            // The build icon exists only for a started server; any other build state yields no
            // image.
            if (state == ServerState.STARTED) {
                switch (server.getBuildState()) {
                case BUILDING:
                    return IMG_BUILDING;
                case FINISHED:
                    return IMG_BUILD_OK;
                case ERROR:
                    return IMG_BUILD_ERROR;
                default:
                    break;
                }
            }
        }
        return null;
    }

    /**
     * Column 0 is the name, column 1 the state label (empty for null or UNKNOWN), and column 2 the
     * build label, capitalised, e.g. "finished" becomes "Finished".
     */
    @Override
    public String getColumnText(Object element, int column) {
        if (element instanceof INodejsProjectServer) {
            INodejsProjectServer server = (INodejsProjectServer) element;
            ServerState state = server.getServerState();
            
            IProject project = null;
            try {
                project = server.getProject();
            } catch (Exception e) {
                // ignore
            }

            switch (column) {
            case 0:
                // Unlike the tree label, this adds the project name whenever a project object was
                // returned, without checking that it exists or is open.
                String shortName = server.getShortName();
                if (project != null && !shortName.contains(project.getName())) {
                    return MessageFormat.format("{0} [{1}]", shortName, project.getName()); //$NON-NLS-1$
                }
                return shortName;

            case 1:
                return (state != null && state != ServerState.UNKNOWN) ? state.getLabel() : ""; //$NON-NLS-1$

            // When the server is not started, this case falls out of the switch and the method
            // returns null.
            case 2:
                if (state == ServerState.STARTED) {
                    return StringUtils.capitalize(server.getBuildState().getLabel());
                }
            }
        }
        return null;
    }

}
