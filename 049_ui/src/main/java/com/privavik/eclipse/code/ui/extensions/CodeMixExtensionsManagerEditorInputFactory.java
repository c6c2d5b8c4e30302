/*
 * Restores the extensions manager editor input from a memento by always returning one shared
 * instance. save only records a marker entry.
 */
package com.privavik.eclipse.code.ui.extensions;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;

public class CodeMixExtensionsManagerEditorInputFactory implements IElementFactory {

    public static final String FACTORY_ID = "com.privavik.eclipse.code.ui.elementFactory";

    public CodeMixExtensionsManagerEditorInputFactory() {
    }

    @Override
    public IAdaptable createElement(IMemento memento) {
    	return CodeMixExtensionsManagerEditorInput.INSTANCE;
    }

    public static void save(IMemento memento) {
    	memento.putString("openDashboard", "true");
    }
}
