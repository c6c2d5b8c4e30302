/*
 * Builds a promotional welcome page on top of an image-based welcome page base class. The left
 * column is a canvas that paints a bundled image with a yellow play icon; the icon grows on hover
 * and opens a web page when clicked. The right column holds a title, a scrollable list of feature
 * blurbs and a button bar with two links and a large yellow button. The base class drives
 * construction through createLeftColumn, createRightContent and createButtonBar. Subclasses swap
 * in their own text through getTitle and createScrollableContent. Every color, cursor, image and
 * font made here is passed to addResourceToDispose, so the base class owns their disposal.
 */
package com.privavik.eclipse.codetogether.ui.visuals.engagement;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.ui.visuals.CodeTogetherHook;
import com.privavik.eclipse.codetogether.utils.PlatformUIUtil;
import com.privavik.eclipse.theming.notifications.AbstractImageWelcomePage;
import com.privavik.eclipse.theming.notifications.FlatButton;
import com.privavik.eclipse.webicons.IconColor;
import com.privavik.eclipse.webicons.WebIcon;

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

public class CodeTogetherEngagePage extends AbstractImageWelcomePage  {
	/**
	 * Shared by the play icon and the button background; each constructor registers it (and the
	 * cursor) for disposal.
	 */
	Color yellowColor = new Color(Display.getDefault(), 219, 198, 0);
	Cursor handCursor = new Cursor(Display.getDefault(), SWT.CURSOR_HAND);
	
	@Override
	public String getImagePath() {
		return "images/codetogether-upsell.png";
	}
	
	/**
	 * Leaves fromGitStagingView false, so the button does not also run the start command.
	 */
	public CodeTogetherEngagePage() {
		addResourceToDispose(yellowColor);
		addResourceToDispose(handCursor);
	}

	public CodeTogetherEngagePage(boolean fromGitStagingView) {
		this.fromGitStagingView = fromGitStagingView;
		addResourceToDispose(yellowColor);
		addResourceToDispose(handCursor);
	}

	@Override
	protected int getRightHint() {
		return super.getRightHint();
	}

	@Override
	protected boolean addCloseButton() {
		return true;
	}

	/**
	 * Closing the page runs the start command whether or not fromGitStagingView is set.
	 */
	@Override
	public void onClose() {
		CodeTogetherHook.executeCommand("com.privavik.eclipse.codetogether.start"); //$NON-NLS-1$
	}
	
	/**
	 * Written only by the mouse-move listener and read by the paint listener to pick the small or
	 * large icon sizes.
	 */
	private boolean leftColumnHover;

