/*
 * Status-bar widget that shows an icon link for the current notice and blinks it when a live chat
 * message arrives. At construction the inner notice control registers with NoticeService, which
 * later calls refresh and setVisible on it, and the widget also subscribes to BlinkMessageManager.
 * start sets the blink flag and schedules BlinkJob, which swaps between a blue and an orange chat
 * icon every 500 ms on the UI thread. Once stop clears the flag, the job restores the notice icon
 * and tooltip. Clicking the link either opens the live chat view while blinking or acts on the
 * notice according to its popup mode.
 */
package com.privavik.eclipse.code.ui.notice;

import com.privavik.eclipse.code.livechat.core.BlinkMessageManager;
import com.privavik.eclipse.code.livechat.core.model.IBlinkEventListener;
import com.privavik.eclipse.code.livechat.core.model.MessageThread;
import com.privavik.eclipse.code.webicons.IconColor;
import com.privavik.eclipse.code.webicons.IconImageDescriptor;
import com.privavik.eclipse.code.webicons.StandardIconDefinition;
import com.privavik.eclipse.code.webicons.WebIcon;
import com.privavik.eclipse.code.webicons.XY;
import com.privavik.eclipse.intro.popups.service.PopupService;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.progress.UIJob;
import org.eclipse.ui.statushandlers.StatusManager;
import org.json.simple.JSONObject;

public class CodeMixNoticeStatusBarControl extends Composite implements IBlinkEventListener {

	private GridLayout mainLayout;
	
	private CodeMixNoticeControl noticeControl;
	
	private ImageHyperlink imageLink;
	
	private boolean isVisible = false;
	
	public BlinkJob blinkJob;
	
	private boolean blink = false;
	
	private MessageThread thread;
	
	private Image imageFront, imageBack;
	
	private Image noticeImage;
	
	/**
	 * UI job that toggles the chat icon. It reschedules itself only while blink is true, so the
	 * first run after stop clears the flag restores the notice icon, or clears the image and
	 * tooltip when there is no notice, and ends the cycle.
	 */
	private class BlinkJob extends UIJob {

		public BlinkJob() {
			super("Blink Job");						
			setSystem(true);
		}

		@Override
		public IStatus runInUIThread(final IProgressMonitor monitor) {
			if (!imageLink.isDisposed()) {
				if (blink) {				
					// Compares image identity: whichever of the two preloaded images is shown, the
					// other replaces it, and any other image, such as the notice icon, is replaced
					// by imageFront.
					imageLink.setImage(imageLink.getImage() == imageFront? imageBack : imageFront);
					getParent().layout(true, true);
					schedule(500);
				}
				else {
					ImageDescriptor descriptor = noticeControl.getImageDescriptor();
					if (descriptor != null) {
						setNoticeImage(descriptor);
						imageLink.setToolTipText(noticeControl.getTooltip());
					} else {
						imageLink.setImage(null);
						imageLink.setToolTipText(null);
					}
					getParent().layout(true, true);
				}
			}
			return Status.OK_STATUS;
		}
	}
	
	/**
	 * Adapter that NoticeService drives; it copies the service's current notice and applies it to
	 * the enclosing widget's link.
	 */
	private class CodeMixNoticeControl extends AbstractNoticeControl {
	
		public CodeMixNoticeControl() {
			NoticeService.getInstance().registerControl(this);
			notice = NoticeService.getInstance().getCurrentNotice();		
		}
		
		public String getTooltip() {
			return notice.getTooltip();
		}
		
		@Override
		public void setVisible(boolean visible) {
			if (isDisposed()) {
				return;
			}
			CodeMixNoticeStatusBarControl.this.setVisible(visible);
			// Only showing the widget tells the notice it was displayed; hiding does not.
			if (visible) {
				notice.displayed();
			}
		}
	
		@Override
		public void refresh() {
			Notice newNotice = NoticeService.getInstance().getCurrentNotice();
			// Updates only when the service's notice differs by equals, which compares id,
			// importance and tooltip. When the new notice is null the field is cleared, but the
			// icon and tooltip are left as they were.
			if (notice == null || !notice.equals(newNotice)) {
				notice = newNotice;
				if (notice != null) {
					if (imageLink.isDisposed()) {
						return;
					}
					imageLink.setToolTipText(notice.getTooltip());
					CodeMixNoticeStatusBarControl.this.setNoticeImage(getImageDescriptor());
					getParent().layout(true, true);
				}
			} 
		}
	
	}
	
	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		Point size = super.computeSize(wHint, hHint, changed);
		// Keeps a minimum width: a computed width below 14 pixels, such as 0 when no image is set,
		// is widened to 16 while the height is kept.
		if (size.x < 14) {
			return new Point(16, size.y);
		}
		
