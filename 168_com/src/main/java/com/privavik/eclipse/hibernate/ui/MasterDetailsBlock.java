package com.privavik.eclipse.hibernate.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IDetailsPageProvider;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * A master part above a details part inside a section's client: the details part shows the page
 * registered under the key that getPageKey gives for the object selected in the form.
 */
public abstract class MasterDetailsBlock implements IDetailsPageProvider {
    protected HibernateDetailsPart detailsPart;

    public void createContent(IManagedForm managedForm, Composite parent) {
        FormToolkit toolkit = managedForm.getToolkit();
        Composite body = toolkit.createComposite(parent, SWT.NONE);
        body.setLayout(new GridLayout());
        body.setLayoutData(new GridData(GridData.FILL_BOTH));
        createMasterPart(managedForm, body);
        Composite details = toolkit.createComposite(body, SWT.NONE);
        details.setLayoutData(new GridData(GridData.FILL_BOTH));
        details.setLayout(new FillLayout());
        detailsPart = new HibernateDetailsPart(managedForm, details, SWT.NONE);
        managedForm.addPart(detailsPart);
        detailsPart.setPageProvider(this);
        registerPages(detailsPart);
        createToolBarActions(managedForm);
    }

    protected abstract void createMasterPart(IManagedForm managedForm, Composite parent);

    protected abstract void registerPages(HibernateDetailsPart detailsPart);

    protected abstract void createToolBarActions(IManagedForm managedForm);

    public Object getPageKey(Object object) {
        return object;
    }

    /** Only registered pages are shown. */
    public IDetailsPage getPage(Object key) {
        return null;
    }
}
