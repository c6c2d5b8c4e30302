/*
 * Builds the SWT panel for one chat thread: a header row with a back control, the topic and a lock
 * icon that closes the thread, a vertically scrolling area where a ThreadRenderer draws the
 * messages, and a bottom strip whose contents depend on connection and thread state. updateThread
 * rebuilds the whole message area from the MessageThread model, while messageAdded appends one
 * message to the current renderer. Both end in layoutOnUpdate, which sizes the content to the
 * viewport and scrolls to the end. createBottom rebuilds the bottom strip whenever the connection
 * drops or returns, or a redownloaded thread is closed; three fields carry state across those
 * rebuilds.
 */
package com.privavik.eclipse.code.livechat.ui.views;

import com.privavik.eclipse.code.livechat.core.BlinkMessageManager;
import com.privavik.eclipse.code.livechat.core.LiveChatException;
import com.privavik.eclipse.code.livechat.core.ThreadService;
import com.privavik.eclipse.code.livechat.core.model.Message;
import com.privavik.eclipse.code.livechat.core.model.MessageSource;
import com.privavik.eclipse.code.livechat.core.model.MessageThread;
import com.privavik.eclipse.code.livechat.core.model.MessageThreadState;
import com.privavik.eclipse.code.ui.common.PlatformUIUtil;
import com.privavik.eclipse.code.ui.extensions.UIHelper;
import com.privavik.eclipse.code.webicons.IconColor;
import com.privavik.eclipse.code.webicons.WebIcon;

import java.awt.Toolkit;
import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.ImageHyperlink;

/**
 * Shown as the detail page of LiveChatView; the back control returns to the thread list through
 * chatView.showThreads.
 */
public class ThreadControl extends Composite {

	MessageThread thread;
	private ScrolledComposite messageSC;
	private Composite messageContent;
	private Color baseBackground;
	private ThreadRenderer threadRenderer;
	private ImageHyperlink sendButton;
	/**
	 * Set by sendMessage before its job starts; the next messageAdded takes the arriving message
	 * as confirmation, then clears and re-enables the input and resets this flag.
	 */
	private boolean sending;
	private Text messageText;
	Label label;
	private Label stateLabel;
	private Cursor cursor;
	private MouseAdapter mouseListener;
	private LiveChatView chatView;
	private Composite bottom;
	/**
	 * Chooses which strip createBottom builds: the "Connection Lost" notice when true, otherwise
	 * the input or the reopen button.
	 */
	private boolean lostConnection;
	/**
	 * Holds unsent input text across a bottom rebuild; createBottom puts it back once and then
	 * clears it.
	 */
	private String restoreText;
	/**
	 * Last measured height of the input or reopen strip, used as the height hint of the
	 * lost-connection strip so the layout keeps its height; -1 equals SWT.DEFAULT, so before any
	 * measurement the strip takes its natural height.
	 */
	private int bottomHeightWhenLost = -1;

