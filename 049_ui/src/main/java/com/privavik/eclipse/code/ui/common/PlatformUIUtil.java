package com.privavik.eclipse.code.ui.common;

import com.privavik.eclipse.core.ui.wizard.PrivavikWizardDialog;

import com.privavik.eclipse.core.ui.util.PlatformSWTUtil;

import com.privavik.eclipse.code.common.util.PlatformUtil;
import com.privavik.eclipse.code.ui.CodeUI;

import java.net.URL;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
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
import org.eclipse.ui.dialogs.ISelectionStatusValidator;
import org.eclipse.ui.internal.ObjectPluginAction;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

/**
 * UI related Platform utilities.
 */
@SuppressWarnings("restriction")
public class PlatformUIUtil extends PlatformSWTUtil {

	/**
	 * Get the active shell from the active workbench window
	 * 
	 * @return the active shell
	 */
	public static Shell getActiveShell() {
		// Null when there is no active workbench window, e.g. during startup or shutdown.
		IWorkbenchWindow window = getActiveWorkbenchWindow();
		return window != null ? window.getShell() : null;
	}

	/**
	 * Get the active page from the active workbench window
	 * 
	 * @return the active workbench page
	 */
	public static IWorkbenchPage getActivePage() {
		IWorkbenchWindow window = getActiveWorkbenchWindow();
		return window != null ? window.getActivePage() : null;
	}

	/**
	 * Get the active part from the active workbench page
	 * 
	 * @return the active workbench part
	 */
	public static IWorkbenchPart getActivePart() {
		IWorkbenchPage page = getActivePage();
		return page != null ? page.getActivePart() : null;
	}

	/**
	 * Get the active editor part
	 * 
	 * @return the active editor, or null if not available
	 */
	public static IEditorPart getActiveEditor() {
		IWorkbenchPage page = getActivePage();
		return page != null ? page.getActiveEditor() : null;
	}

	/**
	 * Get the workbench
	 * 
	 * @return the workbench
	 */
	public static IWorkbench getWorkbench() {
		return PlatformUI.getWorkbench();
	}

	public static IWorkbench getActiveWorkbench() {
		return getWorkbench();
	}

	/**
	 * Closes the workbench if one is available.
	 */
	public static void closeWorkbench() {
		IWorkbench workbench = getWorkbench();

		if (workbench != null) {
			workbench.close();
		}
	}

	/**
	 * Get the active workbench window
	 * 
	 * @return the active window
	 */
	public static IWorkbenchWindow getActiveWorkbenchWindow() {
		// Reads the active window on the display thread, because PlatformUI returns no active
		// window to other threads. getWindow is read right after, so this relies on
		// invokeOnDisplayThread finishing the runnable before it returns.
		class SwtRunner implements Runnable {
			private IWorkbenchWindow window;

			public IWorkbenchWindow getWindow() {
				return window;
			}

			public void computeActiveShell() {
				invokeOnDisplayThread(this);
			}

			public void run() {
				window = PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow();
			}
		}

		SwtRunner runner = new SwtRunner();
		runner.computeActiveShell();
		return runner.getWindow();
	}

	/**
	 * Create a tab in a tab folder.
	 * 
	 * @param tabFolder
	 *            the Tab Folder - assumed to have a parent with a grid layout
	 * @param label
	 *            the name of the tab
	 * @param columns
	 *            the number of columns involved
	 * @return the composite to hold the tab
	 */
	public static Composite createTab(TabFolder tabFolder, String label,
			int columns) {
		// The pane must have the tab folder as its parent, since SWT rejects a tab control that is
		// not a child of the folder.
		TabItem tab = new TabItem(tabFolder, SWT.NULL);
		Composite pane = new Composite(tabFolder, SWT.NULL);
		pane.setLayout(new GridLayout(columns, false));
		tab.setText(label);
		tab.setControl(pane);

		return pane;
	}

