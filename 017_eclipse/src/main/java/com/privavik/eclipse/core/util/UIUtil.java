/*
 * Static helpers over the Eclipse workbench: a single-file picker and its validator, opening the
 * external browser, button layout data, showing and hiding action sets and activity categories, a
 * preference-driven internet-access gate, a restart prompt, and shortcuts for selection, editors,
 * views and consoles. Editor calls delegate to EditorUtil and views to PlatformUIUtil.
 * checkInternetFeature connects the activity and action-set helpers by comparing the current
 * allow-internet preference with a stored previous value. The UI changes from that path, the
 * restart prompt and console appends are posted with SWTUtil.postOnDisplayQueue rather than run
 * inline.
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
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.activities.IActivity;
import org.eclipse.ui.activities.IActivityManager;
import org.eclipse.ui.activities.IMutableActivityManager;
import org.eclipse.ui.browser.IWebBrowser;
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
	public static final String PREF_PREV_ALLOW_INTERNET_ACCESS="prev_allowInternetAccess";
	public static final String PREF_ALLOW_INTERNET_ACCESS="allowInternetAccess";
	
	/**
	 * Returns file found at the specified location of null
	 * if no file was selected
	 */
	public static IFile pickFile(IContainer root, List selection, ViewerFilter filter) {
		// The tree lists workspace resources under root, using the workbench label and content
		// providers.
		ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(
				getActiveShell(), new WorkbenchLabelProvider(),
				new WorkbenchContentProvider());
		
		if (filter!=null)
			dialog.addFilter(filter);
		
		dialog.setAllowMultiple(false);
		dialog.setDoubleClickSelects(true); 
		dialog.setInput(root);
		// The validator blocks OK for multiple or non-file selections; an empty selection still
		// passes.
		dialog.setValidator(new SingleFileSelectionValidator());
		dialog.setInitialElementSelections(selection);
		IFile fileFound;
		if (dialog.open() == Window.OK) {
			Object[] result = dialog.getResult();
			// A null or empty result gives null, the same as cancelling the dialog; otherwise the
			// first element is cast straight to IFile.
			fileFound = (result != null && result.length > 0) ? (IFile) result[0] : null;
		} else {
			fileFound = null;
		}
		return fileFound;
	}
	
	public final static class SingleFileSelectionValidator implements ISelectionStatusValidator {
		public IStatus validate(Object[] selection) {
			// More than one element is an error and none is OK. A single element must adapt to
			// IFile, or the status is ERROR with the file-only message.
			if (selection.length > 1) {
				return new Status(IStatus.ERROR, "a", 1, com.privavik.eclipse.core.Messages.UIUtil_error_only_one_element_selection, null); //$NON-NLS-1$
			} else if (selection.length == 0) {
				return Util.getOKStatus();
			}
			IAdaptable adaptable = (IAdaptable) selection[0];
			if (adaptable.getAdapter(IFile.class) == null) {
				return new Status(IStatus.ERROR, "a", 1, com.privavik.eclipse.core.Messages.UIUtil_error_only_file_selection, null); //$NON-NLS-1$
			}
			return Util.getOKStatus();
		}
	};

	/**
	 * Opens the specified URL in the external browser
	 */
	public static void openInExternalBrowser(String url) {
		try {
			// A malformed URL or a browser that fails to open is only logged; the caller gets no
			// signal.
			URL theURL = new URL(url);
			IWorkbenchBrowserSupport support = PlatformUI.getWorkbench().getBrowserSupport();
			IWebBrowser browser = support.getExternalBrowser();
			browser.openURL(theURL);
		} catch (MalformedURLException e) {
			CommonUI.getDefault().log(e);
		} catch (PartInitException e) {
			CommonUI.getDefault().log(e);
		} 
	}
	
	/**
	 * Calculate the proper GridData for the given button and span
	 * @param button
	 * @param span
	 * @return
	 */
	public static GridData gridDataForButton(Button button, int span) {
		GridData gd= new GridData();
		// Fills its cell horizontally without grabbing spare width; the width hint comes from
		// SWTUtil for this button.
		gd.horizontalAlignment= GridData.FILL;
		gd.grabExcessHorizontalSpace= false;
		gd.horizontalSpan= span;
		gd.widthHint= SWTUtil.getButtonWidthHint(button);
		return gd;
	}
	
	/**
	 * Hides the specified action set from the workspace and updates
	 * all workbench windows and pages
	 * @param actionSetID
	 */
	public static void hideActionSet(String actionSetID) {
		IActionSetDescriptor actionSet= WorkbenchPlugin.getDefault().getActionSetRegistry().findActionSet(actionSetID);
		// An unknown id is logged and no window or page is changed.
		if (actionSet==null) {
			CommonUI.getDefault().log("Missing action set: "+actionSetID);
			return;
		}
		
		IWorkbench workbench=PlatformUI.getWorkbench();
		IWorkbenchWindow[] windows=workbench.getWorkbenchWindows();
		for (int i = 0; i < windows.length; i++) {
			IWorkbenchWindow window = windows[i];
			IWorkbenchPage[] pages=window.getPages();
			for (int j = 0; j < pages.length; j++) {
				IWorkbenchPage page = pages[j];
				// Only the internal WorkbenchPage and WorkbenchWindow types are changed; other
				// implementations are skipped. Each window refreshes its action sets after all of
				// its pages are updated.
				if (page instanceof WorkbenchPage) {
					WorkbenchPage p=(WorkbenchPage)page;
					p.hideActionSet(actionSetID);
				}
			}
			if (window instanceof WorkbenchWindow) {
				WorkbenchWindow w=(WorkbenchWindow)window;
				w.updateActionSets();
			}
		}
	}
	
	/**
	 * Disables a specified activity category (removes from enabled set)
	 * @param workingSetId
	 */
	public static void disableActivityCategory(String workingSetId) {
		// The working copy is used only to read the enabled ids. The edited copy of the set is
		// then applied through activity support. Removing an id that is not enabled leaves the set
		// as it was.
		IMutableActivityManager actManager = getWorkbench().getActivitySupport().createWorkingCopy();
		Set enabledActs = new HashSet(actManager.getEnabledActivityIds());
		enabledActs.remove(workingSetId);
		getWorkbench().getActivitySupport().setEnabledActivityIds(enabledActs);       
	}
		
	/**
	 * Enables a specified activity category (adds to enabled set)
	 * @param workingSetId
	 */
	public static void enableActivityCategory(String workingSetId) {
		IMutableActivityManager actManager = getWorkbench().getActivitySupport().createWorkingCopy();
		// Adding an id that is already enabled changes nothing, since the ids are held in a Set.
		Set enabledActs = new HashSet(actManager.getEnabledActivityIds());
		enabledActs.add(workingSetId);
		getWorkbench().getActivitySupport().setEnabledActivityIds(enabledActs);       
	}
	
	/**
	 * Shows the specified action set in the workspace and updates
	 * all workbench windows and pages
	 * @param actionSetID
	 */
	public static void showActionSet(String actionSetID) {
		IActionSetDescriptor actionSet= WorkbenchPlugin.getDefault().getActionSetRegistry().findActionSet(actionSetID);
		// Mirrors hideActionSet, showing the set instead; an unknown id is logged and ignored.
		if (actionSet==null) {
			CommonUI.getDefault().log("Missing action set: "+actionSetID);
			return;
		}
		
		IWorkbench workbench=PlatformUI.getWorkbench();
		IWorkbenchWindow[] windows=workbench.getWorkbenchWindows();
		for (int i = 0; i < windows.length; i++) {
			IWorkbenchWindow window = windows[i];
			IWorkbenchPage[] pages=window.getPages();
			for (int j = 0; j < pages.length; j++) {
				IWorkbenchPage page = pages[j];
				if (page instanceof WorkbenchPage) {
					WorkbenchPage p=(WorkbenchPage)page;
					p.showActionSet(actionSetID);
				}
			}
			if (window instanceof WorkbenchWindow) {
				WorkbenchWindow w=(WorkbenchWindow)window;
				w.updateActionSets();
			}
		}
	}	
	
	public static boolean checkInternetFeature(final String activityCategoryID, 
			final String actionSetId, IPreferenceStore store) {
		// When access is off, every call disables the category, queues hiding the action set,
		// records the previous value as false and returns false.
		if (!store.getBoolean(PREF_ALLOW_INTERNET_ACCESS)) {
			disableActivityCategory(activityCategoryID);
			SWTUtil.postOnDisplayQueue(new Runnable() {
				public void run() {
					hideActionSet(actionSetId);
				}
			});
			store.setValue(PREF_PREV_ALLOW_INTERNET_ACCESS, false);
			return false;
		} else {
			// When access is on, the UI is restored only on a false-to-true change. With the
			// previous value false, the category is enabled, the show is queued and the previous
			// value becomes true, so later calls with access still on do nothing and return true.
			if (!store.getBoolean(PREF_PREV_ALLOW_INTERNET_ACCESS)) {
				enableActivityCategory(activityCategoryID);
				SWTUtil.postOnDisplayQueue(new Runnable() {
					public void run() {
						showActionSet(actionSetId);
					}
				});
				store.setValue(PREF_PREV_ALLOW_INTERNET_ACCESS, true);
			}
		}
		return true;
	}
	
	/**
	 * Open the dashboard for plugin management
	 */
	public static void openPluginsManagement() {
		// The dashboard opens only while the GSDCController instance is inactive; otherwise an
		// information dialog with no parent shell explains it is unavailable.
		if (!GSDCController.getInstance().isActive()) {
			try {
				DashboardAction action = new DashboardAction();
				action.execute(null);
			} catch (ExecutionException e) {
				// A failure to run the dashboard action is logged only.
				CommonUI.getDefault().log(e);
			}
		} else {
			MessageDialog.openInformation(null, 
					Messages.DashboardAction_title_dashboard_na, 
					com.privavik.eclipse.core.Messages.UIUtil_message_secure_dashboard_na);
		}
	}
	
	/**
	 * Prompt the user to restart the workbench
	 * @param title
	 * @param message
	 */
	public static void promptWorkbenchRestart(final String title, final String message) {
		SWTUtil.postOnDisplayQueue(new Runnable() {
			public void run() {
				// Built inside the posted runnable, so the active shell is looked up when the
				// dialog runs rather than when the prompt is requested.
				MessageDialog dialog = new MessageDialog(getActiveShell(), 
						title, 
                        null, 
                        message, 
                        MessageDialog.WARNING, 
                        new String[] { com.privavik.eclipse.core.Messages.UIUtil_message_dialog_restart, com.privavik.eclipse.core.Messages.UIUtil_message_dialog_cancel }, 
                        1); // 1 = Cancel is the default
                 
                if (dialog.open() == 0) { // 0 = Restart is the first button
                    PlatformUI.getWorkbench().restart(); 
                }
			}
		});
	}
	
	/**
	 * @return the active editor, see {@link EditorUtil#getActiveEditor()}
	 */
	public static IEditorPart getActiveEditor() {
		return EditorUtil.getActiveEditor();
	}
	
	public static IProject getActiveProject() {
		// Chains active page, current selection and extractSelection; a null at any step gives
		// null.
		IResource active=getActiveResource();
		return active!=null ? active.getProject() : null;
	}
	
	public static IResource getActiveResource() {
		ISelection selection = getCurrentSelection();
		return selection != null ? extractSelection(selection) : null;
	}
	
	public static ISelection getCurrentSelection() {
		IWorkbenchPage activePage=getActivePage();
		return activePage != null ? activePage.getSelection() : null;
	}
	
	/**
	 * Delegates to {@link EditorUtil#getEditorId(IFile)}
	 */
	public static String getEditorId(IFile file) {
		return EditorUtil.getEditorId(file);
	}
	
	/**
	 * Delegates to {@link EditorUtil#getEditorId(IFile, boolean)}
	 */
	public static String getEditorId(IFile file, boolean refDefaultTextIfNoEditor) {
		return EditorUtil.getEditorId(file, refDefaultTextIfNoEditor);
	}
	
	/**
	 * Delegates to {@link EditorUtil#openEditor(IFile, String)}
	 */
	public static void openEditor(IFile theFile, String theEditorId) {
		EditorUtil.openEditor(theFile, theEditorId);
	}
	
	/**
	 * Delegates to {@link EditorUtil#openDefaultEditor(IFile)}
	 */
	public static void openDefaultEditor(IFile theFile) {
		EditorUtil.openDefaultEditor(theFile);
	}
	
	/**
	 * Open the view with specified id
	 */
	public static void openView(String theViewId) {
		PlatformUIUtil.openView(theViewId);
	}

	/**
	 * Opens the properties view.
	 */
	public static void openPropertiesView() {
		// The id of the standard Properties view.
		openView("org.eclipse.ui.views.PropertySheet");
	}

	/**
	 * Obtain the console instance from the specified ILaunch
	 */
	public static IConsole getConsole(ILaunch theLaunch) {
		// Uses the first process of the launch, so the launch must have at least one process.
		return DebugUITools.getConsole(theLaunch.getProcesses()[0]);
	}
	
	/**
	 * Append the given message to the console that has been established with the
	 * specified launch
	 * @param theDebugElement
	 * @param theMessage
	 */
	public static void appendToConsole(ILaunch theDebugElement, final String theMessage) {
		// A null or empty message is a no-op and no runnable is posted.
		if (theMessage==null || theMessage.length()==0)
			return;
		
		IConsole console = getConsole(theDebugElement);
		// Only a TextConsole has a document to append to; any other console type is ignored.
		if (console!=null && console instanceof TextConsole) { 
			final IDocument consoleDoc=((TextConsole)console).getDocument();
			if (consoleDoc!=null) {
				// The length is read on the display thread when the insert runs, so the message
				// lands after any text that arrived before the runnable ran.
				Runnable runnable = new Runnable() {
					public void run() {
						try {
							final int length=consoleDoc.getLength();
							// A zero-length replace at the end inserts the message as an append; a
							// BadLocationException is logged, not rethrown.
							consoleDoc.replace(length,0,theMessage);
						} catch (BadLocationException e) {
							CommonUI.getDefault().log("Appending to console",e);
						}
					}
				};
				SWTUtil.postOnDisplayQueue(runnable);
			}
		}		
	}
	
	/**
	 * Checks if the activity (using its id) is enabled
	 * @param id
	 * @return true if activity is enabled, otherwise false is returned. 
	 */
	public static boolean isCapabilityEnabled(String id) {
		IActivityManager activityManager = PlatformUI.getWorkbench().getActivitySupport().getActivityManager();
		IActivity activity = activityManager.getActivity(id);
		// An unknown activity id is logged and treated as disabled.
		if (activity == null) {
			CommonUI.getDefault().log("Activity " + id + " does not exist.");
			return false;
		}
		return activity.isEnabled();
	}
	
}
