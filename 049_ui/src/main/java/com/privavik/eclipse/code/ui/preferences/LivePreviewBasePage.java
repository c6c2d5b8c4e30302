/*
 * Edits the preview pane settings: one checkbox and four numeric fields, loaded from the instance
 * preference node into mapChecks and mapNumbers in init. Listeners keep both maps up to date as
 * the user edits, and performOk writes every entry and flushes. Each numeric field's modify
 * listener parses the text and stores only values in range. Otherwise it shows an error decoration
 * and the map keeps the last accepted value. isValid reports the page invalid while any decoration
 * is visible. The side-by-side percentage is stored as a double but handled as an int on the page.
 */
package com.privavik.eclipse.code.ui.preferences;

import com.privavik.eclipse.code.core.CodeCore;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.osgi.service.prefs.BackingStoreException;

public class LivePreviewBasePage extends PreferencePage
		implements IWorkbenchPreferencePage {

	private static final String FOLLOW_EDITOR_SELECTION = "codemix.follow.editor.selection";
	/**
	 * Stored with putDouble and read with getDouble. Every other numeric key uses int.
	 */
	public static final String SIDEBYSIDE_PERCENTAGE = "codemix.sidebyside.percentage";
	/**
	 * Truncated to int in init and performDefaults, giving 50.
	 */
	public static final double SIDEBYSIDE_PERCENTAGE_DEFAULT = 50;
	/**
	 * Inclusive bounds checked by the percentage listener: 20 and 80 are accepted, 19 and 81 are
	 * not.
	 */
	public static final int SIDEBYSIDE_PERCENTAGE_MIN = 20;
	public static final int SIDEBYSIDE_PERCENTAGE_MAX = 80;
	public static final String SIDEBYSIDE_MIN_EDITOR_WIDTH = "codemix.sidebyside.min.editor.width";
	public static final int SIDEBYSIDE_MIN_EDITOR_WIDTH_DEFAULT = 850;
	/**
	 * The listener accepts 500 and any larger value.
	 */
	public static final int SIDEBYSIDE_MIN_EDITOR_WIDTH_MIN = 500;
	public static final String ONHOVER_COLLAPSED = "codemix.onhover.collapsed";
	public static final int ONHOVER_COLLAPSED_DEFAULT = 120;
	/**
	 * Lower bounds for the collapsed and expanded hover widths: the listeners accept values of at
	 * least 50 and 200.
	 */
	public static final int ONHOVER_COLLAPSED_MIN = 50;
	public static final String ONHOVER_EXPANDED = "codemix.onhover.expanded";
	public static final int ONHOVER_EXPANDED_DEFAULT = 600;
	public static final int ONHOVER_EXPANDED_MIN = 200;

	private Button followEditorSelectionCheck;

	/**
	 * Error icon from the JFace field decoration registry, shared by all four decorations.
	 */
	protected Image image = FieldDecorationRegistry.getDefault()
			.getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage();
	private Text sbsPercentage;
	private ControlDecoration sbsPercentageDeco;
	private Text sbsMinWidth;
	private ControlDecoration sbsMinWidthDeco;
	private Text hoverCollapsed;
	private ControlDecoration hoverCollapsedDeco;
	private Text hoverExpanded;
	private ControlDecoration hoverExpandedDeco;
	private Map<String, Boolean> mapChecks = new HashMap<String, Boolean>();
	/**
	 * Last accepted value for each numeric key. Invalid text never reaches this map, so performOk
	 * saves the last good value even while a field shows an error.
	 */
	private Map<String, Integer> mapNumbers = new HashMap<String, Integer>();

	private IEclipsePreferences preferences;

	private final class CheckboxSelectionListener extends SelectionAdapter {
		private String checkKey;
		public CheckboxSelectionListener(String checkKey) {
			this.checkKey = checkKey;
		}
		public void widgetSelected(SelectionEvent e) {
			Button btn = (Button) e.widget;
			mapChecks.put(checkKey, btn.getSelection());
		}
	}

	@Override
	public void init(IWorkbench workbench) {
		preferences = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.code.ui");
		mapChecks.put(FOLLOW_EDITOR_SELECTION,
				preferences.getBoolean(FOLLOW_EDITOR_SELECTION, true));

		mapNumbers.put(ONHOVER_COLLAPSED,
				preferences.getInt(ONHOVER_COLLAPSED, ONHOVER_COLLAPSED_DEFAULT));
		mapNumbers.put(ONHOVER_EXPANDED,
				preferences.getInt(ONHOVER_EXPANDED, ONHOVER_EXPANDED_DEFAULT));
		// The cast truncates the stored double: 33.7 becomes 33.
		mapNumbers.put(SIDEBYSIDE_PERCENTAGE, (int) preferences
				.getDouble(SIDEBYSIDE_PERCENTAGE, SIDEBYSIDE_PERCENTAGE_DEFAULT));
		mapNumbers.put(SIDEBYSIDE_MIN_EDITOR_WIDTH, preferences.getInt(
				SIDEBYSIDE_MIN_EDITOR_WIDTH, SIDEBYSIDE_MIN_EDITOR_WIDTH_DEFAULT));

	}

	@Override
	protected Control createContents(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		container.setLayout(GridLayoutFactory.fillDefaults().create());
		
		Label pageDescription = new Label(container, SWT.WRAP);
		pageDescription.setText("Live Preview in CodeMix provides an enhanced experience to preview applications you are developing. From features like an integrated preview pane alongside your source, to as-you-type change relaying for many common project configurations, Live Preview is built to speed up your development.");
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).hint(200, -1).applyTo(pageDescription);

		Group webPreviewGroup = new Group(container, SWT.NONE);
		webPreviewGroup.setText("Web Preview Pane");
		webPreviewGroup.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).margins(10, 10).equalWidth(false).create());
		webPreviewGroup.setFont(container.getFont());
		GridDataFactory.fillDefaults().grab(true, false).applyTo(webPreviewGroup);
				
		followEditorSelectionCheck = new Button(webPreviewGroup, SWT.CHECK);
		followEditorSelectionCheck.setText("Follow editor selection when possible");
		// Unboxes the value put by init, so init must already have run.
		followEditorSelectionCheck.setSelection(mapChecks.get(FOLLOW_EDITOR_SELECTION));
		followEditorSelectionCheck.addSelectionListener(new CheckboxSelectionListener(FOLLOW_EDITOR_SELECTION));
		followEditorSelectionCheck.setLayoutData(GridDataFactory.fillDefaults().span(2, 1).align(SWT.LEFT, SWT.CENTER).create());
		
		Label sbsMinWidthLabel = new Label(webPreviewGroup, SWT.NONE);
		sbsMinWidthLabel.setText("Show side-by-side if editor width is at least:");
		sbsMinWidthLabel.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).create());
		sbsMinWidth = new Text(webPreviewGroup, SWT.BORDER);
		sbsMinWidth.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).create());
		sbsMinWidth.setText(String.valueOf(mapNumbers.get(SIDEBYSIDE_MIN_EDITOR_WIDTH)));
		sbsMinWidthDeco = new ControlDecoration(sbsMinWidth, SWT.TOP | SWT.RIGHT);
		sbsMinWidthDeco.setDescriptionText(
				"This field can only be a number greater than " + SIDEBYSIDE_MIN_EDITOR_WIDTH_MIN);
		sbsMinWidthDeco.setImage(image);
		// Every decoration starts hidden and the loaded value is not checked here. A stored value
		// out of range shows no error until the field is edited.
		sbsMinWidthDeco.hide();
		sbsMinWidth.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Integer.parseInt throws for empty text, signs-only or non-digit text such as ""
				// or "9a", and the catch treats that as invalid. Example: typing 9, 90, then 900
				// shows the error after 9 and 90. At 900 the listener hides the error and records
				// 900.
				try {
					int value = Integer.parseInt(sbsMinWidth.getText());
					if (value >= SIDEBYSIDE_MIN_EDITOR_WIDTH_MIN) {
						mapNumbers.put(SIDEBYSIDE_MIN_EDITOR_WIDTH, value);
						sbsMinWidthDeco.hide();
					} else {
						sbsMinWidthDeco.show();
					}
				} catch (Throwable e1) {
					sbsMinWidthDeco.show();
				}
			}
		});
		
		Label sbsPercentageLabel = new Label(webPreviewGroup, SWT.NONE);
		sbsPercentageLabel.setText("% of editor for Preview if side-by-side:");
		sbsPercentageLabel.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).create());
		sbsPercentage = new Text(webPreviewGroup, SWT.BORDER);
		sbsPercentage.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).create());
		sbsPercentage.setText(String.valueOf(mapNumbers.get(SIDEBYSIDE_PERCENTAGE)));
		sbsPercentageDeco = new ControlDecoration(sbsPercentage, SWT.TOP | SWT.RIGHT);
		sbsPercentageDeco.setDescriptionText("This field can only be a number between " + SIDEBYSIDE_PERCENTAGE_MIN + " and "
				+ SIDEBYSIDE_PERCENTAGE_MAX);
		sbsPercentageDeco.setImage(image);
		sbsPercentageDeco.hide();
		sbsPercentage.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				try {
					// Example: 85 fails the upper bound, so the decoration shows and the map keeps
					// the previous percentage, such as 50.
					int value = Integer.parseInt(sbsPercentage.getText());
					if (value >= SIDEBYSIDE_PERCENTAGE_MIN
							&& value <= SIDEBYSIDE_PERCENTAGE_MAX) {
						mapNumbers.put(SIDEBYSIDE_PERCENTAGE, value);
						sbsPercentageDeco.hide();
					} else {
						sbsPercentageDeco.show();
					}
				} catch (Throwable e1) {
					sbsPercentageDeco.show();
				}
			}
		});
		
		Label hoverCollapsedLabel = new Label(webPreviewGroup, SWT.NONE);
		hoverCollapsedLabel.setText("Width of browser sneak peek when collapsed:");
		hoverCollapsedLabel.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).create());
		hoverCollapsed = new Text(webPreviewGroup, SWT.BORDER);
		hoverCollapsed.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).create());
		hoverCollapsed.setText(String.valueOf(mapNumbers.get(ONHOVER_COLLAPSED)));
		hoverCollapsedDeco = new ControlDecoration(hoverCollapsed, SWT.TOP | SWT.RIGHT);
		hoverCollapsedDeco.setDescriptionText("This field can only be a number greater than " + ONHOVER_COLLAPSED_MIN);
		hoverCollapsedDeco.setImage(image);
		hoverCollapsedDeco.hide();
		hoverCollapsed.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				try {
					// Same pattern as the other numeric fields: 49 or "abc" shows the error, and
					// 50 is stored.
					int value = Integer.parseInt(hoverCollapsed.getText());
					if (value >= ONHOVER_COLLAPSED_MIN) {
						mapNumbers.put(ONHOVER_COLLAPSED, value);
						hoverCollapsedDeco.hide();
					} else {
						hoverCollapsedDeco.show();
					}
				} catch (Throwable e1) {
					hoverCollapsedDeco.show();
				}
			}
		});
		
		Label hoverExpandedLabel = new Label(webPreviewGroup, SWT.NONE);
		hoverExpandedLabel.setText("Width of browser when expanded on hover:");
		hoverExpandedLabel.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).create());
		hoverExpanded = new Text(webPreviewGroup, SWT.BORDER);
		hoverExpanded.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).create());
		hoverExpanded.setText(String.valueOf(mapNumbers.get(ONHOVER_EXPANDED)));
		hoverExpandedDeco = new ControlDecoration(hoverExpanded, SWT.TOP | SWT.RIGHT);
		hoverExpandedDeco.setDescriptionText("This field can only be a number greater than " + ONHOVER_EXPANDED_MIN);
		hoverExpandedDeco.setImage(image);
		hoverExpandedDeco.hide();
		hoverExpanded.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				try {
					// Same pattern: 199 shows the error, and 200 is stored.
					int value = Integer.parseInt(hoverExpanded.getText());
					if (value >= ONHOVER_EXPANDED_MIN) {
						mapNumbers.put(ONHOVER_EXPANDED, value);
						hoverExpandedDeco.hide();
					} else {
						hoverExpandedDeco.show();
					}
				} catch (Throwable e1) {
					hoverExpandedDeco.show();
				}
			}
		});
		
		return container;
	}

	@Override
	public boolean performOk() {
		for (String checkKey : mapChecks.keySet()) {
			preferences.putBoolean(checkKey, mapChecks.get(checkKey));
		}
		// The percentage is written with putDouble so it matches the getDouble read in init. All
		// other numeric keys are written as int.
		for (String key : mapNumbers.keySet()) {
			if (key.equals(SIDEBYSIDE_PERCENTAGE)) {
				preferences.putDouble(key, mapNumbers.get(key));
			} else {
				preferences.putInt(key, mapNumbers.get(key));
			}
		}
		// If the flush fails, the error is logged and false is returned to the preference dialog
		// instead of true.
		try {
			preferences.flush();
			return true;
		} catch (BackingStoreException e) {
			CodeCore.getDefault().log("Error saving layout preferences", e);
		}
		return false;
	}

	@Override
	protected void performDefaults() {
		// Each checkbox is reset through setDefaultValue so its listener updates mapChecks. Each
		// text field is followed by an explicit Modify notification, so its parsing listener
		// updates mapNumbers and hides the decoration.
		setDefaultValue(followEditorSelectionCheck, true);
		// The cast avoids "50.0", which parseInt would reject and mark invalid.
		sbsPercentage.setText(String.valueOf((int) SIDEBYSIDE_PERCENTAGE_DEFAULT));
		sbsPercentage.notifyListeners(SWT.Modify, new Event());
		sbsMinWidth.setText(String.valueOf(SIDEBYSIDE_MIN_EDITOR_WIDTH_DEFAULT));
		sbsMinWidth.notifyListeners(SWT.Modify, new Event());
		hoverCollapsed.setText(String.valueOf(ONHOVER_COLLAPSED_DEFAULT));
		hoverCollapsed.notifyListeners(SWT.Modify, new Event());
		hoverExpanded.setText(String.valueOf(ONHOVER_EXPANDED_DEFAULT));
		hoverExpanded.notifyListeners(SWT.Modify, new Event());
	}

	@Override
	public boolean isValid() {
		if (!sbsPercentageDeco.isVisible() && !sbsMinWidthDeco.isVisible()
				&& !hoverCollapsedDeco.isVisible()
				&& !hoverExpandedDeco.isVisible()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Sends a synthetic Selection event after setSelection so the checkbox listener records the
	 * value in mapChecks.
	 */
	private void setDefaultValue(Button button, boolean defaultValue) {
		button.setSelection(defaultValue);
		button.notifyListeners(SWT.Selection, new Event());
	}

}
