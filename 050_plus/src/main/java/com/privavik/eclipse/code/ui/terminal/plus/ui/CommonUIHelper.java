/*
 * Builds form-style composites, labels, section titles and hyperlinks through a shared
 * FormToolkit. Each widget gets a font derived from the theme's banner font and a CSS class for
 * the workbench styling engine. The constructor stores the toolkit and builds the fonts at once,
 * so every factory method can use them. dispose frees the fonts this helper created and should run
 * once the widgets using them are gone. Images put on labels belong to those labels and are
 * disposed with them. Static helpers add or remove a CSS class across a whole composite tree.
 */
package com.privavik.eclipse.code.ui.terminal.plus.ui;

import com.privavik.eclipse.code.common.util.PlatformUtil;
import com.privavik.eclipse.code.ui.common.PlatformUIUtil;

import org.eclipse.e4.ui.css.swt.dom.WidgetElement;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.wizards.IWizardDescriptor;

public class CommonUIHelper {

	/**
	 * Tags itself with the "skip.css.background" data key on construction. As an inner class, it
	 * needs an enclosing helper instance to be created.
	 */
	public class UnstyledHyperlink extends Hyperlink {

		public UnstyledHyperlink(Composite parent, int style) {
			super(parent, style);
			setData("skip.css.background", "true");
		}

	}

	private static final String BANNER_FONT_ID = "org.eclipse.jface.bannerfont";

	/**
	 * CSS class names applied to the created widgets through WidgetElement.
	 */
	private static final String HEADER_STYLE = "HeaderLabel";
	private static final String LARGE_HEADER_STYLE = "LargeHeaderLabel";
	private static final String NORMAL_HEADER_STYLE = "LargeHeaderLabel";
	private static final String PAGE_TITLE_STYLE = "PageTitleLabel";
	private static final String SECTION_TITLE = "SectionTitle";

	protected FormToolkit toolkit;
	/**
	 * Built in initFonts and freed in dispose, unlike largeLabelFont, which the theme registry
	 * owns.
	 */
	private Font headerLabelFont;
	private Font largeLabelFont;
	private Font normalLabelFont;
	protected Font linkFont;
	private Font sectionTitleFont;
	/**
	 * Image label of the most recent two-column section title; setImageLabel swaps its image.
	 */
	Label imageLabel;

	protected Font getStartedLinkFont;

	/**
	 * Created by the first createCustomLink call, so it may still be null when dispose runs.
	 */
	private Font customLinkFont;

	/**
	 * Every font is derived from the first FontData of the banner font. For example, with a
	 * 10-point bold banner font: normal is 10-point plain, header 9-point bold, section title
	 * 11-point bold, link 9-point plain, and the get-started link a fixed 12-point plain.
	 */
	private void initFonts() {
		largeLabelFont = getFont(BANNER_FONT_ID);

		FontData[] fds = getFontData(BANNER_FONT_ID);
		FontData ntfd = new FontData(fds[0].getName(), fds[0].getHeight(), SWT.NORMAL);
		normalLabelFont = new Font(Display.getDefault(), ntfd);
		FontData summaryFD = new FontData(fds[0].getName(), fds[0].getHeight() - 1, fds[0].getStyle());
		headerLabelFont = new Font(Display.getDefault(), summaryFD);
		sectionTitleFont = new Font(Display.getDefault(), fds[0].getName(), fds[0].getHeight() + 1, fds[0].getStyle());

		FontData fdata = new FontData(fds[0].getName(), fds[0].getHeight() - 1, SWT.NORMAL);
		linkFont = new Font(Display.getDefault(), fdata);
		// linkFont has already been built from fdata, so changing the height now only affects the
		// font created next.
		fdata.setHeight(12);
		getStartedLinkFont = new Font(Display.getDefault(), fdata);
	}

