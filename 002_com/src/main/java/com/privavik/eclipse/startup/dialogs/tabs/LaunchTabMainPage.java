/*
 * Builds the Launch tab's main page as a two-column grid. It holds recent workspaces, a
 * recent-changes list spanning two rows, and a Start section with import links, followed by the
 * base class's classic-prompt link. Each section composite hands focus requests back to this page.
 * setFocus forwards them to primaryFocusControl, which can be the link for the workspace at list
 * index 0, a default-workspace link when there is no history, or the new-workspace textbox. The
 * textbox becomes the target once the New link is used, or when the Launch tab is reselected while
 * a temporary workspace is pending. isPageContentCreated is set only after every section exists.
 */
package com.privavik.eclipse.startup.dialogs.tabs;

import com.privavik.eclipse.startup.config.StartupDialogWelcomePage;
import com.privavik.eclipse.startup.dialogs.custom.AbstractWelcomeDialog;
import com.privavik.eclipse.startup.dialogs.custom.FocusComposite;
import com.privavik.eclipse.startup.dialogs.custom.IFocusDelegate;
import com.privavik.eclipse.startup.dialogs.custom.PageChangedAdapter;
import com.privavik.eclipse.startup.dialogs.custom.UIHelper;
import com.privavik.eclipse.startup.model.FileEntry;
import com.privavik.eclipse.startup.model.WorkspaceData;
import com.privavik.eclipse.startup.model.WorkspaceDataProvider;
import com.privavik.eclipse.startup.wizards.IBaseWizardPageFactory;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.internal.Workbench;
import org.eclipse.ui.internal.ide.ChooseWorkspaceData;

public class LaunchTabMainPage extends InitialPageFactory implements IBaseWizardPageFactory, IFocusDelegate {

    /**
     * Length limit handed to each workspace entry for its displayed path.
     */
    private static final int MAX_WORKSP_PATH_CHARS = 20;

    /**
     * Cap on distinct canonical paths listed. Locked or current workspaces that are shown but
     * cannot be launched still count toward it.
     */
    private static final int MAX_RECENT_WORKSPS = 5;

    /**
     * Cap on saved files listed under Recent Changes.
     */
    private static final int MAX_RECENT_FILES = 7;

    private ChooseWorkspaceData launchData;
    
    /**
     * Created in createRecentWorkspacesComposite. Both the header's New link and the tab-selection
     * listener open it.
     */
    private ShortNewWorkspaceEditor newWorkspaceEditor;

    /**
     * Target of setFocus. When it is null, setFocus returns false.
     */
    private Control primaryFocusControl;

    public LaunchTabMainPage( Composite mainPageComposite, FormToolkit toolkit, AbstractWelcomeDialog hostDialog, ChooseWorkspaceData launchData ) {
        super( mainPageComposite, hostDialog, null );
        this.launchData = launchData;
    }

    @Override
    public void createContents() {
        // toolkit and parentControl here are base-class fields.
        pageComposite = toolkit.createComposite( parentControl, SWT.NONE );
        // Two equal-width columns fill in creation order. Workspaces take the top-left cell,
        // Recent Changes takes the right column across two rows, and Start drops to the
        // bottom-left cell.
        GridLayout layout = new GridLayout( 2, true );
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.horizontalSpacing = 5;
        pageComposite.setLayout( layout );

        createRecentWorkspacesComposite( pageComposite, toolkit );
        // The recent workspace paths from launchData decide which workspaces' saved files are
        // gathered.
        createRecentChangesComposite( pageComposite, toolkit, launchData.getRecentWorkspaces() );

        createStartComposite( pageComposite, toolkit );

        createUseClassicLink( pageComposite );
        
        isPageContentCreated = true;
    }

