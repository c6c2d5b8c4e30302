package com.privavik.eclipse.hibernate.ui;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IDetailsPageProvider;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.IPartSelectionListener;
import org.eclipse.ui.forms.widgets.ScrolledPageBook;

/**
 * The details part of a MasterDetailsBlock: pages registered by key, one shown at a time in a page
 * book. A selection made in the form picks the page whose key the page provider gives for the
 * selected object.
 */
public class HibernateDetailsPart implements IFormPart, IPartSelectionListener {
    private IManagedForm _managedForm;
    private final ScrolledPageBook _pageBook;
    private final Map _pages = new HashMap();
    private IDetailsPageProvider _pageProvider;
    private IFormPart _masterPart;
    private IStructuredSelection _selection;
    private IDetailsPage _currentPage;

    public HibernateDetailsPart(IManagedForm managedForm, Composite parent, int style) {
        _managedForm = managedForm;
        _pageBook = managedForm.getToolkit().createPageBook(parent, SWT.V_SCROLL | SWT.H_SCROLL | style);
    }

    public void registerPage(Object key, IDetailsPage page) {
        _pages.put(key, page);
        page.initialize(_managedForm);
    }

    public void setPageProvider(IDetailsPageProvider provider) {
        _pageProvider = provider;
    }

    public void selectionChanged(IFormPart part, ISelection selection) {
        _masterPart = part;
        _selection = selection instanceof IStructuredSelection ? (IStructuredSelection) selection : null;
        Object key = null;
        if (_selection != null && _selection.size() == 1) {
            Object object = _selection.getFirstElement();
            key = _pageProvider != null ? _pageProvider.getPageKey(object) : object.getClass();
        }
        showPage(key);
    }

    private void showPage(Object key) {
        IDetailsPage page = key == null ? null : (IDetailsPage) _pages.get(key);
        if (page == null && key != null && _pageProvider != null) {
            page = _pageProvider.getPage(key);
            if (page != null)
                registerPage(key, page);
        }
        // Edits of the page being left are kept before another page is shown.
        if (_currentPage != null && _currentPage != page && _currentPage.isDirty())
            _currentPage.commit(false);
        _currentPage = page;
        if (page == null) {
            _pageBook.showEmptyPage();
            return;
        }
        if (!_pageBook.hasPage(key)) {
            Composite client = _pageBook.createPage(key);
            client.setLayout(new FillLayout());
            page.createContents(client);
        }
        page.selectionChanged(_masterPart, _selection);
        _pageBook.showPage(key);
    }

    public void initialize(IManagedForm form) {
        _managedForm = form;
    }

    public void dispose() {
        for (Iterator it = _pages.values().iterator(); it.hasNext();)
            ((IDetailsPage) it.next()).dispose();
    }

    public boolean isDirty() {
        return _currentPage != null && _currentPage.isDirty();
    }

    public void commit(boolean onSave) {
        if (_currentPage != null)
            _currentPage.commit(onSave);
    }

    public boolean setFormInput(Object input) {
        boolean changed = false;
        for (Iterator it = _pages.values().iterator(); it.hasNext();)
            changed |= ((IDetailsPage) it.next()).setFormInput(input);
        return changed;
    }

    public void setFocus() {
        if (_currentPage != null)
            _currentPage.setFocus();
    }

    public boolean isStale() {
        return _currentPage != null && _currentPage.isStale();
    }

    public void refresh() {
        if (_currentPage != null)
            _currentPage.refresh();
    }
}
