/*
 * Wraps an AWT Container as one view of a Document. It registers itself with the document both as
 * a property listener and as a view, and takes a view number from it. Activation and closing
 * events from the two inner listener classes go to the Application and to doClose. Closing runs in
 * stages: confirmClose asks about saving only when this is the last view of a changed document,
 * closeWindow detaches from the document and hands the window to the Application, and dispose
 * tears down window-menu items and marks the window closed.
 */
package com.jhlabs.app;

import com.privavik.eclipse.imageeditor.ImageEditorPlugin;
import com.privavik.eclipse.imageeditor.Messages;
import com.jhlabs.ie.Toolbox;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

public class DocumentWindow implements PropertyChangeListener, StatusDisplay {
    private DocumentController controller;
    private Document document;
    protected Application application;

    private int viewNumber;

    private DocIFrameListener iFrameListener;
    private DocJFrameListener jFrameListener;

    protected StatusBar statusBar;
    protected JLabel statusLabel;
    protected JToolBar toolBar;
    private boolean closed = false;

    private JMenu windowsMenu;

    /**
     * Each instance takes the current shared counter value and then advances it, so IDs run 0, 1,
     * 2 in creation order.
     */
    private int uniqueID = uniqueIDCount++;
    private Container container;

    private static int uniqueIDCount = 0;

    private Toolbox toolbox = null;

    public DocumentWindow(
        Document document,
        DocumentController controller,
        Container theContainer) {
        this.document = document;
        this.controller = controller;
        application = document.getApplication();
        container = theContainer;
        // The listener and view registration made here must be undone by closeWindow or
        // setDocument, or the document keeps referring to this window.
        document.addPropertyChangeListener(this);
        document.addView(this);
        // Read right after addView and kept until setDocument binds a different document.
        viewNumber = document.getViewNumber();
        setWindowTitle();
        getContentPane().setLayout(new BorderLayout());
        application.getDocumentWindowImage();
    }

    /**
     * Routes internal-frame activation to the Application and treats a close request as a
     * non-quitting close.
     */
    class DocIFrameListener extends InternalFrameAdapter {
        @Override
        public void internalFrameActivated(InternalFrameEvent e) {
            application.activateWindow(DocumentWindow.this);
        }

        @Override
        public void internalFrameClosing(InternalFrameEvent e) {
            doClose(false);
        }
    }

    /**
     * Same routing as DocIFrameListener, for top-level windows.
     */
    class DocJFrameListener extends WindowAdapter {
        @Override
        public void windowActivated(WindowEvent e) {
            application.activateWindow(DocumentWindow.this);
        }

        @Override
        public void windowClosing(WindowEvent e) {
            doClose(false);
        }
    }

    /**
     * Precondition: the container given to the constructor must be a java.awt.Frame, or this cast
     * throws ClassCastException.
     */
    public Frame getInternalFrame() {
        return (Frame) container;
    }

    public Container getContentPane() {
        return container;
    }

    public void setWindowsMenu(JMenu windowsMenu) {
        this.windowsMenu = windowsMenu;
    }

    public JMenu getWindowsMenu() {
        return windowsMenu;
    }

    public int getUniqueID() {
        return uniqueID;
    }

    public boolean isVisible() {
        return container.isVisible();
    }

    public void setVisible(boolean b) {
        container.setVisible(b);
    }

    public void toFront() {
    }

    public void validate() {
        container.validate();
    }

    public void setSize(int w, int h) {
    }

    public void setBounds(int x, int y, int w, int h) {
    }

    public Rectangle getBounds() {
        return container.getBounds();
    }

    public void pack() {
    }

    public int getViewNumber() {
        return viewNumber;
    }

    /**
     * The old document is detached first so it stops counting this window as a view; a null old
     * document is skipped, but doc itself must not be null.
     */
    public void setDocument(Document doc) {
        if (document != null) {
            document.removePropertyChangeListener(this);
            document.removeView(this);
        }
        document = doc;
        document.addPropertyChangeListener(this);
        document.addView(this);
        viewNumber = document.getViewNumber();
        setWindowTitle();
    }

    public Document getDocument() {
        return document;
    }

    public DocumentController getDocumentController() {
        return controller;
    }

    public JMenuBar getFrameMenuBar() {
        return getDocumentController().menuBar;
    }

    public JToolBar getFrameToolBar() {
        return getDocumentController().toolBar;
    }

