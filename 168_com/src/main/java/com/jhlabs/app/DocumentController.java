/*
 * Connects documents to the Swing interface: it acts as an ActionHandler chained to the
 * application, registers the close, save, save-as, revert, print, undo and redo actions, and
 * builds a menu bar from the application's menu configuration and a toolbar from its toolbar
 * names. It listens to the application and to every document added through addDocument, and each
 * property or undoable-edit event ends in enableCommands. That method walks the handler chain,
 * re-enables each action through actionItems and actionButtons, and relabels undo and redo. Saving
 * goes doSave, then doSaveAs when there is no file, then a file dialog, then setFile, then doSave
 * again, and finally saveDocument, which calls the document's writeFile.
 */
package com.jhlabs.app;

import com.privavik.eclipse.imageeditor.ImageEditorPlugin;
import com.privavik.eclipse.imageeditor.Messages;
import com.privavik.eclipse.imageeditor.integration.IMEInterface;

import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.MenuShortcut;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.UndoManager;

/** The controller between the user interface and the documents.
 * 	It builds menus and toolbars and handles the document actions.
 */ 
public class DocumentController extends ActionHandler implements PropertyChangeListener, UndoableEditListener {
// contants:
	protected Application application;
	/**
	 * Map each action to the menu item or toolbar button made for it, so setActionText and
	 * enableAction can update the component from the action alone.
	 */
	protected Hashtable actionItems = new Hashtable();
	protected Hashtable actionButtons = new Hashtable();
	private java.util.Vector documents;

// Document-specific undo and redo actions:
	public Action undoAction,
			redoAction;
	public final static Insets noInsets = new Insets(0,0,0,0);

	protected Vector toolbarItems;
	protected Application.MenuBarTag menubarItems;
	protected ResourceBundle commonResources = null;

// menu and toolbar components:
	protected JMenuBar menuBar;
	protected JToolBar toolBar;
	private JMenu actionsMenu,windowsMenu;

	public DocumentController(Application application) {
		this.nextInChain = application;
		documents = new java.util.Vector();
		this.application = application;
		commonResources = ImageEditorPlugin.getDefault().getResourceBundle();
		// Registered before the actions exist; the controller's propertyChange calls
		// enableCommands for any application event.
		application.addPropertyChangeListener(this);
		// Actions are registered before the toolbar names below are resolved with getAction.
		registerActions();

// set up the toolbar and menubar for this application:
		toolbarItems = new java.util.Vector();
		if (application.toolbarItems != null) {
			for (int i=0; i<application.toolbarItems.size(); i++) {
				String name = (String)application.toolbarItems.elementAt(i);
				// A null name is kept as a null entry, which makeToolbar turns into a separator; a
				// name with no matching action is dropped.
				if (name == null) toolbarItems.addElement(null);
				else {
					Action action = this.getAction(name);
					if (action != null) {
						toolbarItems.addElement(action);
					}
				}
			}
		}

		makeMenuBarAndToolBar();
	}
	
	public void makeMenuBarAndToolBar() {
		// Built with a null DocumentWindow, so the bar is not tied to any one window.
		menuBar = makeMenubar(null);
	}
	
	public void dispose() {
		application.removePropertyChangeListener(this);
	}

// action management and communication:
	
// MVC initialisation:
	protected void registerActions() {
		registerAction(new CloseAction());
		registerAction(new SaveAction());
		registerAction(new SaveAsAction());
		registerAction(new RevertAction());
		registerAction(new PrintAction());
		registerAction(undoAction = new UndoAction());
		registerAction(redoAction = new RedoAction());
	}

	public void addDocument(Document document) {
		documents.addElement(document);
		document.addPropertyChangeListener(this);	// to update the enabled actions
		document.addUndoableEditListener(this);
	}
	public void removeDocument(Document document) {
		documents.removeElement(document);
		document.removePropertyChangeListener(this);
		document.removeUndoableEditListener(this);
	}
	public java.util.Enumeration getDocuments() { return documents.elements(); }
	public Frame getFrame() { IMEInterface ime = IMEInterface.getDefault(); return ime.getApplication().getFrame(); }


// toolbar and other buttons that perform actions:

