/*
 * Builds a two-column section with a titled header and a clickable image label that switches the
 * editor to its templates tab. The constructor keeps no references; the widgets belong to the
 * parent composite and the editor is captured only by the click listener.
 */
package com.privavik.eclipse.webclipse.dashboard.editor;

import com.privavik.eclipse.dashboard.common.CommonUIHelper;
import com.privavik.eclipse.webclipse.dashboard.WebclipseDashboardPlugin;

import org.eclipse.e4.ui.css.core.engine.CSSEngine;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class MetricsCompositeController {
    public MetricsCompositeController( final Composite parent,
                                       final CommonUIHelper helper,
                                       final CSSEngine engine, final WebclipseDashboardEditor editor) {
        GridLayout layout = new GridLayout( 2, false );
        layout.marginHeight = 0;
        Composite con = helper.createGridComposite( parent,
                                                    false,
                                                    false,
                                                    layout );
        
        ImageDescriptor image = WebclipseDashboardPlugin.imageDescriptorFromPlugin( "com.privavik.eclipse.webclipse.dashboard", "images/pulse.png" );
        helper.createSectionTitle(con, "Get started fast with a professional theme!", image);
        
        Label templateLink = helper.getToolkit().createLabel( con, "", SWT.NULL );
        // createImage allocates a native image that the label does not own. The dispose listener
        // frees it when the label is disposed.
        final Image templateImage = WebclipseDashboardPlugin.imageDescriptorFromPlugin( "com.privavik.eclipse.webclipse.dashboard", "images/template_page_btn.png" ).createImage();
        templateLink.setImage( templateImage );
        templateLink.addDisposeListener( new DisposeListener() {
            @Override
            public void widgetDisposed( DisposeEvent e ) {
                templateImage.dispose();
            }
        } );
        // Reacts on mouse release of any button rather than through a selection event, since a
        // plain Label has none.
        templateLink.addMouseListener( new MouseAdapter() {
            @Override
            public void mouseUp( MouseEvent e ) {
                editor.showTemplatesTab();
            }
        } );
        // System cursors belong to the display, so this cursor needs no disposal here.
        templateLink.setCursor( Display.getDefault().getSystemCursor( SWT.CURSOR_HAND ));
        // Spans both columns so the image gets its own row, indented 38 px like the other
        // dashboard sections.
        GridDataFactory.swtDefaults()
                       .grab( false, false )
                       .indent( 38, 0 )
                       .span( 2, 1 )
                       .applyTo( templateLink );
       }

}