    private void createRecentWorkspacesComposite( Composite parent, FormToolkit toolkit ) {
        FocusComposite con = UIHelper.createGridComposite( parent, toolkit, false, false, UIHelper.createGridLayout( 1, false ) );
        ((GridData)con.getLayoutData()).widthHint = 100;
        ((GridData)con.getLayoutData()).grabExcessHorizontalSpace = true;
        ((GridData)con.getLayoutData()).horizontalAlignment = SWT.FILL;
        // The New handler shows the editor, clears the default-selection mark on the current
        // workspace link, and makes the editor's textbox the focus target.
        Composite header = UIHelper.createSectionHeaderWithMoreandIcon( con, toolkit, "fontawesome:question-circle", "A Workspace is a folder that contains projects and preferences, typically for sources in development together", "Recent Workspaces", "New", "Add new workspace and launch it", () -> {
            newWorkspaceEditor.show();
            if(primaryFocusControl instanceof WorkspaceNameLink)
                ((WorkspaceNameLink)primaryFocusControl).setDefaultSelection(false);
            primaryFocusControl = newWorkspaceEditor.workspTextbox;
        } );
        newWorkspaceEditor = new ShortNewWorkspaceEditor( hostDialog , (Control)header.getData( "MORE_CONTROL" ));
        newWorkspaceEditor.createControls( con, toolkit );
        ((GridLayout)header.getLayout()).marginBottom = 10;
        // Entries are deduplicated by canonical path, so two history entries that resolve to the
        // same folder appear once.
        Set<String> canonicalPaths = new HashSet<>();
        List<WorkspaceData> dataList = WorkspaceDataProvider.getWorkspaceDataList( launchData );
        // The loop stops at the end of the list or at five distinct paths, and duplicates do not
        // count. For example, with [A, A, B, C, D, E, F] it shows A to E and stops before F.
        for( int i = 0; i < dataList.size() && canonicalPaths.size() < MAX_RECENT_WORKSPS; i++ ) {
            WorkspaceData data = dataList.get( i );
            String canonical = data.getCanonicalPath();
            if( !canonicalPaths.contains( canonical ) ) {
                canonicalPaths.add( canonical );
                // An entry becomes a launch link only if it is not locked, and either no workbench
                // is running or it is not the current workspace. Any other entry is shown with
                // WorkspaceNameControl.
                if( !WorkspaceDataProvider.isLocked( data ) && (Workbench.getInstance()==null || !data.isCurrentWorkspace()) ) {
                    // Only the entry at raw list index 0 gets the true flag and becomes the focus
                    // target. If that entry is shown as a control, primaryFocusControl stays
                    // unset.
                    WorkspaceNameLink link = new WorkspaceNameLink( "LaunchTab", con, data, toolkit, hostDialog, MAX_WORKSP_PATH_CHARS, i == 0 );
                    if( i==0 )
                        primaryFocusControl = link;
                } else {
                    new WorkspaceNameControl( con, data, toolkit, hostDialog, MAX_WORKSP_PATH_CHARS, i == 0 );
                }
            }
        }

        // With an empty history, a single link for launchData's initial default workspace is shown
        // and takes focus.
        if( dataList.size() == 0 ) {
            primaryFocusControl = new WorkspaceNameLink("LaunchTab", con, new WorkspaceData( launchData.getInitialDefault() ), toolkit, hostDialog, MAX_WORKSP_PATH_CHARS, true );
        }
        con.setFocusDelegate( this );
        
        // Reselecting the Launch page while the provider holds a temporary workspace opens the
        // editor, prefills it with that path and moves focus to it, like the New link does.
        hostDialog.getSideTabFolder().addPageListener( new PageChangedAdapter() {
            @Override
            public void pageSelected( int index ) {
                if( hostDialog.getPageIdx( StartupDialogWelcomePage.LAUNCH )==index && WorkspaceDataProvider.getInstance().getTempWorkspace()!=null) {
                    newWorkspaceEditor.show();
                    newWorkspaceEditor.setText( WorkspaceDataProvider.getInstance().getTempWorkspace() );
                    if(primaryFocusControl instanceof WorkspaceNameLink)
                        ((WorkspaceNameLink)primaryFocusControl).setDefaultSelection(false);
                    primaryFocusControl = newWorkspaceEditor.workspTextbox;
                }
            }
        } );
    }

    private void createRecentChangesComposite( Composite parent, FormToolkit toolkit, String[] recentWorkspaces ) {
        FocusComposite con = UIHelper.createGridComposite( parent, toolkit, false, false, UIHelper.createGridLayout( 1, false ) );
        ((GridData)con.getLayoutData()).widthHint = 100;
        ((GridData)con.getLayoutData()).grabExcessHorizontalSpace = true;
        ((GridData)con.getLayoutData()).horizontalAlignment = SWT.FILL;
        con.setFocusDelegate( this );

        // This replaces the GridData adjusted above with a fresh one that grabs space both ways
        // and spans two rows, so the section sits beside both left-hand sections.
        GridDataFactory.fillDefaults().grab( true, true ).span( 1, 2 ).applyTo( con );

        Composite header = UIHelper.createSectionHeaderWithMore( con, toolkit, "Recent Changes", "Details", () -> {
            hostDialog.selectPage( StartupDialogWelcomePage.RECENT );
        } );
        GridDataFactory.swtDefaults().applyTo( header );

        List<FileEntry> recentSavedFiles = hostDialog.getSortedSavedFiles( recentWorkspaces );
        // Keeps only the first seven entries of the sorted list. subList returns a view backed by
        // that list.
        if( recentSavedFiles.size() > MAX_RECENT_FILES ) {
            recentSavedFiles = recentSavedFiles.subList( 0, MAX_RECENT_FILES );
        }
        new RecentFileLinksComposer().createLinks( con, recentSavedFiles, toolkit, hostDialog );
    }

    private void createStartComposite( Composite parent, FormToolkit toolkit ) {
        FocusComposite con = UIHelper.createGridComposite( parent, toolkit, false, false, UIHelper.createGridLayout( 1, false ) );
        ((GridData)con.getLayoutData()).widthHint = 100;
        ((GridData)con.getLayoutData()).grabExcessHorizontalSpace = true;
        ((GridData)con.getLayoutData()).horizontalAlignment = SWT.FILL;
        con.setFocusDelegate( this );
        // This replaces the GridData adjusted above and pins the section to the bottom-left of its
        // cell, under the recent workspaces.
        GridDataFactory.fillDefaults().grab( false, true ).align( SWT.LEFT, SWT.BOTTOM ).applyTo( con );
        UIHelper.createSectionLabel( toolkit, con, "Start" );
        createLaunchLinks( con, toolkit );
    }
    
    @Override
    public String getWizardPageId() {
        return "LaunchTabMainPage";
    }

    @Override
    public boolean setFocus() {
        if(primaryFocusControl != null)
            return primaryFocusControl.setFocus();
        return false;
    }

}
