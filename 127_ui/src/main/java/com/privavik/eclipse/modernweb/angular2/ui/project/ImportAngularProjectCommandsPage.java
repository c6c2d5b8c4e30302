/*
 * Wizard page reusing the terminal-commands page on the given data model, with its own title and
 * description for the Angular import flow.
 */
package com.privavik.eclipse.modernweb.angular2.ui.project;

import com.privavik.eclipse.modernweb.angular2.ui.terminal.TerminalCommandsPage;

import org.eclipse.wst.common.frameworks.datamodel.IDataModel;

public class ImportAngularProjectCommandsPage extends TerminalCommandsPage {

    public ImportAngularProjectCommandsPage(IDataModel model) {
	super(model);
	setTitle("Configure NPM and Angular CLI Commands");
	setDescription("Configure NPM and Angular CLI commands used to initialize key project structures");
    }

}
