/*
 * Places a licensed component's content in a StackLayout that shows either that content or an
 * InvalidLicenseComposite for the PRO license. createParent must run before updateContent, because
 * updateContent uses the layout and composites that createParent creates. Callers build their UI
 * inside the returned composite and call updateContent whenever availability may have changed.
 */
package com.privavik.eclipse.core.ui.view;

import com.privavik.eclipse.core.LicenseUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class LicensedComponentManager {
    private InvalidLicenseComposite invalidLicenseComposite;
    private Composite contentParent;
    private StackLayout stackLayout;
    private ILicensedComponent component;

    public LicensedComponentManager(ILicensedComponent component) {
        this.component = component;
    }

    public Composite createParent(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        stackLayout = new StackLayout();
        composite.setLayout(stackLayout);
        // The notice is always for the PRO license, whatever component is managed.
        invalidLicenseComposite = new InvalidLicenseComposite(composite, LicenseUtil.LicenseType.PRO);
        contentParent = new Composite(composite, SWT.NONE);
        contentParent.setLayout(new FillLayout());
        if (component.isAvailable()) {
            stackLayout.topControl = contentParent;
        } else {
            stackLayout.topControl = invalidLicenseComposite;
        }
        // The content parent is returned even when it starts hidden, so callers build their
        // content either way.
        return contentParent;
    }

    /**
     * The layout is redone only when the top control actually changes, so calling this repeatedly
     * is cheap.
     */
    public void updateContent() {
        if (component.isAvailable()) {
            if (stackLayout.topControl == invalidLicenseComposite) {
                stackLayout.topControl = contentParent;
                contentParent.getParent().layout();
            }
        } else {
            if (stackLayout.topControl == contentParent) {
                stackLayout.topControl = invalidLicenseComposite;
                invalidLicenseComposite.getParent().layout();
            }
        }
    }
}
