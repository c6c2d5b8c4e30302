/*
 * Defines what each preference-page widget for one Setting must provide. It builds its SWT control
 * under a parent and takes its setting, scope, group, page, element, entry and close listener
 * through setters. It loads and exposes a value and reports dirty and valid state. It can also
 * restore the default, be enabled or disabled, be recolored and be disposed.
 */
package com.privavik.eclipse.code.ui.preferences.controls;

import com.privavik.eclipse.code.core.engine.model.Setting;
import com.privavik.eclipse.code.core.engine.model.SettingsScope;
import com.privavik.eclipse.code.core.engine.model.SettingsToChange;
import com.privavik.eclipse.code.core.engine.model.WorkspaceSettingEntry;
import com.privavik.eclipse.code.ui.preferences.ISettingsCloseListener;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public interface ISettingControl {
	
	Control getControl(Composite parent);
	
	void setGroupName(String groupName);
	
	void setSetting(Setting setting);
	
	void setScope(SettingsScope scope);

	Setting getSetting();

	boolean isDirty();
	
	void initValue(Object value);

	void setSettingToChange(SettingsToChange settingToChange);

	Object getValue();

	boolean isValid();

	void setEnabled(boolean enable);
	
	void dispose();

	void resetDefault();

	void setElement(Object element);

	void setEntry(WorkspaceSettingEntry entry);

	void setPage(PreferencePage page);

	void setColor(Color color);
	
	void setCloseListener(ISettingsCloseListener listener);

}
