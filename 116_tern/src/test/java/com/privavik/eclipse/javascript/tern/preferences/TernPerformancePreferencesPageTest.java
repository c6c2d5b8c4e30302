package com.privavik.eclipse.javascript.tern.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import org.eclipse.core.internal.preferences.EclipsePreferences;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TernPerformancePreferencesPageTest {

	private static final String NODE = "tern.eclipse.ide.core";

	private Shell shell;
	/** The workspace settings (no OSGi preference service runs in these tests). */
	private final EclipsePreferences workspace = new EclipsePreferences();
	private final IScopeContext scope = new IScopeContext() {
		public String getName() {
			return "instance";
		}

		public IEclipsePreferences getNode(String qualifier) {
			return (IEclipsePreferences) workspace.node(qualifier);
		}

		public IPath getLocation() {
			return null;
		}
	};

	@Before
	public void setUp() {
		shell = new Shell(Display.getDefault());
	}

	@After
	public void tearDown() {
		shell.dispose();
	}

	/** The page as the preference dialog shows it (the Tern core plug-in, which names its node, is not started here). */
	private TernPerformancePreferencesPage open() throws Exception {
		TernPerformancePreferencesPage page = new TernPerformancePreferencesPage() {
			@Override
			protected String getPreferenceNodeQualifier() {
				return NODE;
			}

			@Override
			protected IScopeContext[] createPreferenceScopes() {
				return new IScopeContext[] { scope };
			}
		};
		// the platform's preferences service (not running here): the first scope that holds a key gives its value
		IPreferencesService lookup = (IPreferencesService) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IPreferencesService.class }, (p, m, args) -> {
					for (IScopeContext context : (IScopeContext[]) args[3]) {
						String value = context.getNode((String) args[0]).get((String) args[1], null);
						if (value != null) {
							return m.getReturnType() == int.class ? Integer.valueOf(value) : value;
						}
					}
					return args[2];
				});
		Field service = TernPerformancePreferencesPage.class.getDeclaredField("fPreferencesService");
		service.setAccessible(true);
		service.set(page, lookup);
		page.createControl(shell);
		return page;
	}

	private static Button button(Control control, String text) {
		if (control instanceof Button && text.equals(((Button) control).getText())) {
			return (Button) control;
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				Button found = button(child, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static Text text(Control control) {
		if (control instanceof Text) {
			return (Text) control;
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				Text found = text(child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void okStoresTheContentScopeAndADisabledTimeoutAsZero() throws Exception {
		TernPerformancePreferencesPage page = open();
		Control control = page.getControl();
		assertTrue(button(control, "Entire project").getSelection());
		assertEquals("30", text(control).getText());

		button(control, "Entire project").setSelection(false);
		button(control, "Current file").setSelection(true);
		button(control, "Enable content assist timeout").setSelection(false);
		assertTrue(page.performOk());

		IEclipsePreferences node = scope.getNode(NODE);
		assertEquals("CURRENT_FILE", node.get("contentScope", null));
		assertEquals("0", node.get("requestTimeout", null));
		assertEquals(1, node.getInt("qualityLevel", -1));

		// opened again: the timeout is off, and its field offers 30 seconds for when it is switched on
		Control again = open().getControl();
		assertTrue(button(again, "Current file").getSelection());
		assertFalse(button(again, "Enable content assist timeout").getSelection());
		assertEquals("30", text(again).getText());
	}

	@Test
	public void anUnknownStoredScopeShowsTheDefaultAndAStoredTimeoutIsShown() throws Exception {
		IEclipsePreferences node = scope.getNode(NODE);
		node.put("contentScope", "EVERYTHING");
		node.put("requestTimeout", "45");
		Control control = open().getControl();
		assertTrue(button(control, "Entire project").getSelection());
		assertTrue(button(control, "Enable content assist timeout").getSelection());
		assertEquals("45", text(control).getText());
	}
}
