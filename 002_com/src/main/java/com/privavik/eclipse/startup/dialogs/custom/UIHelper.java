/*
 * Static factory helpers build SWT and Forms widgets (links, labels, buttons, combos, text boxes
 * and section headers) and give them shared fonts and colors, which they look up by string key
 * from the FontProvider and ColorProvider singletons. Image helpers resolve icon paths inside the
 * startup plugin. String helpers shorten text by character count. The nested TextTrimmer classes
 * attach to a Label or Hyperlink and, on each resize, shorten its text to the pixel width
 * available, showing the full text as a tooltip.
 */
package com.privavik.eclipse.startup.dialogs.custom;

import com.privavik.eclipse.webicons.IconColor;
import com.privavik.eclipse.webicons.IconColorSet;
import com.privavik.eclipse.webicons.IconImageDescriptor;
import com.privavik.eclipse.webicons.StandardIconDefinition;
import com.privavik.eclipse.webicons.WebIcon;
import com.privavik.eclipse.webicons.XY;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.json.simple.JSONObject;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

public class UIHelper {
	/**
	 * Key under which the section header factories store their "more" hyperlink with setData, so
	 * callers can fetch it later with header.getData(MORE_CONTROL).
	 */
	public static final String MORE_CONTROL = "MORE_CONTROL";//$NON-NLS-1$

	/**
	 * Appended by shortenString and shortenFileName, so a shortened result is three characters
	 * longer than maxLength.
	 */
	public static final String ELLIPSIS = "...";//$NON-NLS-1$

	public static final String CHECKOUT_WIZARD_TYPE_ID = "checkout-wizard";//$NON-NLS-1$

	public static final String IMPORT_WIZARD_TYPE_ID = "import-wizard";//$NON-NLS-1$

	public static final String WIZARD_TYPE_ID = "wizard";//$NON-NLS-1$

	public static final String BUNDLE_PROP_ID = "bundle";//$NON-NLS-1$

	public static final String ICON_PROP_ID = "icon";//$NON-NLS-1$
	
	
	/**
	 * Resolves icons/tabs/<id>_active.png in the startup plugin; for example, id "home" gives
	 * icons/tabs/home_active.png.
	 */
	public static ImageDescriptor getActiveTabImageDescriptor(String id) {
		return AbstractUIPlugin.imageDescriptorFromPlugin(
				"com.privavik.eclipse.startup", "icons/tabs/" + id + "_active.png");
	}

	public static ImageDescriptor getUnactiveTabDescriptor(String id) {
		return AbstractUIPlugin.imageDescriptorFromPlugin(
				"com.privavik.eclipse.startup", "icons/tabs/" + id + "_unactive.png");
	}

	/**
	 * An id containing a dot anywhere is taken as a full file name, and ".png" is added only when
	 * there is no dot. For example, "logo" gives icons/logo.png and "logo.gif" gives
	 * icons/logo.gif.
	 */
	public static ImageDescriptor getImageDescriptor(String id) {
		if (id.indexOf('.') == -1) {
			return AbstractUIPlugin.imageDescriptorFromPlugin(
					"com.privavik.eclipse.startup", "icons/" + id + ".png");
		} else {
			return AbstractUIPlugin.imageDescriptorFromPlugin(
					"com.privavik.eclipse.startup", "icons/" + id);
		}
	}

	public static ImageDescriptor getWizardImageDescriptor(String id) {
		return AbstractUIPlugin.imageDescriptorFromPlugin(
				"com.privavik.eclipse.startup", "icons/wizards/" + id + ".png");
	}

	/**
	 * Adapting the composite to the toolkit gives it the toolkit's colors. The GridData only takes
	 * effect when the parent itself uses a GridLayout.
	 */
	public static FocusComposite createGridComposite(Composite parent,
			FormToolkit toolkit, boolean grabHorizontal, boolean grabVertical,
			int hSpan, int vSpan, Layout layout) {
		FocusComposite composite = new FocusComposite(parent, SWT.NONE);
		toolkit.adapt(composite);
		composite.setLayout(layout);
		GridDataFactory.fillDefaults().grab(grabHorizontal, grabVertical)
				.span(hSpan, vSpan).applyTo(composite);
		return composite;
	}

