package com.privavik.eclipse.code.angular.ui.project;

import com.privavik.eclipse.code.angular.ui.wizard.terminal.TerminalCommandsPage;

import org.eclipse.wst.common.frameworks.datamodel.IDataModel;

/**
 * Page of the import wizard that lists the NPM and Angular CLI commands run on the imported
 * project. Only its title and description are set here.
 */
public class ImportAngularProjectCommandsPage extends TerminalCommandsPage {

	public ImportAngularProjectCommandsPage(IDataModel model) {
		super(model);
		setTitle("Configure NPM and Angular CLI Commands");
		setDescription("Configure NPM and Angular CLI commands used to initialize key project structures");
	}
}
