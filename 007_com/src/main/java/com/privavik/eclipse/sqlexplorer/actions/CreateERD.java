/*
 * Builds an entity-relationship diagram file from a schema or catalog node in the database view.
 * run asks for a target .mer path: a workspace SaveAsDialog, or a plain FileDialog under RCP. The
 * user then picks tables in CreateERDWizard, and run stores the target in opFile and the active
 * page in page before scheduling CreateERDJob. The job reads each selected table into an ERDiagram
 * off the UI thread and links relationships. It then posts to the UI thread, which opens the
 * diagram in the ER designer editor through one of the two input wrappers and saves it at once.
 */
package com.privavik.eclipse.sqlexplorer.actions;

import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.erdesigner.ERDesignerEditor;
import com.privavik.eclipse.erdesigner.model.ERDiagram;
import com.privavik.eclipse.erdesigner.model.ERTableNode;
import com.privavik.eclipse.erdesigner.wizard.CreateERDWizard;
import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerImages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.model.AbstractSchemaCatalogNode;
import com.privavik.eclipse.sqlexplorer.model.CatalogNode;
import com.privavik.eclipse.sqlexplorer.model.DatabaseNode;
import com.privavik.eclipse.sqlexplorer.model.IDatabaseModelElement;
import com.privavik.eclipse.sqlexplorer.model.SessionTreeNode;
import com.privavik.eclipse.sqlexplorer.model.TableNode;
import com.privavik.eclipse.sqlexplorer.model.TableObjectTypeNode;
import com.privavik.eclipse.sqlexplorer.views.DatabaseView;

import java.io.File;
import java.util.List;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.internal.filesystem.local.LocalFile;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.dialogs.SaveAsDialog;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.part.FileEditorInput;

public class CreateERD extends Action {

	/**
	 * run and the job both cast this to AbstractSchemaCatalogNode, so it must be one.
	 */
	private IDatabaseModelElement dbModel;
	private DatabaseView dbView;
	private static QualifiedName diagramName = new QualifiedName("com.privavik.eclipse.sqlexplorer", "ERDiagram"); //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * An IFile in workspace mode or a java.io.File under RCP; the job chooses the editor input
	 * type from this.
	 */
	private Object opFile;
	/**
	 * Captured in run on the UI thread; the job reads it from a worker thread to reach the display
	 * and open the editor.
	 */
	private IWorkbenchPage page;

	/**
     * constructor
     * initializes object and its image
     */
    public CreateERD(DatabaseView _view, IDatabaseModelElement dbModel) {
    	dbView = _view;
    	this.dbModel = dbModel;
    	setImageDescriptor(ImageDescriptor.createFromURL(SQLExplorerImages.getModelIcon()));
    }
         
