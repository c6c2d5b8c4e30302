/*
 * Welcome-dialog page for a new HTML5 web app: it builds a title, a description and a Project
 * heading, then relies on inherited helpers for the name and workspace fields and for the buttons.
 * Its operation id is passed to StandardProjectCreationOperationScheduler when the project is
 * created, and the README operation maps that same id to new_html_intro.md. It also replaces the
 * default progress icon with the HTML5 one.
 */
package com.privavik.eclipse.code.angularide.pages;

import com.privavik.eclipse.code.angularide.operation.AngularOperationConstants;
import com.privavik.eclipse.code.angularide.wizards.model.AbstractStartupDataModelProvider;
import com.privavik.eclipse.startup.dialogs.custom.AbstractWelcomeDialog;
import com.privavik.eclipse.startup.dialogs.custom.UIHelper;
import com.privavik.eclipse.startup.wizards.IBaseWizardPageFactory;
import com.privavik.eclipse.startup.wizards.data.INewProjectDataModelProperties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class HTML5WebAppPage extends SimpleProjectCreationPageFactory implements IBaseWizardPageFactory,
        INewProjectDataModelProperties {
    public HTML5WebAppPage(Composite parentControl, AbstractWelcomeDialog container, String firstPageId) {
        super(parentControl, container, firstPageId);
    }

    @Override
    public String getWizardPageId() {
        return "HTML5WebApp";
    }

    @Override
    public String getMainWizardPageId() {
        return "StartTabMainPage";
    }

    @Override
    public void createContents() {
        // The parent control must use a StackLayout, or this cast throws ClassCastException.
        parentLayout = (StackLayout) parentControl.getLayout();
        pageComposite = toolkit.createComposite(parentControl, SWT.NONE);
        pageComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        GridLayout layout = new GridLayout(1, true);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.verticalSpacing = 0;
        pageComposite.setLayout(layout);
        createPageContents();
        createButtons();
        pageComposite.layout();
        // Set only after contents, buttons and layout are done, so the flag marks a fully built
        // page.
        isPageContentCreated = true;
    }

    private void createPageContents() {
        Composite contentComposite = toolkit.createComposite(pageComposite, SWT.NONE);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        contentComposite.setLayoutData(gd);

        // Three columns; the title, the description and the Project heading each span all three.
        GridLayout l = new GridLayout(3, false);
        l.marginWidth = 0;
        l.horizontalSpacing = 10;
        l.verticalSpacing = 10;
        contentComposite.setLayout(l);

        Label titleLabel = UIHelper.createTitleLabel(contentComposite, SWT.LEFT, toolkit, "HTML5 Web App");
        gd = new GridData(SWT.LEFT, SWT.TOP, true, false);
        gd.horizontalSpan = 3;
        titleLabel.setLayoutData(gd);

        // Assigned before the label is made because propertyChanged restores this text when
        // validation finds no error or warning.
        pageTitleDescText = "Create a new HTML5 Web application";
        titleDescLabel = UIHelper.createRegularLabel(contentComposite, SWT.LEFT, toolkit, pageTitleDescText);
        gd = new GridData(SWT.LEFT, SWT.TOP, true, false);
        gd.horizontalSpan = 3;
        titleDescLabel.setLayoutData(gd);

        Label projectGroupLabel = UIHelper.createSubTitleLabel(contentComposite, SWT.LEFT, toolkit, "Project");
        gd = new GridData(SWT.LEFT, SWT.TOP, false, false);
        gd.horizontalSpan = 3;
        gd.verticalIndent = 10;
        projectGroupLabel.setLayoutData(gd);

        // Fills the rest of the three-column grid through the inherited helper.
        createNameAndWorkspaceGroup(contentComposite);
    }

    @Override
    protected AbstractStartupDataModelProvider createDataModelProvider() {
        return null;
    }

    @Override
    protected String getProjectTypeName() {
        return "HTML5 Web App";
    }

    @Override
    protected String getProgressIconId() {
        // Replaces the default fontawesome:home icon in the progress display.
        return "fontawesome:html5";
    }

    @Override
    public String getStartupOperationId() {
        return AngularOperationConstants.NEW_HTML5_WEBAPP_PROJECT;
    }
}
