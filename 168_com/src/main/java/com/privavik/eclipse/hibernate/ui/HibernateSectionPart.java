/*
 * Base for sections of the Hibernate configuration editor. It builds its section with the page's
 * form toolkit and stores itself on the section under the data key part. On new form input it
 * keeps a configuration and hands it to the subclass's initialize before update runs.
 */
package com.privavik.eclipse.hibernate.ui;

import com.privavik.eclipse.hibernate.core.IHibernateConfiguration;
import com.privavik.eclipse.hibernate.editors.HibernateConfigFormPage;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public abstract class HibernateSectionPart extends SectionPart {
    public HibernateSectionPart(HibernateConfigFormPage page, Composite parent, int style) {
        super(parent, page.getManagedForm().getToolkit(), style);
        _page = page;
        getSection().clientVerticalSpacing = CLIENT_VSPACING;
        getSection().setData("part", this); //$NON-NLS-1$
    }

    public static final int CLIENT_VSPACING = 4;

    private HibernateConfigFormPage _page;

    private IHibernateConfiguration _config;

    public HibernateConfigFormPage getPage() {
        return _page;
    }

    public IHibernateConfiguration getConfiguration() {
        return _config;
    }

    protected abstract void createClient(Section section, FormToolkit toolkit);

    protected abstract void initialize(IHibernateConfiguration config);

    protected abstract void update();

    /**
     * Input that is not a configuration keeps the stored one and still triggers update; returning
     * false tells the managed form this part did not select the input.
     */
    public boolean setFormInput(Object input) {
        if (input instanceof IHibernateConfiguration) {
            _config = (IHibernateConfiguration) input;
            initialize(_config);
        }
        update();
        return false;
    }
}