	public static FocusComposite createGridComposite(Composite parent,
			FormToolkit toolkit, boolean grabHorizontal, boolean grabVertical,
			Layout layout) {
		return createGridComposite(parent, toolkit, grabHorizontal,
				grabVertical, 1, 1, layout);
	}

	/**
	 * Zeroing the margins keeps nested composites from adding padding around their children;
	 * spacing between cells keeps the GridLayout defaults.
	 */
	public static GridLayout createGridLayout(int columns,
			boolean makeColumnsEqualWidth) {
		GridLayout gridLayout = new GridLayout(columns, makeColumnsEqualWidth);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		return gridLayout;
	}

	public static Hyperlink createStandardLink(Composite con,
			FormToolkit toolkit, String title) {
		return createStandardLink(con, toolkit, title, null);
	}

	public static Hyperlink createSubtiledLink(Composite con,
			FormToolkit toolkit, String title, String subtitle) {
		return createSubtiledLink(con, toolkit, title, subtitle,
				(IHyperlinkListener) null);
	}

	/**
	 * Wraps the Runnable in a HyperlinkAdapter, so the action runs each time the link is
	 * activated.
	 */
	public static Hyperlink createSubtiledLink(Composite con,
			FormToolkit toolkit, String title, String subtitle,
			final Runnable action) {
		return createSubtiledLink(con, toolkit, title, subtitle,
				new HyperlinkAdapter() {
					@Override
					public void linkActivated(HyperlinkEvent e) {
						action.run();
					};
				});
	}

	public static Hyperlink createStandardLink(Composite con,
			FormToolkit toolkit, String title, IHyperlinkListener listener) {
		return createStandardLink(con, toolkit, title, listener, null);
	}

	/**
	 * A null foreground falls back to WHITE_FG. The color finally chosen is stored under "fg" so
	 * that MouseListenerImpl can restore it when the pointer leaves the link.
	 */
	public static Hyperlink createStandardLink(Composite con,
			FormToolkit toolkit, String title, IHyperlinkListener listener,
			Color foreground) {
		Hyperlink link = toolkit.createHyperlink(con, title, SWT.NULL);
		Font subtitleFont = FontProvider.getInstance().getFont(
				"SUBTITLE_FONT");
		link.setFont(subtitleFont);
		if (foreground != null) {
			link.setForeground(foreground);
		} else {
			link.setForeground(ColorProvider.getInstance().getColor(
					"WHITE_FG"));
		}
		if (listener != null) {
			link.addHyperlinkListener(listener);
		}
		link.setData("fg", link.getForeground()); //$NON-NLS-1$
		link.addMouseTrackListener(new MouseListenerImpl());
		return link;
	}

	/**
	 * Only mouseExit acts: it puts back the color saved under "fg". The cast to Hyperlink holds
	 * because this listener is attached only in createStandardLink.
	 */
	private static final class MouseListenerImpl implements MouseTrackListener {
		public void mouseEnter(MouseEvent e) {

		}

		public void mouseExit(MouseEvent e) {
			Hyperlink link = (Hyperlink) e.widget;
			Color c = (Color) link.getData("fg"); //$NON-NLS-1$
			if (c != null) {
				link.setForeground(c);
			}
		}

		public void mouseHover(MouseEvent e) {

		}
	}

	/**
	 * Puts the title link and a gray subtitle label in a one-column composite with no spacing. The
	 * method returns the link, not the wrapper, so callers reach the wrapper through
	 * link.getParent(). Unlike createStandardLink, it stores no "fg" data and adds no mouse
	 * listener.
	 */
	public static Hyperlink createSubtiledLink(Composite con,
			FormToolkit toolkit, String title, String subtitle,
			IHyperlinkListener listener) {
		Composite linkComposite = toolkit.createComposite(con);
		GridLayout layout = new GridLayout();
		layout.verticalSpacing = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		linkComposite.setLayout(layout);
		Hyperlink link = toolkit.createHyperlink(linkComposite, title,
				SWT.NULL);
		Font subtitleFont = FontProvider.getInstance().getFont(
				"SUBTITLE_FONT");
		link.setFont(subtitleFont);
		link.setForeground(ColorProvider.getInstance().getColor(
				"WHITE_FG"));
		if (listener != null) {
			link.addHyperlinkListener(listener);
		}
		Label subLabel = toolkit.createLabel(linkComposite, subtitle);
		subLabel.setForeground(ColorProvider.getInstance().getColor(
				"GRAY_FG"));
		subLabel.setFont(FontProvider.getInstance()
				.getFont("REGULAR"));
		return link;
	}

