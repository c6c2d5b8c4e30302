/*
 * Adds a Slack variant of the offer shown on an editor selection. The link carries two anchors:
 * "Send invite" and the current channel. Clicking the channel opens a popup of channels taken from
 * a system property. Clicking the invite builds a Slack block message that quotes the selected
 * lines, connects, then sends it. The chosen channel is kept per instance in currentChannel;
 * setupLinkText and the menu items write it and sendInvite reads it. Each status change on the
 * link recomputes the composite size so the new text fits.
 */
package com.privavik.eclipse.codetogether.ui.actions;

import com.privavik.eclipse.codetogether.services.EclipseEditingService;
import com.privavik.eclipse.codetogether.ui.IDEClientService;
import com.privavik.eclipse.codetogether.utils.SlackSender;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class EclipseOfferOnSelectionSlack extends EclipseOfferOnSelection {
	
	/**
	 * Read once when the class loads and split on commas. Entries are not trimmed, so a space
	 * after a comma stays part of the channel name shown in the menu.
	 */
	public static final String[] CHANNELS = System.getProperty("codetogether.slack.channels", "").split(",");
	public static final String DEFAULT_CHANNEL = System.getProperty("codetogether.slack.default.channel", "");
	
	/**
	 * Per instance, so each offer remembers its own choice, starting from the default channel
	 * property.
	 */
	private String currentChannel = DEFAULT_CHANNEL;

	@Override
	public void setupLinkText( WindowOffer offer ) {
		// The full two-anchor text is stored in linkText, while the link widget itself is given a
		// short placeholder here.
		offer.linkText = 
				new StringBuilder()
					.append( "CodeTogether:" )
					.append( " " )
					.append( "<a>Send invite</a>" )
					.append( " " )
					.append( "to" )
					.append( " " )
					.append( "<a>" )
					.append( currentChannel )
					.append( "</a>" )
					.append( "..." )
					.toString();
		offer.link.setText( "CodeTogether..." );
	}

	@Override
	public void setupLinkListener( WindowOffer offer ) {
		offer.link.addSelectionListener( new SelectionAdapter() {
			@Override
			public void widgetSelected( SelectionEvent e ) {
				// Channel links start with '#'; show the channel chooser below the link
				if ( e.text.startsWith( "#" ) ) {
					Link link = (Link) e.widget;
					GC gc = new GC( link );
					// The x offset is the pixel width of the text that precedes the channel
					// anchor, so the popup opens under the channel name. y is the link height
					// minus one, just inside its bottom edge. toDisplay converts both to screen
					// coordinates, which Menu.setLocation expects.
					Point menuLoc = link.toDisplay( gc.textExtent( "CodeTogether: Send invite to " ).x,
							link.getSize().y - 1 );
					// The GC holds a native resource and is only needed for the measurement.
					gc.dispose();

					Menu menu = new Menu( link.getShell(), SWT.POP_UP );
					for( String next: CHANNELS ) {
						MenuItem item = new MenuItem( menu, SWT.PUSH );
						item.setText( next );
						item.addSelectionListener( new SelectionAdapter() {
							@Override
							public void widgetSelected( SelectionEvent e ) {
								// Written to the field, so a later sendInvite, including one
								// already waiting on connect, posts to this channel.
								currentChannel = next;
								offer.linkText = 
										new StringBuilder()
											.append( "CodeTogether:" )
											.append( " " )
											.append( "<a>Send invite</a>" )
											.append( " " )
											.append( "to" )
											.append( " " )
											.append( "<a>" )
											.append( currentChannel )
											.append( "</a>" )
											.append( "..." )
											.toString();
								// The rebuilt text differs in length from the old one, so the
								// composite is resized to match.
								link.setText( offer.linkText );
								Point size = offer.composite.computeSize( SWT.DEFAULT, SWT.DEFAULT );
								offer.composite.setSize( size );
							}
						});
					}
					// The menu is built afresh on each click, so it is released once it closes.
					menu.addListener( SWT.Hide, ev -> link.getDisplay().asyncExec( menu::dispose ) );
					menu.setLocation( menuLoc );
					menu.setVisible( true );
				} else {
					// Any anchor whose text does not start with '#' lands here, including "Send
					// invite".
					sendInvite( offer );
				}
			}
		});
	}
	
	/**
	 * Updates the link status, builds two Slack blocks (a text section and a button), connects,
	 * and only then posts on the UI thread. The link reports each outcome.
	 */
	public void sendInvite( WindowOffer offer ) {
		offer.link.setText( "CodeTogether: " 
				+ (IDEClientService.getInstance().isConnected() ? "Sending..." : "Connecting..." ) );
		Point size = offer.composite.computeSize( SWT.DEFAULT, SWT.DEFAULT );
		offer.composite.setSize( size );
		
		JsonArray blocks = new JsonArray();
		
		JsonObject firstBlock = new JsonObject();
		firstBlock.addProperty( "type", "section" );
		
		JsonObject mainText = new JsonObject();
		mainText.addProperty( "type", "mrkdwn" );
		String what = null;
		ITextSelection selection = offer.selection;
		if ( selection.getStartLine() == selection.getEndLine() ) {
			what = "line " + ( selection.getStartLine() + 1 );
		} else {
			what = "lines " + ( selection.getStartLine() + 1 ) + "-" + ( selection.getEndLine() + 1 );
		}
		
		String extract;
		try {
			// Quote at most 10 lines of the selection
			int lines = selection.getEndLine() - selection.getStartLine() + 1;
			boolean truncated = lines > 10;
			if ( truncated ) {
				lines = 10;
			}
			ITextViewer viewer = EclipseEditingService.getTextViewer( offer.shownIn );
			int start = viewer.getDocument().getLineOffset( selection.getStartLine() );
			// The length runs up to the end of the last quoted line, including its delimiter. For
			// example, start line 4 with 3 lines runs from offset(4) to the end of line 6.
			int lastLine = selection.getStartLine() + lines - 1;
			int len = viewer.getDocument().getLineOffset( lastLine ) + viewer.getDocument().getLineLength( lastLine ) - start;
			// The leading space separates the quote from the line text, and the triple backticks
			// make it a Slack code block.
			extract = " ```" + viewer.getDocument().get( start, len );	
			if ( truncated ) {
				extract += "...```";
			} else {
				extract += "```";
			}
		} catch (Exception e) {
			extract = "";
		}
		
		mainText.addProperty(
			"text", 
			new StringBuilder()
				.append( "*" )
				.append( offer.shownIn.getEditorInput().getName() )
				.append( "* " )
				.append( what )
				.append( extract )
				.toString()
		);
		firstBlock.add( "text", mainText );
		blocks.add( firstBlock );
		
		// The actions block holds a single primary button whose url is the invite URL as read at
		// this moment.
		JsonObject secondBlock = new JsonObject();
		secondBlock.addProperty( "type", "actions" );
		JsonArray elements = new JsonArray();
		JsonObject button = new JsonObject();
		button.addProperty( "type", "button" );
		button.addProperty( "style", "primary" );
		button.addProperty( "url", IDEClientService.getInstance().getInviteURL() );
		JsonObject buttonText = new JsonObject();
		buttonText.addProperty( "type", "plain_text" );
		buttonText.addProperty( "text", "Drop in and CodeTogether" );
		button.add( "text", buttonText );
		elements.add( button );
		secondBlock.add( "elements", elements );
		blocks.add( secondBlock );
		
		IDEClientService.getInstance().connect()
			.thenAccept( v -> {
				// The future may complete off the UI thread, so widget changes are posted to the
				// display thread.
				Display.getDefault().asyncExec( () -> {
					// connect() completes without a session when the connect fails or is
					// cancelled; then nothing is sent.
					boolean connected = IDEClientService.getInstance().isConnected();
					offer.link.setText( "CodeTogether: " + ( connected ? "Sending..." : "Connection failure." ) );
					Point size2 = offer.composite.computeSize( SWT.DEFAULT, SWT.DEFAULT );
					offer.composite.setSize( size2 );
					if ( !connected ) {
						return;
					}
					
					// currentChannel is read when this runnable runs, not when the invite was
					// clicked.
					SlackSender.sendTo( 	currentChannel,
										"CodeTogether invite to collaborate on " + offer.shownIn.getEditorInput().getName(),
										"CodeTogether",
										":man-raising-hand:",
										blocks
										)
						.thenAccept( b -> {
							Display.getDefault().asyncExec( () -> {
								// The link shows "Sent invite." on true and "Sending failure." on
								// false.
								offer.link.setText( "CodeTogether: " + ( b.booleanValue() ? "Sent invite." : "Sending failure." ) );
								Point size3 = offer.composite.computeSize( SWT.DEFAULT, SWT.DEFAULT );
								offer.composite.setSize( size3 );
							} );
						});
				} );
			});
	}
}
