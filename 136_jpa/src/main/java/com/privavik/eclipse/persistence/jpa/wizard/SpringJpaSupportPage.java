/*
 * Defines a JPA facet action wizard page, registered under a fixed page name, whose body is a
 * single plain label.
 */
package com.privavik.eclipse.persistence.jpa.wizard;

import org.eclipse.jpt.jpa.ui.internal.wizards.JpaFacetActionPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class SpringJpaSupportPage extends JpaFacetActionPage {

    public SpringJpaSupportPage() {
        super("me.spring.jpa.support.page");
    }

    protected void addSubComposites(Composite composite) {
        Label label = new Label(composite,SWT.NONE);
        label.setText("voila");
    }

}
