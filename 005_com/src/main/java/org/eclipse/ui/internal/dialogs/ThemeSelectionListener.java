package org.eclipse.ui.internal.dialogs;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.e4.ui.css.swt.theme.ITheme;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.preferences.IWorkingCopyManager;

/**
 * Stores the selected theme id in the working copy of the theme preferences
 * and updates the page's message for the dark theme.
 */
public class ThemeSelectionListener implements ISelectionChangedListener {

	private IWorkingCopyManager manager;

	private ViewsPreferencePage page;

	public ThemeSelectionListener(IWorkingCopyManager workingCopyManager, ViewsPreferencePage page) {
		this.manager = workingCopyManager;
		this.page = page;
	}

	public void selectionChanged(SelectionChangedEvent event) {
		StructuredSelection selection = (StructuredSelection) event.getSelection();
		// Expects a non-empty selection whose first element is an ITheme.
		String id = ((ITheme) selection.getFirstElement()).getId();
		IEclipsePreferences node = manager.getWorkingCopy(InstanceScope.INSTANCE.getNode("org.eclipse.e4.ui.css.swt.theme"));
		// The write goes to the working copy, so the stored theme changes only when the manager
		// applies its copies.
		node.put("themeid", id);
		// The message is recomputed on every selection and is true only for the dark theme id.
		// updateDevStyleMessage is added to the page by AddDevStyleToAppearancePage at weave time,
		// so it is looked up at run time.
		try {
			page.getClass().getMethod("updateDevStyleMessage", boolean.class).invoke(page,
					"com.privavik.eclipse.themes.dark".equals(id));
		} catch (ReflectiveOperationException e) {
			// the page was not woven: no message to update
		}
	}

}
