/*
 * Renders the messages of one chat thread into an SWT composite, one render call per message,
 * appending header labels, icons and text widgets in order. It drops unknown or invisible commands
 * and private "@" user messages, shows remote-assistance messages under a fixed sender name, and
 * puts consecutive messages from one sender under a single header. Bot messages about finding an
 * engineer open a wait whose widgets are kept in a list, and the next agent, bot or command
 * message disposes them and cancels the pending forum offer. finalize, called after rendering,
 * shows or schedules an offer to switch to a forum post once a wait passes three minutes. Message
 * text is rendered from markdown, and clicks on links either open them or start a background
 * download that writes its progress into the link text.
 */
package com.privavik.eclipse.code.livechat.ui.views;

import com.privavik.eclipse.code.livechat.core.ILiveChatClient;
import com.privavik.eclipse.code.livechat.core.ThreadService;
import com.privavik.eclipse.code.livechat.core.model.Message;
import com.privavik.eclipse.code.livechat.core.model.MessageSource;
import com.privavik.eclipse.code.livechat.core.model.MessageThread;
import com.privavik.eclipse.code.livechat.ui.commands.CommandRegistry;
import com.privavik.eclipse.code.livechat.ui.commands.ILiveChatCommand;
import com.privavik.eclipse.code.common.util.PlatformUIUtil;
import com.privavik.eclipse.code.ui.extensions.UIHelper;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IProgressMonitorWithBlocking;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.progress.UIJob;

public class ThreadRenderer {
    /**
     * Sender of the last header shown; a header is added only when the sender changes, and null
     * forces the next message to show one.
     */
    private String lastSender = null;
    /**
     * Parent of every widget this renderer creates; headers span two grid columns while icons and
     * texts take one each.
     */
    private Composite messageContent;
    private Color baseBackground;
    private MessageThread thread;
    
    /**
     * Every StyledText made by addMessage, kept so that a selection in one can clear the selection
     * in all the others.
     */
    private List<StyledText> styles = new ArrayList<>();
    
    /**
     * Widgets that belong to the current wait for an engineer; a non-empty list is what marks a
     * wait as open.
     */
    private List<Control> waitingControls = new ArrayList<>(2);
    /**
     * Set when a waiting bot message arrives and cleared when the wait ends, so it is non-null
     * whenever waitingControls holds widgets.
     */
    private Date waitingStart = null;
    
    /**
     * Pending job that shows the forum offer when a wait reaches three minutes; canceled and
     * cleared when the wait ends.
     */
    private UIJob offerForumJob;
    
    /**
     * Set when the offer is shown and never reset, so a renderer shows the offer at most once.
     */
    private boolean offeredForum = false;

    public ThreadRenderer(Composite messageContent, MessageThread thread, Color baseBackground) {
        this.messageContent = messageContent;
        this.baseBackground = baseBackground;
        this.thread = thread;
    }
    
