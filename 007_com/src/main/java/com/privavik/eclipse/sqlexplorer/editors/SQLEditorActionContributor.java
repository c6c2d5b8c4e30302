package com.privavik.eclipse.sqlexplorer.editors;

import org.eclipse.ui.editors.text.TextEditorActionContributor;

/**
 * Manages the installation/deinstallation of global actions for the SQL editor.
 * Responsible for the redirection of global actions to the active editor.
 * Supports retargeting of actions.
 */
public class SQLEditorActionContributor extends TextEditorActionContributor {
	
}
