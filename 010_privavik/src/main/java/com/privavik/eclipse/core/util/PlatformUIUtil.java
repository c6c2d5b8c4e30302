/*
 * Static helpers for Eclipse workbench UI code: lookups of the active window, page, part and
 * editor, SWT tab building and recursive disabling, wizard and preference dialog launching,
 * selection checks, color conversion and caching, link opening and theme detection. The workbench
 * lookups form a chain: getActiveWorkbenchWindow fetches the window through invokeOnDisplayThread,
 * inherited from PlatformSWTUtil, and getActiveShell, getActivePage, getActivePart and
 * getActiveEditor each build on the step before it, returning null as soon as a step yields null.
 * The dialog launchers open their dialogs inside BusyIndicator.showWhile, which shows a busy
 * cursor while the runnable runs.
 */
package com.privavik.eclipse.core.util;

import com.privavik.eclipse.core.PlatformCommonUI;
import com.privavik.eclipse.core.PlatformMessages;
import com.privavik.eclipse.core.ui.util.PlatformSWTUtil;
import com.privavik.eclipse.core.ui.wizard.PrivavikWizardDialog;

import java.net.URL;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;
import org.eclipse.ui.internal.ObjectPluginAction;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.osgi.framework.Bundle;

public class PlatformUIUtil extends PlatformSWTUtil {

	/**
	 * Convenience method for obtaining the active shell for the current platform
	 * if one is available.
	 */
	public static Shell getActiveShell() {
		IWorkbenchWindow window = getActiveWorkbenchWindow();
		return (window != null ? window.getShell() : null);
	}

	/**
	 * Convenience method for obtaining the active page for the current platform
	 * if one is available.
	 */
	public static IWorkbenchPage getActivePage() {
		// Like getActiveShell, this returns null when no workbench window is active.
		IWorkbenchWindow window = getActiveWorkbenchWindow();
		return (window != null ? window.getActivePage() : null);
	}
	
	public static IWorkbenchPart getActivePart() {
		IWorkbenchPage page = getActivePage();
		return (page != null ? page.getActivePart() : null);
	}
	
	public static IEditorPart getActiveEditor() {
		IWorkbenchPage page = getActivePage();
		return (page != null ? page.getActiveEditor() : null);
	}

	/**
	 * Convenience method for obtaining the active workbench currently running on
	 * the platform.
	 */
	public static IWorkbench getWorkbench() {
		return PlatformUI.getWorkbench();
	}

	/**
	 * Convenience method for obtaining the active workbench currently running on
	 * the platform.
	 */
	public static IWorkbench getActiveWorkbench() {
		return getWorkbench();
	}

	public static void closeWorkbench() {
		IWorkbench workbench = getWorkbench();
		if (workbench != null) {
			workbench.close();
		}
	}

	/**
	 * Convenience method for obtaining the WorkbenchWindow of the current
	 * Workbench running.
	 */
	public static IWorkbenchWindow getActiveWorkbenchWindow() {
		// A Runnable cannot return a value, so the window is kept in a field: run writes it and
		// getWindow reads it afterwards. The result is read straight after computeActiveShell
		// returns, so it holds a window only if run has finished by then.
		class SwtRunner implements Runnable {
			private IWorkbenchWindow window;

			public IWorkbenchWindow getWindow() {
				return window;
			}

			public void computeActiveShell() {
				invokeOnDisplayThread(this);
			}

			public void run() {
				// The workbench gives a null active window when called off the UI thread, which is
				// why this lookup is passed to invokeOnDisplayThread.
				window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			}
		}
		SwtRunner runner = new SwtRunner();
		runner.computeActiveShell();
		return runner.getWindow();
	}
	

