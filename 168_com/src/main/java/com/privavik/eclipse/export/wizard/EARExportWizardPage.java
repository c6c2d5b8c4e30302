/*
 * A wizard page that lets the user pick one EAR project from a tree and a target .ear path, then
 * packages the project to that path. The tree shows every entry of earProjects, which hang under a
 * private Root input. Choosing a project writes <project OS path><separator><name>.ear into the
 * path field, and the field's modify listener decides whether the page is complete. finish, called
 * by the wizard, reads the path field and the tree selection, so it relies on createControl having
 * run first.
 */
package com.privavik.eclipse.export.wizard;

import com.privavik.eclipse.ast.deploy.core.Deployment;
import com.privavik.eclipse.ast.deploy.core.DeploymentManager;
import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.easie.core.CustomDeploymentServer;
import com.privavik.eclipse.j2eedt.core.EARProject;
import com.privavik.eclipse.j2eedt.core.J2EECore;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class EARExportWizardPage extends WizardPage {

	/**
	 * Marker object used only as the tree input; the providers recognise it by type, not identity.
	 */
	private class Root{
		
		public Root(){
		}
	}
	/**
	 * Filled by EARExportWizard.init before createControl runs; createControl calls size() on it,
	 * so it must not be null by then.
	 */
	ArrayList earProjects = null;
	private Text earPath = null;
	private TreeViewer treeViewer = null;
	/**
	 * Holds the first project, used here only to seed the initial path text.
	 */
	private EARProject wp = null;
	private Root root = null;
	protected EARExportWizardPage(String pageName) {
		super(pageName);
		setTitle(Messages.EARExportWizardPage_title);
		setDescription(Messages.EARExportWizardPage_description);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent,SWT.SINGLE);
		// Either error leaves the page incomplete, but the controls are still built below; the
		// no-projects message appears only when the vU check passes.
		if (!vU.A__111164asdfae2342fa(true)) {
			setErrorMessage(Messages.EARExportWizardPage_error_subscription_expired);
			setPageComplete(false);
		} else if (earProjects.size() == 0) {
			setErrorMessage(Messages.EARExportWizardPage_error_no_enterprise_projects);
			setPageComplete(false);
		}
		Label infoMsg = new Label(composite, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		infoMsg.setLayoutData(gd);
		infoMsg.setText(Messages.EARExportWizardPage_label_file_name);
		GridLayout layout = new GridLayout();
		layout.makeColumnsEqualWidth = false;
		layout.numColumns = 2;
		gd = new GridData(GridData.FILL_HORIZONTAL);
		composite.setLayoutData(gd);
		composite.setLayout(layout);
				
		URL url = null;
		url = J2EECore.getDefault().getBundle().getEntry("icons/ear_project.gif"); //$NON-NLS-1$
		ImageDescriptor image = ImageDescriptor.createFromURL(url);
		
		root = new Root();
		
		treeViewer = new TreeViewer(composite, SWT.SINGLE | SWT.BORDER);
		// One image is shared by every node; it is created lazily on first request and released in
		// dispose.
		treeViewer.setLabelProvider(new ILabelProvider() {

			private Image projectImage = null;

			public Image getImage(Object element) {
				if (projectImage == null) {
					projectImage = image.createImage();
				}
				return projectImage;
			}

			public String getText(Object element) {
				if(element instanceof EARProject){
					return ((EARProject)element).getName();
				}
				// Any element that is not a project, in practice the Root, gets the root label.
				return Messages.EARExportWizardPage_label_root;
			}

			public void addListener(ILabelProviderListener listener) {
			}

			public void dispose() {
				if (projectImage != null) {
					projectImage.dispose();
					projectImage = null;
				}
			}

			public boolean isLabelProperty(Object element, String property) {
				return false;
			}

			public void removeListener(ILabelProviderListener listener) {
			}});
		treeViewer.setContentProvider(new ITreeContentProvider() {

			public Object[] getChildren(Object parentElement) {
				if(parentElement instanceof Root){
					return earProjects.toArray();
				}
				return null;
			}

			// Every project reports the Root as its parent, so the tree is two levels deep at
			// most.
			public Object getParent(Object element) {
				if(element instanceof Root){
					return null;
				}
				return root;
			}

			public boolean hasChildren(Object element) {
				if(element instanceof Root){
					return true;
				}
				return false;
			}

			// Since the input is the Root and this returns the projects, the projects are the
			// top-level items and the Root itself is not drawn as a node.
			public Object[] getElements(Object inputElement) {
				if(inputElement instanceof Root){
					return earProjects.toArray();
				}
				return null;
			}

			public void dispose() {
			}

			public void inputChanged(Viewer viewer, Object oldInput,
				Object newInput) {
			}});
		
		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {

				Object ele = ((StructuredSelection)treeViewer.getSelection()).getFirstElement();				
				if(ele instanceof EARProject){
					EARProject wpp = (EARProject) ele;
					// For example, a project named shop whose OS path is /ws/shop gives
					// /ws/shop/shop.ear with a / separator; this replaces whatever path the user
					// had typed.
					earPath.setText(
							wpp.getProjectOSPath().toOSString() + File.separator + wpp.getName() + ".ear" //$NON-NLS-1$
					);
				}
				
			}
		});
		
		treeViewer.setInput(root);
		treeViewer.expandAll();
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		treeViewer.getTree().setLayoutData(gd);
		
		Label infoMsg2 = new Label(composite, SWT.NONE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		infoMsg2.setLayoutData(gd);
		infoMsg2.setText(Messages.EARExportWizardPage_label_file_name);
		
		earPath = new Text(composite, SWT.BORDER);
		earPath.setOrientation(SWT.LEFT_TO_RIGHT);
		// The field is seeded before the modify listener is attached below, so this text is not
		// run through the listener's checks.
		if(earProjects.size()>0){
			wp = (EARProject) earProjects.get(0);
			earPath.setText(wp.getProjectOSPath().toOSString() + File.separator + wp.getName() + ".ear"); //$NON-NLS-1$
		}
		earPath.addModifyListener(new ModifyListener(){

			public void modifyText(ModifyEvent e) {
				// Rejects text shorter than five characters, which is the length of the shortest
				// name such as a.ear, then requires the .ear suffix and a valid Eclipse path. Only
				// then does completion depend on the error message, so a page flagged with the
				// subscription or no-projects error stays incomplete.
				if (earPath.getText().equals("") || earPath.getText() == null || earPath.getText().length() < 5) { //$NON-NLS-1$
					setPageComplete(false);
				} else if(!earPath.getText().endsWith(".ear")) { //$NON-NLS-1$
					setPageComplete(false);
				} else {
					Path p = new Path(earPath.getText());
					if (!p.isValidPath(earPath.getText())) {
						setPageComplete(false);
					} else {
						setPageComplete(Util.isNullOrEmpty(getErrorMessage()));
					}
				}
			}			
		});
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 1;
		earPath.setLayoutData(gd);		
		
		if(earProjects.size()>0){
			// Selecting the first project fires the selection listener, which writes that
			// project's default path into the field.
			treeViewer.setSelection(new StructuredSelection(earProjects.get(0)));
		}
		Button browse = new Button(composite, SWT.NONE);
		browse.setText(Messages.EARExportWizardPage_button_browse);
		browse.addSelectionListener(new SelectionListener(){

			public void widgetSelected(SelectionEvent e) {
				FileDialog earFiledg = new FileDialog(getShell(), SWT.SAVE);
				String[] filter = {"*.ear"}; //$NON-NLS-1$
				earFiledg.setFilterExtensions(filter);
				// keep the current path when the dialog is cancelled
				if (earFiledg.open() == null) {
					return;
				}
				// The path is built from the dialog's directory and file name, not from the value
				// open returned.
				earPath.setText(earFiledg.getFilterPath() + File.separator + earFiledg.getFileName());
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		gd = new GridData();
		gd.horizontalSpan = 1;
		browse.setLayoutData(gd);
		
		setControl(composite);
	}
	public void finish(){
		IPath path = new Path(this.earPath.getText());
		StructuredSelection sel = (StructuredSelection) treeViewer.getSelection();
		// With no project selected, finish exports nothing and shows no message, yet
		// EARExportWizard still returns true and closes.
		if(sel.isEmpty()) return;
		EARProject proj = (EARProject) sel.getFirstElement();
		
		// The packaged deployment targets the default CustomDeploymentServer and writes to the
		// path taken from the field.
		Deployment deployment = DeploymentManager.getDefault().createPackagedEARDeployment(
				proj, 
				CustomDeploymentServer.getDefault(), 
				path);
		try {
			deployment.deploy(null);
		} catch (PrivavikCoreException e) {
			// Only PrivavikCoreException is caught and shown in an error dialog under the page
			// title; any other exception leaves finish before the removal below.
			MessageDialog.openError(getShell(), getTitle(), e.getMessage());
		}
		// Reached whether or not deploy threw PrivavikCoreException, so the deployment never stays
		// registered after the export.
		DeploymentManager.getDefault().removeDeployment(deployment);
	}

}
