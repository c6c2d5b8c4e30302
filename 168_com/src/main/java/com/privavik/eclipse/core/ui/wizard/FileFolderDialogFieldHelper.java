/*
 * Builds one path field for picking a workspace file or folder, optionally with a Browse button
 * that opens a tree selection dialog, and checks the typed path. Callers configure it through the
 * setters, then call doFillIntoGrid; getText, getFile, getFolder and validate read the field that
 * call creates. folderMode selects folder or file browsing and validation. With a project set,
 * paths are relative to that project and the folder dialog shows only that project; otherwise they
 * are full paths from the workspace root.
 */
package com.privavik.eclipse.core.ui.wizard;

import com.privavik.eclipse.core.Messages;
import com.privavik.eclipse.core.util.Util;

import org.eclipse.core.internal.resources.LocationValidator;
import org.eclipse.core.internal.resources.Workspace;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.TypedElementSelectionValidator;
import org.eclipse.jdt.internal.ui.wizards.TypedViewerFilter;
import org.eclipse.jdt.internal.ui.wizards.buildpaths.FolderSelectionDialog;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jdt.ui.JavaElementLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class FileFolderDialogFieldHelper {

  /**
   * Path validator
   */
  private static Path VAL_PATH = new Path(""); //$NON-NLS-1$

  /**
   * Path element validator
   */
  private static LocationValidator locationValidator = new LocationValidator((Workspace)Util.getWorkspace());

  /**
   * Passed both as the browse-button adapter and as the change listener, and as the listener of
   * the plain text field.
   */
  private NewCoreWizardPage.TypeFieldsAdapter typeFieldsAdapter;
  private boolean folderMode;
  private String labelText;
  private StringDialogField fileFolderDF;
  private String initLocation;
  private IProject project;
  private String selectionDialogTitle;
  private String selectionDialogMessage;
  /**
   * When false, validate also requires the named file or folder to exist.
   */
  private boolean allowNonExistingResource;
  private boolean showBrowse = true;

  public FileFolderDialogFieldHelper(NewCoreWizardPage.TypeFieldsAdapter typeFieldsAdapter, boolean folderMode) {
	this.typeFieldsAdapter = typeFieldsAdapter;
	this.folderMode = folderMode;
  }

  public void setLabelText(String text) {
	this.labelText = text;
  }
  
  public void setInitialText(String location) {
	  this.initLocation = location;
  }
  
  public void setProject(IProject project) {
	  this.project = project;
  }
  
  public void setSelectionDialogTitleMessage(String title, String message) {
	  this.selectionDialogTitle = title;
	  this.selectionDialogMessage = message;
  }
  
  public void setAllowNonExistingResource(boolean value) {
	  this.allowNonExistingResource = value;
  }
  
  public void setShowBrowse(boolean show) {
	  this.showBrowse = show;
  }

  /**
   * labelText, initLocation and showBrowse are read only here, so their setters must run first;
   * project and the dialog texts are read later, when browsing or validating.
   */
  public void doFillIntoGrid(final Composite parent) {
	if (showBrowse) {
	  fileFolderDF = DialogFieldUtil.createTextFieldWithBrowseButton(parent, labelText, typeFieldsAdapter, typeFieldsAdapter, 0, initLocation);
	  // This extra listener on the Browse button opens the matching dialog: folders in folderMode,
	  // files otherwise.
	  final Button button = ((StringButtonDialogField)fileFolderDF).getChangeControl(parent);
	  button.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(final SelectionEvent e) {
		  if (folderMode)
			selectFolder();
		  else
			selectFile();
		}
	  });
	} else {
	  fileFolderDF = DialogFieldUtil.createTextField(parent, typeFieldsAdapter, labelText, initLocation);
	}
  }

  public IContainer getFolder() {
	final String path = fileFolderDF.getText();
	// With a project "src/a" means that folder of the project; without one the text must be a full
	// path such as "/proj/src/a".
	if (project != null) {
	  return project.getFolder(path);
	} else {
	  return Util.getWorkspaceRoot().getFolder(new Path(path));
	}
  }
  
  public IFile getFile() {
	final String path = fileFolderDF.getText();
	if (project != null) {
	  return project.getFile(path);
	} else {
	  return Util.getWorkspaceRoot().getFile(new Path(path));
	}
  }
  
  public String getText() {
	return fileFolderDF.getText();
  }

  /**
   * Folder picker whose filter keeps folders and projects only and, when a project is set, only
   * that project.
   */
  public class MEFolderSelectionDialog extends FolderSelectionDialog {

	private IProject project;

	public MEFolderSelectionDialog(Shell parent, ILabelProvider labelProvider, ITreeContentProvider contentProvider) {
	  super(parent, labelProvider, contentProvider);
	}
  
	public void setProject (IProject project) {
	  this.project = project;
	}
  
	protected void setup() {
	  addFilter(new ViewerFilter() {
		public boolean select(Viewer viewer, Object parentElement, Object element) {
		  if (element instanceof IFolder) {
		    return true;
		  }
		  else if (element instanceof IProject) {
			  return (project == null) ? true : (element == project);
		  } else {
		    return false;
		  }
		}
	  });
	}
  
	public int open() {
	  // The filter is installed at open time, so a project set before open is the one it uses.
	  setup();
	  return super.open();
	}
  }
  private Shell getShell() {
	// The shell is taken from the label control, which exists only after doFillIntoGrid.
	return fileFolderDF.getLabelControl(null).getShell();
  }
  

  protected void selectFile() {
	ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(getShell(), new WorkbenchLabelProvider(), new WorkbenchContentProvider());
	// Only a single IFile selection enables OK, which is why the result below can be cast to
	// IFile.
	dialog.setValidator(new TypedElementSelectionValidator(new Class[] { IFile.class }, false));
	dialog.addFilter(new TypedViewerFilter(new Class[] { IFolder.class, IFile.class }, null));
	if (project != null) {
	  dialog.setInput(project);
	} else {
	  dialog.setInput(Util.getWorkspaceRoot());
	}
	dialog.setTitle(selectionDialogTitle);
	dialog.setMessage(selectionDialogMessage);
	if (dialog.open() == Window.OK) {
	  IFile result = (IFile) dialog.getFirstResult();
	  final String text;
	  if (project != null) {
	    // Produces the same form that getFile reads back, e.g. file /p/src/a.txt gives "src/a.txt"
	    // with project p set and "/p/src/a.txt" without.
	    text = result.getProjectRelativePath().toString();
	  } else {
	    text = result.getFullPath().toString();
	  }
	  fileFolderDF.setText(text);
	}
  }
  
  protected void selectFolder() {
	MEFolderSelectionDialog dialog = new MEFolderSelectionDialog(getShell(), new JavaElementLabelProvider(), new WorkbenchContentProvider());
	dialog.setProject(project);
	// The input is always the workspace root; the dialog's filter narrows it to one project when
	// needed.
	dialog.setInput(Util.getWorkspaceRoot());
	dialog.setTitle(selectionDialogTitle);
	dialog.setMessage(selectionDialogMessage);
	if (dialog.open() == Window.OK) {
	  IContainer result = (IContainer) dialog.getFirstResult();
	  final String text;
	  if (project != null) {
	    text = result.getProjectRelativePath().toString();
	  } else {
	    text = result.getFullPath().toString();
	  }
	  fileFolderDF.setText(text);
	}
  }

  public IStatus validate() {
	IStatus status = Util.getOKStatus();
	String pathString = fileFolderDF.getText();
	if (folderMode) {
	  // The whole string is checked for path syntax first; on failure the segments are never
	  // examined.
	  if (!VAL_PATH.isValidPath(pathString)) {
		return new StatusInfo(IStatus.ERROR, Messages.FileFolderDialogFieldHelper_error_folder_path_invalid);
	  }
	  IPath path = new Path(pathString);
	  String[] segments = path.segments();
	  for (int i = 0; i < segments.length; i++) {
		// Each segment is checked as a folder name. The first error returns at once; a warning
		// replaces status, so the last warning found is the one returned if nothing else fails.
		IStatus segmentStatus = locationValidator.validateName(segments[i], IResource.FOLDER);
		if (!segmentStatus.isOK()) {
		  //return first error - warning might be ignored
          if(segmentStatus.getSeverity()==IStatus.ERROR){
		    return segmentStatus;
          }
          else {
        	  // warning - the last one is used
        	  status = segmentStatus;
          }
		}
	  }
	  // only throw the file exists error at the end
	  if (!allowNonExistingResource) {
		// An empty path has no segments and counts as a missing folder instead of resolving to the
		// project or the workspace root.
		final IContainer iFolder = (path.segmentCount() == 0) ? null : getFolder();
		if (iFolder == null || !iFolder.exists()) {
		  return new StatusInfo(IStatus.ERROR, Messages.FileFolderDialogFieldHelper_error_folder_not_exist);
		}
	  }
  	} else {
	  // File mode checks only for blank text and, if required, existence; segment names are not
	  // validated.
	  if (Util.isNullOrEmpty(pathString)) {
		return new StatusInfo(IStatus.ERROR, Messages.FileFolderDialogFieldHelper_error_file_name_blank);
	  }
	  if (!allowNonExistingResource) {
		final IFile iFile = getFile();
		if (iFile == null || !iFile.exists()) {
		  return new StatusInfo(IStatus.ERROR, Messages.FileFolderDialogFieldHelper_error_file_not_exist);
		}
	  }	  		    
	}
  	// Either OK or the last folder-name warning.
  	return status;
  }

  public static IStatus validateName(String name, int type) {
	// Uses the same shared validator as validate, so callers get identical name rules.
	return locationValidator.validateName(name, type);
  }

}
