package com.privavik.eclipse.javascript.tern.action;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISources;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.services.IServiceLocator;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tern.eclipse.ide.core.TernCorePlugin;

public class JavaScriptModulesContibutionItemsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> type, java.lang.reflect.InvocationHandler handler) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, handler);
	}

	/** A workspace project with the Tern nature in the folder (no workspace runs in these tests). */
	private static IProject ternProject(File dir) {
		return proxy(IProject.class, (p, m, args) -> {
			switch (m.getName()) {
			case "getLocation":
				return new Path(dir.getAbsolutePath());
			case "getName":
				return dir.getName();
			case "isAccessible":
			case "hasNature":
				return true;
			case "getFile":
				return proxy(IFile.class, (f, fm, fargs) -> null);
			case "equals":
				return p == args[0];
			case "hashCode":
				return System.identityHashCode(p);
			default:
				return null;
			}
		});
	}

	/** The menu that the items fill when the project is the one selected. */
	private static Menu fill(IProject project, Shell shell) {
		IAdaptable element = proxy(IAdaptable.class, (p, m, args) -> "getAdapter".equals(m.getName()) ? project : null);
		IEvaluationContext state = proxy(IEvaluationContext.class, (p, m, args) -> ISources.ACTIVE_CURRENT_SELECTION_NAME.equals(args[0])
				? new StructuredSelection(element) : null);
		IHandlerService handlers = proxy(IHandlerService.class, (p, m, args) -> "getCurrentState".equals(m.getName()) ? state : null);
		IServiceLocator locator = proxy(IServiceLocator.class, (p, m, args) -> args[0] == IHandlerService.class ? handlers : null);

		JavaScriptModulesContibutionItems items = new JavaScriptModulesContibutionItems();
		items.initialize(locator);
		// as the workbench shows it: a menu manager fills the menu each time it opens
		MenuManager manager = new MenuManager();
		manager.add(items);
		Menu menu = manager.createContextMenu(shell);
		manager.update(true);
		manager.update(true);
		return menu;
	}

	private static List<String> texts(MenuItem[] items) {
		List<String> texts = new ArrayList<String>();
		for (MenuItem item : items) {
			texts.add(item.getText());
		}
		return texts;
	}

	@Test
	public void theMenuOffersTheMainModulesTheProjectLacksWithVersionsAsASubmenu() throws Exception {
		File dir = tmp.newFolder("web");
		Files.write(new File(dir, ".tern-project").toPath(), "{\"libs\": [\"browser\", \"ecma5\"], \"plugins\": {\"yui3\": {}}}".getBytes());
		TernCorePlugin.getDefault(); // the Tern core plug-in is loaded: its resources manager finds the projects
		Shell shell = new Shell(Display.getDefault());
		try {
			MenuItem[] items = fill(ternProject(dir), shell).getItems();

			assertEquals(List.of("Install AngularJS support", "Install AlloyUI support", "Install Dojo Toolkit support",
					"Install jQuery support", "Install Underscore support", ""), texts(items));
			assertEquals(SWT.SEPARATOR, items[5].getStyle() & SWT.SEPARATOR);
			assertEquals("jquery", items[3].getData("MODULENAME"));
			assertNull(items[3].getMenu());
			MenuItem[] versions = items[2].getMenu().getItems();
			assertEquals(List.of("1.6", "1.9"), texts(versions));
			assertArrayEquals(new Object[] { "dojotoolkit_1.6", "dojotoolkit_1.9" },
					new Object[] { versions[0].getData("MODULENAME"), versions[1].getData("MODULENAME") });
		} finally {
			shell.dispose();
		}
	}

	@Test
	public void aProjectWithEveryMainModuleGetsNoItems() throws Exception {
		File dir = tmp.newFolder("full");
		Files.write(new File(dir, ".tern-project").toPath(), ("{\"libs\": [\"browser\", \"ecma5\", \"jquery\", \"underscore\"],"
				+ " \"plugins\": {\"angular1\": {}, \"aui2\": {}, \"dojotoolkit_1.9\": {}, \"yui3\": {}}}").getBytes());
		TernCorePlugin.getDefault();
		Shell shell = new Shell(Display.getDefault());
		try {
			assertEquals(0, fill(ternProject(dir), shell).getItemCount());
		} finally {
			shell.dispose();
		}
	}
}