    /**
     * runs action
     * asks where to save the diagram (.mer file, workspace or file system)
     * user is prompted for which tables to include in the diagram
     * the diagram is then built in a background job and opened in the editor
     */
    public void run(){
    	vU.A__111164asdfae2342fa(true);
    	// Supplies the proposed file name; a node named SALES proposes SALES.mer.
    	String dbName = ((AbstractSchemaCatalogNode)dbModel).getName();
    	Shell shell = dbView.getSite().getWorkbenchWindow().getShell();
    	IPath path;
    	if(!SQLExplorerPlugin.getDefault().isRcp()) {
    		SaveAsDialog dialog = new SaveAsDialog(shell) {
    			protected void configureShell(Shell shell) {
    				super.configureShell(shell);
    				shell.setText(Messages.CreateERD_title); 
    			}
    			protected Control createContents(Composite parent) {
    				Control contents = super.createContents(parent);
    				setTitle(Messages.CreateERD_title); 
    				setMessage(Messages.CreateERD_description); 
    				return contents;
    			}
    		};
	    	dialog.setOriginalName(dbName + ".mer"); //$NON-NLS-1$
			dialog.open();
	    	// getResult is null on cancel, which ends the action before the table wizard opens.
	    	path = dialog.getResult();
			if (path == null)
				return;
    	}else{
    		FileDialog dialog = new FileDialog(shell);
	    	dialog.setText(Messages.CreateERD_title); 
	    	dialog.setFileName(dbName + ".mer"); //$NON-NLS-1$
	    	// open returns null when the dialog is cancelled.
	    	String sPath =  dialog.open();
	    	if(sPath == null){
	    		return;
	    	}
	    	path = new Path(sPath);	    	
    	}
    	CreateERDWizard wizard = new CreateERDWizard((AbstractSchemaCatalogNode)dbModel);
		WizardDialog dlg = new WizardDialog(null, wizard); 
		// Cancelling the table wizard ends the action after the path was chosen, before anything
		// is written.
		if (dlg.open() == WizardDialog.CANCEL)
			return;
    	// Adds .mer unless the extension is already mer in any case. For example, orders becomes
    	// orders.mer, ORDERS.MER stays as it is, and orders.txt becomes orders.txt.mer.
    	if (path.getFileExtension() == null || !path.getFileExtension().equalsIgnoreCase("mer")) //$NON-NLS-1$
    		path = path.addFileExtension("mer"); //$NON-NLS-1$
    	page = SQLExplorerPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage();
    	if(!SQLExplorerPlugin.getDefault().isRcp()){
    		// Workspace mode resolves the path against the workspace root; RCP mode keeps it as a
    		// file-system file.
    		opFile = PlatformUtil.getWorkspaceRoot().getFile(path);
    	} else {
    		opFile = path.toFile();
    	}   	
    	CreateERDJob job = new CreateERDJob(Messages.CreateERD_job_creating_ERD, (AbstractSchemaCatalogNode)dbModel, wizard.getSelectedTables()); 
    	job.schedule();
    }
   
    /**
     * User-visible job that builds the diagram from the outer action's opFile and page, so run
     * must set both before scheduling.
     */
    private class CreateERDJob extends Job {
    	private AbstractSchemaCatalogNode ascNode;
    	private List selectedTables;
    	
		public CreateERDJob(String job, AbstractSchemaCatalogNode ascNode, List selectedTables) {
			super(job);
			setUser(true);
			this.ascNode = ascNode;
			this.selectedTables = selectedTables;
		}
		
