/*
 * Shows an HTML help page in a frame. A topic name, defaulting to "index", is turned into a
 * classpath resource under /html; a bad URL produces an error dialog instead of content.
 */
package com.jhlabs.app;

import com.privavik.eclipse.imageeditor.ImageEditorPlugin;
import com.privavik.eclipse.imageeditor.Messages;

import java.net.URL;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

public class HelpWindow extends JFrame {

	private HtmlPane helpPane;
	private JScrollPane scrollPane;

	public HelpWindow(String topic) {
		super(Messages.getString("HelpWindow_Help")); //$NON-NLS-1$
		if (topic == null) {
			topic = "index";
		}
		// Example: topic "filters" resolves to the resource "/html/filters.html".
		java.net.URL url =
			getClass().getResource("/html/" + topic + ".html"); //$NON-NLS-1$ //$NON-NLS-2$
		init(url);
	}

	public HelpWindow(String title, java.net.URL url) {
		super(title);
		init(url);
	}

	public void init(java.net.URL url) {
		this.setBounds(200, 25, 400, 400);
		ResourceBundle commonResources =
			ImageEditorPlugin.getDefault().getResourceBundle();
		// Replaces the title passed to either constructor.
		setTitle(commonResources.getString("helpTitle"));
		try {
			helpPane = new HtmlPane(url);
			this.setContentPane(helpPane);
		} catch (Exception e) {
			Object[] arguments = { url };
			String message =
				MessageFormat.format(
					commonResources.getString("cantGetHelp"),
					arguments);
			JOptionPane.showMessageDialog(
				this,
				message,
				Messages.getString("HelpWindow_Error"),
				JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
		}
	}

}
