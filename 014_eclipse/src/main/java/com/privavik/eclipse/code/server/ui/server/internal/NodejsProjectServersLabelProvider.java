/*
 * Supplies images and text for Node.js project servers, their projects and a "Web Applications"
 * root element in tree and table viewers. getText reuses getStyledText, which builds a server
 * label from the short name plus suffixes for the project, server state, build state and URL. The
 * table methods fill column 0 with the name, column 1 with the server state and column 2 with the
 * build state. The only per-instance state is a lazily created root icon, which dispose releases;
 * the other images are shared statics.
 */
package com.privavik.eclipse.code.server.ui.server.internal;

import com.privavik.eclipse.code.common.core.node.project.INodejsProject;
import com.privavik.eclipse.code.common.core.node.server.INodejsProjectServer;
import com.privavik.eclipse.code.common.core.node.server.ServerState;
import com.privavik.eclipse.code.core.common.PrivavikProduct;
import com.privavik.eclipse.code.server.ui.CodeServerUI;
import com.privavik.eclipse.code.server.ui.server.NodejsProjectServersUIManager;
import com.privavik.eclipse.code.webicons.IconColor;
import com.privavik.eclipse.code.webicons.WebIcon;

import java.text.MessageFormat;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PlatformUI;
import org.eclipse.wst.server.ui.internal.provisional.UIDecoratorManager;