	public static Label createTitleLabel(Composite con, FormToolkit toolkit,
			String text) {
		Label label = toolkit.createLabel(con, text);
		Font largeTitleFont = FontProvider.getInstance().getFont(
				"SMALL_TITLE_FONT");
		label.setFont(largeTitleFont);
		label.setForeground(ColorProvider.getInstance().getColor(
				"LIGHT_BLUE"));
		return label;
	}

	/**
	 * Same as the three-argument variant, except that the caller's style bits go to the label.
	 */
	public static Label createTitleLabel(Composite con, int style,
			FormToolkit toolkit, String text) {
		Label label = toolkit.createLabel(con, text, style);
		Font largeTitleFont = FontProvider.getInstance().getFont(
				"SMALL_TITLE_FONT");
		label.setFont(largeTitleFont);
		label.setForeground(ColorProvider.getInstance().getColor(
				"LIGHT_BLUE"));
		return label;
	}

	public static Label createExtraLargeTitleLabel(Composite con,
			FormToolkit toolkit, String text) {
		Label label = toolkit.createLabel(con, text);
		Font largeTitleFont = FontProvider.getInstance().getFont(
				"EXTRA_LARGE_TITLE_FONT");
		label.setFont(largeTitleFont);
		label.setForeground(ColorProvider.getInstance().getColor(
				"LIGHT_BLUE"));
		return label;
	}

	/**
	 * SWT.NULL is style 0, so the label gets no extra style bits.
	 */
	public static Label createSubTitleLabel(Composite con,
			FormToolkit toolkit, String text) {
		return createSubTitleLabel(con, SWT.NULL, toolkit, text);
	}

	public static Label createSubTitleLabel(Composite con, int style,
			FormToolkit toolkit, String text) {
		Label label = toolkit.createLabel(con, text, style);
		Font subTitleFont = FontProvider.getInstance().getFont(
				"SUBTITLE_FONT");
		label.setFont(subTitleFont);
		label.setForeground(ColorProvider.getInstance().getColor(
				"LIGHT_BLUE"));
		return label;
	}

	public static Label createExtraLargeSubTitleLabel(Composite con, int style,
			FormToolkit toolkit, String text) {
		Label label = toolkit.createLabel(con, text, style);
		Font subTitleFont = FontProvider.getInstance().getFont(
				"EXTRA_LARGE_SUBTITLE_FONT");
		label.setFont(subTitleFont);
		label.setForeground(ColorProvider.getInstance().getColor(
				"LIGHT_BLUE"));
		return label;
	}

	public static Label createRegularLabel(Composite con,
			FormToolkit toolkit, String text) {
		return createRegularLabel(con, SWT.NULL, toolkit, text);
	}

	/**
	 * Defaults the foreground to WHITE_FG and delegates to the variant that sets the REGULAR font.
	 */
	public static Label createRegularLabel(Composite con, int style,
			FormToolkit toolkit, String text) {
		return createRegularLabel(con, style, toolkit, text, ColorProvider
				.getInstance().getColor("WHITE_FG"));
	}

	public static Label createRegularLabel(Composite con, int style,
			FormToolkit toolkit, String text, Color foreground) {
		Label label = toolkit.createLabel(con, text, style);
		Font regularTitleFont = FontProvider.getInstance().getFont(
				"REGULAR");
		label.setFont(regularTitleFont);
		label.setForeground(foreground);
		return label;
	}

	/**
	 * On macOS the combo keeps its native colors; on every other OS it is forced to white text on
	 * black.
	 */
	public static Combo createCombo(Composite contentComposite, int style) {
		Combo combo = new Combo(contentComposite, style);
		if (!"macosx".equals(Platform.getOS())) {
			combo.setBackground(ColorProvider.getInstance().getColor(
					"BLACK"));
			combo.setForeground(ColorProvider.getInstance().getColor(
					"WHITE_FG"));
		}
		return combo;
	}

