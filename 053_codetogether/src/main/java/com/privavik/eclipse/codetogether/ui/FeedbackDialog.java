/*
 * Builds a modal, borderless feedback dialog with three pages stacked in one StackLayout: a first
 * page with thumbs-up and thumbs-down icons, a positive page and a negative page. A thumb click
 * stores the choice and calls next(), which shows the matching page. On that page, next() marks
 * the feedback as to be sent and closes the dialog, while back() returns to the first page. Modify
 * listeners keep feedbackMessage, email and the right-hand button's label and enabled state in
 * step with the text boxes. Callers read getComment, getEmail, getThumbState and isSendFeedBack
 * after the dialog closes, and a shell dispose listener frees the colors and images the page
 * builders create.
 */
package com.privavik.eclipse.codetogether.ui;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.ui.views.FlatButton;
import com.privavik.eclipse.codetogether.ui.visuals.ClickableImage;
import com.privavik.eclipse.codetogether.utils.FontUtils;
import com.privavik.eclipse.codetogether.utils.PlatformUIUtil;
import com.privavik.eclipse.codetogether.utils.StyledTextBuilder;
import com.privavik.eclipse.codetogether.webicons.IconColor;
import com.privavik.eclipse.codetogether.webicons.WebIcon;

import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * JFace Dialog with no OK/Cancel bar; every exit goes through close(), called from next() or the
 * painted close icon.
 */
public class FeedbackDialog extends Dialog {

	/**
	 * Pixel size the thumb icons are rendered at; CLICKABLE_IMAGE_SIZE is the larger cell they sit
	 * in, leaving 20 px of hover area.
	 */
	private static final int THUMBS_SIZE = 40;
	private static final int CLICKABLE_IMAGE_SIZE = 60;
	/**
	 * Set only by the thumb clicks; next() and getThumbState() unbox it, so both expect a thumb to
	 * have been clicked first.
	 */
	protected Boolean positiveFeedback;
	private ClickableImage thumbsUp;
	private ClickableImage thumbsDown;
	private Composite mainComposite;
	private Composite firstContent;
	private StackLayout stackLayout;
	private Composite secondPositive;

	private Composite secondNegative;
	/**
	 * Last trimmed text of whichever comment box was edited or brought up by next(); both pages
	 * write the same field.
	 */
	private String feedbackMessage;
	/**
	 * Cached layout hints; 0 means not yet computed, and getWHint()/getTextHeight() fill them on
	 * first use.
	 */
	private int wHint = 0;
	private int hHint = 0;
	private FontUtils fontUtils = new FontUtils();
	private Image upImage;
	private Image downImage;
	private Image upHoverImage;
	private Image downHoverImage;
	private Color styledTextBackground;
	/**
	 * Becomes true only when next() runs while a second page is on top; closing through the
	 * painted close icon leaves it false.
	 */
	private boolean sendFeedBack;
	private Image facebookImage;
	private Image twitterImage;
	private Image linkedInImage;
	private Image facebookHoverImage;
	private Image twitterHoverImage;
	private Image linkedInHoverImage;
	private Color highLightColor;
	private FlatButton negativeNextButton;
	private FlatButton positiveNextButton;
	private Composite negativeButtonsBar;
	private Composite positiveButtonsBar;
	private Color borderColor;
	private Text negativeEmailText;
	private Text positiveCommentText;
	private Text negativeCommentText;
	/**
	 * Written only by the email box's modify listener, so it stays null when the email row is
	 * absent or untouched.
	 */
	private String email;
	/**
	 * Holds the social icon most recently built by createSocialImage.
	 */
	private ClickableImage socialImage;

	/**
	 * A separate StyledText subclass, so its runtime class differs from plain StyledText;
	 * createStyledTextBuilder picks it only when PlatformUIUtil.isDevStyleInUse() is true.
	 */
	public class UnstyledStyledText extends StyledText {

		public UnstyledStyledText(Composite parent, int style) {
			super(parent, style);
		}

	}

	// Draws a thin border around the painted control.
	private static class BorderPainter implements PaintListener {

