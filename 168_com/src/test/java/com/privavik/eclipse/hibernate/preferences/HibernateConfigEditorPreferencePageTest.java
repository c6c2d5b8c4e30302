package com.privavik.eclipse.hibernate.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.HibernatePreferenceInitializer;
import com.privavik.eclipse.hibernate.core.Messages;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.hibernate.eclipse.console.HibernateConsolePlugin;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The Hibernate Config Editor preference page over the plug-ins' stores: it starts at the initializer's
 * defaults, and OK stores the mapping and HQL perspective switches in the stores that their editors read
 * (the HQL one in the console plug-in's).
 */
public class HibernateConfigEditorPreferencePageTest {
	private final PreferenceStore store = new PreferenceStore();
	private final PreferenceStore consoleStore = new PreferenceStore();
	private Shell shell;

	@Before
	public void startPlugins() {
		new HibernateCore() {
			@Override
			public IPreferenceStore getPreferenceStore() {
				return store;
			}
		};
		new HibernateConsolePlugin() {
			@Override
			public IPreferenceStore getPreferenceStore() {
				return consoleStore;
			}
		};
		new HibernatePreferenceInitializer().initializeDefaultPreferences();
		shell = new Shell(Display.getDefault());
	}

	@After
	public void closeShell() {
		shell.dispose();
	}

	/** The radio labelled text inside the group labelled group. */
	private static Button radio(Composite parent, String group, String text) {
		for (Control c : parent.getChildren()) {
			if (c instanceof Group && group.equals(((Group) c).getText())) {
				for (Control b : ((Group) c).getChildren())
					if (b instanceof Button && text.equals(((Button) b).getText()))
						return (Button) b;
			}
			if (c instanceof Composite) {
				Button b = radio((Composite) c, group, text);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	@Test
	public void theSwitchesStartAtPromptAndAreStoredWhereTheirEditorsReadThem() {
		HibernateConfigEditorPreferencePage page = new HibernateConfigEditorPreferencePage();
		page.createControl(shell);
		String mapping = Messages.HibernateConfigEditorPreferencePage_groupbox_open_hibernate_perspective_on_mapping;
		String hql = Messages.HibernateConfigEditorPreferencePage_groupbox_open_hibernate_perspective_on_hql;
		assertTrue(radio(shell, mapping, Messages.HibernateConfigEditorPreferencePage_radio_prompt).getSelection());
		assertTrue(radio(shell, hql, Messages.HibernateConfigEditorPreferencePage_radio_prompt).getSelection());

		for (String[] choice : new String[][] { { mapping, Messages.HibernateConfigEditorPreferencePage_radio_never_open },
				{ hql, Messages.HibernateConfigEditorPreferencePage_radio_always_open } }) {
			Button b = radio(shell, choice[0], choice[1]);
			for (Control other : b.getParent().getChildren())
				((Button) other).setSelection(other == b);
			b.notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
		}
		assertTrue(page.performOk());
		assertEquals(HibernateConfigEditorPreferencePage.NEVER_OPEN_PREF, store.getString("switchperspective"));
		assertEquals(HibernateConfigEditorPreferencePage.ALWAYS_OPEN_PREF, consoleStore.getString("switchperspective_hql"));
		assertEquals("", store.getString("switchperspective_hql"));
		page.dispose();
	}
}
