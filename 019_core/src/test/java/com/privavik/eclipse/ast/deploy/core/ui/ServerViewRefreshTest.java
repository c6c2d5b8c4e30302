package com.privavik.eclipse.ast.deploy.core.ui;

import static org.junit.Assert.assertEquals;

import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.core.IAppServer;

import java.lang.reflect.Proxy;

import org.eclipse.debug.core.ILaunch;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * The server view hands its viewer to EASIECore (as ServerTreeViewer does), which refreshes it
 * when a server starts or stops.
 */
public class ServerViewRefreshTest {

	@Test
	public void startingAndStoppingAServerRefreshesTheServerView() {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		final int[] refreshes = { 0 };
		TreeViewer viewer = new TreeViewer(shell) {
			public void refresh() {
				refreshes[0]++;
			}
		};
		IAppServer server = (IAppServer) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { IAppServer.class },
				(proxy, method, args) -> method.getName().equals("hashCode") ? 7 : method.getName().equals("equals") ? proxy == args[0] : null);
		ILaunch launch = (ILaunch) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { ILaunch.class },
				(proxy, method, args) -> null);
		EASIECore core = EASIECore.getDefault();
		core.setServerTreeViewer(viewer);
		try {
			core.getServerLaunchMap().put(server, launch);
			core.getServerLaunchMap().remove(server);
			while (display.readAndDispatch()) {
			}
			assertEquals(2, refreshes[0]);
		} finally {
			core.setServerTreeViewer(null);
			shell.dispose();
		}
	}
}