	public static Hyperlink createSubLink(Composite parent,
			FormToolkit toolkit, String text, IHyperlinkListener hyperlinkListener) {
		Hyperlink defaultLink = toolkit.createHyperlink(parent, text, SWT.NULL);
		Font font = FontProvider.getInstance().getFont(
				"SUBTITLE_FONT");
		defaultLink.setFont(font);
		defaultLink.setForeground(ColorProvider.getInstance().getColor(
				"GRAY_FG"));
		if (hyperlinkListener != null) {
			defaultLink.addHyperlinkListener(hyperlinkListener);
		}
		return defaultLink;
	}

	/**
	 * Unlike createCombo, the black and white colors are applied whatever the OS.
	 */
	public static Text createTextbox(Composite contentComposite, int style) {
		Text text = new Text(contentComposite, style);
		text.setBackground(ColorProvider.getInstance().getColor(
				"BLACK"));
		text.setForeground(ColorProvider.getInstance().getColor(
				"WHITE_FG"));
		return text;
	}

	/**
	 * Delegates with empty text, so the caller must set a label or image afterwards.
	 */
	public static Button creatButton(Composite contentComposite, int style) {
		return createButton(contentComposite, "", style);//$NON-NLS-1$
	}

	/**
	 * The black background is set on every OS; styleButton alone decides the foreground and font,
	 * and on some platforms leaves them native.
	 */
	public static Button createButton(Composite contentComposite, String text,
			int style) {
		Button button = new Button(contentComposite, style);
		button.setBackground(ColorProvider.getInstance().getColor(
				"BLACK"));
		styleButton(button);
		button.setText(text);
		return button;
	}

	/**
	 * The condition holds on any OS other than macOS. On macOS it holds only when isPhoton returns
	 * true.
	 */
	protected static void styleButton(Button button) {
		if (!"macosx".equals(Platform.getOS()) || isPhoton()) {
			button
					.setForeground(ColorProvider.getInstance().getColor(
							"WHITE_FG"));
			button.setFont(FontProvider.getInstance().getFont(
					"SUBTITLE_FONT"));
		}
	}

	/**
	 * Compares the SWT bundle version against 3.107.0. For example, 3.106.2 gives false, while
	 * 3.107.0 and 3.108.1 give true. A missing bundle also gives false.
	 */
	private static boolean isPhoton() {
		Bundle swtBundle = Platform.getBundle("org.eclipse.swt");//$NON-NLS-1$
		if (swtBundle != null) {
			Version swtVersion = swtBundle.getVersion();
			if (swtVersion.compareTo(new Version("3.107.0")) >= 0) {//$NON-NLS-1$
				return true;
			}
		}
		return false;
	}

	/**
	 * Created by the toolkit, so unlike createButton no black background is set here; only
	 * styleButton is applied.
	 */
	public static Button createCheckbox(Composite parent, String text,
			FormToolkit toolkit) {

		Button button = toolkit.createButton(parent, text, SWT.CHECK);
		styleButton(button);
		return button;

	}

	public static Button createRadio(Composite parent, String text,
			FormToolkit toolkit) {
		Button button = toolkit.createButton(parent, text, SWT.RADIO);
		styleButton(button);
		return button;
	}

	/**
	 * The layout has two columns but only the title is placed, so the second cell is left for the
	 * caller to fill.
	 */
	public static Composite createSectionHeader(Composite con,
			FormToolkit toolkit, String title) {
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		Composite header = createGridComposite(con, toolkit, true, false, layout);
		createSectionLabel(toolkit, header, title);
		return header;
	}

	public static Composite createSectionHeaderWithMore(Composite con,
			FormToolkit toolkit, String title, String moreText,
			final Runnable moreRunnable) {
		return createSectionHeaderWithMore(con, toolkit, title, moreText, null,
				moreRunnable);
	}

