/*
 * Static helpers for Eclipse workbench UI code, layered on PlatformSWTUtil: they find the active
 * window, page, part and editor, build tabs and dialogs, read selections, convert colours and
 * detect the current theme. The active-object getters form a chain: getActiveWorkbenchWindow reads
 * the window through invokeOnDisplayThread, and the page, part, editor and shell getters each
 * derive from it, returning null as soon as any link is missing. Link opening may take a detour:
 * for a logged-in user and a matching web link, a background Job first fetches a sign-on token
 * with buildSignonUrl, then reopens the resulting link on the display thread.
 */
package com.privavik.eclipse.code.common.util;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.privavik.eclipse.code.LicenseUtil;
import com.privavik.eclipse.code.ViperCore;
import com.privavik.eclipse.core.ui.util.PlatformSWTUtil;
import com.privavik.eclipse.code.common.ui.wizard.PrivavikWizardDialog;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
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
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;
import org.eclipse.ui.internal.ObjectPluginAction;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.osgi.framework.Bundle;

public class PlatformUIUtil extends PlatformSWTUtil {

    public static Shell getActiveShell() {
        IWorkbenchWindow window = getActiveWorkbenchWindow();
        return window != null ? window.getShell() : null;
    }

    /**
     * Returns null when there is no active window, so callers must expect null even while the
     * workbench is running.
     */
    public static IWorkbenchPage getActivePage() {
        IWorkbenchWindow window = getActiveWorkbenchWindow();
        if (window == null) {
            return null;
        }
        IWorkbenchPage page = window.getActivePage();
        return page;
    }

    /**
     * Null when no page is active; otherwise the page's active part, which may be a view or an
     * editor.
     */
    public static IWorkbenchPart getActivePart() {
        IWorkbenchPage page = getActivePage();
        return page != null ? page.getActivePart() : null;
    }

    public static IEditorPart getActiveEditor() {
        IWorkbenchPage page = getActivePage();
        return page != null ? page.getActiveEditor() : null;
    }

    public static IWorkbench getWorkbench() {
        return PlatformUI.getWorkbench();
    }

    public static IWorkbench getActiveWorkbench() {
        return getWorkbench();
    }

    /**
     * The null check covers a workbench that cannot be obtained; close then shuts the workbench
     * down.
     */
    public static void closeWorkbench() {
        IWorkbench workbench = getWorkbench();
        if (workbench != null)
            workbench.close();
    }

    /**
     * The window is read back from the runner's field after invoke, so the result is whatever run
     * stored by then, or null if nothing was stored. Asking for it through invokeOnDisplayThread
     * lets non-UI threads call this too.
     */
    public static IWorkbenchWindow getActiveWorkbenchWindow() {
        class SwtRunner implements Runnable {
            private IWorkbenchWindow window;

            public IWorkbenchWindow getWindow() {
                return window;
            }

            public void invoke() {
                invokeOnDisplayThread(this);
            }

            @Override
            public void run() {
                window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            }
        }
        final SwtRunner runner = new SwtRunner();
        runner.invoke();
        return runner.getWindow();
    }

    /**
     * Builds one tab whose content is a Composite with a GridLayout of numColumns columns of
     * unequal width. Callers add their widgets to the returned Composite, not to the TabItem.
     */
    public static Composite createTab(TabFolder tabFolder, String label, int numColumns) {
        TabItem item = new TabItem(tabFolder, SWT.NONE);
        Composite tab = new Composite(tabFolder, SWT.NONE);
        GridLayout tabLayout = new GridLayout(numColumns, false);
        tab.setLayout(tabLayout);
        item.setText(label);
        item.setControl(tab);
        return tab;
    }

    public static TabFolder createTabFolder(Composite parent) {
        TabFolder folder = new TabFolder(parent, SWT.NONE);
        GridData gData = new GridData(GridData.FILL_BOTH);
        // Spans three columns of the parent's grid and fills both directions, so the folder takes
        // the whole width of a three-column form.
        gData.horizontalSpan = 3;
        folder.setLayoutData(gData);
        return folder;
    }

    /**
     * Precondition: the control already has GridData as its layout data; any other layout data
     * type fails the cast, and null fails on the assignment.
     */
    public static void setVerticalGrabbing(Control control) {
        GridData gData = (GridData) control.getLayoutData();
        gData.grabExcessVerticalSpace = true;
    }

    /**
     * Recursive and depth-first: the control is disabled before its children, and a null control
     * or child is simply skipped.
     */
    public static void disableAllControls(Control control) {
        if (control == null)
            return;
        control.setEnabled(false);
        if (control instanceof Composite) {
            Control[] children = ((Composite) control).getChildren();
            for (int i = 0; i < children.length; i++)
                disableAllControls(children[i]);
        }
    }

