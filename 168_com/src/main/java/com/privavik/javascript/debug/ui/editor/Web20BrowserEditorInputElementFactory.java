package com.privavik.javascript.debug.ui.editor;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;

/**
 * <code>Web20BrowserEditorInputElementFactory</code> is responsible for the generating the <code>Web20BrowserEditorInput</code>
 * that is given to the <code>Web20BrowserEditor</code>.
 */
public class Web20BrowserEditorInputElementFactory implements IPersistableElement, IElementFactory {

	protected static final String FACTORY_ID = "com.privavik.javascript.debug.ui.editor.web20memento"; //$NON-NLS-1$

	protected static final String KEY_URL = "url"; //$NON-NLS-1$

	/**
	 * Stays null until setURL is called, and a null URL is saved as is.
	 */
	protected String url = null;

	/**
	 * Default constructor that does nothing.
	 */
	public Web20BrowserEditorInputElementFactory() {
		// does nothing
	}

	
	public void setURL(String url) {
		this.url = url;
	}

	
	/**
	 * Gets the factory ID for this specific editor
	 */
	public String getFactoryId() {
		return FACTORY_ID;
	}

	/*
	 * @see org.eclipse.ui.IPersistableElement.saveState(IMemento)
	 */
	public void saveState(IMemento memento) {
		memento.putString(KEY_URL, url);
	}

	/**
	 * @see org.eclipse.ui.IElementFactory.createElement(IMemento)
	 */
	public IAdaptable createElement(IMemento memento) {
		
		// Returns null when the memento has no URL; createElement then returns null, meaning the
		// editor cannot be restored.
		String persistedURL = memento.getString(KEY_URL);
		
		if (persistedURL != null) {
				return new Web20BrowserEditorInput(persistedURL);
		}
		
		// return null to signify can't restore
		return null;
	}
}