	/**
	 * The title and the more link fill the two columns. The link grabs the remaining width and
	 * aligns to the bottom, so it sits just after the title on the text baseline side.
	 */
	public static Composite createSectionHeaderWithMore(Composite con,
			FormToolkit toolkit, String title, String moreText,
			String moreTooltip, final Runnable moreRunnable) {
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		Composite header = createGridComposite(con, toolkit, true, false, layout);
		createSectionLabel(toolkit, header, title);
		Hyperlink moreLink = createMoreLink(header, toolkit, moreText,
				moreTooltip, moreRunnable, true);
		header.setData(MORE_CONTROL, moreLink);
		return header;
	}

	/**
	 * Three columns: the title, a more link that does not grab width, and a help icon that grabs
	 * the rest. This keeps the icon directly after the link.
	 */
	public static Composite createSectionHeaderWithMoreandIcon(Composite con,
			FormToolkit toolkit, String imageId, String helpIconTooltip,
			String title, String moreText, String moreTooltip,
			final Runnable moreRunnable) {
		GridLayout layout = new GridLayout(3, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		Composite header = createGridComposite(con, toolkit, true, false, layout);
		createSectionLabel(toolkit, header, title);
		Hyperlink moreLink = createMoreLink(header, toolkit, moreText, moreTooltip,
				moreRunnable, false);
		header.setData(MORE_CONTROL, moreLink);
		Label helpIcon = toolkit.createLabel(header, "");
		// A new image is created on every call. It is disposed when con, the outer parent, is
		// disposed, not when the header is, so it lives as long as con.
		Image img = createIcon(WebIcon.lookupByID("fontawesome:question-circle", true), 16, IconColor.gray);
		con.addDisposeListener(e -> img.dispose());
		helpIcon.setImage(img);
		helpIcon.setToolTipText(helpIconTooltip);
		GridDataFactory.fillDefaults().grab(true, false)
				.align(SWT.LEFT, SWT.BOTTOM).applyTo(helpIcon);
		return header;
	}
	
	/**
	 * Builds an icon definition from an empty JSON object, sets a square size, the color and the
	 * primary color set, then creates an SWT image. The caller owns the returned image and must
	 * dispose it.
	 */
	public static Image createIcon(WebIcon webIcon, int size, IconColor color) {
		StandardIconDefinition icon = new StandardIconDefinition(new JSONObject());
		icon.setSize(new XY(size, size));
		icon.getIcon().setColor(color);
		icon.getIcon().setIcon(webIcon);
		icon.setColorSet(IconColorSet.PRIMARY_COLOR_SET);
		return new IconImageDescriptor(icon).createImage();
	}

	public static Hyperlink createMoreLink(Composite header,
			FormToolkit toolkit, String moreText, final Runnable moreRunnable) {
		return createMoreLink(header, toolkit, moreText, null, moreRunnable, true);
	}

	/**
	 * With grab true the link takes any extra row width. With grab false it keeps its preferred
	 * width, so a later column can take the extra space. A null runnable adds no listener, and a
	 * null tooltip leaves the tooltip unset.
	 */
	public static Hyperlink createMoreLink(Composite header,
			FormToolkit toolkit, String moreText, String moreTooltip,
			final Runnable moreRunnable, boolean grab) {
		Hyperlink link = toolkit.createHyperlink(header, moreText, SWT.NULL);
		link.setForeground(ColorProvider.getInstance().getColor(
				"GRAY_FG"));
		Font subtitleFont = FontProvider.getInstance().getFont(
				"SUBTITLE_FONT");
		link.setFont(subtitleFont);
		if (grab) {
			GridDataFactory.fillDefaults().grab(true, false)
					.align(SWT.LEFT, SWT.BOTTOM).applyTo(link);
		} else {
			GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.BOTTOM)
					.applyTo(link);
		}
		if (moreRunnable != null) {
			link.addHyperlinkListener(new HyperlinkAdapter() {
				@Override
				public void linkActivated(HyperlinkEvent e) {
					moreRunnable.run();
				}
			});
		}
		if (moreTooltip != null) {
			link.setToolTipText(moreTooltip);
		}
		return link;
	}

	public static Label createSectionLabel(FormToolkit toolkit,
			Composite header, String text) {
		Label label = toolkit.createLabel(header, text);
		label.setFont(FontProvider.getInstance().getFont(
				"SMALL_TITLE_FONT"));
		label.setForeground(ColorProvider.getInstance().getColor(
				"LIGHT_BLUE"));
		return label;
	}

