/*
 * Adds a footer button bar to the panel frame of AbstractControlProvider. getButtons supplies
 * ContentAction items: the first is placed at the left, then a spacer, then the rest, each as a
 * Button or a Link according to its mode. The controls made are recorded in buttonsInBar and
 * linksInBar, which updateButtonsInBar uses to copy enabled state and text back from their actions
 * and getButton uses to find the control for an action or a label.
 */
package com.privavik.eclipse.code.controls;

import com.privavik.eclipse.code.ui.ContentAction;
import com.privavik.eclipse.code.ui.LicensingUIUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;

/**
 * A base controls provides that handles common aspects such as title, button
 * bar, and content.
 */
@SuppressWarnings("restriction")
public abstract class AbstractControlWithButtonBarProvider extends AbstractControlProvider {
	
	protected List<Button> buttonsInBar = new ArrayList<>();
	protected List<Link> linksInBar = new ArrayList<>();
	private Composite buttonBar;

	@Override
	protected void createFooter(Composite control) {
		
		ContentAction[] buttons = getButtons();
		
		// A null array creates no bar at all, while an empty array creates a bar holding only the
		// spacer.
		if (buttons == null) {
			return;
		}
		buttonBar = new Composite(control, SWT.NONE);
		// One column for each action plus one for the spacer; three actions lay out as a0, spacer,
		// a1, a2 in four columns.
		buttonBar.setLayout(GridLayoutFactory.fillDefaults().numColumns(buttons.length + 1).create());
		GridDataFactory.fillDefaults().grab(true, false).applyTo(buttonBar);		

		if (buttons.length > 0) {
			// A mode other than BUTTON or LINK creates no control and leaves its column empty.
			switch (buttons[0].getMode()) {
			case BUTTON:
				buttonsInBar.add(doCreateButton(buttonBar, buttons[0]));
				break;
			case LINK:
				linksInBar.add(doCreateLink(buttonBar, buttons[0]));
				break;
			default:
				break;
			}
		}
		LicensingUIUtil.createSpacer(buttonBar);
		for (int i = 1; i < buttons.length; i++) {
			switch (buttons[i].getMode()) {
				case BUTTON:
					buttonsInBar.add(doCreateButton(buttonBar, buttons[i]));
					break;
				case LINK:
					linksInBar.add(doCreateLink(buttonBar, buttons[i]));
					break;
				default:
					break;
			}
		}
	}
	
	@Override
	public void initContainer(IControlContainer controlContainer) {
		// Drops buttons and links from any earlier createFooter, so a new footer does not keep
		// stale entries.
		buttonsInBar.clear();
		linksInBar.clear();
		super.initContainer(controlContainer);
	}

	/**
	 * Does nothing until createFooter has built the bar. A button's size hint is recomputed with
	 * the same padding only when its text changed, then the bar is laid out again.
	 */
	protected void updateButtonsInBar() {
		if (buttonBar == null) {
			return;
		}
		for (Button button : buttonsInBar) {
			ContentAction action = (ContentAction) button.getData();
			button.setEnabled(action.isEnabled());
			if (!button.getText().equals(action.getText())) {
				button.setText(action.getText());
				
				Point size = button.computeSize(SWT.DEFAULT, SWT.DEFAULT);
				size.y += 4;
				size.x += 12;
				button.setLayoutData(GridDataFactory.fillDefaults().hint(size).create());
			}
		}
		for (Link link : linksInBar) {
			ContentAction action = (ContentAction) link.getData();
			link.setEnabled(action.isEnabled());
			// Unlike doCreateLink, this always wraps the text in an anchor, even if the action
			// text already contains one.
			link.setText("<a>" + action.getText() + "</a>" );
		}
		buttonBar.layout(true);
	}
	
	protected abstract ContentAction[] getButtons();

	/**
	 * Pressing Return in the text field runs the action only while its control in the bar is
	 * enabled, so the action must be one that was placed in the bar.
	 */
	public Text setup(Text text, final ContentAction action) {
		if (action != null) {
			text.addTraverseListener(new TraverseListener() {
				@Override
				public void keyTraversed(TraverseEvent e) {
					if (e.detail == SWT.TRAVERSE_RETURN) {
						if (getButton(action).isEnabled()) {
							action.execute();
						}
					}
				}
			});
		}
		return text;
	}

	/**
	 * Matches by identity against the action stored as widget data, checking buttons before links.
	 */
	protected Control getButton(ContentAction action) {
		for (Button button : buttonsInBar) {
			if (action == button.getData()) {
				return button;
			}
		}
		for (Link link : linksInBar) {
			if (action == link.getData()) {
				return link;
			}
		}
		return null;
	}
	
	/**
	 * Returns the first control whose action text equals the label, checking buttons before links;
	 * the label must not be null.
	 */
	protected Control getButton(String label) {
		for (Button button : buttonsInBar) {
			if (button.getData() != null && button.getData() instanceof ContentAction && label.equals(((ContentAction)button.getData()).getText())) {
				return button;
			}
		}
		for (Link link : linksInBar) {
			if (link.getData() != null && link.getData() instanceof ContentAction && label.equals(((ContentAction)link.getData()).getText())) {
				return link;
			} 
		}
		return null;
	}
}
