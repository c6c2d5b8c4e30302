/*
 * Once a DownloadEditorThemeJob is done, looks up the theme for its id. If that theme exists and
 * the page's combo is still alive, it reloads the page's themes, selects the theme and fires a
 * Selection event, so the page reacts as if the user had picked it.
 */
package com.privavik.eclipse.theming.ui.preferences;

import com.privavik.taldalin.ColorTheme;
import com.privavik.taldalin.ColorThemeAPI;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

class EditorThemeJobChangeListener extends JobChangeAdapter {

	final DevStylePreferencesPage.DownloadEditorThemeJob job;
	
	EditorThemeJobChangeListener(DevStylePreferencesPage.DownloadEditorThemeJob job){
		this.job = job;
	}
	
	
	public void done(IJobChangeEvent event) {
		
		final ColorTheme theme = ColorThemeAPI.getInstance().getThemeFromId(job.themeId);
		if (theme == null || job.page.editorColorsComboViewer == null || job.page.editorColorsComboViewer.getCombo().isDisposed()){
			return;
		}
		
		Display display = job.page.editorColorsComboViewer.getCombo().getDisplay();
		// done runs on the job's thread, and SWT widgets may be touched only on the display
		// thread, so the UI work is posted with asyncExec.
		display.asyncExec(new Runnable() {

			@Override
			public void run() {

				job.page.reloadAvailableThemes();
				job.page.editorColorsComboViewer.setSelection(new StructuredSelection(theme));

				job.page.editorColorsComboViewer.getCombo().notifyListeners(SWT.Selection, new Event());
			}
		});
	}	
}
