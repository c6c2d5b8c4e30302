/*
 * Builds, once per instance, a welcome-flow card: a title, optional name/value rows, a wrapping
 * description and one action button, all on a two-column grid. createOrGetContent builds and
 * caches the widgets, and init then widens the title and description to the width it is given. A
 * button press goes through invokeAction, which runs the subclass handler. The button then shows
 * the handler's returned text and stays disabled. By default a background UI job restores it three
 * seconds later. init, invokeAction and reenableButton all use widgets, so createOrGetContent must
 * run before any of them.
 */
package com.privavik.eclipse.code.ui.welcome.flow.content;

import com.privavik.eclipse.code.ui.common.PlatformUIUtil;
import com.privavik.eclipse.code.ui.util.EclipseThemeColors;
import com.privavik.eclipse.code.ui.welcome.flow.FlowOverviewContent;
import com.privavik.eclipse.code.ui.welcome.view.UIHelper;
import com.privavik.eclipse.code.webicons.IconColor;
import com.privavik.eclipse.code.webicons.IconColorSet;
import com.privavik.eclipse.code.webicons.IconType;
import com.privavik.eclipse.code.webicons.WebIcon;

import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.progress.UIJob;

/**
 * Subclasses supply the image id, texts and icon through the constructor, and the click behaviour
 * through invokeActionHandler.
 */
public abstract class StandardContent extends FlowOverviewContent.Content {

	/**
	 * Holds one label/value pair, shown as a row between the title and the description;
	 * createOrGetContent reads its fields directly.
	 */
	public static final class Field {

		private String name;
		private String value;

		public Field(String name, String value) {
			super();
			this.name = name;
			this.value = value;
		}

	}

	private String title;
	private String description;
	private String buttonName;
	/**
	 * Root composite of the card; once it is set, createOrGetContent returns it instead of
	 * building again.
	 */
	private Control content;
	private Label titleLabel;
	/**
	 * Kept so init can replace the description's width hint after layout data was applied.
	 */
	private GridData descriptionGridData;
	private Field[] fields;

	private Button actionButton;
	/**
	 * The constructor always overwrites this default with its argument.
	 */
	private IconColor buttonColor = IconColor.green;
	private String buttonIcon;

	/**
	 * With no fields passed, the varargs array is empty and no rows are drawn; an explicit null
	 * array is also skipped by the check in createOrGetContent.
	 */
	public StandardContent(String image, String title, String description, String buttonName, String buttonIcon,
	        IconColor buttonColor, Field... fields) throws IOException {
		super(image);
		this.title = title;
		this.description = description;
		this.buttonName = buttonName;
		this.fields = fields;
		this.buttonIcon = buttonIcon;
		this.buttonColor = buttonColor;
	}