	/**
	 * Create a tab folder in the specified parent, filling both directions
	 * and spanning three columns.
	 * 
	 * @param composite
	 *            the composite to hold the tab folder.
	 * @return a fully-initialized Tab Folder
	 */
	public static TabFolder createTabFolder(Composite composite) {

		TabFolder tabFolder = new TabFolder(composite, SWT.NONE);
		GridData tabFolderLayoutData = new GridData(GridData.FILL_BOTH);
		// A span of 3 fits a three-column grid in the parent; the parent must use a GridLayout
		// because GridData is set here.
		tabFolderLayoutData.horizontalSpan = 3;
		tabFolder.setLayoutData(tabFolderLayoutData);
		return tabFolder;
	}

	/**
	 * Validates that the selection contains at most one item and that this
	 * item adapts to a file.
	 */
	public static class SingleFileSelectionValidator implements
			ISelectionStatusValidator {

		/**
		 * An empty selection is accepted and more than one item is an error. The single item is
		 * cast to IAdaptable, so elements must be adaptable.
		 */
		public IStatus validate(Object[] selection) {
			if (selection.length > 1) {
				return new Status(IStatus.ERROR, "a", 1,
						"Only one item may be selected", null);
			}

			if (selection.length == 0) {
				return PlatformUtil.getOKStatus();
			}

			IAdaptable file = (IAdaptable) selection[0];
			if (file.getAdapter(IFile.class) == null) {
				return new Status(IStatus.ERROR, "a", 1,
						"No file selected", null);
			}

			return PlatformUtil.getOKStatus();
		}
	}

	/**
	 * Set vertical grabbing on the specified layout.
	 * 
	 * @param control
	 *            the Control to set vertical grabbing
	 */
	public static void setVerticalGrabbing(Control control) {
		// Precondition: the control already has GridData as its layout data.
		GridData data = (GridData) control.getLayoutData();
		data.grabExcessVerticalSpace = true;
	}

	/**
	 * Disables the control and every descendant, depth first; null is ignored. Earlier enabled
	 * states are not recorded.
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
				Control control2 = children[i];
				disableAllControls(control2);
			}
		}
	}

	/**
	 * Launch a wizard in its own busy cursor thread.
	 * 
	 * @param wizard
	 *            the Wizard to launch
	 */
	public static void launchWizard(final IWizard wizard) {
		// The dialog opens modally inside showWhile, so the busy cursor lasts until the wizard
		// closes. The dialog is built on the calling thread, which must be the UI thread.
		Runnable longJob = new Runnable() {
			public void run() {
				WizardDialog dialog = new PrivavikWizardDialog(
						PlatformUIUtil.getActiveShell(), wizard);
				dialog.open();
			}
		};

		BusyIndicator.showWhile(Display.getCurrent(), longJob);
	}

	public static void launchWizard(final IWizard wizard, final int pageWidth, final int pageHt) {
		Runnable longJob = new Runnable() {
			public void run() {
				WizardDialog dialog = new PrivavikWizardDialog(
						PlatformUIUtil.getActiveShell(), wizard);
				// The page size has to be set before open, when the shell is sized.
				dialog.setPageSize(pageWidth, pageHt);
				dialog.open();
			}
		};

		BusyIndicator.showWhile(Display.getCurrent(), longJob);

	}

	/**
	 * Only the first element counts. Null, non-structured or empty selections give null, as do
	 * elements that neither are nor adapt to IResource.
	 */
	public static IResource extractSelection(ISelection sel) {
		if (sel == null || !(sel instanceof IStructuredSelection))
			return null;
		IStructuredSelection ss = (IStructuredSelection) sel;
		Object element = ss.getFirstElement();
		if (element instanceof IResource) {
			return (IResource) element;
		} else if (!(element instanceof IAdaptable)) {
			return null;
		}
		IAdaptable adaptable = (IAdaptable) element;
		Object adapter = adaptable.getAdapter(IResource.class);
		return (IResource) adapter;
	}

