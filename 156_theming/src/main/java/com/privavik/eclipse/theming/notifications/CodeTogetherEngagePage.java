/*
 * Builds a welcome page that promotes CodeTogether. The left column is an image overlaid with a
 * drawn play button that opens a video page. The right column has a title and a scrollable list of
 * features, and a button bar holds two links and a large action button. The action button either
 * starts CodeTogether or installs it, depending on whether its bundle is present and at least
 * version 4.1.0. Subclasses change the page by overriding getTitle, createScrollableContent and
 * getTrackableURLSuffix. Colors, the cursor, fonts and images created here are passed to
 * addResourceToDispose so the base page can release them.
 */
package com.privavik.eclipse.theming.notifications;

import com.privavik.eclipse.code.core.common.PrivavikProduct;
import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.theming.core.ThemingCorePlugin;
import com.privavik.eclipse.theming.ui.internal.ThemingActivator;
import com.privavik.eclipse.theming.ui.monitor.DevStyleThemeUsageMetricsProvider;
import com.privavik.eclipse.theming.ui.welcome.MarketplaceInstaller;
import com.privavik.eclipse.webicons.IconColor;
import com.privavik.eclipse.webicons.WebIcon;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.text.MessageFormat;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.handlers.IHandlerService;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

@SuppressWarnings( { "restriction" } )
public class CodeTogetherEngagePage extends AbstractImageWelcomePage {

	// Resolved against the ThemingActivator bundle in createLeftColumn; the image's height also
	// sets the column height.
	public String getImagePath() {
		return "images/codetogether-upsell.png";
	}

	// Changes the action button's text and its behaviour when CodeTogether is outdated. The
	// no-argument constructor leaves it false.
	protected boolean fromGitStagingView;

	public CodeTogetherEngagePage() {
		// Field initializers run before the constructor body, so both resources already exist when
		// they are registered for disposal.
		addResourceToDispose( yellowColor );
		addResourceToDispose( handCursor );
	}

	public CodeTogetherEngagePage( boolean fromGitStagingView ) {
		this.fromGitStagingView = fromGitStagingView;
		addResourceToDispose( yellowColor );
		addResourceToDispose( handCursor );
	}

	@Override
	protected int getRightHint() {
		return super.getRightHint();
	}

	protected boolean addCloseButton() {
		return true;
	}

	protected String getTrackableURLSuffix() {
		return "?utm_source=devstyle&utm_medium=inproduct&utm_campaign=dscteng";
	}

	// Shared by the play icon and the action button background.
	Color yellowColor = new Color( Display.getDefault(), 0xdb, 0xc6, 0x00 );

	Cursor handCursor = new Cursor( Display.getDefault(), SWT.CURSOR_HAND );

