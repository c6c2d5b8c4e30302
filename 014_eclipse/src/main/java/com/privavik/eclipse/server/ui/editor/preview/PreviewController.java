/*
 * Drives a live preview pane next to a code editor. It picks the URL or HTML to show for the
 * editor's file and decides whether the pane is docked beside the editor, shown as a narrow strip
 * that expands on hover, or hidden. init wires the controller to the editor, its document
 * provider, the file's servers and TargetURLManager; createContainer then builds the placeholder
 * composite whose GridData the sizing code edits. The chosen target is cached in cachedTargetURL
 * until an event clears it, and the on/off state is kept in toggleWithoutUI and mirrored to an
 * optional toggle control.
 */
package com.privavik.eclipse.server.ui.editor.preview;

import com.privavik.eclipse.code.server.ICodeServer;
import com.privavik.eclipse.code.server.ICodeServerListListener;
import com.privavik.eclipse.code.server.ICodeServerListener;
import com.privavik.eclipse.code.server.ProjectServerManager;
import com.privavik.eclipse.code.server.internal.WSTCodeServer;
import com.privavik.eclipse.code.server.localserver.LocalServerController;
import com.privavik.eclipse.code.server.projects.LocalServeAuthorization;
import com.privavik.eclipse.code.server.projects.ProjectsResourceServlet;
import com.privavik.eclipse.code.ui.common.PlatformUIUtil;
import com.privavik.eclipse.code.ui.editor.CodeEditor;
import com.privavik.eclipse.code.ui.editor.ElementStateAdapter;
import com.privavik.eclipse.code.ui.editor.preview.ILivePreviewToggle;
import com.privavik.eclipse.code.ui.editor.preview.IPreviewController;
import com.privavik.eclipse.code.vU;
import com.privavik.eclipse.code.webicons.IconColor;
import com.privavik.eclipse.code.webicons.IconImageDescriptor;
import com.privavik.eclipse.code.webicons.IconScale;
import com.privavik.eclipse.code.webicons.OverlayedIconDefinition;
import com.privavik.eclipse.code.webicons.WebIcon;
import com.privavik.eclipse.code.webicons.XY;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.text.MessageFormat;
import java.util.List;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.json.simple.JSONObject;

/**
 * Listens to the instance preference node for layout and target keys, and to TargetURLManager for
 * changes to provided URLs; both paths clear or reuse the cached target before the preview is
 * repositioned.
 */
public class PreviewController implements IPreviewController, IEclipsePreferences.IPreferenceChangeListener, IProvidedUrlChangeListener {

	/**
	 * Shown by promptForLocation in the dialog that asks the user which URL the preview should
	 * load.
	 */
	private static final String LOCATION_DIALOG_MESSAGE_LP_ENABLEMENT = 
			"To show a Preview for this file, please configure the URL that should be shown. The same URL will be" + 
			" used for the Debug in Chrome action. At any time, click the Location in the Preview's Browser to change" + 
			" the targeted URL.";
	/**
	 * HTML templates whose COLORCSS placeholder is replaced by addStyle with background and text
	 * color declarations before use.
	 */
	private static final String	PREVIEW_NOT_AVAILABLE_HTML_SOURCE	= "<html><head><style>body{COLORCSS; font-family: 'Courier New', Courier, monospace; font-weight: 600; font-size: 120%;}</style></head><body>Preview<br/>not<br/>available.</body></html>";
	private static final String	STARTING_UP_HTML_SOURCE	= "<html><head><style>body{COLORCSS; font-family: 'Courier New', Courier, monospace; font-weight: 600; font-size: 120%;}</style></head><body>Starting...</body></html>";

	/**
	 * Empty placeholder in the editor's grid layout; the shared preview browser is laid over its
	 * bounds, which getOverlayPosition reports.
	 */
	private Composite				previewComposite;
	protected CodeEditor				codeEditor;
	private Composite				containingComposite;
	private GridData				previewGridData;
	private GridData				editorGridData;

	/**
	 * True when the container is narrower than sbsMinWidth; the pane then collapses to
	 * hoverCollapsed pixels and expands to hoverExpanded on hover.
	 */
	private boolean					showOnHover;
	/**
	 * Shared by every server that serves the editor's file, so all four events only schedule a
	 * coalesced repositioning; a stop also switches the toggle off.
	 */
	private final class ServerListener implements ICodeServerListener {
		public void serverStopping( ICodeServer server ) {
			updateServerStatusOnUIThread();
		}

		public void serverStopped( ICodeServer server ) {
			updateServerStatusOnUIThread();
			
			// The toggle and layout change touches widgets, so it is queued on the UI thread
			// rather than run on the server's notifying thread.
			Display.getDefault().asyncExec( () -> {
				setToggleState( false );
				reflectLivePreviewToggleState();
			});
		}

		public void serverStarting( ICodeServer server ) {
			updateServerStatusOnUIThread();
		}

		public void serverStarted( ICodeServer server ) {
			updateServerStatusOnUIThread();
		}
	}

