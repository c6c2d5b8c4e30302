/*
 * Static helpers for Eclipse workbench UI tasks: picking one file, opening a browser, editors,
 * views and consoles, showing or hiding action sets and switching activities on or off.
 * checkInternetFeature ties several of these together: it reads two preference keys, enables or
 * disables an activity, queues the matching action-set change on the display queue, and then
 * records the state it acted on. Several helpers hand their work to SWTUtil to run as a Runnable,
 * so the visible effect can come after the call returns. The selection lookups chain page,
 * selection, resource and project, and each returns null as soon as an earlier step finds nothing.
 */
package com.privavik.eclipse.core.util;

import com.privavik.eclipse.core.CommonUI;
import com.privavik.eclipse.core.gsdc.GSDCController;
import com.privavik.eclipse.core.ui.util.SWTUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.activities.IActivity;
import org.eclipse.ui.activities.IActivityManager;
import org.eclipse.ui.activities.IMutableActivityManager;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.TextConsole;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;
import org.eclipse.ui.internal.WorkbenchPage;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.ui.internal.registry.IActionSetDescriptor;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class UIUtil extends PlatformUIUtil {

	/**
	 * Key that records the internet-access value checkInternetFeature last acted on, so that it
	 * can tell when the allowed value has changed.
	 */
	public static final String PREF_PREV_ALLOW_INTERNET_ACCESS = "prev_allowInternetAccess";
	/**
	 * Key of the preference that says whether internet features are allowed. An unset boolean in
	 * an IPreferenceStore reads as false, so internet features stay off until this key is set to
	 * true.
	 */
	public static final String PREF_ALLOW_INTERNET_ACCESS      = "allowInternetAccess";

	/**
	 * Displays a resource picker and returns the user choice (null if cancel/nothing chosen)
	 * @param container		Root containter (e.g. the project)
	 * @param selection		The initial list of selected resources to be displayed
	 * @param filter		Optional filter to restrict what files are shown.
	 * @return the chosen file, or null
	 */
	public static IFile pickFile(
			IContainer container,
			List<IResource> selection,
			ViewerFilter filter
		) {
		ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(getActiveShell(),
				new WorkbenchLabelProvider(), new WorkbenchContentProvider());
		
		if (filter != null) {
			dialog.addFilter(filter);
		}
		
		dialog.setAllowMultiple(false);
		dialog.setDoubleClickSelects(true);
		dialog.setInput(container);
		// The validator lets an empty selection pass. In that case getResult has no element, and
		// the method returns null just as it does on cancel.
		dialog.setValidator(new SingleFileSelectionValidator());
		dialog.setInitialElementSelections(selection);
		IFile file = null;
		if (dialog.open() == Window.OK) {
			Object[] result = dialog.getResult();
			if (result != null && result.length > 0) {
				// Only one element can be chosen because multiple selection is off, so the first
				// result is the whole choice.
				file = (IFile) result[0];
			}
		}
		return file;
	}
	
	// Validates that at most one element is selected, and that it's a file
	public static final class SingleFileSelectionValidator implements ISelectionStatusValidator {
		public IStatus validate(Object[] selection) {
			// Any selection of two or more elements is an error, whatever the elements are.
			if (selection.length > 1) {
				return new Status(IStatus.ERROR, "a",
						1, com.privavik.eclipse.core.Messages.UIUtil_error_only_one_element_selection, null);
			}
			
			if (selection.length == 0) {
				return Util.getOKStatus();
			} else {
				// Elements come from the workbench content provider and are cast to IAdaptable. A
				// folder or project yields no IFile adapter and is rejected, while a file passes.
				IAdaptable adaptable = (IAdaptable) selection[0];
				if (null == adaptable.getAdapter(IFile.class)) {
					return new Status(IStatus.ERROR, "a",
							1, com.privavik.eclipse.core.Messages.UIUtil_error_only_file_selection, null);
				}
			}
			return Util.getOKStatus();
		}
	}

	public static void openInExternalBrowser(String url) {
		// A malformed URL and a failure to start the external browser are both logged, not thrown,
		// so the caller cannot tell whether the page opened.
		try {
			URL theURL = new URL(url);
			IWorkbenchBrowserSupport support = PlatformUI.getWorkbench()
					.getBrowserSupport();
			support.getExternalBrowser().openURL(theURL);
		} catch (MalformedURLException e) {
			CommonUI.getDefault().log(e);
		} catch (PartInitException e) {
			CommonUI.getDefault().log(e);
		}
	}

	public static GridData gridDataForButton(Button button, int span) {
		GridData gd = new GridData();
		// The button fills its cell horizontally but takes no extra column space, and its minimum
		// width comes from SWTUtil.
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = false;
		gd.horizontalSpan = span;
		gd.widthHint = SWTUtil.getButtonWidthHint(button);
		return gd;
	}

    public static void hideActionSet(String actionSetID) {
	    // The descriptor is looked up only to check that the id is registered. An unknown id is
	    // logged, and no page is touched.
	    IActionSetDescriptor actionSet = WorkbenchPlugin.getDefault()
	    		.getActionSetRegistry().findActionSet(actionSetID);
	    if (actionSet == null) {
	    	CommonUI.getDefault().log("Missing action set: " + actionSetID);
	        return;
	    }
	    IWorkbench workbench = PlatformUI.getWorkbench();
	    IWorkbenchWindow[] windows = workbench.getWorkbenchWindows();
	    for (int i = 0; i < windows.length; i++) {
	    	IWorkbenchWindow window = windows[i];
		    IWorkbenchPage[] pages = window.getPages();
		    for (int j = 0; j < pages.length; j++) {
		        IWorkbenchPage page = pages[j];
		        // Only the workbench's own page and window classes expose hideActionSet and
		        // updateActionSets, so pages and windows of any other type are left as they are.
		        if (page instanceof WorkbenchPage) {
		        	WorkbenchPage p = (WorkbenchPage) page;
		            p.hideActionSet(actionSetID);
		        }
		    }
		    if (window instanceof WorkbenchWindow) {
		    	WorkbenchWindow w = (WorkbenchWindow) window;
		        // This refresh runs after all of the window's pages have been changed, so each
		        // window is updated once.
		        w.updateActionSets();
		    }
	    }
    }

	public static void disableActivityCategory(String workingSetId) {
        // The enabled ids are copied into a new set, which is then changed and passed back as the
        // complete enabled set. Removing an id that is not enabled leaves that set unchanged.
        IMutableActivityManager actManager = getWorkbench().getActivitySupport().createWorkingCopy();
        Set enabledActs = new HashSet(actManager.getEnabledActivityIds());
		enabledActs.remove(workingSetId);
        getWorkbench().getActivitySupport().setEnabledActivityIds(enabledActs);
	}

	public static void enableActivityCategory(String workingSetId) {
        IMutableActivityManager actManager = getWorkbench().getActivitySupport().createWorkingCopy();
        Set enabledActs = new HashSet(actManager.getEnabledActivityIds());
        // Because this is a Set, adding an id that is already enabled is a no-op.
        enabledActs.add(workingSetId);
        getWorkbench().getActivitySupport().setEnabledActivityIds(enabledActs);
	}

    public static void showActionSet(String actionSetID) {
	    IActionSetDescriptor actionSet = WorkbenchPlugin.getDefault()
	    		.getActionSetRegistry().findActionSet(actionSetID);
	    if (actionSet == null) {
	    	CommonUI.getDefault().log("Missing action set: " + actionSetID);
	        return;
	    }
	    IWorkbench workbench = PlatformUI.getWorkbench();
	    IWorkbenchWindow[] windows = workbench.getWorkbenchWindows();
	    for (int i = 0; i < windows.length; i++) {
	    	IWorkbenchWindow window = windows[i];
		    IWorkbenchPage[] pages = window.getPages();
		    for (int j = 0; j < pages.length; j++) {
		        IWorkbenchPage page = pages[j];
		        if (page instanceof WorkbenchPage) {
		        	WorkbenchPage p = (WorkbenchPage) page;
		            p.showActionSet(actionSetID);
		        }
		    }
		    if (window instanceof WorkbenchWindow) {
		    	WorkbenchWindow w = (WorkbenchWindow) window;
		        w.updateActionSets();
		    }
	    }
    }

    public static boolean checkInternetFeature(String activityCategoryID,
            final String actionSetId, final IPreferenceStore store) {
        // There are three cases. If access is not allowed, the activity is disabled, the action
        // set is queued for hiding, the previous flag is stored as false and the method returns
        // false. If access is allowed but the previous flag is false, for example on the first
        // call after the user turns access on, the activity is enabled, the action set is queued
        // for showing and the flag becomes true. If both are true, nothing changes and the method
        // returns true.
        if (! store.getBoolean(PREF_ALLOW_INTERNET_ACCESS)) {
            disableActivityCategory(activityCategoryID);
            // Hiding is posted to the display queue, so it runs after this method has returned and
            // the preference has already been written.
            SWTUtil.postOnDisplayQueue(new Runnable() {
                public void run() {
                    hideActionSet(actionSetId);
                }
            });
            store.setValue(PREF_PREV_ALLOW_INTERNET_ACCESS, false);
            return false;
        } else if (! store.getBoolean(PREF_PREV_ALLOW_INTERNET_ACCESS)) {
            enableActivityCategory(activityCategoryID);
            SWTUtil.postOnDisplayQueue(new Runnable() {
                public void run() {
                    showActionSet(actionSetId);
                }
            });
            store.setValue(PREF_PREV_ALLOW_INTERNET_ACCESS, true);
        }
        return true;
	}

    public static void openPluginsManagement() {
        // While the controller reports that it is active, the dashboard is not opened and an
        // information dialog is shown instead. Otherwise the action runs with a null event, and
        // any ExecutionException is logged.
        if (!GSDCController.getInstance().isActive()) {
            try {
                new DashboardAction().execute(null);
            } catch (ExecutionException e) {
                CommonUI.getDefault().log(e);
            }
        } else {
            MessageDialog.openInformation(null, Messages.DashboardAction_title_dashboard_na, com.privavik.eclipse.core.Messages.UIUtil_message_secure_dashboard_na);
        }
    }
    
    public static void promptWorkbenchRestart(final String title, final String message) {
    	// The dialog is posted to the display queue, so callers off the UI thread can use this
    	// method.
    	SWTUtil.postOnDisplayQueue(new Runnable() {
    		public void run() {
    			// The buttons are Restart (index 0) and Cancel (index 1). Cancel is the default,
    			// and open returns the index of the pressed button, so only an explicit Restart
    			// restarts the workbench.
    			MessageDialog dialog = new MessageDialog(getActiveShell(), title, null, message,
    				MessageDialog.WARNING,
    				new String[] {
    					com.privavik.eclipse.core.Messages.UIUtil_message_dialog_restart,
    					com.privavik.eclipse.core.Messages.UIUtil_message_dialog_cancel },
    				1);
    				if (dialog.open() == 0) {
    					PlatformUI.getWorkbench().restart();
    				}
    		}
    	});
    }
    
    /**
     * Return the currently active editor (if any)
     * @return IEditorPart
     */
    public static IEditorPart getActiveEditor() {
		return EditorUtil.getActiveEditor();
    }
	
    /*
     * Return the project associated with the currently active selection
     * @return IProject
     */
    public static IProject getActiveProject() {
    	// A null selection or resource gives null here rather than an exception.
    	IResource resource = getActiveResource();
    	return resource != null ? resource.getProject() : null;
    }

    /*
     * Return the resource associated with the currently active selection
     * @return IResource
     */
    public static IResource getActiveResource() {
       	ISelection selection = getCurrentSelection();
    	return selection != null ? extractSelection(selection) : null;
    }
    
    /*
     * Return the current selection within the active Workbench page
     * @return ISelection
     */
    public static ISelection getCurrentSelection() {
		IWorkbenchPage page = getActivePage();
		return page != null ? page.getSelection() : null;
    }

    public static String getEditorId(IFile file) {
    	return EditorUtil.getEditorId(file);
    }

    public static String getEditorId(IFile file,
					                 boolean refDefaultTextIfNoEditor) {
    	return EditorUtil.getEditorId(file, refDefaultTextIfNoEditor);
    }
    
    public static void openEditor(IFile theFile, String theEditorId) {
    	EditorUtil.openEditor(theFile, theEditorId);
    }

	/**
	 * Opens the default editor on a file.
	 */
    public static void openDefaultEditor(IFile theFile) {
    	EditorUtil.openDefaultEditor(theFile);
    }

	public static void openView(final String theViewId) {
		// Any exception from showing the view is logged and not rethrown, so a caller cannot tell
		// whether the view opened.
		SWTUtil.invokeOnDisplayThread(new Runnable() {
			public void run() {
				try {
					IWorkbenchPage activePage = getActivePage();
					activePage.showView(theViewId);
				} catch (Exception ex) {
					CommonUI.getDefault().log("Unable to open view " + theViewId, ex);
				}
			}
		});
	}

	public static void openPropertiesView() {
		openView(IPageLayout.ID_PROP_SHEET);
	}
	
	public static IConsole getConsole(ILaunch theLaunch) { 
		// Only the first process of the launch is used, so the launch must have at least one
		// process.
		return DebugUITools.getConsole(theLaunch.getProcesses()[0]);
	}
	
	public static void appendToConsole(ILaunch theDebugElement, String theMessage) { 
		// Null and empty messages return before any console lookup or queued work.
		if (theMessage == null || theMessage.length() == 0)
			return;
		
		IConsole console = getConsole(theDebugElement);
		// Only a TextConsole exposes a document to append to. Any other console kind is skipped
		// without logging.
		if (console != null && console instanceof TextConsole) {
			final IDocument consoleDoc = ((TextConsole)console).getDocument();
			if (consoleDoc != null) {
				// The insertion offset is read when the posted runnable runs, so each message lands
				// at the end of the text and messages keep the order in which they were posted.
				Runnable runnable = new Runnable() {
					public void run() {
						try {
							final int length = consoleDoc.getLength();
							consoleDoc.replace(length, 0, theMessage);
						} catch (BadLocationException e) {
							CommonUI.getDefault().log("Appending to console", e);
						}
					}
				};
				SWTUtil.postOnDisplayQueue(runnable);
			}
		}
	}

	public static boolean isCapabilityEnabled(String id) {
	    IActivityManager activityManager = PlatformUI.getWorkbench()
	        .getActivitySupport().getActivityManager();
	    IActivity activity = activityManager.getActivity(id);
	    // An unknown activity id is logged and reported as disabled.
	    if (activity == null) {
	        CommonUI.getDefault().log("Activity " + id + " does not exist.");
	        return false;
	    }
	    return activity.isEnabled();
	}
}
