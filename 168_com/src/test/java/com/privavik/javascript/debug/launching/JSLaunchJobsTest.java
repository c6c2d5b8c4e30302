package com.privavik.javascript.debug.launching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.privavik.eclipse.web20.action.OpenWeb20BrowserAction;
import com.privavik.javascript.debug.JSDebugPlugin;
import com.privavik.javascript.debug.ui.editor.NewWebBrowserWizard;
import com.privavik.javascript.debug.ui.launching.JSMainTab;
import com.privavik.javascript.debug.ui.launching.JSTabGroup;

import java.lang.reflect.Proxy;
import java.net.URI;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.swt.widgets.Display;
import org.junit.Test;

/**
 * The JavaScript debugger's jobs as a user starts them: the launch type, the Web 2.0 browser
 * wizard and action all stop at the licence check (the core plug-in is not started here, so it
 * refuses), and the launch dialog offers the URL/project tab.
 */
public class JSLaunchJobsTest {

	@Test
	public void launchIsRefusedByTheLicenceCheckAsADebuggerError() {
		try {
			new JSLaunchConfigurationDelegate().launch(null, "debug", null, null);
			fail("a launch without a licence must not start");
		} catch (CoreException e) {
			IStatus status = e.getStatus();
			assertEquals(IStatus.ERROR, status.getSeverity());
			assertEquals(JSDebugPlugin.MODEL_IDENTIFIER, status.getPlugin());
			assertEquals(JSDebugPlugin.INTERNAL_ERROR, status.getCode());
		}
		assertFalse("no launch is recorded as the running session", JSDebugPlugin.getDefault() != null
				&& JSDebugPlugin.getDefault().isDebuggingJavaScript());
	}

	@Test
	public void browserWizardAndActionOpenNothingWithoutALicence() {
		Display.getDefault(); // a wizard holds its images in the display's registry
		// past the licence check both would ask the (unstarted) plug-in for a browser editor
		assertFalse(new NewWebBrowserWizard().performFinish());
		new OpenWeb20BrowserAction().run(null);
	}

	@Test
	public void aPageInAFolderWithASpaceGetsALaunchURLThatParses() throws Exception {
		IFile page = (IFile) Proxy.newProxyInstance(IFile.class.getClassLoader(), new Class<?>[] { IFile.class },
				(p, m, a) -> m.getName().equals("getLocation") ? new Path("/site/my app/index.html") : null);
		String url = JSLaunchConfigurationDelegate.getLaunchURL(page);
		assertEquals("file:/site/my%20app/index.html", url);
		assertEquals("/site/my app/index.html", new URI(url).getPath());
	}

	@Test
	public void tabGroupOffersTheMainTab() {
		JSTabGroup group = new JSTabGroup();
		group.createTabs(null, "debug");
		ILaunchConfigurationTab[] tabs = group.getTabs();
		assertEquals(1, tabs.length);
		assertTrue(tabs[0] instanceof JSMainTab);
	}
}