    /**
     * Appends the widgets for one message in display order; it creates SWT widgets, so it must run
     * on the UI thread.
     */
    public void render(Message next) {
        String sender = next.getSender();
        MessageSource source = next.getSource();
        
        ILiveChatCommand command = null;
        if (MessageSource.command.equals(source)) {
            // The command is found by the first whitespace-separated word, so a message "x y"
            // looks up "x".
            command = CommandRegistry.getCommandFor(next.getMessage().split("\\s")[0]);
            if (command == null) {
                //don't show unknown commands
                return;
            }
            // init runs before isVisible so that the command can decide its visibility from the
            // thread and the message.
            command.init(thread, next);
            if (!command.isVisible()) {
                return;
            }
        }

        if (source == MessageSource.user && next.getMessage() != null && next.getMessage().startsWith("@user")) {
            // these shall not be visible (internal commands for other user's)
            return;
        }
        
        // A null or empty sender counts as remote assistance and is renamed here, so sender is
        // never null when compared below.
        if (isRemoteAssistanceMessage(next, sender)) {
            sender = next.getMessage().startsWith("One moment while we connect you to an engineer") ? "feedback bot" : "assistance";
            if (source == MessageSource.agent) {
                //make it smaller so it stands out (as "assistance" is most of the time
                //an agent, then this can be confusing)
                source = MessageSource.bot;
            }
        }
        
        // User messages do not end a wait, so the user can type while waiting without losing the
        // wait widgets or the pending offer.
        if (!waitingControls.isEmpty() && source != MessageSource.user) {
            //remove waiting controls (either agent or bot will interrupt the waiting)
            for (Control toDispose : waitingControls) {
                toDispose.dispose();
            }
            waitingControls.clear();
            waitingStart = null;
            if (offerForumJob != null) {
                offerForumJob.cancel();
                offerForumJob = null;
            }
            
            lastSender = null; //reset last sender, to show sender from agent
        }
        
        // Only these two bot texts open a wait; a message with the second text was also renamed to
        // "feedback bot" above.
        boolean waitingControl = source == MessageSource.bot &&
                (next.getMessage().startsWith("Checking for an engineer") ||
                 next.getMessage().startsWith("One moment while we connect you to an engineer"));
        
        if (waitingControl) {
            // Any earlier wait has already been ended by the block above, because a bot message is
            // not a user message, so each waiting message starts a fresh clock.
            waitingStart = new Date(); //assume start!
        }

        // For a waiting message the new header joins the wait widgets, so it is disposed together
        // with them when an agent or bot replies.
        if (!sender.equals(lastSender)) {
            Label label = addHeader(sender);
            if (waitingControl) {
                waitingControls.add(label);
            }
            lastSender = sender;
        }    
        
        // source may have been changed from agent to bot above, so such agent messages take the
        // bot branch and its smaller style.
        switch (source) {
        case user:
            if (next.getMessage() != null && !next.getMessage().startsWith("@")) {
                //hide everything private from user
                addIcon(MessageIcons.UserMessage, 4);
                addMessage(next.getMessage());
            }
            break;
        case agent: {
            addIcon(MessageIcons.AgentMessage, 4);
            String message = next.getMessage();
            // Only the first attached file gets a link; its target starts with FILE_URI_BASE,
            // which the click handler in addMessage uses to route the click to downloadFile.
            if (next.getFiles() != null && !next.getFiles().isEmpty()) {
                message = MessageFormat.format("{0} <{1}{2}|Download>", message, ILiveChatClient.FILE_URI_BASE, next.getFiles().iterator().next());
            }
            addMessage(message);
            break;
        }
        case command:
            addIcon(MessageIcons.Command, 4);
            if (command != null) {
                command.createControl(messageContent, baseBackground);
            } else {
                addControl("Unknown command [" + next.getMessage() + "]");
            }
            break;
        case bot: {
            // The icon and the text of a waiting message both join the wait widgets, so one reply
            // removes the whole row.
            Label icon = addIcon(MessageIcons.Control, 3);
            String message = next.getMessage();
            Label msg = addControl(message);
            if (waitingControl) {
                waitingControls.add(icon);
                waitingControls.add(msg);
            }
            
            break;
        }
        }
    }

    /**
     * Called after rendering. If a wait is open and older than 3 minutes (180000 ms), the offer is
     * shown at once. Otherwise a job is scheduled for the remaining time: a wait started 50 s ago
     * gives a delay of 130000 ms. The job is created only once per wait.
     */
    public void finalize(final LiveChatView chatView) {
        if (!offeredForum && !waitingControls.isEmpty()) {
            // waitingStart is non-null here, because the wait widgets exist only after it has been
            // set.
            if (System.currentTimeMillis() - waitingStart.getTime() > 3 * 60 * 1000) {
                showCreateForumPost(chatView);
            } else if (offerForumJob == null) {
                offerForumJob = new UIJob("Offer forum for chat") {
                    @Override
                    public IStatus runInUIThread(IProgressMonitor monitor) {
                        // The view may have closed or the wait may have ended before the job ran,
                        // so it checks both again before showing the offer.
                        if (!messageContent.isDisposed() && !waitingControls.isEmpty()) {
                            showCreateForumPost(chatView);
                        }
                        return Status.OK_STATUS;
                    }
                };
                // A system job is not shown to the user in the progress view.
                offerForumJob.setSystem(true);
                offerForumJob.schedule(waitingStart.getTime() + (3 * 60 * 1000) - System.currentTimeMillis());
            }
        }
    }

