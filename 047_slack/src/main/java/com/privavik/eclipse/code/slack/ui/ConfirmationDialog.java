/*
 * Shows a modal notice that a snippet was shared. It states the line count and channel in styled
 * text, offers a "Tweet" link to a fixed tweet-intent URL, and has a "Don't show this again"
 * checkbox next to OK. The checkbox drives shouldShow through CheckListener. OK saves the
 * preference through SlackUtil only when the user opted out. Callers can read shouldShow() after
 * open returns.
 */
package com.privavik.eclipse.code.slack.ui;

import com.privavik.eclipse.webclipse.slack.ui.AdaptStyle;
import com.privavik.eclipse.webclipse.slack.ui.HyperlinkListener;
import com.privavik.eclipse.code.slack.Activator;
import com.privavik.eclipse.code.slack.SlackUtil;
import com.privavik.eclipse.core.util.PlatformUIUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ConfirmationDialog extends Dialog {
	
	/**
	 * Number of lines shared, shown in the message and used to pick the singular or plural
	 * wording.
	 */
	private int lines;
	private String channel;
	/**
	 * Address opened when the link text is clicked, through HyperlinkListener.
	 */
	private static String url = "https://twitter.com/intent/tweet?text=Hey%20%40CodeMix%2C%20thanks%20for%20helping%20me%20share%20source%20%23code%20to%20@SlackHQ";
	private Button dontShowAgain;
	/**
	 * Set to true each time the contents are built and flipped by the checkbox; read by the OK
	 * handler and by callers through shouldShow().
	 */
	private boolean shouldShow;
	
	public ConfirmationDialog (Shell parent, int linesNumber, String channel) {
		super (parent);
		this.setText("Snippet Shared Successfully");
		this.lines = linesNumber;
		this.channel = channel;
	}

	/**
	 * Application-modal shell centered on the parent, with an event loop that returns only when OK
	 * or the window close disposes the shell.
	 */
	public void open () {
		Display display = getParent().getDisplay();
		Shell shell = new Shell(getParent(), SWT.APPLICATION_MODAL);
		shell.setText(getText());
		createContents(shell);
		shell.pack();
		Rectangle bounds = getParent().getBounds();
		Rectangle rect = shell.getBounds();
		int x = bounds.x + (bounds.width - rect.width) / 2;
		int y = bounds.y + (bounds.height - rect.height) / 2;
		shell.setLocation(x, y);
		shell.open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) display.sleep();
		}
	}

	private void createContents(final Shell parent) {
		GridLayout grid = new GridLayout(2, false);
		grid.marginBottom = 10;
		grid.marginTop = 10;
		parent.setLayout(grid);
		// Tags the shell with a CSS class so the e4 CSS engine can style it.
		parent.setData("org.eclipse.e4.ui.css.CssClassName", "SlackConfirmationComposite");
		AdaptStyle.setBackground(parent);
        
		
		GridData data = new GridData();
		data.horizontalAlignment = GridData.CENTER;
		data.grabExcessHorizontalSpace = true;
		data.horizontalSpan = 2;
		Label iconLabel = new Label(parent, 1);
		iconLabel.setLayoutData(data);
		AdaptStyle.setBackground(iconLabel);
		iconLabel.setImage(Activator.getDefault().getSlackLogo());

		Composite center = new Composite(parent, SWT.NONE);
		data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.horizontalSpan = 2;
		center.setLayoutData(data);
		GridLayout gl = new GridLayout(1, false);
		gl.marginLeft = 10;
		gl.marginRight = 10;
		center.setLayout(gl);
		AdaptStyle.setBackground(center);
		data = new GridData(SWT.CENTER, SWT.CENTER, true, false);
		
		StyledText styledText = new StyledText(center, SWT.READ_ONLY | SWT.NO_FOCUS);
		String shared = "You have shared ";
		// Counts of 0 and 1 both use the singular, so 0 reads "You have shared 0 line with".
		String with = lines <= 1 ? " line with " : " lines with ";
		styledText.setText(shared+lines+with + channel);
		styledText.setLineAlignment(0, 0, SWT.CENTER);
		
		// Offsets follow the built string; for lines=12 the count range starts at 16 with length
		// 2, and the channel range starts at 16 + 2 + 12 = 30.
		StyleRange linesRange = new StyleRange(shared.length(), String.valueOf(lines).length(), null, null, 1);
		linesRange.font = AdaptStyle.getBigFont();
		// The channel name gets the red colour and a monospace font, and the count gets a big
		// font, both from AdaptStyle.
		StyleRange channelRange = new StyleRange((shared+lines+with).length(), channel.length(), AdaptStyle.getRed(), null, 1);
		channelRange.font = AdaptStyle.getMonospaceFont();
		styledText.setStyleRanges(new StyleRange[] {linesRange, channelRange});
		
		styledText.setLayoutData(data);
		AdaptStyle.setBackground(styledText);

		data = new GridData(SWT.CENTER, SWT.FILL, true, false);
		data.horizontalSpan = 2;
		StyledText link = new StyledText(parent, SWT.WRAP | SWT.READ_ONLY | SWT.NO_FOCUS);
		link.setText("Simple, right? Tweet and say so!");
		link.setLayoutData(data);
		AdaptStyle.setBackground(link);
		link.setFont(AdaptStyle.getNormalFont());
		link.setLineAlignment(0, 1, SWT.CENTER);
		link.setAlignment(SWT.CENTER);
		link.addMouseListener(new HyperlinkListener(url));
		// Stays null for light themes, so the link range keeps the default foreground.
		Color aLinkColor = null;
		if (PlatformUIUtil.isDarkThemeUsed()){
			// A colour is created only for the dark theme, and it is disposed with the link widget
			// because SWT colours hold OS resources.
			aLinkColor = new Color(getParent().getDisplay(), new RGB(111, 197, 238)); // fix link color if you work against an eclipse dark theme
			final Color linkColor = aLinkColor;
			link.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					linkColor.dispose();
				}
			});
		}
		// Underlines only "Tweet", at offset 15 with length 5, while the mouse listener covers the
		// whole widget.
		StyleRange style = new StyleRange("Simple, right? ".length(), "Tweet".length(),  aLinkColor, null, SWT.NORMAL);
		style.underline = true;
		style.underlineStyle = SWT.UNDERLINE_LINK;
		link.setStyleRanges(new StyleRange[] {style});
		

		//Buttons
		final Composite buttons = new Composite(parent, SWT.NONE);
		AdaptStyle.setBackground(buttons);
		data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.horizontalSpan = 2;
		// Two equal columns put the checkbox on the left and OK on the right.
		gl = new GridLayout(2, true);
		gl.marginTop = 10;
		buttons.setLayout(gl);
		buttons.setLayoutData(data);
		
		data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = GridData.BEGINNING;
		dontShowAgain = new Button (buttons, SWT.CHECK);
		dontShowAgain.setText("Don't show this again");
		dontShowAgain.setLayoutData(data);
		dontShowAgain.setSelection(false);
		// Matches the unchecked box, so a fresh dialog always starts with showing enabled.
		shouldShow = true;
		dontShowAgain.addSelectionListener(new CheckListener());
		AdaptStyle.setBackground(dontShowAgain);
		
		Button okButton = new Button(buttons, SWT.PUSH);
		okButton.setText("   OK   ");
		AdaptStyle.setBackground(okButton);
		data = new GridData();
		data.horizontalAlignment = GridData.END;
		okButton.setLayoutData(data);
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Stores only an opt-out; leaving the box unchecked, or closing with the window
				// button, stores nothing.
				if(!shouldShow) {
					SlackUtil.storeConfirmationPreference(shouldShow);
				}
				parent.close();
				
			};
		});
		
		parent.pack();
		// Enter activates OK.
		parent.setDefaultButton(okButton);
	}

	public boolean shouldShow() {
		return shouldShow;
	}
	
	private class CheckListener implements SelectionListener {

		@Override
		public void widgetSelected(SelectionEvent e) {
			// Derived from the current check state rather than toggled, so any sequence of clicks
			// stays consistent with the box.
			shouldShow = !dontShowAgain.getSelection();
		}

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {

		}

	}
}
