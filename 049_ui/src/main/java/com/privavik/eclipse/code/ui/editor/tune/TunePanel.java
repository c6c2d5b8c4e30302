/*
 * Floats a small tab over the bottom-right corner of an editor in its own trimless child shell.
 * Clicking the tab expands it into a full-width panel whose content a subclass builds. The
 * constructor attaches a listener to the editor composite and its shell, so any move or resize
 * re-runs updateLocation. Disposing the editor composite disposes the panel. Subclasses must call
 * createControl(shell) before setExpanded or updateLocation, because both use the tab widgets it
 * creates. Expanding relies on createContent assigning contentComposite.
 */
package com.privavik.eclipse.code.ui.editor.tune;

import com.privavik.eclipse.code.common.util.PlatformUtil;
import com.privavik.eclipse.code.ui.common.PlatformUIUtil;
import com.privavik.eclipse.code.ui.editor.CodeEditor;
import com.privavik.eclipse.code.ui.preferences.ColorHelper;
import com.privavik.eclipse.code.ui.problem.BuildControlPanel;
import com.privavik.eclipse.code.ui.problem.BuildTasksEditorMonitor;
import com.privavik.eclipse.code.webicons.IconColor;
import com.privavik.eclipse.code.webicons.WebIcon;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.osgi.framework.Version;

public abstract class TunePanel {

	protected static final boolean RUNNING_ON_MAC = "macosx".equals(Platform.getOS());
	
	/**
	 * True when the org.eclipse.platform bundle version is below 4.8.0; it is evaluated once, when
	 * the class loads.
	 */
	protected static final boolean ECLIPSE_OXYGEN_OR_LOWER = Platform
			.getBundle("org.eclipse.platform").getVersion().compareTo(Version.parseVersion("4.8.0")) < 0;
	
	/**
	 * Pixel gap between the collapsed tab and the editor's right edge; setExpanded also uses it as
	 * the tab container's horizontal margin while expanded.
	 */
	protected static final int TAB_RIGHT_MARGIN = 80;

	/**
	 * Paint listener base that sets up the pen before a subclass draws: gray unless borderColor
	 * was set, and fully opaque. paintLine then only has to draw the shape.
	 */
	protected abstract class BorderPainter implements PaintListener {

		Color borderColor;

		protected abstract void paintLine(GC gc);

		public void paintControl(PaintEvent e) {
			if (borderColor == null) {
				borderColor = e.display.getSystemColor(SWT.COLOR_GRAY);
			}
			e.gc.setAlpha(0xFF);
			e.gc.setForeground(borderColor);
			paintLine(e.gc);
		}
	}

	protected final Shell shell;
	protected Color blockColor;
	protected Composite mainComposite;
	protected Composite tabComposite;
	protected Image collapseImage;
	protected Image expandImage;
	protected Composite editorComposite;
	protected Region region;
	protected boolean expanded = false;
	protected ImageHyperlink iconLink;
	protected GridLayout tabContainerLayout;
	protected Composite contentComposite;
	protected IFile file;
	protected StyledText styledText = null;
	private CodeEditor editor;
	private PanelListener panelListener;
	/**
	 * True only when getEditorBackground allocated blockColor itself; dispose frees the color only
	 * in that case, since widget and system colors are not owned here.
	 */
	private boolean ownsBlockColor = false;

