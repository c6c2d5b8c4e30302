/*
 * Base for settings edited in a single Text field. Subclasses build the field and assign
 * settingValue in doCreateSettingControl, and this class adds title highlighting on hover over
 * either widget and colors the field and title alike. initValue shows a stored value in the
 * changed color. resetDefault writes the default through setValue and shows it, or empty text when
 * the default is null.
 */
package com.privavik.eclipse.code.ui.preferences.controls;

import com.privavik.eclipse.code.ui.common.PlatformUIUtil;
import com.privavik.eclipse.code.ui.util.EclipseThemeColors;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public abstract class AbstractTextSettingControl extends AbstractSettingControl {

	protected Text settingValue;

	protected abstract void doCreateSettingControl(Composite parent);
	
	@Override
	protected void createSettingControl(Composite parent) {
		doCreateSettingControl(parent);
		addTitleHighlightListener();
		settingValue.addMouseTrackListener(new HighlightSettingListener(getTitle()));
	}

	@Override
	public void setColor(Color color) {
		if (color == null && PlatformUIUtil.isEclipseDarkTheme()) {
			color = EclipseThemeColors.getTextColor();
		}
		settingValue.setForeground(color);
		super.setColor(color);
	}

	@Override
	public void initValue(Object value) {
		setValue(value);
		setColor(changedColor);
		settingValue.setText(String.valueOf(value));

	}

	@Override
	public void resetDefault() {
		setValue(setting.getDefaultValue());
		setColor(null);
		settingValue.setText(String.valueOf(setting.getDefaultValue() == null ? "" : setting.getDefaultValue()));
	}

	@Override
	public void setEnabled(boolean enabled) {
		if (!settingValue.isDisposed()) {
			// Runs later on the UI thread, so disposal is checked again inside.
			settingValue.getDisplay().asyncExec(() -> {
				if (!settingValue.isDisposed()) {
					settingValue.setEnabled(enabled);
				}
			});
		}
	}

}
