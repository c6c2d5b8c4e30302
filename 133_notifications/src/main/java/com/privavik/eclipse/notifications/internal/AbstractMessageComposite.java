/*
 * Builds the body of a notification popup: a row with the severity icon, the message text, an
 * expand/collapse toggle and a close icon, plus an optional extended area with the message source
 * and one flat button per command. Subclasses decide what a button click, an expand toggle and a
 * close do by implementing the three abstract callbacks. The message's commands set the starting
 * state. With commands, the full text and the extended area start shown; otherwise the trimmed
 * text shows and the area starts hidden. Each toggle flips GridData.exclude and visibility, then
 * repacks the parent so the shell resizes.
 */
package com.privavik.eclipse.notifications.internal;

import com.privavik.eclipse.code.webicons.IconColor;
import com.privavik.eclipse.code.webicons.WebIcon;
import com.privavik.eclipse.notifications.INotificationMessage;
import com.privavik.eclipse.notifications.MessageSeverity;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Implements the label trimmer's listener so the expand toggle can appear later, once the one-line
 * message gets shortened.
 */
public abstract class AbstractMessageComposite extends Composite
		implements UIHelper.ILabelTrimmerListener {

	/**
	 * Owned colour created in the constructor and disposed in dispose(). It is also the text
	 * colour that every FlatButton paints with.
	 */
	private Color white;
	private List<FlatButton> buttons = new ArrayList<>();
	private INotificationMessage message;
	private Color black;
	private UIHelper helper;
	/**
	 * Stays null when the message has neither commands nor a source, so the toggle handler checks
	 * it before touching the extended area.
	 */
	private Composite extendedMessage = null;
	/**
	 * True while the next toggle click should expand. It starts as the opposite of
	 * shouldShowExpanded() and flips after each click.
	 */
	private boolean expandableState = true;
	private GridData extendedMessagelayoutData;
	private Label expand;

	public abstract void executeButtonAction(MouseEvent e);

	public abstract void expandedNotification(INotificationMessage message);

	public abstract void closeNotification(INotificationMessage message);

	/**
	 * Each constant creates its icon lazily once and keeps it in its own field, so all popups
	 * share the same Image instance.
	 */
	private enum MessageActions {

		EXPAND {

			private Image expand;

			@Override
			Image createImage() {

				if (expand == null) {
					expand = WebIcon.lookupByID("materialdesign:chevron-down",
							false).createImage(IconColor.gray, 13);
				}
				return expand;
			}

		},
		COLLAPSE {

			private Image collapse;

			@Override
			Image createImage() {
				if (collapse == null) {
					collapse = WebIcon.lookupByID("materialdesign:chevron-up",
							false).createImage(IconColor.gray, 13);
				}
				return collapse;
			}

		},
		CLOSE {

			private Image close;

			@Override
			Image createImage() {
				if (close == null) {
					close = WebIcon.lookupByID("ionicons:close", false)
							.createImage(IconColor.gray, 10);
				}
				return close;
			}

		};

		abstract Image createImage();

	}

	/**
	 * Custom-painted button that fills its client area blue, or a darker blue while hovered, and
	 * centres its text in white bold. A mouse-up forwards to executeButtonAction, where the index
	 * identifies the clicked command.
	 */
	class FlatButton extends Canvas {

		private int index;

		private String text;
		private boolean hovered;
		private Color blue, dkBlue;

		public FlatButton(int index, String text, Composite parent, int style) {
			super(parent, style);
			this.hovered = false;
			// Each button owns these two colours and frees them in its dispose().
			blue = new Color(getDisplay(), 2, 98, 158);
			dkBlue = new Color(getDisplay(), 2, 80, 128);
			this.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_HAND));
			this.index = index;
			this.text = text;
			this.addPaintListener(new PaintListener() {
				public void paintControl(PaintEvent e) {
					onPaint(e);
				}
			});
			this.addMouseListener(new MouseAdapter() {
				public void mouseUp(MouseEvent e) {
					executeButtonAction(e);
				}
			});
			this.addMouseTrackListener(new MouseTrackAdapter() {
				public void mouseExit(MouseEvent e) {
					hovered = false;
					redraw();
				}

				public void mouseEnter(MouseEvent e) {
					hovered = true;
					redraw();
				}
			});

		}

		/**
		 * Centres the text in the client area. For example, a 100x30 area and a 40x14 text extent
		 * draw the text at (30, 8).
		 */
		private void onPaint(PaintEvent e) {
			Rectangle shellBounds = this.getClientArea();

			GC gc = e.gc;
			gc.setBackground(this.hovered ? dkBlue : blue);
			gc.setLineWidth(0);
			gc.fillRectangle(0, 0, shellBounds.width, shellBounds.height);

			gc.setForeground(white);
			gc.setFont(helper.getPopupMessageBoldFont());
			int textWidth = gc.textExtent(text).x;
			int textHeight = gc.textExtent(text).y;

			int textX = shellBounds.width / 2 - textWidth / 2;
			int textY = shellBounds.height / 2 - textHeight / 2;
			gc.drawText(text, textX, textY);
		}

		/**
		 * Ignores both hints and returns the text extent padded by 8 pixels each way, so a 40x14
		 * text gives a 48x22 button.
		 */
		public Point computeSize(int wHint, int hHint, boolean changed) {
			GC gc = new GC(this);
			Point textExtent = gc.textExtent(text);
			gc.dispose();
			textExtent.x += 8;
			textExtent.y += 8;
			return textExtent;
		}

		@Override
		public void dispose() {
			blue.dispose();
			dkBlue.dispose();
			super.dispose();
		}

		public int getIndex() {
			return this.index;
		}
	}

	/**
	 * Draws a one-pixel gray outline on the widget's edge; the -1 keeps the right and bottom lines
	 * inside the client area. The colour is a system colour fetched lazily and is not disposed
	 * here, since the display owns it.
	 */
	private final class BorderPainter implements PaintListener {
		Color borderColor;

		public void paintControl(PaintEvent e) {
			Composite comp = (Composite) e.widget;
			if (this.borderColor == null) {
				this.borderColor = e.display.getSystemColor(SWT.COLOR_GRAY);
			}
			e.gc.setForeground(borderColor);
			e.gc.drawRectangle(0, 0, comp.getSize().x - 1, comp.getSize().y - 1);
		}
	}

	/**
	 * Delegates to the main constructor with a border drawn.
	 */
	public AbstractMessageComposite(Composite parent,
			INotificationMessage message) {
		this(parent, message, true);
	}

	public AbstractMessageComposite(Composite parent,
			INotificationMessage message, boolean needBorder) {
		super(parent, SWT.NONE);
		this.message = message;
		this.white = new Color(Display.getCurrent(), 255, 255, 255);
		this.black = new Color(Display.getCurrent(), 0, 0, 0);
		// The helper wraps a forms toolkit and supplies the popup fonts and message labels that
		// the builders below use.
		FormToolkit toolkit = new FormToolkit(Display.getDefault());
		this.helper = new UIHelper(toolkit);
		// A dispose listener also runs when the shell is disposed as a whole, which dispose() does not.
		addDisposeListener(e -> helper.dispose());
		// 5-pixel margins all round, with 5 pixels of vertical spacing between the message row and
		// the extended area.
		setLayout(GridLayoutFactory.fillDefaults().margins(5, 5).spacing(0, 5)
				.create());
		// The later hint call sets both width and height, so the width comes from
		// getPopupWidthHint and the height is left to the layout.
		setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL)
				.hint(SWT.DEFAULT, 25).grab(true, true)
				.hint(getPopupWidthHint(parent), SWT.DEFAULT).create());
		// The message row must be created before the extended area so the grid places it first.
		createImageAndMessage(this);
		if (hasExtendedMessage())
			createSourceButtonsContainer(this);
		// Deferred to the event loop so the children have their final backgrounds. The composite
		// then takes the background of its first Composite child, the message row, so the margins
		// match it.
		Display.getDefault().asyncExec(() -> {
			if (isDisposed()) {
				return;
			}
			for (Control next : getChildren()) {
				if (next instanceof Composite) {
					setBackground(next.getBackground());
					break;
				}
			}
		});
		// Repacking the parent lets the shell size itself to the content just built.
		getParent().pack();
		if (needBorder)
			addPaintListener(new BorderPainter());
	}

	/**
	 * True when the message has commands or a source; otherwise no extended area is built.
	 */
	private boolean hasExtendedMessage() {
		if (getMessage().getCommands().length <= 0
				&& (getMessage().getSource() == null)) {
			return false;
		}
		return true;
	}

	/**
	 * Measures a fixed sample sentence in the parent's font, and that pixel width becomes the
	 * popup width. Subclasses may override this.
	 */
	protected int getPopupWidthHint(Composite parent) {
		GC gc = new GC(parent);
		int extent = gc.textExtent("We\u2019re excited, to have you try out the CodeMix-1234567890.").x;
		gc.dispose();
		return extent;
	}

	/**
	 * Builds a four-column row: severity icon, message, expand toggle and close icon. The message
	 * is created twice, as a trimmed single-line label and as a wrapping full label, and exactly
	 * one is laid out and visible at a time through GridData.exclude.
	 */
	public void createImageAndMessage(Composite composite) {
		Composite parent = new Composite(composite, SWT.NONE);
		parent.setLayout(GridLayoutFactory.fillDefaults().numColumns(4)
				.create());
		parent.setLayoutData(GridDataFactory.fillDefaults()
				.align(SWT.FILL, SWT.CENTER).grab(true, true).create());
		Label severity = new Label(parent, SWT.NONE);
		severity.setImage(
				MessageSeverity.fromSeverity(this.message.getSeverity())
						.createImage());
		severity.setLayoutData(GridDataFactory.fillDefaults()
				.align(SWT.LEFT, SWT.TOP).create());
		Label trimmedMessage = helper.createPopupMessageLabel(parent,
				this.message.getMessage());
		// The trimmer reports back through trimmedTextChanged on this composite.
		new UIHelper.LabelTrimmer(trimmedMessage, this);
		trimmedMessage.setLayoutData(GridDataFactory.fillDefaults()
				.indent(-5, 1).align(SWT.FILL, SWT.CENTER).grab(true, true)
				.exclude(shouldShowExpanded()).create());
		trimmedMessage.setVisible(!shouldShowExpanded());

		Label fullMessage = helper.createPopupMessageLabel(parent,
				this.message.getMessage(), SWT.WRAP);
		fullMessage.setLayoutData(GridDataFactory.fillDefaults()
				.indent(-5, 1).align(SWT.FILL, SWT.CENTER).grab(true, true)
				.exclude(!shouldShowExpanded()).create());
		fullMessage.setVisible(shouldShowExpanded());
		this.expand = new Label(parent, SWT.NONE);
		expandableState = !shouldShowExpanded();
		expand.setImage(shouldShowExpanded() ? MessageActions.COLLAPSE
				.createImage()
				: MessageActions.EXPAND.createImage());
		expand.setLayoutData(GridDataFactory.fillDefaults()
				.indent(0, -2)
				.align(SWT.FILL, SWT.TOP).create());
		expand.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				if (expandableState) {
					expand.setImage(MessageActions.COLLAPSE.createImage());
				} else {
					expand.setImage(MessageActions.EXPAND.createImage());
				}
				showHideExpandedMessage();
				expandableState = !expandableState;
				expandedNotification(getMessage());
			}

			private void showHideExpandedMessage() {
				// The labels are swapped only when the trimmed label ends with an ellipsis;
				// otherwise the trimmed label stays in place.
				if (trimmedMessage.getText().endsWith("...")) {
					showHideMessage(trimmedMessage);
					showHideMessage(fullMessage);
				}
				// The extended area flips in step with the labels, and packing the parent
				// afterwards resizes the shell.
				if (extendedMessage != null) {
					extendedMessagelayoutData.exclude = !extendedMessagelayoutData.exclude;
					extendedMessage.setLayoutData(extendedMessagelayoutData);
					extendedMessage
							.setVisible(!extendedMessagelayoutData.exclude);
				}
				getParent().pack();
			}

			// Flipping exclude only removes the label from layout, so visibility is set to match
			// it.
			private void showHideMessage(Label labelMessage) {
				GridData gd = (GridData) labelMessage.getLayoutData();
				gd.exclude = !gd.exclude;
				labelMessage.setLayoutData(gd);
				labelMessage.setVisible(!gd.exclude);
			}
		});
		// At first the toggle shows only for a message with a source and no commands;
		// trimmedTextChanged can reveal it later.
		expand.setVisible(isExpandable());
		Label close = new Label(parent, SWT.NONE);
		close.setImage(MessageActions.CLOSE.createImage());
		close.setLayoutData(GridDataFactory.fillDefaults()
				.align(SWT.FILL, SWT.TOP).create());
		
		close.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				closeNotification(getMessage());
			}
		});
	}

	/**
	 * Shows the toggle when isExpandable() holds or when the trimmer reports true.
	 */
	@Override
	public void trimmedTextChanged(boolean value) {
		expand.setVisible(isExpandable() || value);
	}

	/**
	 * Builds a two-column area: the source label, then a right-aligned row with one FlatButton per
	 * command. Without commands, the source label spans both columns. Its exclude and visibility
	 * start from shouldShowExpanded(), and the toggle flips them later.
	 */
	public void createSourceButtonsContainer(Composite composite) {
		extendedMessage = new Composite(composite, SWT.NONE);
		extendedMessage.setLayout(GridLayoutFactory.fillDefaults().numColumns(2)
				.equalWidth(false).create());
		extendedMessagelayoutData = GridDataFactory.fillDefaults()
				.align(SWT.FILL, SWT.FILL)
				.grab(true, true).create();
		extendedMessagelayoutData.exclude = !shouldShowExpanded();
		extendedMessage.setLayoutData(extendedMessagelayoutData);
		extendedMessage.setVisible(shouldShowExpanded());
		Label source = this.helper.createPopupMessageLabel(
				extendedMessage,
				this.message.getSource() == null ? ""
						: MessageFormat.format("Source: {0}", this.message
								.getSource()));
		GridData gd = GridDataFactory.fillDefaults()
				.align(SWT.FILL, SWT.END)
				.grab(false, false).create();
		gd.horizontalSpan = getMessage().getCommands().length == 0 ? 2 : 1;
		// Indents the source by the severity icon width plus 2 so it lines up under the message
		// text; for example, a 16-pixel icon gives an 18-pixel indent.
		gd.horizontalIndent = MessageSeverity.fromSeverity(
				this.message.getSeverity()).createImage().getBounds().width + 2;
		source.setLayoutData(gd);
		if (this.message.getCommands().length != 0) {
			String[] optionsLabels = Arrays.stream(this.message.getCommands())
					.map(command -> command.getLabel()).toArray(String[]::new);
			if (optionsLabels != null) {
				Composite buttonsComposite = new Composite(extendedMessage,
						SWT.NONE);
				RowLayout rowLayout = new RowLayout(SWT.HORIZONTAL);
				rowLayout.fill = true;
				buttonsComposite.setLayout(rowLayout);
				buttonsComposite.setLayoutData(GridDataFactory.fillDefaults()
						.align(SWT.END, SWT.FILL).grab(true, true).create());
				createButtons(buttonsComposite, optionsLabels);
			}
		}
	}

	/**
	 * The toggle shows up front only when the message has a source and no commands.
	 */
	private boolean isExpandable() {
		if (getMessage().getSource() != null
				&& getMessage().getCommands().length <= 0) {
			return true;
		}
		return false;
	}

	/**
	 * Any command makes the popup start fully expanded.
	 */
	private boolean shouldShowExpanded() {
		if (this.message.getCommands().length > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Buttons are numbered 0, 1, 2 and so on in command order, and that index is what
	 * executeButtonAction later reads.
	 */
	private void createButtons(Composite buttonsComposite,
			String[] optionsLabels) {
		int index = 0;
		for (String label : optionsLabels) {
			FlatButton button = new FlatButton(index++, label,
					buttonsComposite, SWT.PUSH | SWT.FLAT);
			button.setLayoutData(new RowData());
			buttons.add(button);
		}
	}

	public INotificationMessage getMessage() {
		return message;
	}

	/**
	 * Frees this composite's own colours; the helper is freed by the dispose listener registered
	 * in the constructor.
	 */
	@Override
	public void dispose() {
		this.white.dispose();
		this.black.dispose();
		super.dispose();
	}
}