	protected JToolBar makeToolbar() {
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		if (toolbarItems != null) {
			for (int i=0; i<toolbarItems.size(); i++) {
				Action action = (Action)toolbarItems.elementAt(i);
				if (action == null) toolBar.addSeparator();
				else {
					JButton b = makeToolbarButton(action);
					toolBar.add(b);
				}
			}
		}
		return toolBar;
	}
	protected JButton makeToolbarButton(Action action) {
		JButton b;
		String name = (String)action.getValue(Action.NAME);
		String tipText = (String)action.getValue(Action.SHORT_DESCRIPTION);
		Icon icon = (Icon)action.getValue(Action.SMALL_ICON);
		if (icon != null) {
			b = new JButton(icon);
		} else {
			b = new JButton(name);
		}
		b.setMargin(noInsets);
		// Without a short description, the tooltip is the localized action name, or the bare name
		// if no resource exists.
		if (tipText == null) tipText = localize(name);
		b.setToolTipText(tipText);
		b.addActionListener(action);
		// Recording the button lets enableAction enable it and set its toggle state later.
		actionButtons.put(action, b);
		return b;
	}
	
/* actions placed in the menus are no longer listed as plugin actions: */
	protected JMenuItem addMenuItem(JMenu menu, Action action, char accelerator, char mnemonic) {
		JMenuItem item = super.addMenuItem(menu, action, accelerator, mnemonic);
		java.util.Vector v = application.getPluginActions();
		// Removing the action here keeps setUpActionsMenu, which runs after the menus are built,
		// from listing it a second time under the actions submenu.
		v.removeElement(action);
		actionItems.put(action, item);
		return item;
	}

	protected JMenuItem makeMenuItem(String command, MenuShortcut shortcut) {
		JMenuItem item;
		String name = command;
		item = new JMenuItem(name);
		return item;
	}
	protected JMenuItem makeMenuItem(String command) { return makeMenuItem(command, null); }

	protected JMenuItem makeMenuItem(Action action, MenuShortcut shortcut) {
		JMenuItem item;
		// The label prefers the short description over the action name.
		String name = (String)action.getValue(Action.SHORT_DESCRIPTION);
		if (name == null) name = (String)action.getValue(Action.NAME);
		item = new JMenuItem(name);
		item.addActionListener(action);
		actionItems.put(action, item);
		return item;
	}

	public String localize(String label) {
		try {
			return commonResources.getString(label);
		} catch (MissingResourceException e) {	// fall back to the key itself:
			return label;
		}
	}

	public void makeMenu(DocumentWindow dw, JMenuBar menuBar, JMenu menu, Application.MenuBarTag tag) {
		// Walks the tag tree recursively: a SEPARATOR tag (matched by identity) adds a separator,
		// an item tag becomes an action item or a special item, and any other tag becomes a
		// submenu built by recursion.
		for (Enumeration e = tag.elements(); e.hasMoreElements() ;) {
			Application.MenuTag temp = (Application.MenuTag)e.nextElement();
			String name = temp.name;
			if (temp == application.SEPARATOR) {
				menu.addSeparator();
			} else if (temp instanceof Application.MenuItemTag) {
				localize(name);
				Application.MenuItemTag mit = (Application.MenuItemTag)temp;
				Action action = getAction(name);
				if (action != null) addMenuItem(menu, action, mit.shortcut, mit.mnemonic);
				else addSpecialMenuItem(dw, menu,name);
			} else if (temp instanceof Application.MenuTag) {
				String title = localize(name);
				JMenu subMenu = new JMenu(title);
				subMenu.setMnemonic(temp.mnemonic);
				makeMenu(dw, menuBar, subMenu, temp);
				// Empty submenus are dropped, except the windows menu, which is empty at build
				// time and filled later by WindowsMenuController.
				if (subMenu.getItemCount() > 0 || subMenu == windowsMenu) {
					// A null menu means top level, so the submenu goes straight onto the bar.
					if (menu != null) menu.add(subMenu);
					else menuBar.add(subMenu);
				}
			}
		}
	}

