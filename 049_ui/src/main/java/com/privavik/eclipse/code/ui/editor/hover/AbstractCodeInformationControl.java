/*
 * Base hover popup that builds its widgets inside an SWT shell, sizes the shell to its longest
 * line of text within fixed bounds, and swaps in loaded content on the UI thread. Subclasses build
 * their widgets in createContent with the label, styled-text and separator helpers. When their
 * data is ready they call doLoadInfo, which runs the subclass's showLoadedInfo and stores its
 * result in infoLoaded. It then either relays out and resizes the shell or disposes the control.
 * hasContents reports infoLoaded only while the shell is alive.
 */
package com.privavik.eclipse.code.ui.editor.hover;

import com.privavik.eclipse.code.common.util.PlatformUIUtil;
import com.privavik.eclipse.code.core.engine.model.CodePreview;

import org.commonmark.node.Node;
import org.commonmark.parser.Parser;
import org.commonmark.renderer.text.TextContentRenderer;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.text.AbstractInformationControl;
import org.eclipse.jface.text.IInformationControlExtension2;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public abstract class AbstractCodeInformationControl extends AbstractInformationControl
		implements IInformationControlExtension2 {

	/**
	 * Upper bound in pixels for the shell height; computeSizeHint clips taller content to it.
	 */
	private static final int MAX_POPUP_HEIGHT = 500;

	private static final int MAX_POPUP_WIDTH = 500;

	/**
	 * Lower bound in pixels for the computed width, so very short text still gets a usable popup.
	 */
	private static final int MIN_POPUP_WIDTH = 80;

	protected static final String LOADING_MSG = "Loading...";

	/**
	 * Set by subclasses and by doLoadInfo; it drives hasContents.
	 */
	protected boolean infoLoaded = false;

	private Color foregroundColor;

	private Color backgroundColor;

	private Font font;

	private TextContentRenderer plainRenderer = TextContentRenderer.builder().build();

	private Parser markdownParser = Parser.builder().build();

	public AbstractCodeInformationControl(Shell parentShell, Color foregroundColor, Color backgroundColor, Font font) {
		super(parentShell, false);
		this.foregroundColor = foregroundColor;
		this.backgroundColor = backgroundColor;
		this.font = font;
		// The colors and font must be stored before create(), because create() calls
		// createContent, which reads them.
		create();
	}

	@Override
	public boolean hasContents() {
		if (!getShell().isDisposed() && infoLoaded) {
			return true;
		}

		return false;
	}

	@Override
	protected void createContent(Composite parent) {
		if (foregroundColor != null) {
			parent.setForeground(foregroundColor);
		}

		if (backgroundColor != null) {
			parent.setBackground(backgroundColor);
		}

		if (font != null) {
			parent.setFont(font);
		}

		// Workaround to make sure we don't apply the CSS styles to the control
		if (!PlatformUIUtil.isDevStyleDark()) {
			parent.getShell().setData("skip.css.background", "true");
		}
		// The background is applied to the shell in both themes, even when the CSS skip flag is
		// not set.
		parent.getShell().setBackground(backgroundColor);
	}

	@Override
	public Point computeSizeHint() {
		final Shell shell = getShell();
		int widthHint = MAX_POPUP_WIDTH;

		if (!shell.isDisposed()) {
			GC gc = new GC(shell);
			gc.setFont(font);
			String text = getLongestLabel();
			if (text != null) {
				Point size = gc.stringExtent(text);
				widthHint = Math.min(MAX_POPUP_WIDTH,
						Math.max(MIN_POPUP_WIDTH, size.x + gc.getFontMetrics().getAverageCharWidth() * 2));
			}
			// The GC holds a native resource, so it is disposed before the shell is measured.
			gc.dispose();

			final Point size = shell.computeSize(widthHint, SWT.DEFAULT, true);
			size.y = Math.min(MAX_POPUP_HEIGHT, size.y);
			return size;
		} else {
			return new Point(0, 0);
		}
	}

	/**
	 * Display.getCurrent() is non-null only on a UI thread, so the update runs at once there and
	 * is otherwise posted to the default display. The disposed check covers a popup closed before
	 * the posted work runs. A false result from showLoadedInfo disposes the whole control.
	 */
	protected void doLoadInfo(Object input) {
		Runnable updateUI = () -> {
			if (getShell().isDisposed()) {
				return;
			}

			infoLoaded = showLoadedInfo(input);

			if (infoLoaded) {
				updateShell();
			} else {
				dispose();
			}
		};

		if (Display.getCurrent() != null) {
			updateUI.run();
		} else {
			Display.getDefault().asyncExec(updateUI);
		}
	}

	protected void updateShell() {
		Shell shell = getShell();

		shell.layout(true, true);
		Point size = computeSizeHint();
		setSize(size.x, size.y);
	}

	protected abstract boolean showLoadedInfo(Object input);

	/**
	 * Returns null unless the shell has exactly one child composite, and an empty string if no
	 * label or styled text holds text. Lines are compared by character count, not pixel width.
	 */
	protected String getLongestLabel() {
		if (getShell().isDisposed() || getShell().getChildren().length != 1) {
			return null;
		}

		Composite parent = (Composite) getShell().getChildren()[0];
		String longest = "";

		for (Control control : parent.getChildren()) {
			String testText = null;
			if (control instanceof Label) {
				testText = ((Label) control).getText();
			} else if (control instanceof StyledText) {
				testText = ((StyledText) control).getText();
			}

			if (testText != null) {
				String[] lines = testText.split("\n");

				for (String line : lines) {
					if (line.length() > longest.length()) {
						longest = line;
					}
				}
			}
		}

		return longest;
	}

	protected Label createLabel(Composite parent) {
		Label label = new Label(parent, SWT.WRAP);

		if (font != null) {
			label.setFont(font);
		}

		GridDataFactory.fillDefaults().grab(true, false).applyTo(label);
		return label;
	}

	protected StyledText createStyledText(Composite parent) {
		StyledText styledText = new StyledText(parent, SWT.WRAP);

		if (font != null) {
			styledText.setFont(font);
		}

		GridDataFactory.fillDefaults().grab(true, false).applyTo(styledText);
		return styledText;
	}

	protected Label createSeparator(Composite parent) {
		Label separatorLabel = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(separatorLabel);
		return separatorLabel;
	}

	/**
	 * Every control passed here must carry GridData layout data, which the create helpers set.
	 * Setting exclude stops a hidden control from keeping its space in the GridLayout.
	 */
	protected void toggleControlsDisplay(boolean display, Control... controls) {
		for (Control control : controls) {
			control.setVisible(display);
			((GridData) control.getLayoutData()).exclude = !display;
		}
	}

	/**
	 * Text without tokens is parsed as Markdown and rendered to plain text. Text that has tokens
	 * is returned unchanged.
	 */
	protected String markdownToText(CodePreview markdownStr) {
		if (markdownStr.getTokens() == null) {
			Node parsedMarkdown = markdownParser.parse(markdownStr.getText());
			return plainRenderer.render(parsedMarkdown);
		}

		return markdownStr.getText();
	}

}
