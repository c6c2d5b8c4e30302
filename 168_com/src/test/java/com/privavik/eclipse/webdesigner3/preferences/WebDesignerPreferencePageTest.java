package com.privavik.eclipse.webdesigner3.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.WebDesigner3Plugin;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The Web Designer preference page over the plug-in's store: the two warnings start shown, and a
 * warning switched off is stored as the "always" that the designer and its don't-remind dialogs read.
 */
public class WebDesignerPreferencePageTest {
	private final PreferenceStore store = new PreferenceStore();
	private Shell shell;

	@Before
	public void startPlugin() {
		new WebDesigner3Plugin() {
			@Override
			public IPreferenceStore getPreferenceStore() {
				return store;
			}
		};
		new WebDesignerPreferenceInitializer().initializeDefaultPreferences();
		shell = new Shell(Display.getDefault());
	}

	@After
	public void closeShell() {
		shell.dispose();
	}

	private static Button find(Composite parent, String text) {
		for (Control c : parent.getChildren()) {
			if (c instanceof Button && text.equals(((Button) c).getText()))
				return (Button) c;
			if (c instanceof Composite) {
				Button b = find((Composite) c, text);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	@Test
	public void warningsStartShownAndAWarningSwitchedOffIsRememberedAsAlways() {
		WebDesignerPreferencePage page = new WebDesignerPreferencePage();
		page.createControl(shell);
		Button headChange = find(shell, Messages.WebDesignerPreferencePage_radio_show_warning_message_for_design_refresh);
		Button designUnavailable = find(shell, Messages.WebDesignerPreferencePage_radio_show_warning_when_design_not_available);
		Button manual = find(shell, Messages.WebDesignerPreferencePage_check_refresh_manually);
		assertTrue(headChange.getSelection());
		assertTrue(designUnavailable.getSelection());
		assertFalse(manual.getSelection());

		headChange.setSelection(false);
		manual.setSelection(true);
		assertTrue(page.performOk());
		assertEquals("always", store.getString(WebDesignerPreferences.HEAD_CHANGE_MSG_KEY));
		assertEquals("prompt", store.getString(WebDesignerPreferences.SHOW_DESIGN_UNAVAILABLE_WARNING));
		assertTrue(store.getBoolean(WebDesignerPreferences.RESYNC_MANUALLY));
		page.dispose();
	}

	@Test
	public void aWarningTheDialogWasToldNeverToShowAgainLoadsSwitchedOff() {
		store.setValue(WebDesignerPreferences.SHOW_DESIGN_UNAVAILABLE_WARNING, "never");
		class Page extends WebDesignerPreferencePage {
			void restoreDefaults() {
				performDefaults();
			}
		}
		Page page = new Page();
		page.createControl(shell);
		assertFalse(find(shell, Messages.WebDesignerPreferencePage_radio_show_warning_when_design_not_available).getSelection());
		page.restoreDefaults();
		assertTrue(find(shell, Messages.WebDesignerPreferencePage_radio_show_warning_when_design_not_available).getSelection());
		page.dispose();
	}
}
