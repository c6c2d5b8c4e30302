/*
 * Shows a borderless modal popup that introduces one feature described by an extension registry
 * element and asks the user for a positive or negative reaction. The first call to show builds the
 * shell through prepareShell; later calls reuse it and only reset what is specific to each
 * feature: texts, the details URL, controls from a custom handler and the animation. A StackLayout
 * keeps a loading panel on top until a timer sees the browser's animation running, or it shows a
 * static PNG when no canvas-capable browser exists. The result reaches the result handler once,
 * through a reaction button or through disposal of the shell; setting result to null marks it
 * delivered and also stops the animation poll.
 */
package com.privavik.eclipse.featureintro.ui;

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
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.InvalidRegistryObjectException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.osgi.framework.Bundle;

public class FeatureIntroController {

	protected static final String NO_CANVAS_MSG = "No animation for feature introductions will be shown as Browser widget does not have HTML5 Canvas support";
	protected static final String NO_BROWSER_MSG = "No animation for feature introductions will be shown as Browser widget was not able to be instantiated";

	protected FeatureIntroConfig config;
	
	protected Label headerLabel;
	protected Browser animationBrowser;
	protected Label featureIntroLabel;
	
	protected Shell shell;
	protected Composite animationStack;
	protected StackLayout animationStackLayout;
	protected Composite loading;
	/**
	 * Outcome for the feature currently shown; null once it has been reported, which stops
	 * WaitForAnimationRunnable and makes the shell's dispose listener skip reporting.
	 */
	protected FeatureIntroResult result;
	protected Composite customControlsComposite;
	
	/**
	 * Its exclude flag removes the custom controls row from the grid when no handler contributed
	 * anything.
	 */
	protected GridData customControlsGD;
	
	protected FeatureIntroMetrics metrics;
	protected Image image1;
	protected Image image2;
	
	/**
	 * Created only when the browser is missing or lacks canvas, so it is null whenever
	 * animationBrowser is non-null.
	 */
	protected ScaledImage animationImage;
	
	protected URL detailsURL;

	protected IFeatureIntroResultHandler resultHandler;
	protected IFeatureIntroCustomHandler customHandler;

	public FeatureIntroController(FeatureIntroConfig config) {
		this.config = config;
	}
	
	/**
	 * Can run again on the same controller while the shell is open: the widget tree is built once
	 * and every call overwrites per-feature state in place.
	 */
	public void show(IConfigurationElement ce, IFeatureIntroResultHandler resultHandler) {
		
		this.result = new FeatureIntroResult(ce.getAttribute("id"));
		this.resultHandler = resultHandler;
		
		prepareShell();

		try {
			// A missing or unreadable blurb file does not stop the intro; the exception text is
			// shown in its place.
			this.featureIntroLabel.setText(readLabel(ce));
		} catch (Exception ex) {
			this.featureIntroLabel.setText(ex.toString());
		}

		this.headerLabel.setText(ce.getAttribute("label"));
		
		// Cleared first so a missing or malformed url leaves Learn More doing nothing, instead of
		// opening the previous feature's page.
		this.detailsURL = null;
		try {
			this.detailsURL = new URL(ce.getAttribute("url"));
		} catch (MalformedURLException e1) {
			Activator.getDefault().log(e1);
		} catch (InvalidRegistryObjectException e) {
			Activator.getDefault().log(e);
		}

		// The loading panel stays visible until the new animation reports that it is running.
		this.animationStackLayout.topControl = this.loading;
		
		// Removes controls contributed by the previous feature's custom handler before a new one
		// may add its own.
		for (Control next: this.customControlsComposite.getChildren()) {
			next.dispose();
		}
		
		this.customHandler = null;
		if (ce.getAttribute("custom-handler") != null) {
			try {
				this.customHandler = (IFeatureIntroCustomHandler) ce.createExecutableExtension("custom-handler");
			} catch (CoreException e) {
				Activator.getDefault().getLog().log(e.getStatus());
			}
		}
		
		if (this.customHandler != null) {
			this.customHandler.contributeControls(this.customControlsComposite, this.metrics, this.config);
			this.config.applyStyle(this.customControlsComposite);
		}
		
		// Recomputed on every show, so the row reserves space only when the current handler
		// actually added controls.
		this.customControlsGD.exclude = this.customControlsComposite.getChildren().length == 0;
		
		this.shell.layout(true, true);
		
		// Opened only on the first show; later features reuse the visible shell.
		if (!this.shell.isVisible()) {
			this.shell.open();
		}
		
		if (this.animationBrowser != null) {
		
			try {
				BodyMovinRenderer renderer = new BodyMovinRenderer();
				BodyMovinRenderResult html = renderer.generateHTML(this.config, ce);
			
				// The renderer writes the animation page to a file, and the browser loads it
				// through that file's URL.
				this.animationBrowser.setUrl(html.getHtmlFile().toURI().toURL().toString());
				
				// Starts polling every 100 ms; the browser comes to the top only after the page
				// defines anim.
				Display.getDefault().timerExec(100, new WaitForAnimationRunnable());
			} catch (Throwable ex) {
				Activator.getDefault().log(ex);
			}
		} else {
			// Browser widget not available OR does not support HTML5 canvas: use non-animated version
			if (animationImage.getImage() != null) {
				animationImage.getImage().dispose();
			}
			// animation-png is resolved as an entry in the bundle that contributed the element.
			animationImage.setImage(ImageDescriptor.createFromURL(Platform.getBundle(ce.getContributor().getName()).getEntry(ce.getAttribute("animation-png"))).createImage());
			this.animationStackLayout.topControl = this.animationImage;
			this.animationStack.layout(true, true);
		}
	}
	
