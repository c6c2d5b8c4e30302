/*
 * Edits an integer setting in a bordered text field; default and initial values arrive as Double
 * and are shown truncated by intValue, so a default of 4.0 displays as 4. A modify listener
 * validates each edit through the shared validation service. On error it shows the right-top
 * decoration with the message and applies the invalid color. On success it stores the parsed
 * Integer and colors the field unless the value equals the default.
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

public class IntegerSettingControl extends AbstractTextSettingControl {

	@Override
	protected void doCreateSettingControl(Composite container) {
		settingValue = new Text(container, SWT.BORDER);

		deco = new ControlDecoration(settingValue, SWT.RIGHT | SWT.TOP);
		deco.setImage(image);
		deco.hide();

		if (setting.getDefaultValue() != null) {
			settingValue
					.setText(String.valueOf(((Double) setting.getDefaultValue()).intValue()));
		}

		GridDataFactory.fillDefaults().applyTo(settingValue);
		settingValue.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				deco.hide();
				String input = ((Text) e.widget).getText();
				String result = SettingsValidationService.getInstance()
						.validate(input, setting.getType(), null,
								setting.getDefaultValue() != null
										? setting.getDefaultValue().toString()
										: null);

				if (result != null) {
					deco.setDescriptionText(result);
					setColor(invalidColor);
					valid = false;
					deco.show();
				} else if (input.isEmpty()) {
					// Empty text that passed validation returns early, leaving the stored value,
					// color and valid flag as they were.
					return;
				} else {
					Integer value = Integer.valueOf(input);
					setColor(isDefault(value) ? null : changedColor);
					setValue(value);
					valid = true;
				}
			}
		});
	}

	/**
	 * Compares by int value: with a default of 4.0, an input of 4 counts as default and gets no
	 * color, while 5 gets the changed color; a null default never matches.
	 */
	protected boolean isDefault(Integer object) {
		if (setting.getDefaultValue() != null
				&& ((Double) setting.getDefaultValue()).intValue() == object) {
			return true;
		}
		return false;
	}

	@Override
	public void initValue(Object value) {
		// The value is stored and colored before the text is set; a text change from setText runs
		// the modify listener above, which can then replace the value with the parsed Integer and
		// recompute the color.
		setValue(value);
		setColor(changedColor);
		if (value != null) {
			settingValue.setText(String.valueOf(((Double) value).intValue()));
		}
	}

	@Override
	public void resetDefault() {
		setValue(setting.getDefaultValue());
		setColor(null);
		if (setting.getDefaultValue() != null) {
			settingValue
					.setText(String.valueOf(((Double) setting.getDefaultValue()).intValue()));
		}
	}

}
