/*
 * Detail page for a JNDI data source connection. It lays out six form entries (name, URL, initial
 * context factory, user name, password and dialect) in a three-column grid, and each entry's
 * listener writes the edited value straight into the shared configuration. update copies
 * configuration values back into the entries, while commit and cancelEdit forward to every entry.
 * The factory entry browses for InitialContextFactory implementations, and the dialect entry fills
 * its combo through a dialect search helper.
 */
package com.privavik.eclipse.hibernate.ui;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.hibernate.editors.FormEntryAdapter;
import com.privavik.eclipse.hibernate.editors.HibernateConfigFormPage;
import com.privavik.eclipse.hibernate.util.HibernateUtils;
import com.privavik.eclipse.springhibernate.wizard.HibernateDialectDialogField;

import javax.naming.spi.InitialContextFactory;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

class DataSourceDetailsPage extends ConnectionDetailsPage {
    private FormEntry _jndiDatasourceEntry;
    private FormEntry _jndiUrlEntry;
    private FormEntry _jndiFactoryEntry;
    private FormEntry _jndiUsernameEntry;
    private FormEntry _jndiPasswordEntry;
    private FormEntry _jndiDialectEntry;
    /**
     * Dialect search helper bound to the dialect combo; it is created in createDialectEntry.
     */
    private HibernateDialectDialogField _dialectDialogField;

    public DataSourceDetailsPage(HibernateConfigFormPage page) {
        super(page);
    }

    public void createContents(Composite parent) {
        GridLayout glayout = new GridLayout();
        glayout.marginHeight = glayout.marginWidth = 2;
        glayout.verticalSpacing = 7;
        glayout.numColumns = 3;
        parent.setLayout(glayout);
        createDataSourceNameEntry(parent);
        createUrlEntry(parent);
        createJndiFactoryEntry(parent);
        createUsernameEntry(parent);
        createPasswordEntry(parent);
        createDialectEntry(parent);
        _page.getToolkit().paintBordersFor(parent);
        // Set last, after every entry exists, so that update never touches a null entry.
        _controlCreated = true;
    }

    private void createDataSourceNameEntry(Composite parent) {
        _jndiDatasourceEntry = new FormEntry(parent, _page.getToolkit(), Messages.DataSourceDetailsPage_label_datasource, Messages.DataSourceDetailsPage_tooltip_jndi_name, SWT.SINGLE);
        _jndiDatasourceEntry.setFormEntryListener(new FormEntryAdapter() {
            public void textValueChanged(FormEntry entry) {
                _config.setName(entry.getValue());
            }
        });
    }

    private void createUrlEntry(Composite parent) {
        _jndiUrlEntry = new FormEntry(parent, _page.getToolkit(), Messages.DataSourceDetailsPage_label_url, Messages.DataSourceDetailsPage_tooltip_jndi_url, SWT.SINGLE);
        _jndiUrlEntry.setFormEntryListener(new FormEntryAdapter() {
            public void textValueChanged(FormEntry entry) {
                _config.setUrl(entry.getValue());
            }
        });
    }

    private void createJndiFactoryEntry(final Composite parent) {
        _jndiFactoryEntry = new FormEntry(parent, _page.getToolkit(), Messages.DataSourceDetailsPage_label_factory, Messages.DataSourceDetailsPage_tooltipl_jndi_context, Messages.common_button_browse);
        _jndiFactoryEntry.setFormEntryListener(new FormEntryAdapter() {
            public void textValueChanged(FormEntry entry) {
                _config.setClassName(entry.getValue());
            }

            // Offers only classes in the hierarchy of javax.naming.spi.InitialContextFactory. A
            // chosen type's fully qualified name goes into both the configuration and the text
            // field, while cancel leaves both unchanged.
            public void browseButtonSelected(FormEntry entry) {
                IType ctxFactory = selectImplementationClass(parent, InitialContextFactory.class.getName(), Messages.DataSourceDetailsPage_dialog_title_select_initial_context,
                        Messages.DataSourceDetailsPage_dialog_message_select_initial_context);
                if (ctxFactory != null) {
                    _config.setClassName(ctxFactory.getFullyQualifiedName());
                    _jndiFactoryEntry.setValue(ctxFactory.getFullyQualifiedName());
                }
            }
        });
    }

    private void createUsernameEntry(Composite parent) {
        _jndiUsernameEntry = new FormEntry(parent, _page.getToolkit(), Messages.DataSourceDetailsPage_label_username, Messages.DataSourceDetailsPage_tooltip_username, SWT.SINGLE);
        _jndiUsernameEntry.setFormEntryListener(new FormEntryAdapter() {
            public void textValueChanged(FormEntry entry) {
                _config.setUsername(entry.getValue());
            }
        });
    }