	/**
	 * Stays true until the first scheduled positioning pass runs on the UI thread.
	 */
	private boolean	isCreating	= true;
	/**
	 * Set while a positioning pass is queued so that bursts of resize and move events queue only
	 * one pass.
	 */
	private boolean		positionScheduled;
	/**
	 * May hold an untargetable URL; getTargetURL filters those out, and null means it must be
	 * recalculated on the next getBestURL call.
	 */
	private TargetURL	cachedTargetURL;
	private ServerListener serverListener;
	private ICodeServerListListener serverListListener;
	/**
	 * Layout settings read from preferences: the minimum container width in pixels for the docked
	 * layout, the pane width percentage when docked, and the collapsed and expanded hover widths.
	 */
	private int	sbsMinWidth;
	private int	hoverCollapsed;
	private int	hoverExpanded;
	private double sbsPercentage;
	private IEclipsePreferences instancePreferences;
	private Color colorsForCSSForeground;
	private Color colorsForCSSBackground;
	private DragConstraints dragConstraints = new DragConstraints();
	/**
	 * Null until first read, then the last on/off state; getToggleState fills it lazily from
	 * isPreviewEnabled.
	 */
	private Boolean toggleWithoutUI;
	private ChangeNotifier changeNotifier;

	/**
	 * Volatile because server events may arrive off the UI thread while the queued runnable clears
	 * it on the UI thread.
	 */
	private volatile boolean updatingServerStatus = false;

	private ILivePreviewToggle livePreviewToggle;

	private IDocumentProvider elementStateProvider;
	private ElementStateAdapter elementStateListener;

	/**
	 * Defaults apply when a key is absent: 850 px minimum width, 50 percent, 120 px collapsed and
	 * 600 px expanded.
	 */
	public PreviewController() {
		instancePreferences = InstanceScope.INSTANCE.getNode( "com.privavik.eclipse.code.ui" );
		sbsMinWidth = instancePreferences.getInt( "codemix.sidebyside.min.editor.width", 850 );
		sbsPercentage = instancePreferences.getDouble( "codemix.sidebyside.percentage", 50 );
		hoverCollapsed = instancePreferences.getInt( "codemix.onhover.collapsed", 120 );
		hoverExpanded = instancePreferences.getInt( "codemix.onhover.expanded", 600 );
	}

	/**
	 * Must be called before createContainer and the other methods, because they dereference
	 * codeEditor and editorGridData.
	 */
	public void init( CodeEditor codeEditor, GridData editorGridData ) {
		this.codeEditor = codeEditor;
		this.editorGridData = editorGridData;

		// Server listeners are attached only when the editor has a workspace file that belongs to
		// a project.
		registerServerListeners();
		
		instancePreferences.addPreferenceChangeListener( this );
		// Closing without saving reloads the preview so it again reflects the file as stored.
		codeEditor.addCloseWithoutSaveListener( input -> {
			reloadOnSave();
		});

		elementStateProvider = codeEditor.getDocumentProvider();
		// A moved or deleted input invalidates the cached target, since the target is derived from
		// the file.
		elementStateListener = new ElementStateAdapter() {
				public void elementMoved( Object originalElement, Object movedElement ) {
					handleInputChanged();
				}
				
				public void elementDeleted( Object element ) {
					handleInputChanged();
				}
			};
		elementStateProvider.addElementStateListener( elementStateListener );
		
		// Also creates the ChangeNotifier for Markdown files, which getSelectionListener later
		// returns.
		checkInstrumentationForLivePreview( codeEditor );
		
		TargetURLManager.getInstance().addProvidedUrlChangeListener(this );
	}

	@Override
	public void setLivePreviewToggleControl( ILivePreviewToggle toggleActionControl ) {
		this.livePreviewToggle = toggleActionControl;
	}

	/**
	 * Clears the cache immediately but notifies the ChangeNotifier on the UI thread; for
	 * non-Markdown files there is no notifier, so only the cache is cleared.
	 */
	protected void handleInputChanged() {
		cachedTargetURL = null;
		Display.getDefault().asyncExec( () -> {
			if( changeNotifier != null ) {
				changeNotifier.handleInputChanged();
			}
		});
	}

	/**
	 * Null unless the editor's file name ends in .md.
	 */
	public ISelectionChangedListener getSelectionListener() {
		return changeNotifier;
	}

	/**
	 * Disposal of the containing composite runs dispose, which removes every listener registered
	 * in init.
	 */
	public void createContainer( Composite composite ) {
		containingComposite = composite;
		containingComposite.addDisposeListener( new DisposeListener() {

			@Override
			public void widgetDisposed( DisposeEvent e ) {
				dispose();
			}
		});
		
		// Overriding the bound setters keeps the overlaid browser in step with the placeholder
		// whenever the layout moves or resizes it.
		previewComposite = new Composite( containingComposite, SWT.NONE ) {
			@Override
			public void setBounds( int x, int y, int width, int height ) {
				super.setBounds( x, y, width, height );
				positionPreview();
			}

			@Override
			public void setLocation( int x, int y ) {
				super.setLocation( x, y );
				positionPreview();
			}

			@Override
			public void setLocation( Point location ) {
				super.setLocation( location );
				positionPreview();
			}
		};
		previewComposite.setData( "skip.css.background", "true" );
		previewComposite.setBackground( JFaceResources.getColorRegistry().get( "org.eclipse.ui.workbench.ACTIVE_TAB_BG_END" ) );
		// fillDefaults leaves exclude false and the width hint unset; adjustPreviewSize then sets
		// both for the current mode.
		previewGridData = GridDataFactory.fillDefaults().create();
		previewComposite.setLayoutData( previewGridData );

		// No layout here because the container is still being built; later resizes pass true.
		adjustPreviewSize( false );
		containingComposite.addControlListener( new ControlAdapter() {
			public void controlResized( ControlEvent e ) {
				adjustPreviewSize( true );
				positionPreview();
			};
		} );

	}

