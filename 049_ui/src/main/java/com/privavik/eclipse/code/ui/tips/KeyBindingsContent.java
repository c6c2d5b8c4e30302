/*
 * Fills a tips popup with a two-column grid of key bindings. For each enabled binding other than
 * OPEN_TYPE it adds a status icon and a small-font line that describes the binding with its
 * keystroke. A full-width link at the bottom opens the bindings preference page. The icon images
 * are created once per body and freed when the parent is disposed. The row pairs and the spanning
 * link depend on the two-column layout set in setupContentLayout.
 */
package com.privavik.eclipse.code.ui.tips;

import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.bindings.BindingDelegate;
import com.privavik.eclipse.code.ui.bindings.CodeMixBindings;
import com.privavik.eclipse.code.webicons.IconColor;
import com.privavik.eclipse.code.webicons.WebIcon;
import com.privavik.eclipse.intro.popups.content.TitledContent;
import com.privavik.eclipse.intro.popups.content.UIHelper;

import java.text.MessageFormat;

import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.bindings.keys.ParseException;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

public class KeyBindingsContent extends TitledContent {

    public KeyBindingsContent() {
        super( "Important Key Bindings" );
    }

    @Override
    protected void createBody( final UIHelper helper, final Composite parent, int width ) {
        // Every row shares these two 10-pixel images, so they are disposed once, with the parent,
        // and not with each label.
        final Image active = WebIcon.lookupByID( "fontawesome:check-circle", true ).createImage( IconColor.green, 10 ); //$NON-NLS-1$ 
        final Image inactive = WebIcon.lookupByID( "materialdesign:checkbox-blank-circle", true ).createImage( IconColor.gray, 10 ); //$NON-NLS-1$
        parent.addDisposeListener( new DisposeListener() {

            @Override
            public void widgetDisposed( DisposeEvent e ) {
                active.dispose();
                inactive.dispose();
            }
        } );

        BindingDelegate bindingDelegate = new BindingDelegate( PlatformUI.getWorkbench() );

        // Only the first row actually added gets a 6-pixel top indent on both its cells. A binding
        // whose keystroke fails to parse leaves this true, so the next row takes the indent
        // instead.
        boolean first = true;
        for( CodeMixBindings binding : CodeMixBindings.values() ) {
            if( !binding.isEnabled() ) {
                continue;
            }
            if( binding == CodeMixBindings.OPEN_TYPE ) {
                continue;
            }
            // A binding can be enabled and still not be bound in the workbench; the row shows a
            // green check if it is bound and a gray circle if it is not.
            boolean isActive = bindingDelegate.isBound( binding );
            try {
                // The description pattern gets the keystroke's display text as argument 0 and an
                // empty string as argument 1. If the keystroke string cannot be parsed, KeyStroke
                // throws before any label is created, so the grid never holds a half row.
                String text = MessageFormat.format( binding.getDescription(), KeyStroke.getInstance( binding
                    .getKeystrokes() ).toString(), "" ); //$NON-NLS-1$
                Label label = new Label( parent, SWT.NONE );
                label.setImage( isActive ? active : inactive );
                GridDataFactory.swtDefaults().align( SWT.CENTER, SWT.CENTER ).indent( 2, first ? 6 : 0 )
                    .applyTo( label );
                label = new Label( parent, SWT.NONE );
                label.setFont( helper.getSmallFont() );
                label.setText( text );
                GridDataFactory.swtDefaults().align( SWT.LEFT, SWT.CENTER ).grab( true, false ).indent( 0, first ? 6
                    : 0 ).applyTo( label );
                first = false;
            }
            catch( ParseException e ) {
                CodeUI.getDefault().log( e );
            }
        }

        // The link spans both columns so it sits on its own line below the rows, 6 pixels lower.
        Link link = new Link( parent, SWT.NO_FOCUS );
        link.setFont( helper.getSmallFont() );
        link.setText( "<a>Configure Bindings</a>" ); //$NON-NLS-1$
        GridDataFactory.swtDefaults().align( SWT.LEFT, SWT.CENTER ).grab( true, false ).indent( 0, 6 ).span( 2, 1 )
            .applyTo( link );
        link.addSelectionListener( new SelectionAdapter() {

            @Override
            public void widgetSelected( SelectionEvent e ) {
                // The dialog is parented to the popup shell's parent and filtered to show only the
                // bindings page. The popup is acknowledged and closed after open returns.
                PreferenceDialog dialog = PreferencesUtil
                    .createPreferenceDialogOn( (Shell) parent.getShell().getParent(),
                        "com.privavik.eclipse.code.ui.preferences.bindings", //$NON-NLS-1$
                        new String[] { "com.privavik.eclipse.code.ui.preferences.bindings" }, //$NON-NLS-1$
                        null );
                dialog.open();
                popupCallback.acknowledgeAndClose();
            }
        } );

    }

    @Override
    protected GridLayoutFactory setupContentLayout() {
        // The two columns hold the icon and then the text. A spacing of 2 horizontal and 1
        // vertical keeps the rows tight.
        return super.setupContentLayout().numColumns( 2 ).spacing( 2, 1 );
    }
}
