/*
 * Preference page with a single checkbox that turns Inline Search on or off. The value is kept as
 * a boolean in a configuration-scope node and defaults to true when unset. createContents loads
 * the current value into the checkbox. performOk writes only a changed value, records a usage
 * metric for the direction of the change, and flushes the node to its backing store.
 */
package com.privavik.eclipse.theming.ui.preferences;

import com.privavik.eclipse.theming.ui.internal.ThemingActivator;
import com.privavik.eclipse.theming.ui.monitor.DevStyleThemeUsageMetricsProvider;
import com.privavik.eclipse.theming.ui.welcome.AdaptStyle;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.osgi.service.prefs.BackingStoreException;

public class InlineSearchPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Both createContents and performOk read this node and key with a default of true, so an
	 * absent value behaves as enabled.
	 */
	private static final String INLINESEARCH_PREF_NODE = "com.privavik.eclipse.inlinesearch";

	private static final String INLINE_SEARCH_ENABLE_STATE = "isInlineSearchEnabled";

	private Button useInlineSearchButton;

	public InlineSearchPreferencePage() {

	}

	@Override
	public void init(IWorkbench workbench) {
	}

	@Override
	protected Control createContents(Composite parent) {
		// top level composite
		Composite area = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginTop = 6;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.verticalSpacing = 15;
		area.setLayout(gridLayout);

		Label label;
		GridData gd;

		label = new Label(area, SWT.WRAP);
		label.setText("Keeping context when coding is improved by DevStyle Inline Search which avoids the modal dialog when working in source.");
		AdaptStyle.setNormalFontSize(label);
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		// The width hint lets the wrapping description compute its wrapped height instead of
		// stretching to one line.
		gd.widthHint = 300;
		label.setLayoutData(gd);

		useInlineSearchButton = new Button(area, SWT.CHECK);
		useInlineSearchButton.setText("Use the Inline Search");
		gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
		useInlineSearchButton.setLayoutData(gd);
		boolean initialState = ConfigurationScope.INSTANCE.getNode(INLINESEARCH_PREF_NODE)
				.getBoolean(INLINE_SEARCH_ENABLE_STATE, true);
		useInlineSearchButton.setSelection(initialState);
		useInlineSearchButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Delegates to the protected hook, which has an empty body in this class.
				toggleControlVisibility();
			}
		});
		return area;
	}

	protected void toggleControlVisibility() {
	}

	@Override
	public boolean performOk() {
		IEclipsePreferences node = ConfigurationScope.INSTANCE.getNode(INLINESEARCH_PREF_NODE);
		// The stored value is read again here rather than the initial checkbox state, so change
		// detection uses what is persisted now.
		boolean inlineSearchEnableState = node.getBoolean(INLINE_SEARCH_ENABLE_STATE, true);
		if (useInlineSearchButton.getSelection() != inlineSearchEnableState) {
			DevStyleThemeUsageMetricsProvider.incrementMetricsCounter(useInlineSearchButton.getSelection()
					? DevStyleThemeUsageMetricsProvider.PATH_ENABLE_INLINE_SEARCH_FROM_PREFERENCES_COUNT
					: DevStyleThemeUsageMetricsProvider.PATH_DISABLE_INLINE_SEARCH_FROM_PREFERENCES_COUNT);
			// The metric is recorded before the value is stored. Example: turning the box off
			// increments PATH_DISABLE_INLINE_SEARCH_FROM_PREFERENCES_COUNT, then writes false.
			node.putBoolean(INLINE_SEARCH_ENABLE_STATE, useInlineSearchButton.getSelection());
			try {
				node.flush();
			} catch (BackingStoreException e) {
				ThemingActivator.getDefault().log(e);
			}
		}
		// Always returns true, so the dialog may close whether or not anything changed or the
		// flush succeeded.
		return true;
	}

}