	/**
	 * Test to see if all selected resources are of the specified type.
	 * 
	 * @param structuredSelection
	 *            the user selection
	 * @param resourceMask
	 *            the class to test against
	 * @return <code>true</code> if all items are of type <code>resourceMask</code>,
	 *         <code>false</code> otherwise
	 */
	public static boolean areSelectedResourcesOfType(
			IStructuredSelection structuredSelection, Class resourceMask) {
		// An empty selection yields true; the loop stops at the first element that is not an
		// instance of resourceMask.
		boolean result = true;

		for (Iterator resources = structuredSelection.iterator(); result
				&& resources.hasNext();) {
			Object next = resources.next();
			if (!resourceMask.isInstance(next)) {
				result = false;
			}
		}

		return result;
	}

	/**
	 * Return a Color for the specified RGB, registering it in the JFace color
	 * registry if needed.
	 * 
	 * @param rgb
	 *            the color values
	 * @return the registered color, or null if rgb is null
	 */
	public static Color getColor(RGB rgb) {
		if (rgb == null)
			return null;
		// Colors are keyed by RGB.toString(), e.g. "RGB {255, 0, 0}". The registry owns the Color,
		// so callers must not dispose it.
		Color color = JFaceResources.getColorRegistry().get(
				rgb.toString());
		if (color == null) {
		 	JFaceResources.getColorRegistry().put(rgb.toString(), rgb);
		 	color = JFaceResources.getColorRegistry().get(rgb.toString());
		}
		return color;
    	
	}

	/**
	 * Open an external link.
	 * 
	 * @param url
	 *            the link to open
	 * @return true if URL can be opened
	 */
	public static boolean openLink(String url) {
		return com.privavik.eclipse.code.common.util.PlatformUIUtil.openLink(url);
	}

	@SuppressWarnings("deprecation")
	public static ImageDescriptor getEditorImageDescriptor(String theFilename) {
		// Null or empty names give null; the name is trimmed before the editor registry looks up
		// its icon.
		if (PlatformUtil.isNullOrEmpty(theFilename))
			return null;
		IWorkbench workbench = PlatformUI.getWorkbench();
		ImageDescriptor imgDescriptor = workbench.getEditorRegistry()
				.getImageDescriptor(theFilename.trim());
		return imgDescriptor;
	}

	public static boolean showPreferencePage(final Shell shell, String id,
			IPreferencePage page) {
		// The page gets its own manager, so the dialog shows only this page, not the whole
		// preference tree.
		final IPreferenceNode targetNode = new PreferenceNode(id, page);

		PreferenceManager manager = new PreferenceManager();
		manager.addToRoot(targetNode);

		final PreferenceDialog dialog = new PreferenceDialog(shell, manager);

		// A one-element array lets the anonymous Runnable pass the dialog result back.
		final boolean[] result = new boolean[1];
		BusyIndicator.showWhile(shell.getDisplay(), new Runnable() {
			public void run() {
				dialog.create();
				dialog.setMessage(targetNode.getLabelText());
				result[0] = dialog.open() == Window.OK;
			}
		});
		return result[0];
	}

	public static void reselectProject(IWorkbenchPart part, IAction action,
			ISelection selection) {

		// Re-reveals the selection only for object-contribution actions in parts that accept a
		// selection target; everything else is ignored.
		if (action instanceof ObjectPluginAction
				&& part instanceof ISetSelectionTarget && selection != null) {
			((ISetSelectionTarget) part).selectReveal(selection);
		}
	}

	public static String convertRGB2HexString(RGB theRGB) {
		// Packs the channels as 0xRRGGBB and left-pads to six hex digits, e.g. RGB(0, 128, 255)
		// gives 0x80FF, then "80ff", padded to "0080ff".
		int val = ((theRGB.red << 16) + (theRGB.green << 8) + (theRGB.blue));
		String result = Integer.toHexString(val);
		String answer = "000000";
		answer = answer.substring(0, 6 - result.length()) + result;
		return answer;
	}

