/*
 * Builds the setting controls of the preferences UI from classes registered under an extension
 * point. The classes are keyed by type name and loaded once, when the single instance is created.
 * On request, the type stored on the setting is replaced by the lowercased type from the
 * validation service's definition when such a definition exists. A fresh control is then created
 * through reflection and given the setting. Classes that cannot be loaded are logged and skipped,
 * and a failed or unknown lookup returns null.
 */
package com.privavik.eclipse.code.ui.preferences.controls;

import com.privavik.eclipse.code.core.engine.model.Setting;
import com.privavik.eclipse.code.core.util.SettingsValidationService;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.preferences.ISettingsCloseListener;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

public class SettingControlFactory {

	private final static String	CODE_SETTING_CONTROL_EXTENSION_POINT	= "code.setting.control";

	/**
	 * Created eagerly, so the extension registry is read once, when the class is first used.
	 */
	private static SettingControlFactory instance = new SettingControlFactory();

	/**
	 * A type declared by more than one extension keeps the class loaded last, because put replaces
	 * the earlier entry.
	 */
	Map<String, Class<? extends ISettingControl>> availableControls = new HashMap<String, Class<? extends ISettingControl>>();

	public static SettingControlFactory getInstance() {
		return instance;
	}

	@SuppressWarnings("unchecked")
	private SettingControlFactory() {
		IConfigurationElement[] configElements = Platform.getExtensionRegistry().getConfigurationElementsFor(CODE_SETTING_CONTROL_EXTENSION_POINT);
		if (configElements != null) {
			for (IConfigurationElement element : configElements) {
				try {
					String className = element.getAttribute("class");
					String type = element.getAttribute("type");
					Class<? extends ISettingControl> clazz =
						(Class<? extends ISettingControl>) CodeUI.getDefault().getClass().getClassLoader().loadClass(className);
					availableControls.put(type, clazz);
				} catch (ClassNotFoundException e) {
					CodeUI.getDefault().log(e);
				}
			}
		}
	}

	public ISettingControl getControl(Setting setting, ISettingsCloseListener closeListener) {
		try {
			String type = setting.getType();
			com.privavik.eclipse.code.core.extensions.Setting settingDetails =
				SettingsValidationService.getInstance().getSetting(setting.getKey());
			
			if (settingDetails != null) {
				// The registered definition takes precedence; a definition type of "Number" looks
				// up the key "number".
				type = settingDetails.getType().toLowerCase();
			}
			
			Class<? extends ISettingControl> clazz = availableControls.get(type);
			if (clazz == null) {
				return null;
			}
			// Each call makes a new control through the no-argument constructor, and reflection
			// failures below are logged and return null.
			ISettingControl settingControl = clazz.getDeclaredConstructor().newInstance();
			settingControl.setSetting(setting);
			// Only the setting's own type is checked here, not the one that may have been replaced
			// above.
			if ("complex".equals(setting.getType())) {
				settingControl.setCloseListener(closeListener);
			}
			return settingControl;
		} catch (InstantiationException | IllegalAccessException | NoSuchMethodError | IllegalArgumentException
			| InvocationTargetException | NoSuchMethodException | SecurityException e) {
			CodeUI.getDefault().log(e);
			return null;
		}
	}
}
