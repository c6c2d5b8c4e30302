/*
 * Builds the database connection section of the Hibernate configuration form. A master block with
 * two radio buttons chooses between a JDBC driver and a JNDI data source, and a details area shows
 * the matching page. Picking a radio writes the choice into the configuration and fires a form
 * selection whose element is the page class, which getPageKey maps to the registered page.
 * initialize feeds the configuration to the radio group and both pages, and refresh then brings
 * the pages and the radio back in line with it.
 */
package com.privavik.eclipse.hibernate.ui;

import com.privavik.eclipse.hibernate.core.IHibernateConfiguration;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.hibernate.editors.HibernateConfigFormPage;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class ConnectionDetailsPart extends HibernateSectionPart {
    private DriverDetailsPage _driverPage;
    private DataSourceDetailsPage _dataSourcePage;
    private RadioGroupViewer _radioGroup;

    /**
     * Serves as both content and label provider. The radio group always gets the two elements TRUE
     * and FALSE, labelled as JDBC driver and JNDI data source, and any other element gets a null
     * label.
     */
    class ConnectionDetailsProvider extends LabelProvider implements IStructuredContentProvider {
        public String getText(Object element) {
            if (element instanceof Boolean) {
                Boolean value = (Boolean) element;
                return value.booleanValue() ? Messages.ConnectionDetailsPart_radio_use_jdbc_driver
                        : Messages.ConnectionDetailsPart_radio_use_jndi_datasource;
            }
            return null;
        }

        public Object[] getElements(Object inputElement) {
            return new Boolean[] { Boolean.TRUE, Boolean.FALSE };
        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }
    }

    class ConnectionDetailsMasterBlock extends MasterDetailsBlock {
        protected void createToolBarActions(IManagedForm managedForm) {
        }

        protected void createMasterPart(final IManagedForm managedForm, Composite parent) {
            FormToolkit toolkit = managedForm.getToolkit();
            _radioGroup = new RadioGroupViewer(parent, toolkit, SWT.NONE);
            ConnectionDetailsProvider provider = new ConnectionDetailsProvider();
            _radioGroup.setContentProvider(provider);
            _radioGroup.setLabelProvider(provider);
            _radioGroup.addRadioChangeListener(new IRadioChangeListener() {
                // Boolean.TRUE is the driver choice, so isTrueSelected gives the useDriver flag
                // stored in the configuration directly.
                public void radioChanged(RadioChangeEvent e) {
                    boolean useDriver = _radioGroup.isTrueSelected();
                    getConfiguration().setUseDriver(useDriver);
                    changeDetailsPage(useDriver ? DriverDetailsPage.class : DataSourceDetailsPage.class);
                }
            });
        }

        /**
         * Selections fired by changeDetailsPage carry a page class and are used as the key
         * unchanged. Any other selected object falls back to the current radio state; for example,
         * with TRUE selected it gives DriverDetailsPage.class.
         */
        public Object getPageKey(Object object) {
            if (!DriverDetailsPage.class.equals(object) && !DataSourceDetailsPage.class.equals(object))
                return _radioGroup.isTrueSelected() ? DriverDetailsPage.class : DataSourceDetailsPage.class;
            else
                return object;
        }

        protected void registerPages(HibernateDetailsPart detailsPart) {
            detailsPart.registerPage(DriverDetailsPage.class, _driverPage);
            detailsPart.registerPage(DataSourceDetailsPage.class, _dataSourcePage);
        }
    }

    public ConnectionDetailsPart(HibernateConfigFormPage page, Composite parent) {
        // Both detail pages are built before createClient, because the master block created there
        // registers these two fields as its pages.
        super(page, parent, Section.TITLE_BAR | Section.DESCRIPTION);
        _driverPage = new DriverDetailsPage(page);
        _dataSourcePage = new DataSourceDetailsPage(page);
        createClient(getSection(), page.getManagedForm().getToolkit());
    }

    protected void createClient(Section section, FormToolkit toolkit) {
        GridData gd = new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_FILL | GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
        section.setLayoutData(gd);
        section.setText(Messages.ConnectionDetailsPart_text_database_connection_details);
        toolkit.createCompositeSeparator(section);
        section.setDescription(Messages.ConnectionDetailsPart_description_connection_details);
        Composite sectionClient = toolkit.createComposite(section, SWT.NONE);
        GridLayout glayout = new GridLayout();
        glayout.numColumns = 1;
        sectionClient.setLayout(glayout);
        ConnectionDetailsMasterBlock block = new ConnectionDetailsMasterBlock();
        block.createContent(getPage().getManagedForm(), sectionClient);
        section.setClient(sectionClient);
    }

    protected void initialize(IHibernateConfiguration config) {
        _radioGroup.setInput(config);
        _driverPage.setFormInput(config);
        _dataSourcePage.setFormInput(config);
    }

    /**
     * The pages refresh first, then update re-selects the radio and the page from the
     * configuration, and only then does the section's own refresh run.
     */
    public void refresh() {
        _driverPage.refresh();
        _dataSourcePage.refresh();
        update();
        super.refresh();
    }

    protected void update() {
        toggleConnectionDetails(getConfiguration().isUseDriver());
    }

    private void toggleConnectionDetails(boolean useDriver) {
        // Marks both pages stale so each reports isStale until its update runs again;
        // DataSourceDetailsPage clears the flag at the end of its update.
        _driverPage.markStale(true);
        _dataSourcePage.markStale(true);
        _radioGroup.setTrueSelected(useDriver, true);
        changeDetailsPage(useDriver ? DriverDetailsPage.class : DataSourceDetailsPage.class);
    }

    private void changeDetailsPage(Class pageClass) {
        getManagedForm().fireSelectionChanged(this, new StructuredSelection(pageClass));
    }
}
