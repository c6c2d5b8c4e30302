/*
 * Holds a preference page with one library field editor for the Spring library, and on OK resets
 * that library's classpath container so the change takes effect. performOk saves the preference
 * store, then runs updateLibararies in a forked, cancelable progress operation. Failures come back
 * as an InvocationTargetException and are shown in an error dialog, and a cancel is ignored.
 */
package com.privavik.eclipse.springframework.preference;

import com.privavik.eclipse.core.librarymgmt.MEClasspathContainerManager;
import com.privavik.eclipse.core.portability.PreferencesMessages;
import com.privavik.eclipse.core.ui.preference.MELibraryFieldEditor;
import com.privavik.eclipse.core.util.ClasspathUtil;
import com.privavik.eclipse.springframework.SpringframeworkPlugin;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.internal.ui.util.ExceptionHandler;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

/**
 * 
 * Preference page for configuring user libraries.
 */
public class SpringLibrariesPreferencePage extends FieldEditorPreferencePage
	implements IWorkbenchPreferencePage {

  /**
   * Serves both as the library id in the field editor and as the classpath container path reset in
   * updateLibararies.
   */
  public static final String ME_LIBRARY =
    "melibrary.com.privavik.eclipse.springframework.MYECLIPSE_SPRING12_CORE"; //$NON-NLS-1$
	
	public SpringLibrariesPreferencePage() {
		super(FieldEditorPreferencePage.GRID);
		
		// Set the preference store for the preference page.
		IPreferenceStore store = SpringframeworkPlugin.getDefault().getPreferenceStore();
		setPreferenceStore(store);
	}

	public void init(IWorkbench theWorkbench) {	}

	public String[] getMELibraryNames()
	{
		return
			new String[] { ME_LIBRARY };
	}
	
	protected void createFieldEditors() {

		Composite parent = getFieldEditorParent();
		
		// Add the field editors to the preference page
		SpringframeworkPlugin.getDefault();
		
	    // The preference key is derived from the library id by the container manager, not stored
	    // separately.
	    FieldEditor editor =
      		new MELibraryFieldEditor(
      			ME_LIBRARY,
      			MEClasspathContainerManager.containerId2ClasspathPreferenceKey(
      			  ME_LIBRARY),
      			  									"MYECLIPSE_SPRING_DATA_HOME", //$NON-NLS-1$
      			  									"MyLabel", //$NON-NLS-1$
      			parent);
      addField(editor);
	}

	/**
	 * @see PreferencePage#performOk()
	 */
    public boolean performOk() {
		try {
			super.performOk(); // will save preference store
			// The first two arguments fork the work off the UI thread and allow cancelling, and a
			// CoreException is wrapped so it can leave run().
			PlatformUI.getWorkbench().getProgressService().run(true, true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException {
					try {
						// Guards against a null monitor so that beginTask, worked and done can be
						// called without checks.
						if (monitor == null) {
							monitor = new NullProgressMonitor();
						}
						
						updateLibararies(monitor);
					} catch (CoreException e) {
						throw new InvocationTargetException(e);
					} finally {
						monitor.done();
					}
				}
			});
		} catch (InterruptedException e) {
			// canceled by user
		} catch (InvocationTargetException e) {
			String title= PreferencesMessages.UserLibraryPreferencePage_config_error_title;   
			String message= PreferencesMessages.UserLibraryPreferencePage_config_error_message;  
			ExceptionHandler.handle(e, getShell(), title, message);	
		}
		// Returns true even after a failure or cancel, so the page closes once the error dialog is
		// dismissed.
		return true;
	}
    
    private void updateLibararies(IProgressMonitor monitor) throws CoreException {
		// The set removes duplicates, and with the single name from getMELibraryNames the task has
		// one unit of work.
		HashSet libNames= new HashSet(Arrays.asList(getMELibraryNames()));
		int len= libNames.size();
		monitor.beginTask(PreferencesMessages.UserLibraryPreferencePage_operation, len);
		
		MultiStatus multiStatus= new MultiStatus(
			"org.eclipse.jdt.ui",
			0,
			PreferencesMessages.UserLibraryPreferencePage_operation_error,
			null
		);
		
		IJavaProject jproject= ClasspathUtil.getPlaceholderProject();
		IJavaProject[] projectInit= new IJavaProject[] { jproject };
		IClasspathContainer[] containerInit= new IClasspathContainer[1];
						
		Iterator iter= libNames.iterator();
		while (iter.hasNext()) {
			String name= (String) iter.next();
			
			JavaCore.getClasspathContainerInitializer(name);
			IPath path= new Path(name);
			// try to reset the container in any case
			try {
				JavaCore.setClasspathContainer(path, projectInit, containerInit, monitor);
			} catch (CoreException e) {
				// A failure for one library is collected rather than thrown, so the remaining
				// libraries are still processed and still advance the monitor.
				multiStatus.add(e.getStatus());
			}
			monitor.worked(1);
		}	
		
		// All collected failures are raised together as one CoreException, which performOk's
		// runnable wraps for the error dialog.
		if (!multiStatus.isOK()) {
			throw new CoreException(multiStatus);
		}
	}
}
