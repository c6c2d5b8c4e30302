/*
 * Shows a form that turns a live-chat question into a public forum post, in one of two modes: no
 * agents were available, or the user gave up waiting. createBody builds subject and description
 * fields whose modify listeners check length limits, show warning decorations and enable the
 * submit button. On submit, after confirmation, a background Job creates the post. In
 * AFTER_WAITING mode it also posts the link into the waiting thread, then switches the
 * LiveChatView back to its thread list and opens the link. The back arrow in the title returns to
 * the thread list or to the waiting thread, depending on the mode.
 */
package com.privavik.eclipse.code.livechat.ui.views;

import com.privavik.eclipse.code.ViperCore;
import com.privavik.eclipse.code.common.util.PlatformUIUtil;
import com.privavik.eclipse.code.common.util.PlatformUtil;
import com.privavik.eclipse.code.controls.AbstractControlProvider;
import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.core.common.PrivavikProduct;
import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.api.EngineState;
import com.privavik.eclipse.code.core.extensions.ExtensionsService;
import com.privavik.eclipse.code.core.extensions.InstalledExtension;
import com.privavik.eclipse.code.livechat.core.LiveChatException;
import com.privavik.eclipse.code.livechat.core.ThreadService;
import com.privavik.eclipse.code.livechat.core.model.MessageThread;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.LicensingUIUtil;
import com.privavik.eclipse.code.ui.extensions.UIHelper;
import com.privavik.eclipse.code.webicons.IconColor;
import com.privavik.eclipse.code.webicons.WebIcon;

