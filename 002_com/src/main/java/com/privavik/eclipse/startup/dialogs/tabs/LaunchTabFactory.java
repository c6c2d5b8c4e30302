/*
 * Builds the Launch tab as a stack of wizard pages that share one composite. The main launch page
 * builds its controls first, and then the Git-clone and import-project pages are registered in the
 * stacking controller under the main page's id. The controller is then asked to show the main
 * page. The workspace launch data given to the constructor is passed on only to the main page,
 * which lists recent workspaces from it.
 */
package com.privavik.eclipse.startup.dialogs.tabs;

import com.privavik.eclipse.startup.dialogs.custom.AbstractWelcomeDialog;
import com.privavik.eclipse.startup.dialogs.custom.UIHelper;
import com.privavik.eclipse.startup.wizards.ImportFromGitPage;
import com.privavik.eclipse.startup.wizards.ImportProjectPage;
import com.privavik.eclipse.startup.wizards.WizardPageStackingController;

import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.internal.ide.ChooseWorkspaceData;

public class LaunchTabFactory extends CodeFullyTabFactory {

    /**
     * Workspace history handed unchanged to LaunchTabMainPage when the pages are created.
     */
    private ChooseWorkspaceData launchData;

    public LaunchTabFactory( AbstractWelcomeDialog abstractWelcomeDialog, ChooseWorkspaceData launchData ) {
        super( "Launch", abstractWelcomeDialog );
        this.launchData = launchData;
    }

    @Override
    protected void createTabArea( Composite con, FormToolkit toolkit ) {
        // A StackLayout shows one child at a time, so every page takes the full tab area and the
        // controller decides which one is on top.
        StackLayout layout = new StackLayout();
        Composite mainPageComposite = UIHelper.createGridComposite( con, toolkit, true, true, layout );
        createPages( mainPageComposite, toolkit );
    }

    private void createPages( Composite mainPageComposite, FormToolkit toolkit ) {
        InitialPageFactory launchTabMainPage = new LaunchTabMainPage( mainPageComposite, toolkit, hostDialog, launchData );
        WizardPageStackingController.getInstance().registerPage( launchTabMainPage );
        launchTabMainPage.createContents();
        
        // Both import pages receive the main page's id, and the same id is the key they are
        // registered under.
        ImportFromGitPage page = new ImportFromGitPage( mainPageComposite, hostDialog, launchTabMainPage.getWizardPageId() );
        WizardPageStackingController.getInstance().registerPage( launchTabMainPage.getWizardPageId(), page );

        ImportProjectPage importPage = new ImportProjectPage( mainPageComposite, hostDialog, launchTabMainPage.getWizardPageId() );
        WizardPageStackingController.getInstance().registerPage( launchTabMainPage.getWizardPageId(), importPage );
        // Switching to the main page after all registrations makes it the page shown when the tab
        // first opens.
        WizardPageStackingController.getInstance().switchPage( launchTabMainPage.getWizardPageId() );
    }

    @Override
    public String getImageId() {
        return "materialdesign:run";
    }

}
