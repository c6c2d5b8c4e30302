package com.privavik.eclipse.core.ui.wizard;

import com.privavik.eclipse.core.util.JavaMetaUtils;
import com.privavik.eclipse.core.util.Util;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.dialogs.StatusUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IListAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IStringButtonAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.model.BaseWorkbenchContentProvider;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * A common base abstract class for wizard pages.
 * 
 */
public abstract class NewCoreWizardPage extends WizardPage {
	public static final IStatus OK_STATUS = new StatusInfo();			

	private TypeFieldsAdapter adapter;
	private IStatus currStatus;
	/**
	 * When true, updateStatus drops incoming statuses entirely. Neither currStatus, page
	 * completeness nor the status line changes until it is cleared.
	 */
	private boolean isStatusUpdateDisabled;
	private boolean pageVisible;
	
	public NewCoreWizardPage(String name) {
		super(name);

		adapter = new TypeFieldsAdapter();

        // create and initialize the current status
        currStatus= new StatusInfo();
	}


	protected TypeFieldsAdapter getAdapter() {
		return adapter;
	}


	/**
	 * creates a separator line. Expects a GridLayout with at least 1 column.
	 * 
	 * @param composite
	 * @param nColumns
	 */
	protected void createSeparator(Composite composite, int nColumns) {
		(new Separator(SWT.SEPARATOR | SWT.HORIZONTAL)).doFillIntoGrid(composite, nColumns, convertHeightInCharsToPixels(1));
	}
	
	/**
	 * The width is 60 average characters of the dialog font. It is only meaningful once the page's
	 * dialog units have been initialized.
	 */
	protected int getMaxFieldWidth() {
		return convertWidthInCharsToPixels(60);
	}


	protected int getMaxFieldWidth(int chars) {
		return convertWidthInCharsToPixels(chars);
	}


	/**
	 * @return Returns the isStatusUpdateDisabled.
	 */
	public boolean isStatusUpdateDisabled() {
		return isStatusUpdateDisabled;
	}


	/**
	 * @param isStatusUpdateDisabled The isStatusUpdateDisabled to set.
	 */
	public void setStatusUpdateDisabled(boolean isStatusUpdateDisabled) {
		this.isStatusUpdateDisabled = isStatusUpdateDisabled;
	}
	
	protected void updateStatus(IStatus status) {
		updateStatus(status, false);
	}
	