	@Override
	public void createLeftColumn( Composite parent ) {
		Image image = ImageDescriptor.createFromURL(
				ThemingActivator.getDefault().getBundle().getEntry( getImagePath() ) )
				.createImage();
		addResourceToDispose( image );
		GridData gridData = (GridData) parent.getLayoutData();
		// The parent's height hint is set to the image height so the column is sized to show the
		// whole picture.
		gridData.heightHint = image.getBounds().height;

		// the canvas where the button is drawn
		Canvas canvas = new Canvas( parent, SWT.DOUBLE_BUFFERED );
		GridDataFactory.fillDefaults().align( SWT.FILL, SWT.FILL ).grab( true, true )
				.applyTo( canvas );
		// The image is drawn at the origin, then a yellow ring and a filled triangle centred on
		// the canvas, both larger while the pointer hovers. For example, a 400x300 canvas without
		// hover gives a ring at (150,100) of size 100 and a triangle at (185,120), (185,180) and
		// (225,150).
		canvas.addPaintListener( e -> {
			final GC gc = e.gc;
			gc.setAntialias( SWT.ON );
			gc.drawImage( image, 0, 0 );
			gc.setForeground( yellowColor );
			gc.setBackground( yellowColor );
			gc.setLineWidth( 6 );

			Point parentSize = canvas.getSize();
			int iconSize = leftColumnHover ? 120 : 100;
			gc.drawOval( parentSize.x / 2 - iconSize / 2,
					parentSize.y / 2 - iconSize / 2, iconSize, iconSize );

			int left = leftColumnHover ? 18 : 15;
			int vertical = leftColumnHover ? 36 : 30;
			int right = leftColumnHover ? 30 : 25;

			gc.fillPolygon( new int[] { parentSize.x / 2 - left,
					parentSize.y / 2 - vertical, parentSize.x / 2 - left,
					parentSize.y / 2 + vertical, parentSize.x / 2 + right,
					parentSize.y / 2 } );
		} );

		// A click counts only when both press and release fall inside the fixed 100x100 square at
		// the centre. The enlarged hover drawing does not widen this hit area.
		canvas.addMouseListener( new MouseAdapter() {
			boolean clicking;

			@Override
			public void mouseUp( MouseEvent e ) {
				if( clicking ) {
					// The flag is cleared on every release, so a press inside followed by a
					// release outside does not carry over to the next click.
					clicking = false;
					Point parentSize = canvas.getSize();
					Rectangle iconBounds = new Rectangle( parentSize.x / 2 - 50,
							parentSize.y / 2 - 50, 100, 100 );
					if( iconBounds.contains( e.x, e.y ) ) {
						openURL(
								"https://www.codetogether.com/" + getTrackableURLSuffix() + "#playvideo" );
					}
				}
			}

			@Override
			public void mouseDown( MouseEvent e ) {
				Point parentSize = canvas.getSize();
				Rectangle iconBounds = new Rectangle( parentSize.x / 2 - 50,
						parentSize.y / 2 - 50, 100, 100 );
				if( iconBounds.contains( e.x, e.y ) ) {
					clicking = true;
				}
			}
		} );

		// Uses the same centred square as the click test. Cursor and redraw change only when the
		// hover state flips, so moving within the square does not repaint on every event.
		canvas.addMouseMoveListener( e -> {
			Point parentSize = canvas.getSize();
			Rectangle iconBounds = new Rectangle( parentSize.x / 2 - 50,
					parentSize.y / 2 - 50, 100, 100 );
			if( iconBounds.contains( e.x, e.y ) ) {
				if( !leftColumnHover ) {
					leftColumnHover = true;
					canvas.setCursor( handCursor );
					canvas.redraw();
				}
			} else {
				if( leftColumnHover ) {
					leftColumnHover = false;
					canvas.setCursor( null );
					canvas.redraw();
				}
			}
		} );
	}

	// Shared between the move listener, which sets it, and the paint listener, which reads it to
	// choose the drawn sizes.
	private boolean leftColumnHover;

	@Override
	public void createRightContent( Composite parent ) {

		createTitle( parent, getTitle() );

		Composite container = new Composite( parent, SWT.NONE );
		container
				.setLayoutData( GridDataFactory.fillDefaults().grab( true, true ).create() );
		// The 2-pixel bottom margin leaves room for the separator line that the paint listener
		// draws at size.y - 2.
		container.setLayout( GridLayoutFactory.fillDefaults().margins( 0, 0 )
				.extendedMargins( 0, 0, 0, 2 ).create() );
		container.addPaintListener( new PaintListener() {
			@Override
			public void paintControl( PaintEvent e ) {
				Point size = container.getSize();
				e.gc.setLineWidth( 2 );
				e.gc.setForeground( Display.getCurrent().getSystemColor( SWT.COLOR_GRAY ) );
				e.gc.drawLine( 0, size.y - 2, size.x, size.y - 2 );
			}
		} );

		final ScrolledComposite scrolledComposite = new ScrolledComposite( container,
				SWT.V_SCROLL );
		scrolledComposite.setLayoutData(
				GridDataFactory.fillDefaults().grab( false, true ).hint( 350, 100 )
						.create() );
		Composite scContent = new Composite( scrolledComposite, SWT.NONE );
		scContent.setLayout(
				GridLayoutFactory.fillDefaults().spacing( 0, 10 ).margins( 0, 0 )
						.create() );
		scContent
				.setLayoutData( GridDataFactory.fillDefaults().hint( 350, SWT.DEFAULT ).create() );
		scrolledComposite.setExpandVertical( true );
		scrolledComposite.setExpandHorizontal( true );

		Composite c = new Composite( scContent, SWT.NONE );
		c.setLayout( GridLayoutFactory.fillDefaults().spacing( 2, 2 ).create() );
		// The width hint subtracts the vertical scroll bar's width so the content fits beside the
		// bar inside the 350-pixel scroll area.
		c.setLayoutData( GridDataFactory.fillDefaults()
				.hint( 350 - scrolledComposite.getVerticalBar().getSize().x, -1 )
				.create() );
		// Content is added before the first resizeSC call so the computed minimum size includes
		// it.
		createScrollableContent( scrolledComposite, c );

		// Recomputes the minimum size on every resize because wrapped text height depends on the
		// current client width.
		scrolledComposite.addListener( SWT.Resize, event -> {
			resizeSC( scrolledComposite, scContent );
		} );
		resizeSC( scrolledComposite, scContent );
		scrolledComposite.setContent( scContent );
	}

