/*
 * Hosts a swappable content area. The constructor gives the parent and a new child composite fill
 * layouts, and showContent clears the child before the next provider builds into it. trackAction
 * does nothing here, and trackLeaving stores a choice to stop using the editors in
 * configuration-scope preferences.
 */
package com.privavik.eclipse.code.controls;

import com.privavik.eclipse.code.ViperCore;
import com.privavik.eclipse.code.ui.LeavingSurveyResult;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.osgi.service.prefs.BackingStoreException;

public abstract class ControlContainer implements IControlContainer {

	protected Composite container;

	public ControlContainer(Composite content) {
		content.setLayout(setupControlLayout());
		container = new Composite(content, SWT.NONE);
		container.setLayout(setupControlLayout());
	}

	protected FillLayout setupControlLayout() {
		return new FillLayout();
	}

	@Override
	public void showContent(IControlProvider contentProvider) {
		// Late callbacks, such as phone-home results, can arrive after the UI is gone, so a
		// disposed container ignores them.
		if (container.isDisposed()) {
			return;
		}
		// The old provider's controls are disposed first so that only one screen is ever present.
		for (Control control : container.getChildren())
			control.dispose();
		// initContainer comes before createControl so that the provider's actions can call back
		// into this container.
		contentProvider.initContainer(this);
		contentProvider.createControl(container);
		// The arguments force every descendant to recompute its size, because the new controls
		// have not been laid out yet.
		container.layout(true, true);
	}

	public Composite getControl() {
		return container;
	}

	/**
	 * Empty default, so tracking is optional for subclasses.
	 */
	@Override
	public void trackAction(UnlockAction action) {
	}

	@Override
	public void trackLeaving(LeavingSurveyResult content) {
		// Only the trigger for disabling the editors writes preferences. The key ends up false and
		// is flushed so that the choice persists, and a backing-store failure is logged.
		if (content.getTrigger() == LeavingSurveyResult.LeavingTrigger.DisableCodeMixEditors) {
			try {
				trackAction(UnlockAction.DisabledCodeMix);
				IEclipsePreferences preferences = ConfigurationScope.INSTANCE
						.getNode("com.privavik.eclipse.code"); //$NON-NLS-1$
				if (!preferences.getBoolean("useCodeEditors", true)) { //$NON-NLS-1$
					preferences.putBoolean("useCodeEditors", true); //$NON-NLS-1$
				}
				preferences.putBoolean("useCodeEditors", false); //$NON-NLS-1$
				preferences.flush();
			} catch (BackingStoreException e) {
				ViperCore.getDefault().log(e);
			}
		}

	}
}