	public static RGB convertHexString2RGB(String colorText) {
		RGB color = null;
		if (!PlatformUtil.isNullOrEmpty(colorText)) {
			try {
				// Plain hex without '#', e.g. "0080ff" gives RGB(0, 128, 255). Bits above the low
				// 24 are masked off, and non-hex text yields null.
				int colorValue = Integer.parseInt(colorText, 16);
				int r = (colorValue >> 16) & 0xFF;
				int g = (colorValue >> 8) & 0xFF;
				int b = colorValue & 0xFF;
				color = new RGB(r, g, b);
			} catch (NumberFormatException ex) {
				// already assigned null color. keep it null.
			}
		}
		return color;
	}

	public static ImageDescriptor createImageDescriptor(Bundle bundle,
			IPath path) {
		// Null when the path is not found in the bundle.
		URL url = FileLocator.find(bundle, path, null);
		if (url != null) {
			return ImageDescriptor.createFromURL(url);
		}
		return null;
	}

	public static void openView(final String theViewId) {
		// Safe to call from any thread; failures to open the view are logged, not thrown.
		invokeOnDisplayThread(new Runnable() {

			public void run() {
				try {
					IWorkbenchPage activePage = getActivePage();
					activePage.showView(theViewId);
				} catch (Exception ex) {
					CodeUI.getDefault().log("Unable to open view "+theViewId, ex);
				}
			}
		});

	}
	
	public static boolean isEclipseDarkTheme() {
		return com.privavik.eclipse.core.util.PlatformUIUtil.isEclipseDarkTheme();
	}

	/**
	 * Opens a message dialog of the MessageDialog kind with the buttons given, the default
	 * button at index defaultIndex, and returns the index of the button pressed.
	 */
	public static int openMessageDialog(int kind, Shell shell, String title, String message, int defaultIndex,
			String... buttonLabels) {
		return new MessageDialog(shell, title, null, message, kind, defaultIndex, buttonLabels).open();
	}

 	public static boolean isEclipseOrDevStyleDark() {
 		if (isDarkThemeUsed())
			return true;

 		// True if the widget background looks dark or the platform dark CSS theme is the selected
 		// theme in instance preferences.
 		return "org.eclipse.e4.ui.css.theme.e4_dark".equals(InstanceScope.INSTANCE
				.getNode("org.eclipse.e4.ui.css.swt.theme").get("themeid", null));
	}
 	
 	public static boolean isDarkThemeUsed() {
 		// read on the UI thread: the code service asks from the engine connection's thread when it sends the theme
 		Display display = Display.getDefault();
 		RGB[] background = new RGB[1];
 		display.syncExec(() -> background[0] = display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND).getRGB());
 		RGB rgb = background[0];
 		// An average below 127 counts as dark, e.g. (60 + 63 + 65) / 3 = 62.
 		int averageBrightness = (rgb.red + rgb.green + rgb.blue) / 3;
 		
 		if (averageBrightness < 127)
 			return true;
 		return false;
  	}
	 
	public static boolean isDevStyleInUse() {
		// False when the theming bundle is not installed; otherwise compares the selected theme
		// id.
		Bundle bundle = Platform.getBundle("com.privavik.eclipse.theming.ui");
		if (bundle == null)
			return false;
		
		return "com.privavik.eclipse.themes.dark".equals(InstanceScope.INSTANCE
				.getNode("org.eclipse.e4.ui.css.swt.theme").get("themeid", null));
	}
	
	public static boolean isDevStyleDark() {
		// Reads a system property; only "true", ignoring case, gives true.
		return Boolean.getBoolean("com.privavik.eclipse.theming.ui.isDark");
	}
	
	public static boolean doesStyledTextHaveScrollingFixes() {
		// Needs the theme in use, themed scroll bars turned off explicitly (the property counts as
		// "true" when unset), and the scrollbar bundle at version 1.11.0 or later.
		if (!isDevStyleInUse())
			return false;

		// if themed scrollbar is in use then current fix could conflict with it
		if ("true".equals(System.getProperty("swt.enable.themedScrollBar", "true")))
			return false;
		
		// is scrollbar fix available?
		Bundle bundle = Platform.getBundle("com.privavik.eclipse.theming.scrollbar");
		if (bundle == null)
			return false;

		if (bundle.getVersion().compareTo(new Version("1.11.0")) < 0)
			return false;

		return true;
	}
}