	protected String getTitle() {
		return "CodeTogether Leveled Up!";
	}

	protected void createScrollableContent( final ScrolledComposite scrolledComposite,
			Composite c ) {
		createHeader( c, "Live share this IDE and coding sessions." );

		createParagraph( c, MessageFormat.format(
				"CodeTogether is now more robust and reliable across IDEs, especially in Eclipse! On top of that we have awesome new features:",
				productName ) );

		// Only the first feature passes true, which gives it an 8-pixel top indent instead of 4.
		createFeature( scrolledComposite, c, true,
				"Shared Local Web Servers", "Share your web app during development for quick feedback-even before pushing your code to Git or publishing the app to your production server. End-to-end encryption keeps your code safe." );

		createFeature( scrolledComposite, c, false,
				"Shared Terminals && Consoles", "Up your collab game by letting teammates observe commands executed in the host IDE and view output of programs and unit tests. The host controls who can see these views, and can limit terminal access to read-only." );
		createFeature( scrolledComposite, c, false,
				"CodeTogether for Teams", "Create your team to unlock organic collaboration with team-centric flows and visualizations. Easily see which teammates are online, and join a running session or invite others to join you with a click of the mouse." );

		createFeature( scrolledComposite, c, false,
				"Enhanced Language Smarts", "Call & type hierarchies, quick outlines, reference & usage searches, go to implementation, etc.-these capabilities are now available in all clients. Accessible in your IDE via familiar menus and shortcuts, and even when you join from a browser." );

		createFeature( scrolledComposite, c, false,
				"Join from Any IDE", "No need for vendor lock-in with CodeTogether! Collaborate across Eclipse, VS Code, IntelliJ, and IDEs based on them-even if everyone uses a different version, or even a different IDE." );
	}

	public void createButtonBar( Composite parent ) {

		Composite buttonBarComposite = new Composite( parent, SWT.NONE );
		buttonBarComposite.setLayout( GridLayoutFactory.fillDefaults().numColumns( 2 )
				.spacing( 10, 0 ).margins( 0, 0 ).extendedMargins( 0, 0, 10, 0 )
				.create() );
		buttonBarComposite.setLayoutData( GridDataFactory.fillDefaults()
				.align( SWT.FILL, SWT.FILL ).grab( true, false ).create() );

		Composite c = new Composite( buttonBarComposite, SWT.NONE );
		c.setLayout(
				GridLayoutFactory.fillDefaults().spacing( 6, 6 ).margins( 0, 0 ).create() );
		GridDataFactory.fillDefaults().grab( true, false ).applyTo( c );

		createLink( c, loadImage( "ionicons:plus", IconColor.blue, 16 ),
				"<a>Start your Team</a> now for even more.", new Runnable() {
					@Override
					public void run() {
						openURL(
								"https://www.codetogether.com/team/start/" + getTrackableURLSuffix() );
					}
				} );

		createLink( c, loadImage( "fontawesome:info-circle", IconColor.blue, 16 ),
				"<a>Learn More</a> about CodeTogether.", new Runnable() {
					@Override
					public void run() {
						openURL( "https://www.codetogether.com/" + getTrackableURLSuffix() );
					}
				} );

		// The button label comes from getNextButtonText, so it matches the action chosen in the
		// mouse listener below.
		next = new CustomFlatButton( getNextButtonText(), buttonBarComposite, SWT.NONE );
		next.setBorderVisible( false );
		FontData[] fontData = next.getFont().getFontData();
		Font font = new Font( Display.getDefault(), fontData[0].getName(),
				fontData[0].getHeight() + 10, fontData[0].getStyle() | SWT.BOLD );
		addResourceToDispose( font );
		next.setFont( font );
		next.setCursor( handCursor );

		// Near-black text on the yellow background.
		Color grayColor = new Color( Display.getDefault(), 0x01, 0x01, 0x01 );
		addResourceToDispose( grayColor );
		next.setBackground( yellowColor );
		next.setForeground( grayColor );
		next.setExtraHeigh( getButtonExtraHeigh() );
		next.setLayoutData( GridDataFactory.swtDefaults().grab( false, false )
				.align( SWT.END, SWT.END ).create() );
		next.setFont( controller.getDialogFont() );

		next.addMouseListener( new MouseAdapter() {
			@Override
			public void mouseUp( MouseEvent e ) {
				nextPressed();
				// Starts CodeTogether when it is installed and either current or opened from the
				// Git staging view; otherwise it installs. An installed but outdated bundle
				// outside the staging view therefore goes through installCodeTogether, which acts
				// as the update.
				if( isCTInstalled() && ( !shouldUpdate() || fromGitStagingView ) ) {
					executeCommand( "com.privavik.eclipse.codetogether.start" );
				} else {
					installCodeTogether();
				}
			}
		} );
	}

