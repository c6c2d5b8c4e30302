/*
 * Renders a clickable text link inside a Sapphire form and opens a web page in a workbench browser
 * editor when the link is clicked. The link label and the target address both come from hints on
 * the part's custom component definition, and they are read once, when the presentation renders.
 * The part only builds the presentation. The presentation creates the widgets and wires the click
 * handler, which later opens the href captured during rendering.
 */
package com.privavik.eclipse.editor.ui.internal;

import com.privavik.eclipse.editor.ui.EditorCore;

import java.net.URL;
import java.util.Collections;
import java.util.Set;

import org.eclipse.sapphire.ui.forms.CustomFormComponentDef;
import org.eclipse.sapphire.ui.forms.FormComponentPart;
import org.eclipse.sapphire.ui.forms.swt.FormComponentPresentation;
import org.eclipse.sapphire.ui.forms.swt.GridLayoutUtil;
import org.eclipse.sapphire.ui.forms.swt.SwtPresentation;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormText;

public class CustomWebLink extends FormComponentPart {

    @Override
    public FormComponentPresentation createPresentation(SwtPresentation parent, Composite composite) {
        return new FormComponentPresentation(this, parent, composite) {

            @Override
            public void render() {
                // The cast assumes the part is declared as a custom form component. A hint missing
                // from the definition comes back as null, and a null label is appended as the text
                // "null".
                CustomFormComponentDef def = (CustomFormComponentDef) CustomWebLink.this.definition();

                String href = def.getHint("href");
                String labelText = def.getHint("label");

                // A one-column grid with no margins wraps the link, and the wrapper spans two
                // columns of the parent grid with an indent of 8.
                final Composite composite = new Composite( composite(), SWT.NONE );
                composite.setLayout( GridLayoutUtil.glayout( 1, 0, 0 ) );
                composite.setLayoutData( GridLayoutUtil.gdhindent( GridLayoutUtil.gdhspan( GridLayoutUtil.gd(), 2 ), 8 ) );

                final FormText text = new FormText( composite, SWT.NONE );
                text.setLayoutData( GridLayoutUtil.gdvalign( GridLayoutUtil.gdhfill(), SWT.CENTER ) );
                register( text );

                StringBuilder buf = new StringBuilder();
                buf.append( "<form>" ); //$NON-NLS-1$
                // The anchor's href is a fixed placeholder: the listener below ignores it and
                // opens the href hint instead.
                buf.append( "<p vspace=\"false\"><a href=\"action\" nowrap=\"true\">" ); //$NON-NLS-1$
                buf.append( labelText );
                buf.append( "</a></p>" ); //$NON-NLS-1$
                buf.append( "</form>" ); //$NON-NLS-1$

                // Tags are parsed so that the markup becomes a link, and URL expansion is off so
                // that only the anchor is clickable.
                text.setText( buf.toString(), true, false );

                text.addHyperlinkListener( new HyperlinkAdapter() {

                    @Override
                    public void linkActivated( HyperlinkEvent event )
                    {
                        IWorkbenchBrowserSupport browserSupport = PlatformUI.getWorkbench().getBrowserSupport();
                        try
                        {
                            // Opens as an editor with a location bar, a navigation bar and a
                            // status line, under a fixed browser id.
                            IWebBrowser browser = browserSupport.createBrowser( 
                                IWorkbenchBrowserSupport.AS_EDITOR | IWorkbenchBrowserSupport.LOCATION_BAR | 
                                    IWorkbenchBrowserSupport.NAVIGATION_BAR | IWorkbenchBrowserSupport.STATUS,
                                "com.privavik.ui.browser.editor", null, null );
                            browser.openURL( new URL( href ) );
                        }
                        catch( Exception e )
                        {
                            // Any failure, including a missing or malformed href, is logged rather
                            // than shown to the user.
                            EditorCore.getDefault().log( "Could not navigate to web  page.", e );
                        }
                    }
                } );
            }
        };
    }

    @Override
    public Set<String> getActionContexts() {
        // Returns an immutable one-element set naming the actuator context.
        return Collections.singleton( "Sapphire.Actuator" ); //$NON-NLS-1$
    }

}