public class NodejsProjectServersLabelProvider extends BaseLabelProvider
		implements ILabelProvider, DelegatingStyledCellLabelProvider.IStyledLabelProvider, ITableLabelProvider {

	/**
	 * The static images are resolved when the class first loads, so the plug-in and the workbench
	 * must already be running by then.
	 */
	private static final Image IMG_NODEJS_PROJECT_SERVER = CodeServerUI
			.getDefault().getImage("icons/project-server.png");

	/**
	 * Taken from the workbench's shared images, so this provider's dispose leaves it alone.
	 */
	private static final Image IMG_BUILD_ERROR = PlatformUI.getWorkbench()
			.getSharedImages().getImage("IMG_OBJS_ERROR_TSK");
	private static final Image IMG_BUILDING = CodeServerUI.getDefault()
			.getImage("icons/building.png");
	private static final Image IMG_BUILD_OK = CodeServerUI.getDefault()
			.getImage("icons/build_ok.png");

	/**
	 * Evaluated once at class load; when true, getStyledText leaves out the server-state and
	 * build-state suffix, but the URL suffix is still added.
	 */
	private static final boolean IS_MYECLIPSE = PrivavikProduct
			.getCurrentProduct() == PrivavikProduct.MYECLIPSE;

	/**
	 * Created on the first getImage call for the root element and owned by this provider, unlike
	 * the static images.
	 */
	private Image imgWebApplications;

	@Override
	public void dispose() {
		if (imgWebApplications != null) {
			imgWebApplications.dispose();
			// Nulling it lets a later getImage call create a fresh image instead of returning a
			// disposed one.
			imgWebApplications = null;
		}
		super.dispose();
	}

	@Override
	public Image getImage(Object element) {
		// The root element is the string literal that NodejsProjectServersUIManagerImpl also
		// expands in the Servers view, not a server object.
		if (element == "Web Applications") {
			if (imgWebApplications == null) {
				imgWebApplications = WebIcon.lookupByID("ionicons:android-locate", false)
						.createImage(IconColor.blue, 16);
			}
			return imgWebApplications;
		} else if (element instanceof INodejsProjectServer) {
			return NodejsProjectServersUIManager
					.getImage((INodejsProjectServer) element);
		} else if (element instanceof INodejsProject) {
			return IMG_NODEJS_PROJECT_SERVER;
		}
		return null;
	}

	@Override
	public StyledString getStyledText(Object element) {
		if (element == "Web Applications") {
			return new StyledString("Web Applications");
		} else if (element instanceof INodejsProjectServer) {
			INodejsProjectServer server = (INodejsProjectServer) element;
			StyledString result = new StyledString(server.getShortName());
			ServerState state = server.getServerState();

			IProject project = null;
			// getProject may throw; any exception leaves project null, which produces the " <no
			// project>" suffix below.
			try {
				project = server.getProject();
			} catch (Exception e) {
				// Exception ignored
			}

			if (project != null && project.exists()) {
				// Adds the project name only when the short name lacks it, so a server "app" in
				// project "shop" reads "app [shop]".
				if (server.getShortName().contains(project.getName()) == false) {
					result.append(" [" + project.getName() + "]",
							StyledString.DECORATIONS_STYLER);
				}
				if (!project.isAccessible()) {
					result.append(" <project closed>",
							StyledString.COUNTER_STYLER);
				}
			} else {
				result.append(" <no project>", StyledString.COUNTER_STYLER);
			}

			if (IS_MYECLIPSE == false) {
				// do not display server and build state for MyEclipse
				String stateLabel = null;
				String buildLabel = null;
				// The build label is used only for running servers. A started server whose build
				// label is "ok" gets " [Running - ok]", another known state gets just its own
				// label in brackets, and UNKNOWN gets no suffix.
				if (state == ServerState.STARTED) {
					buildLabel = server.getBuildState().getLabel();
				}
				if (state == ServerState.STARTED) {
					stateLabel = "Running";
				} else if (state != ServerState.UNKNOWN) {
					stateLabel = state.getLabel();
				}
				if (stateLabel != null) {
					// MessageFormat ignores arguments that the pattern does not reference, so a
					// null buildLabel with the " [{0}]" pattern is never printed.
					result.append(MessageFormat.format(
							buildLabel != null ? " [{0} - {1}]" : " [{0}]",
							stateLabel, buildLabel),
							StyledString.DECORATIONS_STYLER);
				}
			}

			// The URL suffix is added only for started servers that report a URL, e.g. " @ "
			// followed by the URL.
			if (state == ServerState.STARTED) {
				String url = server.getServerURL();
				if (url != null) {
					result.append(MessageFormat.format(" @ {0}", url),
							StyledString.COUNTER_STYLER);
				}
			}

			return result;
		} else if (element instanceof INodejsProject) {
			return new StyledString(((INodejsProject) element).getName());
		}
		return null;
	}

	@Override
	public String getText(Object element) {
		// Plain text is the styled label with its styles dropped, so both kinds of viewer show the
		// same words.
		StyledString styledText = getStyledText(element);
		return styledText != null ? styledText.toString() : null;
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		if (element instanceof INodejsProjectServer) {
			INodejsProjectServer server = (INodejsProjectServer) element;
			ServerState state = server.getServerState();
			// Column 1 shows a server-state image and column 2 a build-state image. Other columns,
			// other elements and states outside the four listed yield null.
			switch (columnIndex) {
			case 1:
				switch (state) {
				case STARTING:
					return UIDecoratorManager.getCNFUIDecorator()
							.getStateImage(1, "run", 2);
				case STARTED:
					return UIDecoratorManager.getCNFUIDecorator()
							.getStateImage(2, "run", 0);
				case STOPPING:
					return UIDecoratorManager.getCNFUIDecorator()
							.getStateImage(3, "run", 2);
				case STOPPED:
					return UIDecoratorManager.getCNFUIDecorator()
							.getStateImage(4, "run", 0);
				default:
					return null;
				}
			case 2:
				// Build images appear only while the server is STARTED, matching the text rule in
				// getColumnText.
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
				break;
			}
		}
		return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		if (element instanceof INodejsProjectServer) {
			INodejsProjectServer server = (INodejsProjectServer) element;
			ServerState state = server.getServerState();

			IProject project = null;
			try {
				project = server.getProject();
			} catch (Exception e) {
				// Exception ignored
			}

			switch (columnIndex) {
			case 0:
				String name = server.getShortName();
				// Column 0 appends the project name whenever a project was obtained and its name
				// is not already part of the short name, e.g. "app [shop]".
				if (project != null && name.contains(project.getName()) == false) {
					return MessageFormat.format("{0} [{1}]", name,
							project.getName());
				}
				return name;
			case 1:
				// A null or UNKNOWN state gives an empty string rather than null, so the cell is
				// blank.
				return state != null && state != ServerState.UNKNOWN ? state
						.getLabel() : "";
			case 2:
				if (state == ServerState.STARTED) {
					// StringUtils.capitalize upper-cases only the first character, so a label "ok"
					// becomes "Ok".
					return StringUtils.capitalize(server.getBuildState()
							.getLabel());
				}
				break;
			}
		}
		// Non-server elements, unknown columns and build columns for servers that are not started
		// all end here with null.
		return null;
	}
}