	public static Composite createTab(TabFolder tabFolder, String label,
			int columns) {
		TabItem tab = new TabItem(tabFolder, SWT.NONE);
		// The pane's parent is the folder, not the TabItem, because SWT requires a tab's control
		// to be a child of its TabFolder. Its columns do not have equal widths.
		Composite pane = new Composite(tabFolder, SWT.NONE);
		pane.setLayout(new GridLayout(columns, false));
		tab.setText(label);
		tab.setControl(pane);
		return pane;
	}

	public static TabFolder createTabFolder(Composite composite) {
		TabFolder tabFolder = new TabFolder(composite, SWT.NONE);
		GridData tabFolderLayoutData = new GridData(GridData.FILL_BOTH);
		// Spans three columns of the parent, so the parent is expected to use a GridLayout.
		tabFolderLayoutData.horizontalSpan = 3;
		tabFolder.setLayoutData(tabFolderLayoutData);
		return tabFolder;
	}
	
	public static class SingleFileSelectionValidator implements ISelectionStatusValidator {
		public IStatus validate(Object[] selection) {
			// An empty selection passes, more than one element fails, and a single element passes
			// only if it adapts to IFile.
			if(selection.length > 1) {
				return new Status(Status.ERROR, "a", 1, PlatformMessages.UIUtil_error_only_one_element_selection, null);
			}
			if(selection.length == 0) {
				return PlatformUtil.getOKStatus();
			}
			// Precondition: each selected element is an IAdaptable, otherwise this cast throws.
			IAdaptable adaptable = (IAdaptable) selection[0];
			IFile file = adaptable.getAdapter(IFile.class);
			if(file == null) {
				return new Status(Status.ERROR, "a", 1, PlatformMessages.UIUtil_error_only_file_selection, null);  //$NON-NLS-1$
			}
			return PlatformUtil.getOKStatus();
		}
	}

	public static void setVerticalGrabbing(Control control) {
		// Precondition: the control already has GridData set as its layout data.
		GridData data = (GridData) control.getLayoutData();
		data.grabExcessVerticalSpace = true;
	}

	/**
	 * Walks the tree depth-first and disables the control and every descendant. A null control
	 * does nothing.
	 */
	public static void disableAllControls(Control control) {
		if(control == null) {
			return;
		}
		control.setEnabled(false);
		if(control instanceof Composite) {
			Composite composite = (Composite) control;
			Control controls[] = composite.getChildren();
			for(int i=0; i<controls.length; ++i) {
				Control child = controls[i];
				disableAllControls(child);
			}
		}
	}

	public static void launchWizard(final IWizard wizard) {
		Runnable longJob = new Runnable() {
			public void run() {
				// The wizard's parent shell comes from getActiveShell and may be null when no
				// workbench window is active.
				WizardDialog dialog = new PrivavikWizardDialog(getActiveShell(), wizard);
				dialog.open();
			}
		};
		BusyIndicator.showWhile(Display.getCurrent(), longJob);
	}

	public static void launchWizard(final IWizard wizard, final int pageWidth, final int pageHt) {
		Runnable longJob = new Runnable() {
			public void run() {
				WizardDialog dialog = new PrivavikWizardDialog(getActiveShell(), wizard);
				// Sets the initial page size before open so the dialog is sized for the pages when
				// it first appears.
				dialog.setPageSize(pageWidth, pageHt);
				dialog.open();
			}
		};
		BusyIndicator.showWhile(Display.getCurrent(), longJob);
	}

	public static IResource extractSelection(ISelection sel) {
		if(!(sel instanceof IStructuredSelection) || sel == null)
			return null;
		IStructuredSelection ss = (IStructuredSelection)sel;
		// Only the first element is examined. It is returned directly if it is a resource,
		// otherwise through its IResource adapter. A non-structured selection or a non-adaptable
		// element gives null.
		Object element = ss.getFirstElement();
		if (element instanceof IResource)
			return (IResource) element;
		if (!(element instanceof IAdaptable)) 
			return null;
		IAdaptable adaptable = (IAdaptable)element;
		Object adapter = adaptable.getAdapter(IResource.class);
		return (IResource) adapter;
	}
	
	
	/**
	 * Returns true when every element is an instance of resourceMask, so an empty selection gives
	 * true. The loop stops at the first mismatch.
	 */
	public static boolean areSelectedResourcesOfType(IStructuredSelection selection, Class resourceMask) {
		boolean result = true;
		Iterator resources = selection.iterator();
		while(result && resources.hasNext()) {
			Object next = resources.next();
			if(!resourceMask.isInstance(next)) {
				result = false;
			}
		}
		return result;
	}

