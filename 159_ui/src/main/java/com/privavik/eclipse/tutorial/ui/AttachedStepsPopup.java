/*
 * Shows the current tutorial step as rendered markdown in a borderless, always-on-top popup placed
 * above a chosen workbench view, with back, forward and close links. attachTo records the view id
 * and hooks into ViewsWatcher, which reports view activation through attachedViewActivated and
 * attachedViewDeactivated; the shell is built lazily on the first activation that should show it.
 * setContents swaps the step, re-renders the text, updates the links and moves the popup.
 * Visibility depends on the attached view being active, the tutorial view not being visible, and
 * the active shell belonging to the parent shell's family. close releases the images, the shell
 * and the watcher hook.
 */
package com.privavik.eclipse.tutorial.ui;

import com.privavik.eclipse.code.ui.editor.actions.MarkdownToStyledText;
import com.privavik.eclipse.code.webicons.IconColor;
import com.privavik.eclipse.code.webicons.WebIcon;
import com.privavik.eclipse.tutorial.core.model.TutorialController;
import com.privavik.eclipse.tutorial.core.model.TutorialStep;
import com.privavik.eclipse.tutorial.ui.util.ThemeUtil;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.part.IPage;
import org.eclipse.ui.part.PageBookView;

/**
 * Listens to the parent shell so the popup can reappear on activation, hide on deactivation and
 * close with it.
 */
public class AttachedStepsPopup implements ShellListener {
	private static final int POPUP_DEFAULT_WIDTH = 400;
	/**
	 * Sample text measured by calculateWidth to decide whether the current font needs a wider
	 * popup.
	 */
	private static final String TEXT_SAMPLER = "alnmw10M";
	private static final int CONTENT_MARGIN = 10;
	protected static final int NAV_MARGIN = 5;

	private TutorialStep step;
	private Shell shell;
	private StyledText text;
	private Color background;
	private Composite contentComp;
	private Color borderColor;
	/**
	 * Wrap width for the text, set in createNavigationControls and used by updateText to size the
	 * shell.
	 */
	private int width;

	private Image forwardImage;
	private Image backImage;
	private ImageHyperlink backLink;
	private ImageHyperlink forwardLink;
	private Image closeImage;
	private ImageHyperlink closeLink;

	private String viewId;
	private Control viewControl;
	/**
	 * Set true on view activation and false on deactivation; shouldShow reads it.
	 */
	private boolean attachedViewActive;
	private Shell parentShell;
	
	/**
	 * The watcher is hooked before the active-view check, so both an already active view and a
	 * later activation lead to attachedViewActivated.
	 */
	public void attachTo(String viewId) {
		this.viewId = viewId;
		ViewsWatcher.INSTANCE.hook(this);

		IViewPart part = ViewsWatcher.INSTANCE.getViewPartIfActive(viewId);
		if (part != null) {
			attachedViewActivated(part);
		}
	}
	
	public String getAttachedViewId() {
		return viewId;
	}
	
