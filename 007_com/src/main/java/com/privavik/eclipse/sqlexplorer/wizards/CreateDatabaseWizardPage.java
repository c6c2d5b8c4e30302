package com.privavik.eclipse.sqlexplorer.wizards;

import com.privavik.eclipse.sqlexplorer.Messages;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The name, character set and collation of the database to create; the name is required.
 */
public class CreateDatabaseWizardPage extends WizardPage {

	private Text _name;

	private Text _characterSet;

	private Text _collation;

	public CreateDatabaseWizardPage() {
		super(Messages.CreateDatabaseWizardPage_page_title);
		setTitle(Messages.CreateDatabaseWizardPage_page_title);
		setDescription(Messages.CreateDatabaseWizardPage_page_description);
		setPageComplete(false);
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		_name = field(composite, Messages.CreateDatabaseWizardPage_Database_name);
		_characterSet = field(composite, Messages.CreateDatabaseWizardPage_Character_Set);
		_collation = field(composite, Messages.CreateDatabaseWizardPage_Collation);
		_name.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				boolean ok = _name.getText().trim().length() > 0;
				setErrorMessage(ok ? null : Messages.CreateDatabaseWizardPage_The_Database_name_is_required);
				setPageComplete(ok);
			}
		});
		setControl(composite);
	}

	private static Text field(Composite parent, String label) {
		new Label(parent, SWT.NONE).setText(label);
		Text text = new Text(parent, SWT.BORDER);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return text;
	}

	public String getDatabaseName() {
		return _name.getText().trim();
	}

	public String getCharacterSet() {
		return _characterSet.getText();
	}

	public String getCollation() {
		return _collation.getText();
	}
}
