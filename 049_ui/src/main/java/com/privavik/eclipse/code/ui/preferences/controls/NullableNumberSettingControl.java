/*
 * Shows a decimal setting that may also hold the text "null" in a bordered text field with a
 * warning decoration. Each edit is checked by SettingsValidationService against the setting's type
 * and its default, given as text. Valid input is stored as either the string "null" or a Double,
 * and its colour shows whether it differs from the default. Invalid input shows the error message
 * and clears the valid flag.
 */
package com.privavik.eclipse.code.ui.preferences.controls;

import com.privavik.eclipse.code.core.util.SettingsValidationService;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class NullableNumberSettingControl extends AbstractTextSettingControl {
	
	@Override
	protected void doCreateSettingControl(Composite parent) {
		
		settingValue = new Text(parent, SWT.BORDER);
		deco = new ControlDecoration(settingValue, SWT.RIGHT | SWT.TOP);
		deco.setImage(image);
		deco.hide();
		
		if (setting.getDefaultValue() != null) {
			// A default that exists is shown through its own string form, so a default of 2.0
			// appears as "2.0".
			settingValue.setText(String.valueOf(setting.getDefaultValue()));
		} else {
			settingValue.setText("null");
		}
		
		GridDataFactory.fillDefaults().applyTo(settingValue);
		
		settingValue.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				deco.hide();
				String inputtedValue = ((Text) e.widget).getText();
				String defaultValue;
				
				// An absent default reaches the validator as the text "null", the same text the
				// field shows for it.
				if (setting.getDefaultValue() == null) {
					defaultValue = "null";
				} else {
					defaultValue = setting.getDefaultValue().toString();
				}
				
				String validationErrors = SettingsValidationService.getInstance().validate(inputtedValue, setting.getType(), null, defaultValue);
				
				if (validationErrors != null) {
					deco.setDescriptionText(validationErrors);
					setColor(invalidColor);
					valid = false;
					deco.show();
				} else {
					// Empty text that passes validation changes nothing, so the previous value and
					// colour stay.
					if (inputtedValue.isEmpty()) {
						return;
					} else {
						
						// Text other than "null" is parsed as a Double, so "2" is stored as 2.0.
						Object o = "null".equals(inputtedValue) ? "null" : Double.valueOf(inputtedValue);
						setValue(o);
						setColor(isDefault(o) ? null : changedColor);
						valid = true;
					}
				}
				
			}
		});
	}
	
	@Override
	protected boolean isDefault(Object object) {
		if (!"null".equals(object)) {
			// A number counts as default only when a default exists and Double.equals matches it:
			// 2.0 matches 2.0, but the string "null" counts as default even when a default exists.
			if (setting.getDefaultValue() == null || !((Double) setting.getDefaultValue()).equals(object)) {
				return false;
			}
		}
		
		return true;
	}
	
	
	@Override
	public void resetDefault() {
		setValue(setting.getDefaultValue());
		setColor(null);
		// The value and the default colour are set before the text because setting the text fires
		// the modify listener, which validates the default text and stores it again.
		settingValue.setText(String.valueOf(setting.getDefaultValue()));
	}
}