    /**
     * The dialog is built and opened inside BusyIndicator.showWhile, so the busy cursor shows
     * while it is created. Display.getCurrent is non-null only on a UI thread, so this must be
     * called from one.
     */
    public static void launchWizard(final IWizard wizard) {
        Runnable r = new Runnable() {
            public void run() {
                WizardDialog dlg = new PrivavikWizardDialog(getActiveShell(), wizard);
                dlg.open();
            }
        };
        BusyIndicator.showWhile(Display.getCurrent(), r);
    }

    /**
     * Same as launchWizard(IWizard), but it also fixes the page size in pixels before open,
     * because the size has to be set before the dialog lays itself out.
     */
    public static void launchWizard(final IWizard wizard, final int width, final int height) {
        Runnable r = new Runnable() {
            public void run() {
                WizardDialog dlg = new PrivavikWizardDialog(getActiveShell(), wizard);
                dlg.setPageSize(width, height);
                dlg.open();
            }
        };
        BusyIndicator.showWhile(Display.getCurrent(), r);
    }

    /**
     * Only the first element counts. A direct IResource is returned as is; otherwise the element's
     * IResource adapter is returned, which may be null. Non-structured selections yield null.
     */
    public static IResource extractSelection(ISelection sel) {
        if (sel == null || !(sel instanceof IStructuredSelection))
            return null;
        IStructuredSelection ss = (IStructuredSelection) sel;
        Object resultElement = ss.getFirstElement();
        if (resultElement instanceof IResource)
            return (IResource) resultElement;
        if (!(resultElement instanceof IAdaptable))
            return null;
        IAdaptable adaptable = (IAdaptable) resultElement;
        Object adapter = adaptable.getAdapter(IResource.class);
        return (IResource) adapter;
    }

    /**
     * Stops at the first element that is not an instance of type. An empty selection returns true
     * because the loop never runs.
     */
    public static boolean areSelectedResourcesOfType(
            IStructuredSelection selection, Class type) {
        boolean result = true;
        Iterator iter = selection.iterator();
        while (result && iter.hasNext()) {
            if (!type.isInstance(iter.next()))
                result = false;
        }
        return result;
    }

    public static class SingleFileSelectionValidator implements
            ISelectionStatusValidator {

        /**
         * Accepts an empty selection or exactly one element whose IFile adapter is non-null. For
         * two or more elements it returns an error status without looking at their types.
         */
        public IStatus validate(Object[] selection) {
            if (selection.length > 1)
                return (IStatus) new Status(
                        IStatus.ERROR,
                        "a", //$NON-NLS-1$
                        1,
                        "PlatformMessages.UIUtil_error_only_one_element_selection", //$NON-NLS-1$
                        null);

            if (selection.length == 0) {
                return PlatformUtil.getOKStatus();
            }
            // Precondition: each element passed in implements IAdaptable, or this cast fails.
            IAdaptable element = (IAdaptable) selection[0];
            if (element.getAdapter(IFile.class) == null) {
                return (IStatus) new Status(IStatus.ERROR, "a", 1,
                        "PlatformMessages.UIUtil_error_only_file_selection",
                        null);
            }
            return PlatformUtil.getOKStatus();
        }

    }

    /**
     * The registry key is rgb.toString(). The first call for a colour registers the RGB and reads
     * the Color back, and later calls with an equal RGB get that same Color object from the
     * registry.
     */
    public static Color getColor(RGB rgb) {
        if (rgb == null) {
            return null;
        }
        Color color = JFaceResources.getColorRegistry().get(rgb.toString());
        if (color == null) {
            JFaceResources.getColorRegistry().put(rgb.toString(), rgb);
            color = JFaceResources.getColorRegistry().get(rgb.toString());
        }
        return color;
    }

    public static boolean openLink(String link) {
        return openLink(link, true);
    }
    
