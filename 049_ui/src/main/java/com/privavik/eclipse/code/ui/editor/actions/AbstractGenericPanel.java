/*
 * Builds one control-panel row: a title area (icon, wrapped title with its key binding as tooltip,
 * and an optional clickable decorator) next to a right-aligned actions area that subclasses fill
 * through createActions. createControl must run before updateActions can rebuild those actions.
 * setInput calls inputChanged only when the file or editor differs from the stored one. Helper
 * methods make underlined, hand-cursor StyledText links, optionally paired with a clickable image,
 * that run a given Runnable when clicked. When the dev style is in use, most of the composites and
 * labels built here are tagged to skip CSS backgrounds and copy their parent's background.
 */
package com.privavik.eclipse.code.ui.editor.actions;

import com.privavik.eclipse.code.ui.bindings.KeyUtil;
import com.privavik.eclipse.code.ui.common.PlatformUIUtil;
import com.privavik.eclipse.code.ui.editor.ClickableLabel;
import com.privavik.eclipse.code.ui.editor.CodeEditor;
import com.privavik.eclipse.code.ui.extensions.UIHelper;
import com.privavik.eclipse.code.webicons.IconColor;
import com.privavik.eclipse.code.webicons.WebIcon;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public abstract class AbstractGenericPanel implements IPanelElement {

	protected String title;
	protected IPanelsContainer container;
	private String id;
	protected static int defaultWidth = -1;
	/**
	 * In the dark theme each panel instance creates its own fixed RGB color; otherwise it shares
	 * the system link foreground color.
	 */
	public Color linkColor = PlatformUIUtil.isEclipseDarkTheme() ? new Color(Display.getDefault(), 111, 197, 238)
			: Display.getDefault().getSystemColor(SWT.COLOR_LINK_FOREGROUND);
	protected Composite titleComposite;
	protected Composite actionsComposite;
	/**
	 * Fetched lazily by the first createStyledLink call and reused for every later link; the
	 * Display owns system cursors.
	 */
	private Cursor handCursor;
	protected IFile file;
	protected CodeEditor editor;
	protected StyledText styledText;

	public AbstractGenericPanel(String title, String id) {
		this.title = title;
		this.id = id;
	}

	protected void createTitle(Composite titleComposite) {
		String titleDecoratorIcon = getTitleDecoratorIcon();
		// Icon and title always take two columns, and a third is added only when a decorator icon
		// id is returned, so the grid matches the labels created below.
		int columns = (titleDecoratorIcon != null ? 3 : 2);
		GridLayoutFactory.fillDefaults().margins(0, 0).spacing(3, 0).numColumns(columns).applyTo(titleComposite);

		Label iconLabel = new Label(titleComposite, SWT.NONE);
		if (PlatformUIUtil.isDevStyleInUse()) {
			iconLabel.setData("skip.css.background", "true"); //$NON-NLS-1$//$NON-NLS-2$
			iconLabel.setBackground(titleComposite.getBackground());
		}
		iconLabel.setImage(getTitleIcon());
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(false, false).applyTo(iconLabel);

		Label titleLabel = new Label(titleComposite, SWT.WRAP);
		if (PlatformUIUtil.isDevStyleInUse()) {
			titleLabel.setData("skip.css.background", "true"); //$NON-NLS-1$//$NON-NLS-2$
			titleLabel.setBackground(titleComposite.getBackground());
		}
		titleLabel.setText(title);
		titleLabel.setFont(UIHelper.getInstance().getNormalFont());
		// getKeyBinding returns null when no binding exists, which leaves the title without a
		// tooltip.
		titleLabel.setToolTipText(getKeyBinding());

		GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).indent(2, 0).grab(false, false)
				.applyTo(titleLabel);

		if (titleDecoratorIcon != null) {
			ClickableLabel configLabel = new ClickableLabel(titleComposite, titleComposite.getBackground(),
					WebIcon.lookupByID(titleDecoratorIcon, true).createImage(IconColor.foreground, 10), null);
			GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.TOP).grab(false, false)
					.applyTo(configLabel.getControl());
			configLabel.getControl().setToolTipText(getTitleDecorationTooltip());

			configLabel.addListener(() -> {
				titleDecorationClicked();
			});
		}

		GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).applyTo(titleComposite);
	}

	public String getKeyBinding() {
		// The command id is the control-panel prefix plus this panel's id, so a panel with id "x"
		// looks up the binding of "com.privavik.eclipse.code.controlpanel.x".
		String shortcut = KeyUtil.getFormattedKeybindingFor("com.privavik.eclipse.code.controlpanel." + id);
		if (shortcut == null) {
			return null;
		}
		return "(" + shortcut + ")";
	}

	@Override
	public void setInput(CodeEditor editor, IFile file) {
		boolean changed = false;

		// equals is called on the new argument, so a null file or editor throws here; a null
		// stored field, as on the first call, counts as a change.
		if (!file.equals(this.file)) {
			this.file = file;
			changed = true;
		}

		if (!editor.equals(this.editor)) {
			this.editor = editor;
			changed = true;
		}

		// inputChanged runs at most once per call, even when both the file and the editor changed.
		if (changed) {
			inputChanged();
		}
	}

	protected abstract void inputChanged();

	@Override
	public String getID() {
		return id;
	}

	@Override
	public void setContainer(IPanelsContainer container) {
		this.container = container;
	}

	protected String getTitleDecoratorIcon() {
		return null;
	}

	protected String getTitleDecorationTooltip() {
		return null;
	}

	protected void titleDecorationClicked() {
	}

	protected abstract void createActions(Composite actionsComposite);

	protected Image getTitleIcon() {
		return WebIcon.lookupByID(getIconID(), true).createImage(IconColor.foreground, 16);
	}

	protected abstract String getIconID();

	@Override
	public boolean supportsEditorPanel() {
		return false;
	}

	@Override
	public Control createControl(Composite parent) {
		Composite mainComposite = new Composite(parent, SWT.NONE);
		// Two columns: the title composite on the left and the actions composite on the right, 15
		// pixels apart.
		GridLayoutFactory.fillDefaults().numColumns(2).margins(0, 0).spacing(15, 3).applyTo(mainComposite);

		titleComposite = new Composite(mainComposite, SWT.NONE);
		createTitle(titleComposite);

		actionsComposite = new Composite(mainComposite, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(0, 0).applyTo(actionsComposite);
		createActions(actionsComposite);
		GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.CENTER).applyTo(actionsComposite);

		if (PlatformUIUtil.isDevStyleInUse()) {
			mainComposite.setData("skip.css.background", "true"); //$NON-NLS-1$//$NON-NLS-2$
			mainComposite.setBackground(parent.getBackground());
			titleComposite.setData("skip.css.background", "true"); //$NON-NLS-1$//$NON-NLS-2$
			titleComposite.setBackground(parent.getBackground());
			actionsComposite.setData("skip.css.background", "true"); //$NON-NLS-1$//$NON-NLS-2$
			actionsComposite.setBackground(parent.getBackground());
		}
		return mainComposite;
	}

	/**
	 * Returns without doing anything before createControl has run or after disposal; otherwise it
	 * disposes all action widgets, rebuilds them, and lays out the main composite again so the new
	 * sizes take effect.
	 */
	protected void updateActions() {
		if (actionsComposite == null || actionsComposite.isDisposed()) {
			return;
		}
		for (Control child : actionsComposite.getChildren()) {
			child.dispose();
		}
		createActions(actionsComposite);
		actionsComposite.getParent().layout(true, true);
	}

	protected int calculateContentWidth(Control target, String text) {
		// Text is measured in the normal bold font rather than the target's own font, and the GC
		// is disposed to free its native resource.
		GC gc = new GC(target);
		gc.setFont(UIHelper.getInstance().getNormalBoldFont());
		int width = gc.textExtent(text).x;
		gc.dispose();
		return width;
	}

	protected void createLinkWithImage(Composite buttonsComposite, Image img, String text, Runnable runnable) {
		createLinkWithImage(buttonsComposite, img, text, null, runnable);
	}

	/**
	 * Puts the link text first and the image to its right; both run the same Runnable. The
	 * styledText field is overwritten, so after several calls it refers to the last link created.
	 */
	protected Composite createLinkWithImage(Composite buttonsComposite, Image img, String text, String tooltip,
			Runnable runnable) {
		Composite actionsComposite = new Composite(buttonsComposite, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.CENTER).grab(false, false).applyTo(actionsComposite);
		GridLayoutFactory.fillDefaults().numColumns(2).spacing(2, 0).margins(0, 0).applyTo(actionsComposite);

		styledText = createStyledLink(actionsComposite, text, runnable);
		styledText.setToolTipText(tooltip);

		Font font = styledText.getFont();
		GC gc = new GC(styledText);
		gc.setFont(font);
		FontMetrics fontMetrics = gc.getFontMetrics();
		// The leading of the link's font is later used as the image's top indent, which shifts the
		// image down by that amount relative to the text.
		int leading = fontMetrics.getLeading();
		gc.dispose();

		ClickableLabel imgLabel = new ClickableLabel(actionsComposite, buttonsComposite.getBackground(), img, null);
		imgLabel.getControl().setFont(UIHelper.getInstance().getNormalFont());
		// Subclasses that return true from overrideImageTooltip keep the image without this
		// tooltip.
		if (!overrideImageTooltip()) {
			imgLabel.getControl().setToolTipText(tooltip);
		}

		GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.CENTER).grab(false, true).indent(0, leading)
				.applyTo(imgLabel.getControl());
		GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.CENTER).grab(false, true).applyTo(styledText);

		imgLabel.addListener(() -> runnable.run());

		if (PlatformUIUtil.isDevStyleInUse()) {
			styledText.setData("skip.css.background", "true"); //$NON-NLS-1$//$NON-NLS-2$
			styledText.setBackground(buttonsComposite.getBackground());
			actionsComposite.setData("skip.css.background", "true"); //$NON-NLS-1$//$NON-NLS-2$
			actionsComposite.setBackground(buttonsComposite.getBackground());
		}

		return actionsComposite;
	}

	protected boolean overrideImageTooltip() {
		return false;
	}

	/**
	 * Single-line, read-only text with no caret. In the dark theme its background comes from CSS
	 * through a class name; otherwise it copies the parent's background. A mouse-up anywhere on it
	 * runs the Runnable.
	 */
	protected StyledText createStyledLink(Composite buttonsComposite, String text, Runnable runnable) {

		if (handCursor == null) {
			handCursor = buttonsComposite.getDisplay().getSystemCursor(SWT.CURSOR_HAND);
		}
		StyledText styledText = new StyledText(buttonsComposite, SWT.SINGLE | SWT.READ_ONLY);
		styledText.setCaret(null);
		styledText.setText(text);
		styledText.setFont(UIHelper.getInstance().getNormalFont());
		styledText.setForeground(linkColor);

		if (PlatformUIUtil.isEclipseDarkTheme()) {
			styledText.setData("org.eclipse.e4.ui.css.CssClassName", "MPartSashContainer");
		} else {
			styledText.setBackground(buttonsComposite.getBackground());
		}

		styledText.setCursor(handCursor);

		StyleRange style = new StyleRange();
		style.foreground = linkColor;
		if (!PlatformUIUtil.isEclipseDarkTheme()) {
			style.background = buttonsComposite.getBackground();
		}
		style.start = 0;
		// One range covers the whole text, so all of it is underlined; empty text gives a
		// zero-length range.
		style.length = text.length();
		style.underline = true;
		styledText.setStyleRange(style);

		styledText.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				runnable.run();
			}
		});

		return styledText;
	}

	protected void updateStyledLinkText(StyledText styledText, String text) {
		// setText drops the earlier style ranges, so the underline range is applied again. Unlike
		// createStyledLink, no range background is set. requestLayout lets the widget resize to
		// the new text length.
		styledText.setText(text);
		StyleRange style = new StyleRange();
		style.foreground = linkColor;
		style.start = 0;
		style.length = text.length();
		style.underline = true;
		styledText.setStyleRange(style);
		styledText.requestLayout();
	}

}
