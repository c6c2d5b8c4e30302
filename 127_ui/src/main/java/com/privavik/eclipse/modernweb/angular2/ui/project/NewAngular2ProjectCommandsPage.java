/*
 * A terminal commands page for the new-project wizard that sets its own title, description and
 * group heading and inherits everything else from TerminalCommandsPage.
 */
package com.privavik.eclipse.modernweb.angular2.ui.project;

import com.privavik.eclipse.modernweb.angular2.ui.terminal.TerminalCommandsPage;

import org.eclipse.wst.common.frameworks.datamodel.IDataModel;

public class NewAngular2ProjectCommandsPage extends TerminalCommandsPage {

    public NewAngular2ProjectCommandsPage(IDataModel model) {
        super(model);
        setTitle("NPM and Angular CLI Commands");
        setDescription("NPM and Angular CLI commands used to initialize key project structures");
    }
    
    @Override
    protected String getGroupTitle() {
        return "The following commands will be executed to create your project:";
    }

}
