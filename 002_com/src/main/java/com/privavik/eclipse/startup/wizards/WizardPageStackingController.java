package com.privavik.eclipse.startup.wizards;

import com.privavik.eclipse.startup.StartupPlugin;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Control;

/**
 * The class is responsible for the switching between registered wizard pages
 *
 */
public class WizardPageStackingController {
    /**
     * This is a lazily created singleton. getInstance has no synchronization, so callers are
     * expected to use a single thread.
     */
    private static WizardPageStackingController instance;

    /**
     * Contains the mapping between page identifiers and registered pages
     */
    private Map<String, IBaseWizardPageFactory> pageIdMap = new HashMap<String, IBaseWizardPageFactory>();

    private String currentPageId = null;

    /**
     * Controls tagged with "PageId" data navigate to that page on mouse up. Untagged controls are
     * ignored.
     */
    private MouseListener mouseListener = new MouseAdapter() {
        @Override
        public void mouseUp(MouseEvent event) {
            Control controlSelected = (Control) event.widget;
            Object obj = controlSelected.getData("PageId"); //$NON-NLS-1$
            if (obj != null) {
                String pageId = obj.toString();
                WizardPageStackingController.getInstance().switchPage(pageId);
            }
        }
    };

    private WizardPageStackingController() {
        // do nothing
    }

    public static WizardPageStackingController getInstance() {
        if (instance == null) {
            instance = new WizardPageStackingController();
        }
        return instance;
    }

    /**
     * Returns true if pointed page is available for transition
     * 
     * @param pageId
     *            - page identifier
     * @return - true if the page is registered and its startup operation, if
     *         it has one, is handled
     */
    public boolean isAvail(String pageId) {
        IBaseWizardPageFactory page = pageIdMap.get(pageId);
        if (page != null) {
            if (page instanceof IHasOperationPageFactory) {
                return StartupPlugin.getDefault().getStartupOperationExecutor()
                        .isHandled(((IHasOperationPageFactory) page).getStartupOperationId());
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Switches current page to pointed page
     * 
     * @param pageId
     *            - the page identifier
     */
    public void switchPage(String pageId) {
        // "FinishPage" is not shown as a page: when the current page is an IWizardPageFactory,
        // switching to it runs that page's performFinish instead. Otherwise the id is looked up
        // like any other page.
        if ("FinishPage".equals(pageId) && pageIdMap.get(currentPageId) instanceof IWizardPageFactory) {
            IBaseWizardPageFactory currentPage = pageIdMap.get(currentPageId);
            ((IWizardPageFactory) currentPage).performFinish();
        } else {
            IBaseWizardPageFactory pageToShow = pageIdMap.get(pageId);
            // check that page was already created
            StackLayout stackLayout = pageToShow.getParentLayout();
            // Page contents are built on first display only.
            if (!pageToShow.isPageContentCreated()) {
                pageToShow.createContents();
            }
            stackLayout.topControl = pageToShow.getPageControl();
            pageToShow.getParentControl().layout();
            // The current page id changes only on an actual switch, never on finish.
            currentPageId = pageId;
        }
    }

    public IBaseWizardPageFactory getPage(String pageId) {
        return pageIdMap.get(pageId);
    }

    /**
     * Register the page.
     * 
     * @param page
     *            - the page to register
     */
    public void registerPage(IBaseWizardPageFactory page) {
        // Registering a second page with the same id replaces the first.
        pageIdMap.put(page.getWizardPageId(), page);
    }

    /**
     * Register child page
     * 
     * @param mainPageId
     *            - an identifier of parent page
     * @param page
     *            - the page to register
     */
    public void registerPage(String mainPageId, IBaseWizardPageFactory page) {
        // Child pages are keyed "mainId:childId", for example "Main:ImportProjectPage".
        // switchPage(String, String) builds the same key.
        pageIdMap.put(mainPageId + ":" + page.getWizardPageId(), page); //$NON-NLS-1$
    }

    public void unRegisterPage(IBaseWizardPageFactory page) {
        // This removes only the plain id key; entries registered under "mainId:childId" keys stay
        // in the map.
        pageIdMap.remove(page.getWizardPageId());
    }

    public void switchPage(String mainWizardPageId, String wizardPageId) {
        switchPage(mainWizardPageId + ":" + wizardPageId); //$NON-NLS-1$
    }

    public MouseListener getMouseListener() {
        return mouseListener;
    }

    /**
     * performFinish runs only if the page reports canFinish; pages of other types are ignored.
     */
    public void checkFinishCurrentPage() {
        IBaseWizardPageFactory currentPage = pageIdMap.get(currentPageId);
        if (currentPage instanceof IWizardPageFactory) {
            if (((IWizardPageFactory) currentPage).canFinish()) {
                ((IWizardPageFactory) currentPage).performFinish();
            }
        }

    }

    /**
     * Pages whose contents were never created are skipped; they build their contents from the
     * current model when first shown.
     */
    public void refreshPages(String modelPropertyName) {
        for (IBaseWizardPageFactory page : pageIdMap.values()) {
            if (page.isPageContentCreated()) {
                page.refreshPage(modelPropertyName);
            }
        }
    }
}