		return size;
	}

	public CodeMixNoticeStatusBarControl( Composite parent) {
		super( parent, SWT.NONE );
		// Creating the notice control first registers it with NoticeService and takes the current
		// notice, so the icon can be set a few lines below.
		noticeControl = new CodeMixNoticeControl();
		mainLayout = GridLayoutFactory.fillDefaults().margins(0, 0).create();
		setLayout( mainLayout );
	    imageLink = new ImageHyperlink(this, SWT.NO_FOCUS);
		imageLink.setLayoutData(GridDataFactory.fillDefaults().grab(false, true).align(SWT.BEGINNING, SWT.CENTER).create());
		ImageDescriptor imageDescriptor = noticeControl.getImageDescriptor();
		if (imageDescriptor != null) {
			setNoticeImage(imageDescriptor);
		}
		imageLink.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				// While blinking, a click stops blinking, opens the live chat view and resends the
				// thread's message, and a view that fails to open is logged. Otherwise IMMEDIATE
				// notices run perform and are removed from the service when it returns true, and
				// any other mode opens the popup history.
				if (blink) {
					BlinkMessageManager.getInstance().stopBlinking();
					try {
						PlatformUI.getWorkbench().getActiveWorkbenchWindow().
							getActivePage().showView("com.privavik.eclipse.code.livechat.ui.views.LiveChatView", null, IWorkbenchPage.VIEW_ACTIVATE);
						BlinkMessageManager.getInstance().resendMessage(thread);
					} catch (PartInitException cause) {
						StatusManager.getManager().handle(cause.getStatus(), StatusManager.LOG);
					}
				}
				else {
					if (noticeControl.notice.getMode() == Notice.NoticePopupMode.IMMEDIATE) {
						boolean goAway= noticeControl.notice.perform();
						if (goAway) {
							NoticeService.getInstance().removeNotice(noticeControl.notice);
						}
					} else {
						PopupService.getInstance().showPopup("popup.history", "codemix.statusbar", false);
					}
				}				
			}
		});
		// Starts hidden; NoticeService makes the widget visible through the notice control once a
		// notice is current.
		setVisible(isVisible);
		BlinkMessageManager.getInstance().addListener(this);
		// Both blink images are created once here and disposed in dispose.
		imageFront = getImageFor("ionicons:chatboxes", IconColor.blue, null).createImage();
		imageBack = getImageFor("ionicons:chatboxes", IconColor.orange, null).createImage();
		
		// instantiate notifications service
		NotificationsService.getInstance();		
	}
	
	private void setNoticeImage(ImageDescriptor descriptor) {
		// The new image is set on the link before the previous one is disposed, so the link is not
		// left pointing at a disposed image.
		Image old = noticeImage;
		noticeImage = descriptor.createImage();
		imageLink.setImage(noticeImage);
		if (old != null) {
			old.dispose();
		}
	}
	
	/**
	 * Builds a 14 by 14 icon descriptor from a web icon id, a foreground color and an optional
	 * fill.
	 */
	private ImageDescriptor getImageFor(String icon, IconColor foregroundColor, IconColor fillColor) {
		StandardIconDefinition iconDefinition = new StandardIconDefinition(new JSONObject());
		iconDefinition.setSize(new XY(14f,14f));	
		iconDefinition.getIcon().setIcon(WebIcon.lookupByID(icon,false));
		iconDefinition.getIcon().setColor(foregroundColor);
		iconDefinition.getIcon().setFill(fillColor);		
		return new IconImageDescriptor(iconDefinition);
	}
		
	@Override
	public void start(final MessageThread thread) {
		// The thread and flag are stored before the disposal check. The tooltip is set through
		// asyncExec so that the widget is touched on the UI thread.
		this.thread = thread;
		blink = true;
		if (imageLink.isDisposed()) {
			return;
		}
		Display.getDefault().asyncExec(() -> imageLink.setToolTipText("You have a new Live Chat message."));
		if (blinkJob == null) {
			blinkJob = new BlinkJob();
		}
		blinkJob.schedule();	
	}

	@Override
	public void stop() {		
		// Only clears the flag; the pending BlinkJob run sees it and restores the notice icon.
		blink = false;		
	}
	

	@Override
	public void dispose() {
		// Unsubscribes first so BlinkMessageManager stops calling this widget; the images are
		// disposed after the widget itself.
		BlinkMessageManager.getInstance().removeListener(this);
		super.dispose();
		imageBack.dispose();
		imageFront.dispose();
		if (noticeImage != null) {
			noticeImage.dispose();
		}
	}

	@Override
	public void showThreadMessage(MessageThread thread) {
		
	}

	@Override
	public void showNotification(MessageThread thread) {
		
	}
}