	public ThreadControl(Composite parent, MessageThread thread, LiveChatView view) {
		super(parent, SWT.NONE);
		// Kept so the bottom strip, the reopen button and the renderer, all created later, share
		// the parent's background.
		this.baseBackground = parent.getBackground();
		this.chatView = view;
		this.thread = thread;

		// Three columns for the back control, the topic and the lock icon; the message area and
		// the bottom strip span all three.
		GridLayoutFactory.fillDefaults().numColumns(3).spacing(4, 8).applyTo(this);
		setData("skip.css.background", "true");

		Label backLabel = new Label(this, SWT.LEFT);
		backLabel.setImage(WebIcon.lookupByID("fontawesome:angle-double-left", true).createImage(IconColor.gray, 10, 12));
		backLabel.setToolTipText("Back");
		backLabel.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDown(MouseEvent e) {
				chatView.showThreads();
			}

		});
		backLabel.setData("skip.css.background", "true");
		GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER).indent(8, 10).applyTo(backLabel);

		label = new Label(this, SWT.WRAP);
		String topic = thread.getTopic();
		label.setText(topic);
		label.setFont(UIHelper.getInstance().getEditorStatusBarFont());
		GridDataFactory.swtDefaults().grab(true, false).align(SWT.LEFT, SWT.CENTER).indent(0, 8).applyTo(label);
		label.setData("skip.css.background", "true");

		// Closed threads show a locked icon; every other state shows the open lock.
		ImageDescriptor stateImage = MessageThreadState.closed.equals(thread.getState()) ? WebIcon.lookupByID("materialdesign:lock-outline", false).createImageDescriptor(IconColor.orange, 16)
		          : WebIcon.lookupByID("materialdesign:lock-open-outline", false).createImageDescriptor(IconColor.orange, 16);
		stateLabel = new Label(this, SWT.LEFT);
		// Created once and released in dispose, since SWT cursors hold native resources.
		cursor = new Cursor(getDisplay(), SWT.CURSOR_HAND);
		stateLabel.setImage(stateImage.createImage());
		// Only a thread that is not closed at construction gets the click-to-close listener;
		// updateThread removes it once the thread is seen as closed.
		if (!MessageThreadState.closed.equals(this.thread.getState())) {
			stateLabel.setCursor(cursor);
			mouseListener = new MouseAdapter() {
				
				@Override
				public void mouseDown(MouseEvent e) {
					if (MessageThreadState.closed.equals(ThreadControl.this.thread.getState())) {
						// the thread may have been closed since the listener was added
						return;
					}
					try {
						// closeThread returns a future whose callback may run off the UI thread,
						// so updateThread is posted to the display; nothing happens if the close
						// reports false or the topic label is already disposed.
						ThreadService.getInstance().closeThread(thread)
							.thenAccept((closed) -> {
								if (closed && label != null && !label.isDisposed()) {
									label.getDisplay().asyncExec(new Runnable() {
										@Override
										public void run() {
											updateThread();
										}
									});
								}
							});
					} catch (LiveChatException e1) {
					}
				}

			};
			stateLabel.addMouseListener(mouseListener);
			stateLabel.setToolTipText("Mark this issue resolved");
		} else {
			stateLabel.setToolTipText("closed");
		}
		stateLabel.setData("skip.css.background", "true");
		GridDataFactory.swtDefaults().align(SWT.END, SWT.CENTER).indent(8, 10).hint(24, SWT.DEFAULT).applyTo(stateLabel);

		messageSC = new ScrolledComposite(this, SWT.V_SCROLL);
		messageSC.setData("skip.css.background", "true");
		messageSC.setBackground(parent.getBackground());
		
		GridDataFactory.fillDefaults().grab(true, true).span(3, 1).applyTo(messageSC);
		messageSC.setExpandHorizontal(true);
		messageSC.setExpandVertical(true);

		messageContent = new Composite(messageSC, SWT.NONE);
		messageContent.setData("skip.css.background", "true");
		messageContent.setBackground(parent.getBackground());
		messageSC.setContent(messageContent);
		GridLayoutFactory.fillDefaults().extendedMargins(6, 6, 0, 0).spacing(2, 2).numColumns(2).applyTo(messageContent);
		// Each resize reruns layoutOnUpdate so the messages rewrap to the new width and stay
		// scrolled to the end.
		messageSC.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				layoutOnUpdate();
			}
		});
		// Starting size of an empty content area; the messages arrive only when updateThread runs.
		messageSC.setMinSize(messageContent.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		
		// Built last so the strip becomes the final grid row under the message area.
		createBottom();
	}
	
	/**
	 * Callers must dispose any previous bottom first, since each call adds a new composite to this
	 * control. The strip is a notice when lostConnection is set, an input row when the thread is
	 * open, and a reopen button for any other state.
	 */
	protected void createBottom() {
		bottom = new Composite(this, SWT.NONE);
		bottom.setData("skip.css.background", "true");
		bottom.setBackground(baseBackground);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).span(3, 1).hint(SWT.DEFAULT, lostConnection ? bottomHeightWhenLost : SWT.DEFAULT).applyTo(bottom);
		GridLayoutFactory.fillDefaults().margins(4, 8).numColumns(3).extendedMargins(4, 0, 0, 0).spacing(4, 0).applyTo(bottom);
		if (lostConnection) {
			Composite c1 = new Composite(bottom, SWT.BORDER);
			GridLayoutFactory.fillDefaults().margins(0, 0).applyTo(c1);
			GridDataFactory.fillDefaults().grab(true, true).applyTo(c1);
			Composite c2 = new Composite(c1, SWT.NONE);
			GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(2).equalWidth(false).spacing(2, 0).applyTo(c2);
			GridDataFactory.fillDefaults().grab(true, true).align(SWT.CENTER, SWT.CENTER).applyTo(c2);
			// Local variable that shadows the topic label field inside this branch.
			Label label = new Label(c2, SWT.RIGHT);
			GridDataFactory.swtDefaults().align(SWT.RIGHT, SWT.CENTER).applyTo(label);
			label.setImage(WebIcon.lookupByID("flatgenuitec:debug-disconnect", true).createImage(IconColor.red, 17));
			label = new Label(c2, SWT.LEFT);
			GridDataFactory.swtDefaults().align(SWT.LEFT, SWT.CENTER).applyTo(label);
			label.setText("Connection Lost");
		} else if (thread.getState() == MessageThreadState.open) {
			messageText = new Text(bottom, SWT.MULTI | SWT.BORDER | SWT.WRAP);
			messageText.setMessage("Message to Send");
			// Height hint is twice the one-line preferred height, giving a box about two lines
			// tall.
			GridDataFactory.swtDefaults().grab(true, false).align(SWT.FILL, SWT.FILL).hint(SWT.DEFAULT, messageText.computeSize(SWT.DEFAULT, SWT.DEFAULT).y * 2).applyTo(messageText);
			// Caret goes after the restored text; clearing restoreText keeps a later rebuild from
			// reusing stale input.
			if (restoreText != null) {
				messageText.setText(restoreText);
				messageText.setSelection(restoreText.length());
				restoreText = null;
			}
			sendButton = new ImageHyperlink(bottom, SWT.NONE);
			Image sendImage = WebIcon.lookupByID("ionicons:android-send", true).createImage(IconColor.green, 14, 14);
			sendButton.setImage(sendImage);
			sendButton.setToolTipText("Send");
			sendButton.setData("skip.css.background", "true");
			GridDataFactory.swtDefaults().align(SWT.END, SWT.CENTER).applyTo(sendButton);
			
			// Send is enabled only for non-blank input, so "   " leaves it disabled; the modify
			// listener below keeps this in sync.
			sendButton.setEnabled(messageText.getText().trim().length() > 0);
			messageText.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					sendButton.setEnabled(messageText.getText().trim().length() > 0);
				}
			});
			messageText.addKeyListener(new KeyListener() {

				@Override
				public void keyReleased(KeyEvent e) {
				}

				@Override
				public void keyPressed(KeyEvent e) {
					// Enter or Return with no modifier sends, while Shift+Enter has a non-zero
					// stateMask and inserts a line break. doit is cleared even for blank input so
					// plain Enter never adds an empty line.
					if ((e.keyCode == SWT.LF || e.keyCode == SWT.CR) && e.stateMask == 0) {
						if (messageText.getText().trim().length() > 0) {
							sendMessage();
						}
						e.doit = false;
					}
				}
			});
			messageText.addFocusListener(new FocusAdapter() {

				@Override
				public void focusGained(FocusEvent e) {
					// BlinkMessageManager is told when the input gains and loses focus.
					BlinkMessageManager.getInstance().focusGained();
				}

				@Override
				public void focusLost(FocusEvent e) {
					BlinkMessageManager.getInstance().focusLost();
				}

			});
			sendButton.addHyperlinkListener(new HyperlinkAdapter() {

				@Override
				public void linkActivated(HyperlinkEvent e) {
					sendMessage();
				}

			});
			Label attachButton = new Label(bottom, SWT.NONE);
			Image attachImage = WebIcon.lookupByID("ionicons:android-attach", true).createImage(IconColor.blue, 14, 17);
			attachButton.setImage(attachImage);
			attachButton.setToolTipText("Attach file");
			attachButton.setData("skip.css.background", "true");
			GridDataFactory.swtDefaults().align(SWT.END, SWT.CENTER).indent(2, 0).applyTo(attachButton);
			
			attachButton.addMouseListener(new MouseAdapter() {

				@Override
				public void mouseDown(MouseEvent e) {
					FileDialog dialog = new FileDialog(attachButton.getShell(), SWT.OPEN);
					dialog.setText("File to Share");
					// A null path means the dialog was cancelled.
					String pathToFile = dialog.open();
					if (pathToFile != null) {
						final File file = new File(pathToFile);
						if (!file.exists()) {
							MessageDialog.openWarning(attachButton.getShell(), "File Not Found", "Could not find " + pathToFile);
						} else {
							// Uploads in a user-visible Job off the UI thread; a failure becomes
							// an ERROR status carrying the exception, and done is called on both
							// paths.
							Job job = new Job("Uploading " + file.getName()) {
								@Override
								protected IStatus run(IProgressMonitor monitor) {
									monitor.beginTask("Uploading " + file.getName(), IProgressMonitor.UNKNOWN);
									try {
										ThreadService.getInstance().attachFile(thread, file.getName(), file);
										monitor.done();
										return Status.OK_STATUS;
									} catch (Exception ex) {
										monitor.done();
										return new Status(IStatus.ERROR, "com.privavik.eclipse.code.livechat.ui", "Unable to share file: " + file.getName(), ex);
									}
								}
							};
							job.setUser(true);
							job.schedule();
						}
					}
				}

			});
			
			messageText.setFocus();
			// Recorded so a later lost-connection strip matches this height.
			bottomHeightWhenLost = bottom.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
		} else {
			Button button = new Button(bottom, SWT.FLAT);
			button.setBackground(baseBackground);
			button.setText("Reopen Issue");
			button.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, false).span(3, 1).applyTo(button);
			button.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					String topic = thread.getTopic();
					// The suffix is added once, so reopening "Build fails [Reopen]" keeps that
					// topic unchanged.
					if (!topic.endsWith(" [Reopen]")) {
						topic += " [Reopen]";
					}
					// Swaps the view to a new-thread form in REOPEN mode, prefilled with the
					// topic, a starter text and the original thread's timestamp.
					chatView.showContent(new NewThreadContentProvider(NewThreadContentProvider.NewThreadMode.REOPEN, topic, "Hi, I am reopening this issue because...", thread.getThreadTS()));
				}
				
			});
			bottomHeightWhenLost = bottom.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
		}
	}

	/**
	 * Depends on the input row existing, i.e. an open thread while connected.
	 */
	public void sendMessage() {
		String message = messageText.getText().trim();
		// "resetui" is handled locally by rebuilding the message area and is never sent.
		if (message.equals("resetui")) {
			updateThread();
			return;
		}
		if (message.startsWith("/")) {
			// For example "/help" is sent as " /help".
			message = " " + message; // prefix with a space so the message does not start with a slash
		}
		sending = true;
		sendButton.setEnabled(false);
		// Input stays disabled until messageAdded sees the echoed message or the send fails.
		messageText.setEnabled(false);
		final String finalMessage = message;
		Job job = new Job("Sending Message") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					ThreadService.getInstance().sendMessage(thread, finalMessage);
					return Status.OK_STATUS;
				} catch (LiveChatException e) {
					// Job threads cannot touch widgets, so the text is restored on the UI thread;
					// setText fires the modify listener, which re-enables Send when the text is
					// not blank.
					Display.getDefault().asyncExec(() -> {
						messageText.setText(finalMessage);
						messageText.setEnabled(true);
					});
					return new Status(IStatus.ERROR, "com.privavik.eclipse.code.livechat.ui", "Unable to Send Message", e);
				}
			}
		};
		// A system job shows no progress UI for routine sends.
		job.setSystem(true);
		job.schedule();
	}

	/**
	 * Disposes every rendered control and redraws from the model with a new ThreadRenderer, so
	 * later messageAdded calls append to this renderer.
	 */
	public void updateThread() {
		for (Control next : messageContent.getChildren()) {
			next.dispose();
		}
		
		final boolean closed = MessageThreadState.closed.equals(thread.getState());
		
		ImageDescriptor stateImage = closed ? WebIcon.lookupByID("materialdesign:lock-outline", false).createImageDescriptor(IconColor.orange, 16)
	          : WebIcon.lookupByID("materialdesign:lock-open-outline", false).createImageDescriptor(IconColor.orange, 16);
		stateLabel.setImage(stateImage.createImage());
		// Runs only if the listener was installed, i.e. the thread was open when this control was
		// built.
		if (closed && mouseListener != null) {
			stateLabel.removeMouseListener(mouseListener);
			stateLabel.setToolTipText("closed");
			stateLabel.setCursor(null);
		}
		// Relays out the header because the lock image may have changed.
		stateLabel.getParent().layout(true);
		
		threadRenderer = new ThreadRenderer(messageContent, thread, baseBackground);
		
		// The thread description is drawn first as a user message stamped with the thread's
		// timestamp and author.
		Message descriptionMessage = new Message(thread.getThreadTS(), thread.getDescription(), MessageSource.user, thread.getUsername());
		threadRenderer.render(descriptionMessage);

		for (Message next : thread.getMessages()) {
			threadRenderer.render(next);
			// A "close" command is rendered and then stops the loop, so messages after a close are
			// not shown.
			if (next.getSource() == MessageSource.command && "close".equals(next.getMessage())) {
				break;
			}
		}
		
		if (messageText != null && !messageText.isDisposed()) {
			messageText.setFocus();
		}
		threadRenderer.finalize(chatView);
		
		layoutOnUpdate();
	}

	/**
	 * Must run on the UI thread because it touches widgets, and only after updateThread has
	 * created threadRenderer.
	 */
	public void messageAdded(Message message) {
		if (sending) {
			messageText.setText("");
			messageText.setEnabled(true);
			messageText.setFocus();			
			sending = false;
		}
		threadRenderer.render(message);
		threadRenderer.finalize(chatView);
		// Every message not from the user, such as an agent reply or a command, sounds a beep.
		if (message.getSource() != MessageSource.user) {
			Toolkit.getDefaultToolkit().beep();
		}
		layoutOnUpdate();
	}
	
	/**
	 * Lays out the content at the viewport width so text wraps, then scrolls to the bottom. On
	 * Windows the usable width is reduced by 6 under the dev style, otherwise by the visible
	 * scrollbar width, e.g. 300 with a 17-pixel bar gives 283.
	 */
	protected void layoutOnUpdate() {
		if (messageSC.isDisposed()) {
			return;
		}
		int width = messageSC.getBounds().width;
		if ("win32".equals(Platform.getOS())) {
			if (PlatformUIUtil.isDevStyleInUse()) {
				width -= 6;
			} else {
				if (messageSC.getVerticalBar().isVisible()) {
					width -= messageSC.getVerticalBar().getSize().x;
				}
			}
		}
		messageSC.setMinSize(messageContent.computeSize(width, SWT.DEFAULT));
		messageContent.layout();
		// Integer.MAX_VALUE is clamped to the lowest origin, i.e. the end of the conversation.
		messageSC.setOrigin(0, Integer.MAX_VALUE);
		// Repeated after pending events because the first call can run before the new size takes
		// effect; Display.getCurrent requires the UI thread.
		Display.getCurrent().asyncExec(() -> {
			if (messageSC != null && !messageSC.isDisposed()) {
				messageSC.setOrigin(0, Integer.MAX_VALUE);
			}
		});
	}

	@Override
	public void dispose() {
		// Child widgets are released by super.dispose; the cursor is owned here and is released
		// separately.
		super.dispose();
		cursor.dispose();
	}
	
	public void threadRedownloaded() {
		updateThread();
		
		// The bottom is rebuilt only for a closed thread, turning the input into the reopen
		// button; an open thread keeps any text being typed.
		if (thread.getState() == MessageThreadState.closed) {
			bottom.dispose();
			createBottom();
		}
	}

	public void showLostConnection() {
		restoreText = null;
		if (messageText != null && !messageText.isDisposed()) {
			// Saves typed text before the input is disposed so showReconnected can put it back.
			restoreText = messageText.getText();
		}
		lostConnection = true;
		
		bottom.dispose();
		createBottom();
		layout(true);
	}
	
	/**
	 * Rebuilding with lostConnection false brings back the input, filled from restoreText, or the
	 * reopen button.
	 */
	public void showReconnected() {
		lostConnection = false;

		bottom.dispose();
		createBottom();
		layout(true);
	}

	public MessageThread getThread() {
		return thread;
	}

}
