/*
 * A workbench view for live chat that keeps one stack of panels and raises one at a time: the
 * topic list, a panel built by a control provider (login, progress, forms, errors), or a
 * per-thread chat panel. On creation it builds the list, registers for thread and blink events,
 * and picks the first panel from the login and connection state. Service callbacks are posted to
 * the display, where they refresh the list or route changes to thread panels cached by thread
 * timestamp. Static direct-chat fields set by openDirectToChat make the next successful connection
 * create and open a thread at once; the fields are then cleared.
 */
package com.privavik.eclipse.code.livechat.ui.views;

import com.privavik.eclipse.code.LicenseUtil;
import com.privavik.eclipse.code.ViperCore;
import com.privavik.eclipse.code.controls.AbstractAuthenticateControlProvider;
import com.privavik.eclipse.code.controls.ContainerMode;
import com.privavik.eclipse.code.controls.IControlContainer;
import com.privavik.eclipse.code.controls.IControlProvider;
import com.privavik.eclipse.code.livechat.core.BlinkMessageManager;
import com.privavik.eclipse.code.livechat.core.LiveChatException;
import com.privavik.eclipse.code.livechat.core.NoAgentsAvailable;
import com.privavik.eclipse.code.livechat.core.ThreadService;
import com.privavik.eclipse.code.livechat.core.model.IBlinkEventListener;
import com.privavik.eclipse.code.livechat.core.model.IMessageThreadListener;
import com.privavik.eclipse.code.livechat.core.model.Message;
import com.privavik.eclipse.code.livechat.core.model.MessageThread;
import com.privavik.eclipse.code.livechat.core.model.MessageThreadState;
import com.privavik.eclipse.code.livechat.core.storage.ThreadsStorage;
import com.privavik.eclipse.code.livechat.ui.LiveChatUIPlugin;
import com.privavik.eclipse.code.ui.LeavingSurveyResult;
import com.privavik.eclipse.code.ui.common.PlatformUIUtil;
import com.privavik.eclipse.code.ui.extensions.UIHelper;
import com.privavik.eclipse.code.vU;
import com.privavik.eclipse.code.webicons.IconColor;
import com.privavik.eclipse.code.webicons.WebIcon;

import java.awt.Toolkit;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OwnerDrawLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.osgi.framework.Bundle;

public class LiveChatView extends ViewPart implements IControlContainer, IMessageThreadListener, IBlinkEventListener {

	/**
	 * Public view identifier; it equals the fully qualified class name.
	 */
	public static final String ID = "com.privavik.eclipse.code.livechat.ui.views.LiveChatView";

	/**
	 * Shared formatter for the "Updated at" line of each row; it is only used from paint, which
	 * SWT calls on the UI thread.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	/**
	 * Pending direct-chat topic; while non-null, loggedIn and the connect job call
	 * finishDirectChat instead of showing the list. Static, so it is set before any connection and
	 * outlives a single view instance.
	 */
	private static String directTopic = null;

	/**
	 * Description sent with directTopic when finishDirectChat creates the thread.
	 */
	private static String directDescription = null;

	/**
	 * Text handed to the login form when the connect job finds no validated token; it is cleared
	 * after that one use.
	 */
	private static String directLoginMessage = null;

	/**
	 * Owner-draw renderer for the table's single column: a state icon, the bold topic, an "Updated
	 * at" line, and an arrow on highlighted rows.
	 */
	class ThreadsLabelProvider extends OwnerDrawLabelProvider {
		private static final String SAMPLING_TEXT = "Flerg";

		@Override
		protected void measure(Event event, Object element) {
			// Row height is the sample text's height in the bold header font plus its height in
			// the description font plus 8 pixels of padding, e.g. 15 + 13 + 8 = 36. Measuring
			// fixed sample text gives every row the same height whatever its topic.
			event.gc.setFont(UIHelper.getInstance().getPopupMessageBoldFont());
			int headerHeight = event.gc.textExtent(SAMPLING_TEXT).y;
			event.gc.setFont(UIHelper.getInstance()
					.getSectionDescriptionFont());
			int descHeight = event.gc.textExtent(SAMPLING_TEXT).y;
			event.height = headerHeight + descHeight + 8;
		}