	/**
	 * Runs at most once per popup, because of the shell check; the step set by setContents is read
	 * here through updateText.
	 */
	private void initControl(Shell parent) {
		if (shell != null) {
			return;
		}
		this.parentShell = parent;
		parent.addShellListener(this);
		
		backImage = WebIcon.lookupByID("ionicons:ios-arrow-back", false).createImage(IconColor.blue, 12);
		forwardImage = WebIcon.lookupByID("ionicons:ios-arrow-forward", false).createImage(IconColor.blue, 12);
		closeImage = WebIcon.lookupByID("ionicons:close", false).createImage(IconColor.foreground, 12);

		// NO_FOCUS keeps the popup from taking focus from the editor or view beneath it.
		shell = new Shell(parent,
				SWT.NO_TRIM | SWT.TOOL | SWT.ON_TOP | SWT.NO_FOCUS);
		shell.setLayout(new FillLayout());

		// A Color created from the theme is disposed with the shell; the parent or system color
		// used otherwise is borrowed and not disposed.
		RGB bgRGB = ThemeUtil.getInstance().getBackgroundFromDevStyle();
		if (bgRGB != null) {
			background = new Color(parent.getDisplay(), bgRGB);
			shell.addDisposeListener(e -> background.dispose());
		} else {
			Color parentBackground = parent.getBackground();
			background = ThemeUtil.isDarkColor(parentBackground) ? parentBackground
					: parent.getDisplay().getSystemColor(SWT.COLOR_WHITE);
		}

		Composite tutorialMainComp = new Composite(shell, SWT.NONE);
		// The one-pixel margins leave room for the border drawn by the paint listener below.
		GridLayoutFactory.fillDefaults().margins(1, 1).spacing(0, CONTENT_MARGIN)
				.applyTo(tutorialMainComp);

		contentComp = new Composite(tutorialMainComp, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL)
				.applyTo(contentComp);

		// Must run before the StyledText is created, since the custom layout finds the navigation
		// controls as child 0 and the text as child 1; it also sets width.
		Composite navigationComp = createNavigationControls();
		navigationComp.setBackground(background);

		text = new StyledText(contentComp, SWT.WRAP | SWT.V_SCROLL | SWT.READ_ONLY);
		text.setBackground(background);
		text.setMargins(CONTENT_MARGIN, CONTENT_MARGIN, CONTENT_MARGIN, CONTENT_MARGIN);
		text.setData("skip.css.background", "true");
		text.setFont(UIHelper.getInstance().getNormalFont());

		text.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				hideIfAppropriate();
			}
		});

		// The composite takes the text's preferred size, and the navigation controls are overlaid
		// on the text's top-right corner.
		contentComp.setLayout(new Layout() {

			@Override
			protected Point computeSize(Composite composite, int wHint, int hHint,
					boolean flushCache) {
				return text.computeSize(wHint, hHint, flushCache);
			}

			@Override
			protected void layout(Composite composite, boolean flushCache) {
				Rectangle contentBounds = composite.getClientArea();
				Point navSize = navigationComp.computeSize(-1, -1);
				
				ScrollBar verticalBar = text.getVerticalBar();
				int barSize = 0;
				if (verticalBar != null) {
					barSize = verticalBar.getSize().x;
				}
				
				// Example: client width 500, navigation width 60 and scrollbar width 15 give x =
				// 500 - 60 - 15 = 425 and y = 10.
				Rectangle navBounds = new Rectangle(
						contentBounds.x + contentBounds.width - navSize.x - barSize, CONTENT_MARGIN,
						navSize.x, navSize.y);

				// children: navigation controls first, then the text overlaid by them
				AttachedStepsPopup.this.contentComp.getChildren()[0].setBounds(navBounds);
				AttachedStepsPopup.this.contentComp.getChildren()[1].setBounds(contentBounds);
			}
		});
		updateText();
		updateNavigationControls();

		// Draws a one-pixel gray border; width - 1 and height - 1 keep the right and bottom edges
		// inside the bounds.
		tutorialMainComp.addPaintListener(e -> {
			if (borderColor == null) {
				borderColor = e.display.getSystemColor(SWT.COLOR_GRAY);
			}
			e.gc.setAlpha(255);
			e.gc.setForeground(borderColor);
			Rectangle bounds = tutorialMainComp.getBounds();
			e.gc.drawRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
		});
		shell.layout(true);
	}
	
	/**
	 * Creates a four-column row holding the back, forward and close links, each with the popup
	 * background.
	 */
	Composite createNavigationControls() {
		Composite navigationComp = new Composite(contentComp, SWT.NONE);
		navigationComp.setData("skip.css.background", "true");
		GridLayoutFactory.fillDefaults().spacing(0, 0).numColumns(4).applyTo(navigationComp);

		// Computed here because measuring text needs a GC on an existing composite.
		width = calculateWidth(navigationComp);

		backLink = new ImageHyperlink(navigationComp, SWT.NO_FOCUS);
		backLink.setBackground(background);
		backLink.setData("skip.css.background", "true");

		backLink.setImage(backImage);

		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).applyTo(backLink);

		backLink.addHyperlinkListener(new HyperlinkAdapter() {

			@Override
			public void linkActivated(HyperlinkEvent e) {
				// Asks for the step numbered one less; updateNavigationControls disables this link
				// on step 1.
				requestSwitchToStep(step.getTutorial().getStep(step.getStepNumber() - 1));
			}

		});

		forwardLink = new ImageHyperlink(navigationComp, SWT.NO_FOCUS);
		forwardLink.setBackground(background);
		forwardLink.setData("skip.css.background", "true");

		forwardLink.setImage(forwardImage);

		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).indent(4, 0)
				.applyTo(forwardLink);

		forwardLink.addHyperlinkListener(new HyperlinkAdapter() {

			@Override
			public void linkActivated(HyperlinkEvent e) {
				requestSwitchToStep(step.getTutorial().getStep(step.getStepNumber() + 1));
			}
		});

		closeLink = new ImageHyperlink(navigationComp, SWT.NO_FOCUS);
		closeLink.setBackground(background);
		closeLink.setData("skip.css.background", "true");

		closeLink.setImage(closeImage);

		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).indent(4, 0)
				.applyTo(closeLink);

		closeLink.addHyperlinkListener(new HyperlinkAdapter() {

			@Override
			public void linkActivated(HyperlinkEvent e) {
				close();
			}
		});
		return navigationComp;
	}

	/**
	 * Ignored once the text widget is disposed; any exception from the controller is shown as a
	 * warning with its message, and the step stays unchanged.
	 */
	void requestSwitchToStep(TutorialStep step) {
		if (text.isDisposed()) {
			return;
		}
		
		try {
			TutorialController.getInstance().switchToStep(step);
		} catch (Exception e) {
			MessageDialog.openWarning(shell, "Step Not Completed", e.getMessage());
		}
	}

	/**
	 * Prepares the view text, renders it as markdown, then sizes the shell to the text's height at
	 * the fixed width; a null view text leaves the content and size as they were.
	 */
	private void updateText() {
		if (text == null || text.isDisposed()) {
			return;
		}
		String textContent = step.getViewText();
		if (textContent != null) {
			textContent = TutorialTextUtil.getInstance().prepareViewText(textContent,
					step.getTutorial());
			new MarkdownToStyledText(text).render(textContent);
			Point textSize = text.computeSize(width, SWT.DEFAULT);
			shell.setSize(textSize);
		}
	}

	/**
	 * If the sample text is wider than 80 pixels in the normal font, the width is 500; otherwise
	 * it is 400.
	 */
	private int calculateWidth(Composite composite) {
		GC gc = new GC(composite);
		gc.setFont(UIHelper.getInstance().getNormalFont());
		int width = gc.textExtent(TEXT_SAMPLER).x;
		gc.dispose();
		if (width > 80) {
			return POPUP_DEFAULT_WIDTH + 100;
		}
		return POPUP_DEFAULT_WIDTH;
	}

	/**
	 * Step numbers are treated as 1-based: with 3 steps, step 1 disables back, and step 3 disables
	 * forward because 3 >= 3.
	 */
	void updateNavigationControls() {
		if (step == null || backLink == null || backLink.isDisposed()) {
			return;
		}
		backLink.setEnabled(step.getStepNumber() > 1);

		boolean last = step.getStepNumber() >= step.getTutorial().getSteps().size();
		forwardLink.setEnabled(last ? false : true);

	}

	/**
	 * The popup is shown only while the attached view is active and the tutorial view is not
	 * visible, so the two do not overlap.
	 */
	public boolean shouldShow() {
		if (attachedViewActive) {
			// check if it doesn't overlap with Tutorial view
			if (isTutorialViewVisible()) {
				return false;
			}
			return true;
		}
		return false;
	}
	
	private boolean isTutorialViewVisible() {
		return ViewsWatcher.INSTANCE.isViewVisible("com.privavik.eclipse.tutorial.view");
	}

	/**
	 * Each image and the shell are disposed only if they exist and are not yet disposed.
	 */
	public void close() {
		if (closeImage != null && !closeImage.isDisposed()) {
			closeImage.dispose();
		}
		if (forwardImage != null && !forwardImage.isDisposed()) {
			forwardImage.dispose();
		}
		if (backImage != null && !backImage.isDisposed()) {
			backImage.dispose();
		}
		if (parentShell != null && !parentShell.isDisposed()) {
			parentShell.removeShellListener(this);
		}
		if (shell != null && !shell.isDisposed()) {
			shell.dispose();
		}
		ViewsWatcher.INSTANCE.unhook();
	}
	
	/**
	 * True when the shell was never built or is disposed, unlike isDisposed, which is false before
	 * the shell is built.
	 */
	public boolean isClosed() {
		if (shell != null && !shell.isDisposed()) {
			return false;
		}
		return true;
	}

	/**
	 * Repositions the popup 30 pixels above the view: a view at y 200 with a shell 120 high puts
	 * the popup at y 200 - 120 - 30 = 50.
	 */
	public void setContents(TutorialStep step) {
		this.step = step;
		updateText();
		updateNavigationControls();
		if (shell != null && !shell.isDisposed()) {
			shell.layout(true);
		}
		if (viewControl != null) {
			Point viewControlLocation = viewControl.toDisplay(0, 0);
			shell.setLocation(viewControlLocation.x, viewControlLocation.y - shell.getSize().y - 30);
		}
	}

	/**
	 * The flag is set before shouldShow, which reads it; the parent for the lazily built shell is
	 * the part's own shell.
	 */
	public void attachedViewActivated(IWorkbenchPart part) {
		attachedViewActive = true;
		if (shouldShow()) {
			if (shell == null) {
				initControl(part.getSite().getShell());
			}
			
			// The view's control comes from the part's adapter, or else from the current page of a
			// PageBookView; without one, the popup is shown where it already is.
			viewControl = part.getAdapter(Control.class);
			if (viewControl == null && part instanceof PageBookView) {
				PageBookView view = (PageBookView) part;
				IPage page = view.getCurrentPage();
				if (page != null) {
					viewControl = page.getControl();
				}
			}
			
			if (viewControl != null) {
				Point viewControlLocation = viewControl.toDisplay(0, 0);
				shell.setLocation(viewControlLocation.x, viewControlLocation.y - shell.getSize().y - 30);
			}

			shell.setVisible(true);
		}
	}

	/**
	 * Returns without changing the flag when no live shell exists.
	 */
	public void attachedViewDeactivated(IWorkbenchPart part) {
		if (shell == null || shell.isDisposed()) {
			return;
		}
		attachedViewActive = false;
		shell.setVisible(false);
	}

	public void shellActivated(ShellEvent e) {
		if (shell == null || shell.isDisposed()) {
			return;
		}
		if (shouldShow()) {
			shell.setVisible(true);
		}
	}

	/**
	 * The check is posted to run later on the UI thread, after this event has been handled.
	 */
	public void shellDeactivated(ShellEvent e) {
		Display.getDefault().asyncExec(() -> {
			hideIfAppropriate();
		});
	}

	/**
	 * True only when a shell was built and has since been disposed.
	 */
	public boolean isDisposed() {
		if (shell != null && shell.isDisposed()) {
			return true;
		}
		return false;
	}

	/**
	 * Hides the popup when the parent shell is hidden or the active shell is neither the parent
	 * nor one of its descendants.
	 */
	protected void hideIfAppropriate() {
		if (isDisposed()) {
			return;
		}

		Display display = shell.getDisplay();
		Shell activeShell = display.getActiveShell();
		// hide right away and check once more asynchronously
		if (!parentShell.isVisible() || !isInParentageOf(activeShell, parentShell)) {
			shell.setVisible(false);
		}
		display.asyncExec(() -> {
			if (isDisposed()) {
				return;
			}

			if (!parentShell.isVisible() || !isInParentageOf(display.getActiveShell(), parentShell)) {
				shell.setVisible(false);
			}
		});

	}

	/**
	 * Walks up the parent chain: a dialog whose parent is the ancestor returns true, and a null
	 * candidate or an unrelated shell returns false.
	 */
	protected boolean isInParentageOf(Shell candidate, Shell ancestor) {
		if (candidate == null) {
			return false;
		}

		do {
			if (candidate == ancestor) {
				return candidate == ancestor;
			}
			candidate = (Shell) candidate.getParent();
		} while (candidate != null);

		return false;
	}

	/**
	 * Minimizing and restoring the parent shell need no handling.
	 */
	public void shellDeiconified(ShellEvent e) {
	}

	public void shellIconified(ShellEvent e) {
	}

	/**
	 * Closing the parent shell closes and disposes the popup as well.
	 */
	public void shellClosed(ShellEvent event) {
		close();
	}
}
