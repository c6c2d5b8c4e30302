/*
 * Reuses the terminal command page with its second constructor flag set to true, titled to show
 * the command generated for the chosen element.
 */
package com.privavik.eclipse.code.angular.ui.wizard;

import com.privavik.eclipse.code.angular.ui.wizard.terminal.TerminalCommandsPage;

import org.eclipse.wst.common.frameworks.datamodel.IDataModel;

public class EditScriptPage extends TerminalCommandsPage {

	public EditScriptPage(IDataModel model) {
		super(model, true);
		setTitle("Generated Command");
		setDescription( "Command for the select element");
	}
}