	@Override
	public String getNextButtonText() {
		// For example, bundle version 4.0.5 gives "Update Now" normally but "Try It Now" from the
		// Git staging view, and an absent bundle gives "Install Now".
		if( shouldUpdate() && !fromGitStagingView ) {
			return "Update Now" ;
		} else if( isCTInstalled() ) {
			return "Try It Now";
		}
		return "Install Now";
	}

	// Returns true only when the bundle exists and its version is below 4.1.0. A missing bundle
	// returns false, so callers also check isCTInstalled.
	protected boolean shouldUpdate() {
		Bundle codeTogetherBundle = Platform
				.getBundle( "com.privavik.eclipse.codetogether.ui" );
		if( codeTogetherBundle != null ) {
			Version version = codeTogetherBundle.getVersion();
			Version toCopareAgainst = new Version( "4.1.0" );
			if( version.compareTo( toCopareAgainst ) < 0 ) {
				return true;
			}
		}
		return false;
	}

	protected boolean isCTInstalled() {
		if( Platform.getBundle( "com.privavik.eclipse.codetogether.ui" ) != null ) {
			return true;
		}
		return false;
	}

	/**
	 * Executes the specified command using the active part's handler service
	 */
	public void executeCommand( String commandId ) {
		// Any exception while looking up the active part's handler service or running the command
		// is logged rather than passed to the caller.
		try {
			IHandlerService service = PlatformUIUtil.getActivePage().getActivePart()
					.getSite().getService( IHandlerService.class );
			service.executeCommand( commandId, null );
		} catch( Exception e ) {
			ThemingCorePlugin.getDefault().log( e );
		}
	}

	// The created image is registered for disposal with the page, so callers must not dispose it
	// themselves.
	private Image loadImage( String iconId, IconColor color, int size ) {
		Image image = WebIcon.lookupByID( iconId, false ).createImage( color, size );
		addResourceToDispose( image );
		return image;
	}