		@Override
		protected void paint(Event event, Object element) {
			MessageThread thread = (MessageThread) element;
			// Icons are created on first paint and cached in the view's fields, so all rows share
			// the same three images.
			if (openImage == null) {
				openImage = WebIcon.lookupByID("ionicons:help-buoy", true)
						.createImage(IconColor.green, 18);
			}
			if (closedImage == null) {
				closedImage = WebIcon.lookupByID("fontawesome:dot-circle-o",
						true).createImage(IconColor.gray, 18);
			}
			if (rightImage == null) {
				rightImage = WebIcon.lookupByID(
						"fontawesome:angle-double-right", true).createImage(
						IconColor.foreground, 14, 16);
			}

			// Closed threads get the gray icon and every other state the green one. The 18-pixel
			// icon is centred by subtracting half its size from the row midpoint: a row at y=0
			// with height 36 draws it at y=9.
			event.gc
					.drawImage(thread.getState() == MessageThreadState.closed ? closedImage
							: openImage, event.x + 5, event.y + event.height / 2
							- 9);
			event.gc.setFont(UIHelper.getInstance().getPopupMessageBoldFont());
			int headerHeight = event.gc.textExtent(SAMPLING_TEXT).y;
			// Text starts at x+28, clear of the 5-pixel inset and the 18-pixel icon.
			event.gc.drawText(thread.getTopic(), event.x + 28, event.y + 3,
					true);
			event.gc.setFont(UIHelper.getInstance()
					.getSectionDescriptionFont());
			// The second line sits below the header: y + 4 + headerHeight, using the header height
			// measured with the bold font.
			String message = new StringBuilder("Updated at ").append(
					DATE_FORMAT.format(thread.getLastUpdated())).toString();
			event.gc.drawText(message, event.x + 28, event.y + 4
					+ headerHeight, true);

			// The table's client width places the arrow 20 pixels from the right edge of the
			// visible area.
			Table t = (Table) event.widget;
			int width = t.getClientArea().width;

			// arrow is only drawn for highlighted rows
			if (!t.getBackground().equals(event.gc.getBackground())) {
				// The arrow is 16 pixels high, so subtracting 8 from the midpoint centres it.
				event.gc.drawImage(rightImage, event.x + width - 20, event.y
						+ event.height / 2 - 8);
			}
		}

		/**
		 * Empty override, so the provider does no erasing of its own and the table's background
		 * stays, which paint compares against.
		 */
		@Override
		protected void erase(Event event, Object element) {
			// do nothing
		}
	}

	/**
	 * Shows the MessageThread list from ThreadsStorage; it is also the site's selection provider.
	 */
	private TableViewer threadsViewer;
	private Action doubleClickAction;

	/**
	 * Lazily created by ThreadsLabelProvider.paint; null until the first row is drawn.
	 */
	private Image openImage;
	private Image closedImage;
	private Image rightImage;

	/**
	 * Parent of every panel; after stackLayout.topControl changes, layout(true) is needed for the
	 * switch to show.
	 */
	private Composite stackComposite;
	private StackLayout stackLayout;

	private Composite threadsComposite;
	/**
	 * Thread panels keyed by thread timestamp; showThread reuses an entry until it is disposed,
	 * and threadClosed removes it.
	 */
	private Map<String, ThreadControl> threadControls = new HashMap<String, ThreadControl>();

	/**
	 * Holds the panel of the current control provider; created lazily by showContent and disposed
	 * and nulled by showThreads and loggedIn.
	 */
	private Composite authenticationContainer;

	/**
	 * Provider queued by showWhenReady while not connected; the connect job shows it on success
	 * and then clears it.
	 */
	protected IControlProvider showAfterLogin;

	/**
	 * Registered at most once, when an open thread is first shown; removed in dispose.
	 */
	private IWorkbenchListener workbenchListener;

	public LiveChatView() {
	}

