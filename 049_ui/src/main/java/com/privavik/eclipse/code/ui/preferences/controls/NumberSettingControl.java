/*
 * Shows a plain number setting as a bordered text field with a warning decoration. On each edit
 * SettingsValidationService checks the text against the setting's type and its default. Text that
 * fails shows the error and clears the valid flag. Text that passes and is not empty is parsed as
 * a Double, stored, and coloured by comparison with the default.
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

public class NumberSettingControl extends AbstractTextSettingControl {

	@Override
	protected void doCreateSettingControl(Composite parent) {
		
		settingValue = new Text(parent, SWT.BORDER);
		deco = new ControlDecoration(settingValue, SWT.RIGHT | SWT.TOP);
		deco.setImage(image);
		deco.hide();
		
		if (setting.getDefaultValue() != null) {
			// With no default the field starts empty, and nothing is stored until the user types.
			settingValue.setText(String.valueOf(setting.getDefaultValue()));
		}
		
		GridDataFactory.fillDefaults().applyTo(settingValue);
		
		settingValue.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				deco.hide();
				String inputtedValue = ((Text) e.widget).getText();
				// The default is passed as text, or as null when the setting has none.
				String errorText = SettingsValidationService.getInstance().validate(inputtedValue, setting.getType(), null, setting.getDefaultValue() == null ? null : setting.getDefaultValue().toString());
				
				if (errorText != null) {
					deco.setDescriptionText(errorText);
					setColor(invalidColor);
					valid = false;
					deco.show();
				} else {
					// Empty text that passes validation leaves the stored value, colour and valid
					// flag unchanged.
					if (inputtedValue.isEmpty()) {
						return;
					} else {
						// Text that passes is parsed as a Double, so "5" is stored as 5.0.
						Object o = Double.valueOf(inputtedValue);
						setValue(o);
						setColor(isDefault(o) ? null : changedColor);
						valid = true;
					}
				}
			}
		});
	}

}