    /**
     * Events from any other source, or for any other property, are ignored.
     */
    public void propertyChange(PropertyChangeEvent e) {
        Object source = e.getSource();
        String p = e.getPropertyName();
        if ((source == document)
            && (p.equals("file")
                || p.equals("changed")
                || p.equals("views"))) {
            setWindowTitle();
        }
    }

    public void enableCommands() {
        getDocumentController().enableCommands();
    }

    /**
     * Example: title "photo.png", two views, viewNumber 2, unsaved changes gives "* photo.png[2]";
     * a single unchanged view gives just "photo.png".
     */
    protected String getWindowTitle() {
        String title = document.getTitle();
        if (document.numViews() > 1) {
            title += "[" + viewNumber + "]";
        }
        if (document.isChanged()) {
            title = "* " + title;
        }
        return title;
    }

    public void setWindowTitle() {
    }

    public StatusBar getStatusBar() {
        return statusBar;
    }

    /**
     * Bundle holding the saveBeforeQuit and saveBeforeClose prompts used by confirmClose.
     */
    public ResourceBundle getCommonResources() {
        return ImageEditorPlugin.getDefault().getResourceBundle();
    }

    /**
     * Returns true when the close may go ahead; only the last view of a changed document prompts,
     * since other views keep the changes open.
     */
    public boolean confirmClose(boolean quitting) {
        if ((document.numViews() == 1) && document.isChanged()) {
            Object[] arguments = { document.getTitle()};
            String message =
                MessageFormat.format(
                    getCommonResources().getString(
                        quitting ? "saveBeforeQuit" : "saveBeforeClose"),
                    arguments);
            String[] saveOptionNames =
                new String[] {
                    Messages.getString("DocumentWindow_Save"),
                    Messages.getString("DocumentWindow_Cancel"),
                    Messages.getString("DocumentWindow_Dont_Save")
                };
            // With DEFAULT_OPTION and custom options, the result is the chosen option's index (0
            // Save, 1 Cancel, 2 Don't Save), or CLOSED_OPTION (-1) if the dialog is dismissed.
            int result =
                JOptionPane.showOptionDialog(
                    null,
                    message,
                    Messages.getString("DocumentWindow_Save_Changes"),
                    JOptionPane.DEFAULT_OPTION,
                    JOptionPane.WARNING_MESSAGE,
                    null,
                    saveOptionNames,
                    saveOptionNames[0]);
            // Save is index 0, which equals YES_OPTION; if doSave returns false the window stays
            // open.
            if (result == JOptionPane.YES_OPTION) {
                if (document.getController().doSave(document)) {
                    return true;
                }
            } else if (result == 2) {
                // "Don't Save": discard the changes
                document.setChanged(false);
                return true;
            }
            // Reached for Cancel, a dismissed dialog, or a failed save.
            return false;
        }
        return true;
    }

    /**
     * Detaches from the document before the Application handles the close, so the document's view
     * count no longer includes this window.
     */
    public void closeWindow(boolean quitting) {
        document.removePropertyChangeListener(this);
        document.removeView(this);
        application.closeWindow(this, quitting);
    }

    public void doClose(boolean quitting) {
    }

    public boolean isClosed() {
        return closed;
    }

    public void dispose() {
        if (windowsMenu != null) {
            // Walks from the last index down, so if an item were removed from the menu during the
            // loop, the items still to visit would not shift.
            for (int i = windowsMenu.getItemCount() - 1; i >= 0; i--) {
                JMenuItem item = windowsMenu.getItem(i);
                if (item instanceof WindowMenuItem) {
                    ((WindowMenuItem) item).dispose();
                }
            }
        }
        closed = true;
    }

    public void showMessage(String message) {
    }

    /**
     * Puts the percentage into the localized pattern and shows it through showMessage.
     */
    public void showProgress(int percentage) {
        showMessage(
            MessageFormat.format(
                Messages.getString("DocumentWindow_Percent_sign"),
                new Integer(percentage)));
    }

    public void busyCursor(boolean busy) {
        // The null check lets this be called safely before a container is attached.
        if (container != null) {
            container.setCursor(
                Cursor.getPredefinedCursor(
                    busy ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
        }
    }

    public void finalize() {
        if (Application.debugLevel > 0)
            System.out.println("DocumentWindow.finalize()");
    }

    public Toolbox getToolbox() {
        return toolbox;
    }

    public void setToolbox(Toolbox theToolbox) {
        toolbox = theToolbox;
    }

}