    /**
     * Returns true for a null or empty sender, for any command or bot message, and for agent
     * messages from "livechat"; a user message with a non-empty sender never counts.
     */
    protected boolean isRemoteAssistanceMessage(Message next, String sender) {
        if ((sender == null || sender.isEmpty() || next.getSource() == MessageSource.command || next.getSource() == MessageSource.bot ||
                (next.getSource() == MessageSource.agent && "livechat".equals(sender)))) {
            return true;
        }
        return false;
    }

    /**
     * Creates the icon cell of a row; vIdent is the vertical indent in pixels, 4 for normal text
     * and 3 next to the smaller control text.
     */
    private Label addIcon(MessageIcons command, int vIdent) {
        Label label = new UnstyledLabel(messageContent, SWT.NONE | SWT.WRAP);
        label.setBackground(baseBackground);
        GridDataFactory.fillDefaults().grab(false, false).align(SWT.BEGINNING, SWT.BEGINNING).indent(2, vIdent)
            .applyTo(label);
        label.setImage(command.image());
        return label;
    }
    
    /**
     * Creates a read-only, wrapping text widget for one message, renders the markdown into it,
     * then wires up shared selection clearing and link clicks.
     */
    private StyledText addMessage(String message) {
        StyledText label = new StyledText(messageContent, SWT.READ_ONLY | SWT.WRAP);
        label.setBackground(baseBackground);
        label.setData("skip.css.background", "true");
        GridDataFactory.fillDefaults().grab(true, false).align(SWT.BEGINNING, SWT.CENTER).indent(1, 0).applyTo(label);
        new MarkdownToStyledText(label).render(message);
        label.setFont(UIHelper.getInstance().getNormalFont());
        styles.add(label);
        label.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // setSelection(0) collapses the selection of every other message, so at most one
                // message shows a selection at a time.
                for (StyledText next : styles) {
                    if (label != next) {
                        next.setSelection(0);
                    }
                }
            }
        });
        
        label.addListener(SWT.MouseDown, event -> {
            // getOffsetAtLocation throws IllegalArgumentException when the point is not over a
            // character; offset then stays -1 and the click is ignored.
            int offset = -1;
            try {
                offset = label.getOffsetAtLocation(new Point(event.x, event.y));
            } catch (IllegalArgumentException e) {    
            }
            
            if (offset != -1) {
                StyleRange styleRange = null;
                try {
                    styleRange = label.getStyleRangeAtOffset(offset);
                } catch (IllegalArgumentException e) {
                }
                
                // Only ranges with a link underline that carry a String in data count as links.
                if (styleRange != null && styleRange.underline && styleRange.underlineStyle == SWT.UNDERLINE_LINK &&
                    styleRange.data instanceof String) {
                    
                    String link = (String)styleRange.data;
                    // File links start a download; links with the two site prefixes checked next
                    // open with openLink(link, true), and any other link opens with false.
                    if (link.startsWith(ILiveChatClient.FILE_URI_BASE)) {
                        downloadFile(link, label, styleRange);
                    } else if (link.startsWith("https://www.vendor.example") || link.startsWith("http://www.vendor.example")) {
                        PlatformUIUtil.openLink(link, true);
                    } else {
                        PlatformUIUtil.openLink(link, false);
                    }
                    
                }
            }
        });
        
        return label;
    }

    /**
     * Asks for a target directory and, if the user picks one, shows "Downloading" in place of the
     * link, runs the download in a job, shows percentages while it runs and restores "Download" at
     * the end.
     */
    private void downloadFile(String link, StyledText label, StyleRange style) {
        DirectoryDialog dialog = new DirectoryDialog(messageContent.getShell());
        String directory = dialog.open();
        
        // The range is looked up again in the widget by its start offset; lastStyleRange is a
        // one-element array so that the job, the monitor and the UI lambdas share and replace a
        // single current range.
        style = getStyle(label, style.start);
        final StyleRange[] lastStyleRange = new StyleRange[] { style };
        
        if (directory != null) {
            // Disabling the widget stops further clicks on the link while the download runs.
            label.setEnabled(false);

            String text = "Downloading";
            // Each text swap builds a new range over the new text length at the same start,
            // keeping colours, font and link data; "Download" (8 chars) becoming "Downloading"
            // (11) grows the range from 8 to 11, so the next swap replaces exactly the text shown.
            label.replaceTextRange(style.start, style.length, text);
            lastStyleRange[0] = new StyleRange(style.start, text.length(), style.foreground, style.background, style.fontStyle);
            lastStyleRange[0].underline = true;
            lastStyleRange[0].underlineStyle = SWT.UNDERLINE_LINK;
            lastStyleRange[0].data = link;
            label.setStyleRange(lastStyleRange[0]);
        
            Job job = new Job("File download") {
                @Override
                protected IStatus run(IProgressMonitor monitor) {
                    // The file id is the text after the last "/", so a link ending in "/abc" gives
                    // "abc"; a link with no "/" gives the whole link, since -1 + 1 is 0.
                    String fileID = link.substring(link.lastIndexOf("/") + 1);
                    
                    ThreadService.getInstance().downloadFile(fileID, new File(directory), createWrapperedMonitor(monitor, link, label, lastStyleRange));
                    
                    // Widget updates are posted to the UI thread, and the dispose check covers a
                    // view closed during the download.
                    Display.getDefault().asyncExec(() -> {
                        if (!label.isDisposed()) {
                            String text2 = "Download";
                            label.replaceTextRange(lastStyleRange[0].start, lastStyleRange[0].length, text2);
                            lastStyleRange[0] = new StyleRange(lastStyleRange[0].start, text2.length(), lastStyleRange[0].foreground, lastStyleRange[0].background, lastStyleRange[0].fontStyle);
                            lastStyleRange[0].underline = true;
                            lastStyleRange[0].underlineStyle = SWT.UNDERLINE_LINK;
                            lastStyleRange[0].data = link;
                            label.setStyleRange(lastStyleRange[0]);
                            
                            label.setEnabled(true);
                        }
                    });
                    
                    return Status.OK_STATUS;
                }

                // Wraps the job's monitor so that each worked call is passed on and also writes
                // the current percentage into the link text.
                public IProgressMonitor createWrapperedMonitor(IProgressMonitor monitor, String link, StyledText label, StyleRange[] style) {
                    return new IProgressMonitorWithBlocking() {
                        IProgressMonitor superMonitor = monitor;
                        private int remainingWork = 0;
                        private int worked = 0;
                        
                        @Override
                        public void beginTask(String name, int totalWork) {
                            // totalWork adds up across beginTask calls, and work done so far is
                            // reported again so the parent monitor keeps its place.
                            this.remainingWork += totalWork;
                            superMonitor.beginTask(name, remainingWork);
                            superMonitor.worked(worked);
                        }
                        @Override
                        public void done() {
                            superMonitor.done();
                        }
                        @Override
                        public void internalWorked(double work) {
                            superMonitor.internalWorked(work);
                        }
                        @Override
                        public boolean isCanceled() {
                            return superMonitor.isCanceled();
                        }
                        @Override
                        public void setCanceled(boolean value) {
                            superMonitor.setCanceled(value);
                        }
                        @Override
                        public void setTaskName(String name) {
                            superMonitor.setTaskName(name);
                        }
                        @Override
                        public void subTask(String name) {
                            superMonitor.subTask(name);
                        }
                        @Override
                        public void worked(int work) {
                            this.worked += work;
                            // Integer percentage of all work so far over all announced work; 30 of
                            // 120 gives 25, shown as "25%".
                            int percentage = (this.worked * 100) / remainingWork;
                            
                            superMonitor.worked(work);
                            
                            // Posted to the UI thread; updates run in posting order, each one
                            // replacing the range set by the one before.
                            Display.getDefault().asyncExec(() -> {
                                if (label.isDisposed()) {
                                    return;
                                }
                                String text2 = MessageFormat.format("{0}%", String.valueOf(percentage));
                                
                                label.replaceTextRange(lastStyleRange[0].start, lastStyleRange[0].length, text2);
                                lastStyleRange[0] = new StyleRange(lastStyleRange[0].start, text2.length(), lastStyleRange[0].foreground, lastStyleRange[0].background, lastStyleRange[0].fontStyle);
                                lastStyleRange[0].underline = true;
                                lastStyleRange[0].underlineStyle = SWT.UNDERLINE_LINK;
                                lastStyleRange[0].data = link;
                                label.setStyleRange(lastStyleRange[0]);
                            });
                        }
                        @Override
                        public void clearBlocked() {
                            // Blocking calls are passed on only when the parent monitor supports
                            // them.
                            if (superMonitor instanceof IProgressMonitorWithBlocking) {
                                ((IProgressMonitorWithBlocking)superMonitor).clearBlocked();
                            }
                        }
                        @Override
                        public void setBlocked(IStatus reason) {
                            if (superMonitor instanceof IProgressMonitorWithBlocking) {
                                ((IProgressMonitorWithBlocking)superMonitor).setBlocked(reason);
                            }
                        }
                   };
                }
            };        
            // Not a system job, so the download appears in the progress view and can be followed
            // by the user.
            job.setSystem(false);
            job.schedule();
        }
    }

    /**
     * Returns the first style range whose span contains start, counting the offset just past its
     * end, or null when no range matches.
     */
    private StyleRange getStyle(StyledText label, int start) {
        for (StyleRange next : label.getStyleRanges(true)) {
            if (start >= next.start && 
                start <= next.start + next.length) {
                return next;
            }
        }
        return null;
    }

    /**
     * Creates the small dark-grey text used for bot and control lines.
     */
    private Label addControl(String message) {
        Label label = new UnstyledLabel(messageContent, SWT.NONE | SWT.WRAP);
        GridDataFactory.fillDefaults().grab(true, false).align(SWT.BEGINNING, SWT.CENTER).applyTo(label);
        label.setFont(UIHelper.getInstance().getReducedFont());
        label.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY));
        label.setBackground(baseBackground);
        label.setText(message);
        
        return label;
    }

    /**
     * Creates a sender header spanning two grid columns so it sits above the icon and text cells,
     * with a grey chosen to suit a dark or light theme.
     */
    private Label addHeader(String sender) {
        Label label = new UnstyledLabel(messageContent, SWT.NONE | SWT.WRAP);
        GridDataFactory.fillDefaults().grab(true, false).align(SWT.LEFT, SWT.CENTER).span(2, 1).indent(0, 4)
            .applyTo(label);
        label.setFont(UIHelper.getInstance().getSectionDescriptionFont());
        
        if (PlatformUIUtil.isDarkThemeUsed()) {
            label.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));
        } else {
            label.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY));
        }

        label.setText(sender);
        label.setBackground(baseBackground);
        return label;
    }
    
    /**
     * Sets offeredForum first so it is never offered twice, then adds an "assistance" header
     * unless one of the two fixed names already heads the last row.
     */
    private void showCreateForumPost(final LiveChatView chatView) {
        offeredForum = true;
        
        if (!"assistance".equals(lastSender) && !"feedback bot".equals(lastSender)) {
            lastSender = "assistance";
            waitingControls.add(addHeader("assistance"));
        }
        
        // Every widget of the offer joins the wait widgets, so an agent or bot reply disposes the
        // offer along with the rest of the wait.
        waitingControls.add(addIcon(MessageIcons.Control, 3));
        waitingControls.add(addControl("Sorry that it is taking a while to find you an engineer. As soon as one is available, you'll get a message here."));
        
        waitingControls.add(addIcon(MessageIcons.Control, 3));
        waitingControls.add(addControl("Alternatively you can create a forum post and continue with support there at any time."));
        
        waitingControls.add(addIcon(MessageIcons.AgentMessage, 4));
        Link link = new Link(messageContent, SWT.LEFT);
        link.setText("<a>Switch to a forum post</a>");
        link.setData("skip.css.background", "true");
        link.setBackground(baseBackground);
        waitingControls.add(link);
        GridDataFactory.fillDefaults().grab(true, false).align(SWT.BEGINNING, SWT.CENTER).applyTo(link);
        link.setFont(UIHelper.getInstance().getNormalFont());
        link.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Switches the view to a forum post form filled with the thread's topic and
                // description.
                chatView.showContent(new CreatePostContentProvider(CreatePostContentProvider.PostMode.AFTER_WAITING, 
                        thread.getTopic(), thread.getDescription(), thread));
            }
        });
    }
    
    /**
     * SWT's Label normally refuses subclassing through checkSubclass; the empty override below
     * lets this subclass be created.
     */
    public static class UnstyledLabel extends Label {
        public UnstyledLabel(Composite parent, int style) {
            super(parent, style);
        }
        
        protected void checkSubclass() {};
    }
}
