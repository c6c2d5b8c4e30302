/* Stand-in for the JH Labs image editor engine (com.jhlabs.app.Application): the application object that holds the
 * open document windows, the current document, the menu configuration and the plug-in actions. */
package com.jhlabs.app;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Image;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class Application extends ActionHandler {

	public static int debugLevel = 0;

	private static Application instance;

	/** A menu, or the menu bar: its elements are MenuTags. */
	public static class MenuBarTag extends Vector {
	}

	public static class MenuTag extends MenuBarTag {
		public String name;
		public char mnemonic;

		public MenuTag(String name, char mnemonic) {
			this.name = name;
			this.mnemonic = mnemonic;
		}
	}

	public static class MenuItemTag extends MenuTag {
		public char shortcut;

		public MenuItemTag(String name, char shortcut, char mnemonic) {
			super(name, mnemonic);
			this.shortcut = shortcut;
		}
	}

	public final MenuTag SEPARATOR = new MenuTag("-", (char) 0);

	public Vector toolbarItems = new Vector();
	public MenuBarTag menuBarConfig = new MenuBarTag();
	public boolean useFileChooser = true;

	protected PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
	protected Vector windows = new Vector();
	protected Vector pluginActions = new Vector();
	private DocumentWindow currentWindow;
	private Document currentDocument;
	private JFileChooser fileChooser;

	public Application() {
		instance = this;
	}

	public static Application getInstance() {
		return instance;
	}

	public static void reportException(String message, String title, Throwable e) {
		if (debugLevel > 0 && e != null)
			e.printStackTrace();
		JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE);
	}

	public void addPropertyChangeListener(PropertyChangeListener l) {
		changeSupport.addPropertyChangeListener(l);
	}

	public void removePropertyChangeListener(PropertyChangeListener l) {
		changeSupport.removePropertyChangeListener(l);
	}

	public Vector getPluginActions() {
		return pluginActions;
	}

	public Enumeration getWindows() {
		return windows.elements();
	}

	public JFileChooser getFileChooser() {
		if (fileChooser == null)
			fileChooser = new JFileChooser();
		return fileChooser;
	}

	public Frame getFrame() {
		return null;
	}

	public Component getDialogParent() {
		return getFrame();
	}

	public Image getDocumentWindowImage() {
		return null;
	}

	public ClassLoader getClassLoader() {
		return getClass().getClassLoader();
	}

	public File getPreferencesFolder() {
		return new File(System.getProperty("user.home"));
	}

	public void showSplashScreen() {
	}

	public Document getCurrentDocument() {
		return currentDocument;
	}

	public void setCurrentDocument(Document document) {
		Document old = currentDocument;
		currentDocument = document;
		changeSupport.firePropertyChange("currentDocument", old, document);
	}

	public DocumentWindow getCurrentDocumentWindow() {
		return currentWindow;
	}

	/** Makes the window (and its document) current; a window not seen before joins the window list. */
	public void activateWindow(DocumentWindow window) {
		if (window != null && !windows.contains(window)) {
			windows.addElement(window);
			changeSupport.firePropertyChange("windows", null, windows);
		}
		currentWindow = window;
		setCurrentDocument(window != null ? window.getDocument() : null);
	}

	public void closeWindow(DocumentWindow window, boolean quitting) {
		windows.removeElement(window);
		window.dispose();
		if (currentWindow == window)
			activateWindow(windows.isEmpty() ? null : (DocumentWindow) windows.lastElement());
		changeSupport.firePropertyChange("windows", null, windows);
	}

	public void showMessage(String message) {
		if (currentWindow != null)
			currentWindow.showMessage(message);
	}

	public void showProgress(int percentage) {
		if (currentWindow != null)
			currentWindow.showProgress(percentage);
	}

	public void busyCursor(boolean on) {
		if (currentWindow != null)
			currentWindow.busyCursor(on);
	}
}
