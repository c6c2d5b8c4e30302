/*
 * Builds a borderless popup shell that lists the primary action panels for one file in an editor.
 * The constructor adds a header, one control for each visible panel, and a "See All Actions" link.
 * The popup then starts hidden and installs a Closer. Callers position it with setLocation and
 * show it with setVisible(true). Each panel receives this container through setContainer, so a
 * panel can dispose it after acting. The Closer hides the popup when focus or activation moves
 * elsewhere, or when the parent shell hides, iconifies or closes, and disposes the popup when the
 * parent shell is disposed.
 */
package com.privavik.eclipse.code.ui.editor.actions;

import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.common.PlatformUIUtil;
import com.privavik.eclipse.code.ui.editor.CodeEditor;
import com.privavik.eclipse.code.ui.extensions.UIHelper;

import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class ContextActionsContainer implements IPanelsContainer {

    private PanelsManager panelsManager;
    private Shell shell;
    private Composite mainComposite;
    /**
     * Fetched lazily on the first paint. It is a system color, so it is never disposed here.
     */
    private Color borderColor;
    private Closer closer;
    private Shell parentShell;
    private IFile file;
    private CodeEditor codeEditor;

    public ContextActionsContainer(PanelsManager panelsManager, Shell parentShell, CodeEditor codeEditor, IFile file) {
        this.panelsManager = panelsManager;
        this.parentShell = parentShell;
        this.file = file;
        this.codeEditor = codeEditor;
        // The popup is a child of the parent shell, stays on top, has no trim, and does not take
        // focus when it opens.
        this.shell = new Shell(parentShell, SWT.NO_FOCUS | SWT.ON_TOP | SWT.NO_TRIM | SWT.TOOL);
        this.shell.setData("codemix.infopopup.shell", "true"); //$NON-NLS-1$//$NON-NLS-2$
        // The one-pixel margin leaves room for the border drawn by the paint listener.
        GridLayoutFactory.fillDefaults().margins(1, 1).applyTo(this.shell);

        mainComposite = new Composite(this.shell, SWT.NONE);
        // When PlatformUIUtil.isDevStyleInUse() reports true, the shell opts out of CSS
        // backgrounds and both it and mainComposite use the system widget background.
        if (PlatformUIUtil.isDevStyleInUse()) {
            this.shell.setData("skip.css.background", "true");
            this.shell.setData("org.eclipse.e4.ui.css.id", "PopupTip");
            Color blockColor = Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
            this.shell.setBackground(blockColor);
            mainComposite.setBackground(blockColor);
        }

        Control headerControl = ControlPanelFactory.getInstance().getHeader(codeEditor).createControl(mainComposite);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(headerControl);

        // The order of creation gives the row order: header, then panels, then the link.
        // createContents also sets mainComposite's layout and sizes the shell.
        createContents();

        final Link seeAllLink = new Link(mainComposite, SWT.NO_FOCUS);
        seeAllLink.setText("<a>See All Actions</a>"); //$NON-NLS-1$
        seeAllLink.setFont(UIHelper.getInstance().getNormalFont());
        GridDataFactory.fillDefaults().grab(false, false).indent(0, 10).align(SWT.CENTER, SWT.BOTTOM)
                .applyTo(seeAllLink);

        if (PlatformUIUtil.isDevStyleInUse()) {
            seeAllLink.setData("skip.css.background", "true");
            seeAllLink.setBackground(mainComposite.getBackground());
        }

        seeAllLink.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The dialog gets its own PanelsManager, and the choices are persisted once open
                // returns.
                PanelsManager panelsManager = new PanelsManager();
                AllPanelsDialog dialog = new AllPanelsDialog(PlatformUIUtil.getActiveShell(), panelsManager, codeEditor,
                        file);
                dialog.open();
                panelsManager.persist();
            }
        });
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(seeAllLink);

        // The popup stays hidden until the caller positions it and calls setVisible(true).
        setVisible(false);

        this.shell.addPaintListener(e -> {
            if (borderColor == null) {
                borderColor = e.display.getSystemColor(SWT.COLOR_GRAY);
            }
            e.gc.setAlpha(255);
            e.gc.setForeground(borderColor);
            // The border follows the preferred size minus one pixel, so a 200x100 shell gets the
            // rectangle (0,0,199,99) and all edges fall inside it.
            Point size = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
            e.gc.drawRectangle(0, 0, size.x - 1, size.y - 1);
        });

        // Losing focus inside the popup hides it but does not dispose it.
        mainComposite.addFocusListener(new FocusListener() {

            @Override
            public void focusLost(FocusEvent e) {
                setVisible(false);
            }

            @Override
            public void focusGained(FocusEvent e) {
            }
        });

        // The Closer is installed last, once the shell is fully built.
        closer = new Closer();
        closer.install();
    }

    public void setVisible(boolean visible) {
        // This guard is needed because the Closer can dispose the shell when the parent shell goes
        // away. Showing the popup also activates it.
        if (shell.isDisposed()) {
            return;
        }
        shell.setVisible(visible);
        if (visible) {
            shell.setActive();
        }
    }

    private void createContents() {
        GridLayoutFactory.fillDefaults().spacing(0, 9).margins(10, 10).applyTo(mainComposite);

        // Each panel receives the editor, file and container before isVisible is called. A panel
        // that throws while building is logged and skipped, so the other panels still appear.
        Set<IPanelElement> availableControls = panelsManager.getPrimaryPanels();
        for (IPanelElement element : availableControls) {
            element.setInput(codeEditor, file);
            element.setContainer(this);
            if (element.isVisible()) {
                try {
                    Control control = element.createControl(mainComposite);
                    GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(control);
                } catch (Exception e) {
                    CodeUI.getDefault().log(e);
                }
            }
        }
        // The shell is sized once every panel control exists.
        shell.setSize(shell.computeSize(SWT.DEFAULT, SWT.DEFAULT));
    }

    public void setLocation(Point triggerLocation) {
        setLocation(triggerLocation, false);
    }

    /**
     * By default the popup's right edge sits at the trigger x; with rightAlign its left edge does.
     * It is always 10 pixels lower: a trigger at (500,300) with width 220 gives (280,310).
     */
    public void setLocation(Point triggerLocation, boolean rightAlign) {
        Point size = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        shell.setSize(size);
        shell.setLocation((triggerLocation.x - (rightAlign ? 0 : size.x)), triggerLocation.y + 10);
    }

    @Override
    public void dispose() {
        // Repeated calls do nothing. Only the parent-shell listeners are removed, because the
        // popup's own listeners go away with its shell.
        if (shell == null || shell.isDisposed()) {
            return;
        }
        closer.uninstall();
        shell.dispose();
    }

    public boolean isDisposed() {
        // This reports false while the shell exists and is still open.
        if (shell != null && shell.isDisposed()) {
            return true;
        }
        return false;
    }

    /**
     * Registered as a listener on both shells; each event either hides or disposes the popup.
     */
    class Closer implements FocusListener, DisposeListener, ShellListener, Listener {

        protected void install() {
            parentShell.addDisposeListener(this);
            parentShell.addFocusListener(this);
            parentShell.addShellListener(this);
            // Listening for SWT.Hide on the parent also hides the popup whenever the parent is
            // hidden.
            parentShell.addListener(SWT.Hide, this);
            shell.addFocusListener(this);
            shell.addShellListener(this);
        }

        protected void uninstall() {
            parentShell.removeDisposeListener(this);
            parentShell.removeFocusListener(this);
            parentShell.removeShellListener(this);
            parentShell.removeListener(SWT.Hide, this);
        }

        @Override
        public void widgetDisposed(DisposeEvent e) {
            // Only the parent shell has this dispose listener, so disposing the parent disposes
            // the popup.
            dispose();
        }

        @Override
        public void focusGained(FocusEvent e) {
            // Hide when no shell is active or the parent shell has become active.
            Shell activeShell = e.widget.getDisplay().getActiveShell();
            if (activeShell == null || activeShell.equals(parentShell)) {
                setVisible(false);
            }
        }

        @Override
        public void focusLost(FocusEvent e) {
            hideIfAppropiate(e.widget.getDisplay());
        }

        private void hideIfAppropiate(final Display display) {
            // The check is deferred so the active shell is read after the focus change settles;
            // the popup stays visible only if it became the active shell itself.
            display.asyncExec(() -> {
                Shell activeShell = Display.getCurrent().getActiveShell();
                if (activeShell == null || !activeShell.equals(shell)) {
                    setVisible(false);
                }
            });
        }

        @Override
        public void handleEvent(Event event) {
            if (event.type == SWT.Hide) {
                setVisible(false);
            }
        }

        @Override
        public void shellActivated(ShellEvent e) {
        }

        @Override
        public void shellClosed(ShellEvent e) {
            setVisible(false);
        }

        @Override
        public void shellDeactivated(ShellEvent e) {
            hideIfAppropiate(e.widget.getDisplay());
        }

        @Override
        public void shellDeiconified(ShellEvent e) {
            // Restoring or minimizing either shell hides the popup.
            setVisible(false);
        }

        @Override
        public void shellIconified(ShellEvent e) {
            setVisible(false);
        }
    }
}
