/*
 * Composite that renders one recent-file entry as two stacked rows: the file name, then a line
 * about its workspace. The first row is a plain label when the file's workspace is locked and is
 * not the current workspace; otherwise it is a link that sends the workspace and full path to the
 * chooser's fileChoosed. The second row shows a lock notice, a "last used … in" phrase followed by
 * a workspace link, or only the workspace link, depending on lock state and modification time.
 * Workspace links report to workspaceChoosed.
 */
package com.privavik.eclipse.startup.dialogs.tabs;

import com.privavik.eclipse.startup.dialogs.custom.ColorProvider;
import com.privavik.eclipse.startup.dialogs.custom.FontProvider;
import com.privavik.eclipse.startup.dialogs.custom.UIHelper;
import com.privavik.eclipse.startup.model.FileEntry;
import com.privavik.eclipse.startup.model.WorkspaceDataProvider;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.internal.Workbench;

public class FileLink extends Composite {
    public FileLink(Composite parent, final FileEntry fileEntry, FormToolkit toolkit, final IWorkspaceChooser chooser) {
        super(parent, SWT.NONE);
        // adapt applies the toolkit's form colors to this composite so it blends with the
        // surrounding form.
        toolkit.adapt(this);
        GridLayout layout = new GridLayout(1, true);
        layout.verticalSpacing = 0;
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        setLayout(layout);
        // Fills the row width with a 100-pixel width hint, so long names are trimmed instead of
        // widening the parent.
        setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).hint(100, -1).create());
        
        // Computed once and used for both the file row and the workspace row.
        boolean workspLocked = WorkspaceDataProvider.isLocked(fileEntry.getParentWorkspace()); 
        String fileName = fileEntry.getName();
        // A locked workspace that is the current one still gets a clickable file link; only a lock
        // on another workspace turns the name into plain text.
        if( workspLocked && !WorkspaceDataProvider.isCurrentWorkspace( fileEntry.getParentWorkspace() ) ) {
            Label lbl = UIHelper.createRegularLabel( this, toolkit, fileName );
            lbl.setToolTipText( getPathLabel(fileEntry) );
            // The trimmer shortens the visible text to fit, while the tooltip keeps the full path.
            new UIHelper.LabelTrimmer( lbl );
        } else {
            Hyperlink link = UIHelper.createStandardLink(this, toolkit, fileName, new HyperlinkAdapter() {
                public void linkActivated(org.eclipse.ui.forms.events.HyperlinkEvent e) {
                    chooser.fileChoosed(fileEntry.getParentWorkspace(), fileEntry.getFullPath());
                };
            });
            // Workbench.getInstance is null before the workbench runs, so the tooltip tells
            // whether clicking will also start the workbench.
            String preffix = Workbench.getInstance() != null ? "Open " : "Launch and open ";
            link.setToolTipText( preffix + getPathLabel(fileEntry));
            // Default layout data is applied first and then edited in place, giving the link the
            // same fill, grab and 100-pixel hint as this composite.
            GridDataFactory.swtDefaults().applyTo(link);
            new UIHelper.HyperlinkTrimmer( link );
            ((GridData) link.getLayoutData()).grabExcessHorizontalSpace = true;
            ((GridData) link.getLayoutData()).widthHint = 100;
            ((GridData) link.getLayoutData()).horizontalAlignment = SWT.FILL;
        }
        
        // A value of zero or less counts as unknown and leads to the link-only branch.
        long lastModified = fileEntry.getLastModified();
        // Shared by whichever workspace link the branches below create.
        HyperlinkAdapter workspaceChoosedHandler = new HyperlinkAdapter() {

            @Override
            public void linkActivated( HyperlinkEvent e ) {
                chooser.workspaceChoosed( fileEntry.getParentWorkspace() );
            }
        };
        // A lock takes priority over the time phrase, even for the current workspace.
        if ( workspLocked ) {
            Label label = UIHelper.createRegularLabel( this, SWT.NONE, toolkit, String.format( "Workspace %s locked", WorkspaceDataProvider.getWorkspaceName( fileEntry.getParentWorkspace() ) ), ColorProvider.getInstance().getColor( "GRAY_FG" ) );
            new UIHelper.LabelTrimmer( label );
        } else if ( lastModified > 0 ) {
            Composite c = new Composite( this, SWT.NONE );
            c.setBackground( ColorProvider.getInstance().getColor( "BACKGROUND" ) );
            // A two-column row for the phrase and the link, with no horizontal gap on macOS and a
            // 4-pixel gap elsewhere.
            c.setLayout( GridLayoutFactory.fillDefaults().numColumns( 2 ).margins( 0, 0 ).spacing( Platform.getOS().equals( Platform.OS_MACOSX ) ? 0 : 4, 0 ).create() );

            Label label = new Label( c, SWT.NONE );
            label.setFont( FontProvider.getInstance().getFont( "REGULAR" ));
            label.setForeground( ColorProvider.getInstance().getColor( "DARK_GRAY_FG" ) );
            // TimeUtils' phrase for lastModified plus " in", so the workspace link in the next
            // column reads as the end of the sentence.
            label.setText( TimeUtils.getFileLastUsedString( lastModified ) + " in");
            label.setLayoutData( GridDataFactory.swtDefaults().indent( 0, 1 ).align( SWT.LEFT, SWT.CENTER ).create() );
            label.setBackground( ColorProvider.getInstance().getColor( "BACKGROUND" ) );
            
            Hyperlink link = UIHelper.createStandardLink( c, toolkit, WorkspaceDataProvider.getWorkspaceName( fileEntry.getParentWorkspace() ), workspaceChoosedHandler, ColorProvider.getInstance().getColor( "GRAY_FG" ) );
            link.addHyperlinkListener( workspaceChoosedHandler );
            link.setFont( FontProvider.getInstance().getFont( "REGULAR" ));
            link.setLayoutData( GridDataFactory.swtDefaults().grab( true, false ).align( SWT.FILL, SWT.CENTER ).create() );
            link.setBackground( ColorProvider.getInstance().getColor( "BACKGROUND" ) );
            new UIHelper.HyperlinkTrimmer( link );
            
            // The height hint is the link's preferred height, so the row is exactly one link tall,
            // with the same 100-pixel width hint as the other rows.
            c.setLayoutData(GridDataFactory.swtDefaults().hint( 100, link.computeSize( -1, -1 ).y ).align( SWT.FILL, SWT.CENTER ).grab( true, false ).create());
        } else {
            // Used when there is no lock and no usable time: a workspace link on its own in the
            // gray foreground.
            Hyperlink workspLink = toolkit.createHyperlink(this, WorkspaceDataProvider.getWorkspaceName(fileEntry.getParentWorkspace()), SWT.NONE);
            workspLink.addHyperlinkListener( workspaceChoosedHandler );
            workspLink.setFont( FontProvider.getInstance().getFont( "REGULAR" ));
            workspLink.setForeground( ColorProvider.getInstance().getColor( "GRAY_FG" ) );
            new UIHelper.HyperlinkTrimmer( workspLink );
        }

    }
    /**
     * Strips one leading slash, so "/proj/src/A.java" becomes "proj/src/A.java"; only the first
     * character is checked.
     */
    protected String getPathLabel(FileEntry fileEntry) {
        String path = fileEntry.getFullPath();
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        return path;
    }
}