	/**
	 * Three outcomes: hidden (preview off, side-by-side editor or detached shell), hidden because
	 * the browser is showing outside the editor, or docked. When hidden the editor spans both grid
	 * columns; when docked it spans one. Widgets are changed and layout is requested only when a
	 * value actually changes, which keeps repeated resize events cheap.
	 */
	private void adjustPreviewSize( boolean triggerLayout ) {
		if( !isPreviewEnabled() || isSideBySideEditor() || isEditorDeatached() ) {
			if( !previewGridData.exclude ) {
				previewGridData.exclude = true;
				previewComposite.setVisible( false );
				editorGridData.horizontalSpan = 2;
				if( triggerLayout ) {
					containingComposite.layout( true );
					positionPreview();
				}
			}
			
			// In these two modes the docked preview cannot work, so the toggle control is forced
			// off, while the global enabled flag is left as it is.
			if( livePreviewToggle != null && ( isSideBySideEditor() || isEditorDeatached() ) ) {
				livePreviewToggle.setToggleState( false );
			}
			return;
		}
		
		boolean isAttached = true;
		// Without a workbench window the preview is treated as attached.
		IWorkbenchWindow window = codeEditor.getSite().getWorkbenchWindow();
		if( window != null ) {
			isAttached = PreviewBrowserManager.INSTANCE.isShowingAttached( window );
		}
		
		if( !isAttached ) {
			if( !previewGridData.exclude ) {
				previewGridData.exclude = true;
				previewComposite.setVisible( false );
				editorGridData.horizontalSpan = 2;
				if( triggerLayout ) {
					containingComposite.layout( true );
				}
			}
		} else {
			boolean layoutNeeded = false;
			if( previewGridData.exclude ) {
				previewGridData.exclude = false;
				previewComposite.setVisible( true );
				editorGridData.horizontalSpan = 1;
				layoutNeeded = true;
			}
			
			// Example: width 1000 with defaults gives docked mode, width hint 500, drag limits 200
			// to 800; width 700 gives hover mode, width hint 120, drag limits 200 and -1.
			int width = containingComposite.getBounds().width;
			showOnHover = width < sbsMinWidth;
			
			dragConstraints.width = width;
			dragConstraints.expandOnHover = showOnHover;

			if( showOnHover ) {
				if( previewGridData.widthHint != hoverCollapsed ) {
					previewGridData.widthHint = hoverCollapsed;
					layoutNeeded = true;
				}

				dragConstraints.min = 200;
				dragConstraints.max = -1;
			} else {
				// Truncates toward zero, so 50 percent of 1001 gives 500.
				int sideBySideWidth = (int) (width * ( sbsPercentage / 100.0 ));
				if( previewGridData.widthHint != sideBySideWidth) {
					previewGridData.widthHint = sideBySideWidth;
					layoutNeeded = true;
				}
				
				dragConstraints.min = (int) (width * 20 / 100.0);
				dragConstraints.max = (int) (width * 80  / 100.0);
			}
			if( triggerLayout && layoutNeeded ) {
				containingComposite.layout( true );
				positionPreview();
			}
		}
	}

	/**
	 * The editor counts as detached when its composite lives in a shell other than its workbench
	 * window's shell; before createContainer, or after disposal, it counts as attached.
	 */
	private boolean isEditorDeatached() {
		if( codeEditor == null || containingComposite == null || containingComposite.isDisposed() ) {
			return false;
		} else {
			return !containingComposite.getShell().equals( codeEditor.getSite().getWorkbenchWindow().getShell() );
		}
	}

	/* (non-Javadoc)
	 * @see com.privavik.eclipse.code.ui.editor.preview.IPreviewController#toggleLivePreview()
	 */
	@Override
	public void toggleLivePreview() {
		// The new state is stored first and reflectLivePreviewToggleState may then switch it back
		// off if no usable target can be established.
		setToggleState( !getToggleState() );
		
		reflectLivePreviewToggleState();
	}

	/**
	 * Updates the toggle control when present and the stored state in every case, so the state
	 * survives without a control.
	 */
	private void setToggleState( boolean enabled ) {
		if( livePreviewToggle != null ) {
			livePreviewToggle.setToggleState( enabled );
		}
		toggleWithoutUI = enabled;
	}

	private boolean getToggleState() {
		if( toggleWithoutUI == null ) {
			toggleWithoutUI = isPreviewEnabled();
		}
		return toggleWithoutUI;
	}

