/*
 * Extends the JSDT type hierarchy view so that its widgets are built inside a licensed-component
 * parent, and lets the manager update before each new input element is shown. Availability depends
 * on the plugin's check.
 */
package com.privavik.eclipse.javascript.tern.view;

import com.privavik.eclipse.core.ui.view.ILicensedComponent;
import com.privavik.eclipse.core.ui.view.LicensedComponentManager;
import com.privavik.eclipse.javascript.tern.JSPlugin;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.wst.jsdt.core.IJavaScriptElement;
import org.eclipse.wst.jsdt.internal.ui.typehierarchy.TypeHierarchyViewPart;

public class TypeHierarchyView extends TypeHierarchyViewPart
        implements ILicensedComponent {

    private LicensedComponentManager manager;

    @Override
    public void createPartControl(Composite parent) {

        manager = new LicensedComponentManager(this);
        super.createPartControl(manager.createParent(parent));
    }

    @Override
    public void setInputElement(IJavaScriptElement element) {

        // The manager updates before the superclass processes the new element, matching
        // CallHierarchyView.setMethod.
        manager.updateContent();
        super.setInputElement(element);
    }

    public boolean isAvailable() {

        return JSPlugin.isAvailable();

    }
}
