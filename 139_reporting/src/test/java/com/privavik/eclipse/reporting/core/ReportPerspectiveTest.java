package com.privavik.eclipse.reporting.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.junit.Test;

public class ReportPerspectiveTest {

	@Test
	public void laysOutTheReportingFoldersAndAddsTheReportingActions() {
		final List<String> calls = new ArrayList<String>();
		final IFolderLayout folder = (IFolderLayout) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { IFolderLayout.class }, (proxy, method, args) -> {
					calls.add("view " + args[0]);
					return null;
				});
		IPageLayout layout = (IPageLayout) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { IPageLayout.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getEditorArea":
						return "editor";
					case "createFolder":
						calls.add("folder " + args[0] + " " + args[1] + " " + args[3]);
						return folder;
					default:
						calls.add(method.getName() + " " + args[0]);
						return null;
					}
				});

		new ReportPerspective().createInitialLayout(layout);

		assertEquals("folder topLeft " + IPageLayout.LEFT + " editor", calls.get(0));
		assertTrue(calls.contains("folder bottomLeft " + IPageLayout.BOTTOM + " topLeft"));
		assertTrue(calls.contains("folder bottom " + IPageLayout.BOTTOM + " editor"));
		assertTrue(calls.contains("view com.privavik.eclipse.meexplorer.MENavigator"));
		assertTrue(calls.contains("addNewWizardShortcut com.privavik.eclipse.reporting.projectwizard"));
		assertEquals("addActionSet com.privavik.myeclipse.actions.reporting", calls.get(calls.size() - 1));
	}
}