	public TunePanel(CodeEditor editor, IFile file) {
		this.file = file;
		this.editor = editor;

		styledText = editor.getStyledText();
		this.blockColor = getEditorBackground();
		/*
		 * If we get a composite from the editor, it is used to compute the width and
		 * location of the panel.
		 * 
		 * If not, the parent widget is used.
		 */
		Control control = editor.getAdapter(Control.class);
		// The StyledText itself is the anchor only when it is the adapted control and has the
		// scrolling fixes; otherwise its parent composite is the one measured.
		if (control != null) {
			if (control instanceof StyledText && PlatformUIUtil.doesStyledTextHaveScrollingFixes()) 
				editorComposite = styledText;
			if (editorComposite == null) {
				editorComposite = control.getParent();
			}
		}

		// One listener covers the editor composite and its shell, so moving or resizing either one
		// repositions the panel, and disposing the editor composite disposes the panel.
		PanelListener listener = new PanelListener();
		panelListener = listener;
		editorComposite.addControlListener(listener);
		editorComposite.addDisposeListener(listener);
		editorComposite.getShell().addControlListener(listener);

		// The panel is a separate trimless shell owned by the editor's shell, floated over the
		// editor rather than laid out inside it.
		shell = new Shell(editorComposite.getShell(), SWT.NO_TRIM);
		shell.setBackground(blockColor);
		shell.setData("skip.css.background", "true"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Prefers the text editor background from instance preferences and allocates a new Color from
	 * its string form. Otherwise it borrows the StyledText background, and failing that, the
	 * system widget background.
	 */
	private Color getEditorBackground() {
		String colorPref = InstanceScope.INSTANCE.getNode("org.eclipse.ui.editors").get("AbstractTextEditor.Color.Background", null);
		if (colorPref != null) {
			ownsBlockColor = true;
			return new Color(Display.getDefault(), ColorHelper.toRGBfromString(colorPref));
		}
		if (styledText != null) {
			return styledText.getBackground();
		}
        return Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
	}

	/**
	 * Recomputes the shell's bounds and shape from the editor's current size and screen position,
	 * and reads expanded, so callers set that first. Collapsed example: editor at display
	 * (100,200), size 800x600, tab 120x20, no bars or margin gives x = 100+800-80-120 = 700 and y
	 * = 200+600-20 = 780, so the bounds are (700,780,120,20).
	 */
	protected void updateLocation() {
		if (mainComposite != null && mainComposite.isDisposed()) {
			return;
		}

		// The previous region is released before a new one is built on each call, so only one
		// stays allocated.
		if (region != null && !region.isDisposed()) {
			region.dispose();
		}

		int hBarHeight = 0;
		int vBarWidth = 0;
		
		// Scroll bar sizes are subtracted only on Windows without the dev style theme, which keeps
		// the panel above the horizontal bar and left of the vertical bar.
		if (!PlatformUIUtil.isDevStyleInUse() && PlatformUtil.isWindowsPlatform() ) {
			ScrollBar hBar = styledText.getHorizontalBar();
			if (hBar != null && hBar.isVisible()) {
				hBarHeight = hBar.getSize().y;
			}
			ScrollBar vBar = styledText.getVerticalBar();
			if (vBar != null && vBar.isVisible()) {
				vBarWidth = vBar.getSize().x;
			}
		}

		int fixedBottomMargin = 0;
		// On Windows with no horizontal bar and a StyledText lacking the scrolling fixes, the
		// panel is lifted a fixed 6 pixels off the bottom edge.
		if (PlatformUtil.isWindowsPlatform() && hBarHeight == 0 && !PlatformUIUtil.doesStyledTextHaveScrollingFixes()) {
			fixedBottomMargin = 6;
		}

		region = new Region();
		Point editorSize = editorComposite.getSize();
		Point contentSize;
		// When collapsed, only the tab's preferred size counts; when expanded, the height of the
		// whole content is computed for the editor's width.
		if (!expanded) {
			contentSize = tabComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		} else {
			contentSize = mainComposite.computeSize(editorSize.x, SWT.DEFAULT);
		}

		Point editorOffset = editorComposite.toDisplay(0, 0);

		int offsetX = editorOffset.x;
		int width = editorSize.x - vBarWidth;
		if (!expanded) {
			width = contentSize.x;
			offsetX = editorOffset.x + editorSize.x - TAB_RIGHT_MARGIN - width;
		}

		Rectangle bounds;
		
		bounds = new Rectangle(offsetX,
				editorOffset.y + editorSize.y - contentSize.y - hBarHeight - fixedBottomMargin, width, contentSize.y);
		
		shell.setBounds(bounds);
		shell.layout(true, true);

		Rectangle tabBounds = tabComposite.getBounds();

		// When expanded, the shell is clipped to the tab plus the full-width body below it, so the
		// strip beside the tab does not cover the editor; when collapsed, the whole small shell
		// shows.
		if (expanded) {
			region.add(tabBounds);
			region.add(0, tabBounds.height, editorSize.x - vBarWidth, contentSize.y - tabBounds.height);
			shell.setRegion(region);
		} else {
			shell.setRegion(null);
		}

		// The collapsed tab is drawn more translucent than the expanded panel.
		if (expanded) {
			shell.setAlpha(250);
		} else {
			shell.setAlpha(180);
		}
	}

	/**
	 * Builds the fixed part of the shell: one zero-margin grid column holding the tab. Content is
	 * added later, by createContent, when the panel expands.
	 */
	protected void createControl(Shell shell) {
		shell.setData("org.eclipse.e4.ui.css.id", "TunePanel"); //$NON-NLS-1$ //$NON-NLS-2$
		shell.setLayout(new FillLayout());

		mainComposite = new Composite(shell, SWT.NONE);
		GridLayoutFactory.fillDefaults().spacing(0, 0).margins(0, 0).equalWidth(false).applyTo(mainComposite);
		mainComposite.setBackground(blockColor);
		
		createTab();
	}

	protected abstract void createContent();

	protected void createTab() {
		Composite tabContainer = new Composite(mainComposite, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(tabContainer);

		// Kept in a field because setExpanded changes its marginWidth on each toggle.
		tabContainerLayout = GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 0).create();

		tabContainer.setLayout(tabContainerLayout);
		tabContainer.setBackground(blockColor);

		tabComposite = new Composite(tabContainer, SWT.NONE);
		
		GridLayoutFactory.fillDefaults().numColumns(2).spacing(2, 0)
				.extendedMargins(0, 0, 2, 0)
				.margins(3, 0)
				.applyTo(tabComposite);
		// Aligned to the end so the tab sits at the right of its full-width container.
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.END, SWT.TOP).applyTo(tabComposite);
		tabComposite.setBackground(blockColor);
		tabComposite.addPaintListener(new BorderPainter() {
			@Override
			protected void paintLine(GC gc) {
				Point size = tabComposite.getSize();
				gc.drawLine(0, 0, size.x, 0);
			}
		});
		
		tabComposite.setBackground(blockColor);

		iconLink = new ImageHyperlink(tabComposite, SWT.NO_FOCUS);
		// Both arrow images are created once and reused across toggles; dispose frees them.
		if (collapseImage == null) {
			collapseImage = WebIcon.lookupByID("fontawesome:angle-down", false).createImage(IconColor.blue, 12);
		}
		if (expandImage == null) {
			expandImage = WebIcon.lookupByID("fontawesome:angle-up", false).createImage(IconColor.blue, 12);
		}
		
		// The panel starts collapsed, so the link first shows the expand arrow.
		iconLink.setImage(expandImage);
		iconLink.setBackground(blockColor);
		iconLink.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				if (expanded) {
					setExpanded(false);
				} else {
					setExpanded(true);
				}
			}
		});
		iconLink.setBackground(blockColor);

		Label tabText = new Label(tabComposite, SWT.NONE);
		tabText.setText(getTabTitle());
		tabText.setBackground(blockColor);
		tabText.setBackground(blockColor);
	}

	protected abstract String getTabTitle();

	protected abstract void setFocus();

	/**
	 * Expanding calls createContent each time, and collapsing disposes contentComposite, so
	 * content is rebuilt on every expand. createContent must assign contentComposite with GridData
	 * layout data for the cast below.
	 */
	public void setExpanded(boolean expand) {
		BuildControlPanel buildPanel = BuildTasksEditorMonitor.getInstance().getBuildControlPanelFor(editor.getSite().getWorkbenchWindow());
		
		if (expand) {
			createContent();
			((GridData) contentComposite.getLayoutData()).exclude = false;
			contentComposite.setVisible(true);
			tabContainerLayout.marginWidth = TAB_RIGHT_MARGIN;
			iconLink.setImage(collapseImage);
			// Except on Linux, focus moves into the panel and the build control panel is hidden.
			// Collapsing shows that panel again only if it reports it should show.
			if(!PlatformUtil.isLinuxPlatform()) {
				setFocus();
				if(buildPanel != null) {
					buildPanel.hide();
				}
			}
		} else {
			if(contentComposite != null && !contentComposite.isDisposed()) {
				contentComposite.dispose();
			}
			tabContainerLayout.marginWidth = 0;
			iconLink.setImage(expandImage);
			if(buildPanel != null && buildPanel.shouldShow()) {
				buildPanel.show();
			}
		}
		// Layout runs first, and expanded must be set before updateLocation, which sizes the shell
		// from it.
		mainComposite.layout(true, true);

		expanded = expand;
		updateLocation();
	}

	public boolean isDisposed() {
		return shell.isDisposed();
	}

	/**
	 * Frees the images, the region, the shell and, when owned, the block color; the disposed
	 * checks keep listener removal off widgets that are already gone.
	 */
	public void dispose() {
		if (collapseImage != null) {
			collapseImage.dispose();
		}
		if (expandImage != null) {
			expandImage.dispose();
		}
		if (region != null) {
			region.dispose();
		}
		if (!shell.isDisposed() && shell.getParent() != null && !shell.getParent().isDisposed()) {
			shell.getParent().removeControlListener(panelListener);
		}
		shell.dispose();
		if (ownsBlockColor && blockColor != null) {
			blockColor.dispose();
		}
	}
	
	/**
	 * Does nothing when already visible; otherwise focus goes back to the editor. On Linux this
	 * happens by reactivating the editor's shell later on the UI thread; elsewhere it happens by
	 * focusing the StyledText directly.
	 */
	public void show() {
		if(shell.isVisible()) {
			return;
		}
		shell.setVisible(true);
		
		if (PlatformUtil.isLinuxPlatform()) {
			Display.getCurrent().asyncExec(() -> {
				if(editorComposite != null && !editorComposite.isDisposed()) {
					editorComposite.getShell().forceActive();
					editorComposite.setFocus();
				}
			});
		} else if(styledText != null) {
			styledText.setFocus();
		}
	}
	
	/**
	 * Also collapses an expanded panel, which disposes its content and may bring back the build
	 * control panel.
	 */
	public void hide() {
		if(shell.isVisible()) {
			shell.setVisible(false);
		}
		if(expanded) {
			setExpanded(false);
		}
	}
	
	/**
	 * True only when this shell is the active shell of the current thread's display.
	 */
	public boolean isActive() {
		return shell.equals(Display.getCurrent().getActiveShell());
	}
	
	protected final class PanelListener implements ControlListener, DisposeListener {
		@Override
		public void controlMoved(ControlEvent e) {
			updateLocation();
		}

		@Override
		public void controlResized(ControlEvent e) {
			updateLocation();
		}

		@Override
		public void widgetDisposed(DisposeEvent e) {
			// The check stops dispose from running a second time when the panel was already
			// disposed directly.
			if (!shell.isDisposed()) {
				dispose();
			}
		}
	}
}
