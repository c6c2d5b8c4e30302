/*
 * Builds and runs an SWT panel that introduces one feature at a time and asks the user for a
 * positive or negative reaction. The constructor creates the whole widget tree once, sizing fonts
 * and spacing from metrics scaled to the parent. show then fills it from an extension element,
 * starting a browser animation or a static PNG and adding any controls a custom handler
 * contributes. A button press records the reaction in the current result and passes it to the
 * custom and result handlers. On resize, metrics are recomputed and reapplied, and a parent below
 * a minimum size maximizes the hosting editor part, which a Workbench button restores.
 */
package com.privavik.eclipse.featureintro.ui;

import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.featureintro.FeatureIntroConfig;
import com.privavik.eclipse.featureintro.FeatureIntroReaction;
import com.privavik.eclipse.featureintro.FeatureIntroResult;
import com.privavik.eclipse.featureintro.IFeatureIntroCustomHandler;
import com.privavik.eclipse.featureintro.IFeatureIntroResultHandler;
import com.privavik.eclipse.featureintro.internal.Activator;
import com.privavik.eclipse.featureintro.internal.BodyMovinRenderResult;
import com.privavik.eclipse.featureintro.internal.BodyMovinRenderer;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.InvalidRegistryObjectException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;

/**
 * Construct once per parent, then call show for each feature element. The root composite comes
 * from getComposite, and disposing it frees the colors, images and fonts this controller created.
 */
public class FeatureIntroCompositeController {

	private Label headerLabel1;

	private FeatureIntroButton learnMoreButton;

	private Label subheaderLabel;

	private Composite animationStack;

	private StackLayout animationStackLayout;

	private Composite loading;

	private Label loadingLabel;

	private Browser animationBrowser;

	private ScaledImage animationImage;

	private Composite buttonsRow;

	private Label headerLabel;

	private FeatureIntroButton positiveButton;

	private FeatureIntroButton negativeButton;

	private Label buttonBarLabel;

	private StyledText featureText;

	/**
	 * Height-to-width ratio of the animation area: calculateMetrics sets animationHeight to 0.32
	 * of contentsWidth, and applyMetrics divides by it to widen the area when spare height is
	 * available.
	 */
	private static final double ANIM_RATIO = 0.32;

	/**
	 * Thresholds checked by checkSize on the first usable parent size; a size below either one
	 * maximizes the editor part.
	 */
	protected static final int MIN_WIDTH = 900;
	protected static final int MIN_HEIGHT = 600;

	/**
	 * Created with the button row and released by the root's dispose listener.
	 */
	private Image image1, image2;

	protected IFeatureIntroResultHandler resultHandler;

	protected IFeatureIntroCustomHandler customHandler;

	protected FeatureIntroConfig config;

	/**
	 * Null until show is first called; WaitForAnimationRunnable stops polling while it is null.
	 */
	protected FeatureIntroResult result;

	/**
	 * Reset by each show, and left null when the element's url cannot be parsed, in which case
	 * Learn More does nothing.
	 */
	private URL detailsURL;

	/**
	 * Holds fonts that must be disposed; reflow swaps in a new instance and disposes the old one
	 * after the new one is applied.
	 */
	private FeatureIntroMetrics metrics;

	private Composite con;

	private Composite customControlsComposite;

	/**
	 * Its exclude flag removes the custom controls row from layout whenever show leaves it with no
	 * children.
	 */
	private GridData customControlsGD;

	private IEditorPart editorPart;

	private TitledImageButton minimizeButton;

	/**
	 * Shared by the positive and negative buttons; each instance carries one fixed reaction.
	 */
	protected final class ReactionHandler extends SelectionAdapter {

		protected final FeatureIntroReaction reaction;

		protected ReactionHandler(FeatureIntroReaction reaction) {
			this.reaction = reaction;
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			result.setReaction(reaction);
			// The custom handler is cleared after being told, so it hears of closing at most once
			// per show even if a button is pressed again, while the result handler is called on
			// every press.
			if (customHandler != null) {
				customHandler.featureIntroClosed(config, result);
				customHandler = null;
			}
			if (resultHandler != null) {
				resultHandler.featureResult(result);
			}
		}

	}

	protected static final String NO_CANVAS_MSG = "No animation for feature introductions will be shown as Browser widget does not have HTML5 Canvas support";

