/*
 * Switches the workbench to a given CSS theme on the UI thread and then closes a progress shell.
 * The job looks up the theme engine for its display and calls setTheme only when the active
 * theme's id differs from the requested one. It disposes the shell whether or not the switch
 * succeeded.
 */
package com.privavik.eclipse.theming.ui.util;

import com.privavik.eclipse.theming.ui.internal.ThemingActivator;

import java.util.Objects;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.e4.ui.css.swt.internal.theme.ThemeEngine;
import org.eclipse.e4.ui.css.swt.internal.theme.ThemeEngineManager;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.progress.UIJob;

public class ApplyThemeJob extends UIJob {
	/**
	 * The shell shown while the theme is applied. It is disposed at the end of every run.
	 */
	Shell progressShell;

	private String themeId;

	public ApplyThemeJob(Shell progressShell, String themeId) {
		super("Refreshing workbench");
		this.themeId = themeId;
		// As a system job it runs without a progress dialog or any user-visible progress entry.
		setUser(false);
		setSystem(true);
		this.progressShell = progressShell;
	}

	@Override
	public IStatus runInUIThread(IProgressMonitor monitor) {

		// refresh
		try {
			// Wakes the current display's event loop in case it is sleeping.
			Display.getCurrent().wake();
			ThemeEngine engine = (ThemeEngine) new ThemeEngineManager()
					.getEngineForDisplay(getDisplay());
			// Objects.equals tolerates a null id on either side, and re-applying the theme that is
			// already active is skipped.
			if (!Objects.equals(engine.getActiveTheme().getId(), themeId)) {
				engine.setTheme(themeId, true);
			}
		} catch (SWTException e) {
			ThemingActivator.getDefault().log(e);
		}

		try {
			progressShell.dispose();
		} catch (Exception e) {
			// A failure while disposing is logged only if the shell is still alive. If it ended up
			// disposed anyway, the exception is ignored.
			if (!progressShell.isDisposed()) {
				ThemingActivator.getDefault().log(e);
			}
		}
		return Status.OK_STATUS;
	}

}
