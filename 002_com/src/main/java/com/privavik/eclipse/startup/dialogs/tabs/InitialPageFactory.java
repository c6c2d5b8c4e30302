/*
 * Supplies shared link builders for the first page of a startup-dialog tab. It can add a link that
 * offers to fall back to the classic workspace prompt, a launch link that selects the dialog's
 * launch page, and two links that push the import-project or Git-clone wizard page through the
 * page stacking controller. Subclasses call these helpers while building their own content. The
 * stacking links pass getWizardPageId() together with a fixed target page name, so a subclass's id
 * must match the id its tab registered those pages under.
 */
package com.privavik.eclipse.startup.dialogs.tabs;

import com.privavik.eclipse.code.core.common.PrivavikProduct;
import com.privavik.eclipse.startup.config.StartupDialogWelcomePage;
import com.privavik.eclipse.startup.dialogs.custom.AbstractWelcomeDialog;
import com.privavik.eclipse.startup.dialogs.custom.UIHelper;
import com.privavik.eclipse.startup.wizards.AbstractWizardPageFactory;
import com.privavik.eclipse.startup.wizards.WizardPageStackingController;

import java.text.MessageFormat;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.internal.Workbench;

abstract public class InitialPageFactory extends AbstractWizardPageFactory {

    public InitialPageFactory( Composite parent, AbstractWelcomeDialog hostDialog, String mainPageId ) {
        super( parent, hostDialog, mainPageId );
    }

    /**
     * The link is added only outside the standalone IDE, and only while the workbench has not been
     * created yet.
     */
    protected void createUseClassicLink( final Composite pageComposite ) {
        if( PrivavikProduct.isStandaloneIDE() )
            return; // can't switch off
        if( Workbench.getInstance() == null ) {
            UIHelper.createUseClassicLink( pageComposite, "Problems? Don't like this startup UI? <a>Turn it off</a> and use the classic workspace prompt.", () -> {
                MessageDialog dialog = new MessageDialog( pageComposite.getShell(), "Use Classic Eclipse Startup Dialog?", null, "Selecting this option will disable the enhanced startup and revert to the classic Eclipse workspace prompt, which will be used as default for subsequent launches.\n\nTo re-enable the enhanced startup, open the Window > Preferences dialog from within the workbench, select the DevStyle page and check the \"Use the Startup Experience\" option.", MessageDialog.QUESTION, 0, new String[] { "Cancel", "Use Classic dialog" } );
                int code = dialog.open();
                // open() returns the index of the pressed button, so 0 is Cancel and 1 is "Use
                // Classic dialog". Any value below 1, including a negative one when the dialog
                // closes without a choice, leaves the enhanced startup in place.
                if( code < 1 )
                    return;
                hostDialog.showOld();
            } );
        }
    }

    protected void createStartWorkLinks( Composite con, FormToolkit toolkit ) {
        String linkText;
        PrivavikProduct currentProduct = PrivavikProduct.getCurrentProduct();
        // Only the standalone Angular IDE names itself in the link. Every other case, including
        // Angular IDE running inside a regular Eclipse, shows "Launch Eclipse".
        if( currentProduct==PrivavikProduct.ANGULAR_IDE && PrivavikProduct.isStandaloneIDE() ) {
            linkText = MessageFormat.format( "Launch {0}", currentProduct.getTitle() );
        } else {
            linkText = "Launch Eclipse";
        }
        // This link only selects the dialog's launch page. The import and clone links from
        // createLaunchLinks are added right below it.
        UIHelper.createSubtiledLink( con, toolkit, linkText, "Dive into the workbench to explore options.", (Runnable)() -> hostDialog.selectPage( StartupDialogWelcomePage.LAUNCH ) );
        createLaunchLinks( con, toolkit );
    }

    /**
     * Each link hands this page's id and a target page name to the stacking controller. The names
     * "ImportProjectPage" and "ImportFromGitPage" must match the ids those pages were registered
     * with.
     */
    protected void createLaunchLinks( Composite con, FormToolkit toolkit ) {
        UIHelper.createSubtiledLink( con, toolkit, "Add a local project", "Work on existing code from a folder on disk.", (Runnable)() -> WizardPageStackingController.getInstance().switchPage( getWizardPageId(), "ImportProjectPage" ) );
        UIHelper.createSubtiledLink( con, toolkit, "Clone a Git repository", "Start work from a freshly cloned repository.", (Runnable)() -> WizardPageStackingController.getInstance().switchPage( getWizardPageId(), "ImportFromGitPage" ) );
    }
}
