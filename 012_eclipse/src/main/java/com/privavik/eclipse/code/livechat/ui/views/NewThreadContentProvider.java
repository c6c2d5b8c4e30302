/*
 * Builds the form for starting a new live chat topic or reopening an earlier one: a subject line,
 * a multi-line description, and a Start Chat button that is enabled only while both fields hold
 * non-blank text. Pressing the button disables the form and schedules a background job. The job
 * collects environment details through captureKeyData and asks ThreadService to create the thread.
 * Results go back to the UI thread: the new thread is shown on success, the form is re-enabled on
 * LiveChatException, and a post form replaces it when no agents are available. The back arrow in
 * the title returns to the thread list.
 */
package com.privavik.eclipse.code.livechat.ui.views;

import com.privavik.eclipse.code.LicenseUtil;
import com.privavik.eclipse.code.ViperCore;
import com.privavik.eclipse.code.common.util.PlatformUtil;
import com.privavik.eclipse.code.controls.AbstractControlProvider;
import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.core.common.PrivavikProduct;
import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.api.EngineState;
import com.privavik.eclipse.code.core.extensions.ExtensionsService;
import com.privavik.eclipse.code.core.extensions.InstalledExtension;
import com.privavik.eclipse.code.livechat.core.LiveChatException;
import com.privavik.eclipse.code.livechat.core.NoAgentsAvailable;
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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class NewThreadContentProvider extends AbstractControlProvider {

    /**
     * REOPEN changes only the title and intro text; the reference to the earlier thread travels
     * separately in referenceThreadTS.
     */
    public enum NewThreadMode {
        NEW, REOPEN
    }

    private Text subjectText;
    private Text descriptionText;
    private Button submitButton;

    private NewThreadMode mode;
    private String initialSubject;
    private String initialMessage;
    /**
     * Passed unchanged to createThread; it stays null for the no-argument constructor.
     */
    private String referenceThreadTS;

    /**
     * One instance is registered on both text fields, so every edit re-checks whether submitting
     * is allowed.
     */
    private final class BasicModifyListener implements ModifyListener {
        @Override
        public void modifyText(ModifyEvent e) {
            updateButton();
        }
    }

    private BasicModifyListener modifyListener = new BasicModifyListener();

    public NewThreadContentProvider() {
        this.mode = NewThreadMode.NEW;
    }

    public NewThreadContentProvider(NewThreadMode mode, String initialSubject,
            String initialMessage, String referenceThreadTS) {
        this.mode = mode;
        this.initialSubject = initialSubject;
        this.initialMessage = initialMessage;
        this.referenceThreadTS = referenceThreadTS;
    }

    @Override
    protected String getTitle() {
        if (this.mode == NewThreadMode.REOPEN) {
            return "Reopen Chat Topic";
        }
        return "New Chat Topic";
    }

    protected String getIntroText() {
        if (this.mode == NewThreadMode.REOPEN) {
            return "When reopening a chat, please clarify what has changed. A reference will automatically be included to the earlier thread and context will be available to developer reviewing the issue.";
        }
        return "To get help quickly, choose a topic that is concise and captures well the problem. Include briefly what you've tried and the result you hoped to achieve in the description.";
    }

    @Override
    protected void createBody(Composite body) {
        ((GridLayout) body.getLayout()).verticalSpacing = PlatformUtil
                .isMacPlatform() ? 3 : 5;
        ((GridData) body.getLayoutData()).verticalAlignment = SWT.FILL;

        Label intro = LicensingUIUtil.createWrappedLabel(body, getIntroText());
        intro.setFont(UIHelper.getInstance().getSectionDescriptionFont());

        Label label = new Label(body, SWT.NONE);
        label.setText("Subject:");
        // The 6-pixel top indent separates the first field from the intro paragraph.
        GridDataFactory.fillDefaults().indent(0, 6).applyTo(label);

        this.subjectText = new Text(body, SWT.BORDER);
        if (this.initialSubject != null) {
            this.subjectText.setText(this.initialSubject);
        }
        GridDataFactory.fillDefaults().grab(true, false)
                .applyTo(this.subjectText);
        this.subjectText.addModifyListener(this.modifyListener);

        label = new Label(body, SWT.NONE);
        label.setText("Description:");

        this.descriptionText = new Text(body,
                SWT.MULTI | SWT.WRAP | SWT.BORDER);
        if (this.initialMessage != null) {
            this.descriptionText.setText(this.initialMessage);
        }
        // Only the description grabs vertical space, so it is the part that grows with the view;
        // 150 is its preferred height.
        GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL,
                SWT.FILL).hint(SWT.DEFAULT, 150)
                .applyTo(this.descriptionText);
        this.descriptionText.addModifyListener(modifyListener);

        this.submitButton = new Button(body, SWT.FLAT);
        this.submitButton.setText("Start Chat");
        // Copying the body background lets the flat button blend into the form.
        this.submitButton.setBackground(body.getBackground());

        GridDataFactory.fillDefaults().grab(true, false)
                .applyTo(this.submitButton);

        this.submitButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Disabling everything first blocks a second submit while the request is running.
                // Subject and description are read here on the UI thread because the job thread
                // cannot touch the widgets.
                subjectText.setEnabled(false);
                descriptionText.setEnabled(false);
                submitButton.setEnabled(false);

                final String subject = subjectText.getText();
                final String description = descriptionText.getText();

                Job job = new Job("Create Topic") {
                    @Override
                    protected IStatus run(IProgressMonitor monitor) {
                        try {
                            // TreeMap keeps the reported fields ordered by key.
                            Map<String, String> fields = new TreeMap<>();
                            String footer = captureKeyData(fields);
                            MessageThread thread = ThreadService.getInstance()
                                    .createThread(subject, description,
                                            referenceThreadTS, fields, footer);
                            // On success the form stays disabled because it is about to be
                            // replaced by the thread view.
                            Display.getDefault()
                                    .asyncExec(() -> ((LiveChatView) controlContainer)
                                            .showThread(thread));
                        } catch (LiveChatException e) {
                            // Only this failure re-enables the inputs so the user can retry. The
                            // error status becomes the job's result.
                            Display.getDefault().asyncExec(() -> {
                                subjectText.setEnabled(true);
                                descriptionText.setEnabled(true);
                                submitButton.setEnabled(true);
                            });
                            return new Status(Status.ERROR,
                                    "com.privavik.eclipse.code.livechat.ui",
                                    "Unable to Create Chat", e);
                        } catch (NoAgentsAvailable e) {
                            // No agents is not treated as an error: the job returns OK, and the
                            // still-disabled form is replaced by a CreatePostContentProvider in
                            // NO_AGENTS mode that receives the subject and description.
                            Display.getDefault()
                                    .asyncExec(() -> ((LiveChatView) controlContainer)
                                            .showContent(
                                                    new CreatePostContentProvider(
                                                            CreatePostContentProvider.PostMode.NO_AGENTS,
                                                            subject, description,
                                                            null)));
                        }
                        return Status.OK_STATUS;
                    }
                };
                // A system job is kept out of the regular progress display.
                job.setSystem(true);
                job.schedule();
            }

        });

        // Sets the button state from any initial text, so a form opened with both fields filled
        // starts enabled.
        updateButton();
    }

    @Override
    protected Label createTitle(Composite parent, String text) {
        // A two-column row holds the back icon and the title text. The method returns the text
        // label, not the composite.
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(2).spacing(4, 0)
                .applyTo(composite);
        Label label = new Label(composite, SWT.WRAP);
        label.setImage(WebIcon.lookupByID("fontawesome:angle-double-left", true)
                .createImage(IconColor.gray, 10, 12));
        label.setToolTipText("Back");
        label.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent e) {
                ((LiveChatView) controlContainer).showThreads();
            }
        });
        label.setData("skip.css.background", "true");
        GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER)
                .indent(0, 2).applyTo(label);

        label = new Label(composite, SWT.WRAP);
        label.setText(text);
        label.setFont(UIHelper.getInstance().getEditorStatusBarFont());
        GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER)
                .grab(true, false).applyTo(label);
        return label;
    }

    @Override
    protected void populateTabOrder(List<Control> controls) {
        controls.add(subjectText);
        controls.add(descriptionText);
        controls.add(submitButton);
    }

    /**
     * Puts the product version and runtime details into fields and returns a one-line footer of
     * pipe-separated environment facts. For example, Java 17.0.2 on Linux x86_64 gives "Java
     * 17.0.2 on Linux 64-bit"; any architecture other than x86_64 is reported as "32-bit".
     */
    public static String captureKeyData(Map<String, String> fields) {
        // set additional information
        String os = PlatformUtil.isWindowsPlatform() ? "Windows "
                : PlatformUtil.isMacPlatform() ? "macOS " : "Linux ";
        String arch = "x86_64".equals(Platform.getOSArch()) ? "64-bit"
                : "32-bit";
        String javaVersion = System.getProperty("java.version");
        String system = "Java " + javaVersion + " on " + os + arch;
        fields.put("CodeMix Version", PrivavikProduct.getCurrentProduct().getTitle() + " "
                + CodeUI.getVersion());
        StringBuffer buf = new StringBuffer();
        String mode = LicenseUtil.getLicensingMode();
        // For an expired evaluation that was never licensed, a flag field is added and the runtime
        // moves into the footer instead of the fields. The licensing mode must not be null.
        if (mode.startsWith("expired")
                && !ViperCore.getDefault().hasBeenLicensedByAnyType()) {
            fields.put("Non-Paying User", "Evaluation Expired");
            buf.append("System Runtime ");
            buf.append(system);
            buf.append(" | ");
        } else {
            fields.put("System Runtime", system);
        }
        buf.append("Version Core ");
        buf.append(pluginVer("com.privavik.eclipse.code.core"));
        buf.append(" UI ");
        buf.append(pluginVer("com.privavik.eclipse.code.ui"));
        buf.append(" | Engine ");
        String extCount = "???";
        EngineState state = EngineService.getEngine().getCurrentState();
        // Counts extensions only when the engine is connected and ready, waiting up to 20 seconds.
        // The filter drops extensions that are both internal and published by "vscode". Any
        // exception, including a timeout, falls back to counting directories.
        if (state == EngineState.CONNECTED && EngineService.getEngine().isReady()) {
            buf.append("Ready");
            try {
                Set<InstalledExtension> extensions = ExtensionsService
                        .getInstance().getInstalledExtensions(true).get(20,
                                TimeUnit.SECONDS);
                List<InstalledExtension> filtered = extensions.stream()
                        .filter(ex -> !ex.isInternal()
                                || !"vscode".equals(ex.getPublisher()))
                        .collect(Collectors.toList());
                extCount = String.valueOf(filtered.size());
            } catch (Exception e) {
                extCount = String.valueOf(getInstalledExtensionNumber());
            }
        } else {
            // Shows the state name with only its first letter capitalised, so CONNECTED would read
            // "Connected". A connected engine that is not yet ready also lands here.
            buf.append(state.name().charAt(0) + state.name().toLowerCase()
                    .substring(1));
            extCount = String.valueOf(getInstalledExtensionNumber());
        }
        buf.append(" | ");
        buf.append(extCount);
        buf.append(" Extensions | Eclipse ");
        buf.append(pluginVer("org.eclipse.platform"));
        buf.append(" | Charset ");
        buf.append(Charset.defaultCharset() + " " + Locale.getDefault());
        buf.append(" | Local Time ");
        // Local time as hours and minutes with the zone, so readers of the footer can tell the
        // user's time of day.
        buf.append(new SimpleDateFormat("HH:mm ZZZZ").format(new Date()));
        // Adds one licensing suffix, checked in this order: expired after an earlier licence,
        // trial, coexistence, or licensed with its display expiration date. Other modes add
        // nothing, including expired without any licence, which was already flagged in fields.
        if (mode.startsWith("expired") && ViperCore.getDefault()
                .hasBeenLicensedByAnyType()) {
            buf.append(" | Access EXPIRED");
        } else if (mode.startsWith("trial")) {
            buf.append(" | CodeMix Trial Active");
        } else if (mode.startsWith("coexistence")) {
            buf.append(" | Coexistence Licensing");
        } else if (mode.startsWith("licensed")) {
            buf.append(" | Licensed until ");
            buf.append(
                    ViperCore.getDefault().getExpirationDateToDisplay());
        }
        return buf.toString();
    }

    /**
     * Declared as Object, but it always returns the bundle version as a String.
     */
    public static Object pluginVer(String pluginID) {
        return Platform.getBundle(pluginID).getVersion().toString();
    }

    /**
     * Trimming means text made only of whitespace does not enable submitting.
     */
    private void updateButton() {
        submitButton.setEnabled(!this.subjectText.getText().trim().isEmpty()
                && !this.descriptionText.getText().trim().isEmpty());
    }

    /**
     * Counts the subdirectories of "extensions" under the core storage location. It returns 0 when
     * that is not a directory or when anything throws.
     */
    private static int getInstalledExtensionNumber() {
        try {
            File extDir = new File(CodeCore.getCoreStorageLocation(),
                    "extensions");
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