	/**
	 * When turning on, the target is recalculated and three problems are handled: a project server
	 * that is stopped, an external server that does not answer, or no usable URL. Each may prompt
	 * and may leave the toggle off. Finally the global enabled flag is synced to the toggle and
	 * the layout is adjusted.
	 */
	private void reflectLivePreviewToggleState() {
		if( getToggleState() ) {
			cachedTargetURL = null;
			TargetURL targetURL = getBestURL();
			
			if( targetURL != null && targetURL.getServer() != null ) {
				// The toggle is reset to off whatever the answer; if the server was started, the
				// one-shot listener calls toggleLivePreview after startup, which flips it back on
				// and runs this check again.
				if( targetURL.getServer().getServerStatus() == ICodeServer.CodeServerStatus.STOPPED && targetURL.isPotentiallyTargetable() ) {
					boolean startServer = MessageDialog.open( MessageDialog.QUESTION, 
							codeEditor.getStyledText().getShell(), 
							"Server is not running", 
							"To enable Live Preview, the Server \"" + targetURL.getServer().getServerName() + "\" must be started.\n\nDo you want to start it now?", 
							SWT.NONE );
					
					if( startServer ) {
						targetURL.getServer().startServer();
						targetURL.getServer().addListener( new ICodeServerListener() {
							
							@Override
							public void serverStopping( ICodeServer server ) {
								// ignore
							}
							
							@Override
							public void serverStopped( ICodeServer server ) {
								// ignore
							}
							
							@Override
							public void serverStarting( ICodeServer server ) {
								// ignore
							}
							
							@Override
							public void serverStarted( ICodeServer server ) {
								Display.getDefault().asyncExec( () -> {
									toggleLivePreview();
								});
								// Removes itself so only the first start after this prompt
								// reactivates the preview.
								targetURL.getServer().removeListener( this );
							}
						});
					}

					setToggleState( false );
					return;
				}
 			} else if( targetURL != null && targetURL.getFile() != null && !targetURL.isTargetable() && targetURL.isPotentiallyTargetable() ) {
				String hostPost = null;
				try {
					URL url = new URL( targetURL.getURL() );
					// A URL without an explicit port reports -1 and falls back to the protocol
					// default, for example http gives host:80.
					hostPost = url.getHost() + ":" + ( url.getPort() > 0 ? url.getPort() : url.getDefaultPort() );
				} catch( Exception e ) {
					// ignore bad URLs
				}
				String title = "Server is Not Running";
				String message;
				if( hostPost != null ) {
					message = "The externally configured server on " + hostPost + " does not appear to be running.\n\nStart Server and check again or change URL.";
				} else {
					message = "The externally configured server for the Live Preview browser does not appear to be running.\n\nStart Server and check again or change URL.";
				}
				// Cancel is the default button. Check Again reopens the dialog with a stronger
				// title until the server answers; the inner break only leaves the switch, and the
				// break after the switch leaves the loop.
				while( true ) {
					int result = new MessageDialog( codeEditor.getStyledText().getShell(), title, null,
								message, MessageDialog.CONFIRM, 
								new String[]{ "Check Again", "Change URL", "Cancel" }, 2 ).open();
					
					switch( result ) {
						case 0:
							targetURL.checkNetworkAvailability();
							if( !targetURL.isTargetable() ) {
								title = "Server is STILL Not Running";
							} else {
								break;
							}
							continue;
						case 1:
							boolean configured = promptForLocation( targetURL.getFile() );
							if( !configured ) {
								setToggleState( false );
								return;
							}
							break;
						// Any other result, including the dialog being closed without a button,
						// cancels and turns the toggle off.
						default:
							setToggleState( false );
							return;
					}
					break;
				}
			} else if( targetURL == null || ( !targetURL.isTargetable() && targetURL.getType() == TargetURL.TargetType.URL ) ) {
				IFile iFile = codeEditor.getAdapter( IFile.class );
				if( iFile == null ) {
					setToggleState( false );
					return;
				}
				
				boolean configured = promptForLocation( iFile );
				if( !configured ) {
					setToggleState( false );
					return;
				}
			}
		}
		
		// Calls setPreviewEnabled only on a difference.
		if( getToggleState() != PreviewBrowserManager.INSTANCE.isPreviewEnabled() ) {
			setPreviewEnabled( getToggleState() );
		}
		
		adjustPreviewSize( true );
	}

	/**
	 * Returns true only when the dialog ends with OK; the cache is then cleared and the
	 * positioning pass is queued to run after the dialog has closed.
	 */
	private boolean promptForLocation( IFile iFile ) {
		if( iFile == null ) {
			return false;
		}

		boolean configured = true;
		LocationDialog dialog = 
				new LocationDialog( PlatformUIUtil.getActiveShell(), 
						iFile, 
						TargetURLManager.getInstance().getRecommendedURLsFor( iFile ), 
						LOCATION_DIALOG_MESSAGE_LP_ENABLEMENT );
		int result = dialog.open();
		if( result == Window.OK ) {
			cachedTargetURL = null;
			updateLivePreviewIcon();
			
			// getCurrent is used, so this must run on the UI thread, where the dialog was shown.
			Display.getCurrent().asyncExec( () -> {
				positionPreview();
			});
		} else {
			configured = false;
		}
		return configured;
	}

	/**
	 * Builds a 19 by 16 eye icon with the given icon overlaid at the bottom right.
	 */
	private Image livePreviewIcon( String overlayID, IconColor overlayColor, IconScale overlayScale ) {
		OverlayedIconDefinition icon = new OverlayedIconDefinition( new JSONObject() );
		icon.setSize( new XY( 19, 16 ) );
		icon.setPosition( OverlayedIconDefinition.OverlayPosition.bottom_right );
		
		icon.getIcon().setIcon( WebIcon.lookupByID( "ionicons:ios-eye", true ) );
		icon.getIcon().setColor( IconColor.foreground );
		icon.getIcon().setScale( IconScale.xlarge );
		
		icon.getOverlay().setIcon( WebIcon.lookupByID( overlayID, true ) );
		icon.getOverlay().setColor( overlayColor );
		icon.getOverlay().setScale( overlayScale );
		
		return new IconImageDescriptor( icon ).createImage();
	}


	public boolean isShowOnHover() {
		return showOnHover;
	}
	

