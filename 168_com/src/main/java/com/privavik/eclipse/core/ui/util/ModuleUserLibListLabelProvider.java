/*
 * Supplies text-only labels for a library list: a Module is shown by its name and a String by
 * itself, each formatted into its own localized pattern, and anything else gets a fixed no-name
 * label. It returns no images, keeps no listeners and reports no label properties.
 */
package com.privavik.eclipse.core.ui.util;

import com.privavik.eclipse.core.Messages;
import com.privavik.eclipse.core.librarymgmt.Module;

import java.text.MessageFormat;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

public class ModuleUserLibListLabelProvider implements ILabelProvider {

	@Override
	public Image getImage(Object theElement) {
		return null;
	}
 
	@Override
	public String getText(Object theElement) {
		String text = null;
		// A null element fails both instanceof tests, so it gets the no-name label.
		if (theElement instanceof Module) {
			text = MessageFormat.format(Messages.ModuleUserLibListLabelProvider_label_myeclipse_library, ((Module)theElement).getName()) ;
		} else if (theElement instanceof String) {
			text = MessageFormat.format(Messages.ModuleUserLibListLabelProvider_label_user_library, (String)theElement);
		} else {
			text = Messages.ModuleUserLibListLabelProvider_label_noname_library;
		}
		return text;
	}

	@Override
	public void addListener(ILabelProviderListener theListener) {
	}

	@Override
	public void dispose() {
	}

	@Override
	public boolean isLabelProperty(Object theElement, String theProperty) {
		return false;
	}

	@Override
	public void removeListener(ILabelProviderListener theListener) {
	}

}
