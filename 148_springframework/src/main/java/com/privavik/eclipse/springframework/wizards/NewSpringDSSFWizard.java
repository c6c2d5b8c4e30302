/*
 * Builds a wizard that adds a datasource bean and a Hibernate session factory bean together, with
 * the session factory page placed after the datasource page. When navigation reaches the session
 * factory page, the wizard copies the datasource bean id to it and, when it can, a dialect
 * resolved from the chosen driver class. toXML joins both pages' elements, datasource first and
 * session factory last. After the superclass finish, JDBC driver libraries are installed into the
 * project if the datasource page asks for it.
 */
package com.privavik.eclipse.springframework.wizards;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.ui.DriverDetailsPage;
import com.privavik.eclipse.hibernate.util.HibernateUtils;
import com.privavik.eclipse.springframework.Messages;
import com.privavik.eclipse.springframework.SpringImages;
import com.privavik.eclipse.springhibernate.wizard.NewSpringDatasourceWizardPage;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.springframework.ide.eclipse.beans.core.internal.model.AbstractBeansConfig;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NewSpringDSSFWizard extends NewSpringWizard {

    private static final String WINDOW_TITLE = Messages.NewSpringDSSFWizard_title_DataSource_and_Hibernate_SessionFactory_Wizard;
    
    private NewSpringDatasourceWizardPage dsWizardPage;

    private NewSpringSessionFactoryWizardPage sfWizardPage;

    /**
     * Use this constructor to create a complete block (datasource + session
     * factory).
     */
    
    public NewSpringDSSFWizard(AbstractBeansConfig configNode) {        
        super(configNode, WINDOW_TITLE);
        setDefaultPageImageDescriptor(SpringImages.getImageDescriptor(SpringImages.DATASOURCE_WIZ_ICON));
    }

    public NewSpringDSSFWizard( IJavaProject jProject, IDOMModel model, Element refElement ) {
        super(jProject, model, refElement, WINDOW_TITLE);
        setDefaultPageImageDescriptor(SpringImages.getImageDescriptor(SpringImages.DATASOURCE_WIZ_ICON));
    }
        
    public void addPages() {
        // Superclass pages are added first, so the datasource and session factory pages come after
        // them in navigation.
        super.addPages();
        dsWizardPage = new NewSpringDatasourceWizardPage(getJavaProject(), 1);
        sfWizardPage = new NewSpringSessionFactoryWizardPage(getJavaProject(), dsWizardPage);
        addPage(dsWizardPage);
        addPage(sfWizardPage);
    }

    protected void finishPage( IProgressMonitor pMon ) throws InterruptedException, CoreException {
        super.finishPage(pMon);
        // The driver libraries are installed only after the superclass finish step has completed.
        if (dsWizardPage.copyJdbcDrivers()){
            DriverDetailsPage.installJdbcDriverLibs(getJavaProject().getProject(), dsWizardPage.getProfile());
        }
    }
        
    public Element[] toXML( Document document ) {
        Element[] dsElement = dsWizardPage.toXML(document);
        Element sfElement = sfWizardPage.toXML(document);
        // The datasource page returns one or two elements. For example, two datasource elements
        // give a three-element result: both datasource elements, then the session factory.
        if (dsElement.length==1){
            return new Element[]{dsElement[0], sfElement};
        } else {
            return new Element[]{dsElement[0], dsElement[1], sfElement};            
        }
    }

    public IWizardPage getNextPage( IWizardPage page ) {
        IWizardPage nPage = super.getNextPage(page);
        // This runs on every move to the session factory page, so later edits on the datasource
        // page are passed on again.
        if (nPage == sfWizardPage) {
            sfWizardPage.setDataSourceBeanId(dsWizardPage.getBeanId());
            String driverClassName = dsWizardPage.getDriver();
            if (!Util.isNullOrEmpty(driverClassName)) {
                String dialect = HibernateUtils.resolveDialect(driverClassName);
                // If the driver is empty or no dialect resolves, setDialect is not called and the
                // session factory page keeps its current dialect.
                if (!Util.isNullOrEmpty(dialect)) {
                    sfWizardPage.setDialect(dialect);
                }
            }
        }
        return nPage;

    }

}