	/**
	 * A maxLength of -1 turns shortening off. For example, "workspace" with maxLength 4 gives
	 * "work...". Any other negative maxLength makes substring throw
	 * StringIndexOutOfBoundsException, and a null str throws NullPointerException.
	 */
	public static String shortenString(String str, int maxLength) {
		int length = str.length();
		if (maxLength != -1 && length > maxLength) {
			return str.substring(0, maxLength) + ELLIPSIS;
		} else {
			return str;
		}
	}

	/**
	 * Keeps an extension of up to ten characters after the last dot, but drops the dot itself. For
	 * example, "report_final.pdf" with maxLength 10 gives maxNameLen 7 and the result
	 * "report_...pdf". A dot at index 0, such as ".bashrc", or a longer extension falls back to
	 * plain truncation. When the extension is at least maxLength long, the name part shrinks to
	 * nothing, giving "...ext".
	 */
	public static String shortenFileName(String name, int maxLength) {
		int length = name.length();
		if (maxLength != -1 && length > maxLength) {
			int idx = name.lastIndexOf('.');
			if (idx > 0) {
				String extension = name.substring(idx + 1);
				if (extension.length() <= 10) {
					int maxNameLen = Math.max(0, maxLength - extension.length());
					return name.substring(0, maxNameLen) + ELLIPSIS + extension;
				}
			}
			return name.substring(0, maxLength) + ELLIPSIS;
		} else {
			return name;
		}
	}

	/**
	 * The error text follows "invalid." with no space in between, so callers must supply any
	 * leading space themselves.
	 */
	public static String createFullWorkspErrorMsg(String path, String error) {
		return "Workspace " + path + " is invalid." + error;
	}

	/**
	 * Returns the splash shell stored in the default Display's data under the workbench key, but
	 * only while it is still undisposed; otherwise returns null.
	 */
	public static Shell getProgressShell() {
		Object progressShell = Display.getDefault().getData(
				"org.eclipse.ui.workbench.splashShell");
		if (progressShell instanceof Shell
				&& !((Shell) progressShell).isDisposed()) {
			return (Shell) progressShell;
		}
		return null;
	}

