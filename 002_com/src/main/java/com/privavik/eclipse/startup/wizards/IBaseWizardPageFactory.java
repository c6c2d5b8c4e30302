package com.privavik.eclipse.startup.wizards;

import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Interface for all wizard page factories. All factories should implement this
 * to be able to hold wizard page.
 */
public interface IBaseWizardPageFactory {
    /**
     * Key for Control.setData holding the page a button leads to. The value is one of the page ids
     * below or FINISH_PAGE.
     */
    String WIZARD_PAGE_ID = "PageId"; //$NON-NLS-1$
    /**
     * Stored under WIZARD_PAGE_ID in place of a page id to mark a finish button.
     */
    String FINISH_PAGE = "FinishPage"; //$NON-NLS-1$
    String STARTTAB_MAINPAGE_ID = "StartTabMainPage"; //$NON-NLS-1$
    String NEWANGULARAPP_PAGE_ID = "NewAngularApp"; //$NON-NLS-1$
    String NEWSPRINGMAVENAPP_PAGE_ID = "NewSpringMavenApp"; //$NON-NLS-1$
    String GIT_IMPORT_PAGE_ID = "ImportFromGitPage"; //$NON-NLS-1$
    String RESTWEBSERVICEAPP_PAGE_ID = "NewRestWebServiceApp"; //$NON-NLS-1$
    String SPRING_BACKEND_PAGE_ID = "NewSpringBackendApp"; //$NON-NLS-1$
    String LAUNCHTAB_MAINPAGE_ID = "LaunchTabMainPage"; //$NON-NLS-1$
    String NODEWEBSERVICEAPP_PAGE_ID = "NewNodeWebServiceApp"; //$NON-NLS-1$
    String HTML5WEBAPP_PAGE_ID = "HTML5WebApp"; //$NON-NLS-1$
    String IMPORT_PROJECT_PAGE_ID = "ImportProjectPage"; //$NON-NLS-1$

    public static final String MODEL_FROMSTARTUP_KEY = "MODEL_FROMSTARTUP"; //$NON-NLS-1$

    /**
     * Id of this page itself. getMainWizardPageId() is the page that Back returns to.
     */
    String getWizardPageId();

    String getMainWizardPageId();

    /**
     * Create content for this wizard page
     */
    void createContents();

    Composite getPageControl();

    StackLayout getParentLayout();

    Composite getParentControl();

    boolean isPageContentCreated();

    void refreshPage(String modelPropertyName);
}