	/**
	 * Only the editor that is active on its page moves the shared browser, which keeps other
	 * editors from pulling it to their own placeholder.
	 */
	protected void positionPreview() {
		if( containingComposite == null || containingComposite.isDisposed() ) {
			return;
		}
		
		if( codeEditor.getSite().getPage() != null 
				&& codeEditor.getSite().getPage().getActiveEditor() == codeEditor ) {

			if( !positionScheduled ) {
				positionScheduled = true;
				Display.getDefault().asyncExec( () -> {
					isCreating = false;
					
					IWorkbenchWindow window = codeEditor.getSite().getWorkbenchWindow();
					if( window != null && window.getShell() != null && !window.getShell().isDisposed() ) {
						PreviewBrowserManager.INSTANCE.verifyPosition( window );
					}
					
					positionScheduled = false;
				} );
			}
		}
	}
	
	/**
	 * Bounds of the placeholder, with its origin translated into coordinates relative to its
	 * shell.
	 */
	public Rectangle getOverlayPosition() {
		Rectangle r = previewComposite.getBounds();
		Point xy = previewComposite.getShell().toControl( previewComposite.toDisplay( 0, 0 ) );
		return new Rectangle( xy.x, xy.y, r.width, r.height );
	}

	
	/**
	 * Grows the hover strip leftward while keeping its right edge fixed. Example: x 880, width 120
	 * and hoverExpanded 600 give x 400 and width 600, so the right edge stays at 1000.
	 */
	public Rectangle getExpandedPosition() {
		if( !showOnHover ) {
			return getOverlayPosition();
		}
		
		Rectangle r = getOverlayPosition();
		
		r.x -= hoverExpanded - r.width;
		r.width = hoverExpanded;
		
		return r;
	}

	
	/* (non-Javadoc)
	 * @see com.privavik.eclipse.code.ui.editor.preview.IPreviewController#isPreviewEnabled()
	 */
	@Override
	public boolean isPreviewEnabled() {
		// All three conditions must hold: the global enabled flag is on, the status from
		// vU.AS__111164asdfae2342fa is OK, and a targetable URL exists.
		IStatus licenseStatus = vU.AS__111164asdfae2342fa();
		if( PreviewBrowserManager.INSTANCE.isPreviewEnabled() 
				&& licenseStatus.isOK()
				&& getTargetURL() != null ) {
			return true;
		} else {
			return false;
		}
	}
	
	
	protected void setPreviewEnabled( boolean enabled ) {
		PreviewBrowserManager.INSTANCE.setPreviewEnabled( enabled );
	}

	
	/* (non-Javadoc)
	 * @see com.privavik.eclipse.code.ui.editor.preview.IPreviewController#changeToPreviewEnabled(boolean)
	 */
	@Override
	public void changeToPreviewEnabled( boolean nowEnabled ) {
		// Acts only when the new global state differs from this editor's toggle.
		if( nowEnabled != getToggleState() ) {
			updateLivePreviewIcon();
			adjustPreviewSize( true );
		}
	}


	/**
	 * Brings the stored toggle in line with isPreviewEnabled and relays out only when they
	 * differed.
	 */
	private void updateLivePreviewIcon() {
		if( getToggleState() != isPreviewEnabled() ) {
			setToggleState( isPreviewEnabled() );
			adjustPreviewSize( true );
		}
	}

	public void layoutPreview() {
		adjustPreviewSize( true );
	}
	
	
	/**
	 * Same as getBestURL, but returns null when the best candidate is not targetable.
	 */
	public TargetURL getTargetURL() {
		TargetURL url = getBestURL();
		if( url != null && url.isTargetable() ) {
			return url;
		} else {
			return null;
		}
	}

	/**
	 * A calculated URL that is missing or not targetable is replaced by the file's last fallback
	 * URL when TargetURLManager has one. A null result is cached as null, so it is recalculated on
	 * every call.
	 */
	public TargetURL getBestURL() {
		if( cachedTargetURL == null ) {
			TargetURL url = calculateTargetURL();
			if( url == null || !url.isTargetable() ) {
				IFile file = codeEditor.getAdapter( IFile.class );
				if( file != null ) {
					TargetURL fallback = TargetURLManager.getInstance().getLastFallbackURLFor( file );
					if( fallback != null ) {
						url = fallback;
					}
				}
			}
			cachedTargetURL = url;
		}
		return cachedTargetURL;
	}

	/**
	 * Workspace files are resolved by TargetURLManager. External files are served through the
	 * local server under /fs/ with the _cmAuth query parameter, and Markdown gets render=markdown.
	 * Anything else, including non-file URIs, yields the themed "not available" page.
	 */
	private TargetURL calculateTargetURL() {
		IFile file = codeEditor.getAdapter( IFile.class );
		if( file != null ) {
			return TargetURLManager.getInstance().calculateTargetURL( file, true, null );
		} else {
			IEditorInput input = codeEditor.getEditorInput();
			if( input instanceof FileStoreEditorInput ) {
				String localServerUrl = LocalServerController.getInstance().getServerURL();
				String path  = getPathTo( ((FileStoreEditorInput)input).getURI() );
				if( path != null ) {
					if( path.toLowerCase().endsWith( ".md" ) ) {
						StringBuffer buf = new StringBuffer( localServerUrl );
						buf.append( "/fs/" );
						buf.append( path );
						buf.append( "?render=markdown&_cmAuth=" );
						buf.append( LocalServeAuthorization.getSecret() );
						
						return TargetURL.newURL( null, true, buf.toString() );
					} else {
						// MessageFormat fills {0}, {1} and {2} in order with the server URL, the
						// encoded path and the authorization value.
						return TargetURL.newURL( null, null, MessageFormat.format( "{0}/fs/{1}?_cmAuth={2}", localServerUrl, path, LocalServeAuthorization.getSecret() ) );
					}
				}
			}
			return TargetURL.newHTML( null, false, addStyle( PREVIEW_NOT_AVAILABLE_HTML_SOURCE ) );
		}
	}