import java.io.File;
import java.io.FileFilter;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class CreatePostContentProvider extends AbstractControlProvider {

	/**
	 * Chooses the title, intro text and back-arrow target. AFTER_WAITING also makes the job
	 * message the waiting thread with the post link.
	 */
	public enum PostMode {
		NO_AGENTS,
		AFTER_WAITING,
	}
	
	/**
	 * The limits are inclusive character counts: a subject of 20 to 80 characters and a
	 * description of 60 to 10000 pass. A 19-character subject is "too short".
	 */
	private final static int MIN_TITLE_LENGTH = 20;
	private final static int MAX_TITLE_LENGTH = 80;
	private final static int MIN_DESCRIPTION_LENGTH = 60;
	private final static int MAX_DESCRIPTION_LENGTH = 10000;
	
	private Text subjectText;
	private Text descriptionText;
	private Button submitButton;

	private PostMode postMode;
	private String initialSubject;
	private String initialDescription;

	/**
	 * Thread the user was waiting in. It is used only in AFTER_WAITING mode, for the follow-up
	 * message and the back arrow.
	 */
	private MessageThread waitingThread;

	public CreatePostContentProvider(PostMode postMode, String subject, String description, MessageThread waitingThread) {
		this.postMode = postMode;
		this.initialSubject = subject;
		this.initialDescription = description;
		this.waitingThread = waitingThread;
	}

	@Override
	protected String getTitle() {
		if (postMode == PostMode.NO_AGENTS) {
			return "No Agents; Create Post?";
		}
		return "Create Post for Issue";
	}

	protected String getIntroText() {
		if (postMode == PostMode.NO_AGENTS) {
			return "Unfortunately no agents are available at this time. To keep moving forward, you can directly create a forum topic with this same information. Simply make any adjustments you want, and then click below to make the post.";
		}
		return "Sorry that we couldn't get to help you quickly enough. To keep moving forward, you can directly create a forum topic with this same information. Alternatively click << to return to the pending live chat.";
	}

	@SuppressWarnings("unused")
	@Override
	protected void createBody(Composite body) {
		// The one warning image is shared by both field decorations.
		Image warningImage = FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_WARNING).getImage();
		((GridLayout) body.getLayout()).verticalSpacing = PlatformUtil.isMacPlatform() ? 3 : 5;
		((GridData) body.getLayoutData()).verticalAlignment = SWT.FILL;

		final Label intro = LicensingUIUtil.createWrappedLabel(body,
				getIntroText());
		intro.setFont(UIHelper.getInstance().getSectionDescriptionFont());

		Label label = new Label(body, SWT.NONE);
		label.setText("Subject:");
		GridDataFactory.fillDefaults().indent(0, 6).applyTo(label);

		subjectText = new Text(body, SWT.BORDER);
		// The initial text is set before the modify listener is added, so no listener runs while
		// submitButton (created further down) is still null. Adding the listeners earlier would
		// throw on that null.
		subjectText.setText(initialSubject);
		ControlDecoration subjectDecorator = new ControlDecoration(subjectText, SWT.CENTER);
		subjectDecorator.setImage(warningImage);
		subjectDecorator.hide();
		// Each edit refreshes this field's warning and recomputes the button state from both
		// fields through validateInput.
		subjectText.addModifyListener(e -> {
			int length = subjectText.getText().length();
			if (length >= MIN_TITLE_LENGTH && length <= MAX_TITLE_LENGTH) {
				subjectDecorator.hide();
			} else if (length < MIN_TITLE_LENGTH) {
				subjectDecorator.setDescriptionText("Subject is too short");
				subjectDecorator.show();
			} else if (length > MAX_TITLE_LENGTH) {
				subjectDecorator.setDescriptionText("Subject is too long");
				subjectDecorator.show();
			}

			submitButton.setEnabled(validateInput());
		});
		GridDataFactory.fillDefaults().grab(true, false).applyTo(subjectText);

		label = new Label(body, SWT.NONE);
		label.setText("Description:");

		descriptionText = new Text(body, SWT.MULTI | SWT.BORDER | SWT.WRAP);
		descriptionText.setText(initialDescription);
		ControlDecoration descriptionDecorator = new ControlDecoration(descriptionText, SWT.CENTER);
		descriptionDecorator.setImage(warningImage);
		descriptionDecorator.hide();
		// validateInput runs here too, so the button reflects both fields whichever one changes.
		descriptionText.addModifyListener(e -> {
			int length = descriptionText.getText().length();
			if (length >= MIN_DESCRIPTION_LENGTH && length <= MAX_DESCRIPTION_LENGTH) {
				descriptionDecorator.hide();
			} else if (length < MIN_DESCRIPTION_LENGTH) {
				descriptionDecorator.setDescriptionText("Description is too short");
				descriptionDecorator.show();
			} else if (length > MAX_DESCRIPTION_LENGTH) {
				descriptionDecorator.setDescriptionText("Description is too long");
				descriptionDecorator.show();
			}

			submitButton.setEnabled(validateInput());
		});
		// A 150-pixel height hint gives the description a usable size before it grabs spare
		// vertical space.
		GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).hint(-1, 150).applyTo(descriptionText);

		submitButton = new Button(body, SWT.PUSH);
		submitButton.setText("Create Post");
		submitButton.setBackground(body.getBackground());
		// The starting state comes from the prefilled text, because setText ran before the
		// listeners existed.
		submitButton.setEnabled(validateInput());

		GridDataFactory.fillDefaults().grab(true, false).applyTo(submitButton);
		
		submitButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String username = ViperCore.getDefault().getCurrentUserName();
				// Cancelling the confirmation leaves the form untouched and editable.
				boolean shouldContinue = MessageDialog.open(MessageDialog.CONFIRM, body.getShell(), "Create Forum Post", 
						"A public post will be created on the support.example forums.\n\nYour username will appear as: " + username + ".\n\n" +
						"Click OK to continue.", SWT.NONE);

				if(!shouldContinue) {
					return;
				}

				// All inputs are locked while the post is being created, so the user can't edit or
				// submit twice.
				subjectText.setEnabled(false);
				descriptionText.setEnabled(false);
				submitButton.setEnabled(false);

				// The text is read here on the UI thread, because the job's worker thread must not
				// touch SWT widgets.
				String subject = subjectText.getText();
				String description = descriptionText.getText();

				Job job = new Job("Create Post") {
					@Override
					protected IStatus run(IProgressMonitor monitor) {
						try {
							String postURL = ThreadService.getInstance().createPost(subject, description);
							// In AFTER_WAITING mode the link is posted into the waiting thread
							// before the view changes. If that send throws LiveChatException, the
							// form is re-enabled even though the post already exists.
							if (postMode == PostMode.AFTER_WAITING) {
								ThreadService.getInstance().sendMessage(waitingThread,
										"I've logged a forum post:\n" + postURL);
							}
							// Widget updates go back to the UI thread through asyncExec.
							Display.getDefault().asyncExec(() -> {
								((LiveChatView) controlContainer).showThreads();
								PlatformUIUtil.openLink(postURL, true);
							});
							return Status.OK_STATUS;
						} catch (LiveChatException e) {
							// Only LiveChatException re-enables the form for another attempt. The
							// returned error status carries the exception.
							Display.getDefault().asyncExec(() -> {
								// re-enable since we failed
								subjectText.setEnabled(true);
								descriptionText.setEnabled(true);
								submitButton.setEnabled(true);
							});
							return new Status(IStatus.ERROR, "com.privavik.eclipse.code.livechat.ui",
									"Unable to create a forum post. See details below.", e);
						}
					}
				};

				// As a system job it doesn't appear as a normal user job in the progress UI.
				job.setSystem(true);
				job.schedule();
			}
		});
	}
	
    /**
     * Both fields must be inside their inclusive ranges. The checks match the ones in the modify
     * listeners.
     */
    private boolean validateInput() {
		if (descriptionText.getText().length() < MIN_DESCRIPTION_LENGTH || descriptionText.getText().length() > MAX_DESCRIPTION_LENGTH) {
			return false;
		}
		if (subjectText.getText().length() < MIN_TITLE_LENGTH || subjectText.getText().length() > MAX_TITLE_LENGTH) {
			return false;
		}
		return true;
	}

    @Override
	protected Label createTitle(Composite parent, String text) {
		Composite c = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).spacing(4, 0).applyTo(c);
		Label label = new Label(c, SWT.WRAP);
		Image backImage = WebIcon.lookupByID("fontawesome:angle-double-left", true).createImage(IconColor.gray, 10, 12);
		label.setImage(backImage);
		// The arrow image belongs to this label and is freed when the label is disposed.
		label.addDisposeListener(ev -> backImage.dispose());
		label.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				// NO_AGENTS returns to the thread list, while AFTER_WAITING goes back to the
				// pending thread.
				if (postMode == PostMode.NO_AGENTS) {
					((LiveChatView) controlContainer).showThreads();
				} else {
					((LiveChatView) controlContainer).showThread(waitingThread);
				}
			}
		});
		label.setData("skip.css.background", "true");
		GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER).indent(0, 2).applyTo(label);
		label = new Label(c, SWT.WRAP);
		label.setText(text);
		label.setFont(UIHelper.getInstance().getEditorStatusBarFont());
		GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, false).applyTo(label);
		return label;
	}

	@Override
	protected void populateTabOrder(List<Control> controls) {
		controls.add(subjectText);
		controls.add(descriptionText);
		controls.add(submitButton);
	}

    /**
     * Puts the runtime and product version into fields and returns a one-line summary such as
     * "Version Core a UI b | Engine Ready | 12 Extensions | Eclipse c | Charset UTF-8 en_US".
     */
    private String captureKeyData(Map<String, String> fields) {
		String os = PlatformUtil.isWindowsPlatform() ? "Windows " : PlatformUtil.isMacPlatform() ? "macOS " : "Linux ";
		// Only the arch string "x86_64" is reported as 64-bit; any other value is reported as
		// 32-bit.
		String arch = "x86_64".equals(Platform.getOSArch()) ? "64-bit" : "32-bit";
		String javaVersion = System.getProperty("java.version");
		fields.put("System Runtime", "Java " + javaVersion + " on " + os + arch);
		// product version
		fields.put("CodeMix Version", PrivavikProduct.getCurrentProduct().getTitle()
				+ " " + CodeUI.getVersion());

		// version of key bundles
		StringBuffer buf = new StringBuffer();
		buf.append("Version Core ");
		buf.append(pluginVer("com.privavik.eclipse.code.core"));
		buf.append(" UI ");
		buf.append(pluginVer("com.privavik.eclipse.code.ui"));
		buf.append(" | Engine ");
		// "???" is only a placeholder; both branches below replace it with a count.
		String extCount = "???";
		EngineState state = EngineService.getEngine().getCurrentState();
		if (state == EngineState.CONNECTED && EngineService.getEngine().isReady()) {
			buf.append("Ready");
			// bounded wait so an unavailable extension count doesn't block forever
			try {
				// Waits at most 20 seconds. The filter drops only extensions that are internal and
				// published by "vscode".
				Set<InstalledExtension> extensions = ExtensionsService.getInstance().getInstalledExtensions(true).get(20l, TimeUnit.SECONDS);
				List<InstalledExtension> filtered = extensions.stream()
						.filter(ex -> !ex.isInternal() || !"vscode".equals(ex.getPublisher()))
						.collect(Collectors.toList());
				extCount = String.valueOf(filtered.size());
			} catch (Exception e1) {
				// On timeout or any other failure, the count falls back to the extension folders
				// on disk.
				extCount = String.valueOf(getInstalledExtensionNumber());
			}
		} else {
			// A state that isn't ready is shown with its name in capitals only at the start, so a
			// name "ABC" becomes "Abc".
			buf.append(state.name().charAt(0) + state.name().toLowerCase().substring(1));
			extCount = String.valueOf(getInstalledExtensionNumber());
		}
		buf.append(" | ");
		buf.append(extCount);
		buf.append(" Extensions | Eclipse ");
		buf.append(pluginVer("org.eclipse.platform"));
		buf.append(" | Charset ");
		buf.append(Charset.defaultCharset() + " " + Locale.getDefault());
		return buf.toString();
	}

	/**
	 * Returns the installed bundle's version string for the given bundle ID.
	 */
	private Object pluginVer(String pluginID) {
		return Platform.getBundle(pluginID).getVersion().toString();
	}

	/**
	 * Counts the subdirectories of the "extensions" folder in core storage. It returns 0 when that
	 * folder is missing or any exception occurs.
	 */
	private static int getInstalledExtensionNumber() {
		try {
			File extDir = new File(CodeCore.getCoreStorageLocation(), "extensions");
			if (!extDir.isDirectory()) {
				return 0;
			}
			return extDir.listFiles(new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					return pathname.isDirectory();
				}
			}).length;
		} catch (Exception e) {
			return 0;
		}
	}

}
