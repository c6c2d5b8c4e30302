/*
 * Provides a wizard page for entering the name and executable path of a Node.js install, editing
 * the supplied NodejsInstall in place. initializePage fills the fields from that element after the
 * controls exist. Every text change writes the value back into the element and revalidates the
 * page. The Browse dialog sets the path text, which takes the same route. getSelectedElement hands
 * back the edited element and uses its name as the id when it has none.
 */
package com.privavik.eclipse.modernweb.common.ui.nodejs;

import com.privavik.eclipse.modernweb.common.core.nodejs.INodejsInstall;
import com.privavik.eclipse.modernweb.common.core.nodejs.NodejsInstallManager;
import com.privavik.eclipse.modernweb.common.core.nodejs.internal.NodejsInstall;

import java.io.File;
import java.util.List;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class AddOrModifyNodejsInstallWizardPage extends WizardPage {

	/**
	 * Must be non-null, because the modify listeners write into it, including when initializePage
	 * sets the text.
	 */
	private NodejsInstall selectedElement;
	private Text nodeJSInstallNameTxt;
	private Text nodeJSInstallPathTxt;
	/**
	 * Holds the existing installs, used only for the duplicate-name check.
	 */
	private List<NodejsInstall> nodeJSInstallList;
	private final String EMPTY_STRING="";
	
	protected AddOrModifyNodejsInstallWizardPage(String pageName, String title, String description, NodejsInstall selectedElement, List<NodejsInstall> list) {
		super(pageName);
		setTitle(title);
		setDescription(description);
		this.selectedElement=selectedElement;
		this.nodeJSInstallList=list;
	}

	@Override
	public void createControl(Composite parent) {
		Composite pageComposite = new Composite(parent, SWT.NULL);
		pageComposite.setLayout(new GridLayout(3, false));
		pageComposite.setLayoutData(GridData.FILL_BOTH);
		createControls(pageComposite);

		setControl(pageComposite);
		// In SWT, setText fires the modify listeners, so validation runs as soon as the page is
		// built and an empty initial name or path already shows an error.
		initializePage();
	}
	
	  private void initializePage() {
		  String installName = EMPTY_STRING;
		  String installPath = EMPTY_STRING;
		  
		  if (this.selectedElement != null){
			  if(this.selectedElement.getName()!=null)
				  installName=this.selectedElement.getName();
			  if(this.selectedElement.getPath()!=null)
				  installPath=this.selectedElement.getPath();
		  }
		  
		  this.nodeJSInstallNameTxt.setText(installName);
		  this.nodeJSInstallPathTxt.setText(installPath);
		}

	private void createControls(Composite pageComposite){
		
		Label nodeJSInstallNameLbl = new Label(pageComposite, SWT.NONE);
		nodeJSInstallNameLbl.setText("Name :");
		GridData gd1 = new GridData(GridData.VERTICAL_ALIGN_CENTER);
		nodeJSInstallNameLbl.setLayoutData(gd1);
		this.nodeJSInstallNameTxt = new Text(pageComposite, SWT.BORDER
				| SWT.LEFT);
		GridData gd2 = new GridData(GridData.FILL_HORIZONTAL);
		gd2.horizontalSpan=2;
		this.nodeJSInstallNameTxt.setLayoutData(gd2);
		this.nodeJSInstallNameTxt.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent event) {
				selectedElement.setName(nodeJSInstallNameTxt.getText());
				validate();
			}
		});
		

		Label nodeJSInstallPathlbl = new Label(pageComposite, SWT.NONE);
		nodeJSInstallPathlbl.setText("Path :");
		GridData gd3 = new GridData(GridData.VERTICAL_ALIGN_CENTER);
		nodeJSInstallPathlbl.setLayoutData(gd3);
		this.nodeJSInstallPathTxt = new Text(pageComposite, SWT.BORDER
				| SWT.LEFT);
		// The path can be changed only through Browse.
		nodeJSInstallPathTxt.setEditable(false);
		GridData gd4 = new GridData(GridData.FILL_HORIZONTAL);
		gd4.grabExcessHorizontalSpace=true;
		this.nodeJSInstallPathTxt.setLayoutData(gd4);
		this.nodeJSInstallPathTxt.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent event) {
				selectedElement.setPath(nodeJSInstallPathTxt.getText());
				validate();
			}
		});
		
		Button browse=new Button(pageComposite, SWT.PUSH);
		browse.setText("Browse...");
		browse.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
				// The first filter matches the Node.js executable name, and the second matches all
				// files.
				dialog.setFilterExtensions(new String[] {
						NodejsInstallManager.NODEJS_EXECUTABLE, "*" }); 
				dialog.setFilterNames(new String[] { "Node.js executable",
						"All files" });
				dialog.setFilterPath(nodeJSInstallPathTxt.getText());
				dialog.setText("Select Node.js executable location");
				String pathSelected = dialog.open();
				// A null result means the dialog was cancelled. Otherwise setText fires the path
				// listener, which updates the element and revalidates.
				if (pathSelected != null) {
					nodeJSInstallPathTxt.setText(pathSelected);
				}
			}
		});
	}

	/**
	 * Perform validation of all the fields
	 */
	private void validate() {
		// The path is checked before the name, and each check overwrites the message. If both are
		// empty, the page therefore shows "Please enter a Node.js install name".
		setErrorMessage(null);
		validatePath();
		validateName();
		// The page counts as complete only when neither check set a message.
		setPageComplete(getErrorMessage() == null);
	}
	
	/**
	 * Perform validation of if valid name
	 */
	private void validateName() {
		if (this.nodeJSInstallNameTxt.getText().isEmpty()) {
			setErrorMessage("Please enter a Node.js install name");
			return;
		}
		
		// This exact name is also rejected.
		if (this.nodeJSInstallNameTxt.getText().equals("internal_invalid_nodejs_id")) {
		  setErrorMessage("Please enter a valid Node.js install name");
		  return;
		}
		
		// The entry with the edited element's id is skipped, so keeping an existing install's own
		// name is not a duplicate. When the id is null, as for a new install, every entry is
		// compared. Names are compared case-sensitively.
		for(INodejsInstall nodeJSInstall:this.nodeJSInstallList){
		  if (this.selectedElement.getId() != null
		      && nodeJSInstall.getId().equals(this.selectedElement.getId()))
		    continue;
		  if (nodeJSInstall.getName().equals(
		      this.nodeJSInstallNameTxt.getText())) {
		    setErrorMessage("Duplicate Node.js install name");
		    return;
		  }
		}
	}

	private void validatePath() {
		if (this.nodeJSInstallPathTxt.getText().isEmpty()) {
			setErrorMessage("Please enter a Node.js install path");
			return;
		}
		
		File file=new File(this.nodeJSInstallPathTxt.getText());
		// Only existence is checked, so any existing file or directory passes.
		if(file==null || !file.exists() ){
			setErrorMessage("Node.js install path entered is not a valid path");
			return;
		}
	}

	
	public NodejsInstall getSelectedElement(){
		// A missing or empty id takes the current name, so a new install named "node18" gets the
		// id "node18".
		if(this.selectedElement.getId()==null || this.selectedElement.getId().isEmpty()){
			this.selectedElement.setId(this.selectedElement.getName());
		}
		return this.selectedElement;
	}
}
