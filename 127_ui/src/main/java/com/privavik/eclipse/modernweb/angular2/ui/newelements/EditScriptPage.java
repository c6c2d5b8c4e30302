/*
 * Wizard page that reuses the terminal commands page for the given data model, passing true to its
 * constructor, and is titled Generated Command.
 */
package com.privavik.eclipse.modernweb.angular2.ui.newelements;

import com.privavik.eclipse.modernweb.angular2.ui.terminal.TerminalCommandsPage;

import org.eclipse.wst.common.frameworks.datamodel.IDataModel;

public class EditScriptPage extends TerminalCommandsPage {

	public EditScriptPage(IDataModel model) {
		super(model, true);
		setTitle("Generated Command");
		setDescription("Command for the select element");
	}

}
