/*
 * Shared constants: an overlay icon path, a list of images, and a property key.
 */
package com.privavik.eclipse.editor.ui;

public interface IEditorConstants 
{
    public static final String OVR_NEW = "icons/ovr16/new.gif";
	
	public static final String[] IMGS = { OVR_NEW };

	public static final String SAPPHIRE_READONLY_PROP = "sapphire." + "readonly";
}