	protected void installCodeTogether() {
		// The counter is incremented before a route is chosen, so it counts attempts even when no
		// installer is available.
		DevStyleThemeUsageMetricsProvider.incrementMetricsCounter(
				DevStyleThemeUsageMetricsProvider.PATH_INSTALL_CODETOGETHER_FROM_DEVSTYLE_COUNT );
		// Three routes are tried in order: the dashboard's static installer for the MyEclipse
		// product, the Marketplace client when its bundle is present, and otherwise the evergreen
		// P2Installer. Each is reached only through bundle lookup or reflection. If none applies,
		// nothing beyond the counter happens.
		if( PrivavikProduct
				.getCurrentProduct() == PrivavikProduct.MYECLIPSE ) {
			Bundle dashboardBundle = Platform.getBundle( "com.privavik.eclipse.dashboard" );
			if( dashboardBundle != null ) {
				try {
					Class<?> GettingStartedContent = dashboardBundle.loadClass(
							"com.privavik.eclipse.dashboard.ui.editor.GettingStartedContent" );
					Method method = GettingStartedContent
							.getDeclaredMethod( "installCodeTogether" );
					// A null receiver works only because installCodeTogether is looked up as a
					// static method here.
					method.invoke( null );
				} catch( Exception ex ) {
					ThemingCorePlugin.getDefault().log( ex );
				}
			}
		} else if( Platform.getBundle( "org.eclipse.epp.mpc.ui" ) != null ) {
			MarketplaceInstaller marketplaceInstaller = new MarketplaceInstaller(
					Display.getDefault(), "5012014",
					"com.privavik.eclipse.codetogether.feature",
					"https://www.codetogether.com/updates/ci/" );
			marketplaceInstaller.install();
		} else {
			Bundle evergreenBundle = Platform
					.getBundle( "com.privavik.eclipse.webclipse.evergreen" );
			if( evergreenBundle != null ) {
				try {
					Class<?> p2Installer = evergreenBundle.loadClass(
							"com.privavik.eclipse.webclipse.evergreen.p2.P2Installer" );
					Constructor<?> cosntructor = p2Installer.getConstructor( String.class,
							String.class );
					Object instance = cosntructor.newInstance(
							"com.privavik.eclipse.codetogether.feature",
							"https://www.codetogether.com/updates/ci/" );
					Method method = p2Installer.getDeclaredMethod( "performInstall" );
					// getDeclaredMethod can return a non-public method, and setAccessible lets it
					// be invoked from outside its class.
					method.setAccessible( true );
					method.invoke( instance );
				} catch( Exception ex ) {
					ThemingCorePlugin.getDefault().log( ex );
				}
			}
		}
	}

	// Adds a titled entry with an icon and its description indented under the title. The width is
	// 350 minus the scroll bar width, minus 17 more for the indent, so the right edge stays
	// aligned; for example, a 15-pixel bar gives 335 and then 318.
	protected void createFeature( ScrolledComposite scrolledComposite, Composite c,
			boolean first, String title, String description ) {
		createWebFontLabel( c, title, "materialdesign:arrow-right-drop-circle-outline",
				IconColor.blue, getController().getBoldDialogFont(), 14, 14,
				GridDataFactory.swtDefaults().indent( 0, first ? 8 : 4 ) );

		Label p = createParagraph( c, description );
		p.setLayoutData( GridDataFactory.swtDefaults()
				.hint( 350 - scrolledComposite.getVerticalBar().getSize().x, -1 )
				.create() );
		GridData gd = (GridData) p.getLayoutData();
		gd.horizontalIndent = 17;
		gd.widthHint -= 17;
	}

	public void resizeSC( ScrolledComposite scrolledComposite, Composite content ) {
		int width = scrolledComposite.getClientArea().width;
		Point size = content.computeSize( width, SWT.DEFAULT );
		// Adds 10 pixels of slack to the computed height. With expand enabled, the vertical bar
		// appears only when the client area is shorter than this minimum.
		size.y += 10;
		scrolledComposite.setMinSize( size );
	}

	@Override
	protected boolean hasBack() {
		return false;
	}

	// Paints only an optional one-pixel border and the text centred in the client area, on
	// whatever background the control already has.
	private class CustomFlatButton extends FlatButton {

		public CustomFlatButton( String text, Composite parent, int style ) {
			super( text, parent, style );
		}

		protected void onPaint( PaintEvent e ) {
			final Rectangle buttonBounds = getClientArea();
			GC gc = e.gc;
			gc.setBackground( getDisplay().getSystemColor( SWT.COLOR_WIDGET_BORDER ) );
			gc.setLineWidth( 1 );
			if( borderVisible ) {
				gc.drawRectangle( 0, 0, buttonBounds.width - 1, buttonBounds.height - 1 );
			}
			gc.setTextAntialias( SWT.ON );
			gc.setForeground( getForeground() );
			Point textExtent = gc.textExtent( text );
			int textWidth = textExtent.x;
			int textHeight = textExtent.y;
			// For example, a 120-pixel-wide button with 60-pixel-wide text gives textX = 60 - 30 =
			// 30.
			int textX = ( ( buttonBounds.width / 2 ) - ( textWidth / 2 ) );
			int textY = ( ( buttonBounds.height / 2 ) - ( textHeight / 2 ) );
			gc.setFont( getFont() );
			gc.drawText( text, textX, textY, true );
		}
	}
}