	@Override
	public void createLeftColumn(Composite parent) {
		// The image is drawn unscaled, so the parent's height hint is set to the image height to
		// keep the whole picture visible. The parent's layout data must already be a GridData, or
		// the cast fails.
		Image image = ImageDescriptor.createFromURL(CodeTogetherCore.getDefault().getBundle().getEntry(getImagePath())).createImage();
		addResourceToDispose(image);
		GridData gridData = (GridData) parent.getLayoutData();
		gridData.heightHint = image.getBounds().height;

		final Canvas canvas = new Canvas(parent, SWT.DOUBLE_BUFFERED);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(canvas);
		// The icon is centred on the canvas. On a 400x300 canvas without hover, the circle's box
		// is at (150,100) with size 100 and the triangle is (185,120),(185,180),(225,150). With
		// hover, the box is at (140,90) with size 120 and the triangle is
		// (182,114),(182,186),(230,150).
		canvas.addPaintListener(e -> {
			GC gc = e.gc;
			gc.setAntialias(SWT.ON);
			gc.drawImage(image, 0, 0);
			
			gc.setForeground(yellowColor);
			gc.setBackground(yellowColor);
			gc.setLineWidth(6);
			
			Point parentSize = canvas.getSize();
			int iconSize = leftColumnHover ? 120 : 100;
			gc.drawOval(parentSize.x/2 - iconSize/2, parentSize.y/2 - iconSize/2, iconSize, iconSize);
			int left = leftColumnHover ? 18 : 15;
			int verticalIndent = leftColumnHover ? 36 : 30;
			int right = leftColumnHover ? 30 : 25;
			gc.fillPolygon(new int[] {
					parentSize.x/2 - left, parentSize.y/2 - verticalIndent,
					parentSize.x/2 - left, parentSize.y/2 + verticalIndent,
					parentSize.x/2 + right, parentSize.y/2
			});
		});
		// The page opens only when both press and release land inside the centred 100x100 square.
		// A release outside that square clears the flag without opening anything.
		canvas.addMouseListener(new MouseAdapter() {
			
			boolean clicking;
			
			@Override
			public void mouseUp(MouseEvent e) {
				if (clicking) { 
					clicking = false;
					Point parentSize = canvas.getSize();
					// The hit square stays 100x100 even while the hovered circle is drawn at 120,
					// so hover and click testing use the same area.
					Rectangle iconBounds = new Rectangle(parentSize.x/2 - 50, parentSize.y/2 - 50, 100, 100);
					if (iconBounds.contains(e.x, e.y)) {
						openURL("https://www.vendor.example/ZWuH/#playvideo"); //$NON-NLS-1$
					}
				}
			}
			
			@Override
			public void mouseDown(MouseEvent e) {
				Point parentSize = canvas.getSize();
				Rectangle iconBounds = new Rectangle(parentSize.x/2 - 50, parentSize.y/2 - 50, 100, 100);
				if (iconBounds.contains(e.x, e.y)) {
					clicking = true;
				}
			}
		});
		// The cursor changes and a repaint happens only when the pointer crosses the square's
		// edge, not on every move. Setting the cursor to null returns the canvas to the default
		// cursor.
		canvas.addMouseMoveListener(e -> {
			Point parentSize = canvas.getSize();
			Rectangle iconBounds = new Rectangle(parentSize.x/2 - 50, parentSize.y/2 - 50, 100, 100);
			if (iconBounds.contains(e.x, e.y)) {
				if (!leftColumnHover) {
					leftColumnHover = true;
					canvas.setCursor(handCursor);
					canvas.redraw();
				}
			} else {
				if (leftColumnHover) {
					leftColumnHover = false;
					canvas.setCursor(null);
					canvas.redraw();
				}
			}
		});
	}

	/**
	 * Overridden by subclasses to change the heading shown above the scrollable area.
	 */
	protected String getTitle() {
		return "Continue";
	}
	