		Color borderColor;

		@Override
		public void paintControl(PaintEvent e) {
			Control comp = (Control) e.widget;
			if (borderColor == null) {
				// Falls back to the display's system gray, which belongs to the display and is not
				// disposed here.
				borderColor = e.display.getSystemColor(SWT.COLOR_GRAY);
			}
			e.gc.setForeground(borderColor);
			// The rectangle is inset 5 px from the right and 3 px from the bottom: a 200x60
			// control gets a 195x57 outline from (0,0).
			e.gc.drawRectangle(0, 0, comp.getSize().x - 5, comp.getSize().y - 3);
		}

	}

	/**
	 * Text with a painted border, used for both comment boxes.
	 */
	public static class UnstyledText extends Text {

		public UnstyledText(Composite parent, int style) {
			super(parent, style);
			addPaintListener(new BorderPainter());
		}

		/**
		 * SWT's Text.checkSubclass rejects subclasses outside the SWT packages; an empty override
		 * lets this class be instantiated.
		 */
		protected void checkSubclass() {
		}

	}

	private ControlDecoration negativeEmailTextDecorator;

	/**
	 * Parents the dialog on whatever shell PlatformUIUtil reports as active.
	 */
	public FeedbackDialog() {
		super(PlatformUIUtil.getActiveShell());
	}

	public String getComment() {
		// Returns "" rather than null when nothing was ever typed or loaded.
		return feedbackMessage != null ? feedbackMessage.trim() : "";
	}

	public String getEmail() {
		return email;
	}

	public boolean getThumbState() {
		return positiveFeedback;
	}

	public boolean isSendFeedBack() {
		return sendFeedBack;
	}

	@Override
	protected void configureShell(Shell shell) {
		// Registered on the shell itself, so onDispose runs however the shell goes away, including
		// the painted close icon.
		shell.addDisposeListener((e) -> {
			onDispose();
		});
		super.configureShell(shell);
	}

	/**
	 * Each field is null-checked because it is only set once the matching page builder has run.
	 */
	private void onDispose() {
		fontUtils.disposeAll();
		if (socialImage != null) {
			socialImage.dispose();
		}
		if (thumbsUp != null) {
			thumbsUp.dispose();
		}
		if (thumbsDown != null) {
			thumbsDown.dispose();
		}
		if (upImage != null) {
			upImage.dispose();
		}
		if (downImage != null) {
			downImage.dispose();
		}
		if (upHoverImage != null) {
			upHoverImage.dispose();
		}
		if (downHoverImage != null) {
			downHoverImage.dispose();
		}
		if (facebookImage != null) {
			facebookImage.dispose();
		}
		if (facebookHoverImage != null) {
			facebookHoverImage.dispose();
		}
		if (twitterImage != null) {
			twitterImage.dispose();
		}
		if (twitterHoverImage != null) {
			twitterHoverImage.dispose();
		}
		if (linkedInImage != null) {
			linkedInImage.dispose();
		}
		if (linkedInHoverImage != null) {
			linkedInHoverImage.dispose();
		}
		if (styledTextBackground != null) {
			styledTextBackground.dispose();
		}
		if (highLightColor != null) {
			highLightColor.dispose();
		}
		if (borderColor != null) {
			borderColor.dispose();
		}
	}

	protected int getShellStyle() {
		// Only the modality bit is given, with no title or close trim bits, so the window has no
		// title bar; the first page draws its own close icon instead.
		return SWT.APPLICATION_MODAL;
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		// Returning null drops the standard button bar; each page adds its own FlatButtons.
		return null;
	};