	@Override
	public Control createOrGetContent(Composite parent) {
		// Repeat calls return the same widgets, so listeners and the button image are created only
		// once.
		if (content != null) {
			return content;
		}

		UIHelper helper = UIHelper.getInstance();

		Composite body = helper.createComposite(parent, SWT.NONE, background);
		// The grid has two equal-width columns; the title, description and button span both, and
		// each field fills one row of two cells.
		GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(true).spacing(2, 0).applyTo(body);

		titleLabel = new UnstyledLabel(body, SWT.LEFT);
		titleLabel.setText(title);
		titleLabel.setData("skip.css.background", "true");
		titleLabel.setFont(helper.getHeaderLabelFont());
		titleLabel.setBackground(background);
		// In the dark theme the title takes the primary blue from the default icon colour set;
		// otherwise it uses the system dark blue.
		if (PlatformUIUtil.isEclipseDarkTheme()) {
			titleLabel.setForeground(IconColorSet.getDefaultColorSet().asPrimarySWT(IconColor.blue, IconType.STANDALONE));
		} else {
			titleLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_BLUE));
		}
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).span(2, 1).applyTo(titleLabel);

		if (fields != null) {
			Color fieldNameColor;
			// This stays null in the light theme, and setForeground(null) makes value labels use
			// the default foreground.
			Color fieldValueColor = null;
			if (PlatformUIUtil.isEclipseDarkTheme()) {
				fieldNameColor = Display.getDefault().getSystemColor(SWT.COLOR_GRAY);
				fieldValueColor = EclipseThemeColors.getHyperLinkColor();
			} else {
				fieldNameColor = Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY);
			}

			// Only the first field row gets a 2-pixel top indent, separating the rows from the
			// title.
			boolean first = true;
			for (Field next : fields) {
				Label name = new UnstyledLabel(body, SWT.LEFT);
				name.setText(next.name);
				name.setData("skip.css.background", "true");
				name.setFont(parent.getFont());
				name.setBackground(background);
				name.setForeground(fieldNameColor);
				// Names are right-aligned and values left-aligned, so each pair meets at the
				// column boundary.
				GridDataFactory.fillDefaults().align(SWT.END, SWT.TOP).indent(0, first ? 2 : 0).applyTo(name);

				Label value = new UnstyledLabel(body, SWT.LEFT);
				value.setText(next.value);
				value.setData("skip.css.background", "true");
				value.setFont(parent.getFont());
				value.setBackground(background);
				value.setForeground(fieldValueColor);
				GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.TOP).indent(0, first ? 2 : 0).applyTo(value);

				first = false;
			}
		}

		Label descriptionLabel = new Label(body, SWT.WRAP);
		descriptionLabel.setText(description);
		descriptionLabel.setFont(parent.getFont());
		descriptionLabel.setData("skip.css.background", "true");
		descriptionLabel.setBackground(background);
		// A fixed 230-pixel hint and minimum give the wrapping label a width before init replaces
		// the hint with the real maximum width.
		descriptionGridData = GridDataFactory.fillDefaults().hint(230, SWT.DEFAULT).minSize(230, SWT.DEFAULT).span(2, 1)
		        .indent(0, 2).create();
		descriptionLabel.setLayoutData(descriptionGridData);

		actionButton = new Button(body, SWT.FLAT);
		actionButton.setText(buttonName);
		// The 14-pixel icon is drawn in buttonColor and freed by the dispose listener, because SWT
		// does not dispose images set on a widget.
		final Image buttonImage = WebIcon.lookupByID(buttonIcon, false).createImage(buttonColor, 14);
		actionButton.setImage(buttonImage);
		actionButton.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				buttonImage.dispose();
			}
		});
		Point buttonSize = actionButton.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		// Five pixels of slack are added to the natural width; a button measuring 80 by 24 gets an
		// 85 by 24 hint.
		buttonSize.x += 5;
		// Grabbing vertical space with END alignment pins the button to the bottom of the card, 8
		// pixels below the content above.
		GridDataFactory.fillDefaults().hint(buttonSize).align(SWT.CENTER, SWT.END).grab(false, true).indent(0, 8)
		        .span(2, 1).applyTo(actionButton);
		actionButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A click goes through the inherited triggerAction rather than calling the handler
				// directly.
				triggerAction();
			}

		});

		content = body;
		return body;
	}

	@Override
	public void init(FlowOverviewContent content, Point maxSize) {
		super.init(content, maxSize);
		((GridData) titleLabel.getLayoutData()).widthHint = maxSize.x;
		descriptionGridData.widthHint = maxSize.x;
	}

	public Control getContent() {
		return content;
	}

	/**
	 * Restores the original button text and enables it; a disposed button is left alone, because
	 * the delayed job may run after the card is gone.
	 */
	protected void reenableButton() {
		if (!actionButton.isDisposed()) {
			actionButton.setText(buttonName);
			actionButton.setEnabled(true);
		}
	}

	/**
	 * A subclass returns false to keep the button disabled until it calls reenableButton itself.
	 */
	protected boolean autoReenableButton() {
		return true;
	}

	@Override
	final protected void invokeAction() {
		// A disabled button means an action is in progress, so repeated triggers in that window do
		// nothing; the handler runs first, and its returned text replaces the button label.
		if (!actionButton.isDisposed() && actionButton.isEnabled()) {
			String workingTitle = invokeActionHandler();
			actionButton.setText(workingTitle);
			actionButton.setEnabled(false);

			if (autoReenableButton()) {
				UIJob delayReenable = new UIJob("Reenable") {

					@Override
					public IStatus runInUIThread(IProgressMonitor monitor) {
						reenableButton();
						return Status.OK_STATUS;
					}
				};
				// As a system job it does not appear in progress views; the 3000 ms delay sets how
				// long the working title stays visible.
				delayReenable.setSystem(true);
				delayReenable.schedule(3000);
			}
		}
	}

	/**
	 * Performs the action of this content. Should provide some static title to
	 * represent the idea that this button is still disabled.
	 * 
	 * @return a status title for the disabled button to show.
	 */
	public abstract String invokeActionHandler();

	/**
	 * SWT rejects subclasses of its widgets through checkSubclass; the empty override lets this
	 * Label subclass be created.
	 */
	private final static class UnstyledLabel extends Label {
		private UnstyledLabel(Composite parent, int style) {
			super(parent, style);
		}

		@Override
		protected void checkSubclass() {
			// intentionally left empty
		}
	}
}