	/**
	 * System colors are owned by the display and only fetched again if missing or disposed.
	 */
	private String addStyle( String html ) {
		if( colorsForCSSForeground == null || colorsForCSSForeground.isDisposed() ) {
			colorsForCSSForeground = Display.getDefault().getSystemColor( SWT.COLOR_WIDGET_FOREGROUND );
		}
		if( colorsForCSSBackground == null || colorsForCSSBackground.isDisposed() ) {
			colorsForCSSBackground = Display.getDefault().getSystemColor( SWT.COLOR_WIDGET_BACKGROUND );
		}
		return addStyle( html, colorsForCSSForeground, colorsForCSSBackground );
	}


	/**
	 * Static so it can be called without a controller; it uses a white default background, not the
	 * widget background.
	 */
	public static String getLoadingHTML() {
		Display d = Display.getDefault();
		return addStyle( STARTING_UP_HTML_SOURCE, d.getSystemColor( SWT.COLOR_WIDGET_FOREGROUND ), d.getSystemColor( SWT.COLOR_WHITE ) );
	}


	/**
	 * Dark theme uses fixed #111111 and #eeeeee. Other dark styles use the light-shadow system
	 * color for the background and the default foreground. Light styles use both defaults.
	 */
	private static String addStyle( String html, Color defaultForeground, Color defaultBackground ) {
		StringBuffer colors = new StringBuffer();
		colors.append( "background-color: " );
		
		if( PlatformUIUtil.isEclipseOrDevStyleDark() ) {
			if( PlatformUIUtil.isEclipseDarkTheme() ) {
				colors.append( "#111111" );
			} else {
				encodeColor( colors, Display.getDefault().getSystemColor( SWT.COLOR_WIDGET_LIGHT_SHADOW ) );
			}
		} else {
			encodeColor( colors, defaultBackground );
		}
		
		colors.append( "; color: " );

		if( PlatformUIUtil.isEclipseDarkTheme() ) {
			colors.append( "#eeeeee" );
		} else {
			encodeColor( colors, defaultForeground );
		}
		
		return html.replace( "COLORCSS", colors.toString() );
	}

	/**
	 * Writes each channel as two lowercase hex digits; for example red 255, green 16 and blue 0
	 * give #ff1000.
	 */
	private static void encodeColor( StringBuffer buf, Color c ) {
		buf.append( '#' );
		buf.append( Character.forDigit( c.getRed()>>4 & 0xf, 16) );
		buf.append( Character.forDigit( c.getRed() & 0xf, 16) );
		buf.append( Character.forDigit( c.getGreen()>>4 & 0xf, 16) );
		buf.append( Character.forDigit( c.getGreen() & 0xf, 16) );
		buf.append( Character.forDigit( c.getBlue()>>4 & 0xf, 16) );
		buf.append( Character.forDigit( c.getBlue() & 0xf, 16) );
	}


	/**
	 * Drops the six characters of "file:/" and percent-encodes colons so drive letters fit in a
	 * URL path; "file:/C:/docs/a.md" becomes "C%3A/docs/a.md". Other schemes return null.
	 */
	protected String getPathTo( URI file ) {
		String path = file.toString();
		if( !path.startsWith( "file:" ) ) {
			return null;
		}
		
		return path.substring( 6 ).replace( ":", "%3A" );
	}
	
	public void editorSaved() {
		reloadOnSave();
	}


	/**
	 * Reloads only when the target URL ends with the editor's file name in lower case, so a
	 * preview showing some other page is left alone. WST-managed servers first wait until the file
	 * is synchronized, then reload on the UI thread.
	 */
	private void reloadOnSave() {
		IWorkbenchWindow window = codeEditor.getSite().getWorkbenchWindow();
		if( window == null ) {
			return;
		}
		
		TargetURL targetURL = getTargetURL();
		if( targetURL == null ) {
			return;
		}
		
		IFile file = codeEditor.getAdapter( IFile.class );
		
		String name = null;
		if( file != null ) {
			name = file.getName();
		} else {
			File osFile = codeEditor.getAdapter( File.class );
			if( osFile != null ) {
				name = osFile.getName();
			}
		}

		if( name != null && targetURL.urlEndsWith( name.toLowerCase() ) ) {
			ICodeServer server = targetURL.getServer();
			if( server instanceof WSTCodeServer ) {
				((WSTCodeServer) server).runWheninSynch( file, () -> {
					Display.getDefault().asyncExec( () -> {
						PreviewBrowserManager.INSTANCE.reloadIfNeeded( window, targetURL );
					});
				});
			} else {
				PreviewBrowserManager.INSTANCE.reloadIfNeeded( window, targetURL );
			}
		}
	}


	/**
	 * One ServerListener instance is attached to every server currently serving the file, and
	 * again to each server whenever the server list changes, so newly added servers report too.
	 */
	protected void registerServerListeners() {
		IFile file = codeEditor.getAdapter( IFile.class );
		if( file == null || file.getProject() == null ) {
			return;
		}
		
		serverListener = new ServerListener();
		
		List<ICodeServer> servers = ProjectServerManager.getInstance().getServersFor( file );
		if( servers != null ) {
			for( ICodeServer server: servers ) {
				server.addListener( serverListener );
			}
		}
		
		serverListListener = new ICodeServerListListener() {
			
			@Override
			public void serverListChanged() {
				List<ICodeServer> servers = ProjectServerManager.getInstance().getServersFor( file );
				if( servers != null ) {
					for( ICodeServer server: servers ) {
						server.addListener( serverListener );
					}
				}
				positionPreview();
			}
		};		
		
		ProjectServerManager.getInstance().addListener( serverListListener );
	}


