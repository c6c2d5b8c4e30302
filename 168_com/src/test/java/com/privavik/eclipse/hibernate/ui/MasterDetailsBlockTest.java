package com.privavik.eclipse.hibernate.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.AbstractFormPart;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.ManagedForm;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The master/details block of the Hibernate configuration editor's connection section: a selection
 * made in the form shows the page registered under the key getPageKey gives, and a page with
 * unsaved edits is committed before another is shown.
 */
public class MasterDetailsBlockTest
{
    private Shell shell;
    private ManagedForm form;
    /** The section whose choice fires the selection (ConnectionDetailsPart's radio group). */
    private final IFormPart master = new AbstractFormPart() { };
    private final Page driver = new Page();
    private final Page dataSource = new Page();

    class Page implements IDetailsPage
    {
        boolean created, dirty;
        int commits;
        ISelection selection;

        public void createContents(Composite parent) { created = true; }
        public void selectionChanged(IFormPart part, ISelection s) { selection = s; }
        public void initialize(IManagedForm f) { }
        public void dispose() { }
        public boolean isDirty() { return dirty; }
        public void commit(boolean onSave) { commits++; dirty = false; }
        public boolean setFormInput(Object input) { return false; }
        public void setFocus() { }
        public boolean isStale() { return false; }
        public void refresh() { }
    }

    /** Keys standing for the driver and datasource page classes that ConnectionDetailsPart uses as keys. */
    static class DriverKey { }
    static class DataSourceKey { }

    /** Like ConnectionDetailsPart's block: the page classes are their own keys, anything else is unknown. */
    class Block extends MasterDetailsBlock
    {
        protected void createMasterPart(IManagedForm managedForm, Composite parent) { }
        protected void createToolBarActions(IManagedForm managedForm) { }
        protected void registerPages(HibernateDetailsPart detailsPart)
        {
            detailsPart.registerPage(DriverKey.class, driver);
            detailsPart.registerPage(DataSourceKey.class, dataSource);
        }
        public Object getPageKey(Object object)
        {
            return object instanceof Class ? object : null;
        }
    }

    @Before
    public void open()
    {
        shell = new Shell(Display.getDefault());
        form = new ManagedForm(shell);
        new Block().createContent(form, form.getForm().getBody());
    }

    @After
    public void dispose()
    {
        form.dispose();
        shell.dispose();
    }

    private void select(Object object)
    {
        form.fireSelectionChanged(master, new StructuredSelection(object));
    }

    @Test
    public void theSelectedKeysPageIsCreatedOnFirstShowAndGetsTheSelection()
    {
        select(DataSourceKey.class);
        assertTrue(dataSource.created);
        assertFalse(driver.created);
        assertEquals(DataSourceKey.class, ((StructuredSelection) dataSource.selection).getFirstElement());
    }

    @Test
    public void leavingAPageWithUnsavedEditsCommitsIt()
    {
        select(DriverKey.class);
        driver.dirty = true;
        select(DataSourceKey.class);
        assertEquals(1, driver.commits);
        select(DriverKey.class);
        assertEquals("a clean page is not committed again", 0, dataSource.commits);
    }

    @Test
    public void aSelectionWithoutAPageShowsNoneAndKeepsTheFormClean()
    {
        select(DriverKey.class);
        select("no page for this");
        driver.dirty = true;
        assertFalse("no page is shown, so the driver page's edits are not the form's", form.isDirty());
    }
}
