package com.privavik.eclipse.code.ui.preferences.controls;

import com.privavik.eclipse.code.core.extensions.Setting;
import com.privavik.eclipse.code.core.util.SettingsValidationService;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Edits a setting that names an executable, in a text field checked on every change against the
 * setting's details from SettingsValidationService. Invalid text shows a decoration with the
 * service's message, uses the invalid colour, sets valid to false and keeps the last stored value.
 * Valid non-empty text is stored and coloured against the programmatic default. Valid empty text
 * changes nothing. The starting text is the programmatic default, or an empty string when there is
 * none.
 */
public class ExecutableSettingControl extends AbstractTextSettingControl {
	
	/**
	 * Looked up once when the control is created, and used for both validation and the default.
	 */
	private Setting settingDetails;
	private String defaultValue;

	@Override
	protected void doCreateSettingControl(Composite parent) {
		settingValue = new Text(parent, SWT.BORDER);
		deco = new ControlDecoration(settingValue, SWT.RIGHT | SWT.TOP);
		deco.setImage(image);		
		settingDetails = SettingsValidationService.getInstance().getSetting(setting.getKey());
		
		settingValue.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				// Hidden first so that a message from earlier invalid input does not linger.
				deco.hide();
				String input = ((Text)e.widget).getText();	
				String result = SettingsValidationService.getInstance().validate(settingDetails, input);
				if (result != null) {
					deco.setDescriptionText(result);
					setColor(invalidColor);
					valid = false;
					deco.show();
				} else {
					// Valid but empty text leaves the stored value and colour as they were.
					if (input.isEmpty()) {
						return;
					}
					setValue(input);
					setColor(isDefault(input) ? null : changedColor);	
					valid = true;
				}
			}
		});
		
		// Set after the listener is added, so the initial text goes through the same validation as
		// typed text.
		defaultValue = settingDetails.getProgrammaticDefault() == null ? "" : settingDetails.getProgrammaticDefault();
		settingValue.setText(defaultValue);
		GridDataFactory.fillDefaults().applyTo(settingValue);
	}
	
	@Override
	protected boolean isDefault(Object object) {
		// Compares with the programmatic default itself, not with the empty-string fallback.
		return object.equals(settingDetails.getProgrammaticDefault());
	}
	
	@Override
	public void resetDefault() {
		// Stores the fallback default, then resets the text, which runs the modify listener again.
		setValue(defaultValue);
		setColor(null);
		settingValue.setText(defaultValue);
	}	
	
	@Override
	public void setEnabled(boolean enabled) {
		if (!settingValue.isDisposed()) {
			settingValue.getDisplay().asyncExec(() -> { if (!settingValue.isDisposed()) { settingValue.setEnabled(enabled); } });
		}
	}
}
