/*
 * Shows a string setting as a text field about 200 pixels wide that takes the spare horizontal
 * space. Text that is not blank is stored on each edit, marked dirty, and coloured by whether it
 * equals the default. This control uses no validation or decoration.
 */
package com.privavik.eclipse.code.ui.preferences.controls;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class StringSettingControl extends AbstractTextSettingControl {
	
	@Override
	protected void doCreateSettingControl(Composite parent) {
		
    	settingValue = new Text(parent, SWT.BORDER);
    	
    	if (setting.getDefaultValue() != null) {
			// The default must be a String, because it is cast directly.
			settingValue.setText((String) setting.getDefaultValue());
		}
    	
    	settingValue.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).hint(200, SWT.DEFAULT).align(SWT.FILL, SWT.CENTER).create());
    	
    	settingValue.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				String text = ((Text) e.widget).getText();
				
				// blank input is ignored and keeps the previous value
				if (text == null || text.trim().isEmpty()) {
					return;
				}
				
				setValue(text);
				setColor(isDefault(text) ? null : changedColor);
				// The dirty flag is set on every edit that is not blank, even when the text equals
				// the default.
				dirty = true;
			}
		});
	}

}