	/**
	 * The link spans two grid columns and is indented 10 px from above. okRunnable runs for a
	 * selection of any anchor in the text, whatever its href.
	 */
	public static void createUseClassicLink(Composite pageComposite,
			String text, final Runnable okRunnable) {
		Link infoLink = new Link(pageComposite, SWT.CENTER);
		GridDataFactory.fillDefaults().grab(true, false)
				.align(SWT.CENTER, SWT.BOTTOM).span(2, 1).indent(0, 10)
				.applyTo(infoLink);
		infoLink.setFont(FontProvider.getInstance().getFont(
				"SUBTITLE_FONT"));
		infoLink.setForeground(ColorProvider.getInstance().getColor(
				"GRAY_FG"));
		infoLink.setBackground(pageComposite.getBackground());
		infoLink.setLinkForeground(ColorProvider.getInstance().getColor(
				"WHITE_FG"));
		infoLink.setText(text);
		infoLink.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent theE) {
				okRunnable.run();
			}
		});
	}

	/**
	 * Keeps a control's text within its current width. It measures fullText with a GC and replaces
	 * the tail with "..." when the text is too wide. It recomputes on every resize from the text
	 * captured at construction, so text set on the control later is overwritten at the next
	 * resize.
	 */
	public abstract static class TextTrimmer<E extends Control> implements
			ControlListener {

		private static final String SHORTENED = "..."; //$NON-NLS-1$

		private E control;

		private String fullText;

		/**
		 * True only when the control had no tooltip, or a blank one, at construction. This keeps a
		 * caller's own tooltip from ever being replaced.
		 */
		private boolean setTooltip;

		/**
		 * Set by trimIfNeeded for subclasses to read. textLength is updated only when the full
		 * text fits, and then holds its pixel width.
		 */
		protected boolean trimmed = false;
		protected int textLength;

		protected TextTrimmer(E control) {
			this.control = control;
			fullText = getText(control);

			if (fullText == null || fullText.length() == 0)
				throw new IllegalArgumentException(
						"setText must be called on control before using the TextTrimmer"); //$NON-NLS-1$

			setTooltip = control.getToolTipText() == null
					|| control.getToolTipText().trim().length() == 0;

			// Before the control is laid out its width is normally 0, so this first call returns
			// early and the first resize event does the real trimming.
			trimIfNeeded();
			control.addControlListener(this);

			// A width hint of 100 keeps the preferred width small so the layout can shrink the
			// control and trimming takes effect, while grab lets it widen again. Layout data of
			// any type other than GridData is left untouched.
			Object layoutData = control.getLayoutData();
			if (layoutData == null) {
				control.setLayoutData(GridDataFactory
						.swtDefaults()
						.hint(100, SWT.DEFAULT)
						.grab(true, false)
						.align(SWT.FILL, SWT.CENTER)
						.create());
			} else if (layoutData instanceof GridData) {
				((GridData) layoutData).grabExcessHorizontalSpace = true;
				((GridData) layoutData).widthHint = 100;
			}
		}

		protected abstract String getText(E control);

		protected abstract void setText(E control, String text);

		/**
		 * Reserves 10 px of the control's width. A width of 10 or less returns without touching
		 * the text. For example, bounds.width 210 leaves 200 px for the text.
		 */
		private void trimIfNeeded() {
			Rectangle bounds = control.getBounds();
			int allowedWidth = bounds.width;
			if (allowedWidth <= 10) {
				return;
			}
			allowedWidth -= 10;
			// The GC holds a native resource, so the finally block disposes it even if measuring
			// throws.
			GC gc = new GC(control);
			try {
				gc.setFont(control.getFont());
				String newText;
				Point size = gc.textExtent(fullText);
				if (size.x <= allowedWidth) {
					newText = fullText;
					if (setTooltip) {
						// Clears a tooltip that an earlier trim set, but only when this trimmer
						// owns the tooltip.
						control.setToolTipText("");
					}
					trimmed = false;
					textLength = size.x;
				} else {
					int length = fullText.length();
					// start from a proportional estimate, then grow and shrink
					// until the shortened text fits the allowed width
					int charsToUse = Math.min(length * size.x / allowedWidth,
							length);
					while (charsToUse < length - 1
							&& gc.textExtent(
									fullText.substring(0, charsToUse + 1)
											+ SHORTENED).x < allowedWidth) {
						charsToUse++;
					}
					// Drops one character at a time until the prefix plus "..." fits. At 0
					// characters the result is just "...", even if that is still wider than the
					// allowed width.
					while (charsToUse > 0
							&& gc.textExtent(
									fullText.substring(0, charsToUse)
											+ SHORTENED).x > allowedWidth) {
						charsToUse--;
					}
					newText = fullText.substring(0, charsToUse) + SHORTENED;
					if (setTooltip) {
						control.setToolTipText(fullText);
					}
					trimmed = true;
				}
				// Setting the text and re-laying out the parent only when the text changes stops
				// repeated resizes that give the same result from triggering another layout pass.
				if (!getText(control).equals(newText)) {
					setText(control, newText);
					control.getParent().layout(true);
				}
			} finally {
				gc.dispose();
			}
		}

		public void controlMoved(ControlEvent e) {
		}

		/**
		 * Each resize trims again from the full text, so widening the control brings back
		 * characters that an earlier trim removed.
		 */
		public void controlResized(ControlEvent e) {
			trimIfNeeded();
		}
	}

	/**
	 * Connects the trimmer to a Label's getText and setText.
	 */
	public static final class LabelTrimmer extends TextTrimmer<Label> {
		public LabelTrimmer(Label control) {
			super(control);
		}

		protected String getText(Label control) {
			return control.getText();
		}

		protected void setText(Label control, String text) {
			control.setText(text);
		}
	}

	/**
	 * Connects the trimmer to a Hyperlink's getText and setText. The class is not final, unlike
	 * LabelTrimmer, so it can be subclassed.
	 */
	public static class HyperlinkTrimmer extends TextTrimmer<Hyperlink> {

		public HyperlinkTrimmer(Hyperlink control) {
			super(control);
		}

		@Override
		protected String getText(Hyperlink control) {
			return control.getText();
		}

		@Override
		protected void setText(Hyperlink control, String text) {
			control.setText(text);
		}

	}
}
