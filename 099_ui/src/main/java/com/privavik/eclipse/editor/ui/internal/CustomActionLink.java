/*
 * Renders a Sapphire action as a hyperlink in a form, optionally preceded by the handler's
 * 16-pixel image. Hints on the component definition give the action, an optional handler suffix
 * and property, the label and whether to show the image. render resolves these to a single
 * handler, builds the widgets and keeps the link's enablement in step through a listener detached
 * when the text widget is disposed. Without a handler the label appears as plain disabled text.
 */
package com.privavik.eclipse.editor.ui.internal;

import java.util.Collections;
import java.util.Set;

import org.eclipse.sapphire.Event;
import org.eclipse.sapphire.ImageData;
import org.eclipse.sapphire.Listener;
import org.eclipse.sapphire.ui.Presentation;
import org.eclipse.sapphire.ui.SapphireAction;
import org.eclipse.sapphire.ui.SapphireActionHandler;
import org.eclipse.sapphire.ui.SapphireActionSystemPart;
import org.eclipse.sapphire.ui.forms.CustomFormComponentDef;
import org.eclipse.sapphire.ui.forms.FormComponentPart;
import org.eclipse.sapphire.ui.forms.swt.FormComponentPresentation;
import org.eclipse.sapphire.ui.forms.swt.GridLayoutUtil;
import org.eclipse.sapphire.ui.forms.swt.SwtPresentation;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormText;

public class CustomActionLink extends FormComponentPart {

