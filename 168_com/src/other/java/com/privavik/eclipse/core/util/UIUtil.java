/*
 * Gathers static helpers for workbench UI code: finding the active window, shell, page and part,
 * building tab folders and grid layout data, disabling whole control trees, and picking one file
 * from a workspace tree. The active window is read on the display thread through a local Runnable,
 * and getActiveShell, getActivePage and getActivePart each build on that lookup. pickFile opens a
 * tree dialog over a container, and SingleFileSelectionValidator checks its selection before OK is
 * accepted.
 */
package com.privavik.eclipse.core.util;

import com.privavik.eclipse.core.Messages;
import com.privavik.eclipse.core.ui.util.SWTUtil;

import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class UIUtil
{
	/**
   * 
   * Returns the shell of the active workbench window, or null if there is
   * no active workbench window
   * 
   * @return shell of the active workbench window
   */
  public static Shell getActiveShell()
  {
    IWorkbenchWindow window = getActiveWorkbenchWindow();
    return window != null ? window.getShell() : null;
  }

  /**
   * @return active page returned by that workbench window that is active
   */
  public static IWorkbenchPage getActivePage()
  {
    // Requires an active workbench window, because the result of getActiveWorkbenchWindow is used
    // here without the null check that getActiveShell makes.
    return getActiveWorkbenchWindow().getActivePage();
  }
  
  /**
   * @return active part of the active workspace's page
   */
  public static IWorkbenchPart getActivePart(){
    return getActivePage().getActivePart();
  }

  /**
   * @see IWorkbench#getActiveWorkbenchWindow() This method uses function
   *      invocation on swt thread
   * @return recently active workspace windows for current workbench
   */
  public static IWorkbenchWindow getActiveWorkbenchWindow()
  {
    // The local class keeps the window found in run so the caller can read it back afterwards;
    // getWindow returns null until run has executed.
    class SwtRunner implements Runnable
    {

      private IWorkbenchWindow window = null;

      SwtRunner()
      {
      }

      public IWorkbenchWindow getWindow()
      {
        return window;
      }

      public void computeActiveShell()
      {
        SWTUtil.invokeOnDisplayThread(this);
      }

      public void run()
      {
        window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
      }

    }

    SwtRunner runner = new SwtRunner();
    runner.computeActiveShell();
    return runner.getWindow();
  }
  public static Composite createTab(TabFolder tabFolder, String label,
			int columns) {
		// Both the tab and its pane are children of the folder, and setControl binds the pane to
		// the tab; the pane's grid uses columns of unequal width.
		TabItem tab = new TabItem(tabFolder, SWT.NONE);
		Composite pane = new Composite(tabFolder, SWT.NONE);		
		pane.setLayout(new GridLayout(columns, false));
		tab.setText(label);
		tab.setControl(pane);
		return pane;
	}
	
  public static TabFolder createTabFolder(Composite composite) {
		TabFolder tabFolder = new TabFolder(composite, SWT.NONE);
		GridData tabFolderLayoutData = new GridData(GridData.FILL_BOTH);
		// The folder fills both directions and spans three columns, so the parent is expected to
		// use a grid layout with that many columns.
		tabFolderLayoutData.horizontalSpan = 3; 
		tabFolder.setLayoutData(tabFolderLayoutData);
		return tabFolder;
	}
  /**
   * Returns null when the dialog is cancelled or OK is pressed with nothing selected, which the
   * validator allows.
   */
  public static IFile pickFile( IContainer container, List selection, ViewerFilter filter ) {
		ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog( getActiveShell(),	new WorkbenchLabelProvider(), new WorkbenchContentProvider() );
		if ( filter != null )
			dialog.addFilter( filter );
		// With single selection the result holds at most one element, which is why only its first
		// entry is read below.
		dialog.setAllowMultiple( false );
		dialog.setDoubleClickSelects( true );
		dialog.setInput( container );
		dialog.setValidator( new SingleFileSelectionValidator() );
		dialog.setInitialElementSelections( selection );
		IFile file;
		if ( dialog.open() == Window.OK ) {
			Object element[] = dialog.getResult();
			file = ( element != null && element.length > 0 ) ? (IFile) element[ 0 ] : null;
		} else {
			file = null;
		}
		return file;
	}
  public static final class SingleFileSelectionValidator implements ISelectionStatusValidator{

		/**
		 * Loaded lazily on the first single-element validation and then shared by every validator
		 * instance, because the field is static.
		 */
		static Class iFileClass;
		public IStatus validate( Object[] selection )
		{
			// More than one element is an error; none is OK, which is why pickFile can return null
			// after OK; exactly one is OK only if it adapts to IFile.
			if ( selection.length > 1 ) {
				return new Status( IStatus.ERROR, "a", 1, Messages.UIUtil_error_only_one_element_selection, null ); //$NON-NLS-1$
			} else if ( selection.length == 0 ) {
				return Util.getOKStatus();
			} else {
				// The cast assumes the tree's elements are adaptable, as the resources given by
				// the workbench content provider are.
				IAdaptable element = (IAdaptable) selection[ 0 ];			
				Class c = iFileClass;
				if ( c == null ) {
		      try {
			      c =  ( iFileClass = Class.forName( "org.eclipse.core.resources.IFile" )); //$NON-NLS-1$	      			     
		      } catch ( ClassNotFoundException e ) {
		      	throw new NoClassDefFoundError( e.getMessage() );
		      }
				}
				if ( element.getAdapter( c ) == null )
					return new Status( IStatus.ERROR, "a", 1, Messages.UIUtil_error_only_file_selection, null ); //$NON-NLS-1$
			}
			return Util.getOKStatus();
		}
		
	}
  
  public static void setVerticalGrabbing(Control control) {
		// Precondition: the control's layout data must already be a GridData; any other type fails
		// the cast, and null fails on the assignment.
		GridData data = (GridData) control.getLayoutData();
		data.grabExcessVerticalSpace = true;
	}
	public static GridData gridDataForButton(Button button, int span) {
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = false;
		gd.horizontalSpan = span;
		gd.widthHint = SWTUtil.getButtonWidthHint(button);
		return gd;
	}
	
	
	/**
	 * Disables the control first, then walks every descendant depth first; a null control or child
	 * is simply skipped.
	 */
	public static void disableAllControls(Control control) {
		if (control == null) {
			return;
		}
		control.setEnabled(false);
		if (control instanceof Composite) {
			Composite composite = (Composite) control;
			Control[] children = composite.getChildren();
			for (int i = 0; i < children.length; i++) {
				Control child = children[i];
				disableAllControls(child);
			}
		}
	}
}
