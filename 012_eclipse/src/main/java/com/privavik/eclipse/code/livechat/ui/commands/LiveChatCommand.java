/*
 * Base for commands whose work runs in a background Job. With a link label, createControl shows an
 * SWT link that, on each click, posts a status message to the thread and then runs runOffUIThread;
 * without a label the job is scheduled at once and no control is returned. init must run before
 * createControl, since the closed-state check and status messages use the thread. updateLinkText
 * lets job code change the link text from any thread.
 */
package com.privavik.eclipse.code.livechat.ui.commands;

import com.privavik.eclipse.code.livechat.core.ThreadService;
import com.privavik.eclipse.code.livechat.core.model.Message;
import com.privavik.eclipse.code.livechat.core.model.MessageThread;
import com.privavik.eclipse.code.livechat.core.model.MessageThreadState;
import com.privavik.eclipse.code.ui.extensions.UIHelper;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Link;

public abstract class LiveChatCommand implements ILiveChatCommand {

	/**
	 * Null means the command runs immediately when its control is created, with nothing displayed.
	 */
	private String linkLabel;
	/**
	 * Only set when createControl ran with a label, so updateLinkText needs that case.
	 */
	private Link link;
	private MessageThread thread;
	private Message message;
	private String name;

	public LiveChatCommand(String name, String linkLabel) {
		this.name = name;
		this.linkLabel = linkLabel;
	}

	@Override
	public void init(MessageThread thread, Message message) {
		this.thread = thread;
		this.message = message;
	}

	public MessageThread getThread() {
		return thread;
	}

	public Message getMessage() {
		return message;
	}

	@Override
	public Control createControl(Composite parent, Color baseBackground) {

		// if no link provided
		if (linkLabel == null) {
			// schedule the job
			Job job = new Job(name) {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					runOffUIThread(monitor);
					return Status.OK_STATUS;
				}
			};
			// Marks the job as started by the user, so the workbench shows its progress to them.
			job.setUser(true);
			job.schedule();
			// do not display anything
			return null;
		}

		link = new Link(parent, SWT.NO_FOCUS);
		link.setData("skip.css.background", "true");
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.LEFT, SWT.BEGINNING).applyTo(link);
		link.setFont(UIHelper.getInstance().getNormalFont());
		link.setBackground(baseBackground);
		// Label is trimmed before display; its <a> part is the clickable text.
		link.setText(linkLabel.trim());
		link.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Job job = new Job(name) {
					@Override
					protected IStatus run(IProgressMonitor monitor) {
						// The status goes out before the work, e.g. "clicked on `Upload
						// Bundles.info`".
						sendStatus("clicked on `" + name + "`");
						runOffUIThread(monitor);
						return Status.OK_STATUS;
					}
				};
				job.setUser(true);
				job.schedule();
			}
		});

		// A closed thread gets a disabled link, so its command can no longer be started.
		if (thread.getState() == MessageThreadState.closed) {
			link.setEnabled(false);
		}

		return link;
	}

	public abstract void runOffUIThread(IProgressMonitor monitor);

	public void sendStatus(String message) {
		try {
			ThreadService.getInstance().sendMessage(thread, "@user " + message);
		} catch (Exception e) {
			// not important
		}
	}

	/**
	 * On the UI thread the text is set directly; from any other thread the change is queued
	 * asynchronously on the default display.
	 */
	public void updateLinkText(final String text) {
		if (Display.getCurrent() != null) {
			link.setText(text);
		} else {
			Display.getDefault().asyncExec(() -> {
				link.setText(text);
			});
		}
	}

}
