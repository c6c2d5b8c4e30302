/*
 * Shows the browser audio/video state as a row of icons. Subclasses lay them out in createControl.
 * The constructor registers with the shared BrowserAVService and renders the current state once.
 * Service callbacks post each render to the UI thread, and every render method returns early once
 * body is disposed. Disposing the parent unregisters the listener and disposes the icons. Mic and
 * video clicks forward mute changes to the browser controller when one is present.
 */
package com.privavik.eclipse.codetogether.ui.av;

import com.privavik.eclipse.codetogether.av.BrowserAVService;
import com.privavik.eclipse.codetogether.av.IBrowserAVEvents;
import com.privavik.eclipse.codetogether.av.IBrowserAVListener;
import com.privavik.eclipse.codetogether.ui.visuals.IconStyle;
import com.privavik.eclipse.codetogether.ui.visuals.TriStateIcon;
import com.privavik.eclipse.codetogether.webicons.IconColor;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public abstract class AVControls implements IBrowserAVListener {

	/**
	 * Shared singleton; status getters and listener registration both go through it.
	 */
	protected final BrowserAVService service = BrowserAVService.getInstance();
	
	protected TriStateIcon audio;
	protected TriStateIcon video;
	protected TriStateIcon screenshare;
	protected TriStateIcon chat;
	protected TriStateIcon headphones;
	
	/**
	 * Must be assigned by createControl. getControl returns it, and every render method checks it
	 * for disposal.
	 */
	protected Composite body;
	
	/**
	 * Order matters: the render calls below use body and the icon fields. createControl must
	 * therefore assign body and call createHeadphones and createActions, or the render calls fail
	 * with a NullPointerException.
	 */
	public AVControls( Composite parent ) {
		createControl( parent );
		setupListeners( parent );
		
		renderStatus( service.getGeneralStatus() );
		renderAudio( service.getAudioStatus() );
		renderVideo( service.getVideoStatus() );
		renderScreenshare( service.getScreenshareStatus() );
		renderChat( service.getChatStatus() );
		renderUsers( service.getUsersStatus() );
	}
	
	protected void setupListeners( Composite parent ) {
		service.addListener( this );
		
		// Tied to the parent, not body, so the listener is removed when the enclosing composite
		// goes away.
		parent.addDisposeListener( e -> {
			service.removeListener( this );
			headphones.dispose();
			audio.dispose();
			video.dispose();
			screenshare.dispose();
			chat.dispose();
		});
	}
	
	protected abstract void createControl( Composite parent );
	
	protected void createHeadphones( Composite container, int size, int externalSize ) {
		headphones = new TriStateIcon( container,
										new IconStyle( "materialdesign:headphones", IconColor.blue ).size( size - 2 ).fillBackground(), 
										new IconStyle( "materialdesign:headphones", IconColor.white ).size( size - 2 ), 
										new IconStyle( "materialdesign:headphones", IconColor.white ).size( size - 2 ) );
		// The headphones icon only displays state; clicks are ignored.
		headphones.setClickable( false );
		headphones.setFullSize( externalSize );
		GridDataFactory.swtDefaults().align( SWT.END, SWT.CENTER ).indent( 6, 0 ).applyTo( headphones );
	}
	
	protected void createActions( Composite container, int size, int externalSize ) {
		audio = new TriStateIcon( container, 
						new IconStyle( "materialdesign:microphone", IconColor.blue ).size( size ).fillBackground(),
						new IconStyle( "materialdesign:microphone-off", IconColor.red ).size( size ),
						new IconStyle( "materialdesign:microphone-outline", IconColor.disabled ).size( size ) );
		audio.setFullSize( size + 6 );
		audio.addSelectionListener( new SelectionAdapter() {
			@Override
			public void widgetSelected( SelectionEvent e ) {
				// The new selection state decides the mute: unselected after the click means
				// muted. With no controller present, nothing is sent.
				service.controller().ifPresent( browser -> browser.setAudioMuted( !audio.getSelection() ) );
			}
		});
		audio.setFullSize( externalSize );
		GridDataFactory.swtDefaults().grab( false, true ).align( SWT.CENTER, SWT.CENTER ).applyTo( audio );
		
		video = new TriStateIcon( container,
						new IconStyle( "materialdesign:video", IconColor.blue ).size( size - 2 ).fillBackground().shift( -1, 0 ),
						new IconStyle( "materialdesign:video-off", IconColor.gray ).size( size - 2 ).shift( -1, 0 ),
						new IconStyle( "materialdesign:video", IconColor.disabled ).size( size - 2 ).shift( -1, 0 ) );
		video.setFullSize( size + 6 );
		video.addSelectionListener( new SelectionAdapter() {
			@Override
			public void widgetSelected( SelectionEvent e ) {
				service.controller().ifPresent( browser -> browser.setVideoMuted( !video.getSelection() ) );
			}
		});
		video.setFullSize( externalSize );
		GridDataFactory.swtDefaults().grab( false, true ).align( SWT.CENTER, SWT.CENTER ).applyTo( video );

		screenshare = new TriStateIcon( container,
						new IconStyle( "ionicons:share", IconColor.blue ).shift( 0, -1 ).size( size ).fillBackground(),
						new IconStyle( "ionicons:share", IconColor.gray ).shift( 0, -1 ).size( size ),
						new IconStyle( "ionicons:share", IconColor.disabled ).shift( 0, -1 ).size( size ) );
		screenshare.setFullSize( size + 6 );
		screenshare.addSelectionListener( new SelectionAdapter() {
			@Override
			public void widgetSelected( SelectionEvent e ) {
				// Only stopping is handled here; per the tooltip, sharing is started from the
				// browser. The icon stays disabled until renderScreenshare reports ON again.
				if( !screenshare.getSelection() ) {
					service.controller().ifPresent( browser -> browser.stopScreensharing() );
					screenshare.setEnabled( false );
				}
			}
		});
		screenshare.setFullSize( externalSize );
		GridDataFactory.swtDefaults().grab( false, true ).align( SWT.CENTER, SWT.CENTER ).applyTo( screenshare );
		
		chat = new TriStateIcon( container, 
						new IconStyle( "materialdesign:message-text-outline", IconColor.gray ).size( size - 2 ).shift( -1, 0 ).fillBackground().indicator( IconColor.red, 8 ),
						new IconStyle( "materialdesign:message-text-outline", IconColor.gray ).size( size - 2 ).shift( -1, 0 ),
						new IconStyle( "materialdesign:message-outline", IconColor.disabled ).size( size - 2 ).shift( -1, 0 ) );
		chat.setClickable( false );
		chat.setFullSize( externalSize );
		GridDataFactory.swtDefaults().grab( false, true ).align( SWT.CENTER, SWT.CENTER ).applyTo( chat );
	}
	
	public Composite getControl() {
		return body;
	}

	@Override
	public void statusChanged( BrowserAVService.BackendAVStatus state ) {
		// Checked again in renderStatus, because body may be disposed before the posted runnable
		// runs.
		if( body.isDisposed() ) return;
		
		body.getDisplay().asyncExec( () -> renderStatus( state ) );
	}
	
	protected void renderStatus( BrowserAVService.BackendAVStatus state ) {
		if( body.isDisposed() ) return;
		
		// Both branches re-render the headphones from the service's current users status.
		switch( state ) {
			case ON:
				IBrowserAVEvents.UsersStatus users = service.getUsersStatus();
				renderUsers( users );
				break;
			default:
				renderUsers( service.getUsersStatus() );
				break;
		}
		
		checkVisibilityAndWrapping( state );
	}

	/**
	 * Hides the four action icons unless the status is ON. audio's GridData serves as the
	 * reference for all four. Returns true only when the state flips. For example, OFF to ON
	 * changes exclude from true to false, shows all four and returns true; a repeated ON returns
	 * false.
	 */
	protected boolean checkVisibilityAndWrapping( BrowserAVService.BackendAVStatus state ) {
		boolean exclude = state != BrowserAVService.BackendAVStatus.ON;
		if( ((GridData) audio.getLayoutData()).exclude != exclude ) {
			( (GridData) audio.getLayoutData() ).exclude = exclude;
			audio.setVisible( !exclude );
			( (GridData) video.getLayoutData() ).exclude = exclude;
			video.setVisible( !exclude );
			( (GridData) screenshare.getLayoutData() ).exclude = exclude;
			screenshare.setVisible( !exclude );
			( (GridData) chat.getLayoutData() ).exclude = exclude;
			chat.setVisible( !exclude );
			return true;
		} 
		return false;
	}

	@Override
	public void usersChanged( IBrowserAVEvents.UsersStatus users ) {
		// Unlike statusChanged, disposal is not checked before posting; renderUsers checks it when
		// run.
		Display.getDefault().asyncExec( () -> renderUsers( users ) );
	}

	protected void renderUsers( IBrowserAVEvents.UsersStatus users ) {
		if( body.isDisposed() ) return;
		
		// With A/V off, the icon is disabled whatever users reports.
		if( service.getGeneralStatus() != BrowserAVService.BackendAVStatus.ON ) {
			headphones.setSelected( false );
			headphones.setEnabled( false );
			headphones.setToolTipText( "You are not on audio" );
		} else {
			// A null activity counts as not talking. Otherwise an activity containing " talking"
			// selects the icon and becomes its tooltip.
			if( users.activity != null && users.activity.contains( " talking" ) ) {
				headphones.setSelected( true );
				headphones.setEnabled( true );
				headphones.setToolTipText( users.activity );
			} else {
				headphones.setSelected( false );
				headphones.setEnabled( true );
				headphones.setToolTipText( "You are connected to audio" );
			}
		}
	}

	@Override
	public void videoChanged( IBrowserAVEvents.VideoStatus state ) {
		Display.getDefault().asyncExec( () -> renderVideo( state ) );
	}
	
	protected void renderVideo( IBrowserAVEvents.VideoStatus state ) {
		if( body.isDisposed() ) return;
		
		// A null status is treated the same as NA: unselected and disabled.
		if( state.status == null ) {
			video.setSelected( false );
			video.setEnabled( false );
			video.setToolTipText( "No camera detected or not authorized" );
			return;
		}
		switch( state.status ) {
			case ON:
				video.setSelected( true );
				video.setEnabled( true );
				video.setToolTipText( "Your camera is enabled" );
				break;
			case MUTED:
				video.setSelected( false );
				video.setEnabled( true );
				video.setToolTipText( "Your camera is turned off" );
				break;
			case NA:
				video.setSelected( false );
				video.setEnabled( false );
				video.setToolTipText( "No camera detected or not authorized" );
				break;
		}
	}

	@Override
	public void audioChanged( IBrowserAVEvents.AudioStatus state ) {
		Display.getDefault().asyncExec( () -> renderAudio( state ) );
	}
	
	protected void renderAudio( IBrowserAVEvents.AudioStatus state ) {
		if( body.isDisposed() ) return;
		
		// As with video, a null status is treated like NA.
		if( state.status == null ) {
			audio.setSelected( false );
			audio.setEnabled( false );
			audio.setToolTipText( "No microphone detected or not authorized" );
			return;
		}
		switch( state.status ) {
			case ON:
				audio.setSelected( true );
				audio.setEnabled( true );
				audio.setToolTipText( "Your microphone is enabled" );
				break;
			case MUTED:
				audio.setSelected( false );
				audio.setEnabled( true );
				audio.setToolTipText( "Your microphone is muted" );
				break;
			case NA:
				audio.setSelected( false );
				audio.setEnabled( false );
				audio.setToolTipText( "No microphone detected or not authorized" );
				break;
		}
	}

	@Override
	public void screenshareChanged( IBrowserAVEvents.ScreenshareStatus status ) {
		Display.getDefault().asyncExec( () -> renderScreenshare( status ) );
	}

	protected void renderScreenshare( IBrowserAVEvents.ScreenshareStatus state ) {
		if( body.isDisposed() ) return;
		
		// Any status other than ON, including null, shows the icon disabled with the browser hint.
		if( state.status != null && state.status == IBrowserAVEvents.DeviceStatus.ON ) {
			screenshare.setSelected( true );
			screenshare.setEnabled( true );
			screenshare.setToolTipText( "You are sharing your screen" );
		} else {
			screenshare.setSelected( false );
			screenshare.setEnabled( false );
			screenshare.setToolTipText( "Use the browser to share your screen" );
		}
	}

	@Override
	public void chatChanged( IBrowserAVEvents.ChatStatus state ) {
		Display.getDefault().asyncExec( () -> renderChat( state ) );
	}

	protected void renderChat( IBrowserAVEvents.ChatStatus state ) {
		if( body.isDisposed() ) return;
		
		// Unread count takes precedence over the read-only state. For example, unread 3 gives "You
		// have 3 unread messages in browser", while unread 1 uses the singular.
		if( state.unread > 0 ) {
			chat.setSelected( true );
			chat.setEnabled( true );
			if( state.unread == 1 ) {
				chat.setToolTipText( "You have 1 unread message in browser" );
			} else {
				chat.setToolTipText( "You have " + state.unread + " unread messages in browser" );
			}
		} else if( state.messages ) {
			chat.setSelected( false );
			chat.setEnabled( true );
			chat.setToolTipText( "You have read all messages in browser" );
		} else {
			chat.setSelected( false );
			chat.setEnabled( false );
			chat.setToolTipText( "There are no messages" );
		}
	}

}
