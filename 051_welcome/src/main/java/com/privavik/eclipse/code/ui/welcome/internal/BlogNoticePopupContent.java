/*
 * Fills a titled popup from the current BlogNoticeService response: an optional header image, a
 * wrapping title, the extract, and a row of links. createTitle fetches the response into a field
 * that createBody and the link listeners read, so the title must be built before the body. A
 * release notice gets an update link and records metrics when it is shown and clicked. Any other
 * notice gets a turn-off link that asks for confirmation. In both cases a read link follows and
 * opens the notice URL.
 */
package com.privavik.eclipse.code.ui.welcome.internal;

import com.privavik.eclipse.code.core.blog.BlogNoticeResponse;
import com.privavik.eclipse.code.core.blog.BlogNoticeService;
import com.privavik.eclipse.code.core.metrics.CodeMetricsProvider;
import com.privavik.eclipse.code.ui.common.PlatformUIUtil;
import com.privavik.eclipse.code.ui.editor.actions.UnstyledHyperlink;
import com.privavik.eclipse.code.ui.util.AutomaticUpdates;
import com.privavik.eclipse.intro.popups.content.TitledContent;
import com.privavik.eclipse.intro.popups.content.UIHelper;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;

@SuppressWarnings({ "restriction"})
public class BlogNoticePopupContent extends TitledContent {

	// Text of the yes/no dialog shown before notices are turned off.
	private static final String TURN_OFF_CONFIRM_MESSAGE = "Once in a while you can be notified about interesting developments" +
			" and technologies from the Example Corp blog (the makers of DevStyle and CodeMix).\n\n" +
			"Are you sure you want to turn off future blog notices?  You can turn them on again in" +
			" Preferences > CodeMix > Miscelaneous."; 

	// Set in createTitle and read by createBody and by the link listeners.
	private BlogNoticeResponse response;

	// Height in pixels reserved for the header image; its width follows the popup width.
	private static final int MAX_IMG_HEIGHT = 150;
	
	public BlogNoticePopupContent() {
		// Starts with an empty title; createTitle replaces it with the notice title.
		super("");
	}
	
	@Override
	protected Label createTitle(UIHelper helper, Composite parent, int width) {
		// Fetches the current notice; the rest of the popup is built from it.
		response = BlogNoticeService.getInstance().getResponse();
		title = response.getTitle();
		
		Composite headerComposite = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().hint(width, SWT.DEFAULT).applyTo(headerComposite);
		GridLayoutFactory.fillDefaults().spacing(10, 10).margins(0, 0).applyTo(headerComposite);

		// image (optional)
		if (response.getImageData() != null) {
			ImageCanvas imgCanvas = new ImageCanvas(headerComposite, SWT.NONE);
			// When PlatformUIUtil reports that styling theme in use, the widget is tagged with the
			// skip.css.background data key. The image canvas and both labels also take the
			// parent's background explicitly.
			if (PlatformUIUtil.isDevStyleInUse()) {
				imgCanvas.setData("skip.css.background", "true");
			}
			imgCanvas.setBackground(parent.getBackground());
			imgCanvas.setImage(new Image(parent.getDisplay(), response.getImageData()));
			// The canvas gets a fixed area of popup width by MAX_IMG_HEIGHT, matching the grid
			// hint below.
			imgCanvas.setSize(width, MAX_IMG_HEIGHT);
			GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).hint(width, MAX_IMG_HEIGHT).applyTo(imgCanvas);
		}

		Label label = new Label(headerComposite, SWT.WRAP);
		if (PlatformUIUtil.isDevStyleInUse()) {
			label.setData("skip.css.background", "true");
		}
		label.setBackground(parent.getBackground());
		label.setText(title);
		label.setFont(helper.getPopupHeaderFont());
		// The width hint makes the wrapping title break at the popup width.
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).hint(width, SWT.DEFAULT).grab(false, false).applyTo(label);
		return label;
	}

	@Override
	protected void createBody(UIHelper helper, Composite contentComposite, int width) {
		Label descriptionLabel = new Label(contentComposite, SWT.WRAP);
		if (PlatformUIUtil.isDevStyleInUse()) {
			descriptionLabel.setData("skip.css.background", "true");
		}
		descriptionLabel.setText(response.getExtract());
		descriptionLabel.setFont(helper.getSmallFont());
		descriptionLabel.setBackground(contentComposite.getBackground());
		GridDataFactory.fillDefaults().hint(width, SWT.DEFAULT).grab(true, false).applyTo(descriptionLabel);
		
		Composite actionsComposite = new Composite(contentComposite, SWT.NONE);
		if (PlatformUIUtil.isDevStyleInUse()) {
			actionsComposite.setData("skip.css.background", "true");
		}
		GridDataFactory.fillDefaults().grab(true, false).applyTo(actionsComposite);
		// Two columns: the update or turn-off link goes in the first, and the read link goes in
		// the second.
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(2).applyTo(actionsComposite);
		
		if (response.getRelease()) {
			// Recorded each time the body is built for a release notice.
			CodeMetricsProvider.record(CodeMetricsProvider.CodeMetricAction.UPDATE$NOTICE$SHOWN);
			Link updateLink = new Link(actionsComposite, SWT.NO_FOCUS);
			updateLink.setText("<a>Update Now!</a>");			
			updateLink.setFont(helper.getPopupLinkFont());
			updateLink.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Closes the popup before the update starts.
					popupCallback.acknowledgeAndClose();
					CodeMetricsProvider.record(CodeMetricsProvider.CodeMetricAction.UPDATE$NOTICE$CLICKED);
					AutomaticUpdates.updateNow();
				}
			});
			GridDataFactory.fillDefaults().grab(true, false).align(SWT.RIGHT, SWT.CENTER).applyTo(updateLink);
		} else {
			Hyperlink turnOffLink = new UnstyledHyperlink(actionsComposite, SWT.NO_FOCUS);
			turnOffLink.setText("Turn off blog notifications");
			turnOffLink.setFont(helper.getSmallFont());
			turnOffLink.setUnderlined(true);
			turnOffLink.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
			turnOffLink.addHyperlinkListener(new HyperlinkAdapter() {
				@Override
				public void linkActivated(HyperlinkEvent e) {
					popupCallback.acknowledgeAndClose();
					// The popup is already closed when the question opens on the active shell.
					// Only a yes answer disables future notices.
					boolean turnOff = MessageDialog.openQuestion(PlatformUIUtil.getActiveShell(), "Turn off blog notices?", TURN_OFF_CONFIRM_MESSAGE);
					if (turnOff) {
						BlogNoticeService.getInstance().setNoticesEnabled(false);
					}
				}
			});
			GridDataFactory.fillDefaults().grab(true, false).align(SWT.LEFT, SWT.CENTER).applyTo(turnOffLink);
		}
		
		Link link = new Link(actionsComposite, SWT.NO_FOCUS);
		// The label is "Read" for release notices and "Read More" otherwise.
		link.setText(response.getRelease() ? "<a>Read</a>" : "<a>Read More</a>");
		link.setFont(helper.getPopupLinkFont());
		link.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				PlatformUIUtil.openLink(response.getUrl());
				// For a release notice the popup stays open after the link opens, so the update
				// link is still available.
				if (!response.getRelease()) {
					popupCallback.acknowledgeAndClose();
				}
			}
		});
		GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.CENTER).grab(false, false).applyTo(link);
	}

}