	@Override
	public FormComponentPresentation createPresentation( final SwtPresentation parent, final Composite composite ) {
		return new FormComponentPresentation( this, parent, composite ) {
			@Override
			@SuppressWarnings("restriction")
			public void render() {
                final CustomFormComponentDef def = (CustomFormComponentDef) CustomActionLink.this.definition();
                final String fullActionId = def.getHint("action-id"); //$NON-NLS-1$
                // The hint may be "actionId:classId"; "Sapphire.Add:Foo" gives actionId
                // "Sapphire.Add" and classId "Foo", while a value without a colon leaves classId
                // null.
                String[] actionSplit = fullActionId.split( ":" ); //$NON-NLS-1$
                String actionId = actionSplit[0];
                String classId = actionSplit.length > 1 ? actionSplit[1] : null;
                SapphireAction action = CustomActionLink.this.getAction( actionId );
                final String labelText = def.getHint( "label" ); //$NON-NLS-1$
                final boolean showImage = def.getHint( "show-image", false );  //$NON-NLS-1$
                String propertyName = def.getHint( "property-name" ); //$NON-NLS-1$
                // A blank property name counts as absent, so it does not narrow the handler
                // search.
                if( propertyName != null && propertyName.trim().length() == 0 ) {
                	propertyName = null;
                }
                Image image = null;
                SapphireActionHandler selectedHandler = null;
                if( action != null ) {
                	// The first active handler is the default; the loop below replaces it only
                	// with a matching custom add handler.
                	selectedHandler = action.getFirstActiveHandler();
                    if( classId != null ) {
                    	// Handlers match on the id actionId.classId, for example
                    	// "Sapphire.Add.Foo", and only custom add handlers qualify; a given
                    	// property name must also equal the handler's property name, and if
                    	// several match, the last one iterated wins.
                    	String id = actionId + "." + classId; //$NON-NLS-1$
                    	for( SapphireActionHandler handler: action.getActiveHandlers() ) {
                    		if( handler instanceof CustomOutlineNodeAddActionHandlerFactory.AbstractActionHandler ) {
                    			if( handler.getId().equals( id ) ) {
                    				if( propertyName != null ) {
                    					if( propertyName.equals( ((CustomOutlineNodeAddActionHandlerFactory.AbstractActionHandler)handler).property().name() ) ) {
                    						selectedHandler = handler;
                    					}
                    				} else {
                    					selectedHandler = handler;
                    				}
                    			}
                    		}
                    	}
                    }
                    // The image is requested at 16 pixels and turned into an SWT image through the
                    // part's resource cache.
                    if( showImage && selectedHandler != null ) {
		  	           	final ImageData imageData = selectedHandler.getImage( 16 );
		
		                if( imageData != null )
		                {
		                    image = CustomActionLink.this.getSwtResourceCache().image( imageData );
		                }
                    }
                }
                
                final SapphireActionHandler actionHandler = selectedHandler;
				final Composite linkComposite = new Composite( composite(), SWT.NONE );
				// Two grid columns are used with an image and one without; the composite spans two
				// parent columns and is indented 8 pixels.
				linkComposite.setLayout( GridLayoutUtil.glayout( image == null ? 1 : 2, 0, 0 ) );
				linkComposite.setLayoutData( GridLayoutUtil.gdhindent( GridLayoutUtil.gdhspan( GridLayoutUtil.gd(), 2 ), 8 ) );

				final Label imageLabel;
				if (image != null) {
					imageLabel = new Label(linkComposite, SWT.NONE);
					imageLabel.setImage(image);
					imageLabel.setLayoutData(GridLayoutUtil.gdvalign(GridLayoutUtil
							.gd(), SWT.CENTER));
				} else {
					imageLabel = null;
				}

				final FormText text = new FormText( linkComposite, SWT.NONE );
				text.setLayoutData( GridLayoutUtil.gdvalign( GridLayoutUtil.gdhfill(), SWT.CENTER ) );

				register( text );
				
				if( actionHandler != null ) {
					final Presentation presentation = this;
					text.addHyperlinkListener
					(
						new HyperlinkAdapter()
						{
							public void linkActivated( final HyperlinkEvent event )
							{
								// Enablement is checked again at click time because it may have
								// changed since the markup was built.
								if( actionHandler != null && actionHandler.isEnabled() ) {
									actionHandler.execute( presentation );
								}
							}
						}
					);

					final Runnable updateActionEnablementStateOp = new Runnable() {
						public void run() {
							setEnablement( imageLabel, text, labelText, actionHandler.isEnabled() );
						}
					};
					
					// Only enablement-change events refresh the link, and other handler events are
					// ignored.
					final Listener actionListener = new Listener() {
						@Override
						public void handle( Event event ) {
							if( event instanceof SapphireActionSystemPart.EnablementChangedEvent ) {
								updateActionEnablementStateOp.run();
							}
						}
					};
					
					actionHandler.attach( actionListener );
					
					// Run once now so the first markup reflects the current state before any event
					// arrives.
					updateActionEnablementStateOp.run();
					
					text.addDisposeListener
					(
						new DisposeListener() {
							// Detaching on dispose keeps the handler from calling back into a
							// widget that no longer exists.
							public void widgetDisposed( DisposeEvent event ) {
								actionHandler.detach( actionListener );
							}
						}
					);
				} else {
					setEnablement( imageLabel, text, labelText, false );
				}
            }
			
            // Rebuilds the FormText markup: when enabled, the label is wrapped in a nowrap anchor
            // so it is clickable, and otherwise it is plain paragraph text. labelText is inserted
            // as is and parsed as markup.
            private void setEnablement( Label imageLabel, FormText text, String labelText, boolean enable ) {
            	if( imageLabel != null ) {
            		imageLabel.setEnabled( enable );
            	}
            	text.setEnabled( enable );
            	StringBuilder buf = new StringBuilder();
            	if( enable ) {
            		buf.append( "<form><p vspace=\"false\"><a href=\"action\" nowrap=\"true\">" ); //$NON-NLS-1$
            	} else {
            		buf.append( "<form><p vspace=\"false\">" ); //$NON-NLS-1$
            	}
        		buf.append( labelText );  
        		if( enable ) {
        			buf.append( "</a></p></form>" ); //$NON-NLS-1$
        		} else {
        			buf.append( "</p></form>" ); //$NON-NLS-1$
        		}
         		// The two flags ask FormText to parse tags and not to expand URLs.
         		text.setText( buf.toString(), true, false );
            }
			
        };
	}
	
	@Override
	public Set<String> getActionContexts() {
		// Reports Sapphire.Actuator as the only action context of this part.
		return Collections.singleton( "Sapphire.Actuator" ); //$NON-NLS-1$
	}

}
