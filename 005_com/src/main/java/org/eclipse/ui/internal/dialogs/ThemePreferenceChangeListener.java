/*
 * Keeps a combo viewer's selection in step with the theme preference. On each change it gets the
 * theme engine for the stored display, finds the theme whose id equals the new value, selects it
 * and reveals it. Nothing happens once the display is disposed or when no id matches.
 */
package org.eclipse.ui.internal.dialogs;

import java.util.List;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.e4.ui.css.swt.internal.theme.ThemeEngine;
import org.eclipse.e4.ui.css.swt.internal.theme.ThemeEngineManager;
import org.eclipse.e4.ui.css.swt.theme.ITheme;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;

/**
 * Listener that selects the matching theme in the combo when the theme
 * preference changes.
 *
 */
public class ThemePreferenceChangeListener implements IEclipsePreferences.IPreferenceChangeListener {

	private ComboViewer comboViewer;
	private Display display;

	public ThemePreferenceChangeListener(final ComboViewer themeIdCombo, final Display display) {
		this.comboViewer = themeIdCombo;
		this.display = display;
	}

	public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event) {
		String newThemeId = (String)event.getNewValue();
		// The engine is looked up by this display, so a disposed display ends the call first.
		if (display.isDisposed()) {
			return;
		}
		ThemeEngine engine = (ThemeEngine)new ThemeEngineManager().getEngineForDisplay(display);
		List<ITheme> themes = engine.getThemes();
		for (ITheme t : themes) {
			// A removed preference gives a null new value, which matches no theme and leaves the
			// selection as it was.
			if (t.getId().equals(newThemeId)) {
				comboViewer.setSelection(new StructuredSelection(t), true);
				break;
			}
		}
	}

}