	public JMenuBar makeMenubar(DocumentWindow dw) {
		Application.MenuBarTag tag = application.menuBarConfig;
		menubarItems = tag;
		JMenuBar menuBar = new JMenuBar();
		if (tag != null) {
			makeMenu(dw, menuBar, null, tag);
		}
		setUpActionsMenu();
		return menuBar;
	}

	class WindowsMenuController implements PropertyChangeListener {
		private JMenu menu;
		public WindowsMenuController(JMenu menu) {  this.menu = menu; }
		public void propertyChange(PropertyChangeEvent event) {
			String p = event.getPropertyName();
			if (menu != null && p.equals("windows")) {
				// Iterates from the end so removing an item does not shift the indices still to be
				// visited; only WindowMenuItems are removed, so fixed items in the same menu stay.
				for (int i=menu.getItemCount()-1; i>=0; i--) {
					JMenuItem item = menu.getItem(i);
					if (item instanceof WindowMenuItem) {
						menu.remove(item);
						((WindowMenuItem)item).dispose();
					}
				}
				// Adds one item per window in the order the application lists them.
				for (java.util.Enumeration e = application.getWindows(); e.hasMoreElements() ;) {
					DocumentWindow w = (DocumentWindow)e.nextElement();
					JMenuItem item = new WindowMenuItem(w);
					menu.add(item);
				}
			}
		}
	}

	public void addSpecialMenuItem(DocumentWindow dw, JMenu menu,String name) {
		// "(windows)" marks the menu to hold window entries and subscribes a controller that
		// rebuilds them on each "windows" property change; names other than "(windows)" and
		// "(actions)" add nothing.
		if (name.equals("(windows)")) {	// needs special code for itself
			windowsMenu = menu;
			WindowsMenuController wmc = new WindowsMenuController(menu);
			application.addPropertyChangeListener(wmc);
			return;
		}
		if (name.equals("(actions)")) {	// plugins:
			java.util.Vector v = application.getPluginActions();
			// The actions submenu is created only if plugin actions exist at this point;
			// setUpActionsMenu fills it later.
			if (v != null && v.size() > 0) {
				actionsMenu = new JMenu(localize("actions"));
				menu.add(actionsMenu);
			}
			return;
		}
	}

	protected void setUpActionsMenu() {
		if (actionsMenu != null) {
			Vector v = application.getPluginActions();
			// By now the vector holds only plugin actions that no menu claimed through
			// addMenuItem; if none remain, the empty submenu is detached from its parent and
			// forgotten.
			if (v != null && v.size() > 0) {
				Enumeration e = v.elements();
				while (e.hasMoreElements()) {
					Action action = (Action)e.nextElement();
					JMenuItem item = makeMenuItem(action,null);
					actionsMenu.add(item);
				}
			} else if (actionsMenu != null) {
				actionsMenu.getParent().remove(actionsMenu);
				actionsMenu = null;
			}
		}
	}

// actions:
	abstract class DocumentAction extends ApplicationAction {
		public DocumentAction(String key) { super(key); }
		public DocumentAction(String key, ResourceBundle commonResources) { super(key, commonResources); }
		public DocumentAction(String key, ResourceBundle commonResources, String iconName) { super(key, commonResources, iconName); }
		/**
		 * Each document action is enabled only while getDocument returns a document.
		 */
		public boolean isEnabled() { if (getDocument() != null) return true; else return false; }
	}
	class CloseAction extends DocumentAction {
		public CloseAction() { super("close",commonResources); }
		public void actionPerformed(ActionEvent e) { getDocumentWindow().doClose(false); }
	}

	class SaveAction extends DocumentAction {
		public SaveAction() { super("save",commonResources,"Save24"); }
		public void actionPerformed(ActionEvent e) { doSave(getDocument()); }
	}

	class SaveAsAction extends DocumentAction {
		public SaveAsAction() { super("saveAs",commonResources,"SaveAs24"); }
		public void actionPerformed(ActionEvent e) { doSaveAs(getDocument()); }
	}