	/**
	 * Removes the server listener from the servers serving the file at the time of disposal, then
	 * the list listener, the preference and provided-URL listeners and the element-state listener.
	 */
	protected void dispose() {
		if( serverListener != null ) {
			IFile file = codeEditor.getAdapter( IFile.class );
			if( file != null && file.getProject() != null ) {
				List<ICodeServer> servers = ProjectServerManager.getInstance().getServersFor( file );
				if( servers != null ) {
					for( ICodeServer server: servers ) {
						server.removeListener( serverListener );
					}
				}
			}
		}
		if( serverListListener != null ) {
			ProjectServerManager.getInstance().removeListener( serverListListener );
		}
		
		ConfigurationScope.INSTANCE.getNode( "com.privavik.eclipse.code.ui" ).removePreferenceChangeListener( this );
		InstanceScope.INSTANCE.getNode( "com.privavik.eclipse.code.ui" ).removePreferenceChangeListener( this );
		
		TargetURLManager.getInstance().removeProvidedUrlChangeListener( this );
		
		if( elementStateProvider != null && elementStateListener != null ) {
			elementStateProvider.removeElementStateListener( elementStateListener );
		}
	}

	/**
	 * Collapses bursts of server events into one positioning pass. The flag is cleared before the
	 * pass reads the status, so a failure does not block later updates.
	 */
	protected void updateServerStatusOnUIThread() {
		if( updatingServerStatus ) {
			return;
		}
		updatingServerStatus = true;
		Display.getDefault().asyncExec( () -> {
			updatingServerStatus = false;
			positionPreview();
		});
	}

	/**
	 * Returns without effect when the editor has no workspace file.
	 */
	protected void handleServerStatusClick() {
		IFile file = codeEditor.getAdapter( IFile.class );
		if( file == null ) {
			return;
		}
		
		ICodeServer server = TargetURLManager.getInstance().getBestServer( file );
		
		if( server != null && server.getServerStatus() == ICodeServer.CodeServerStatus.STOPPED ) {
			server.startServer();
		}
		if( server != null && server.getServerStatus() == ICodeServer.CodeServerStatus.STARTED ) {
			server.stopServer();
		}
	}

	/**
	 * HTML targets cannot be debugged. When the server is running, more page types qualify (.jsp,
	 * .php, .py); otherwise only .html, .htm and directory URLs do.
	 */
	private boolean canChromeDebug( TargetURL tagetUrl ) {
		if( tagetUrl.getType() == TargetURL.TargetType.HTML ) {
			return false;
		}
		if( tagetUrl.getServer() != null && tagetUrl.getServer().isServerRunning() ){
			if( tagetUrl.urlEndsWith( ".html", ".htm", ".jsp", ".php", ".py", "/" ) ) {
				return true;
			} else {
				return false;
			}
		} else {
			return tagetUrl.urlEndsWith( ".html", ".htm", "/" );
		}
	}


	public boolean isCreating() {
		return isCreating;
	}


	@Override
	public void preferenceChange( IEclipsePreferences.PreferenceChangeEvent event ) {
		// A null new value means the key was removed; such events are ignored, so the fields keep
		// their last values.
		if( event.getNewValue() == null ) {
			return;
		}
		
		if( "codemix.sidebyside.min.editor.width".equals( event.getKey() )
				|| "codemix.sidebyside.percentage".equals( event.getKey() )
				|| "codemix.onhover.expanded".equals( event.getKey() )
				|| "codemix.onhover.collapsed".equals( event.getKey() ) ) {
			// All four values are reread together because any one of them changes the layout
			// result.
			sbsMinWidth = instancePreferences.getInt( "codemix.sidebyside.min.editor.width", 850 );
			sbsPercentage = instancePreferences.getDouble( "codemix.sidebyside.percentage", 50 );
			hoverCollapsed = instancePreferences.getInt( "codemix.onhover.collapsed", 120 );
			hoverExpanded = instancePreferences.getInt( "codemix.onhover.expanded", 600 );
			layoutPreview();
		}
		
		IProject project = getProject();
		// Keys starting with "targetURL." describe target URLs, so the cache is cleared; this
		// applies only to editors whose file belongs to a project.
		if( project != null && event.getKey().startsWith( "targetURL." ) ) {
			cachedTargetURL = null;
			positionPreview();
		}
	}

	public void setToggleVisible( boolean visible ) {
		if( livePreviewToggle != null ) {
			livePreviewToggle.setToggleVisible( visible );
		}
	}


	public void attachedModeChanged( boolean attached ) {
		adjustPreviewSize( true );
	}

	/**
	 * True once createContainer has run and the placeholder is part of the layout.
	 */
	public boolean isShowingAttached() {
		if( previewGridData != null && !previewGridData.exclude ) {
			return true;
		} else {
			return false;
		}
	}


	public boolean isSideBySideEditor() {
		if( codeEditor != null && codeEditor.isSideBySide() ) {
			return true;
		} else {
			return false;
		}
	}

	private IProject getProject() {
		IFile file = codeEditor.getAdapter( IFile.class );
		if( file == null ) {
			return null;
		} else {
			return file.getProject();
		}
	}


	public void windowsChanged() {
		adjustPreviewSize( true );
	}


