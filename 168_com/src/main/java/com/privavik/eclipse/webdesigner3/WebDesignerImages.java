package com.privavik.eclipse.webdesigner3;

import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;

/**
 * The designer's pictures by key ("button.table", "wizard.form" ...): the file of key k is
 * icons/k.png in this plug-in.
 */
public final class WebDesignerImages {

	private static final String ICON_PATH = "/icons/"; //$NON-NLS-1$

	private static final String[] KEYS = {
		"button.anchor", "button.anchor.disabled", "button.bgcolor", "button.button", "button.button.disabled", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		"button.checkbox", "button.checkbox.disabled", "button.combo", "button.combo.disabled", "button.errors", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		"button.errors.disabled", "button.fgcolor", "button.form", "button.form.disabled", "button.hidden", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		"button.hidden.disabled", "button.image", "button.image.button", "button.image.button.disabled", "button.image.disabled", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		"button.indent", "button.justifycenter", "button.justifyleft", "button.justifyright", "button.link", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		"button.link.disabled", "button.list", "button.list.disabled", "button.messages", "button.messages.disabled", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		"button.olist", "button.outdent", "button.password", "button.password.disabled", "button.radio", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		"button.ruler", "button.table", "button.textarea", "button.textfield", "button.ulist", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		"wizard.combo", "wizard.form", "wizard.hidden", "wizard.image.button", "wizard.imagebutton", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		"wizard.link", "wizard.list", "wizard.radio", "wizard.table", "wizard.textarea", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		"wizard.textareapass" }; //$NON-NLS-1$

	private static ImageRegistry registry;

	private WebDesignerImages() {
	}

	/** Puts the descriptor of every known key into reg; called once by the plug-in. */
	public static void init(ImageRegistry reg) {
		registry = reg;
		for (String key : KEYS) {
			reg.put(key, createDescriptor(key));
		}
	}

	/** The descriptor of key: from the plug-in's registry once it is filled, else from the file. */
	public static ImageDescriptor getDescriptor(String key) {
		if (registry != null) {
			ImageDescriptor d = registry.getDescriptor(key);
			if (d != null) {
				return d;
			}
		}
		return createDescriptor(key);
	}

	private static ImageDescriptor createDescriptor(String key) {
		URL url = WebDesignerImages.class.getResource(ICON_PATH + key + ".png"); //$NON-NLS-1$
		return url != null ? ImageDescriptor.createFromURL(url) : ImageDescriptor.getMissingImageDescriptor();
	}
}