	/**
	 * Reschedules itself until isAnimationRunning returns true, then raises the browser. It stops
	 * early once result is null, meaning the feature was answered or the shell was closed.
	 */
	protected final class WaitForAnimationRunnable implements Runnable {
		
		public void run() {
			if (result == null) {
				return;
			}
			
			if (!isAnimationRunning()) {
				Display.getDefault().timerExec(100, this);
			} else {
				animationStackLayout.topControl = animationBrowser;
				animationStack.layout(true, true);
			}
		}
	}
	
	/**
	 * The script returns true while anim is undefined, so the negation means running. Any evaluate
	 * failure counts as not running and leads to another poll, for example a page that is not
	 * loaded yet or a non-Boolean value.
	 */
	protected boolean isAnimationRunning() {
		try {
			Object r = this.animationBrowser.evaluate("return typeof anim === 'undefined';");
			return !((Boolean) r);
		} catch (Exception ex) {
			return false;
		}
	}
	
	/**
	 * Builds the widget tree once. Metrics must be computed before any font or size is used. The
	 * canvas probe fixes for the rest of the controller's life whether animationBrowser or
	 * animationImage exists.
	 */
	protected void prepareShell() {
		if (this.shell != null) {
			return;
		}

		Shell parentShell = getParentShell();
		this.shell = new Shell(parentShell, SWT.PRIMARY_MODAL | SWT.NO_TRIM);
		// Closing the shell before a reaction still reports the result once, without a reaction;
		// nulling resultHandler keeps it from being reported a second time.
		this.shell.addDisposeListener(new DisposeListener() {
			
			public void widgetDisposed(DisposeEvent e) {
				if (result != null && resultHandler != null) {
					resultHandler.featureResult(result);
					resultHandler = null;
				}
				result = null;
			}
		});
		// Fonts and sizes are chosen to fit the parent's monitor, then the shell is centred on
		// that same monitor.
		this.metrics = calculateBestMetrics(this.shell, parentShell.getMonitor());
		centerShellIn(this.shell, parentShell.getMonitor(), this.metrics);
		this.shell.setBackground(this.config.getBackgroundColor());
		
		// Four columns: header prefix, feature label, Learn More button and subheader. The rows
		// below span all four.
		GridLayout layout = new GridLayout(4, false);
		layout.marginHeight = layout.marginWidth  = this.metrics.margin;
		layout.verticalSpacing = (int) (this.metrics.margin * 0.7);
		layout.horizontalSpacing = 0;
		this.shell.setLayout(layout);
		
		// header label
		Label l = new Label(this.shell, SWT.LEFT);
		l.setFont(this.metrics.headerFontNormal);
		l.setText(this.config.getHeaderLabel());
		l.setForeground(this.config.getTextColor());
		l.setBackground(this.config.getBackgroundColor());
		
		GridData gd = new GridData(SWT.LEFT, SWT.BOTTOM, false, false);
		l.setLayoutData(gd);

		this.headerLabel = new Label(this.shell, SWT.LEFT);
		this.headerLabel.setFont(this.metrics.headerFontBold);
		this.headerLabel.setForeground(this.config.getTextColor());
		this.headerLabel.setBackground(this.config.getBackgroundColor());
		
		gd = new GridData(SWT.LEFT, SWT.BOTTOM, false, false);
		this.headerLabel.setLayoutData(gd);

		this.headerLabel.setText("...");
		
		// The button is 70% of the header height and indented 30% of it from the top, so for a
		// header of 40 px it is 28 px tall with a 12 px indent.
		int buttonHeight = (int) (this.metrics.headerHeight * 0.7);
		FeatureIntroButton learnMoreButton = new FeatureIntroButton("learnmore", this.shell, this.config, buttonHeight);
		gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		gd.verticalIndent = (int) (this.metrics.headerHeight * 0.3);
		gd.horizontalIndent  = (int) (this.metrics.margin * 0.7);
		learnMoreButton.setLayoutData(gd);
		learnMoreButton.setFont(this.metrics.baseFont);
		learnMoreButton.setText("Learn More");
		learnMoreButton.setForeground(this.config.getTextColor());
		learnMoreButton.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					// detailsURL is read when the button is clicked, so it always follows the
					// feature shown at that moment.
					if (detailsURL != null) {
						IWebBrowser browser = PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser();
						browser.openURL(detailsURL);
					}
				} catch (PartInitException ex) {
					Activator.getDefault().log(ex);
				}
			}
			
		});
		
		// subheader label
		l = new Label(this.shell, SWT.RIGHT);
		l.setFont(this.metrics.subheaderFontItalics);
		l.setText("New in " + this.config.getProduct() + " " + this.config.getProductVersion());
		l.setForeground(this.config.getTextColor());
		l.setBackground(this.config.getBackgroundColor());
		
		gd = new GridData(SWT.RIGHT, SWT.BOTTOM, false, false);
		l.setLayoutData(gd);

		// animation 
		this.animationStack = new Composite(this.shell, SWT.NONE);
		// Fixed hints of contentsWidth by animationHeight keep the area the same size whether the
		// browser, the image or the loading panel is on top.
		gd = new GridData(SWT.FILL, SWT.FILL, false, false, 4, 1);
		gd.widthHint = this.metrics.contentsWidth;
		gd.heightHint = this.metrics.animationHeight;
		this.animationStack.setLayoutData(gd);
		this.animationStack.setBackground(this.config.getBackgroundColor());
		
		this.animationStackLayout = new StackLayout();
		this.animationStackLayout.marginHeight = 0;
		this.animationStackLayout.marginWidth = 0;
		this.animationStack.setLayout(this.animationStackLayout);
		
		this.loading = new Composite(this.animationStack, SWT.NONE);
		
		this.loading.setLayout(new GridLayout(1, true));
		this.loading.setBackground(this.config.getBackgroundColor());
		
		Label loadingLabel = new Label(this.loading, SWT.CENTER);
		loadingLabel.setFont(this.metrics.subheaderFontItalics);
		loadingLabel.setText(". . . loading animation . . .");
		loadingLabel.setForeground(this.config.getTextColor());
		loadingLabel.setBackground(this.config.getBackgroundColor());
		
		loadingLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true));
		
		boolean canvas = false;
		try {
			this.animationBrowser = new Browser(this.animationStack, SWT.NONE);
			this.animationBrowser.setBackground(this.config.getBackgroundColor());
			// An empty page gives evaluate a document in which to run the canvas probe below.
			this.animationBrowser.setText("<html><body></body></html>");
		} catch (Throwable ex) {
			Activator.getDefault().getLog().log(new Status(IStatus.INFO, "com.privavik.eclipse.featureintro", NO_BROWSER_MSG, ex));
		}
		
		if (this.animationBrowser != null) {
			try {
				// Setting the system property force.no.canvas to true forces the static image
				// path; the exception reaches the same catch as a real failure.
				if ("true".equals(System.getProperty("force.no.canvas"))) {
					throw new RuntimeException("Canvas support turned off by property");
				}
				// Canvas counts as supported only if the engine can create a canvas element with a
				// 2D context.
				canvas = (Boolean) this.animationBrowser.evaluate(
						"var elem = document.createElement('canvas'); " +
						"return !!(elem.getContext && elem.getContext('2d'));"); 
				if (!canvas) {
					Activator.getDefault().getLog().log(new Status(IStatus.INFO, "com.privavik.eclipse.featureintro", NO_CANVAS_MSG));
				}
			} catch (Throwable ex) {
				Activator.getDefault().getLog().log(new Status(IStatus.INFO, "com.privavik.eclipse.featureintro", NO_CANVAS_MSG, ex));
			}
		}
		
		// Without canvas the browser is thrown away, and the static image widget serves every
		// later feature.
		if (!canvas) {
			if (this.animationBrowser != null) {
				// could not use HTML5: use static image
				this.animationBrowser.dispose();
				this.animationBrowser = null;
			}
			this.animationImage = new ScaledImage(this.animationStack, SWT.NONE, this.config);
		}
		
		this.animationStackLayout.topControl = loading;
		
		// feature intro label
		this.featureIntroLabel = new Label(this.shell, SWT.LEFT | SWT.WRAP);
		this.featureIntroLabel.setFont(this.metrics.baseFont);
		this.featureIntroLabel.setForeground(this.config.getTextColor());
		this.featureIntroLabel.setBackground(this.config.getBackgroundColor());
		
		gd = new GridData(SWT.LEFT, SWT.BOTTOM, true, false, 4, 1);
		gd.widthHint = this.metrics.contentsWidth;
		this.featureIntroLabel.setLayoutData(gd);
		this.featureIntroLabel.setText("...");
		
		this.customControlsComposite = new Composite(this.shell, SWT.NONE);
		layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = (int) (this.metrics.margin * 0.7);
		this.customControlsComposite.setLayout(layout);
		// Starts excluded; show decides on every call whether the row takes part in the layout.
		this.customControlsGD = new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1);
		this.customControlsGD.exclude = true;
		this.customControlsComposite.setLayoutData(this.customControlsGD);
		this.customControlsComposite.setBackground(this.config.getBackgroundColor());
		
		// button bar row
		Composite buttonsRow = new Composite(this.shell, SWT.NONE);
		// Grabs the remaining vertical space and pins the buttons to the bottom of the shell.
		gd = new GridData(SWT.FILL, SWT.BOTTOM, true, true, 4, 1);
		gd.heightHint = this.metrics.buttonBarHeight;
		gd.widthHint = this.metrics.contentsWidth;
		buttonsRow.setLayoutData(gd);
		layout = new GridLayout(3, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.horizontalSpacing = this.metrics.margin;
		buttonsRow.setLayout(layout);
		buttonsRow.setBackground(this.config.getBackgroundColor());
		
		l = new Label(buttonsRow, SWT.RIGHT);
		l.setFont(this.metrics.baseFont);
		l.setText("To continue, what do you think of this concept?");
		l.setForeground(this.config.getTextColor());
		l.setBackground(this.config.getBackgroundColor());
		
		l.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));

		FeatureIntroButton b1 = new FeatureIntroButton("positive", buttonsRow, this.config, this.metrics.buttonBarHeight);
		b1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		b1.setText("Pretty cool!");
		b1.setForeground(new Color(Display.getCurrent(), 120, 194, 89));
		b1.setFont(this.metrics.baseFont);
		// Each button records its own reaction through a shared ReactionHandler type.
		b1.addSelectionListener(new ReactionHandler(FeatureIntroReaction.Positive));

		this.image1 = ImageDescriptor.createFromURL(Activator.getDefault().getBundle().getEntry("resources/thumbsup.png")).createImage();
		b1.setImage(this.image1);
		
		FeatureIntroButton b2 = new FeatureIntroButton("negative", buttonsRow, this.config, this.metrics.buttonBarHeight);
		b2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		b2.setText("Meh.");
		b2.setForeground(new Color(Display.getCurrent(), 211, 177, 132));
		b2.setFont(this.metrics.baseFont);
		b2.addSelectionListener(new ReactionHandler(FeatureIntroReaction.Negative));
		
		this.image2 = ImageDescriptor.createFromURL(Activator.getDefault().getBundle().getEntry("resources/thumbsdown.png")).createImage();
		b2.setImage(this.image2);
		
		this.config.applyStyle(this.shell);
		
		// One layout with the browser as top control gives it real bounds before the loading panel
		// goes back on top.
		if (this.animationBrowser != null) {
			this.animationStackLayout.topControl = this.animationBrowser;
			this.shell.layout(true, true);
			this.animationStackLayout.topControl = loading;
		}
	}
	
	/**
	 * Requires that show has run at least once, since prepareShell creates the shell, images and
	 * metrics. The fallback image is taken before the shell goes away, because the ScaledImage
	 * widget is disposed with it. Disposing the shell may still report a pending result through
	 * its dispose listener.
	 */
	public void dispose() {
		Image fallbackImage = this.animationImage != null ? this.animationImage.getImage() : null;
		this.shell.dispose();
		this.image1.dispose();
		this.image2.dispose();
		this.metrics.dispose();
		if (fallbackImage != null) {
			fallbackImage.dispose();
		}
	}
	
	/**
	 * Notifies the custom handler first, then the result handler, and nulls each so neither hears
	 * about the feature twice. Clearing result stops the animation poll and keeps the dispose
	 * listener quiet.
	 */
	protected final class ReactionHandler extends SelectionAdapter {
		
		protected final FeatureIntroReaction reaction;
		
		protected ReactionHandler(FeatureIntroReaction reaction) {
			this.reaction = reaction;
		}
		
		public void widgetSelected(SelectionEvent e) {
			
			result.setReaction(this.reaction);

			if (customHandler != null) {
				customHandler.featureIntroClosed(config, result);
				customHandler = null;
			}

			if (resultHandler != null) {
				resultHandler.featureResult(result);
				resultHandler = null;
			}

			result = null;
		}
	}
	
	/**
	 * Reads the whole blurb-txt entry of the contributing bundle as UTF-8 text in 16 KB chunks;
	 * any exception goes to show, which displays its text.
	 */
	protected String readLabel(IConfigurationElement ce) throws Exception {
		Bundle b = Platform.getBundle(ce.getContributor().getName());
		Reader reader = new InputStreamReader(b.getEntry(ce.getAttribute("blurb-txt")).openStream(), "UTF-8");
		StringBuffer buf = new StringBuffer();
		
		try {
			char[] buffer = new char[16384];
			int numread;
			// read returns -1 at end of stream, which ends the loop; a return of 0 just appends
			// nothing.
			while ((numread = reader.read(buffer)) >= 0) {
				buf.append(buffer, 0, numread);
			}
		} finally {
			// Closed in finally, so the stream is released even when a read fails.
			reader.close();
		}
		
		return buf.toString();
	}
	
	protected void centerShellIn(Shell shell, Monitor monitor, FeatureIntroMetrics metrics) {
		Rectangle bounds = monitor.getBounds();
		Rectangle rect = new Rectangle(0, 0, metrics.windowWidth, metrics.windowHeight);
		// For a monitor at x 0 with width 1920 and a window width of 1000, x is 0 + 960 - 500 =
		// 460.
		rect.x = bounds.x + bounds.width/2 - metrics.windowWidth/2;
		rect.y = bounds.y + bounds.height/2 - metrics.windowHeight/2;
		shell.setBounds(rect);
	}
	
	/**
	 * Tries 1.2 times the base font first. If the window exceeds 85% of the monitor (1632 by 918
	 * on a 1920 by 1080 screen), the multiplier drops in steps of 0.05 until the window fits or
	 * the multiplier gets down to about 0.7. The last attempt is returned even if it is still too
	 * large.
	 */
	protected FeatureIntroMetrics calculateBestMetrics(Shell shell, Monitor monitor) {
		Rectangle bounds = monitor.getBounds();
		bounds = new Rectangle(bounds.x, bounds.y, (int) (bounds.width * 0.85), (int) (bounds.height * 0.85));
		
		double multiplier = 1.2;
		
		FeatureIntroMetrics baseline = calculateMetrics(shell, multiplier);
		if (baseline.windowHeight <= bounds.height && baseline.windowWidth <= bounds.width) {
			return baseline;
		}
		
		FeatureIntroMetrics metrics = baseline;
		while (multiplier > 0.7 && (metrics.windowHeight > bounds.height || metrics.windowWidth > bounds.width)) {
			multiplier -= 0.05;
			// Each rejected set is disposed so that its fonts are released before the next set is
			// created.
			metrics.dispose();
			metrics = calculateMetrics(shell, multiplier);
		}
		
		return metrics;
	}
	
	/**
	 * Every size comes from the GC's default font height times multiplier and from the measured
	 * extent of a fixed sample sentence in the resulting base font.
	 */
	protected FeatureIntroMetrics calculateMetrics(Shell shell, double multiplier) {
		FeatureIntroMetrics metrics = new FeatureIntroMetrics();
		GC gc = new GC(shell);
		
		// The font data is read before the shell font is applied, so the font name and height come
		// from the GC's initial font.
		FontData fd = gc.getFont().getFontData()[0];
		if (shell.getFont() != null) {
			gc.setFont(shell.getFont());
		}
		
		// With a height of 9 and a multiplier of 1.2, the base font is (int) 10.8 = 10, the header
		// font 20 and the italic subheader font 16.
		metrics.baseFontSize = (int) (fd.getHeight() * multiplier);
		metrics.baseFont = new Font(shell.getDisplay(), fd.getName(), metrics.baseFontSize, SWT.NORMAL);
		metrics.headerFontSize = metrics.baseFontSize * 2;
		metrics.headerFontNormal = new Font(shell.getDisplay(), fd.getName(), metrics.headerFontSize, SWT.NORMAL);
		metrics.headerFontBold = new Font(shell.getDisplay(), fd.getName(), metrics.headerFontSize, SWT.BOLD);
		metrics.subheaderFontItalics = new Font(shell.getDisplay(), fd.getName(), (int) (metrics.baseFontSize * 1.6), SWT.ITALIC);
		
		gc.setFont(metrics.baseFont);
		Point textSample = gc.textExtent("This is example text to normalize font sizes");
		
		// If the sample measures 250 by 15, margin is 30, contentsWidth is 1000, animationHeight
		// is 320, buttonBarHeight is 45 and windowWidth is 1060.
		metrics.margin = textSample.y * 2;
		metrics.contentsWidth = textSample.x * 4;
		metrics.animationHeight = (int) (metrics.contentsWidth * 0.32);
		metrics.buttonBarHeight = textSample.y * 3;
		
		gc.setFont(metrics.headerFontNormal);
		metrics.headerHeight = gc.getFontMetrics().getHeight();

		// Adds the header, four margins, the animation, a fixed allowance of eleven sample-text
		// lines and the button bar.
		metrics.windowHeight = metrics.headerHeight + metrics.margin * 4 + metrics.animationHeight + textSample.y * 11 + metrics.buttonBarHeight; 
		
		metrics.windowWidth = metrics.contentsWidth + metrics.margin * 2;
		
		// Only the GC is released; the fonts belong to the returned metrics and are freed by its
		// dispose.
		gc.dispose();
		
		return metrics;
	}

	/**
	 * Uses the active workbench window's shell when there is one, otherwise the display's active
	 * shell; this must run on the UI thread, since Display.getCurrent is null elsewhere.
	 */
	protected Shell getParentShell() {
		Display display = Display.getCurrent();
		IWorkbench workbench = PlatformUI.getWorkbench();
		if (workbench == null) {
			return display.getActiveShell();
		}

		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		if (window == null) {
			return display.getActiveShell();
		}
		
		Shell shell = window.getShell();
		if (shell == null) {
			return display.getActiveShell();
		}
		
		return shell;
	}
	
}
