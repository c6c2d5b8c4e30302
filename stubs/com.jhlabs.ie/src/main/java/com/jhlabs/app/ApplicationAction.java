/* Stand-in for the JH Labs image editor engine (com.jhlabs.app.ApplicationAction): an action of the current document. */
package com.jhlabs.app;

import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;

public abstract class ApplicationAction extends AbstractAction {

	private final String key;

	public ApplicationAction(String key) {
		this(key, null, null);
	}

	public ApplicationAction(String key, ResourceBundle resources) {
		this(key, resources, null);
	}

	/** The bundle, when given, gives the tool tip under the key; the icon is looked up beside this class. */
	public ApplicationAction(String key, ResourceBundle resources, String iconName) {
		super(key);
		this.key = key;
		if (resources != null) {
			try {
				putValue(Action.SHORT_DESCRIPTION, resources.getString(key));
			} catch (MissingResourceException e) {
			}
		}
		if (iconName != null) {
			URL url = getClass().getResource(iconName + ".gif");
			if (url != null)
				putValue(Action.SMALL_ICON, new ImageIcon(url));
		}
	}

	public String getName() {
		return key;
	}

	public Application getApplication() {
		return Application.getInstance();
	}

	public Document getDocument() {
		return getApplication().getCurrentDocument();
	}

	public DocumentWindow getDocumentWindow() {
		return getApplication().getCurrentDocumentWindow();
	}
}