    /**
     * When checkSession is true, the user is logged in and an http(s) link contains the vendor
     * host after position 0, the link opens in a user Job and true is returned at once, before any
     * browser opens. Otherwise the link opens directly.
     */
    public static boolean openLink(String link, boolean checkSession) {
        if (checkSession) {
            if (ViperCore.getDefault().isLoggedIn() && link.startsWith("http") //$NON-NLS-1$
                    && link.indexOf("vendor.example") > 0) { //$NON-NLS-1$
                // start job to perform link open after the session is ready
                final String linkCopy = link;
                Job job = new Job("Preparing Session") { //$NON-NLS-1$
                    @Override
                    protected IStatus run(IProgressMonitor monitor) {
                        monitor.beginTask("Preparing Session", IProgressMonitor.UNKNOWN); //$NON-NLS-1$
                        try {
                            String signonLink = buildSignonUrl(linkCopy);
                            Display.getDefault()
                                    .asyncExec(() -> openLink(signonLink, false));
                        } finally {
                            monitor.done();
                        }
                        return Status.OK_STATUS;
                    }
                };
                job.setSystem(false);
                job.setUser(true);
                job.schedule();
                return true;
            }        
        }
        
        // The scheme test is case-sensitive. Links with none of these three prefixes are handed to
        // the OS through Program.launch, whose boolean becomes the result.
        if (link.startsWith("file:") || link.startsWith("http:") || link.startsWith("https:")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            if (link.startsWith("file:")) { //$NON-NLS-1$
                // normalize file URLs to the file:/// form
                String baseURL= link.substring("file:".length()); //$NON-NLS-1$
                while (baseURL.startsWith("/")) //$NON-NLS-1$
                    baseURL= baseURL.substring(1);
                link="file:///"+baseURL; //$NON-NLS-1$
                
            }
            IWorkbenchBrowserSupport support = PlatformUI.getWorkbench().getBrowserSupport();
            try {
                // Spaces are encoded before the URL is built. Any failure, including a malformed
                // URL, is logged and reported as false rather than thrown.
                support.getExternalBrowser().openURL(new URL(PlatformUtil.urlEncodeForSpaces(link.toCharArray())));
                return true;
            } catch (Exception e) {
                ViperCore.getDefault().log(e);
                return false;
            }
        } else {
            return Program.launch(link);
        }
    }
    
    // Requests a sign-on token and builds a sign-on link redirecting to the path of the given URL;
    // falls back to the given URL on failure.
    protected static String buildSignonUrl(String url) {
        try {
            // The request goes through the proxy settings and connection factory of ViperCore. It
            // does not follow redirects, and each of its connect and read steps is bounded by an
            // 8-second timeout.
            final URL checkUrl = new URL("https://www.vendor.example/wp-json/product/signon"); //$NON-NLS-1$ 
            IProxyData proxyData = ViperCore.getDefault().getProxyData();
            final HttpURLConnection connection = ViperCore.getDefault().createURLConnection(checkUrl, proxyData);
            connection.setConnectTimeout(8 * 1000);
            connection.setReadTimeout(8 * 1000);
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod("GET"); //$NON-NLS-1$
            connection.setUseCaches(false);
            // The bearer token and the Core-Basis header come from LicenseUtil and identify the
            // licensed user and system to the sign-on service.
            connection.setRequestProperty("Authorization", "Bearer " + LicenseUtil.getAuthenticationKey()); //$NON-NLS-1$ //$NON-NLS-2$
            connection.setRequestProperty("Core-Basis", LicenseUtil.getSystemUIDBasis()); //$NON-NLS-1$
            
            ObjectMapper mapper = new ObjectMapper();
            // The body must parse as a JSON object. Any other shape fails the cast, which the
            // catch turns into the fallback.
            ObjectNode response = (ObjectNode) mapper.readTree(new InputStreamReader(connection.getInputStream(), "UTF-8")); //$NON-NLS-1$
            if (!response.has("unique_str")) {  //$NON-NLS-1$
                throw new IOException("Could not perform automated signon request: " + response); //$NON-NLS-1$
            }
            final String id = URLEncoder.encode(response.get("unique_str").asText());  //$NON-NLS-1$
            int urlStartIdx = url.indexOf('/', 10);
            if (urlStartIdx > 0) {
                url = url.substring(urlStartIdx);
            } else {
                url = "/"; //$NON-NLS-1$
            }
            final String redirectTo = URLEncoder.encode(url);
            return "https://www.vendor.example/go/signon?id=" + id + "&redirect_to=" + redirectTo;  //$NON-NLS-1$ //$NON-NLS-2$
        } catch (Exception e) {
            ViperCore.getDefault().log("Unable to check uniqueness of user name", e);  //$NON-NLS-1$
            return url;
        }
    }

    public static ImageDescriptor getEditorImageDescriptor(String editorId) {
        if (PlatformUtil.isNullOrEmpty(editorId)) {
            return null;
        }
        return getWorkbench().getEditorRegistry().getImageDescriptor(editorId.trim());
    }

    /**
     * The dialog holds only the single given page under a fresh PreferenceManager. It returns true
     * only when the user closes it with OK.
     */
    public static boolean showPreferencePage(Shell shell, String name, IPreferencePage page) {
        final IPreferenceNode node = new PreferenceNode(name, page);
        final PreferenceManager mgr = new PreferenceManager();
        mgr.addToRoot(node);
        final PreferenceDialog dialog = new PreferenceDialog(shell, mgr);
        // A one-element array carries the result out of the anonymous Runnable, which cannot
        // assign a local variable.
        final boolean[] result = new boolean[1];
        BusyIndicator.showWhile(shell.getDisplay(), new Runnable() {
            @Override
            public void run() {
                // create must run before setMessage so that the dialog's controls exist when the
                // message is shown.
                dialog.create();
                dialog.setMessage(node.getLabelText());
                result[0] = dialog.open() == Window.OK;
            }
        });
        return result[0];
    }