	class RevertAction extends DocumentAction {
		public RevertAction() { super("revert",commonResources); }
		public boolean isEnabled() { Document document = getDocument();
			// Revert needs a document that is both changed and backed by a file.
			if (document == null || !document.isChanged() || document.getFile() == null) return false; else return true;
		}
		public void actionPerformed(ActionEvent e) {
			doRevert(getDocument());
		}
	}

	class PrintAction extends DocumentAction {
		public PrintAction() { super("print",commonResources,"Print24"); }
		public void actionPerformed(ActionEvent e) { doPrint(getDocumentWindow()); }
	}

	class UndoAction extends DocumentAction {
		public UndoAction() { super("undo",commonResources,"Undo24"); }
		public boolean isEnabled() {
			Document document = getDocument();
			if (document == null || document.undoManager == null) return false;
			else {
				// With a limit of 1, undo and redo are both enabled whenever the single edit can
				// be toggled, matching the toggle in Document.doUndo.
				if (document.undoManager.getLimit() == 1) {
					return document.undoManager.canUndoOrRedo();
				} else {
					return document.undoManager.canUndo();
				}
			}
		}
		/**
		 * doUndo posts no edit event, so the enabled states and labels are refreshed explicitly
		 * here.
		 */
		public void actionPerformed(ActionEvent e) { getDocument().doUndo(); enableCommands(); }
	}

	class RedoAction extends DocumentAction {
		public RedoAction() { super("redo",commonResources,"Redo24"); }
		public boolean isEnabled() {
			Document document = getDocument();
			if (document == null || document.undoManager == null) return false;
			else {
				if (document.undoManager.getLimit() == 1) {
					return document.undoManager.canUndoOrRedo();
				} else {
					return document.undoManager.canRedo();
				}
			}
		}
		/**
		 * As with undo, the refresh is explicit because redoing fires no event to this controller.
		 */
		public void actionPerformed(ActionEvent e) { getDocument().doRedo(); enableCommands(); }
	}

	public boolean saveDocument(Document document) {
		boolean saved = false;
		File file = document.getFile();
		try {
			document.writeFile(file);
			saved = true;
		} catch (Throwable e) {
			if (application.debugLevel > 0) e.printStackTrace();
			Object[] arguments = { file.getName(), e.getMessage() };
			String message = MessageFormat.format(commonResources.getString("cantSaveFile"),arguments); //$NON-NLS-1$
			Application.reportException(message,Messages.getString("DocumentController_Error"),e); //$NON-NLS-1$
		}
		return saved;
	}

	public boolean doSave(Document document) {
		// A document with no file goes through Save As, which sets the file and calls back here,
		// so the second pass takes the write branch.
		if (document.getFile() == null) return doSaveAs(document);
		else {
			boolean saved = saveDocument(document);
			// The changed flag is cleared only after a successful write.
			if (saved) document.setChanged(false);
			return saved;
		}
	}

	public boolean doSaveAs(Document document) {
		File file = null;
		try {
			// Uses the application's shared JFileChooser or an AWT FileDialog; either way a
			// cancelled dialog leaves file null and returns false without touching the document.
			if (application.useFileChooser) {
				JFileChooser fileChooser = application.getFileChooser();
				fileChooser.rescanCurrentDirectory();
				int result = fileChooser.showSaveDialog(application.getFrame());
				if (result == JFileChooser.APPROVE_OPTION) {
					file = fileChooser.getSelectedFile();
				}
			} else {
				String directory = null;
				String fileName = null;
				FileDialog dialog = new FileDialog(
						application.getFrame(),
						Messages.getString("DocumentController_File_to_save"), //$NON-NLS-1$
						FileDialog.SAVE);
				// The AWT dialog starts in the current file's folder and offers getSaveFilename as
				// the name.
				if (document.getFile() != null) {
					dialog.setDirectory(document.getFile().getParent());
				}
				dialog.setFile(document.getSaveFilename());
				dialog.show();
				directory = dialog.getDirectory();
				fileName = dialog.getFile();
				if (fileName != null) {
					file = new File(directory,fileName);
				}
			}
			if (file == null) return false;
			// The new file is set before writing, so it stays on the document even if the write
			// then fails.
			document.setFile(file);
			return doSave(document);
		} catch (Throwable e) {
			Object[] arguments = { file==null ? Messages.getString("DocumentController_no_name") : file.getName(), e.getMessage() == null ? e.toString() : e.getMessage() }; //$NON-NLS-1$
			String message = MessageFormat.format(commonResources.getString("cantSaveFile"),arguments); //$NON-NLS-1$
			Application.reportException(message,Messages.getString("DocumentController_Error"),e); //$NON-NLS-1$
			return false;
		}
	}