	/**
	 * Returns the live object that adjustPreviewSize updates, not a copy.
	 */
	public DragConstraints getResizeConstraints() {
		return dragConstraints;
	}


	/**
	 * Gives this editor focus unless it is already the active part; without an active window, page
	 * or part it does nothing.
	 */
	public void activateIfNotActive() {
		IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if( activeWorkbenchWindow == null ) {
			return;
		}
		IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
		if( activePage == null ) {
			return;
		}
		IWorkbenchPart activePart = activePage.getActivePart();
		if( activePart == null ) {
			return;
		}
		
		if( !activePart.equals( codeEditor ) ) {
			codeEditor.setFocus();
		}
	}


	/**
	 * Only URL targets of workspace files are recorded; HTML targets and external files are
	 * skipped.
	 */
	public void trackNavigation() {
		IFile file = codeEditor.getAdapter( IFile.class );
		TargetURL url = getTargetURL();
		if( file != null && url != null && url.getType() == TargetURL.TargetType.URL) {
			TargetURLManager.getInstance().trackNavigation( file, url.getURL() );
		}
	}


	/**
	 * Clears the cache so the new fallback is picked up by getBestURL before the toggle is
	 * reconciled.
	 */
	public void fallbackURLConfigured(boolean layout) {
		cachedTargetURL = null;
		if( layout ) {
			adjustPreviewSize( true );
		}
		updateLivePreviewIcon();
	}


	/**
	 * Last-modified time comes from the file store; on error or a missing file no check job is
	 * scheduled. The system job runs 250 ms later in the background, off the UI thread.
	 */
	private void checkInstrumentationForLivePreview( CodeEditor codeEditor ) {
		IFile file = codeEditor.getAdapter( IFile.class );
		if( file != null ) {
			Long lastModified = null;
			try {
				IFileInfo fileInfo = EFS.getStore( file.getLocationURI() ).fetchInfo();
				if( fileInfo != null && fileInfo.exists() ) {
					lastModified = fileInfo.getLastModified();
				}
			} catch( Exception e ) {
				// ignore
			}
			if( lastModified != null ) {
				long modifiedAt = lastModified;
				Job job = new Job( "Check Injection" ) {
					@Override
					protected IStatus run( IProgressMonitor monitor ) {
						ProjectsResourceServlet.checkInjectionFor( file, modifiedAt );
						return Status.OK_STATUS;
					}
				};
				job.setSystem( true );
				job.schedule( 250 );
			}
			
			if( file.getName().toLowerCase().endsWith( ".md" ) && changeNotifier == null ) {
				changeNotifier = new ChangeNotifier( codeEditor, this );
			}
		}
	}

	/**
	 * Compares the previous cache with a fresh result and updates the toggle only when a non-null
	 * target differs; a target that becomes null does not update it.
	 */
	@Override
	public void providedUrlChangedFor( IResource resource ) {
		TargetURL was = cachedTargetURL;
		cachedTargetURL = null;
		TargetURL now = getBestURL();
		if( now != null && !now.equals( was ) ) {
			updateLivePreviewIcon();
		}
		
	}

	/**
	 * Clears the cached resource so the servlet serves the new content, then reloads the preview
	 * on the UI thread as after a save.
	 */
	public void fileContentChanged() {
		IFile file = codeEditor.getAdapter( IFile.class );
		if( file != null ) {
			ProjectsResourceServlet.clearCacheFor( file );
			Display.getDefault().asyncExec( () -> {
				editorSaved();
			});
		}
		
	}
	
	/**
	 * Applies the same file-name match as reloadOnSave. For WST servers the runnable runs on the
	 * UI thread once the file is synchronized; otherwise it runs at once on the caller's thread.
	 */
	private void runIfURLMatchesFile( Runnable runnable ) {
		
		IWorkbenchWindow window = codeEditor.getSite().getWorkbenchWindow();
		if( window == null ) {
			return;
		}
		
		TargetURL targetURL = getTargetURL();
		if( targetURL == null ) {
			return;
		}
		
		IFile file = codeEditor.getAdapter( IFile.class );
		
		String name = null;
		if( file != null ) {
			name = file.getName();
		} else {
			File osFile = codeEditor.getAdapter( File.class );
			if( osFile != null ) {
				name = osFile.getName();
			}
		}

		if( name != null && targetURL.urlEndsWith( name.toLowerCase() ) ) {
			ICodeServer server = targetURL.getServer();
			if( server instanceof WSTCodeServer ) {
				((WSTCodeServer) server).runWheninSynch( file, () -> {
					Display.getDefault().asyncExec( () -> {
						runnable.run();
					});
				});
			} else {
				runnable.run();
			}
		}
	
	}

	/**
	 * The target URL is read again when the runnable runs, so a target changed in the meantime is
	 * used.
	 */
	public void updateMarkDownPreview( final String content ) {
		runIfURLMatchesFile( () -> {
			IWorkbenchWindow window = codeEditor.getSite().getWorkbenchWindow();
			PreviewBrowserManager.INSTANCE.updateMarkDown( window, getTargetURL(), content );
		});
	}

	/**
	 * The line number is passed through unchanged to PreviewBrowserManager.scrollToLine for the
	 * current target.
	 */
	public void scrollToLine( final int line ) {
		runIfURLMatchesFile( () -> {
			IWorkbenchWindow window = codeEditor.getSite().getWorkbenchWindow();
			PreviewBrowserManager.INSTANCE.scrollToLine( window, getTargetURL(), line );
		});
	}
	
}