    /**
     * Reveals the selection again only for object-contribution actions, in parts that accept
     * ISetSelectionTarget and when a selection exists; in every other case it does nothing.
     */
    public static void reselectProject(IWorkbenchPart part, IAction action, ISelection selection) {
        if ((action instanceof ObjectPluginAction) && (part instanceof ISetSelectionTarget) && selection != null) {
            ((ISetSelectionTarget) part).selectReveal(selection);
        }
    }

    /**
     * Packs the channels into one int and left-pads the hex to six digits. For example,
     * RGB(0,16,255) gives 4096+255 = 4351, which is hex 10ff; four digits take the prefix 00, so
     * the result is 0010ff.
     */
    public static String convertRGB2HexString(RGB rgb) {
        String prefix = "000000"; //$NON-NLS-1$
        String color = Integer.toHexString((rgb.red << 16) + (rgb.green << 8) + rgb.blue);
        return prefix.substring(0, 6 - color.length()) + color;
    }

    /**
     * This is the inverse of convertRGB2HexString, so 0010ff parses to 4351 and splits into red 0,
     * green 16 and blue 255. Null, empty or non-hex input returns null.
     */
    public static RGB convertHexString2RGB(String colorString) {
        RGB rgb = null;
        if (!PlatformUtil.isNullOrEmpty(colorString)) {
            try {
                int col = Integer.parseInt(colorString, 16);
                int red = (col >> 16) & 0xFF;
                int green = (col >> 8) & 0xFF;
                int blue = col & 0xFF;
                rgb = new RGB(red, green, blue);
            } catch (NumberFormatException e) {
                // return null
            }
        }
        return rgb;
    }

    /**
     * Returns null when the path is not found in the bundle, so callers must handle a missing
     * image.
     */
    public static ImageDescriptor createImageDescriptor(Bundle bundle, IPath path) {
        URL url = FileLocator.find(bundle, path, null);
        if (url != null) {
            return ImageDescriptor.createFromURL(url);
        }
        return null;
    }

    /**
     * The view opens through invokeOnDisplayThread. Any failure while opening it, including one
     * from a missing active page, is logged and not passed on.
     */
    public static void openView(final String viewId) {
        invokeOnDisplayThread(new Runnable() {

            @Override
            public void run() {
                try {
                    IWorkbenchPage activePage = getActivePage();
                    activePage.showView(viewId);
                } catch (Exception e) {
                    ViperCore.getDefault().log("Unable to open view " + viewId, e); //$NON-NLS-1$
                }
            }
            
        });
    }
    
    /**
     * Reads the CSS theme id stored in the instance preferences, and reports dark only for ids
     * that start with the e4 dark theme prefix.
     */
    public static boolean isEclipseDarkTheme() {
        String currentCSSTheme = InstanceScope.INSTANCE.getNode("org.eclipse.e4.ui.css.swt.theme").get("themeid", null); //$NON-NLS-1$ //$NON-NLS-2$
        if (currentCSSTheme != null && currentCSSTheme.startsWith("org.eclipse.e4.ui.css.theme.e4_dark")) { //$NON-NLS-1$
            return true;
        } else {
            return false;
        }        
    }
    
    /**
     * Judges by the widget background rather than by the theme setting. A background of (30,30,30)
     * averages 30 and counts as dark, while (240,240,240) counts as light; an average of 127 or
     * more is light.
     */
    public static boolean isDarkThemeUsed() {
        RGB rgb = Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND).getRGB();
        int avg = (rgb.red  + rgb.green + rgb.blue) / 3;
        if (avg < 127) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Returns false when the theming bundle is not installed, and does so before it reads the
     * theme preference.
     */
    public static boolean isDevStyleInUse() {
        if (Platform.getBundle("com.privavik.eclipse.theming.ui") == null) { //$NON-NLS-1$
            return false;
        }
        String currentCSSTheme = InstanceScope.INSTANCE.getNode("org.eclipse.e4.ui.css.swt.theme").get("themeid", null); //$NON-NLS-1$ //$NON-NLS-2$
        return "com.privavik.eclipse.themes.dark".equals(currentCSSTheme); //$NON-NLS-1$
    }
    
    /**
     * Reads a JVM system property, which is true only when it is set to the text true, ignoring
     * case; if it is absent the result is false.
     */
    public static boolean isDevStyleDark() {
        return Boolean.getBoolean("com.privavik.eclipse.theming.ui.isDark");
    }
}