	/**
	 * Creates a toolkit composite with the given layout and gives it fill alignment, grab flags
	 * and span in the parent's grid; the GridData only takes effect when the parent uses a
	 * GridLayout.
	 */
	public Composite createGridComposite(Composite parent, boolean grabHorizontal, boolean grabVertical, int hSpan,
			int vSpan, Layout layout) {
		Composite composite = toolkit.createComposite(parent);
		composite.setLayout(layout);
		GridDataFactory.fillDefaults().grab(grabHorizontal, grabVertical).span(hSpan, vSpan).applyTo(composite);
		return composite;
	}

	public Composite createGridComposite(Composite parent, boolean grabHorizontal, boolean grabVertical,
			Layout layout) {
		return createGridComposite(parent, grabHorizontal, grabVertical, 1, 1, layout);
	}

	/**
	 * A one-cell composite whose first child is a large title label, so anything callers add comes
	 * after that label in the layout.
	 */
	public Composite createTitledComposite(
		Composite parent,
		String title,
		boolean grabHorizontal,
		boolean grabVertical,
		Layout layout) {
		Composite composite = createGridComposite(parent, grabHorizontal, grabVertical, 1, 1, layout);
		createLargeLabel(composite, title);

		return composite;
	}

	public Control createHeaderLabel(Composite parent, String text) {
		Label label = toolkit.createLabel(parent, text);
		label.setFont(headerLabelFont);
		WidgetElement.setCSSClass(label, HEADER_STYLE);
		return label;
	}

	public Control createPageTitleLabel(Composite parent, String text) {
		Label label = toolkit.createLabel(parent, text);
		WidgetElement.setCSSClass(label, PAGE_TITLE_STYLE);
		return label;
	}

	public Control createHeaderLabel(Composite parent, String text, ImageDescriptor image) {
		return createHeaderLabel(parent, text, image, SWT.LEFT);
	}

	/**
	 * Builds a margin-free, two-column row with an image label and the header text, and returns
	 * the text label, not the row. SWT.LEFT puts the image first and SWT.RIGHT puts it last; any
	 * other align value adds no image. The image descriptor must be non-null, because
	 * setOwnedImage calls createImage on it.
	 */
	public Control createHeaderLabel(Composite parent, String text, ImageDescriptor image, int align) {
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		Composite con = createGridComposite(parent, true, false, layout);

		if (align == SWT.LEFT) {
			Label imageLabel = toolkit.createLabel(con, "");
			setOwnedImage(imageLabel, image);
			GridDataFactory.fillDefaults().applyTo(imageLabel);
		}

		Label label = toolkit.createLabel(con, text);
		label.setFont(headerLabelFont);
		WidgetElement.setCSSClass(label, HEADER_STYLE);

		if (align == SWT.RIGHT) {
			Label imageLabel = toolkit.createLabel(con, "");
			setOwnedImage(imageLabel, image);
			GridDataFactory.fillDefaults().applyTo(imageLabel);
		}

		return label;
	}

	public Control createSectionTitle(Composite parent, String text, ImageDescriptor image) {
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		Composite con = createGridComposite(parent, true, false, layout);

		// Kept in a field so that setImageLabel can change the image later; each call replaces the
		// previous reference.
		imageLabel = toolkit.createLabel(con, "");
		if (image != null) {
			setOwnedImage(imageLabel, image);
		}
		GridDataFactory.fillDefaults().applyTo(imageLabel);
		GridData gd = (GridData) imageLabel.getLayoutData();
		// Reserves a 32 by 32 cell even when no image is given, so titles with and without icons
		// line up.
		gd.heightHint = 32;
		gd.widthHint = 32;

		Label label = toolkit.createLabel(con, text);
		label.setFont(sectionTitleFont);
		WidgetElement.setCSSClass(label, SECTION_TITLE);
		return label;
	}

	public Control createSectionTitle(Composite parent, String text) {
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		Composite con = createGridComposite(parent, true, false, layout);
		Label label = toolkit.createLabel(con, text);
		label.setFont(sectionTitleFont);
		WidgetElement.setCSSClass(label, SECTION_TITLE);
		return label;
	}