	@Override
	public void createRightContent(Composite parent) {
		createTitle(parent, getTitle());

		Composite container = new Composite(parent, SWT.NONE);
        container.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
        // The 2-pixel bottom margin leaves room for the gray rule painted below.
        container.setLayout(GridLayoutFactory.fillDefaults().margins(0, 0).extendedMargins(0, 0, 0, 2).create());

        container.addPaintListener(new PaintListener() {
			
			@Override
			public void paintControl(PaintEvent e) {
				Point size = container.getSize();
				e.gc.setLineWidth(2);
				e.gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));
				// A 2-pixel line at size.y - 2 runs the full width along the bottom edge.
				e.gc.drawLine(0, size.y - 2, size.x, size.y - 2);
			}
		});
        
        final ScrolledComposite scrolledComposite = new ScrolledComposite(container, SWT.V_SCROLL);
        // Scrolls only vertically. The area asks for 350 pixels of width and grabs extra height.
        scrolledComposite.setLayoutData(GridDataFactory.fillDefaults().grab(false, true).hint(350, 100).create());
        
        final Composite scContent = new Composite(scrolledComposite, SWT.NONE);
		scContent.setLayout(GridLayoutFactory.fillDefaults().spacing(0, 10).margins(0, 0).create());
		scContent.setLayoutData(GridDataFactory.fillDefaults().hint(350, -1).create());
		
		scrolledComposite.setExpandVertical(true);
		scrolledComposite.setExpandHorizontal(true);
		
		Composite c = new Composite(scContent, SWT.NONE);
		c.setLayout(GridLayoutFactory.fillDefaults().spacing(2, 2).create());
		// Subtracting the scrollbar width keeps content from running under the bar; with a
		// 15-pixel bar the hint is 335.
		c.setLayoutData(GridDataFactory.fillDefaults().hint(350 - scrolledComposite.getVerticalBar().getSize().x, -1).create());
        createScrollableContent(scrolledComposite, c);
				
		// The minimum size is recomputed on every resize so that wrapped text height follows the
		// current width. It is also computed once before setContent, so the first layout already
		// has a size.
		scrolledComposite.addListener(SWT.Resize, event -> resizeSC(scrolledComposite, scContent));
		resizeSC(scrolledComposite, scContent);
		scrolledComposite.setContent(scContent);
	}

	/**
	 * Only the first feature passes first=true, which gives its title a larger top indent.
	 */
	protected void createScrollableContent(ScrolledComposite scrolledComposite, Composite c) {
		createHeader(c, "Live share this IDE and coding sessions.");
		
		createParagraph(c, "CodeTogether is now more robust and reliable across IDEs, especially in Eclipse! On top of that we have awesome new features:");
		
		createFeature(scrolledComposite, c, true, "Shared Local Web Servers", "Share your web app during development for quick feedback-even before pushing your code to Git or publishing the app to your production server. End-to-end encryption keeps your code safe.");
		
		createFeature(scrolledComposite, c, false, "Shared Terminals && Consoles", "Up your collab game by letting teammates observe commands executed in the host IDE and view output of programs and unit tests. The host controls who can see these views, and can limit terminal access to read-only.");
		
		createFeature(scrolledComposite, c, false, "CodeTogether for Teams", "Create your team to unlock organic collaboration with team-centric flows and visualizations. Easily see which teammates are online, and join a running session or invite others to join you with a click of the mouse.");
		
		createFeature(scrolledComposite, c, false, "Enhanced Language Smarts", "Call & type hierarchies, quick outlines, reference & usage searches, go to implementation, etc.-these capabilities are now available in all clients. Accessible in your IDE via familiar menus and shortcuts, and even when you join from a browser.");

		createFeature(scrolledComposite, c, false, "Join from Any IDE", "No need for vendor lock-in with CodeTogether! Collaborate across Eclipse, VS Code, IntelliJ, and IDEs based on them-even if everyone uses a different version, or even a different IDE.");
	}
	
	/**
	 * Draws an optional border and centres the text. For example, a 200x50 button with text
	 * measured at 80x20 draws the text at (60,15).
	 */
	private class CustomFlatButton extends FlatButton {

		public CustomFlatButton(String text, Composite parent, int style) {
			super(text, parent, style);
		}

		@Override
		protected void onPaint(PaintEvent e) {
			Rectangle buttonBounds = getClientArea();
			GC gc = e.gc;
			gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_BORDER));
			gc.setLineWidth(1);
			if (borderVisible) {
				gc.drawRectangle(0, 0, buttonBounds.width - 1, buttonBounds.height - 1);
			}

			gc.setTextAntialias(SWT.ON);
			gc.setForeground(getForeground());
			Point textExtent = gc.textExtent(text);
			int textWidth = textExtent.x;
			int textHeight = textExtent.y;
			int textX = buttonBounds.width / 2 - textWidth / 2;
			int textY = buttonBounds.height / 2 - textHeight / 2;
			
			gc.setFont(getFont());
			gc.drawText(text, textX, textY, true);
		}
	}
	
	@Override
	public void createButtonBar(Composite parent) {
		Composite buttonBarComposite = new Composite(parent, SWT.NONE);
		// Two columns: the links grab spare width on the left, and the button sits at the bottom
		// right.
		buttonBarComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).spacing(10, 0).margins(0, 0).extendedMargins(0,0,10,0).create());
		buttonBarComposite.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
		
		//small links
		Composite c = new Composite(buttonBarComposite, SWT.NONE);
		c.setLayout(GridLayoutFactory.fillDefaults().spacing(6, 6).margins(0, 0).create());
		GridDataFactory.fillDefaults().grab(true, false).applyTo(c);
		createLink(c, loadImage("ionicons:plus", IconColor.blue, 16), //$NON-NLS-1$ 
				"<a>Start your Team</a> now for even more.", new Runnable() {//$NON-NLS-1$ 
			@Override
			public void run() {
				openURL("https://www.vendor.example/team/start/?utm_source=devstyle&utm_medium=inproduct&utm_campaign=vendor");
			}
		});
		createLink(c, loadImage("fontawesome:info-circle", IconColor.blue, 16), //$NON-NLS-1$ 
				"<a>Learn More</a> about CodeTogether.", new Runnable() {//$NON-NLS-1$ 
			@Override
			public void run() {
				openURL("https://www.vendor.example/?utm_source=devstyle&utm_medium=inproduct&utm_campaign=vendor");
			}
		});
		
		//link button
		next = new CustomFlatButton(getNextButtonText(), buttonBarComposite, SWT.NONE);
		next.setBorderVisible(false);
		FontData[] fontData = next.getFont().getFontData();
		Font font = new Font(Display.getDefault(), fontData[0].getName(), fontData[0].getHeight() + 10, fontData[0].getStyle() | SWT.BOLD);
		addResourceToDispose(font);
		next.setFont(font);
		next.setCursor(handCursor);
		// An RGB(1,1,1) near-black color, used for the button text on the yellow background.
		Color grayColor = new Color(Display.getDefault(),1,1,1);
		addResourceToDispose(grayColor);
		next.setBackground(yellowColor);
		next.setForeground(grayColor);
		next.setExtraHeigh(getButtonExtraHeigh());
		next.setLayoutData(GridDataFactory.swtDefaults().grab(false, false)
				.align(SWT.END, SWT.END).create());
		next.setFont(controller.getDialogFont());
		// On release, nextPressed runs first; the start command follows only for pages built with
		// fromGitStagingView set.
		next.addMouseListener(new MouseAdapter() {
			
			@Override
			public void mouseUp(MouseEvent e) {
				nextPressed();
				if (fromGitStagingView) {
					executeCommand("com.privavik.eclipse.codetogether.start");
				}
			}
		});
	}

	@Override
	public String getNextButtonText() {
		return "Try It Now";
	}

	protected boolean fromGitStagingView;

	/**
	 * Looks up the handler service from the active part's site. Any exception thrown while
	 * resolving or executing the command is logged and not passed to the caller.
	 */
	public void executeCommand(String commandId) {
		try {
			IHandlerService handlerService = PlatformUIUtil.getActivePage().getActivePart().getSite().getService(IHandlerService.class); 
			handlerService.executeCommand(commandId, null);
		} catch (Exception ex) {
			CodeTogetherCore.log(ex);
		}
	}
	
	/**
	 * The created image is registered for disposal, so callers must not dispose it themselves.
	 */
	private Image loadImage(String iconId, IconColor color, int size) {
		Image image = WebIcon.lookupByID(iconId, false).createImage(color, size);
		addResourceToDispose(image);
		return image;
	}
	
	/**
	 * The title row gets an 8-pixel top indent when first is true and 4 otherwise. The paragraph
	 * is indented 17 pixels, and the same 17 is removed from its width. With a 15-pixel scrollbar,
	 * the hint goes 335 to 318, so the right edge stays at 335.
	 */
	protected void createFeature(final ScrolledComposite scrolledComposite, Composite c, boolean first, String title, String description) {
		
		createWebFontLabel(c, title, "materialdesign:arrow-right-drop-circle-outline", 
				IconColor.blue, getController().getBoldDialogFont(), 14, 14, GridDataFactory.swtDefaults().indent(0, first ? 8 : 4));
		 Label p = createParagraph(c, description);
		 p.setLayoutData(GridDataFactory.swtDefaults().hint(350 - scrolledComposite.getVerticalBar().getSize().x, -1).create());
		 // Relies on the layout data set on the previous line being a GridData.
		 GridData gd = (GridData) p.getLayoutData();
		 gd.horizontalIndent = 17;
		 gd.widthHint -= 17;
	}
	
	/**
	 * Measures the content at the current client width and adds 10 pixels of slack to the height.
	 * Content 480 high becomes a minimum height of 490, so the last line is never flush with the
	 * bottom.
	 */
	public void resizeSC(ScrolledComposite scrolledComposite, Composite c1) {
		int width = scrolledComposite.getClientArea().width;
        Point size = c1.computeSize(width, SWT.DEFAULT);
        size.y += 10;
        scrolledComposite.setMinSize(size);
	}
	
	@Override
	protected boolean hasBack() {
		return false;
	}
}
