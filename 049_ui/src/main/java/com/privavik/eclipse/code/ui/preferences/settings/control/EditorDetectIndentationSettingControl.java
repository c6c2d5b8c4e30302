/*
 * Edits an indentation setting through a read-only combo with three modes. The setting's own value
 * is a boolean that is true only for the "Detect Indentation" mode. A separate boolean preference,
 * stored in workspace or project scope, records the CodeMix mode. The Eclipse mode is the case
 * where both are false. initValue must run before any selection or reset, because it loads the
 * preference node that both of them write to.
 */
package com.privavik.eclipse.code.ui.preferences.settings.control;

import com.privavik.eclipse.code.core.engine.model.WorkspaceSettingEntry;
import com.privavik.eclipse.code.ui.common.PlatformUIUtil;
import com.privavik.eclipse.code.ui.preferences.controls.AbstractSettingControl;
import com.privavik.eclipse.code.ui.util.EclipseThemeColors;

import java.util.Arrays;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class EditorDetectIndentationSettingControl extends AbstractSettingControl {

	private final static String TAB_INDENTATION_PREF = "editor.codemix.indentation.tab.setting";
    
	private Combo comboControl;
	/**
	 * This flag is read from preferences in loadPreferences and, when true, makes initValue select
	 * the CodeMix mode.
	 */
	private boolean codemixIndent;
	/**
	 * This stays null until loadPreferences runs.
	 */
	private IEclipsePreferences preferences;

	private enum IndentationMode {
		/**
		 * Combo items are added in declaration order, so an item's index equals the enum ordinal
		 * used by select.
		 */
		AUTO("Detect Indentation"), ECLIPSE("Use Eclipse Tab Settings"), CODEMIX("Use CodeMix Tab Settings");

		private String label;

		IndentationMode(String label) {
			this.label = label;
		}

		public String getLabel() {
			return label;
		}

		public static IndentationMode byLabel(String label) {
			for (IndentationMode mode : IndentationMode.values()) {
				if (mode.getLabel().equals(label)) {
					return mode;
				}
			}
			// Unknown text, such as an empty combo with nothing selected, falls back to ECLIPSE.
			return ECLIPSE;
		}
	}
	
	@Override
	public Control getControl(Composite parent) {
		
		// Two equal columns hold the title and the combo inside a new composite.
		GridLayout layout = GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(true).create();
		layout.verticalSpacing = 3;
		layout.marginRight = 8;
		parent = new Composite(parent, SWT.NONE);
		parent.setLayout(layout);
        parent.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
        
        createTitle(parent, "Tab Settings:");
        createSettingControl(parent);
        addTitleHighlightListener();
		// Only the combo is returned, not the wrapping composite.
		return comboControl;
	}
	
	// workspace preferences when no project element is set, project preferences otherwise
	private void loadPreferences() {
		preferences = null;
        if (element == null) {
            preferences = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.code.ui");
        } else if (element != null) {
            // The element is cast to IProject, so it must be a project.
            preferences = new ProjectScope((IProject) element).getNode("com.privavik.eclipse.code.ui");
        }
        
        codemixIndent = preferences.getBoolean(TAB_INDENTATION_PREF, false);
	}
	
	@Override
	protected void createSettingControl(Composite parent) {
		comboControl = new Combo(parent, SWT.READ_ONLY);
		Arrays.stream(IndentationMode.values()).forEach(mode -> comboControl.add(mode.getLabel()));
		comboControl.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IndentationMode mode = IndentationMode.byLabel(comboControl.getText());
				// The boolean setting is true only for AUTO; the CODEMIX preference is written
				// separately below.
				setValue(mode == IndentationMode.AUTO);
				setColor(isDefault(mode == IndentationMode.AUTO) ? null : changedColor);
				dirty = true;
				// Choosing any mode but CODEMIX writes false to the preference, so the next
				// initValue picks between AUTO and ECLIPSE from the setting value.
				preferences.putBoolean(TAB_INDENTATION_PREF, mode == IndentationMode.CODEMIX);
			}
		});
		GridDataFactory.fillDefaults().applyTo(comboControl);
		GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.CENTER).applyTo(comboControl);
	}
	
	@Override
    protected boolean isDefault(Object object) {
        // A null value counts as the default.
        object = (object == null) ? setting.getDefaultValue() : object;
        return object.equals(setting.getDefaultValue());
    }
	
	@Override
    protected void setValue(Object value) {
        super.setValue(value);
    }
	
	@Override
    public void setColor(Color color) {
    	if (color == null && PlatformUIUtil.isEclipseDarkTheme()) {
    		// In the dark theme a null colour becomes the theme's text colour rather than the
    		// platform default.
    		color = EclipseThemeColors.getTextColor();
    	}
        comboControl.setForeground(color);
        super.setColor(color);
    }
	
	public void initValue(Map<String, Object> settings, WorkspaceSettingEntry optionals) {
		loadPreferences();
		Object detectIndentaion = settings.get(setting.getKey());
		IndentationMode currentMode = null;
		// The CodeMix preference wins over the stored setting value. A missing value or a true
		// value means AUTO, and anything else, such as false, means ECLIPSE.
		if (codemixIndent) {
			currentMode = IndentationMode.CODEMIX;
		} else if (detectIndentaion == null || (detectIndentaion instanceof Boolean && (boolean) detectIndentaion)) {
			currentMode = IndentationMode.AUTO;
		} else {
			currentMode = IndentationMode.ECLIPSE;
		}
		comboControl.select(currentMode.ordinal());
		// The raw value is stored, including null, and isDefault treats null as the default.
		setValue(detectIndentaion);
        setColor(isDefault(detectIndentaion) ? null : changedColor);
    }
	
	@Override
	public void resetDefault() {
		setValue(setting.getDefaultValue());
        setColor(null);
        comboControl.select(IndentationMode.AUTO.ordinal());
        // This clears the CodeMix preference so that the selected AUTO mode matches the stored
        // state.
        preferences.putBoolean(TAB_INDENTATION_PREF, false);
	}

	@Override
	public void setEnabled(boolean enabled) {
		if(!comboControl.isDisposed()) {
			// The change runs later on the UI thread, so disposal is checked again inside the
			// runnable, because the combo may be disposed in between.
			comboControl.getDisplay().asyncExec(() -> { if (!comboControl.isDisposed()) { comboControl.setEnabled(enabled); } });
		}
	}
	
	public boolean isCodeMixIndentationEnabled() {
		// This reads the current combo selection, not the stored preference.
		if (IndentationMode.byLabel(comboControl.getText()) == IndentationMode.CODEMIX) {
			return true;
		}
		return false;
	}
}
