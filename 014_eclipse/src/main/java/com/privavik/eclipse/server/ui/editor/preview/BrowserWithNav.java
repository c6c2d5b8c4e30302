/*
 * Provides a composite that wraps an embedded browser with a navigation bar of icon buttons (home,
 * back, forward, console, reload, copy URL, attach/detach) and a clickable title link. The
 * browser's location and title listeners keep currentURL, currentTitle and the enabled state of
 * the buttons in step with the page, and page console output is forwarded to ConsoleLog. While an
 * authentication page is loading, setUrl only queues its target; the location listener replays the
 * queued target once the browser reaches the authentication URL. Before a navigation, the focused
 * control outside the browser is remembered so the container can restore focus after the load.
 * Script commands sent to the page only run while the browser shows the matching target URL.
 */
package com.privavik.eclipse.server.ui.editor.preview;

import com.privavik.eclipse.code.common.util.PlatformUtil;
import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.core.metrics.CodeMetricsProvider;
import com.privavik.eclipse.code.livechat.ui.LiveChatHandler;
import com.privavik.eclipse.code.server.ui.console.ConsoleLog;
import com.privavik.eclipse.code.ui.common.PlatformUIUtil;
import com.privavik.eclipse.code.webicons.IconColor;
import com.privavik.eclipse.code.webicons.IconImageDescriptor;
import com.privavik.eclipse.code.webicons.IconScale;
import com.privavik.eclipse.code.webicons.OverlayedIconDefinition;
import com.privavik.eclipse.code.webicons.WebIcon;
import com.privavik.eclipse.code.webicons.XY;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import org.apache.commons.lang3.StringEscapeUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.browser.TitleEvent;
import org.eclipse.swt.browser.TitleListener;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.progress.UIJob;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import org.osgi.framework.Bundle;

public class BrowserWithNav extends Composite {
    private IBrowser browser;

    private ImageHyperlink home;

    private ImageHyperlink back;

    private ImageHyperlink forward;

    private ImageHyperlink reload;

    private ImageHyperlink copyToClipboard;

    private ImageHyperlink attached;

    private Link title;

    /**
     * Starts as an empty string rather than null so the equals call in updateActions works before
     * the first navigation; the location listener overwrites it on every change.
     */
    protected String currentURL = "";

    /**
     * Only URL-type targets and authentication URLs set this; raw HTML content leaves it
     * unchanged.
     */
    private String homeURL = "";

    /**
     * True while the page was set from HTML text instead of a URL; reload is disabled then because
     * there is no location to reload.
     */
    private boolean showingRawHTML = false;

    private Image detachImage;

    private Image attachImage;

    private boolean showingAttached = true;

    private PreviewBrowser container;

    protected String currentTitle;

    /**
     * While true, setUrl queues into authenticatingPostURL, and reloads, Markdown updates and
     * scrolling are skipped.
     */
    protected boolean authenticating = false;

    protected TargetURL authenticatingPostURL;

    /**
     * Written by setupAuthentication and blockTillAuthentiated.
     */
    protected boolean waitingToAuthenticate = false;

    private String authenticatingWithURL;

    private Composite navControls;

    /**
     * Cached reflective handle to the browser's evaluate(String, boolean), looked up on first use
     * by browserEvaluate.
     */
    private Method _evaluate;
    private TargetURL activeURL;

    private ImageHyperlink log;
    private Image logIdleImage;
    private Image logActiveImage;

    private Map<ImageHyperlink, Image> disabledImageCache = new HashMap<>();

    /**
     * Set by the Windows reload path; the next changed() event consumes it and schedules
     * navigation to this URL instead of handling the location normally.
     */
    private String postChangedEventRedirect;

    /**
     * Control that had focus before a navigation started; changed() hands it back to the container
     * after the load and then clears it.
     */
    private Control refocusControl;
    
    public BrowserWithNav(PreviewBrowser container, Composite parent,
            int style) {
        super(parent, style);
        this.container = container;
        createControls(this);
    }

    @Override
    protected void checkSubclass() {
        // ok, no check here
    }