	/**
	 * Like the one-column section title, but the label also gets the given alignment and grab
	 * flags inside its own composite, while the composite itself still grabs only horizontally.
	 */
	public Control createSectionTitle(Composite parent, String text, int hAlign, int vAlign, boolean grabH,
			boolean grabV) {
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		Composite con = createGridComposite(parent, true, false, layout);
		Label label = toolkit.createLabel(con, text);
		label.setFont(sectionTitleFont);
		GridDataFactory.fillDefaults().align(hAlign, vAlign).grab(grabH, grabV).applyTo(label);
		WidgetElement.setCSSClass(label, SECTION_TITLE);
		return label;
	}

	private Font getFont(String id) {
		return PlatformUI.getWorkbench().getThemeManager().getCurrentTheme().getFontRegistry().get(id);
	}

	private FontData[] getFontData(String id) {
		return PlatformUI.getWorkbench().getThemeManager().getCurrentTheme().getFontRegistry().getFontData(id);
	}

	public Control createLargeLabel(Composite parent, String text) {
		Label label = toolkit.createLabel(parent, text);
		label.setFont(largeLabelFont);
		WidgetElement.setCSSClass(label, LARGE_HEADER_STYLE);
		return label;
	}

	public Control createNormalLabel(Composite parent, String text) {
		Label label = toolkit.createLabel(parent, text);
		label.setFont(normalLabelFont);
		WidgetElement.setCSSClass(label, NORMAL_HEADER_STYLE);
		return label;
	}

	public Hyperlink createLargeUnstyledLink(Composite parent, String text) {
		Hyperlink link = new UnstyledHyperlink(parent, SWT.NO_FOCUS);
		link.setUnderlined(false);
		link.setText(text);
		link.setFont(largeLabelFont);
		WidgetElement.setCSSClass(link, LARGE_HEADER_STYLE);
		return link;
	}

	/**
	 * Looks the id up among new-wizard registrations first, then among import wizards, and returns
	 * null when neither has it.
	 */
	protected static IWizardDescriptor getDescriptor(String id) {
		IWizardDescriptor descriptor = PlatformUI.getWorkbench().getNewWizardRegistry().findWizard(id);
		if (descriptor == null) {
			descriptor = PlatformUI.getWorkbench().getImportWizardRegistry().findWizard(id);
		}
		return descriptor;
	}

	/**
	 * Applies the class to the composite and, through recursion, to every descendant control.
	 */
	public static void addCompositeStyle(Composite composite, String style) {
		addStyle(composite, style);

		for (Control control : composite.getChildren()) {
			if (control instanceof Composite) {
				addCompositeStyle((Composite) control, style);
			} else {
				addStyle(control, style);
			}
		}
	}

	public FormToolkit getToolkit() {
		return toolkit;
	}

	protected static void addStyle(Control control, String style) {
		String current = WidgetElement.getCSSClass(control);
		// With no current class the style becomes the whole class; otherwise it is appended after
		// a space, as in "HeaderLabel Accent".
		if (PlatformUtil.isNullOrEmpty(current)) {
			current = style;
		} else {
			if (current.indexOf(style) == -1) {
				current += " " + style;
			}
		}
		WidgetElement.setCSSClass(control, current);
	}

	/**
	 * Removes the style text from the class string of the composite and of every descendant, then
	 * trims the result, so "HeaderLabel Accent" minus "Accent" becomes "HeaderLabel". Controls
	 * without a class are left as they are.
	 */
	public static void removeCompositeStyle(Composite composite, String style) {

		String cssClass = WidgetElement.getCSSClass(composite);

		if (cssClass != null) {
			cssClass = cssClass.replace(style, "").trim();
			WidgetElement.setCSSClass(composite, cssClass);
		}

		for (Control control : composite.getChildren()) {
			if (control instanceof Composite) {
				removeCompositeStyle((Composite) control, style);
			} else {
				String controlCSSClass = WidgetElement.getCSSClass(control);
				if (controlCSSClass != null) {
					controlCSSClass = controlCSSClass.replace(style, "").trim();
					WidgetElement.setCSSClass(control, controlCSSClass);
				}
			}
		}
	}

