/*
 * Abstract base for welcome-dialog tabs that share one frame: a draggable header strip with a
 * close icon, a large page title, and a padded content area that subclasses fill in through
 * createTabArea. createContents builds these three rows top to bottom in a one-column grid, then
 * hands the last composite to the subclass. The close icon image is created in createContents and
 * released by dispose, which runs when either the host dialog's shell or the close label is
 * disposed. Drag state lives in moveStart: mouse down sets it and mouse up clears it.
 */
package com.privavik.eclipse.startup.dialogs.tabs;

import com.privavik.eclipse.startup.dialogs.custom.AbstractTabFactory;
import com.privavik.eclipse.startup.dialogs.custom.AbstractWelcomeDialog;
import com.privavik.eclipse.startup.dialogs.custom.ColorProvider;
import com.privavik.eclipse.startup.dialogs.custom.FontProvider;
import com.privavik.eclipse.startup.dialogs.custom.UIHelper;
import com.privavik.eclipse.webicons.IconColor;
import com.privavik.eclipse.webicons.WebIcon;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class CodeFullyTabFactory extends AbstractTabFactory {

    /**
     * Replaced with a new UIHelper on every createContents call.
     */
    protected UIHelper helper;
    
    protected AbstractWelcomeDialog hostDialog;
    
    /**
     * Pointer position inside the header bar at mouse down, in header-relative coordinates; null
     * whenever no drag is in progress, which the move listener checks before moving anything.
     */
    private Point moveStart;
    
    /**
     * Owned by this factory, because SWT does not free an Image when the label showing it is
     * disposed; it is created in createContents and released in dispose.
     */
    private Image closeImage;

    /**
     * Requires the dialog's shell to exist already, since a dispose listener is attached to it so
     * the close image is released when the dialog closes.
     */
    public CodeFullyTabFactory( final String title, final AbstractWelcomeDialog hostDialog ) {
        super( title );
        this.hostDialog = hostDialog;
        hostDialog.getShell().addDisposeListener( new DisposeListener() {

            @Override
            public void widgetDisposed( DisposeEvent e ) {
                CodeFullyTabFactory.this.dispose();
            }
        } );
    }
    
    /**
     * Leaves hostDialog null and attaches no shell listener; the close label's click handler calls
     * hostDialog.cancel(), so setHostDialog has to supply the dialog before that click.
     */
    public CodeFullyTabFactory( final String title ) {
        super( title );
    }
    
    /**
     * The null check covers a factory whose createContents never ran; this method is reached from
     * both the shell and the close-label dispose listeners.
     */
    private void dispose() {
        if( closeImage != null ) {
            closeImage.dispose();
        }
    }

    @Override
    public void createContents( Composite parent, FormToolkit toolkit ) {
        helper = new UIHelper();
        // Zero margins and spacing keep the header strip, title row and content area flush with
        // each other and with the parent edges.
        GridLayout layout = new GridLayout( 1, false );
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.verticalSpacing = 0;
        parent.setLayout( layout );
        
        final Composite headerBar = toolkit.createComposite( parent );
        headerBar.setBackground( ColorProvider.getInstance().getColor( "BACKGROUND" ) );
        // A fixed 26-pixel height hint and no vertical grab keep the strip thin while it stretches
        // across the full width.
        GridDataFactory.swtDefaults()
        .grab( true, false )
        .hint( -1, 26 )
        .align( SWT.FILL, SWT.TOP )
        .applyTo( headerBar );
        headerBar.setLayout( new GridLayout( 1, false ) );
        headerBar.setCursor( Display.getDefault().getSystemCursor( SWT.CURSOR_HAND ) );
        // Dragging the header bar moves the dialog shell
        headerBar.addMouseListener( new MouseListener() {
            
            @Override
            public void mouseUp( MouseEvent event ) {
                moveStart = null;
            }
            
            @Override
            public void mouseDown( MouseEvent event ) {
                // event.x and event.y are relative to the header bar, not to the display.
                moveStart = new Point(event.x, event.y);
            }
            
            @Override
            public void mouseDoubleClick( MouseEvent event ) {
            }
        } );
        headerBar.addMouseMoveListener( new MouseMoveListener() {
            
            @Override
            public void mouseMove( MouseEvent event ) {
                // The shell moves by the pointer's offset from the press point: press at (10,5),
                // move to (14,7), diff is (-4,-2), and the shell shifts by +4,+2. Because the
                // header moves with the shell, the pointer is again at (10,5) inside it, so
                // moveStart never needs updating during a drag.
                if( moveStart != null ) {
                    int diffX = moveStart.x - event.x;
                    int diffY = moveStart.y - event.y;
                    Point previous = headerBar.getShell().getLocation();
                    headerBar.getShell().setLocation( previous.x - diffX, previous.y - diffY );
                }
            }
        } );
        
        // An empty-text label serves as the close button; SWT.NO_FOCUS keeps it out of keyboard
        // focus.
        Label closeLink = toolkit.createLabel( headerBar, "", SWT.NO_FOCUS );

        // Each createContents call creates a new 16-pixel close icon in the foreground tint and
        // stores it in the field.
        closeImage = UIHelper.createIcon(WebIcon.lookupByID("ionicons:close", true), 16, IconColor.foreground);
        closeLink.setImage(closeImage);
        closeLink.addDisposeListener( new DisposeListener() {

            @Override
            public void widgetDisposed( DisposeEvent e ) {
                CodeFullyTabFactory.this.dispose();
            }
        } );
        // Grabbing the spare width while right-aligning pushes the icon to the header's right
        // edge.
        GridDataFactory.swtDefaults()
            .grab( true, false )
            .align(SWT.RIGHT, SWT.TOP )
            .applyTo( closeLink );
        closeLink.addMouseListener( new MouseAdapter() {
            @Override
            public void mouseUp( MouseEvent e ) {
                // Runs on button release, not press, so the dialog is cancelled only when the
                // click completes.
                hostDialog.cancel();
            }
        } );
        closeLink.setCursor( Display.getDefault().getSystemCursor( SWT.CURSOR_HAND ) );

        
        Composite headerComposite = toolkit.createComposite(parent);
        GridDataFactory.fillDefaults().grab( true, false ).applyTo( headerComposite );
        
        GridLayout headerLayout = new GridLayout( 1, false );
        headerLayout.marginHeight = 0;
        headerLayout.marginBottom = 20;
        headerLayout.marginWidth = 15;
        headerComposite.setLayout( headerLayout );
        
        // The title text comes from getLabel in the base class and is shown in the large title
        // font.
        Label pageNameLabel = toolkit.createLabel( headerComposite, getLabel() );
        pageNameLabel.setFont( FontProvider.getInstance().getFont( "LARGE_TITLE_FONT" ) );
        pageNameLabel.setForeground( ColorProvider.getInstance().getColor( "PAGE_NAME" ) );
        GridDataFactory.swtDefaults().grab( false, true ).align(  SWT.END, SWT.BEGINNING ).applyTo( pageNameLabel );
        
        // The only row that grabs vertical space, so it takes whatever height the header and title
        // leave.
        Composite con = toolkit.createComposite( parent );
        GridDataFactory.fillDefaults().grab( true, true ).applyTo( con );
        GridLayout conLayout = new GridLayout( 1, false );
        conLayout.marginWidth = 15;
        conLayout.marginBottom = 10;
        con.setLayout( conLayout );
        // Runs after the frame is built, so subclass controls land inside this padded composite.
        createTabArea( con, toolkit );
    }
    
    /**
     * Convenience for subclasses: a toolkit label set in the shared regular font.
     */
    protected Label createLabel( Composite parent, FormToolkit toolkit, String title ) {
        Label lbl = toolkit.createLabel( parent, title );
        lbl.setFont( FontProvider.getInstance().getFont( "REGULAR" ) );
        return lbl;
    }
    
    /**
     * Subclasses fill the given composite, which already has a one-column grid layout with
     * 15-pixel side margins.
     */
    protected abstract void createTabArea( Composite parent, FormToolkit toolkit );
    
    public AbstractWelcomeDialog getHostDialog() {
        return hostDialog;
    }
    
    /**
     * The dialog set here is the one the close label cancels.
     */
    public void setHostDialog( AbstractWelcomeDialog hostDialog ) {
        this.hostDialog = hostDialog;
    }

}