	public static Color getColor(RGB rgb) {
		if(rgb == null)
			return null;
		// The registry is keyed by the RGB's toString text, so equal RGB values share one Color.
		// The registry owns that Color, so callers must not dispose it.
		Color color = JFaceResources.getColorRegistry().get(rgb.toString());
		if(color == null) {
			JFaceResources.getColorRegistry().put(rgb.toString(), rgb);
			color = JFaceResources.getColorRegistry().get(rgb.toString());
		}
		return color;
	}
	
	public static boolean openLink(String href) {
		if(href.startsWith("file:") || href.startsWith("http:") || href.startsWith("https:")) {  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$
			if(href.startsWith("file:")) {  //$NON-NLS-1$
				href=href.substring(5);
				while (href.startsWith("/")) //$NON-NLS-1$
					href=href.substring(1);
				href="file:///"+href; //$NON-NLS-1$
			}
	        IWorkbenchBrowserSupport support= PlatformUI.getWorkbench().getBrowserSupport();
	        try {
				IWebBrowser browser= support.getExternalBrowser();
				browser.openURL(new URL(PlatformUtil.urlEncodeForSpaces(href.toCharArray())));
				return true;
			}
	        catch(Exception e) {
	        	// Any failure to get the browser or to build the URL is logged, and the method
	        	// returns false.
	        	PlatformCommonUI.getDefault().log(e);
	        }
	        return false;
		}
		// Hrefs without a file or http(s) scheme are handed to the operating system, and its
		// launch result is returned.
		return Program.launch(href);
	}
	
	public static ImageDescriptor getEditorImageDescriptor(String theFilename) {
		if(PlatformUtil.isNullOrEmpty(theFilename)) {
			return null;
		}
		// The name is trimmed before the editor registry lookup. A null or empty name returns null
		// above.
		ImageDescriptor imgDescriptor = getWorkbench().getEditorRegistry().getImageDescriptor(theFilename.trim());
		return imgDescriptor;
	}
	
	/**
	 * Opens the workbench preferences on the page with the id, showing that page alone.
	 */
	public static void showPreferencePage(String id) {
		org.eclipse.ui.dialogs.PreferencesUtil.createPreferenceDialogOn(null, id, new String[] { id }, null).open();
	}

	public static boolean showPreferencePage(Shell shell, final String id, final IPreferencePage page) {
		// Builds a one-page manager so the dialog shows only this page.
		final IPreferenceNode targetNode = new PreferenceNode(id, page);
		final PreferenceManager manager = new PreferenceManager();
		manager.addToRoot(targetNode);
		final PreferenceDialog dialog = new PreferenceDialog(shell, manager);
		// The array lets the anonymous runnable pass its result out. The method returns true only
		// when the user pressed OK.
		final boolean[] result = new boolean[1];
		BusyIndicator.showWhile(shell.getDisplay(), new Runnable() {
			public void run() {
				// create must come before setMessage so that the dialog's title area exists.
				dialog.create();
				dialog.setMessage(targetNode.getLabelText());
				result[0] = dialog.open() == Window.OK;
			}
		});
		return result[0]; 
	}
	
	
    public static void reselectProject(IWorkbenchPart part, IAction action, ISelection selection)
    {
        // Acts only for object-contribution actions, and reveals the selection only in parts that
        // accept it.
        if (action instanceof ObjectPluginAction) {
            if (part instanceof ISetSelectionTarget && selection != null) {
            	ISetSelectionTarget selectedTarget = (ISetSelectionTarget) part;
                selectedTarget.selectReveal(selection);
            }                                    
        }        
    }    

