/*
 * Bundle-relative icon paths shared by the activator, which registers them in the image registry,
 * and by the toggle command handlers, which choose one image per toggle state when their toolbar
 * elements are refreshed.
 */
package com.privavik.eclipse.meexplorer;

public class MEExplorerPluginConstants {
	public static final String TEXTCLEAR_IMAGE = "icons/navigator/clear.gif"; //$NON-NLS-1$;
	/**
	 * The search mode handler shows the file-content image when its toggle is true and this
	 * file-name image when it is false.
	 */
	public static final String FILENAMESEARCHMODE_IMAGE = "icons/navigator/FileNameSearch.png"; //$NON-NLS-1$;
	public static final String FILECONTENTSEARCHMODE_IMAGE = "icons/navigator/FileContentSearch.png"; //$NON-NLS-1$;
	public static final String CLOSE_IMAGE = "icons/navigator/close.gif"; //$NON-NLS-1$;
	public static final String FILTER_IMAGE = "icons/navigator/filter.gif"; //$NON-NLS-1$;
	
	/**
	 * Icons for the folder filter toggle command
	 */
	public static final String FOLDERFILTERENABLED_IMAGE = "icons/navigator/folders-enabled.gif"; //$NON-NLS-1$;
	/**
	 * The folder filter handler shows this disabled image when its toggle state is true, and the
	 * enabled image otherwise.
	 */
	public static final String FOLDERFILTERDISABLED_IMAGE = "icons/navigator/folders-disabled.gif"; //$NON-NLS-1$;
	
	/**
	 * Breadcrumb Keys
	 */
	public static final String BREADCRUMB_TOOLBARITEM_PATHSEPARATOR_IMAGE = "icons/breadcrumb/arror_black.png"; //$NON-NLS-1$;
	public static final String BREADCRUMB_WORKSPACEROOT_IMAGE = "icons/breadcrumb/workspace.png"; //$NON-NLS-1$;
}
