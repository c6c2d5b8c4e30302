/*
 * Editor panel for starting and stopping the best server for the current file; it is visible only
 * while such a server exists. inputChanged moves the panel's listener registration from the old
 * server to the newly chosen one. createActions shows a text link for the running, starting and
 * stopping states and a play-icon link when the server is stopped. Both links toggle the server
 * and close the panel container. Each server event queues updateActions on the display thread so
 * the controls are rebuilt for the new status.
 */
package com.privavik.eclipse.server.ui.editor.preview;

import com.privavik.eclipse.code.server.ICodeServer;
import com.privavik.eclipse.code.server.ICodeServerListener;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.editor.actions.AbstractGenericPanel;
import com.privavik.eclipse.code.ui.extensions.UIHelper;
import com.privavik.eclipse.code.ui.metrics.ControlPanelMetricsProvider;
import com.privavik.eclipse.code.webicons.WebIcon;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Editor panel to handle running Servers
 */
public class ServePanel extends AbstractGenericPanel implements
		ICodeServerListener {

	/**
	 * The server this panel is registered with as a listener; null hides the panel.
	 */
	private ICodeServer server;


	public ServePanel() {
		super("Serve Application", "serve");
	}

	@Override
	public boolean isVisible() {
		if( server != null ) {
			return true;
		}
		return false;
	}

	@Override
	protected void inputChanged() {
		// Unregisters before replacing, so the previous server no longer calls back into this
		// panel.
		if (server != null) {
			server.removeListener(this);
		}
		server = TargetURLManager.getInstance().getBestServer(file);
		if (server != null) {
			server.addListener(this);
		}
	}

	@Override
	public boolean supportsEditorPanel() {
		return true;
	}

	@Override
	protected String getTitleDecoratorIcon() {
		return "materialdesign:open-in-app";
	}

	@Override
	protected String getTitleDecorationTooltip() {
		return "Open Servers view";
	}

	@Override
	protected void titleDecorationClicked() {
		try {
			// Closes the panel container before opening the Servers view by its view id; a failure
			// to open the view is logged.
			if (container != null)
				container.dispose();
			PlatformUI.getWorkbench().getActiveWorkbenchWindow()
					.getActivePage()
					.showView("org.eclipse.wst.server.ui.ServersView");
		} catch (PartInitException e1) {
			CodeUI.getDefault().log(e1);
		}
	}

	protected String getIconID() {
		return "materialdesign:access-point-network";
	}

	protected void createActions(Composite mainComposite) {
		String buttonText = "";
		String tooltip = null;
	
		// Requires server to be non-null. There is no default branch, so any other status leaves
		// empty text and a null tooltip.
		switch (server.getServerStatus()) {
		case STARTED:
			// In an SWT Link only the text inside <a> is clickable, so just "X" stops the server.
			buttonText = "Running <a>X</a>";
			tooltip = "Stop the running server";
			break;
		case STARTING:
			buttonText = "Starting";
			tooltip = "Server is starting";
			break;
		case STOPPED:
			buttonText = "Start";
			tooltip = "Start server";
			break;
		case STOPPING:
			buttonText = "Stopping";
			tooltip = "Server is stopping";
			break;
		}

		// For example, STARTED gives the text link "Running X", and STOPPED gives a 7x7 play image
		// in linkColor with the text "Start".
		if( server.getServerStatus() != ICodeServer.CodeServerStatus.STOPPED ) {
			Link link = new Link(mainComposite, SWT.NO_FOCUS);
			link.setText(buttonText);
			link.setToolTipText(tooltip);
			link.setFont(UIHelper.getInstance().getNormalFont());
			
			link.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					toggleServer();
					if( container != null ) {
						container.dispose();
					}
				}
			});
			
			GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.CENTER ).applyTo(link);

		} else {
			Image img = WebIcon.lookupByID("fontawesome:play", true).createImage(linkColor, 7, 7);
			createLinkWithImage(mainComposite, img, buttonText, tooltip, () -> {
				toggleServer();
				if( container != null ) {
					container.dispose();
				}			
			});
		}
	}
	
	/**
	 * Entry point for command handlers; unlike the links, it leaves the container open.
	 */
	public void executeByHandler() {
		toggleServer();
	}

	/**
	 * Does nothing without a server; otherwise it records the panel id as a metric and then starts
	 * or stops the server depending on isServerRunning.
	 */
	private void toggleServer() {
		if (server == null) {
			return;
		}

		ControlPanelMetricsProvider.record( this.getID() );

		if (!server.isServerRunning()) {
			server.startServer();
		} else {
			server.stopServer();
		}
	}

	/**
	 * Server listener methods to handle server status changes
	 */
	@Override
	public void serverStarting(ICodeServer server) {
		// updateActions rebuilds widgets, so it is always queued on the display thread, whichever
		// thread raised the event.
		Display.getDefault().asyncExec(() -> updateActions());
	}

	@Override
	public void serverStarted(ICodeServer server) {
		Display.getDefault().asyncExec(() -> updateActions());
	}

	@Override
	public void serverStopping(ICodeServer server) {
		Display.getDefault().asyncExec(() -> updateActions());
	}

	@Override
	public void serverStopped(ICodeServer server) {
		Display.getDefault().asyncExec(() -> updateActions());
	}

}