		protected IStatus run(IProgressMonitor monitor) {
			// Without a table folder under the node, the job returns an error status with code 2
			// and opens nothing.
			TableObjectTypeNode tableNode = findTable(ascNode);
			if (tableNode == null) {
				return new Status(IStatus.ERROR, "com.privavik.eclipse.sqlexplorer", 2, Messages.CreateERD_error_no_table_node_found, null); //$NON-NLS-1$
			}
			Object parentNode = ascNode.getParent();
			String dbName = null;
			DatabaseNode dbNode = null;
			String schema = null;
			// Under a DatabaseNode, the node's name becomes the database name and schema stays
			// null. Under a CatalogNode, the catalog supplies the database name and the node
			// supplies the schema, with the DatabaseNode one level higher.
			if (parentNode instanceof DatabaseNode) {
				dbName = ascNode.getName();
				dbNode = (DatabaseNode)(ascNode.getParent());
			} else if (parentNode instanceof CatalogNode) {
				CatalogNode catalogNode = (CatalogNode)parentNode;
				dbName = catalogNode.getName();
				dbNode = (DatabaseNode)(catalogNode.getParent());
				schema = ascNode.getName();
			}
			// The session is the DatabaseNode's parent, and its profile name labels the diagram.
			SessionTreeNode stNode = (SessionTreeNode)dbNode.getParent();
			String sessionName = stNode.getProfile().getName();
			ERDiagram diagram = new ERDiagram(sessionName, dbName, schema);
			Object[] tables = selectedTables.toArray();
			// One unit of work per table, so 5 selected tables give a task of 5 units.
			monitor.beginTask(Messages.CreateERD_taskname_fetching_tables, tables.length); 
			for (int i = 0; i < tables.length; i++) {
				// Cancel is checked before each table; cancelling returns without opening any
				// editor.
				if (monitor.isCanceled())
					return Status.CANCEL_STATUS;
				TableNode tN = (TableNode)tables[i];
				monitor.subTask(Messages.format(Messages.CreateERD_taskname_fetching_metadata_for_table, tN.toString())); 
				setDescription(Messages.format(Messages.CreateERD_jod_description_fetching_info, tN.toString())); 
				// A table that fails to load is printed and skipped, and its unit is not reported;
				// the diagram keeps the other tables.
				try {
					ERTableNode erTableNode = new ERTableNode(tN, null, diagram);				
					diagram.addChild(erTableNode);
					monitor.worked(1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Called once, after every selected table has been added to the diagram.
			diagram.createRelationships();
			final Object editorInput;
			// The input type follows how run resolved opFile: an IFile becomes a workspace file
			// input, and a java.io.File becomes a local file store input.
			if (opFile instanceof IFile) {
				editorInput = new ERDFileEditorInput(diagram, (IFile)opFile);
			} else {
				EFS.getLocalFileSystem();
				editorInput = new ERDJavaEditorInput(diagram, new LocalFile((File)opFile));
			}                                
        	
        	Display d = page.getWorkbenchWindow().getShell().getDisplay();
        	// Editors must be opened on the UI thread, so the opening is posted with asyncExec;
        	// the job returns OK without waiting for it.
        	d.asyncExec(new Runnable() {
        		public void run() {
        			try {
        				ERDesignerEditor editor = (ERDesignerEditor) page.openEditor((IEditorInput)editorInput, 
        						"com.privavik.eclipse.erdesigner.ERDesignerEditor");  //$NON-NLS-1$
        				// Saving straight after opening writes the new diagram to the chosen file;
        				// sanity checking is switched on only after that save.
        				editor.doSave(null);
        				editor.enableSanityChecking(true);
        			} catch (PartInitException e) {
        				e.printStackTrace();
        			}        			
        		}
        	});
			monitor.done();
			return Status.OK_STATUS;
		}
    }
    
	/**
	 * Common view of both editor inputs: each carries the ERDiagram built by the job alongside its
	 * file.
	 */
	public interface ERDiagramEditorInput{		
		public ERDiagram getDiagram();
	}
	
	public class ERDFileEditorInput extends FileEditorInput implements ERDiagramEditorInput{
		private ERDiagram diagram;
		public ERDFileEditorInput(ERDiagram diagram, IFile file) {
			super(file);
			this.diagram = diagram;
		}
		
		public ERDiagram getDiagram(){
			return diagram;
		}
	}
	
	public class ERDJavaEditorInput extends FileStoreEditorInput implements ERDiagramEditorInput{
		private ERDiagram diagram;
		
		public ERDJavaEditorInput(ERDiagram diagram, LocalFile file) {
			super(file);
			this.diagram = diagram;
		}
		
		public ERDiagram getDiagram(){
			return diagram;
		}
	}
   
    /**
     * retrieves text for this action
     * 
     * @return string to be used for this action
     */
    public String getText(){
    	return Messages.CreateERD_text; 
    }
    
  
	/**
	 * Is this action enabled for the current workbench state?
	 * @return true if enabled.
	 */
	public boolean isEnabled() {
		return true;
	}	
	
	/**
	 * @return TableObjectTypeNode
	 * returns the tableOjectTypeNode under a abstractSchemaCatalogNode
	 */
	public static TableObjectTypeNode findTable(AbstractSchemaCatalogNode ascNode) {
		Object[] ascChildren = ascNode.getChildren();
		for (int i = 0; i < ascChildren.length; i++) {
			if (ascChildren[i] instanceof TableObjectTypeNode) {
				if (ascChildren[i].toString().equalsIgnoreCase(SQLExplorerPlugin.getBundleMessage("TABLE"))) //$NON-NLS-1$
					return (TableObjectTypeNode)ascChildren[i];
			}
		}
		return null;
	}
}
