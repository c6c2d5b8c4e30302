/*
 * Lets the user pick which editor should open Python or PHP files by default. The panel shows only
 * for a known Python or PHP extension, and only when the matching third-party bundle is installed.
 * createActions reads this file's stored priority from CoexistenceSettingsService and builds a
 * link labelled with that priority. Clicking the link opens a two-item check menu that behaves
 * like a radio group. A selection updates editorPriority and the link label, disposes the hosting
 * container if there is one, and then calls executeCommand. executeCommand saves the choice and,
 * for the third-party editor, offers to reopen the file.
 */
package com.privavik.eclipse.code.ui.editor.actions;

import com.privavik.eclipse.code.core.languages.Coexistence;
import com.privavik.eclipse.code.core.languages.CoexistenceSettingsService;
import com.privavik.eclipse.code.core.languages.DetectedCoexistence;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.metrics.ControlPanelMetricsProvider;
import com.privavik.eclipse.code.ui.util.CodeUIUtil;
import com.privavik.eclipse.code.webicons.WebIcon;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.progress.UIJob;

public class CoexistencePanel extends AbstractGenericPanel {

    /**
     * The lowercased file extension is compared against these lists, so every entry must be
     * lowercase; for example, "Tool.PYW" becomes "pyw" and matches.
     */
    private static final String[] PY_EXTENSIONS = { "py", "pyw" }; //$NON-NLS-1$ //$NON-NLS-2$
    private static final String[] PHP_EXTENSIONS = { "php", "php4", "php5", "phtml" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final String CODE_ID_PREFFIX = "com.privavik.eclipse.code"; //$NON-NLS-1$

    private Menu popupMenu;
    private List<MenuItem> menuItems;
    private Composite linkAction;
    /**
     * Set in createActions and null before it runs; getLable and executeCommand both depend on it
     * for the third-party label and for saving.
     */
    private DetectedCoexistence coexistenceService;
    /**
     * Starts from the stored value, falls back when that is null, and is overwritten by the menu
     * listener just before executeCommand reads it.
     */
    private DetectedCoexistence.Priority editorPriority;

    public CoexistencePanel() {
        super("Default Editor", "coexistence"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    public boolean isVisible() {
        // A file with no extension, such as "Makefile", gets null here and the panel stays hidden.
        String fExt = file.getFileExtension();
        if (fExt == null) {
            return false;
        }
        fExt = fExt.toLowerCase();
        // Both conditions must hold: "index.PHP" lowercases to "php", but the panel still shows
        // only if Platform.getBundle finds the bundle of the PHP coexistence entry.
        if (Arrays.asList(PY_EXTENSIONS).contains(fExt)
                && Platform.getBundle(Coexistence.PyDev.getBundleID()) != null) {
            return true;
        } else if (Arrays.asList(PHP_EXTENSIONS).contains(fExt)
                && Platform.getBundle(Coexistence.PDT.getBundleID()) != null) {
            return true;
        }
        return false;
    }

    @Override
    protected void createTitle(Composite titleComposite) {
        String fExt = file.getFileExtension();
        // With no extension the title is never set and super.createTitle is skipped, so no title
        // area is built.
        if (fExt == null) {
            return;
        }
        fExt = fExt.toLowerCase();
        // Python or PHP, depending on the file extension
        String techOnTitle = (Arrays.asList(PY_EXTENSIONS).contains(fExt) ? "Python" : "PHP");
        title = new StringBuilder("Default ").append(techOnTitle).append(" Editor").toString(); //$NON-NLS-1$ //$NON-NLS-2$
        // title has to be assigned before the superclass builds the title area from it.
        super.createTitle(titleComposite);
    }

    @Override
    protected void inputChanged() {
    }

    @Override
    protected String getIconID() {
        return "materialdesign:credit-card-scan"; //$NON-NLS-1$
    }

    @Override
    protected void createActions(Composite mainComposite) {
        menuItems = new ArrayList<MenuItem>();
        coexistenceService = CoexistenceSettingsService.getCoexistenceFor(file);
        editorPriority = coexistenceService.getEditorPriority();

        // The stored priority can be null; falling back to the first option keeps exactly one menu
        // item checked from the start.
        if (editorPriority == null) {
            editorPriority = DetectedCoexistence.Priority.CodeMix;
        }

        // The click callback refers to popupMenu, which is assigned only after this call; it is
        // safe because the callback runs only on a later click.
        linkAction = createLinkWithImage(mainComposite,
            WebIcon.lookupByID("ionicons:gear-a", true).createImage(linkColor, 7, 7), //$NON-NLS-1$
            getLable(editorPriority), "Select default editor", () -> { //$NON-NLS-1$
                popupMenu.setVisible(true);
            });

        // The menu is created on the link composite and also attached with setMenu below, so the
        // platform can show it as that control's context menu too.
        popupMenu = new Menu(linkAction);

        MenuItem menuItem = new MenuItem(popupMenu, SWT.CHECK);
        menuItem.setText("Use CodeMix by default"); //$NON-NLS-1$
        menuItem.addSelectionListener(new EditorMenuListener());
        // Each item stores its priority as widget data, and EditorMenuListener reads it back on
        // selection.
        menuItem.setData(DetectedCoexistence.Priority.CodeMix);
        menuItem.setSelection(editorPriority == DetectedCoexistence.Priority.CodeMix);
        menuItems.add(menuItem);

        menuItem = new MenuItem(popupMenu, SWT.CHECK);
        // getLable uses the same coexistenceService label for the third-party priority, so the
        // menu text and the link text always name the same editor.
        menuItem.setText(MessageFormat.format("Use {0} by default", coexistenceService.getLabel())); //$NON-NLS-1$
        menuItem.addSelectionListener(new EditorMenuListener());
        menuItem.setData(DetectedCoexistence.Priority.ThirdParty);
        menuItem.setSelection(editorPriority == DetectedCoexistence.Priority.ThirdParty);
        menuItems.add(menuItem);

        linkAction.setMenu(popupMenu);
    }

    private String getLable(Object element) {
        // The element must be a Priority or the cast throws. Custom, None and any other value
        // produce an empty label.
        switch ((DetectedCoexistence.Priority) element) {
        case CodeMix:
            return "CodeMix"; //$NON-NLS-1$
        case ThirdParty:
            return coexistenceService.getLabel();
        case Custom:
            return ""; //$NON-NLS-1$
        case None:
            return ""; //$NON-NLS-1$
        default:
            return ""; //$NON-NLS-1$
        }
    }

    @Override
    public void executeByHandler() {

    }

    private void executeCommand() {
        ControlPanelMetricsProvider.record(getID());

        // The current validation priority is passed back unchanged, so only the editor priority
        // changes.
        coexistenceService.savePriorityChanges(editorPriority, coexistenceService.getValidationPriority(), false);

        // Only a switch to the third-party editor offers a reopen; choosing the other option just
        // saves.
        if (editorPriority == DetectedCoexistence.Priority.ThirdParty) {
            MessageDialog dialog = new MessageDialog(Display.getDefault().getActiveShell(),
                "Reopen File", null, //$NON-NLS-1$
                new StringBuilder("Do you want to reopen this file with ").append(getLable(editorPriority)) //$NON-NLS-1$
                    .append(" editor?").toString(), //$NON-NLS-1$
                MessageDialog.QUESTION, new String[] { "Continue", "Reopen" }, //$NON-NLS-1$ //$NON-NLS-2$
                0);
            // Button index 1 is "Reopen". "Continue" returns 0, and any other result also leaves
            // the open editor untouched.
            if (dialog.open() == 1) {
                // The reopen runs as a UI job scheduled after the dialog has closed, not inside
                // the selection handling.
                UIJob reopenEditorJob = new UIJob("Reopen Editor") { //$NON-NLS-1$

                    @Override
                    public IStatus runInUIThread(IProgressMonitor monitor) {
                        // Passing true prompts to save unsaved changes; if the user cancels, the
                        // editor stays open and is not reopened.
                        if (!CodeUIUtil.getActiveWorkbenchPage().closeEditor(editor, true)) {
                            return Status.OK_STATUS;
                        }

                        // The default editor is looked up by file name. If none is registered, the
                        // file stays closed and is not reopened.
                        IEditorDescriptor defaultEditor = PlatformUI.getWorkbench().getEditorRegistry()
                                .getDefaultEditor(file.getName());

                        if (defaultEditor != null) {
                            try {
                                // Because the match flags are combined, an already open editor is
                                // reused only if both its editor id and its input match.
                                CodeUIUtil.getActiveWorkbenchPage().openEditor(new FileEditorInput(file),
                                    defaultEditor.getId(), true, IWorkbenchPage.MATCH_ID | IWorkbenchPage.MATCH_INPUT);
                            } catch (PartInitException e) {
                                CodeUI.getDefault().log(e);
                            }
                        }
                        return Status.OK_STATUS;
                    }
                };
                // A system job is kept out of the progress views.
                reopenEditorJob.setSystem(true);
                reopenEditorJob.schedule();
            }
        }
    }

    /**
     * A separate instance is attached to each menu item; all of them share the panel's menuItems
     * list and editorPriority.
     */
    private final class EditorMenuListener extends SelectionAdapter {

        @Override
        public void widgetSelected(SelectionEvent e) {

            MenuItem item = (MenuItem) e.widget;

            // Deferred with asyncExec so that the item's check state is read after the menu has
            // finished toggling it.
            Display.getDefault().asyncExec(() -> {

                // Checking an item unchecks the others. Unchecking the item that is already
                // checked re-checks it, so exactly one item stays checked.
                if (item.getSelection()) {
                    for (MenuItem next : menuItems) {
                        if (!item.equals(next) && next.getSelection()) {
                            next.setSelection(false);
                        }
                    }

                    // The priority and the link text are updated first because executeCommand
                    // reads editorPriority. The container is closed before the reopen dialog can
                    // appear.
                    editorPriority = (DetectedCoexistence.Priority) item.getData();
                    updateStyledLinkText(styledText, getLable(editorPriority));
                    if (container != null) {
                        container.dispose();
                    }
                    executeCommand();
                } else {
                    item.setSelection(true);
                }
            });
        }
    }

}
