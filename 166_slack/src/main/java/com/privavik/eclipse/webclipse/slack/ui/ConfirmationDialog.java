/*
 * Shows a modal notice after a snippet is shared, giving the line count and the channel, with a
 * tweet link and a checkbox to stop future notices. open builds the shell through createContents,
 * centers it on the parent and blocks in its own event loop until OK closes the shell. The
 * checkbox listener and the OK handler share the shouldShow field. The listener keeps it as the
 * inverse of the checkbox, and OK saves it through SlackUtil only when it is false. Callers read
 * shouldShow() after open returns.
 */
package com.privavik.eclipse.webclipse.slack.ui;

import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.webclipse.slack.Activator;
import com.privavik.eclipse.webclipse.slack.SlackUtil;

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
	private String channel;
	private int lines;
	private Button dontShowAgain;
	private boolean shouldShow;
	private static String url = "https://twitter.com/intent/tweet?text=Hey%20%40Webclipse%2C%20thanks%20for%20helping%20me%20share%20source%20%23code%20to%20@SlackHQ"; 
	
	public ConfirmationDialog(Shell parent, int lines, String channel) {
		super(parent);
		setText("Snippet Shared Successfully");
		this.lines = lines;
		this.channel = channel;
	}
	
	/**
	 * Blocks the caller. The loop dispatches events until the OK handler closes and disposes the
	 * shell, so shouldShow() is meaningful only after this returns.
	 */
	public void open() {
		Display display = getParent().getDisplay();
		Shell shell = new Shell(getParent(), SWT.APPLICATION_MODAL);
		shell.setText(getText());
		createContents(shell);
		shell.pack();
		Rectangle bounds = getParent().getBounds();
		Rectangle rect = shell.getBounds();
		// Centers on the parent. For example, a parent at x=100 that is 800 wide and a 300-wide
		// shell give x = 100 + (800 - 300) / 2 = 350. A shell wider than the parent gets a smaller
		// x and overhangs it on both sides.
		int x = bounds.x + (bounds.width - rect.width) / 2;
		int y = bounds.y + (bounds.height - rect.height) / 2;
		shell.setLocation(x, y);
		shell.open();
		
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}		
	}
	
	/**
	 * Every row spans both grid columns, so the logo, the message, the link and the button bar
	 * stack vertically.
	 */
	private void createContents(final Shell parent) {
		GridLayout grid = new GridLayout(2, false);
		grid.marginBottom = 10;
		grid.marginTop = 10;
		
		parent.setLayout(grid);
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
		
		GridLayout centerLayout = new GridLayout(1, false);
		centerLayout.marginLeft = 10;
		centerLayout.marginRight = 10;
		center.setLayout(centerLayout);
		AdaptStyle.setBackground(center);
		
		data = new GridData(SWT.CENTER, SWT.CENTER, true, false);
		
		StyledText styledText = new StyledText(center, SWT.NO_FOCUS | SWT.READ_ONLY);
		String shared = "You have shared ";
		// Any count of 1 or less, including 0, takes the singular wording.
		String with = lines <= 1? " line with " : " lines with ";
		styledText.setText(shared + lines + with + channel);
		styledText.setLineAlignment(0, 0, SWT.CENTER);
		
		// Style offsets come from the same pieces that built the text. For 3 lines to "#dev" the
		// text is "You have shared 3 lines with #dev". The count then starts at 16 with length 1,
		// and the channel starts at 16 + 1 + 12 = 29 with length 4. If the wording changes
		// anywhere except through these variables, the bold ranges land in the wrong place.
		StyleRange linesRange = new StyleRange(shared.length(), String.valueOf(lines).length(), null, null, SWT.BOLD);
		linesRange.font = AdaptStyle.getBigFont();
		StyleRange channelRange = new StyleRange((shared + lines + with).length(), channel.length(), AdaptStyle.getRed(), null, SWT.BOLD);
		channelRange.font = AdaptStyle.getMonospaceFont();
		styledText.setStyleRanges(new StyleRange[]{linesRange, channelRange});
		
		styledText.setLayoutData(data);
		AdaptStyle.setBackground(styledText);
		
		data = new GridData(SWT.CENTER, SWT.FILL, true, false);
		data.horizontalSpan = 2;

		
		StyledText link = new StyledText(parent, SWT.NO_FOCUS | SWT.WRAP | SWT.READ_ONLY);
		link.setText("Simple, right? Tweet and say so!");
		link.setLayoutData(data);
		AdaptStyle.setBackground(link);
		link.setFont(AdaptStyle.getNormalFont());
		link.setLineAlignment(0, 1, SWT.CENTER);
		link.setAlignment(SWT.CENTER);
		link.addMouseListener(new HyperlinkListener(url));
		
		// A custom link color is made only under a dark theme. Otherwise it stays null, and the
		// range keeps the widget's default foreground.
		Color aLinkColor = null;
		if (PlatformUIUtil.isDarkThemeUsed()) {
			aLinkColor = new Color(getParent().getDisplay(), new RGB(111, 197, 238));
			final Color linkColor = aLinkColor;
			// The color is created here, so it is released when the link widget is disposed along
			// with the shell.
			link.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					linkColor.dispose();
				}
			});
		}
		
		// Underlines only the word "Tweet", which is characters 15 to 19 of the link text.
		StyleRange style = new StyleRange("Simple, right? ".length(), "Tweet".length(), aLinkColor, null, SWT.NORMAL);
		style.underline = true;
		style.underlineStyle = SWT.UNDERLINE_LINK;
		link.setStyleRanges(new StyleRange[] { style });
		
		Composite buttons = new Composite(parent, SWT.NONE);
		AdaptStyle.setBackground(buttons);
		data = new GridData();
		data.horizontalAlignment = SWT.FILL;
		data.horizontalSpan = 2;
		GridLayout gl = new GridLayout(2, true);
		gl.marginTop = 10;
		buttons.setLayout(gl);
		buttons.setLayoutData(data);
		
		data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = GridData.BEGINNING;
		
		dontShowAgain = new Button(buttons, SWT.CHECK);
		dontShowAgain.setText("Don't show this again");
		dontShowAgain.setLayoutData(data);
		dontShowAgain.setSelection(false);
		// Reset on every build, so each opening starts with notices enabled, whatever an earlier
		// dialog did.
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
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Only a checked box is written. Leaving it unchecked stores nothing and keeps
				// whatever preference already exists.
				if (!shouldShow) {
					SlackUtil.storeConfirmationPreference(shouldShow);
				}

				parent.close();
			}
		});
		
		parent.pack();
		parent.setDefaultButton(okButton);
	}
	
	public boolean shouldShow() {
		return shouldShow;
	}
	
	/**
	 * Keeps shouldShow as the opposite of the checkbox on every toggle, so unchecking the box
	 * again restores true before OK is pressed.
	 */
	private class CheckListener implements SelectionListener {

		@Override
		public void widgetDefaultSelected(SelectionEvent event) {

		}

		@Override
		public void widgetSelected(SelectionEvent event) {
			shouldShow = !dontShowAgain.getSelection();
		}
		
	}

}
