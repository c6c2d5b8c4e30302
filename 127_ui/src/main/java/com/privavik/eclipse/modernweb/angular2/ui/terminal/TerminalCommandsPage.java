/*
 * Shows, as a wizard page, the terminal commands held in the wizard's data model, with a text
 * field for each command's editable part. The controls are disposed and rebuilt each time the page
 * becomes visible, so the page reflects commands produced by earlier pages. Edits in the text
 * fields are written straight into the Command objects. An optional checkbox is tied to the
 * run-in-terminal property.
 */
package com.privavik.eclipse.modernweb.angular2.ui.terminal;

import com.privavik.eclipse.modernweb.angular2.core.cli.Command;
import com.privavik.eclipse.modernweb.angular2.ui.Angular2UIPlugin;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.internal.datamodel.ui.DataModelWizard;
import org.eclipse.wst.common.frameworks.internal.datamodel.ui.DataModelWizardPage;

public class TerminalCommandsPage extends DataModelWizardPage {
	private static final String CLI_URL = "https://cli.angular.io/";
	private Group commandsGroup;
	/**
	 * Set only through the second constructor; the first leaves the checkbox out.
	 */
	private boolean showModifyInTerminal = false;
	private Button modifyInTerminalCheck;

	public TerminalCommandsPage(IDataModel model) {
		super(model, "TerminalCommands");
	}
	
	public TerminalCommandsPage(IDataModel model, boolean showModifyInTerminal) {
		super(model, "TerminalCommands");
		this.showModifyInTerminal = showModifyInTerminal;
	}

	@Override
	protected Composite createTopLevelComposite(Composite parent) {
		commandsGroup = new Group(parent, SWT.NONE);
		commandsGroup.setText(getGroupTitle());
		// Two columns: a label and a text field for each editable command, and a span of 2 for
		// rows that need the full width.
		commandsGroup.setLayout(new GridLayout(2, false));
	
		return commandsGroup;
	}

	protected String getGroupTitle() {
		return "Commands to be executed in terminal:";
	}
	
	protected void generateCommandControls(final Group commandsGroup) {
		// Read from the wizard's data model, not the model passed to this page, so the property
		// must hold a list before the page is shown.
		final List<Command> commands = (List<Command>) ((DataModelWizard)getWizard()).getDataModel().getProperty("AbstractAngularProjectDataModelProvider.TERMINAL_COMMANDS");
		
		for(final Command command:commands){
			// Disabled commands get no controls at all.
			if(!command.isEnabled()){
				continue;
			}
			if(command.getEditablePart()==null){
				Label label = createLbl(commandsGroup, command);
				GridDataFactory.fillDefaults().span(2, 1).applyTo(label);
				continue;
			}else{
				Label lbl = createLbl(commandsGroup, command);
				Text txt = new Text(commandsGroup, SWT.BORDER);
				txt.setText(command.getEditablePart());
				// When the command has no constant part there is no label, so the text field takes
				// both columns.
				GridDataFactory.fillDefaults().grab(true, false).span(lbl == null ? 2 : 1, 1).applyTo(txt);
				
				txt.addModifyListener(new ModifyListener() {
					@Override
					public void modifyText(ModifyEvent e) {
						// The edit lands in the Command object held in the data model's list
						// rather than in a separate property.
						command.setEditablePart(txt.getText());					
					}
				});	
			}
			
		}
		
		if(showModifyInTerminal){
			modifyInTerminalCheck = new Button(commandsGroup, SWT.CHECK);
			modifyInTerminalCheck.setText("Place command in Terminal+ shell without running");
			// The synch helper keeps the checkbox and the model property in step in both
			// directions.
			synchHelper.synchCheckbox(modifyInTerminalCheck, "AbstractAngularProjectDataModelProvider.RUN_IN_TERMINAL", null);
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.verticalIndent = 10;
			modifyInTerminalCheck.setLayoutData(gd);
		}
		
		Link link = new Link(commandsGroup, SWT.NONE);
		link.setText("<a>Learn more about Angular CLI</a>");
		link.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					// Errors while opening the browser are only logged; the page stays as it is.
					PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(new URL(CLI_URL));
				} catch (PartInitException ex) {
					Angular2UIPlugin.getDefault().log(ex);
				} catch (MalformedURLException ex) {
					Angular2UIPlugin.getDefault().log(ex);
				}
			}
		});
		GridDataFactory.fillDefaults().grab(true, true).span(2, 1).align(SWT.RIGHT, SWT.BOTTOM).applyTo(link);
		
		// Needed because these controls are added after the group has already been laid out.
		commandsGroup.layout(true, true);
	}
	
	@Override
	public void setVisible(boolean visible) {
		if(visible){
			// Disposing the old controls first keeps rows from piling up when the user moves back
			// and forth between pages.
			for(Control c:commandsGroup.getChildren()){
				c.dispose();
			}
			generateCommandControls(commandsGroup);
		}
		super.setVisible(visible);
	}
	
	protected Label createLbl(Group commandsGroup, Command command) {
		// Returns null when there is no constant part, so callers have to handle a missing label.
		if(command.getConstantPart()==null){
			return null;
		}
		Label label = new Label(commandsGroup, SWT.NONE);
		label.setText(command.getConstantPartUserLabel());
		return label;
	}

	@Override
	protected String[] getValidationPropertyNames() {
		// No model property is validated on this page.
		return new String[0];
	}
}