	public void createPartControl(Composite parent) {

		// Background choice: the theme colour when the theming bundle supplies one, else the
		// parent's background if it is dark, else system white.
		RGB bgRGB = getBackgroundFromDevStyle();
		Color background;
		if (bgRGB != null) {
			background = new Color(parent.getDisplay(), bgRGB);
		} else {
			Color parentBackground = parent.getBackground();
			background = isDarkColor(parentBackground) ? parentBackground
					: parent.getDisplay().getSystemColor(SWT.COLOR_WHITE);
		}

		stackComposite = new Composite(parent, SWT.NONE);
		stackComposite.setData("skip.css.background", "true");
		stackComposite.setBackground(background);
		stackLayout = new StackLayout();
		stackComposite.setLayout(stackLayout);

		threadsComposite = new Composite(stackComposite, SWT.NONE);
		// Two columns: the title label and the plus icon share the first row, and the table spans
		// both columns below.
		GridLayoutFactory.fillDefaults().numColumns(2).margins(0, 0).spacing(4,
				8).applyTo(threadsComposite);
		threadsComposite.setData("skip.css.background", "true");
		threadsComposite.setBackground(background);

		Label label = new Label(threadsComposite, SWT.WRAP);
		label.setText("Your Chat Topics");
		label.setFont(UIHelper.getInstance().getEditorStatusBarFont());
		GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.CENTER).indent(
				8, 8).applyTo(label);
		label.setData("skip.css.background", "true");
		label = new Label(threadsComposite, SWT.WRAP);
		label.setImage(WebIcon.lookupByID("ionicons:plus-round", true)
				.createImage(IconColor.green, 13, 13));
		label.setToolTipText("Create a new chat");
		// Clicking the plus icon starts the agent lookup and new-chat flow.
		label.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				invokeNewChat();
			};
		});
		label.setData("skip.css.background", "true");
		GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.CENTER).grab(
				true, false).indent(0, 10).applyTo(label);

		Composite tableComposite = new Composite(threadsComposite, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).span(2, 1).applyTo(
				tableComposite);
		tableComposite.setData("skip.css.background", "true");
		tableComposite.setBackground(background);

		// Single selection, so the double-click action only needs the first selected element.
		threadsViewer = new TableViewer(tableComposite, SWT.SINGLE
				| SWT.V_SCROLL);
		threadsViewer.getTable().setData("skip.css.background", "true");
		threadsViewer.getTable().getParent().setData("skip.css.background",
				"true");
		threadsViewer.getTable().setBackground(background);
		TableViewerColumn column = new TableViewerColumn(threadsViewer,
				SWT.LEFT);
		column.setLabelProvider(new ThreadsLabelProvider());
		threadsViewer.setContentProvider(ArrayContentProvider.getInstance());
		getSite().setSelectionProvider(threadsViewer);
		// The double-click listener hooked next runs the action created here.
		makeActions();
		hookDoubleClickAction();
		// One column weighted 100 takes the whole table width.
		TableColumnLayout tableLayout = new TableColumnLayout();
		tableComposite.setLayout(tableLayout);
		tableLayout.setColumnData(column.getColumn(), new ColumnWeightData(100,
				false));

		String user = ViperCore.getDefault().getCurrentUserName();
		String token = LicenseUtil.getToken();

		// A session counts as authenticated only when both a user name and a license token exist.
		boolean authenticated = user != null && token != null;

		// Four start states: service connected with stored threads shows the list; connected with
		// none starts a new chat; credentials without a connection run the connect job; no
		// credentials show registration for a missing or "Unknown" user, else a login form
		// prefilled with the user name.
		if (authenticated) {
			if (ThreadService.getInstance().isAuthenticated()) {
				List<MessageThread> threads = ThreadsStorage.getInstance()
						.getThreads();
				threadsViewer.setInput(threads);
				if (!threads.isEmpty()) {
					stackLayout.topControl = threadsComposite;
				} else {
					invokeNewChat();
				}
			} else {
				connectToLiveChat();
			}
		} else {
			if (user == null || "Unknown".equals(user)) {
				showContent(new LoginForLiveChatControlProvider(
						AbstractAuthenticateControlProvider.LoginMode.REGISTRATION, null));
			} else {
				showContent(new LoginForLiveChatControlProvider(
						AbstractAuthenticateControlProvider.LoginMode.LOGIN, null, user, null, null));
			}
		}

		// Registered after the widgets exist, since callbacks touch threadsViewer and the stack.
		ThreadService.getInstance().addMessageThreadListener(this);
		BlinkMessageManager.getInstance().addListener(this);
	}

	/**
	 * Dark means the average of the three channels is below 127: (30,30,30) averages 30 and is
	 * dark, (128,128,128) averages 128 and is light, and an average of exactly 127 counts as
	 * light.
	 */
	public static boolean isDarkColor(Color parentBackground) {
		RGB bgRGB = parentBackground.getRGB();
		int brightness = (bgRGB.red + bgRGB.green + bgRGB.blue) / 3;
		return brightness < 127;
	}

	/**
	 * Reaches the theming bundle by reflection, so there is no compile-time dependency on it.
	 * Returns null when the bundle is absent, its theme is not in use, or any reflective step
	 * throws; the caller then falls back to the parent's colours.
	 */
	private RGB getBackgroundFromDevStyle() {
		Bundle devStyleBundle = Platform
				.getBundle("com.privavik.eclipse.theming.ui");
		if (devStyleBundle != null && PlatformUIUtil.isDevStyleInUse()) {
			try {
				Class<?> converterClass = devStyleBundle.loadClass("com.privavik.eclipse.theming.core.workbenchcolor.ConvertCSS");
				Class<?> wbColorClass = devStyleBundle.loadClass("com.privavik.eclipse.theming.core.workbenchcolor.IWorkbenchColor");

				Class<?> wbColorServiceClass = devStyleBundle.loadClass("com.privavik.eclipse.theming.core.workbenchcolor.WorkbenchColorService");
				// getDeclaredMethod plus setAccessible lets the call go through whatever the
				// method's visibility is.
				Method currentWbThemeMethod = wbColorServiceClass.getDeclaredMethod("getCurrentWorkbenchTheme");
				currentWbThemeMethod.setAccessible(true);
				Method wcServiceInstanceMethod = wbColorServiceClass.getDeclaredMethod("getInstance");
				wcServiceInstanceMethod.setAccessible(true);
				Object wbColorServiceInstance = wcServiceInstanceMethod.invoke(null);
				Object currentWbColor = currentWbThemeMethod.invoke(wbColorServiceInstance);

				Method method = converterClass.getDeclaredMethod("getConvertedRGB", String.class, wbColorClass);
				method.setAccessible(true);
				// The static converter is given a fixed colour string and the current workbench
				// theme, and its result is cast to RGB.
				return (RGB) method.invoke(null, "32,36,37", currentWbColor);
			} catch (Exception e) {
				// no-op
			}
		}
		return null;
	}

	/**
	 * Only one provider can wait; a later call before connection replaces the earlier one. The
	 * queued provider is shown by the connect job, not by loggedIn.
	 */
	public void showWhenReady(IControlProvider controlProvider) {
		if (ThreadService.getInstance().isAuthenticated()) {
			showContent(controlProvider);
		} else {
			showAfterLogin = controlProvider;
		}
	}

	private void makeActions() {
		doubleClickAction = new Action() {
			// Opens the first selected thread in its own panel.
			public void run() {
				IStructuredSelection selection = threadsViewer
						.getStructuredSelection();
				MessageThread thread = (MessageThread) selection
						.getFirstElement();
				showThread(thread);
			}
		};
	}

	private void hookDoubleClickAction() {
		threadsViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				doubleClickAction.run();
			}
		});
	}

	public void setFocus() {
		// Focus goes to the table even when another panel is on top.
		threadsViewer.getControl().setFocus();
	}

	public void showContent(IControlProvider controlProvider) {
		// Once the provider container is disposed but not yet nulled, further requests are
		// ignored.
		if (authenticationContainer != null
				&& authenticationContainer.isDisposed()) {
			return;
		}

		if (authenticationContainer == null) {
			authenticationContainer = new Composite(stackComposite, SWT.NONE);
			authenticationContainer.setLayout(new FillLayout());
		}
		// Old children are disposed so the container holds one provider panel at a time.
		for (Control control : authenticationContainer.getChildren()) {
			control.dispose();
		}

		// The provider learns its container (this view) before it builds its control.
		controlProvider.initContainer(this);
		controlProvider.createControl(authenticationContainer);

		stackLayout.topControl = authenticationContainer;
		stackComposite.layout(true);

		authenticationContainer.layout();
	}

	/**
	 * Raises the refreshed list first, then disposes the provider container; the next showContent
	 * builds a fresh one.
	 */
	public void showThreads() {
		refreshThreads();
		stackLayout.topControl = threadsComposite;
		stackComposite.layout(true);

		if (authenticationContainer != null) {
			authenticationContainer.dispose();
			authenticationContainer = null;
		}
	}

	public void showThread(MessageThread thread) {
		// Only an open thread registers the shutdown listener that notifies the chat when the IDE
		// exits.
		if (thread.getState() == MessageThreadState.open) {
			initWorkbenchListener();
		}

		ThreadControl control = threadControls.get(thread.getThreadTS());
		// A missing or disposed panel is rebuilt and cached; updateThread then refreshes its
		// content before it is raised.
		if (control == null || control.isDisposed()) {
			control = new ThreadControl(stackComposite, thread, this);
			threadControls.put(thread.getThreadTS(), control);
		}

		control.updateThread();

		stackLayout.topControl = control;

		stackComposite.layout(true);
	}

	/**
	 * Connects synchronously on the calling thread with the stored user and token; a failure is
	 * only logged and the stored threads are still loaded. A pending direct chat takes precedence,
	 * then a non-empty list, else the new-chat flow.
	 */
	public void loggedIn() {
		String user = ViperCore.getDefault().getCurrentUserName();
		String token = LicenseUtil.getToken();
		try {
			ThreadService.getInstance().connect(user, token);
		} catch (Exception e) {
			LiveChatUIPlugin.getDefault().log(e);
		}
		List<MessageThread> threads = ThreadsStorage.getInstance().getThreads();
		threadsViewer.setInput(threads);
		if (directTopic != null) {
			finishDirectChat();
		} else if (!threads.isEmpty()) {
			stackLayout.topControl = threadsComposite;
		} else {
			invokeNewChat();
		}
		stackComposite.layout(true, true);

		// Assumes the provider container exists, as it does while a login panel is shown through
		// showContent.
		authenticationContainer.dispose();
		authenticationContainer = null;
	}

	public ContainerMode getContainerMode() {
		// Tells provider panels that they are hosted in a view.
		return ContainerMode.IN_VIEW;
	}

	public Runnable getOnSuccessRunnable() {
		// No extra step on success; the view itself switches panels via loggedIn.
		return () -> {
		};
	}

	public void relayout() {
		stackComposite.getParent().layout(true, true);
	}

	/**
	 * Tracking hooks are not used by this view.
	 */
	public void trackAction(UnlockAction action) {

	}

	public void trackLeaving(LeavingSurveyResult surveyResult) {

	}

	public void threadStarted(MessageThread thread) {
		// Service callbacks may arrive off the UI thread, and SWT widgets may only be touched
		// there, so the refresh is posted with asyncExec.
		Display.getDefault().asyncExec(() -> {
			refreshThreads();
		});
	}

	public void threadRedownloaded(MessageThread thread) {
		Display.getDefault().asyncExec(() -> {
			refreshThreads();
			ThreadControl control = threadControls.get(thread.getThreadTS());
			// Only a thread with a panel is surfaced: the panel is notified and, if hidden, the
			// view is activated, the panel raised and a system beep played. Other threads just
			// refresh the list.
			if (control != null) {
				control.threadRedownloaded();

				if (stackLayout.topControl != control) {
					if (getSite() != null && getSite().getPage() != null) {
						getSite().getPage().activate(this);
					}
					stackLayout.topControl = control;
					stackComposite.layout(true);

					Toolkit.getDefaultToolkit().beep();
				}
			}
		});
	}

	public void initWorkbenchListener() {
		// Created once; on shutdown, if the visible panel shows an open thread, a notice message
		// is sent to it. Errors are swallowed and true is returned, so shutdown is never vetoed.
		if (workbenchListener == null) {
			workbenchListener = new IWorkbenchListener() {

				@Override
				public boolean preShutdown(IWorkbench workbench, boolean forced) {
					try {
						if (stackLayout.topControl instanceof ThreadControl) {
							MessageThread thread = ((ThreadControl) stackLayout.topControl)
									.getThread();
							if (thread != null
									&& thread.getState() == MessageThreadState.open) {
								ThreadService
										.getInstance()
										.sendMessage(thread,
												"@user IDE is shutting down");
							}
						}
					} catch (Exception e) {
						// ignored
					}
					return true;
				}

				@Override
				public void postShutdown(IWorkbench workbench) {
				}
			};
			PlatformUI.getWorkbench().addWorkbenchListener(workbenchListener);
		}
	}

	@Override
	public void dispose() {
		// When the workbench is closing, the method returns before any listener is unregistered.
		if (PlatformUI.getWorkbench().isClosing()) {
			return;
		}

		if (workbenchListener != null) {
			PlatformUI.getWorkbench().removeWorkbenchListener(workbenchListener);
		}

		ThreadService.getInstance().removeMessageThreadListener(this);
		BlinkMessageManager.getInstance().removeListener(this);
	}

	@Override
	public void threadMessageAdded(MessageThread thread, Message message) {
		// Events are dropped once the workbench is not running or is closing.
		if (!PlatformUI.isWorkbenchRunning()
				|| PlatformUI.getWorkbench().isClosing()) {
			return;
		}
		Display.getDefault().asyncExec(() -> {
			if (getSite() != null && getSite().getPage() != null) {
				getSite().getPage().activate(this);
			}

			ThreadControl control = threadControls.get(thread.getThreadTS());
			// A thread without a panel gets one through showThread plus a beep; an existing panel
			// gets the message and is raised if hidden.
			if (control == null) {
				showThread(thread);
				Toolkit.getDefaultToolkit().beep();
			} else {
				control.messageAdded(message);

				if (stackLayout.topControl != control) {
					stackLayout.topControl = control;
					stackComposite.layout(true);
				}
			}
		});
	}

	@Override
	public void threadMessageUpdated(MessageThread thread, Message message) {
		if (!PlatformUI.isWorkbenchRunning()
				|| PlatformUI.getWorkbench().isClosing()) {
			return;
		}
		// The panel is looked up on the calling thread and refreshed on the UI thread; with no
		// panel there is nothing to refresh.
		ThreadControl control = threadControls.get(thread.getThreadTS());
		if (control != null) {
			Display.getDefault().asyncExec(() -> control.updateThread());
		}
	}

	@Override
	public void threadMessageDeleted(MessageThread thread, Message message) {
		// Unlike the add and update handlers, there is no workbench-running check here.
		ThreadControl control = threadControls.get(thread.getThreadTS());
		if (control != null) {
			Display.getDefault().asyncExec(() -> control.updateThread());
		}
	}

	@Override
	public void threadClosed(MessageThread thread) {
		ThreadControl control = threadControls.get(thread.getThreadTS());
		if (control != null) {
			Display.getDefault().asyncExec(() -> {
				// The old panel is disposed and removed so showThread builds a new one for the
				// closed thread; being closed, it does not register the shutdown listener.
				control.dispose();
				threadControls.remove(thread.getThreadTS());
				showThread(thread);
			});
		}
	}

	protected void refreshThreads() {
		// Replaces the viewer input with the current stored list.
		threadsViewer.setInput(ThreadsStorage.getInstance().getThreads());
	}

	public void connectToLiveChat() {
		// The progress panel shows at once; the connection itself runs in a background job.
		showContent(new ProcessingControlProvider("Connecting to Live Chat"));
		Job job = new Job("Connect to Live Chat") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					final String user = ViperCore.getDefault()
							.getCurrentUserName();
					final String validatedToken = vU.rT_tm2n15k3h125251();
					// No validated token means the login form is shown, with directLoginMessage if
					// set, instead of connecting.
					if (validatedToken == null) {
						Display.getDefault().asyncExec(
								() -> {
									showContent(new LoginForLiveChatControlProvider(
											AbstractAuthenticateControlProvider.LoginMode.LOGIN, null, user, null,
											null, directLoginMessage));
									directLoginMessage = null;
								});
						return Status.OK_STATUS;
					}

					ThreadService.getInstance().connect(user, validatedToken);
					Display
							.getDefault()
							.asyncExec(
									() -> {
										List<MessageThread> threads = ThreadsStorage
												.getInstance().getThreads();
										threadsViewer.setInput(threads);
										// On success the UI thread picks, in order: a pending
										// direct chat, a provider queued by showWhenReady, the
										// list if threads exist, else the new-chat flow.
										if (directTopic != null) {
											finishDirectChat();
										} else if (showAfterLogin != null) {
											showContent(showAfterLogin);
											showAfterLogin = null;
										} else {
											if (!threads.isEmpty()) {
												stackLayout.topControl = threadsComposite;
											} else {
												invokeNewChat();
											}
											stackComposite.layout(true);
										}
									});
				} catch (Exception e1) {
					// Any failure is logged and replaced by a connectivity error panel that is
					// given this view.
					LiveChatUIPlugin.getDefault().log(e1);
					Display.getDefault().asyncExec(
							() -> {
								showContent(new ConnectivityErrorContentProvider(
										LiveChatView.this));
							});
				}
				// The job reports OK even after a failure, since the error is shown in the panel
				// instead.
				return Status.OK_STATUS;
			}

		};
		job.schedule();
	}

	@Override
	public void clientLostConnection() {
		// Connection state is forwarded to every cached thread panel on the UI thread.
		Display.getDefault().asyncExec(() -> {
			for (ThreadControl c : threadControls.values()) {
				c.showLostConnection();
			}
		});
	}

	@Override
	public void clientReconnected() {
		Display.getDefault().asyncExec(() -> {
			for (ThreadControl c : threadControls.values()) {
				c.showReconnected();
			}
		});
	}

	private void invokeNewChat() {
		showContent(new ProcessingControlProvider("Looking for Agents..."));
		// Captured before scheduling, so the one-second minimum includes the time the job waits to
		// start.
		final Long started = System.currentTimeMillis();
		Job newThreadJob = new Job("New chat") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// Availability is checked off the UI thread. The loop then sleeps in 200 ms steps
				// until a second has passed since the start: if the check took 300 ms, about four
				// sleeps follow.
				boolean agentAvailable = ThreadService.getInstance()
						.isAgentAvailable();
				// keep the progress page visible for at least a second
				while (System.currentTimeMillis() < started + TimeUnit.MILLISECONDS
						.convert(1, TimeUnit.SECONDS)) {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
					}
				}
				Display.getDefault().asyncExec(() -> {
					if (agentAvailable) {
						showContent(new NewThreadContentProvider());
					} else {
						// With no agent available, the post form opens in NO_AGENTS mode with
						// empty fields.
						showContent(new CreatePostContentProvider(
								CreatePostContentProvider.PostMode.NO_AGENTS, "", "", null));
					}
				});
				return Status.OK_STATUS;
			}

		};
		// A system job, so it is kept out of the normal progress UI.
		newThreadJob.setSystem(true);
		newThreadJob.schedule();
	}

	public void finishDirectChat() {
		// Nothing happens without a pending topic or while the service is not authenticated; in
		// those cases the pending fields are kept.
		if (directTopic == null) {
			return;
		} else if (!ThreadService.getInstance().isAuthenticated()) {
			return;
		}
		try {
			// Key data is captured into a sorted map, and the returned text is sent as the
			// thread's footer.
			Map<String, String> fields = new TreeMap<String, String>();
			String foother = NewThreadContentProvider.captureKeyData(fields);
			MessageThread thread = ThreadService.getInstance().createThread(directTopic, directDescription, null, fields, foother);
			showThread(thread);
		} catch (LiveChatException | NoAgentsAvailable e) {
			// Failures are logged with the plugin id; the pending fields are cleared whether or
			// not the thread was created.
			LiveChatUIPlugin.getDefault().log(new Status(
					IStatus.ERROR,
					"com.privavik.eclipse.code.livechat.ui",
					"Unable to Create Chat", e));
		} finally {
			clearDirectOpen();
		}
		clearDirectOpen();
	}

	/**
	 * Stores a pending direct-chat request; the next successful connect or login consumes it.
	 */
	public static void openDirectToChat(String topic, String description, String loginMessage) {
		directTopic = topic;
		directDescription = description;
		directLoginMessage = loginMessage;
	}

	public static void clearDirectOpen() {
		directTopic = null;
		directDescription = null;
		directLoginMessage = null;
	}

	@Override
	public void start(MessageThread thread) {
	}

	@Override
	public void stop() {
	}

	@Override
	public void showThreadMessage(MessageThread thread) {
		Display.getDefault().asyncExec(() -> {
			showThread(thread);
		});
	}

	@Override
	public void showNotification(MessageThread thread) {
	}

}
