/*
 * Shows the standard template editor for Spring XML templates, wired to the plugin's preference
 * store, template store and context registry, with the formatter option hidden.
 */
package com.privavik.eclipse.springframework.port;

import com.privavik.eclipse.springframework.Messages;
import com.privavik.eclipse.springframework.SpringframeworkPlugin;

import org.eclipse.ui.texteditor.templates.TemplatePreferencePage;

/**
 * Preference page for the Spring XML templates.
 */

public class BeanTemplatePreferencePage extends TemplatePreferencePage {

	public BeanTemplatePreferencePage() {
		SpringframeworkPlugin plugin= SpringframeworkPlugin.getDefault();
		setPreferenceStore(plugin.getPreferenceStore());
		setTemplateStore(plugin.getTemplateStore());
		setContextTypeRegistry(plugin.getTemplateContextRegistry());
		
		setMessage(Messages.BeanTemplatePreferencePage_preferencePage_Spring_Beans_XML_Templates);
	}
	
	/*
	 * @see org.eclipse.ui.texteditor.templates.AbstractTemplatePreferencePage#isShowFormatterSetting()
	 */
	protected boolean isShowFormatterSetting() {
		return false;
	}


	/*
	 * @see org.eclipse.jface.preference.IPreferencePage#performOk()
	 */
	public boolean performOk() {
		// Saves the plugin preferences after the inherited save so template changes persist, and
		// returns the inherited result unchanged.
		boolean ok= super.performOk(); 
		SpringframeworkPlugin.getDefault().savePluginPreferences();
		return ok;
	}
}
