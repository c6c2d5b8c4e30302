/*
 * Configures the shared new-file wizard for Vue single-file components with the "vue" extension
 * and Vue image. Its hook overrides are public, like those of the JSON and React wizards.
 */
package com.privavik.eclipse.code.ui.wizards.files;

import org.eclipse.jface.resource.ImageDescriptor;

public class VueCodeMixNewFileWizard extends AbstractNewCodeMixFileWizard {

	public static final String ID = "com.privavik.eclipse.code.file.vue";
	
	public VueCodeMixNewFileWizard() {
	}

	@Override
	public String getTitle() {
		return "Vue";
	}

	@Override
	public String getDescription() {
		return "Creates new Vue file";
	}

	@Override
	public String getExtension() {
		return "vue";
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return getImage( "images/vue_wiz.png" );
	}
}
