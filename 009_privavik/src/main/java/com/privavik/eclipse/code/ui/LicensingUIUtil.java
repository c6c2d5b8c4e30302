/*
 * Static helpers that build SWT widgets for the licensing pages: labels, wrapping paragraphs,
 * links bound to ContentAction objects, hyperlinks and labelled dialog fields. Link creation
 * branches on the action type. Actions that carry info text get a link plus an info icon inside a
 * row composite; other actions get an optional icon before a wrapping link. Most helpers check the
 * parent's layout class and attach only GridData or RowData that matches it. The field helpers
 * fill two grid columns.
 */
package com.privavik.eclipse.code.ui;

import com.privavik.eclipse.code.common.portability.wizard.EMailDialogField;
import com.privavik.eclipse.code.common.portability.wizard.SimpleStringDialogField;
import com.privavik.eclipse.code.common.portability.wizard.SimpleStringDialogFieldWithInfo;
import com.privavik.eclipse.code.webicons.IconColor;
import com.privavik.eclipse.code.webicons.WebIcon;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;

/**
 * Common UI-related utilities
 * 
 */
public class LicensingUIUtil {

	/**
	 * Uses the action's own text as the link markup.
	 */
	public static Link createLink(Composite parent, ContentAction action) {
		return createLink(parent, action.text, action);
	}