    public static String convertRGB2HexString (RGB theRGB) {
    	// Example RGB(0, 128, 255): val is 0x0080FF, toHexString gives "80ff", and padding gives
    	// "0080ff". Digits are lower case.
    	int val = (theRGB.red << 16) + (theRGB.green << 8) + theRGB.blue;
    	String result = Integer.toHexString(val);
    	String answer = "000000"; //$NON-NLS-1$
    	answer = answer.substring(0, 6-result.length()) + result;
    	return answer;
    }

	@SuppressWarnings("unused")
	public static RGB convertHexString2RGB(String colorText) {
		RGB color = null;
		if(PlatformUtil.isNullOrEmpty(colorText)) {
			return color;
		}
		try {
			// Inverse of convertRGB2HexString: "0080ff" parses to 0x80FF, giving r 0, g 128, b
			// 255. Input that is not valid hex leaves color null.
			int colorValue = Integer.parseInt(colorText, 16);
			int r = (colorValue >> 16) & 0xff;
			int g = (colorValue >> 8) & 0xff;
			int b = (colorValue) & 0xff;
			color = new RGB(r, g, b);
		} catch (NumberFormatException e) {
		}

		return color;
	}
	
	public static ImageDescriptor createImageDescriptor(Bundle bundle, IPath path) {
		// FileLocator.find gives null when the path is not in the bundle, and then no descriptor
		// is made.
		URL url = FileLocator.find(bundle, path, null);
		if (url != null) {
			return ImageDescriptor.createFromURL(url);
		}
		return null;
	}

	public static void openView(final String theViewId) {
		// The page lookup and showView run through invokeOnDisplayThread. Any exception is logged
		// together with the view id.
		invokeOnDisplayThread(new Runnable() {
			public void run() {
				try {
					IWorkbenchPage activePage = getActivePage();
					activePage.showView(theViewId);
				}
				catch(Exception ex) {
					PlatformCommonUI.getDefault().log("Unable to open view " + theViewId, ex);
				}
			}
		});
	}
	
	public static boolean isEclipseDarkTheme() {
	    String activeTheme = InstanceScope.INSTANCE.getNode("org.eclipse.e4.ui.css.swt.theme").get("themeid", null);
	    // A prefix match, so any theme id that starts with the dark theme id counts as dark.
	    if(activeTheme != null && activeTheme.startsWith("org.eclipse.e4.ui.css.theme.e4_dark")) {
	    	return true;
	    }
	    return false;
	}
	
	public static boolean isDarkThemeUsed() {
		if(isEclipseDarkTheme()) {
			return true;
		}
		// we still need to check what is the color to detect light/dark theme
		Color color = Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
		RGB rgb = color.getRGB();
		// Example: a background of (60, 63, 65) sums to 188, and integer division gives 62, below
		// 127, so the theme is dark. A background of (240, 240, 240) averages 240 and is light.
		int value = rgb.red + rgb.green + rgb.blue;
		int average = value / 3;
		if(average < 127) {
			return true;
		}
		return false;
	}

	/**
	 * @return true if the Privavik dark theme is the active theme
	 */
	public static boolean isDevStyleInUse() {
	    String activeTheme = InstanceScope.INSTANCE.getNode("org.eclipse.e4.ui.css.swt.theme").get("themeid", null);
	    // An exact match on the theme id, unlike the prefix test in isEclipseDarkTheme. With no
	    // theme preference set, this returns false.
	    return "com.privavik.eclipse.themes.dark".equals(activeTheme);
	}

   	public static boolean isDevStyleDark() {
    	// Boolean.getBoolean reads a JVM system property. It is true only if the property equals
    	// "true", ignoring case, so an absent property gives false.
    	return Boolean.getBoolean("com.privavik.eclipse.theming.ui.isDark");
	}
}