	/**
	 * Use to set the current status.
	 * 
     * @param status The current status.
     * @param shouldAlwaysUpdate True if the wizard page should be updated always,
     * 							 regardless of visibility.
     * 
	 */
	protected void updateStatus(IStatus status, boolean shouldAlwaysUpdate) {
		// do not notify listeners if update is disabled through 
		// setStatusUpdateDisabled()
		if(isStatusUpdateDisabled())
			return ;
			
        currStatus = status;

		// Only an ERROR severity blocks completion. Warnings and infos, such as the empty-package
		// warning from SrcPackageDialogFieldHelper.validate(), still let the wizard finish.
		boolean complete = !status.matches(IStatus.ERROR);
        setPageComplete(complete);
        
        // the status line is only updated while the page is visible,
        // unless the update is forced
        if(pageVisible || shouldAlwaysUpdate)
            StatusUtil.applyToStatusLine(this, status);
	}


	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#setVisible(boolean)
	 */
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		
		// This flag gates status-line updates in updateStatus. While the page is hidden, a status
		// only changes currStatus and page completeness, unless the caller forces the update.
		this.pageVisible = visible;
	}


	protected abstract void dialogFieldControlPressed(DialogField field);


	protected abstract void dialogFieldCustomButtonPressed(DialogField field, int index);


	protected abstract void dialogFieldChanged(DialogField field);


	protected abstract void dialogFieldListSelectionChanged(DialogField field);


	protected abstract void dialogFieldDoubleClicked(DialogField field);
	
	
	/**
	 * adapter class for IWorkbenchAdapter to allow listing
	 * projects in content viewers. 
	 * Only {@link #getChildren(Object)} is implemented.
	 * 
	 * @see IWorkbenchAdapter
	 *
	 */
	public static class ProjectHolderAdapter implements IWorkbenchAdapter {
		protected IProject project;


		public ProjectHolderAdapter(IProject project) {
			this.project = project;
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.ui.model.IWorkbenchAdapter#getChildren(java.lang.Object)
		 */
		public Object[] getChildren(Object o) {
			// The argument is ignored. The only child is the held project, even when that is null.
			return new Object[] { project };
		}


		/* (non-Javadoc)
		 * @see org.eclipse.ui.model.IWorkbenchAdapter#getImageDescriptor(java.lang.Object)
		 */
		public ImageDescriptor getImageDescriptor(Object object) {
			return null;
		}


		/* (non-Javadoc)
		 * @see org.eclipse.ui.model.IWorkbenchAdapter#getLabel(java.lang.Object)
		 */
		public String getLabel(Object o) {
			return "";
		}


		/* (non-Javadoc)
		 * @see org.eclipse.ui.model.IWorkbenchAdapter#getParent(java.lang.Object)
		 */
		public Object getParent(Object o) {
			return null;
		}
		
		public IProject getProject() {
			return project;
		}
		
	}
	
	public static class ProjectSourceHolderAdapter extends ProjectHolderAdapter {
		
		public ProjectSourceHolderAdapter(IProject project) {
			super(project);
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.ui.model.IWorkbenchAdapter#getChildren(java.lang.Object)
		 */
		public Object[] getChildren(Object o) {
			// Unlike the base adapter, the children here are the resources of the project's source
			// roots, not the project itself.
			IPackageFragmentRoot[] roots = JavaMetaUtils.getSourcePackageFragmentRoots(Util.getJavaProject(project));
			Object[] folders = new Object[roots.length];
			
			for(int i = 0; i < roots.length; i++) {
				try {
					// If the lookup throws, this slot stays null. The array always has one entry
					// per source root, so callers may see null children.
					folders[i] = roots[i].getCorrespondingResource();
				}
				catch(JavaModelException e) {
					e.printStackTrace();
				}
			}
			
			return folders;
		}
		
	}
	
	
	/**
	 * content provider for use with {@link ProjectHolderAdapter}. The adapter itself
	 * is the root element; its project is reported as the adapter's child.
	 *
	 */
	public static class ProjectHolderContentProvider extends BaseWorkbenchContentProvider {
		protected ProjectHolderAdapter projectAdapter;


		public ProjectHolderContentProvider(ProjectHolderAdapter adapter) {
			super();
			this.projectAdapter = adapter;
		}
		
		
		/* (non-Javadoc)
		 * @see org.eclipse.ui.model.BaseWorkbenchContentProvider#getParent(java.lang.Object)
		 */
		public Object getParent(Object element) {
			// These are identity comparisons. The adapter is the root and has no parent. Its
			// project reports the adapter as parent, so walking up from the project ends at the
			// root.
			if(element == projectAdapter) {
				return null;
			}
			else if(element == projectAdapter.getProject()){
				return projectAdapter;
			}
			
			return super.getParent(element);
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.ui.model.BaseWorkbenchContentProvider#getChildren(java.lang.Object)
		 */
		public Object[] getChildren(Object element) {
			// Only the root element is answered by the adapter. Every other element, including the
			// project, is expanded through the superclass.
			if(element == projectAdapter) {
				return projectAdapter.getChildren(element);
			}
			
			return super.getChildren(element);
		}
		
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// intentionally does not call the superclass method
		}
	}
	
	/**
	 * The container's shell is closed before the wizard is disposed.
	 */
	protected void closeWizard() {
		getWizard().getContainer().getShell().close();
		getWizard().dispose();
	}

	
	
	/**
	 * One listener serves string-button, dialog-field and list events. Both customButtonPressed
	 * overloads go to the same hook, and both selectionChanged overloads go to
	 * dialogFieldListSelectionChanged, so subclasses must tell fields apart by the field argument.
	 */
	public class TypeFieldsAdapter implements IStringButtonAdapter, IDialogFieldListener, IListAdapter {

		// -------- IStringButtonAdapter 
		public void changeControlPressed(DialogField field) {
			NewCoreWizardPage.this.dialogFieldControlPressed(field);
		}
		
		public void customButtonPressed(DialogField field, int index) {
			NewCoreWizardPage.this.dialogFieldCustomButtonPressed(field, index);
		}		
			
		public void selectionChanged(DialogField field) {
			NewCoreWizardPage.this.dialogFieldListSelectionChanged(field);
		}		
			
		// -------- IDialogFieldListener
		public void dialogFieldChanged(DialogField field) {
			NewCoreWizardPage.this.dialogFieldChanged(field);
		}
		
		public void customButtonPressed(ListDialogField field, int index) {
			NewCoreWizardPage.this.dialogFieldCustomButtonPressed(field, index);
		}		
			
		/* (non-Javadoc)
		 * @see org.eclipse.jdt.internal.ui.wizards.dialogfields.IListAdapter#selectionChanged(org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField)
		 */
		public void selectionChanged(ListDialogField field) {
			NewCoreWizardPage.this.dialogFieldListSelectionChanged(field);
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.jdt.internal.ui.wizards.dialogfields.IListAdapter#doubleClicked(org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField)
		 */
		public void doubleClicked(ListDialogField field) {
			NewCoreWizardPage.this.dialogFieldDoubleClicked(field);
		}
	}
}