	public static Label createLabel(Composite parent, String text) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(text);
		// Layout data is set only for GridLayout parents; under any other layout the label gets
		// none.
		if (parent.getLayout() instanceof GridLayout) {
			label.setLayoutData(GridDataFactory.swtDefaults().create());
		}
		return label;
	}

	public static Link createLink(Composite parent, final String text, final ContentAction action) {
		// Info-carrying actions are handed to createInfoLink, which always wraps the link in a row
		// composite followed by an info icon.
		if (action instanceof LinkActionWithInfo) {
			return createInfoLink(parent, text, action, ((LinkActionWithInfo)action).getInfoText());
		}
		final Composite linkParent;
		// Width budget shared by the icon and the link text. When an icon is shown, its pixel
		// width plus 3 is subtracted; for example, a 16-pixel icon leaves 400 - 19 = 381 pixels
		// for the link.
		int linkWidth = 400;

		if (action.getLinkIcon() != null) {
			// The icon and link must sit in one horizontal row, so a zero-margin RowLayout
			// composite is created inside the parent to hold both.
			linkParent = setupLinkComposite(parent);

			Label iconL = new Label(linkParent, SWT.NONE);
			iconL.setImage(action.getLinkIcon().image());
			linkWidth -= 3 + action.getLinkIcon().image().getBounds().width;

		} else {
			linkParent = parent;
		}

		Link link = new Link(linkParent, SWT.WRAP);
		link.setText(text);
		if (action != null) {
			link.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					action.execute();
				}
			});
		}
		// The layout data follows the container's layout. With an icon, the container is the
		// RowLayout composite, so RowData is used; without one, the container is the caller's
		// parent.
		if (linkParent.getLayout() instanceof GridLayout) {
			link.setLayoutData(GridDataFactory.swtDefaults().hint(linkWidth, SWT.DEFAULT).create());
		} else if (linkParent.getLayout() instanceof RowLayout) {
			// A height of -1 equals SWT.DEFAULT, so the row computes the height from the wrapped
			// text.
			link.setLayoutData(new RowData(linkWidth, -1));
		}
		return link;
	}

	/**
	 * Creates a link followed by an info icon whose tooltip shows the given info text.
	 */
	private static Link createInfoLink(Composite parent, String text, ContentAction action, String info) {
		Composite linkParent = setupLinkComposite(parent);

		// Starts 26 pixels below createLink's 400-pixel budget to leave room for the info icon
		// that follows the link.
		int linkWidth = 374;

		if (action.getLinkIcon() != null) {
			Label iconL = new Label(linkParent, SWT.NONE);
			iconL.setImage(action.getLinkIcon().image());
			linkWidth -= 3 + action.getLinkIcon().image().getBounds().width;
		}

		Link link = new Link(linkParent, SWT.WRAP);
		link.setText(text);
		link.setLayoutData(new RowData(linkWidth, SWT.DEFAULT));
		if (action != null) {
			link.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					action.execute();
				}
			});
		}

		// A 16-pixel blue info image whose tooltip carries the info text, so that text appears
		// only on hover.
		Label infoLabel = new Label(linkParent, SWT.NONE);
		infoLabel.setImage(WebIcon.lookupByID("materialdesign:information-outline", false)
				.createImage(IconColor.blue, 16));
		infoLabel.setToolTipText(info);
		// Empty RowData keeps the icon at its natural size.
		infoLabel.setLayoutData(new RowData());

		return link;
	}

	public static Composite setupLinkComposite(Composite parent) {
		Composite linkParent;
		linkParent = new Composite(parent, SWT.NONE);
		// The row composite gets default GridData only when the parent uses a grid.
		if (parent.getLayout() instanceof GridLayout) {
			linkParent.setLayoutData(GridDataFactory.swtDefaults().create());
		}
		RowLayout layout = new RowLayout(SWT.HORIZONTAL);
		// All four margins are zeroed so the row adds no padding around its icon and link.
		layout.marginBottom = 0;
		layout.marginTop = 0;
		layout.marginRight = 0;
		layout.marginLeft = 0;
		linkParent.setLayout(layout);
		return linkParent;
	}

	/**
	 * Fills two grid columns with a label and a text control, and makes the text stretch
	 * horizontally. An indent of -1 means no indent; any other value, including 0, is applied as
	 * given.
	 */
	public static EMailDialogField createEmailDF(String initialText, Composite parent, int indent) {
		EMailDialogField emailDF = new EMailDialogField();
		emailDF.setLabelText(initialText);
		emailDF.doFillIntoGrid(parent, 2);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		if (indent != -1)
			gd.horizontalIndent=indent;
		emailDF.getTextControl(parent).setLayoutData(gd);
		return emailDF;
	}
	
	/**
	 * Same steps as createEmailDF, but with a plain string field; -1 again skips the indent.
	 */
	public static SimpleStringDialogField createStringDF(String initialText, Composite parent, int indent) {
		SimpleStringDialogField textDF = new SimpleStringDialogField();
		textDF.setLabelText(initialText);
		textDF.doFillIntoGrid(parent, 2);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		if (indent != -1)
			gd.horizontalIndent=indent;
		textDF.getTextControl(parent).setLayoutData(gd);
		return textDF;
	}
	
	public static SimpleStringDialogFieldWithInfo createStringDFWithInfo(String initialText, Composite parent, int indent) {
		SimpleStringDialogFieldWithInfo textDF = new SimpleStringDialogFieldWithInfo();
		textDF.setLabelText(initialText);
		textDF.doFillIntoGrid(parent, 2);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		if (indent != -1)
			gd.horizontalIndent=indent;
		textDF.getTextControl(parent).setLayoutData(gd);
		return textDF;
	}

	/**
	 * Same steps as createStringDFWithInfo, except the field is constructed with the flag set to
	 * true.
	 */
	public static SimpleStringDialogFieldWithInfo createPasswordDFWithInfo(String initialText, Composite parent, int indent) {
		SimpleStringDialogFieldWithInfo textDF = new SimpleStringDialogFieldWithInfo(true);
		textDF.setLabelText(initialText);
		textDF.doFillIntoGrid(parent, 2);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		if (indent != -1)
			gd.horizontalIndent=indent;
		textDF.getTextControl(parent).setLayoutData(gd);
		return textDF;
	}

	/**
	 * Same steps as createStringDF, except the field is constructed with the flag set to true.
	 */
	public static SimpleStringDialogField createPasswordDF(String initialText, Composite parent, int indent) {
		SimpleStringDialogField passwordDF = new SimpleStringDialogField(true);
		passwordDF.setLabelText(initialText);
		passwordDF.doFillIntoGrid(parent, 2);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		if (indent != -1)
			gd.horizontalIndent=indent;
		passwordDF.getTextControl(parent).setLayoutData(gd);
		return passwordDF;
	}

	/**
	 * Convenience overload that supplies a fixed label text.
	 */
	public static EMailDialogField createEmailDF(Composite parent, int indent) {
		return createEmailDF("Your Email:", parent, indent);
	}

	/**
	 * Sets a system foreground colour, an optional system background colour (-1 skips it), and a
	 * new font with the given style and height. Every call creates a new Font, which the widget's
	 * dispose listener releases, so the font lives as long as the widget.
	 */
	protected static void setTextStyle(final int style, int foregroundColor, int backgroundColor, final int height, final Control widget) {

		Display display = widget.getDisplay();
		
		widget.setForeground(display.getSystemColor(foregroundColor));
		
		if (backgroundColor != -1) {
			widget.setBackground(display.getSystemColor(backgroundColor));
		}
		// The new font is derived from the widget's current font, so only its style and height
		// change.
		final Font font = FontDescriptor.createFrom(widget.getFont()).setStyle(style).setHeight(height).createFont(Display.getDefault());
		widget.setFont(font);
		// SWT fonts are not freed by garbage collection, so without this listener each created
		// font would stay allocated after the widget is gone.
		widget.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				font.dispose();
			}
		});
		
	}

	/**
	 * Delegates with empty text and a stylable label.
	 */
	public static Label createWrappedLabel(Composite composite) {
		return createWrappedLabel(composite, "");
	}
	
	public static Label createWrappedLabel(Composite composite, String text) {
		return createWrappedLabel(composite, text, true);

	}
	
	public static Label createWrappedLabel(Composite composite, String text, boolean stylable) {
		// Passing false for stylable builds an UnstyledLabel instead of a plain Label.
		Label smallParagraph = stylable?new Label(composite, SWT.WRAP):new UnstyledLabel(composite, SWT.WRAP);
		GridData smallInfoData = new GridData();
		smallInfoData.grabExcessHorizontalSpace = true;
		smallInfoData.horizontalAlignment = SWT.FILL;
		smallParagraph.setLayoutData(smallInfoData);
		smallParagraph.setText(text);
		// Measures the text without wrapping; only text wider than 400 pixels gets a width hint.
		// For example, a 650-pixel sentence is capped at 400 and wraps, while a 120-pixel one
		// keeps its natural width.
		if (smallParagraph.computeSize(SWT.DEFAULT, SWT.DEFAULT).x > 400) {
			smallInfoData.widthHint = 400;
		}
		return smallParagraph;
	}

	public static Hyperlink createHyperlink(Composite composite, String initialText, final Object target) {
		Hyperlink link = new Hyperlink(composite, SWT.NONE);
		link.setText(initialText);
		link.setUnderlined(true);
		// Only Runnable targets get a listener; any other object, including null, leaves the
		// hyperlink inactive.
		if (target instanceof Runnable)
			link.addHyperlinkListener(new HyperlinkAdapter() {
				public void linkActivated(HyperlinkEvent e) {
					((Runnable)target).run();
				};
			});
		return link;
	}

	/**
	 * An empty label that fills horizontally, used to take up a grid cell.
	 */
	public static void createSpacer(Composite parent) {
		Label spacer = new Label(parent, SWT.NONE);
		spacer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	}

	/**
	 * Label subclass whose empty checkSubclass override skips SWT's check, which otherwise rejects
	 * widget subclasses created outside SWT's own package.
	 */
	public static class UnstyledLabel extends Label {
		public UnstyledLabel(Composite parent, int flags) {
			super(parent, flags);
		}
		
		@Override
		protected void checkSubclass() {}

	}

	
}
