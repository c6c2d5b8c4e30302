/*
 * Static helpers shared by the property form parts. They measure an image file, find strings in
 * arrays ignoring case, build compact grid composites, read an option element's text and pick an
 * image below the project's web root. They also resolve a taglib prefix from the active editor's
 * resource and structured model. Three static fields cache Class objects looked up by name; each
 * is filled on first use and never cleared.
 */
package com.privavik.eclipse.webdesigner3.properties;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.J2EECore;
import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.util.JSPDocumentTLDInfoUtil;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PropertiesUtil {
    /**
     * Loads the image from the file's local file-system path only to read its bounds, then
     * disposes it. Any exception, such as an unreadable image, yields a size of (0, 0), which
     * callers cannot tell apart from an empty image.
     */
    public static Point getImageSize(IFile theImage) {
        Point size;
        try {
            Image image = new Image(Display.getDefault(), theImage.getLocation()
                    .toOSString());
            Rectangle rect = image.getBounds();
            size = new Point(rect.width, rect.height);
            image.dispose();
        } catch (Exception e) {
            size = new Point(0, 0);
        }
        return size;
    }

    /**
     * Linear scan that returns the first case-insensitive match, or -1 when there is none. For
     * items {"px", "%"} and "PX" it returns 0. A null theItem never matches, because
     * equalsIgnoreCase(null) is false, so it also gives -1.
     */
    public static int getItemIndex(String[] items, String theItem) {
        for (int i = 0; i < items.length; i++) {
            if (items[i].equalsIgnoreCase(theItem))
                return i;
        }
        return -1;
    }

    /**
     * theBoolean is GridLayout's makeColumnsEqualWidth flag. Margins are 2 pixels top and bottom
     * and 1 at the sides, with no gap between rows, so stacked fields stay dense.
     */
    private static Layout createFieldCompositeLayout(int theColumns,
            boolean theBoolean) {
        GridLayout gridLayout = new GridLayout(theColumns, theBoolean);
        gridLayout.marginHeight = 2;
        gridLayout.marginWidth = 1;
        gridLayout.verticalSpacing = 0;
        return gridLayout;
    }

    /**
     * The composite comes from the toolkit so it gets form styling. It fills horizontally, and
     * that GridData only takes effect if theFormBody uses a GridLayout.
     */
    public static Composite createFieldComposite(Composite theFormBody,
            FormToolkit theToolkit, int theNumColumns, boolean theBoolean) {
        Composite composite = theToolkit.createComposite(theFormBody);
        composite.setLayout(createFieldCompositeLayout(theNumColumns,
                theBoolean));
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        composite.setLayoutData(gd);
        return composite;
    }

    /**
     * Lazily filled caches, so Class.forName runs at most once per class name once a lookup has
     * succeeded.
     */
    static Class resourceClassCache = null;
    static Class structuredModelClassCache = null;

    /**
     * Adapts the editor input to IResource to get the project, and the editor itself to
     * IStructuredModel, cast to IDOMModel. Both are then passed with the taglib URI to
     * JSPDocumentTLDInfoUtil. Both adapters must return non-null; otherwise the call fails with a
     * NullPointerException.
     */
    public static String getTaglibPrefixFromCurrentEditor(String taglibUrl,
            IEditorPart activeEditor) {
        IEditorInput input = activeEditor.getEditorInput();
        Class klass = resourceClassCache;
        if (klass == null) {
            try {
                resourceClassCache = klass = Class
                        .forName("org.eclipse.core.resources.IResource");
            } catch (ClassNotFoundException e) {
                // Turns the checked exception into an unchecked linkage error, so callers need no
                // throws clause.
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        IResource resource = (IResource) input.getAdapter(klass);
        klass = structuredModelClassCache;
        if (klass == null) {
            try {
                structuredModelClassCache = klass = Class
                        .forName("org.eclipse.wst.sse.core.internal.provisional.IStructuredModel");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        IDOMModel model = (IDOMModel) activeEditor.getAdapter(klass);
        String prefix = JSPDocumentTLDInfoUtil.getTLDPrefix(
                resource.getProject(), model.getStructuredDocument(), taglibUrl);
        return prefix;

    }

    /**
     * Uses the active editor of the active workbench page as the editor to query.
     */
    public static String getTaglibPrefixFromCurrentEditor(String uri) {
        return getTaglibPrefixFromCurrentEditor(uri, getActiveEditor());
    }

    /**
     * Reads only the first child. For <option>Red</option> it returns "Red". It returns null when
     * the element is empty or its first child is not a text node, such as an element or a comment.
     */
    public static String getOptionElementName(Element theElement) {
        String name = null;
        Node child = theElement.getFirstChild();
        if (isTextNode(child))
            name = child.getNodeValue();
        return name;
    }

    /**
     * Null-safe: a null node is simply not a text node.
     */
    public static boolean isTextNode(Node theNode) {
        if (theNode != null && theNode.getNodeType() == Node.TEXT_NODE)
            return true;
        else
            return false;
    }

    /**
     * Chains through the active workbench window and page, so both must exist when this is called.
     */
    private static IEditorPart getActiveEditor() {
        IWorkbenchPage page = PlatformUI.getWorkbench()
                .getActiveWorkbenchWindow().getActivePage();
        return page.getActiveEditor();
    }

    static Class fileClassCache = null;

    /**
     * Opens a single-selection tree dialog rooted at the web root of the project that owns the
     * active editor's file. Web projects use their web root folder and other projects use the
     * project itself. It returns the chosen resource's path relative to that root, made absolute,
     * or currentPath unchanged if the dialog is cancelled.
     */
    public static String pickImage(Shell shell, String currentPath) {
        IEditorInput input = getActiveEditor().getEditorInput();
        Class klass = fileClassCache;
        if (klass == null) {
            try {
                fileClassCache = klass = Class.forName("org.eclipse.core.resources.IFile");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        // The active editor's input must adapt to IFile; that file's project decides the dialog
        // root.
        IFile pickedFile = (IFile) input.getAdapter(klass);
        IProject project = pickedFile.getProject();
        IWebProject webProject = J2EECore.getDefault().getWebProject(project);
        IResource root;
        if (webProject != null) {
            IPath rootPath = webProject.getWebRootPath();
            // The web root path is resolved as a folder inside the project.
            root = (project.getFolder(rootPath));
        } else {
            root = project;
        }

        ElementTreeSelectionDialog fileDialog = new ElementTreeSelectionDialog(
                shell, new WorkbenchLabelProvider(),
                new WorkbenchContentProvider());
        fileDialog
                .setTitle(Messages.PropertiesUtil_title_image_selection_dialog);
        fileDialog.setInput(root);

        // currentPath is looked up relative to the root. If it is missing or does not exist, the
        // dialog opens with no initial selection and no error.
        if (!Util.isNullOrEmpty(currentPath)) {
            IResource currentResource = ((IContainer) root)
                    .findMember(currentPath);
            if (currentResource != null && currentResource.exists()) {
                fileDialog.setInitialSelection(currentResource);
            }
        }

        fileDialog.setAllowMultiple(false);
        fileDialog.setDoubleClickSelects(true);
        if (fileDialog.open() == Window.OK) {
            // Single selection is enforced above, so the first result is the only one.
            IResource selection = (IResource) fileDialog.getFirstResult();
            // Example: the selection is "WebContent/images/a.gif" and the root "WebContent" has 1
            // segment, so removing 1 segment gives "images/a.gif" and makeAbsolute gives
            // "/images/a.gif". When the root is the project, its project-relative path has 0
            // segments and the whole path is kept.
            IPath relPath = selection.getProjectRelativePath();
            // path of the selection relative to the web root
            IPath path = relPath.removeFirstSegments(
                    ((IContainer) root).getProjectRelativePath().segmentCount())
                    .makeAbsolute();
            return path.toString();
        }
        // Cancel returns the caller's original path, which may be null or empty.
        return currentPath;
    }
}