	/**
	 * Remove the margins from a grid layout.
	 */
	public static final GridLayout removeMargin(GridLayout layout) {
		// Changes the layout in place and returns it, so the call can be passed straight to
		// createGridComposite.
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		return layout;
	}

	public CommonUIHelper(FormToolkit toolkit) {
		this.toolkit = toolkit;
		// The fonts come from the current workbench theme, so the workbench must be running when
		// the helper is constructed.
		initFonts();
	}

	/**
	 * Frees only the fonts built here; call it after every widget using them has been disposed.
	 */
	public void dispose() {
		headerLabelFont.dispose();
		normalLabelFont.dispose();
		sectionTitleFont.dispose();
		linkFont.dispose();
		getStartedLinkFont.dispose();
		if (customLinkFont != null) {
			customLinkFont.dispose();
		}
	}

	public Font getLinkFont() {
		return linkFont;
	}

	public void setImageLabel(ImageDescriptor image) {
		setOwnedImage(imageLabel, image);
	}

	/**
	 * Sets a new image created from the descriptor and makes the label own it. The previous image
	 * is disposed at once. The first time an image is set, a dispose listener is added that frees
	 * whatever image the label holds when the label goes away, so a label whose images are set
	 * only through this method gets a single listener.
	 */
	private static void setOwnedImage(final Label label, ImageDescriptor descriptor) {
		Image old = label.getImage();
		label.setImage(descriptor.createImage());
		if (old != null) {
			old.dispose();
		} else {
			label.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					Image current = label.getImage();
					if (current != null) {
						current.dispose();
					}
				}
			});
		}
	}

	/**
	 * Creates a hyperlink that opens url through PlatformUIUtil when activated; a null url gives a
	 * link with no action.
	 */
	public Hyperlink createLink(Composite parent, String text, final String url) {
		Hyperlink link = toolkit.createHyperlink(parent, text, SWT.NONE);
		if (url != null) {
			link.addHyperlinkListener(new HyperlinkAdapter() {
				@Override
				public void linkActivated(final HyperlinkEvent e) {
					PlatformUIUtil.openLink(url);
				}
			});
		}
		toolkit.adapt(link, true, true);

		link.setFont(linkFont);

		return link;
	}

	// Keeps the hyperlink from getting the toolkit's background by using the
	// parent's background.
	public Hyperlink createCustomLink(Composite parent, String text, final String url) {
		Hyperlink link = toolkit.createHyperlink(parent, text, SWT.NONE);
		if (url != null) {
			link.addHyperlinkListener(new HyperlinkAdapter() {
				@Override
				public void linkActivated(final HyperlinkEvent e) {
					PlatformUIUtil.openLink(url);
				}
			});
		}
		toolkit.adapt(link, true, true);
		link.setBackground(parent.getBackground());

		// getFontData returns copies, so the derived font is separate from linkFont.
		if (customLinkFont == null) {
			FontData[] linkFontData = linkFont.getFontData();
			// Shared by every later custom link; only the first call creates it, and dispose frees
			// it.
			customLinkFont = new Font(parent.getDisplay(), linkFontData[0]);
		}
		link.setFont(customLinkFont);
		link.setUnderlined(true);

		return link;
	}

	/**
	 * A link without a url that opens the workbench help window when activated, using linkFont.
	 */
	public Hyperlink createOpenHelpLink(Composite parent, String text) {
		Hyperlink link = toolkit.createHyperlink(parent, text, SWT.NONE);
		link.setFont(linkFont);
		link.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				// The active window is looked up at click time, so a workbench window must be
				// active when the link is used.
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getWorkbench().getHelpSystem().displayHelp();
			}
		});
		toolkit.adapt(link, true, true);
		return link;
	}

}