    private void createControls(Composite parent) {
        setData("skip.css.background", "true");
        Color background;
        if (PlatformUIUtil.isDevStyleInUse() && !PlatformUIUtil.isDevStyleDark()) {
            background = parent.getDisplay().getSystemColor(SWT.COLOR_WHITE);
        } else if(PlatformUIUtil.isEclipseDarkTheme()) {
            background = new Color(parent.getDisplay(), 41, 41, 41);
        } else {
            background = JFaceResources.getColorRegistry().get("org.eclipse.ui.workbench.ACTIVE_TAB_BG_END");
        }
        setBackground(background);

        GridLayoutFactory.fillDefaults().spacing(0, 0).applyTo(this);

        navControls = new Composite(this, SWT.NONE);
        navControls.setData("skip.css.background", "true");
        navControls.setBackground(background);
        GridDataFactory.fillDefaults().applyTo(navControls);
        // Draws a gray rule along the top and bottom edges of the bar, the bottom one at size.y -
        // 1 so it stays inside the client area.
        navControls.addPaintListener(new PaintListener() {
            public void paintControl(PaintEvent e) {
                Point size = navControls.getSize();
                e.gc.setForeground(Display.getDefault().getSystemColor(
                        SWT.COLOR_GRAY));
                e.gc.drawLine(0, 0, size.x, 0);
                e.gc.drawLine(0, size.y - 1, size.x, size.y - 1);
            }
        });
        // Eight columns hold home, back, forward, log, reload, copy, the title link and the attach
        // toggle, in creation order.
        GridLayoutFactory.fillDefaults().spacing(1, 2).numColumns(8)
                .extendedMargins(3, 3, 1, 1).applyTo(navControls);

        home = createAction(navControls, "materialdesign:target",
                IconColor.blue, 16, 16, "Focus on active editor's URL",
                () -> {
                    // The actions' handlers run only on click, after browser has been assigned
                    // further down in this method.
                    browser.setUrl(homeURL);
                });
        back = createAction(navControls, "fontawesome:chevron-left",
                IconColor.orange, 12, 14, "Go to previous page",
                () -> {
                    browser.back();
                });
        forward = createAction(navControls, "fontawesome:chevron-right",
                IconColor.orange, 12, 14, "Go to next page",
                () -> {
                    browser.forward();
                });
        log = createAction(navControls, "materialdesign:message-text",
                IconColor.foreground, 16, 14, "Open browser console",
                () -> {
                    ConsoleLog.getLog().bringToFront();
                    // Clicking the console button also clears the unread-output marker set by the
                    // console callback.
                    log.setImage(logIdleImage);
                });
        // The idle image is the one createAction made, so the hyperlink's dispose listener frees
        // it; the active image is freed by this composite's dispose listener.
        logIdleImage = log.getImage();
        logActiveImage = createActiveLogImage();
        
        reload = createAction(navControls, "ionicons:refresh",
                IconColor.blue, 16, 16, "Reload browser content", () -> {
                    // On Windows the page is blanked first, and changed() then performs the actual
                    // navigation; elsewhere a forced reload script is tried, falling back to
                    // reloading currentURL if evaluate throws.
                    if (PlatformUtil.isWindowsPlatform()) {
                        // blank the page first; the real reload is scheduled from changed()
                        browser.setText("<html><body></body><html>");
                        postChangedEventRedirect = currentURL;
                    } else {
                        try {
                            browser.evaluate("location.reload(true);", false);
                        } catch (Exception e) {
                            browser.setUrl(currentURL);
                        }
                    }
                });
        ((GridData) reload.getLayoutData()).horizontalIndent = 2;
        
        copyToClipboard = createAction(navControls, 
                "fontawesome:clipboard", IconColor.blue, 14, 14, "Copy to Clipboard", () -> {
                    // A clipboard is created for each click and disposed right after the URL is
                    // placed on it as plain text.
                    Clipboard clipboard = new Clipboard(navControls.getDisplay());
                    TextTransfer textTransfer = TextTransfer.getInstance();
                    clipboard.setContents(new String[] { currentURL }, new Transfer[] { textTransfer });
                    clipboard.dispose();
                });
        ((GridData) copyToClipboard.getLayoutData()).horizontalIndent = 1;

        title = new Link(navControls, SWT.NONE);
        title.setText("<a>Loading...</a>");
        // Height measured with the placeholder text so the title keeps a one-line height hint
        // whatever text it later shows.
        int titleHeight = title.computeSize(-1, -1).y;
        title.setBackground(background);
        title.setData("skip.css.background", "true");
        GridDataFactory.fillDefaults().grab(true, false).indent(1, 0)
                .minSize(20, titleHeight).hint(20, titleHeight).indent(3, 0)
                .align(SWT.FILL, SWT.CENTER).applyTo(title);
        title.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // java.net.URL rejects malformed input such as text without a known protocol;
                // returning null tells InputDialog the text is valid.
                IInputValidator validator = new IInputValidator() {
                    public String isValid(String newText) {
                        try {
                            new URL(newText);
                        } catch (Exception exception) {
                            return "Not a valid URL";
                        }
                        return null;
                    }
                };
                IFile file = activeURL != null ? activeURL.getFile() : null;
                if (file != null) {
                    // Builds the dialog's list with the current URL first and the file's history
                    // right after it; e.g. recommended [a, cur] becomes [cur, a], then history
                    // [h1, h2] inserted at index 1 gives [cur, h1, h2, a]. This needs
                    // getRecommendedURLsFor to return a modifiable list.
                    List<String> urls = TargetURLManager.getInstance().getRecommendedURLsFor(file);
                    urls.remove(currentURL);
                    urls.add(0, currentURL);
                    urls.addAll(1, TargetURLManager.getInstance().getHistoryFor(file));
                    LocationDialog dialog = new LocationDialog(activeURL, getShell(), urls, "Browse to Location", "Update location active in the Live Preview browser.", true);
                    int result = dialog.open();
                    if (result == IDialogConstants.OK_ID) {
                        String url = dialog.getUrl();
                        // activeURL is non-null in this branch because file came from it; the
                        // chosen URL is added to history only when it differs from the active
                        // target's URL.
                        if (dialog.getBehavior() == LocationDialog.Behavior.DO_NOT_SAVE && !url.equals(activeURL.getURL())) {
                            TargetURLManager.getInstance().addToHistory(file, url);
                        }
                        browser.setUrl(url);
                    }
                } else {
                    InputDialog id = new InputDialog(getShell(),
                            "Browse to Location",
                            "URL",
                            currentURL,
                            validator);
                    if (id.open() == Window.OK) {
                        browser.setUrl(id.getValue());
                    }
                }
            }
        });

        attached = createAction(navControls, "materialdesign:arrow-expand-all",
                IconColor.blue, 14, 14, "Detach browser from workbench",
                () -> {
                            // Attached mode shows the page title in the link; detached mode shows
                            // the URL in the link and moves the title to the detached shell's
                            // caption.
                            showingAttached = !showingAttached;
                            attached.setImage(showingAttached ? detachImage
                                    : attachImage);
                            if (showingAttached) {
                                container.showAttached();
                                title.setText("<a>" + currentTitle + "</a>");
                                attached.setToolTipText("Detach browser from workbench");
                            } else {
                                container.showDetached();
                                title.setText("<a>" + currentURL + "</a>");
                                title.getShell().setText(currentTitle);
                                attached
                                        .setToolTipText("Re-attach browser to workbench");
                            }
                        });
        detachImage = attached.getImage();
        attachImage = WebIcon
                .lookupByID("materialdesign:arrow-compress-all", true)
                .createImage(IconColor.blue, 16);
        // Disposing the window's composite disposes this one without calling dispose(), so the
        // images made here are freed by a listener.
        addDisposeListener(e -> {
            // The detach image is the action's own image and is freed by its hyperlink; only the
            // two images created separately are freed here.
            attachImage.dispose();
            logActiveImage.dispose();
        });

        // Boolean.getBoolean reads a JVM system property, so setting codemix.preview.swt.browser
        // to true forces the plain SWT browser even when the org.eclipse.swt.chromium bundle is
        // installed.
        Bundle chromiumBundle = Platform.getBundle("org.eclipse.swt.chromium");
        if (chromiumBundle != null && !Boolean.getBoolean("codemix.preview.swt.browser")) {
            try {
                browser = new ChromiumBrowser(this, SWT.NONE);
            } catch (Throwable t) {
                CodeCore.getDefault().log("CodeMix failed to initialize Chromium embedded browser " + chromiumBundle.getVersion(), t);
                browser = new EclipseBrowser(this, SWT.NONE);
            }
        } else {
            browser = new EclipseBrowser(this, SWT.NONE);
        }
        // The left indent leaves room for the drag bar; setResizable later sets it to zero or back
        // to this width.
        browser.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).span(5, 1).indent(DragResizeListener.DRAG_BAR_WIDTH, 0).create());
        
        browser.setConsoleLogCallback(new IBrowserConsoleCallback() {
            @Override
            public void consoleLog(Severity severity, String json) throws ParseException {
                // skip this specific empty error message
                if ("{\"0\":\"ERROR\",\"1\":{}}".equals(json)) {
                    return;
                }

                // message from console[severity] is like this:
                // { 0 : 'first text', 1 : 'second text', 2 : 'third text' }

                JSONObject messageObj = (JSONObject) new JSONParser().parse(json);
                // Joins the numbered values in key order until the first missing index; e.g.
                // {"0":"a","1":2} gives "a 2", and a gap at "1" drops every later value.
                StringJoiner joiner = new StringJoiner(" ");
                for (int i = 0; ; i++) {
                    Object val = messageObj.get(String.valueOf(i));
                    if (val == null)
                        break;
                    joiner.add(String.valueOf(val));
                }
                String message = joiner.toString();
                if (message.trim().length() == 0)
                    return;
                // Internal engine messages with this prefix appear only when engine debug logging
                // is on.
                if (message.startsWith("[CodeLive]") && !CodeCore.isEngineDebugLogEnabled())
                    return;
                // Marks unread output by switching to the active icon, only from the idle state
                // and only while the console is hidden.
                if (log.getImage() == logIdleImage && !ConsoleLog.getLog().isConsoleLogVisible())
                    log.setImage(logActiveImage);
                switch (severity) {
                case log:
                case info:
                    ConsoleLog.getLog().printInfo(message);
                    break;
                case warning:
                    ConsoleLog.getLog().printWarning(message);
                    break;
                case error:
                    ConsoleLog.getLog().printError(message);
                    break;
                }
            }
            
            @Override
            public void resetLog(final String location) {
                // Called with the new location; clears earlier output and prints a header only
                // when a non-empty location is given.
                log.setImage(logIdleImage);
                ConsoleLog.getLog().clearConsole();
                if (location != null && location.length() > 0) {
                    ConsoleLog.getLog().printInfo("Location: " + location);
                    ConsoleLog.getLog().printInfo("Output from console.[log|info|warn|error] calls below:");
                    ConsoleLog.getLog().printInfo("---");
                }
            }
        });

        browser.addLocationListener(new LocationListener() {
            public void changing(LocationEvent event) {
                // Navigation is allowed by default; only the view: pseudo-URLs below are
                // cancelled.
                event.doit = true;
                if (event.location != null) {
                    if (CodeCore.isEngineDebugLogEnabled()) {
                        CodeCore.debug("[LivePreview] Navigating to: " + event.location);
                    }
                    // view: links act as in-page commands: view:livechat starts a chat,
                    // view:codemix opens a workbench view, and any other view: link is cancelled
                    // without further effect.
                    if (event.location.startsWith("view:")) {
                        event.doit = false;
                        String viewID = null;
                        if (event.location.equals("view:livechat")) {
                            LiveChatHandler.getInstance().startLiveChat("Checking in", "");
                        }
                        if (event.location.equals("view:codemix")) {
                            viewID = "com.privavik.eclipse.code.ui.welcome.view";
                        }
                        if (viewID != null) {
                            try {
                                PlatformUI.getWorkbench()
                                        .getActiveWorkbenchWindow()
                                        .getActivePage()
                                        .showView(viewID);
                            } catch (PartInitException e) {
                            }
                        }
                        return;
                    }
                    // currentURL is updated as soon as navigation starts, so the buttons and title
                    // reflect the target before the page finishes loading.
                    currentURL = event.location;
                }
                title.setText("<a>" + event.location + "</a>");
                updateActions();
                // Unlike changed(), this does not clear refocusControl, so focus is restored again
                // when the load completes.
                if (refocusControl != null) {
                    container.refocusAfterLoad(refocusControl);
                }
            }

            public void changed(LocationEvent event) {
                // The redirect branch returns early, so the blank page from the Windows reload is
                // not recorded as a navigation and does not update currentURL or the buttons.
                if (postChangedEventRedirect != null) {
                    String goToURL = postChangedEventRedirect;
                    postChangedEventRedirect = null;

                    UIJob forceReloadJob = new UIJob("Reload") {
                        @Override
                        public IStatus runInUIThread(IProgressMonitor monitor) {
                            browser.setUrl(goToURL);
                            return Status.OK_STATUS;
                        }
                    };
                    forceReloadJob.setSystem(true);
                    // A system job delayed by 200 ms runs the real navigation on the UI thread
                    // after this event has been handled.
                    forceReloadJob.schedule(200);
                    
                    return;
                }
                
                CodeMetricsProvider.record(CodeMetricsProvider.CodeMetricAction.LIVEPREVIEW$BROWSER$NAVIGATION);
                currentURL = event.location;
                // Authentication ends when the browser reaches exactly the URL passed to
                // setupAuthentication; a redirect to any other URL keeps queuing setUrl calls.
                if (authenticating && currentURL != null
                        && currentURL.equals(authenticatingWithURL)) {
                    if (CodeCore.isEngineDebugLogEnabled()) {
                        CodeCore.debug("[LivePreview] " + authenticatingWithURL + " : Authentication has been completed");
                    }
                    authenticating = false;
                    authenticatingWithURL = null;
                    if(authenticatingPostURL != null) {
                        // Replayed asynchronously so setUrl runs outside this listener; the queued
                        // field is cleared first so the target loads only once.
                        Display.getDefault().asyncExec(() -> {
                            TargetURL url = authenticatingPostURL;
                            authenticatingPostURL = null;
                            setUrl(url);
                        });
                    }
                }
                updateActions();
                if (refocusControl != null) {
                    // Deferred so the refocus happens after the browser has finished handling the
                    // event.
                    Display.getDefault().asyncExec(() -> {
                        container.refocusAfterLoad(refocusControl);
                        refocusControl = null;
                    });
                }
            }
        });
        browser.addTitleListener(new TitleListener() {
            public void changed(TitleEvent event) {
                // A non-empty title is shown with the URL as tooltip; an empty title falls back to
                // showing the URL itself, and the detached shell gets a fixed caption.
                if (event.title != null && event.title.length() > 0) {
                    currentTitle = event.title;
                    title.setText("<a>" + event.title + "</a>");
                    title.setToolTipText(currentURL);
                    if (!showingAttached)
                        title.getShell().setText(event.title);
                } else {
                    currentTitle = currentURL;
                    if (currentTitle != null)
                        title.setText("<a>" + currentTitle + "</a>");
                    title.setToolTipText(null);
                    if (!showingAttached)
                        title.getShell().setText("CodeMix Live Preview");
                }
            }
        });

        // Sets the initial enabled state once the browser exists, since updateActions queries its
        // back and forward history.
        updateActions();
    }
    
    /**
     * Builds the unread-output variant of the console icon: the same message icon at the log
     * action's 16x14 size with a medium blue dot overlaid at its bottom-right corner.
     */
    private Image createActiveLogImage() {
        OverlayedIconDefinition icon = new OverlayedIconDefinition(new JSONObject());
        icon.setSize(new XY(16, 14));
        icon.setPosition(OverlayedIconDefinition.OverlayPosition.bottom_right);
        icon.getIcon().setIcon(WebIcon.lookupByID("materialdesign:message-text", true));
        icon.getIcon().setColor(IconColor.foreground);
        icon.getIcon().setScale(IconScale.full);
        icon.getOverlay().setIcon(WebIcon.lookupByID("fontawesome:circle", true));
        icon.getOverlay().setColor(IconColor.blue);
        icon.getOverlay().setScale(IconScale.medium);
        return new IconImageDescriptor(icon).createImage();
    }

    /**
     * Calls the browser's own public dispose reflectively before disposing this composite; a
     * missing method or any failure is ignored so super.dispose still runs.
     */
    @Override
    public void dispose() {
        try {
            browser.getClass().getMethod("dispose").invoke(browser);
        } catch (Exception e) {
            // ignored
        }
        
        super.dispose();
    }

    /**
     * Home is enabled only when away from homeURL, reload only for URL content, and copy whenever
     * a current URL exists.
     */
    protected void updateActions() {
        back.setEnabled(browser.isBackEnabled());
        forward.setEnabled(browser.isForwardEnabled());
        home.setEnabled(!currentURL.equals(homeURL));
        reload.setEnabled(!showingRawHTML);
        copyToClipboard.setEnabled(currentURL != null);
    }

    /**
     * Returns an icon button that runs handler on activation; both its normal and its dimmed image
     * are rendered from the same icon at x by y and are freed with the hyperlink.
     */
    protected ImageHyperlink createAction(Composite parent, String icon,
            IconColor color, int x, int y, String tooltip,
            final Runnable handler) {
        Color disabledColor;
        if (PlatformUIUtil.isDevStyleDark()) {
            disabledColor = Display.getCurrent().getSystemColor(SWT.COLOR_GRAY);
        } else {
            disabledColor = new Color(parent.getDisplay(), 205, 205, 205);
        }

        // SWT.NO_FOCUS keeps clicks on the bar from taking focus from the editor.
        ImageHyperlink hyperlink = new ImageHyperlink(parent, SWT.NO_FOCUS);
        hyperlink.setToolTipText(tooltip);
        hyperlink.setBackground(parent.getBackground());
        hyperlink.setData("skip.css.background", "true");
        Image image = WebIcon.lookupByID(icon, true).createImage(color, x, y);
        Image disabledImage = WebIcon.lookupByID(icon, true).createImage(disabledColor, x, y);
        hyperlink.setImage(image);
        hyperlink.setDisabledImage(disabledImage);
        hyperlink.addDisposeListener(event -> {
            image.dispose();
            disabledImage.dispose();
        });

        hyperlink.addHyperlinkListener(new HyperlinkAdapter() {
            public void linkActivated(HyperlinkEvent e) {
                handler.run();
            }
        });
        GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER)
                .applyTo(hyperlink);
        return hyperlink;
    }

    /**
     * During authentication only the most recent target is kept, since each call overwrites
     * authenticatingPostURL. HTML targets are loaded as text and leave homeURL unchanged; URL
     * targets also become the new home.
     */
    public void setUrl(TargetURL url) {
        if (authenticating) {
            authenticatingPostURL = url;
            return;
        }
        // Remembers the focused control only when it is outside the browser, so the container can
        // give focus back after the load.
        if(Display.getDefault().getFocusControl() != browser.getControl()) {
            refocusControl = Display.getDefault().getFocusControl();
        }
        activeURL = url;
        if (url.getType() == TargetURL.TargetType.HTML) {
            browser.setText(url.getHTML());
            showingRawHTML = true;
        } else {
            homeURL = url.getURL();
            browser.setUrl(homeURL);
            showingRawHTML = false;
        }
        updateActions();
    }

    public boolean isOnHomeURL() {
        if (homeURL != null && homeURL.equals(currentURL)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Asks the page script for its loaded stylesheet paths and compares each to the file's
     * workspace full path; a missing script, a null or non-array result, or any other exception
     * yields false, with the stack trace written to the engine debug log when that log is enabled.
     */
    public boolean isCSSActiveOnPage(IFile file) {
        try {
            String command = "return _cmGetStylesheetPaths();";
            Object result = browser.evaluate(command, true);
            for (Object next : (Object[]) result) {
                if (file.getFullPath().toString().equals(next))
                    return true;
            }
            return false;
        } catch (Exception e) {
            if (CodeCore.isEngineDebugLogEnabled()) {
                StringWriter sw = new StringWriter();
                PrintWriter out = new PrintWriter(sw);
                e.printStackTrace(out);
                out.flush();
                CodeCore.appendToEngineDebugLog(sw.toString());
            }
        }
        return false;
    }
    
    /**
     * Returns null when there is no active target, when it is raw HTML, or when the file's
     * stylesheet is not loaded by the page. The server is kept only when currentURL starts with
     * that server's base URL.
     */
    public TargetURL getEquivalentURLFor(IFile file) {
        if (activeURL == null || activeURL.getType() == TargetURL.TargetType.HTML)
            return null;
        if (! isCSSActiveOnPage(file))
            return null;
        if (activeURL.getServer() != null && currentURL.startsWith(activeURL.getServer().getBaseUrl())) {
            return TargetURL.newURL(file, activeURL.getServer(), currentURL);
        } else {
            return TargetURL.newURL(file, null, currentURL);
        }
    }

    /**
     * Navigates with an empty post-data string and the given request headers; unlike setUrl it
     * neither checks the authentication state nor changes activeURL.
     */
    protected void setUrlWithHeaders(String url, String... headers) {
        if(Display.getDefault().getFocusControl() != browser.getControl()) {
            refocusControl = Display.getDefault().getFocusControl();
        }
        homeURL = url;
        browser.setUrl(url, "", headers);
        showingRawHTML = false;
        updateActions();
    }

    /**
     * Only URL targets that match the page currently shown are reloaded, and nothing happens
     * during authentication; a failing reload script falls back to setUrl.
     */
    public void reloadIfURLIsCurrent(TargetURL targetURL) {
        if (targetURL.getType() != TargetURL.TargetType.URL) {
            return;
        }

        if (authenticating)
            return;

        if (currentURL != null && currentURL.equals(targetURL.getURL())) {
            if(Display.getDefault().getFocusControl() != browser.getControl()) {
                refocusControl = Display.getDefault().getFocusControl();
            }
            try {
                browser.evaluate("location.reload(true);", false);
            } catch (Exception e) {
                browser.setUrl(targetURL.getURL());
            }
        }
    }

    /**
     * Invokes evaluate reflectively on the browser's concrete class; any Throwable is printed and
     * turned into a null result.
     */
    private Object browserEvaluate(String script, boolean trusted) {
        try {
            if(_evaluate == null) {
                _evaluate = browser.getClass().getMethod("evaluate", String.class, boolean.class); 
            }
            return _evaluate.invoke(browser, script, trusted);
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }

    public void updateMarkDown(TargetURL targetURL, String content) {
        if (authenticating)
            return;

        if (currentURL != null && currentURL.equals(targetURL.getURL())) {
            // escapeJava escapes quotes, backslashes, line breaks and non-ASCII characters, so the
            // content fits inside the double-quoted script string; e.g. say "hi" plus a newline
            // becomes say \"hi\"\n.
            content = StringEscapeUtils.escapeJava(content);
            String command = "return _cmUpdateMD(\"" + content + "\");";
            // Run asynchronously on the UI thread, so callers on other threads can send updates.
            Display.getDefault().asyncExec(() -> {
                browserEvaluate(command, true);
            });
        }
    }
    
    public void scrollToLine(TargetURL targetURL, int line) {
        if (authenticating)
            return;

        if (currentURL != null && currentURL.equals(targetURL.getURL())) {
            // The line number is inserted as a numeric literal and run asynchronously, only when
            // the page shows the target URL.
            String command = "return _cmScrollToLine(" + line + ");";
            Display.getDefault().asyncExec(() -> {
                browserEvaluate(command, true);
            });
        }
    }

    /**
     * Changes the active target without navigating; homeURL changes only for URL targets.
     */
    public void setHomeUrl(TargetURL url) {
        activeURL = url;
        if (url.getType() == TargetURL.TargetType.URL) {
            homeURL = url.getURL();
            updateActions();
        }
    }

    /**
     * Restores the attached appearance without calling the container, unlike the toggle handler.
     */
    public void showAttached() {
        showingAttached = true;
        attached.setImage(detachImage);
        title.setText("<a>" + currentTitle + "</a>");
    }

    public void setupAuthentication(String authURL, String... headers) {
        if (CodeCore.isEngineDebugLogEnabled()) {
            CodeCore.debug("[LivePreview] " + authURL + " : Setting up authentication");
        }
        // The flags are set before loading so the location events of the authentication page
        // already see them.
        authenticating = true;
        authenticatingWithURL = authURL;
        waitingToAuthenticate = false;
        setUrlWithHeaders(authURL, headers);
    }

    /**
     * Blocks setUrl without naming a completion URL, so queued targets are replayed only after
     * setupAuthentication supplies one and the browser reaches it.
     */
    public void blockTillAuthentiated() {
        waitingToAuthenticate = true;
        authenticating = true;
    }

    public Composite getNavigationComposite() {
        return navControls;
    }

    public void setResizable(boolean resizable) {
        ((GridData) browser.getLayoutData()).horizontalIndent = resizable ? DragResizeListener.DRAG_BAR_WIDTH : 0;
        // layout(true) discards cached sizes so the changed indent takes effect.
        layout(true);
    }

    public Control getControl() {
        return browser.getControl();
    }

    public TargetURL getActiveUrl() {
        return activeURL;
    }
}