	public void revertDocument(Document document) {
		// Reverting here only clears the changed flag; the file is not re-read.
		document.setChanged(false);
	}

	public void doRevert(Document document) {
		Object[] arguments = { document.getTitle() };
		revertDocument(document);
	}

	public void doPrint(DocumentWindow dw) {
	}

	public void setActionText(Action action, String text) {
		JMenuItem item = (JMenuItem)actionItems.get(action);
		if (item != null) item.setText(text);
	}

	public void enableAction(Action action, boolean on) {
		boolean shared = false;
		// A Checkable action's checked state drives the check box item or the toggle button
		// selection alongside the enabled state.
		if (action instanceof Checkable) {
			shared = ((Checkable)action).isChecked();
		}
		JMenuItem item = (JMenuItem)actionItems.get(action);
		if (item != null) {
			item.setEnabled(on);
			if (item instanceof JCheckBoxMenuItem) {
				((JCheckBoxMenuItem)item).setState(shared);
			}
		}
		Component button = (Component)actionButtons.get(action);
		if (button != null) {
			button.setEnabled(on);
			if (button instanceof JToggleButton) {
				((JToggleButton)button).setSelected(shared);
			}
		}
		// Updates the action itself as well, so any other component bound to it follows.
		action.setEnabled(on);
	}
	public void enableAction(Action action) { enableAction(action,action.isEnabled()); }
	
	public void enableCommands() {
		try {
			Document document = application.getCurrentDocument();
	// disable all actions, if there is no document:
			if (document == null) {
				Enumeration e = actions.elements();
				while (e.hasMoreElements()) {
					Action action = (Action)e.nextElement();
					enableAction(action,false);
				}
			} else {
				UndoManager undoManager = document.getUndoManager();
				if (undoManager != null) {
					// Follows nextInChain to the application and beyond, letting each action
					// decide through its own isEnabled.
					for (ActionHandler a=this; a != null; a=a.nextInChain) {
						Enumeration e = a.actions.elements();
						while (e.hasMoreElements()) {
							Action action = (Action)e.nextElement();
							enableAction(action);
						}
					}
					// With a limit of 1, both labels show the single undo-or-redo name, since
					// either action toggles the same edit.
					if (undoManager.getLimit() == 1) {
						setActionText(undoAction,undoManager.getUndoOrRedoPresentationName());
						setActionText(redoAction,undoManager.getUndoOrRedoPresentationName());
					} else {
						setActionText(undoAction,undoManager.getUndoPresentationName());
						setActionText(redoAction,undoManager.getRedoPresentationName());
					}
				}
			}
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	public void showMessage(String message) {
		application.showMessage(message);
	}
	
	public void showProgress(int percentage) {
		application.showProgress(percentage);
	}
	
	public void propertyChange(PropertyChangeEvent e) {
		Object source = e.getSource();
		e.getPropertyName();
		// Any property from a document or from the application triggers a full refresh, whatever
		// the property name.
		if (source instanceof Document || source == application) {
			enableCommands();
		}
	}
	
	public void undoableEditHappened(UndoableEditEvent e) {
		Object source = e.getSource();
		// Posted by Document.completeTask, so each completed task refreshes the undo and redo
		// labels.
		if (source instanceof Document) {
			enableCommands();
		}
	}

/** Delegates the busy cursor to the application. */
	public void busyCursor(boolean on) {
		application.busyCursor(on);
	}
}