	protected boolean isResizable() {
		return false;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// A brighter yellow on the dark theme and a darker one on light, used for every hover
		// image.
		RGB yellow = PlatformUIUtil.isDarkThemeUsed() ? new RGB(219, 198, 0) : new RGB(179, 161, 0);
		// Both colors are owned by the dialog and released in onDispose; highLightColor must exist
		// before createSecondPositive builds its hover images.
		highLightColor = new Color(Display.getDefault(), yellow);
		borderColor = new Color(Display.getDefault(), 180, 180, 180);

		// Normal thumb icons use the system link color, and hover variants use the highlight
		// color; all four are THUMBS_SIZE square.
		upImage = WebIcon.lookupByID("fontawesome:thumbs-up", false).createImage(Display.getDefault()
				.getSystemColor(SWT.COLOR_LINK_FOREGROUND), THUMBS_SIZE, THUMBS_SIZE);
		downImage = WebIcon.lookupByID("fontawesome:thumbs-down", false).createImage(Display.getDefault()
				.getSystemColor(SWT.COLOR_LINK_FOREGROUND), THUMBS_SIZE, THUMBS_SIZE);
		upHoverImage = WebIcon.lookupByID("fontawesome:thumbs-up", false).createImage(highLightColor, THUMBS_SIZE,
				THUMBS_SIZE);
		downHoverImage = WebIcon.lookupByID("fontawesome:thumbs-down", false).createImage(highLightColor, THUMBS_SIZE,
				THUMBS_SIZE);

		// Only topControl is visible; the 2 px margins keep pages inside the 1 px border painted
		// on mainComposite.
		stackLayout = new StackLayout();
		stackLayout.marginWidth = 2;
		stackLayout.marginHeight = 2;

		mainComposite = new Composite(parent, SWT.NONE);
		mainComposite.setLayout(stackLayout);
		mainComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		mainComposite.addPaintListener((e) -> {
			Point size = mainComposite.getSize();
			e.gc.setForeground(borderColor);
			// For a 300x200 composite this draws from (1,1) with width 298 and height 198, so the
			// right edge lands on x=299.
			e.gc.drawRectangle(1, 1, size.x - 2, size.y - 2);
		});

		// createFirstPage sets the StackLayout's top control, so the dialog opens on it; the
		// positive page runs before the negative one and creates styledTextBackground, which the
		// negative page then reuses.
		createFirstPage();
		createSecondPositive();
		createSecondNegative();
		return mainComposite;
	}

