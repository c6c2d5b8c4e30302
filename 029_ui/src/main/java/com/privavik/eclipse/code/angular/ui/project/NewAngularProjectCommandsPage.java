/*
 * Commands page for the new Angular project wizard: reuses TerminalCommandsPage over the given
 * data model and only supplies its title, description and the heading above the command list.
 */
package com.privavik.eclipse.code.angular.ui.project;

import com.privavik.eclipse.code.angular.ui.wizard.terminal.TerminalCommandsPage;

import org.eclipse.wst.common.frameworks.datamodel.IDataModel;

public class NewAngularProjectCommandsPage extends TerminalCommandsPage {

	public NewAngularProjectCommandsPage(IDataModel model) {
		super(model);
		setTitle("NPM and Angular CLI Commands");
		setDescription("NPM and Angular CLI commands used to initialize key project structures");
	}

	@Override
	protected String getGroupTitle() {
		return "The following commands will be executed to create your project:";
	}
}
