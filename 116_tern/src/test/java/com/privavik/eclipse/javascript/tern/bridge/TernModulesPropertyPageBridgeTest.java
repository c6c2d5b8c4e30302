package com.privavik.eclipse.javascript.tern.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.eclipsesource.json.JsonObject;

import tern.eclipse.ide.core.TernCorePlugin;

/** The Tern modules page that the JavaScript build path dialog hosts through the bridge. */
public class TernModulesPropertyPageBridgeTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Shell shell = new Shell(Display.getDefault());

	@After
	public void tearDown() {
		shell.dispose();
	}

	/** A workspace project with the Tern nature in the folder (no workspace runs in these tests). */
	private static IProject ternProject(File dir) {
		return (IProject) Proxy.newProxyInstance(IProject.class.getClassLoader(), new Class<?>[] { IProject.class },
				(p, m, args) -> {
					switch (m.getName()) {
					case "getLocation":
						return new Path(dir.getAbsolutePath());
					case "getName":
						return dir.getName();
					case "isAccessible":
					case "hasNature":
						return true;
					case "getFile":
						return Proxy.newProxyInstance(IFile.class.getClassLoader(), new Class<?>[] { IFile.class }, (f, fm, fa) -> null);
					case "equals":
						return p == args[0];
					case "hashCode":
						return System.identityHashCode(p);
					default:
						return null;
					}
				});
	}

	private static Table table(Control control) {
		if (control instanceof Table) {
			return (Table) control;
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				Table found = table(child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static TableItem item(Table table, String text) {
		for (TableItem item : table.getItems()) {
			if (item.getText().equals(text)) {
				return item;
			}
		}
		throw new AssertionError("no module " + text);
	}

	@Test
	public void okWritesTheCheckedModulesIntoTheProject() throws Exception {
		File dir = tmp.newFolder("web");
		File settings = new File(dir, ".tern-project");
		Files.write(settings.toPath(), "{\"libs\":[\"browser\",\"mylib\"],\"plugins\":{\"angular1\":{\"strict\":true}}}".getBytes(StandardCharsets.UTF_8));
		IProject project = ternProject(dir);
		TernCorePlugin.getTernProject(project, true);

		TernModulesPropertyPageBridge page = new TernModulesPropertyPageBridge();
		page.setElement(project);
		page.createContents(shell);
		Table table = table(shell);
		assertTrue(item(table, "Browser").getChecked());
		assertTrue(item(table, "AngularJS 1").getChecked());
		assertFalse(item(table, "jQuery").getChecked());
		assertFalse(page.hasChanges());

		item(table, "Browser").setChecked(false);
		item(table, "jQuery").setChecked(true);
		assertTrue(page.hasChanges());
		assertTrue(page.performOk());

		JsonObject saved = JsonObject.readFrom(new String(Files.readAllBytes(settings.toPath()), StandardCharsets.UTF_8));
		// a library the repository does not know stays
		assertEquals("[\"mylib\",\"jquery\"]", saved.get("libs").toString());
		assertEquals("{\"angular1\":{\"strict\":true}}", saved.get("plugins").toString());
		assertFalse(page.hasChanges());
	}
}