	/**
	 * Builds the negative page: an apology, a required comment box, an email row for
	 * unauthenticated users, an issue-tracker link, and Back / next buttons.
	 */
	private void createSecondNegative() {
		secondNegative = new Composite(mainComposite, SWT.NONE);
		GridLayoutFactory.fillDefaults().extendedMargins(20, 20, 17, 20).spacing(0, 5).applyTo(secondNegative);

		StyledTextBuilder textBuilderTop = createStyledTextBuilder(secondNegative);
		String message;
		// The prompt mentions an email address only in the unauthenticated case, matching the
		// email row added further down under the same test.
		if (ProjectsAuthenticationService.getInstance().isAuthenticated()) {
			message = "We are sorry that you didn't have a good experience. Please provide a specific area of improvement"
					+ " so we can ensure we address it.";
		} else {
			message = "We are sorry that you didn't have a good experience. Please provide a specific area of improvement and your email address"
					+ " so we can ensure we address it.";
		}
		textBuilderTop.addText(message);
		textBuilderTop.applyNow();

		UnstyledText negativeText = new UnstyledText(secondNegative, SWT.MULTI | SWT.WRAP | SWT.BORDER);
		negativeCommentText = negativeText;
		negativeText.setMessage("Your thoughts...");

		GridData data = new GridData(GridData.FILL_BOTH);
		data.verticalIndent = 2;
		data.grabExcessVerticalSpace = true;
		// Three times the font height, e.g. a 9 pt shell font gives a 27 px hint.
		data.heightHint = getTextHeight() * 3;
		negativeText.setLayoutData(data);

		Image image = FieldDecorationRegistry.getDefault().getFieldDecoration(
				FieldDecorationRegistry.DEC_ERROR).getImage();

		// Empty comment: the button reads NEXT and is enabled. Non-empty comment: it reads
		// SEND_FEEDBACK, and when an email box exists it is enabled only if the email passes
		// isValidEmail, with the error decoration shown otherwise; layout(true) re-sizes the bar
		// for the new label width.
		negativeText.addModifyListener((e) -> {
			feedbackMessage = negativeText.getText().trim();
			if (feedbackMessage.isEmpty()) {
				if (!NEXT.equals(negativeNextButton.getText())) {
					negativeNextButton.setText(NEXT);
					negativeButtonsBar.layout(true);
				}
				negativeNextButton.setEnabled(true);
			} else {
				if (!SEND_FEEDBACK.equals(negativeNextButton.getText())) {
					negativeNextButton.setText(SEND_FEEDBACK);
					negativeButtonsBar.layout(true);
				}
			}
			// Validate negativeEmailText
			if (!feedbackMessage.isEmpty() && negativeEmailText != null) {
				String email = negativeEmailText.getText();
				if (email == null || email.trim().isEmpty() || !isValidEmail(email)) {
					if (negativeEmailTextDecorator != null) {
						negativeEmailTextDecorator.show();
					}
					negativeNextButton.setEnabled(false);
				} else {
					negativeNextButton.setEnabled(true);
					if (negativeEmailTextDecorator != null) {
						negativeEmailTextDecorator.hide();
					}
				}
			}
		});

		// Under the alternate style, the comment box gets a color from EclipseThemeColors and a
		// widget data flag; the shared Color is created only if the positive page didn't already.
		if (PlatformUIUtil.isDevStyleInUse()) {
			RGB colorFromDevStyle = EclipseThemeColors
					.getColorFromDevStyle(PlatformUIUtil.isDarkThemeUsed() ? "28,31,34"
							: "16,18,19");
			if (colorFromDevStyle != null) {
				if (styledTextBackground == null) {
					styledTextBackground = new Color(Display.getDefault(), colorFromDevStyle);
				}
				negativeText.setBackground(styledTextBackground);
			}
			negativeText.setData("skip.css.background", "true");
		}

		Composite negativeBottom = new Composite(secondNegative, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(0, 0).spacing(3, 5).numColumns(2).applyTo(negativeBottom);

		// Email label and box fill the two columns of negativeBottom; the decoration uses the
		// standard error image fetched above.
		if (!ProjectsAuthenticationService.getInstance().isAuthenticated()) {
			Label emailLabel = new Label(negativeBottom, SWT.NONE);
			emailLabel.setText("Email:");
			GridDataFactory.fillDefaults().applyTo(emailLabel);

			negativeEmailText = new Text(negativeBottom, SWT.BORDER | SWT.SINGLE);
			negativeEmailTextDecorator = new ControlDecoration(negativeEmailText, SWT.CENTER);
			negativeEmailTextDecorator.setDescriptionText("Email is required.");
			negativeEmailTextDecorator.setImage(image);
			GridDataFactory.fillDefaults().hint(100, -1).indent(10, 0).applyTo(negativeEmailText);
			negativeEmailText.addModifyListener((e) -> {
				email = negativeEmailText.getText().trim();
				feedbackMessage = negativeText.getText().trim();
				boolean validFeedback = !feedbackMessage.isEmpty();

				boolean validEmail = !email.trim().isEmpty() && isValidEmail(email);
				if (validEmail) {
					negativeEmailTextDecorator.hide();
				} else {
					negativeEmailTextDecorator.show();
				}

				boolean valid = validFeedback && validEmail;
				if (!negativeNextButton.getText().equals(SEND_FEEDBACK)) {
					negativeNextButton.setText(SEND_FEEDBACK);
					negativeButtonsBar.layout(true);
				}
				negativeNextButton.setEnabled(valid);
			});
		}

		// The link line spans both columns so it sits under the label and email box rather than
		// beside them.
		StyledTextBuilder negativeBuilderBottom = createStyledTextBuilder(negativeBottom);
		GridData gd = (GridData) negativeBuilderBottom.getStyledText().getLayoutData();
		gd.horizontalSpan = 2;
		negativeBuilderBottom.addText("Alternatively issues can be logged and viewed on ");
		negativeBuilderBottom.addLink("GitHub", () -> {
			PlatformUIUtil.openLink("https://github.com/example-org/example-product/issues");
		});
		negativeBuilderBottom.addText(".");
		negativeBuilderBottom.applyNow();

		// Bottom-aligned two-column bar: Back on the left, and the next button grabbing the
		// remaining width on the right.
		negativeButtonsBar = new Composite(secondNegative, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.END).indent(0, 10).grab(true, false)
				.applyTo(negativeButtonsBar);

		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(2).applyTo(negativeButtonsBar);
		FlatButton negativeBack = new FlatButton("Back", negativeButtonsBar, 0);

		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(negativeBack);
		negativeBack.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				back();
			}
		});

		// The label starts as NEXT, but clicking it still calls next(), which sets sendFeedBack
		// and closes.
		negativeNextButton = new FlatButton(NEXT, negativeButtonsBar, 0);

		GridDataFactory.fillDefaults().align(SWT.END, SWT.CENTER).grab(true, false).applyTo(negativeNextButton);
		negativeNextButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				next();
			}
		});
	}

	/**
	 * Builds the positive page: an optional comment box, a marketplace vote link, three social
	 * share icons, and Back / next buttons.
	 */
	private void createSecondPositive() {
		// Social icons scale with the font: a 10 pt font gives 15 px icons in 23 px clickable
		// cells (+8 below).
		int socialImageSize = (int) (getTextHeight() * 1.5);
		facebookImage = WebIcon.lookupByID("fontawesome:facebook", false).createImage(Display.getDefault()
				.getSystemColor(SWT.COLOR_LINK_FOREGROUND), socialImageSize, socialImageSize);
		twitterImage = WebIcon.lookupByID("fontawesome:twitter", false).createImage(Display.getDefault()
				.getSystemColor(SWT.COLOR_LINK_FOREGROUND), socialImageSize, socialImageSize);
		linkedInImage = WebIcon.lookupByID("fontawesome:linkedin", false).createImage(Display.getDefault()
				.getSystemColor(SWT.COLOR_LINK_FOREGROUND), socialImageSize, socialImageSize);

		facebookHoverImage = WebIcon.lookupByID("fontawesome:facebook", false)
				.createImage(highLightColor, socialImageSize, socialImageSize);
		twitterHoverImage = WebIcon.lookupByID("fontawesome:twitter", false)
				.createImage(highLightColor, socialImageSize, socialImageSize);
		linkedInHoverImage = WebIcon.lookupByID("fontawesome:linkedin", false)
				.createImage(highLightColor, socialImageSize, socialImageSize);

		// Share URLs are fixed strings captured by the click lambdas below; nothing in them
		// depends on dialog state.
		String twitterUrl = "https://twitter.com/intent/tweet?"
				+ "url=https://www.product.example/&text=Just%20used%20%23CodeTogether"
				+ "%20to%20live%20share%20Eclipse%20IDE.%20It's%20awesome!%20"
				+ "Thanks%20@ProductTeam%20%0A%0AGet%20a%20link%20and%20boom!"
				+ "%F0%9F%92%A5%0AJoin%20using%20a%20browser,%20%23Eclipse,"
				+ "%20%23IntelliJ%20or%20%23VSCode";
		String facebookUrl = "https://www.facebook.com/sharer/sharer.php?"
				+ "u=https%3A//www.product.example/go/";
		String linkedInUrl = "https://www.linkedin.com/shareArticle?mini=true"
				+ "&url=https://www.product.example/?utm_source=product"
				+ "&utm_medium=organic&utm_campaign=ctipsc";
		String marketplaceUrl = "https://marketplace.eclipse.org/content/example-product";

		secondPositive = new Composite(mainComposite, SWT.NONE);
		GridLayoutFactory.fillDefaults().extendedMargins(20, 20, 17, 20).spacing(0, 5).applyTo(secondPositive);

		StyledTextBuilder textBuilderTop = createStyledTextBuilder(secondPositive);
		textBuilderTop.addText("Awesome! Optionally, please let us know a specific functionality you liked.");
		textBuilderTop.applyNow();

		UnstyledText positiveText = new UnstyledText(secondPositive, SWT.MULTI | SWT.WRAP | SWT.BORDER);
		positiveCommentText = positiveText;
		positiveText.setMessage("Type here...");

		GridData data = new GridData(GridData.FILL_BOTH);
		data.verticalIndent = 2;
		data.grabExcessVerticalSpace = true;
		data.heightHint = getTextHeight() * 3;
		positiveText.setLayoutData(data);

		// Only toggles the button label here; the comment is optional on this page, so the button
		// is never disabled.
		positiveText.addModifyListener((e) -> {
			feedbackMessage = positiveText.getText().trim(); 
			if (feedbackMessage.isEmpty()) {
				if (!NEXT.equals(positiveNextButton.getText())) {
					positiveNextButton.setText(NEXT);
					positiveButtonsBar.layout(true);
				}
			} else {
				if (!SEND_FEEDBACK.equals(positiveNextButton.getText())) {
					positiveNextButton.setText(SEND_FEEDBACK);
					positiveButtonsBar.layout(true);
				}
			}
		});

		if (PlatformUIUtil.isDevStyleInUse()) {
			RGB colorFromDevStyle = EclipseThemeColors
					.getColorFromDevStyle(PlatformUIUtil.isDarkThemeUsed() ? "28,31,34"
							: "16,18,19");
			if (colorFromDevStyle != null) {
				// Runs before the negative page, so this creates the Color that the negative page
				// reuses.
				styledTextBackground = new Color(Display.getDefault(), colorFromDevStyle);
				positiveText.setBackground(styledTextBackground);
			}
			positiveText.setData("skip.css.background", "true");
		}

		Composite positiveBottom = new Composite(secondPositive, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(2).extendedMargins(0, 0, 5, 0)
				.applyTo(positiveBottom);

		StyledTextBuilder socialBuilder = createStyledTextBuilder(positiveBottom);
		((GridData) socialBuilder.getStyledText().getLayoutData()).horizontalSpan = 2;

		socialBuilder.addText("Help us grow CodeTogether and keep adding great features!");
		socialBuilder.addLineBreak();
		socialBuilder.addText("Please vote for us on the ");
		socialBuilder.addLink("Eclipse Marketplace", () -> {
			PlatformUIUtil.openLink(marketplaceUrl);
		});
		socialBuilder.addText(".");
		socialBuilder.applyNow();

		Label socialLabel = new Label(positiveBottom, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(socialLabel);
		socialLabel.setText("And give us a shout out:");

		// Three columns with 3 px spacing hold the social icons, one per cell, in the order
		// created.
		Composite socialLinks = new Composite(positiveBottom, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(false, false).applyTo(socialLinks);
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(3).spacing(3, 0).applyTo(socialLinks);
		createSocialImage(socialLinks, facebookImage, facebookHoverImage, socialImageSize + 8, () -> {
			PlatformUIUtil.openLink(facebookUrl);
		});
		createSocialImage(socialLinks, twitterImage, twitterHoverImage, socialImageSize + 8, () -> {
			PlatformUIUtil.openLink(twitterUrl);
		});
		createSocialImage(socialLinks, linkedInImage, linkedInHoverImage, socialImageSize + 8, () -> {
			PlatformUIUtil.openLink(linkedInUrl);
		});

		positiveButtonsBar = new Composite(secondPositive, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.END).indent(0, 10).grab(true, false)
				.applyTo(positiveButtonsBar);
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(2).applyTo(positiveButtonsBar);

		FlatButton positiveBack = new FlatButton("Back", positiveButtonsBar, 0);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(positiveBack);
		positiveBack.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				back();
			}
		});

		positiveNextButton = new FlatButton(NEXT, positiveButtonsBar, 0);
		GridDataFactory.fillDefaults().align(SWT.END, SWT.CENTER).grab(true, false).applyTo(positiveNextButton);
		positiveNextButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				next();
			}
		});
	}

	public boolean isValidEmail(String email) {
		String regex = ".*@.*\\..*";
		return Pattern.matches(regex, email);
	}

	/**
	 * Builds the first page: a top-right close icon, a large question label, the two thumb icons
	 * and a logo.
	 */
	private void createFirstPage() {
		firstContent = new Composite(mainComposite, SWT.NONE);
		GridLayoutFactory.fillDefaults().spacing(0, 0).applyTo(firstContent);
		// Setting the top control here makes this the page shown when the dialog opens.
		stackLayout.topControl = firstContent;

		setupCloseButton(firstContent);

		Label label = new Label(firstContent, SWT.WRAP | SWT.CENTER);
		label.setText("How was your experience using CodeTogether?");
		label.setFont(fontUtils.getBigFont());

		// The width hint from getWHint() makes the question wrap at the same width as the text on
		// the other pages.
		GridDataFactory.fillDefaults().grab(true, true).align(SWT.CENTER, SWT.CENTER).hint(getWHint(), -1)
				.applyTo(label);

		Composite firstMiddle = new Composite(firstContent, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).margins(0, 0).equalWidth(true).spacing(20, 0)
				.applyTo(firstMiddle);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.CENTER, SWT.CENTER).applyTo(firstMiddle);

		thumbsUp = new ClickableImage(firstMiddle, upImage);
		thumbsUp.setHoverImage(upHoverImage);

		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_CENTER);
		data.heightHint = CLICKABLE_IMAGE_SIZE;
		data.widthHint = CLICKABLE_IMAGE_SIZE;
		thumbsUp.setLayoutData(data);
		// The choice is stored before next() because next() reads positiveFeedback to pick the
		// page.
		thumbsUp.onClick(() -> {
			positiveFeedback = true;
			next();
		});

		thumbsDown = new ClickableImage(firstMiddle, downImage);
		thumbsDown.setHoverImage(downHoverImage);

		data = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_CENTER);
		data.heightHint = CLICKABLE_IMAGE_SIZE;
		data.widthHint = CLICKABLE_IMAGE_SIZE;
		thumbsDown.setLayoutData(data);
		thumbsDown.onClick(() -> {
			positiveFeedback = false;
			next();
		});

		Label iconLabel = new Label(firstContent, SWT.CENTER);
		iconLabel.setImage(CodeTogetherCore.getDefault().getImage("images/codetogether-logo.png"));
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, true).applyTo(iconLabel);
	}

	/**
	 * Both labels are also used in equals checks, so a label is only reset and relaid out when it
	 * actually changes.
	 */
	private static final String SEND_FEEDBACK = "Send Feedback";
	private static final String NEXT = "Close without Comment";

	/**
	 * Draws a close icon in the container's top-right corner, shows a hand cursor over it, and
	 * closes the dialog when a press and release both land on it. Bounds are recomputed from the
	 * current size on each event, e.g. width 400 with a 10 px icon gives x 388–398, y 2–12.
	 */
	private void setupCloseButton(Composite container) {

		Image closeImg = WebIcon.lookupByID("ionicons:close", false).createImage(IconColor.foreground, 10);
		Cursor handCursor = new Cursor(Display.getDefault(), SWT.CURSOR_HAND);
		int imgMargin = 2;

		container.addPaintListener((e) -> {
			Point size = container.getSize();
			e.gc.drawImage(closeImg, size.x - closeImg.getBounds().width - imgMargin, imgMargin);
		});

		container.addMouseMoveListener((e) -> {
			Point size = container.getSize();
			Rectangle closeImgBounds = new Rectangle(size.x - closeImg.getBounds().width - imgMargin, imgMargin,
					closeImg.getBounds().width, closeImg.getBounds().height);
			if (closeImgBounds.contains(e.x, e.y)) {
				container.setCursor(handCursor);
			} else {
				container.setCursor(null);
			}
		});
		container.addMouseListener(new MouseListener() {

			boolean clicking;

			@Override
			public void mouseUp(MouseEvent e) {
				Point size = container.getSize();
				Rectangle closeImgBounds = new Rectangle(size.x - closeImg.getBounds().width - imgMargin, imgMargin,
						closeImg.getBounds().width, closeImg.getBounds().height);
				if (closeImgBounds.contains(e.x, e.y)) {
					if (clicking) {
						close();
					}
				}
			}

			@Override
			public void mouseDown(MouseEvent e) {
				Point size = container.getSize();
				Rectangle closeImgBounds = new Rectangle(size.x - closeImg.getBounds().width - imgMargin, imgMargin,
						closeImg.getBounds().width, closeImg.getBounds().height);
				if (closeImgBounds.contains(e.x, e.y)) {
					clicking = true;
				}
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
			}
		});
		// The cursor and the close image are created per call, so they are freed with the
		// container rather than in onDispose.
		container.addDisposeListener((e) -> {
			handCursor.dispose();
			closeImg.dispose();
		});
	}

	/**
	 * Adds one hover-capable icon cell of clickableSize square that runs the given action on
	 * click.
	 */
	private void createSocialImage(Composite parent, Image image, Image hoverImage, int clickableSize, Runnable runnable) {
		socialImage = new ClickableImage(parent, image);
		socialImage.setHoverImage(hoverImage);
		GridDataFactory.fillDefaults().hint(clickableSize, clickableSize).align(SWT.CENTER, SWT.CENTER)
				.applyTo(socialImage);
		socialImage.onClick(runnable);
	}

	/**
	 * Read-only wrapping text for prose and links; off the alternate style it copies the parent
	 * background so it blends in. Each one gets getWHint() as width hint so all pages wrap at one
	 * width.
	 */
	private StyledTextBuilder createStyledTextBuilder(Composite parent) {
		StyledText styledText;

		if (PlatformUIUtil.isDevStyleInUse()) {
			styledText = new UnstyledStyledText(parent, SWT.WRAP | SWT.READ_ONLY);
		} else {
			styledText = new StyledText(parent, SWT.WRAP | SWT.READ_ONLY);
			styledText.setBackground(parent.getBackground());
		}

		GridData data = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_CENTER);
		data.widthHint = getWHint();
		styledText.setLayoutData(data);

		return new StyledTextBuilder(styledText);
	}

	/**
	 * Leaves both comment boxes' text intact, so returning to a page shows what was typed.
	 */
	protected void back() {
		stackLayout.topControl = firstContent;
		mainComposite.layout();
	}

	/**
	 * On a second page, sets sendFeedBack and closes. On the first page, shows the page chosen by
	 * positiveFeedback and reloads feedbackMessage from that page's box, so after Back and a
	 * different thumb the comment matches the visible page.
	 */
	private void next() {
		if (stackLayout.topControl.equals(secondPositive) || stackLayout.topControl.equals(secondNegative)) {
			sendFeedBack = true;
			close();
		} else {
			if (positiveFeedback) {
				stackLayout.topControl = secondPositive;
				feedbackMessage = positiveCommentText.getText().trim();
				positiveNextButton.setFocus();
			} else {
				stackLayout.topControl = secondNegative;
				feedbackMessage = negativeCommentText.getText().trim();
				negativeNextButton.setFocus();
			}
			// layout(true) is needed for the StackLayout to show the new top control.
			mainComposite.layout(true);
		}
	}

	/**
	 * Uses the point height of the shell font's first FontData as a size unit, cached in hHint
	 * after the first call.
	 */
	private int getTextHeight() {
		if (hHint > 0) {
			return hHint;
		}
		hHint = (int) getShell().getFont().getFontData()[0].height;
		return hHint;
	}

	/**
	 * Measures the pixel width of a fixed sample sentence in the shell font, with antialiasing,
	 * and caches it in wHint.
	 */
	protected int getWHint() {
		if (wHint > 0) {
			return wHint;
		}
		GC gc = new GC(getShell());
		try {
			try {
				// setAdvanced can throw when advanced graphics aren't available; the exception is
				// swallowed so measurement still happens with plain rendering.
				gc.setAdvanced(true);
				gc.setTextAntialias(SWT.ON);
			} catch (Exception e) {
			}

			String message = "This is some thext that needs to fit in a single row. What do you think?";
			wHint = gc.textExtent(message).x;
			return wHint;
		} finally {
			// The GC is disposed in finally because it holds a native graphics context.
			gc.dispose();
		}
	}

}
