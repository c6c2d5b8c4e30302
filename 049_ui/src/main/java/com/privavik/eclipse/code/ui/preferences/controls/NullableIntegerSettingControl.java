/*
 * Shows an integer setting that may also hold the text "null" in a bordered text field, with a
 * warning decoration beside it. The default is read as a double and cut to an int, both for
 * display and for comparison. SettingsValidationService checks every edit. A failed check shows
 * the decoration and clears the valid flag. Passing text that is not empty is stored either as the
 * string "null" or as an Integer, and it is coloured by whether it matches the default.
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

public class NullableIntegerSettingControl extends AbstractTextSettingControl {
	
	@Override
	protected void doCreateSettingControl(Composite parent) {
		
		settingValue = new Text(parent, SWT.BORDER);
		// The decoration starts hidden and is shown only while the text fails validation.
		deco = new ControlDecoration(settingValue, SWT.RIGHT | SWT.TOP);
		deco.setImage(image);
		deco.hide();
		
		if (setting.getDefaultValue() != null) {
			// The default is cast through double, then int, so any fraction is dropped: a default
			// of 3.0 appears as 3.
			settingValue.setText(String.valueOf((int) ((double) setting.getDefaultValue())));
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
				
				// The validator gets the default as text, with "null" used when the setting has no
				// default.
				if (setting.getDefaultValue() == null) {
					defaultValue = "null";
				} else {
					defaultValue = setting.getDefaultValue().toString();
				}
				
				// A result that is not null is the error message shown in the decoration tooltip;
				// null means the text passed.
				String validationErrors = SettingsValidationService.getInstance().validate(inputtedValue, setting.getType(), null, defaultValue);
				
				if (validationErrors != null) {
					deco.setDescriptionText(validationErrors);
					setColor(invalidColor);
					valid = false;
					deco.show();
				} else {
					// Empty text that passes validation leaves the stored value, the colour and
					// the valid flag as they were.
					if (inputtedValue.isEmpty()) {
						return;
					} else {
						// The text "null" is stored as a string, not as a Java null; any other
						// text is parsed as an Integer.
						Object o = "null".equals(inputtedValue) ? "null" : Integer.valueOf(inputtedValue);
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
		// The string "null" always counts as default. A number matches only when a default exists
		// and its truncated int is equal, so a default of 4.0 with input 4 returns true.
		if (!"null".equals(object)) {
			if (setting.getDefaultValue() == null) {
				return false;
			} else {
				if (((int) (double) setting.getDefaultValue()) != ((int) object)) {
					return false;
				}
			}
		}
		
		return true;
	}

	@Override
	public void initValue(Object o) {
		setValue(o);
		// The value is marked as changed without comparing it to the default. Setting the text
		// then fires the modify listener, which validates the value and stores it again.
		setColor(changedColor);
		settingValue.setText(String.valueOf((int) (double) o));
	}
}