    private void createPasswordEntry(Composite parent) {
        // SWT.PASSWORD masks the typed characters.
        _jndiPasswordEntry = new FormEntry(parent, _page.getToolkit(), Messages.DataSourceDetailsPage_label_password, Messages.DataSourceDetailsPage_tooltip_password, SWT.PASSWORD | SWT.SINGLE);
        _jndiPasswordEntry.setFormEntryListener(new FormEntryAdapter() {
            public void textValueChanged(FormEntry entry) {
                _config.setPassword(entry.getValue());
            }
        });
    }

    private void createDialectEntry(Composite parent) {
        // Starts with an empty item list; update fills it with the project's known dialects the
        // first time it finds the combo empty.
        _jndiDialectEntry = new FormEntry(parent, _page.getToolkit(), Messages.DataSourceDetailsPage_label_dialect, Messages.DataSourceDetailsPage_tooltip_dialect, new String[] {}, Messages.DataSourceDetailsPage_button_search);
        _jndiDialectEntry.setFormEntryListener(new FormEntryAdapter() {
            public void textValueChanged(FormEntry entry) {
                _config.setDialect(entry.getValue());
            }

            public void browseButtonSelected(FormEntry entry) {
                // A null result leaves the combo untouched. Otherwise the returned list replaces
                // the items and its last element becomes the value, so three results select the
                // third.
                String[] dialectList = _dialectDialogField.searchButtonPressed(true);
                if (dialectList != null) {
                    _jndiDialectEntry.setItems(dialectList);
                    _jndiDialectEntry.setValue(dialectList[dialectList.length - 1]);
                }
            }
        });
        // The dialect helper is created after the entry because it wraps the entry's combo
        // control, and it is told whether the project is a Hibernate 3 project.
        IProject project = _page.getProject();
        IJavaProject javaProject = Util.getJavaProject(project);
        boolean hib3 = HibernateUtils.isHibernate3Project(project, _page);
        _dialectDialogField = new HibernateDialectDialogField(SWT.NONE, javaProject, hib3, (CCombo) _jndiDialectEntry.getControl());
    }

    /**
     * Commits each entry before the base commit, which does nothing itself.
     */
    public void commit(boolean onSave) {
        _jndiDatasourceEntry.commit();
        _jndiUrlEntry.commit();
        _jndiFactoryEntry.commit();
        _jndiUsernameEntry.commit();
        _jndiPasswordEntry.commit();
        _jndiDialectEntry.commit();
        super.commit(onSave);
    }

    public void cancelEdit() {
        _jndiDatasourceEntry.cancelEdit();
        _jndiUrlEntry.cancelEdit();
        _jndiFactoryEntry.cancelEdit();
        _jndiUsernameEntry.cancelEdit();
        _jndiPasswordEntry.cancelEdit();
        _jndiDialectEntry.cancelEdit();
        super.cancelEdit();
    }

    public void setFocus() {
        // Focus goes to the data source name, the first entry.
        _jndiDatasourceEntry.getControl().setFocus();
        super.setFocus();
    }

    public void dispose() {
        // Entries exist only after createContents, so this check skips disposal when no controls
        // were built; a non-null first entry stands for all six.
        if (_jndiDatasourceEntry != null) {
            _jndiDatasourceEntry.getControl().dispose();
            _jndiUrlEntry.getControl().dispose();
            _jndiFactoryEntry.getControl().dispose();
            _jndiUsernameEntry.getControl().dispose();
            _jndiPasswordEntry.getControl().dispose();
            _jndiDialectEntry.getControl().dispose();
        }
        super.dispose();
    }

    protected void update() {
        // update can arrive through refresh or a selection change before createContents has built
        // the entries, so it does nothing until then.
        if (!_controlCreated)
            return;
        // An item count of zero means the dialect list was never loaded, so the project's dialects
        // are read once rather than on every update.
        if (((CCombo) _jndiDialectEntry.getControl()).getItemCount() == 0) {
            _jndiDialectEntry.setItems(HibernateUtils.getHibernateDialects(_page.getProject()));
        }
        _jndiDialectEntry.setValue(Util.trimString(_config.getDialect()));
        _jndiDatasourceEntry.setValue(Util.trimString(_config.getName()));
        _jndiUrlEntry.setValue(Util.trimString(_config.getUrl()));
        _jndiFactoryEntry.setValue(Util.trimString(_config.getClassName()));
        _jndiUsernameEntry.setValue(Util.trimString(_config.getUsername()));
        _jndiPasswordEntry.setValue(Util.trimString(_config.getPassword()));
        // Clears the stale flag set by ConnectionDetailsPart.toggleConnectionDetails once the
        // fields show the configuration's values.
        markStale(false);
    }
}
