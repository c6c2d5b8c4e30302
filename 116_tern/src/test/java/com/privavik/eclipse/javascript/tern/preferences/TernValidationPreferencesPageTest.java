package com.privavik.eclipse.javascript.tern.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.eclipsesource.json.JsonObject;

import tern.eclipse.ide.core.IIDETernProject;
import tern.eclipse.ide.internal.core.resources.IDETernProject;

/** The Tern Validation property page of a Tern project: the severities go to its .tern-project "parseOptions". */
public class TernValidationPreferencesPageTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Shell shell;
	private File dir;
	private IProject project;

	@Before
	public void setUp() throws Exception {
		shell = new Shell(Display.getDefault());
		dir = tmp.newFolder("web");
		project = (IProject) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IProject.class },
				(p, m, args) -> {
					switch (m.getName()) {
					case "getLocation":
						return new Path(dir.getAbsolutePath());
					case "getName":
						return "web";
					case "getFile":
						return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IFile.class },
								(f, fm, fargs) -> null);
					case "equals":
						return p == args[0];
					case "hashCode":
						return System.identityHashCode(p);
					default:
						return null;
					}
				});
	}

	@After
	public void tearDown() {
		shell.dispose();
	}

	/** The property page of the project, as the workbench opens it (no workspace or Tern plug-ins run in these tests). */
	private TernValidationPreferencesPage open(String ternProject) throws Exception {
		Files.write(new File(dir, ".tern-project").toPath(), ternProject.getBytes(StandardCharsets.UTF_8));
		IDETernProject ternProjectOfWeb = new IDETernProject(project);
		ternProjectOfWeb.load();
		TernValidationPreferencesPage page = new TernValidationPreferencesPage() {
			@Override
			protected IIDETernProject getTernProject() {
				return ternProjectOfWeb;
			}

			@Override
			protected IDialogSettings getDialogSettings() {
				return new DialogSettings("test");
			}

			@Override
			protected String getPreferenceNodeQualifier() {
				return "tern.eclipse.ide.core";
			}
		};
		// the platform's preferences service (not running here): no workspace value is stored, so the defaults apply
		page.fPreferencesService = (org.eclipse.core.runtime.preferences.IPreferencesService) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { org.eclipse.core.runtime.preferences.IPreferencesService.class },
				(p, m, args) -> args[2]);
		page.setElement((IAdaptable) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IAdaptable.class },
				(p, m, args) -> "getAdapter".equals(m.getName()) && args[0] == IProject.class ? project : null));
		page.createControl(shell);
		return page;
	}

	private static <T extends Control> T find(Control control, Class<T> type, String buttonText) {
		if (type.isInstance(control) && (buttonText == null || buttonText.equals(((Button) control).getText()))) {
			return type.cast(control);
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				T found = find(child, type, buttonText);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private JsonObject saved() throws Exception {
		return JsonObject.readFrom(new String(Files.readAllBytes(new File(dir, ".tern-project").toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void aChosenSeverityIsWrittenIntoTheProjectsParseOptions() throws Exception {
		TernValidationPreferencesPage page = open("{\"libs\":[\"browser\"]}");
		Button projectSettings = find(page.getControl(), Button.class, "Enable project specific settings");
		Combo pebble = find(page.getControl(), Combo.class, null);
		assertFalse(projectSettings.getSelection());
		assertEquals("Error", pebble.getText());

		projectSettings.setSelection(true);
		pebble.select(2);
		pebble.notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
		assertTrue(page.performOk());

		JsonObject saved = saved();
		assertEquals(0, saved.get("parseOptions").asObject().getInt("pebble-syntax", -1));
		assertEquals("browser", saved.get("libs").asArray().get(0).asString());
	}

	@Test
	public void projectSettingsSwitchedOffDropTheParseOptions() throws Exception {
		TernValidationPreferencesPage page = open("{\"parseOptions\":{\"pebble-syntax\":1}}");
		Button projectSettings = find(page.getControl(), Button.class, "Enable project specific settings");
		assertTrue(projectSettings.getSelection());
		assertEquals("Warning", find(page.getControl(), Combo.class, null).getText());

		projectSettings.setSelection(false);
		assertTrue(page.performOk());
		assertNull(saved().get("parseOptions"));
	}
}