	protected static final String NO_BROWSER_MSG = "No animation for feature introductions will be shown as Browser widget was not able to be instantiated";

	/**
	 * Polls the browser every 100 ms until the page script has defined its animation, so the
	 * loading label is replaced only once something is playing.
	 */
	protected final class WaitForAnimationRunnable implements Runnable {
		@Override
		public void run() {
			// Ends the polling chain once the browser is gone; a null result covers the time
			// before show.
			if (result == null || animationBrowser == null || animationBrowser.isDisposed()) {
				return;
			}
			if (!isAnimationRunning()) {
				Display.getDefault().timerExec(100, this);
			} else {
				animationStackLayout.topControl = animationBrowser;
				animationStack.layout(true, true);
				if (!PlatformUtil.isMacPlatform()) {
					// reload the page once the animation is running (not on Mac)
					animationBrowser.setUrl(animationBrowser.getUrl());
				}
			}
		}
	}

	/**
	 * Set once checkSize sees a real size, so the minimum-size check runs only for the first
	 * usable size.
	 */
	private boolean hasSize = false;

	public FeatureIntroCompositeController(final Composite parent, FeatureIntroConfig config, IEditorPart editorPart) {
		// On each resize of the root, apply the minimum-size rule and recompute metrics for the
		// new size.
		ControlAdapter resizeListener = new ControlAdapter() {

			@Override
			public void controlResized(ControlEvent event) {
				checkSize(parent);
				reflow();
			}
		};

		this.editorPart = editorPart;
		this.config = config;
		GridLayout layout;
		Point size = parent.getSize();

		con = new Composite(parent, SWT.NONE);
		con.addControlListener(resizeListener);
		// If the parent still has zero size, calculateBestMetrics falls back to multiplier 1;
		// reflow recomputes metrics once real sizes are known.
		metrics = calculateBestMetrics(size, parent.getMonitor());

		con.setBackground(config.getBackgroundColor());
		// Two columns: the top row and the minimize button share the first row, while the
		// animation, custom-controls and button rows span both columns.
		layout = new GridLayout(2, false);
		layout.marginWidth = 20;
		layout.marginBottom = 20;
		layout.marginTop = 5;
		layout.horizontalSpacing = 0;
		con.setLayout(layout);

		{
			Composite topComposite = new Composite(con, SWT.NONE);
			GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).applyTo(topComposite);
			layout = new GridLayout(4, false);
			layout.marginHeight = 0;
			layout.marginWidth = 0;
			layout.marginBottom = 18;
			topComposite.setLayout(layout);

			headerLabel1 = new Label(topComposite, SWT.LEFT);
			headerLabel1.setFont(metrics.headerFontNormal);
			headerLabel1.setText(config.getHeaderLabel());
			headerLabel1.setForeground(config.getTextColor());
			headerLabel1.setBackground(config.getBackgroundColor());
			GridData gd = new GridData(SWT.LEFT, SWT.BOTTOM, false, false);
			headerLabel1.setLayoutData(gd);

			headerLabel = new Label(topComposite, SWT.LEFT);
			headerLabel.setFont(metrics.headerFontBold);
			headerLabel.setForeground(config.getTextColor());
			headerLabel.setBackground(config.getBackgroundColor());
			gd = new GridData(SWT.LEFT, SWT.BOTTOM, false, false);
			headerLabel.setLayoutData(gd);
			headerLabel.setText("...");

			// Learn More is 70% of the header font height, e.g. a 40-pixel header gives a 28-pixel
			// button.
			int buttonHeight = (int) (metrics.headerHeight * 0.7);
			learnMoreButton = new FeatureIntroButton("learnmore", topComposite, config, buttonHeight);
			gd = new GridData(SWT.LEFT, SWT.BOTTOM, false, false);
			gd.horizontalIndent = (int) (metrics.margin * 0.7);
			learnMoreButton.setLayoutData(gd);
			learnMoreButton.setFont(metrics.baseFont);
			learnMoreButton.setText("Learn More");
			learnMoreButton.setForeground(config.getTextColor());
			learnMoreButton.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					try {
						if (detailsURL != null) {
							// Opens the feature's URL in the external browser; with no URL the
							// click does nothing.
							IWebBrowser browser = PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser();
							browser.openURL(detailsURL);
						}
					} catch (PartInitException e1) {
						Activator.getDefault().log(e1);
					}
				};

			});
			subheaderLabel = new Label(topComposite, SWT.RIGHT);
			subheaderLabel.setFont(metrics.subheaderFontItalics);
			subheaderLabel.setText("New in " + config.getProduct() + " " + config.getProductVersion());
			subheaderLabel.setForeground(config.getTextColor());
			subheaderLabel.setBackground(config.getBackgroundColor());
			GridDataFactory.swtDefaults().grab(true, false).align(SWT.RIGHT, SWT.BOTTOM).applyTo(subheaderLabel);
		}

		// Image for the minimize button; the root's dispose listener releases it.
		final Image workbenchImage = AbstractUIPlugin
				.imageDescriptorFromPlugin("com.privavik.eclipse.featureintro", "images/workbench.png").createImage();
		minimizeButton = new TitledImageButton(con, "Workbench", workbenchImage);
		minimizeButton.setForeground(config.getTextColor());
		minimizeButton.setBackground(config.getBackgroundColor());
		minimizeButton.setVisible(false);
		// Hidden and excluded from layout until checkSize finds the parent too small.
		GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER).exclude(true).applyTo(minimizeButton);
		minimizeButton.addMouseListener(new MouseAdapter() {

			public void mouseUp(MouseEvent e) {
				restore();
			}

		});

		{
			GridData gd;
			// Stack holding the loading label and either the browser or a fallback image; only its
			// topControl is visible.
			animationStack = new Composite(con, SWT.NONE);
			gd = new GridData(SWT.CENTER, SWT.CENTER, false, false, 2, 1);
			gd.widthHint = metrics.contentsWidth;
			gd.heightHint = metrics.animationHeight;
			animationStack.setLayoutData(gd);
			animationStack.setBackground(config.getBackgroundColor());
			animationStackLayout = new StackLayout();
			animationStackLayout.marginHeight = metrics.margin / 2;
			animationStackLayout.marginWidth = 0;
			animationStack.setLayout(animationStackLayout);

			loading = new Composite(animationStack, SWT.NONE);
			loading.setLayout(new GridLayout(1, true));
			loading.setBackground(config.getBackgroundColor());

			loadingLabel = new Label(loading, SWT.CENTER);
			loadingLabel.setFont(metrics.subheaderFontItalics);
			loadingLabel.setText(". . . loading animation . . .");
			loadingLabel.setForeground(config.getTextColor());
			loadingLabel.setBackground(config.getBackgroundColor());
			loadingLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true));

			// Stays false unless the browser reports 2D canvas support, which decides between
			// browser animation and static PNG.
			boolean canvas = false;
			try {
				// Any Throwable while creating the browser is logged at INFO and leaves
				// animationBrowser null.
				animationBrowser = new Browser(animationStack, SWT.NONE);
				animationBrowser.setBackground(config.getBackgroundColor());
				animationBrowser.setText("<html><body></body></html>");
			} catch (Throwable e) {
				Activator.getDefault().getLog()
						.log(new Status(Status.INFO, "com.privavik.eclipse.featureintro", NO_BROWSER_MSG, e));
			}
			if (animationBrowser != null) {
				try {
					// Setting the system property force.no.canvas to true forces the PNG fallback
					// through the same catch path.
					if ("true".equals(System.getProperty("force.no.canvas"))) {
						throw new RuntimeException("Canvas support turned off by property");
					}
					// Runs in the blank page set above; the script reports whether a 2D canvas
					// context can be created.
					canvas = (Boolean) animationBrowser
							.evaluate("var elem = document.createElement('canvas'); "
									+ "return !!(elem.getContext && elem.getContext('2d'));");
					if (!canvas) {
						Activator.getDefault().getLog()
								.log(new Status(Status.INFO, "com.privavik.eclipse.featureintro", NO_CANVAS_MSG));
					}
				} catch (Throwable e) {
					Activator.getDefault().getLog()
							.log(new Status(Status.INFO, "com.privavik.eclipse.featureintro", NO_CANVAS_MSG, e));
				}
			}
			// Without canvas the browser is disposed and nulled, so every later check of
			// animationBrowser selects the image path.
			if (!canvas) {
				if (animationBrowser != null) {
					animationBrowser.dispose();
					animationBrowser = null;
				}
				animationImage = new ScaledImage(animationStack, SWT.NONE, config);
			}
			// The loading label shows first; show or the poller replaces it.
			animationStackLayout.topControl = loading;
		}

		{
			featureText = new StyledText(con, SWT.V_SCROLL | SWT.WRAP | SWT.READ_ONLY);
			featureText.setBackground(config.getBackgroundColor());
			featureText.setForeground(config.getTextColor());
			featureText.setFont(metrics.descriptionFont);
			featureText.setAlwaysShowScrollBars(false);
			GridDataFactory.fillDefaults().grab(true, true).span(4, 1).applyTo(featureText);
		}

		{
			// Filled by a custom handler in show; starts excluded so it takes no space.
			customControlsComposite = new Composite(con, SWT.NONE);
			layout = new GridLayout(1, false);
			layout.marginHeight = 0;
			layout.marginWidth = 0;
			layout.verticalSpacing = (int) (metrics.margin * 0.7);
			customControlsComposite.setLayout(layout);
			customControlsGD = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
			customControlsGD.exclude = true;
			customControlsComposite.setLayoutData(customControlsGD);
			customControlsComposite.setBackground(config.getBackgroundColor());
		}

		{
			GridData gd;
			buttonsRow = new Composite(con, SWT.NONE);
			gd = new GridData(SWT.FILL, SWT.BOTTOM, true, false, 2, 1);
			gd.heightHint = metrics.buttonBarHeight;
			gd.widthHint = metrics.contentsWidth;
			buttonsRow.setLayoutData(gd);
			layout = new GridLayout(3, false);
			layout.marginHeight = 0;
			layout.marginWidth = 0;
			layout.horizontalSpacing = metrics.margin;
			buttonsRow.setLayout(layout);
			buttonsRow.setBackground(config.getBackgroundColor());

			buttonBarLabel = new Label(buttonsRow, SWT.RIGHT);
			buttonBarLabel.setFont(metrics.descriptionFont);
			buttonBarLabel.setText("To continue, what do you think of this concept?");
			buttonBarLabel.setForeground(config.getTextColor());
			buttonBarLabel.setBackground(config.getBackgroundColor());
			buttonBarLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));

			positiveButton = new FeatureIntroButton("positive", buttonsRow, config, metrics.buttonBarHeight);
			positiveButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
			positiveButton.setText("Pretty cool!");
			// Both colors and both thumb images are disposed by the dispose listener below.
			final Color positiveColor = new Color(Display.getCurrent(), 120, 194, 89);
			positiveButton.setForeground(positiveColor);
			positiveButton.setFont(metrics.descriptionFont);
			positiveButton.addSelectionListener(new ReactionHandler(FeatureIntroReaction.Positive));
			image1 = ImageDescriptor
					.createFromURL(Activator.getDefault().getBundle().getEntry("resources/thumbsup.png"))
					.createImage();
			positiveButton.setImage(image1);

			negativeButton = new FeatureIntroButton("negative", buttonsRow, config, metrics.buttonBarHeight);
			negativeButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
			negativeButton.setText("Meh.");
			final Color negativeColor = new Color(Display.getCurrent(), 211, 177, 132);
			negativeButton.setForeground(negativeColor);
			negativeButton.setFont(metrics.descriptionFont);
			negativeButton.addSelectionListener(new ReactionHandler(FeatureIntroReaction.Negative));
			image2 = ImageDescriptor
					.createFromURL(Activator.getDefault().getBundle().getEntry("resources/thumbsdown.png"))
					.createImage();
			negativeButton.setImage(image2);

			// Releases what this controller allocated: both colors, three images, the current
			// fallback animation image and the fonts of the current metrics.
			con.addDisposeListener(new DisposeListener() {

				@Override
				public void widgetDisposed(DisposeEvent e) {
					positiveColor.dispose();
					negativeColor.dispose();
					image1.dispose();
					image2.dispose();
					workbenchImage.dispose();
					if (animationImage != null && animationImage.getImage() != null) {
						animationImage.getImage().dispose();
					}
					metrics.dispose();
				}
			});
		}

		config.applyStyle(con);

		if (animationBrowser != null) {
			// lay out once with the browser on top so it processes layout
			animationStackLayout.topControl = animationBrowser;
			con.layout(true, true);
			animationStackLayout.topControl = loading;
		}
	}

	/**
	 * Runs on each resize. It hides the minimize button once the part is no longer maximized;
	 * then, only the first time the parent is larger than 1x1, shows the button and maximizes the
	 * part if the parent is under 900x600, e.g. 1024x500 triggers it through the height.
	 */
	protected void checkSize(final Composite parent) {
		if (minimizeButton.isVisible() && getPartState() != IWorkbenchPage.STATE_MAXIMIZED)
			hideMinButton();

		if (hasSize)
			return;
		Point size = parent.getSize();
		if (size.x > 1 && size.y > 1) {
			hasSize = true; // done

			if (size.x < MIN_WIDTH || size.y < MIN_HEIGHT) {
				minimizeButton.setVisible(true);
				((GridData) minimizeButton.getLayoutData()).exclude = false;
				minimizeButton.getParent().layout(true, true);
				setPartState(IWorkbenchPage.STATE_MAXIMIZED);
			}
		}
	}

	/**
	 * Pushes fonts and size hints from the given metrics onto the existing widgets without laying
	 * out; reflow lays out afterwards.
	 */
	protected void applyMetrics(FeatureIntroMetrics metrics) {
		headerLabel1.setFont(metrics.headerFontNormal);
		headerLabel.setFont(metrics.headerFontBold);
		subheaderLabel.setFont(metrics.subheaderFontItalics);

		int buttonHeight = (int) (metrics.headerHeight * 0.7);
		learnMoreButton.setFixedHeight(buttonHeight);
		learnMoreButton.setFont(metrics.descriptionFont);
		GridData gd = (GridData) learnMoreButton.getLayoutData();
		gd.horizontalIndent = (int) (metrics.margin * 0.7);

		animationStackLayout.marginHeight = metrics.margin / 2;
		gd = (GridData) animationStack.getLayoutData();
		gd.widthHint = metrics.contentsWidth;
		gd.heightHint = metrics.animationHeight;

		loadingLabel.setFont(metrics.subheaderFontItalics);

		((GridLayout) customControlsComposite.getLayout()).verticalSpacing = (int) (metrics.margin * 0.7);

		((GridLayout) buttonsRow.getLayout()).horizontalSpacing = metrics.margin;
		gd = (GridData) buttonsRow.getLayoutData();
		gd.heightHint = metrics.buttonBarHeight;
		gd.widthHint = metrics.contentsWidth;
		featureText.setFont(metrics.descriptionFont);
		buttonBarLabel.setFont(metrics.descriptionFont);
		positiveButton.setFont(metrics.descriptionFont);
		positiveButton.setFixedHeight(metrics.buttonBarHeight);
		negativeButton.setFont(metrics.descriptionFont);
		negativeButton.setFixedHeight(metrics.buttonBarHeight);

		// see if there's any space left over and extend the animation accordingly
		Point parentSize = con.getSize();
		// Skipped while the root has no width. Example: root 1600x900, header 40, animation 288,
		// margin 30, button bar 45 and text 200 give diff 900-693=207 and newWidth
		// (288+207)/0.32=1546, which fits, so the stack becomes 1546x495; at root width 1200 it
		// would not fit and the hints stay.
		if (parentSize.x > 0) {
			Point textSz = featureText.computeSize(parentSize.x, -1, true);
			int diff = parentSize.y
					- (metrics.headerHeight + metrics.animationHeight + metrics.margin * 4 + metrics.buttonBarHeight
							+ textSz.y);
			int newWidth = (int) ((metrics.animationHeight + diff) / ANIM_RATIO);
			if (diff > 0 && newWidth < parentSize.x) {
				gd = (GridData) animationStack.getLayoutData();
				gd.widthHint = newWidth;
				gd.heightHint = metrics.animationHeight + diff;
			}
		}
	}

	/**
	 * Starts at multiplier 1.4 and, while the estimated window does not fit the parent, steps down
	 * by 0.05 until it fits or the multiplier reaches about 0.7, so the result may still be too
	 * large. A zero-size parent uses multiplier 1 directly.
	 */
	protected FeatureIntroMetrics calculateBestMetrics(Point parentSize, Monitor monitor) {
		if (parentSize.x == 0 || parentSize.y == 0) {
			// not yet laid out, use the default multiplier
			return calculateMetrics(con, 1);
		}
		double multiplier = 1.4;
		FeatureIntroMetrics baseline = calculateMetrics(con, multiplier);
		if (baseline.windowHeight <= parentSize.y && baseline.windowWidth <= parentSize.x)
			return baseline;
		FeatureIntroMetrics metrics = baseline;
		while (multiplier > 0.7 && (metrics.windowHeight > parentSize.y || metrics.windowWidth > parentSize.x)) {
			multiplier -= 0.05;
			// Each rejected metrics object is disposed before the next is built, so only the
			// returned one holds live fonts.
			metrics.dispose();
			metrics = calculateMetrics(con, multiplier);
		}
		return metrics;
	}

	/**
	 * Scales the GC's default font height by multiplier for every font, then measures a sample
	 * sentence in the base font to set spacing. Example: a 300x15 sample extent gives margin 30,
	 * contentsWidth 900, animationHeight 288, buttonBarHeight 45 and windowWidth 960. The caller
	 * owns the returned fonts.
	 */
	protected FeatureIntroMetrics calculateMetrics(final Composite parentComposite, double multiplier) {
		FeatureIntroMetrics metrics = new FeatureIntroMetrics();
		GC gc = new GC(parentComposite);
		FontData fd = gc.getFont().getFontData()[0];
		if (parentComposite.getFont() != null) {
			gc.setFont(parentComposite.getFont());
		}
		metrics.baseFontSize = (int) (fd.getHeight() * multiplier);
		metrics.baseFont = new Font(parentComposite.getDisplay(), fd.getName(), metrics.baseFontSize, SWT.NONE);
		// Description text never drops below the unscaled size because the multiplier is clamped
		// to at least 1.
		metrics.descriptionFont = new Font(parentComposite.getDisplay(), fd.getName(),
				(int) (fd.getHeight() * Math.max(1, multiplier)), SWT.NORMAL);
		metrics.headerFontSize = metrics.baseFontSize * 2;
		metrics.headerFontNormal = new Font(parentComposite.getDisplay(), fd.getName(), metrics.headerFontSize,
				SWT.NORMAL);
		metrics.headerFontBold = new Font(parentComposite.getDisplay(), fd.getName(), metrics.headerFontSize,
				SWT.BOLD);
		metrics.subheaderFontItalics = new Font(parentComposite.getDisplay(), fd.getName(),
				(int) (metrics.baseFontSize * 1.6), SWT.ITALIC);
		gc.setFont(metrics.baseFont);
		Point textSample = gc.textExtent("This is example text to normalize font sizes");
		metrics.margin = textSample.y * 2;
		metrics.contentsWidth = textSample.x * 3;
		metrics.animationHeight = (int) (metrics.contentsWidth * ANIM_RATIO);
		metrics.buttonBarHeight = textSample.y * 3;
		gc.setFont(metrics.headerFontNormal);
		// Header height feeds the window-height estimate below, which also reserves 11 sample-text
		// lines for the description; with the example above it is headerHeight + 120 + 288 + 165 +
		// 45.
		metrics.headerHeight = gc.getFontMetrics().getHeight();
		// calculate our best guess of min window size
		metrics.windowHeight = metrics.headerHeight + (metrics.margin * 4) + metrics.animationHeight
				+ (11 * textSample.y) + metrics.buttonBarHeight;
		metrics.windowWidth = metrics.contentsWidth + (metrics.margin * 2);

		// The GC is disposed here, but the fonts stay alive inside the returned metrics.
		gc.dispose();
		return metrics;
	}

	/**
	 * Called from the minimize button; returns the editor part to its normal state.
	 */
	public void restore() {
		hideMinButton();
		setPartState(IWorkbenchPage.STATE_RESTORED);
	}

	private void hideMinButton() {
		minimizeButton.setVisible(false);
		((GridData) minimizeButton.getLayoutData()).exclude = true;
		minimizeButton.getParent().layout(true, true);
	}

	/**
	 * Loads one feature from its extension element. Text, header and URL come first; then controls
	 * from the previous feature are replaced, layout runs so the custom row's exclude flag takes
	 * effect, the animation starts, and reflow fits metrics to the new content.
	 */
	public void show(IConfigurationElement ce, IFeatureIntroResultHandler resultHandler) {
		// A fresh result per call, keyed by the element id; the button handlers fill in the
		// reaction.
		result = new FeatureIntroResult(ce.getAttribute("id"));
		this.resultHandler = resultHandler;

		try {
			// If the blurb cannot be read, the exception text is shown in the description area
			// instead of aborting.
			featureText.setText(readLabel(ce));
		} catch (Exception e) {
			featureText.setText(e.toString());
		}
		headerLabel.setText(config.prepareText(ce.getAttribute("label")));
		detailsURL = null;
		try {
			detailsURL = new URL(ce.getAttribute("url"));
		} catch (MalformedURLException e1) {
			Activator.getDefault().log(e1);
		} catch (InvalidRegistryObjectException e1) {
			Activator.getDefault().log(e1);
		}
		animationStackLayout.topControl = loading;
		// Controls contributed for the previous feature are disposed.
		for (Control next : customControlsComposite.getChildren()) {
			next.dispose();
		}
		// contribute custom handler
		customHandler = null;
		// If the class named in custom-handler cannot be created, its status is logged and the
		// feature shows without custom controls.
		if (ce.getAttribute("custom-handler") != null)
			try {
				customHandler = (IFeatureIntroCustomHandler) ce.createExecutableExtension("custom-handler");
			} catch (CoreException e) {
				Activator.getDefault().getLog().log(e.getStatus());
			}
		if (customHandler != null) {
			customHandler.contributeControls(customControlsComposite, metrics, config);
			config.applyStyle(customControlsComposite);
		}
		customControlsGD.exclude = customControlsComposite.getChildren().length == 0;
		con.layout(true, true);

		if (animationBrowser != null) {
			try {
				// use the animation
				BodyMovinRenderer renderer = new BodyMovinRenderer();
				BodyMovinRenderResult html = renderer.generateHTML(config, ce);
				animationBrowser.setUrl(html.getHtmlFile().toURI().toURL().toString());
				Display.getDefault().timerExec(100, new WaitForAnimationRunnable());
			} catch (Throwable e) {
				Activator.getDefault().log(e);
			}
		} else {
			// The previous PNG is disposed before the next is loaded from the contributing
			// bundle's animation-png entry.
			if (animationImage.getImage() != null) {
				animationImage.getImage().dispose();
			}
			animationImage.setImage(ImageDescriptor.createFromURL(Platform.getBundle(ce.getContributor().getName())
					.getEntry(ce.getAttribute("animation-png"))).createImage());
			animationStackLayout.topControl = animationImage;
			animationStack.layout(true, true);
		}
		reflow();
	}

	/**
	 * Activates the editor and changes its state only when it differs from the requested one.
	 */
	private void setPartState(int state) {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		int currentState = page.getPartState(page.getReference(editorPart));
		if (currentState != state) {
			page.activate(editorPart);
			page.setPartState(page.getReference(editorPart), state);
		}
	}

	private int getPartState() {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		return page.getPartState(page.getReference(editorPart));
	}

	/**
	 * Reads the blurb-txt entry of the contributing bundle as UTF-8 in 16K-character chunks,
	 * closing the reader even on failure, and returns the text after config.prepareText.
	 */
	protected String readLabel(IConfigurationElement ce) throws Exception {
		Bundle b = Platform.getBundle(ce.getContributor().getName());
		Reader reader = new InputStreamReader(b.getEntry(ce.getAttribute("blurb-txt")).openStream(), "UTF-8");
		StringBuffer buf = new StringBuffer();
		try {
			char buffer[] = new char[16384];
			int numread;
			while ((numread = reader.read(buffer)) >= 0)
				buf.append(buffer, 0, numread);
		} finally {
			reader.close();
		}
		return config.prepareText(buf.toString());
	}

	/**
	 * Running means the page script has defined a global named anim; evaluation errors count as
	 * not running, so polling continues.
	 */
	protected boolean isAnimationRunning() {
		try {
			Object r = animationBrowser.evaluate("return typeof anim === 'undefined';");
			return !((Boolean) r);
		} catch (Exception e) {
			return false;
		}

	}

	public Composite getComposite() {
		return con;
	}

	/**
	 * Called on each resize and at the end of show. The old metrics are disposed only after
	 * applyMetrics has moved the widgets it updates onto the new fonts.
	 */
	protected void reflow() {
		FeatureIntroMetrics bestMetrics = calculateBestMetrics(con.getParent().getSize(), con.getMonitor());
		applyMetrics(bestMetrics);
		metrics.dispose();
		metrics = bestMetrics;
		con.layout(true, true);
	}
}
