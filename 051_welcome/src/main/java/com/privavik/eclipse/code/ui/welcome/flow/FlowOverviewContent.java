/*
 * Builds a two-column welcome panel: a rotating carousel of fifteen image entries on the left and,
 * on the right, a stack showing the detail panel of whichever entry the carousel reports.
 * prepareContent fills the carousel's configuration with entries that open links, tutorials or
 * views, and it may reorder them for a single focused technology. Each entry's panel is then
 * built, measured and initialized. An overlay on the carousel follows the engine's startup state
 * through preparing, starting and readying messages until it switches to an explore overlay. Usage
 * metrics are recorded once on a first open, and then for the first action, explore or close.
 */
package com.privavik.eclipse.code.ui.welcome.flow;

import com.privavik.eclipse.code.core.common.PrivavikProduct;
import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.api.EngineState;
import com.privavik.eclipse.code.core.metrics.CodeMetricsProvider;
import com.privavik.eclipse.code.ui.CodeService;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.tutorial.model.TutorialsMetadata;
import com.privavik.eclipse.code.ui.welcome.CodeWelcomePlugin;
import com.privavik.eclipse.code.ui.welcome.flow.content.CourseContent;
import com.privavik.eclipse.code.ui.welcome.flow.content.LinkContent;
import com.privavik.eclipse.code.ui.welcome.flow.content.RecommendedContent;
import com.privavik.eclipse.code.ui.welcome.flow.content.StandardContent;
import com.privavik.eclipse.code.ui.welcome.flow.content.WelcomeContent;
import com.privavik.eclipse.code.ui.welcome.flow.model.Picture;
import com.privavik.eclipse.code.ui.welcome.flow.model.Shape;
import com.privavik.eclipse.code.ui.welcome.view.AbstractContent;
import com.privavik.eclipse.code.ui.welcome.view.CodeMixWelcomeView;
import com.privavik.eclipse.code.ui.welcome.view.ContentContainer;
import com.privavik.eclipse.code.ui.welcome.view.INeedTutorialMetadataEventually;
import com.privavik.eclipse.code.ui.welcome.view.UIHelper;
import com.privavik.eclipse.code.webicons.IconColor;
import com.privavik.eclipse.code.webicons.WebIcon;

import java.awt.Color;
import java.awt.Dimension;
import java.io.IOException;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class FlowOverviewContent extends AbstractContent
        implements BaselineSizeCallback, INeedTutorialMetadataEventually {

    /**
     * Base for carousel entries: a Picture loaded from the bundle entry "flow/" plus imageID,
     * which can fail with IOException. It also supplies a detail control for the right-hand stack
     * and an action that runs when the entry is activated.
     */
    public static abstract class Content extends Picture {

        protected static final int MIN_WIDTH = 230;
        public String imageID;
        protected org.eclipse.swt.graphics.Color background;
        protected FlowOverviewContent container;

        public Content(String imageID) throws IOException {
            super(CodeWelcomePlugin.getDefault().getBundle().getEntry("flow/" + imageID));
            this.imageID = imageID;
        }

        @Override
        public String toString() {
            return "Image:" + imageID;
        }

        public abstract Control createOrGetContent(Composite parent);

        /**
         * Called once per entry after every detail control is built; maxSize is the largest
         * preferred size among them. The base only records the owning panel, which triggerAction
         * depends on.
         */
        public void init(FlowOverviewContent content, Point maxSize) {
            this.container = content;
        }

        /**
         * On the first action after a first open, records the metric once and clears firstClose,
         * so a later close no longer counts as a close with no interaction.
         */
        protected final void triggerAction() {
            if (container.firstAction) {
                CodeMetricsProvider.record(CodeMetricsProvider.CodeMetricAction.VISUAL$FLOW$FIRST$ACTION);
                container.firstAction = false;
                container.firstClose = false;
            }
            invokeAction();
        }

        protected abstract void invokeAction();

    }

    protected CodeMixWelcomeView view;
    /**
     * Supplied through setTutorialMetadata and captured by the course and recommended entries when
     * prepareContent builds them, so it has to be set before createContent runs.
     */
    private CompletableFuture<TutorialsMetadata> tutorialMetadata;
    /**
     * Shared between the UI thread and the engine callbacks; once it is true, later callbacks stop
     * changing the overlay.
     */
    private volatile boolean isReady;
    private static final String PREF_FIRST_OPEN = "flowViewFirstOpen";
    /**
     * Set only on an open that both preference scopes treat as the first; each flag is cleared
     * after its metric is recorded once.
     */
    private boolean firstExplore = false;
    private boolean firstAction = false;
    private boolean firstClose = false;

    public FlowOverviewContent(ContentContainer container, CodeMixWelcomeView view) {
        super(container);
        this.view = view;
    }

    @Override
    protected Control createContent(Composite parent) {

        IEclipsePreferences wsPrefs = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.code.ui.welcome");
        IEclipsePreferences confPrefs = ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.code.ui.welcome");
        // An open counts as the first only when neither the configuration-scope nor the
        // instance-scope preference has been cleared; both default to true. Both are then cleared
        // and flushed, with flush failures ignored, so the metric fires at most once for these
        // scopes.
        if (confPrefs.getBoolean(PREF_FIRST_OPEN, true) && wsPrefs.getBoolean(PREF_FIRST_OPEN, true)) {
            confPrefs.putBoolean(PREF_FIRST_OPEN, false);
            wsPrefs.putBoolean(PREF_FIRST_OPEN, false);
            try {
                confPrefs.flush();
            } catch (Exception e1) {
                // ignore
            }
            try {
                wsPrefs.flush();
            } catch (Exception e1) {
                // ignore
            }

            CodeMetricsProvider.record(CodeMetricsProvider.CodeMetricAction.VISUAL$FLOW$FIRST$OPEN);
            firstExplore = firstAction = firstClose = true;
        }

        Composite content = UIHelper.getInstance().createComposite(parent, SWT.NONE, background);
        // Two columns, the carousel and then the detail stack, with 15 pixels between them and a
        // 15-pixel right margin.
        GridLayoutFactory.fillDefaults().margins(0, 0).extendedMargins(0, 15, 0, 0).spacing(15, 0).numColumns(2)
                .applyTo(content);

        final Configuration config = new Configuration();
        config.reflectionOpacity = 0.2;
        config.activeShapeBorderColor = Color.gray;
        config.highQuality = true;
        config.shapeWidth = 0.4;
        config.shapeSpacing = 0.4;
        config.shadingFactor = 1.0;
        config.framesPerSecond = 16;
        config.dragEaseOutFactor = 8.0 / 7.0;
        config.baselineSizeCallback = this;
        config.bypassQualityResumeDelay = 100;
        config.scrollFactor = 6.0;
        // Configuration takes AWT colors, so the SWT background is converted to match the
        // surrounding widgets.
        config.backgroundColor = Configuration.toColor(background);
        // Entries must exist before the canvas is built, because the canvas is constructed from
        // the filled configuration.
        prepareContent(config);
        final FlowCanvas coverFlow = new FlowCanvas(content, config);
        coverFlow.setData("skip.css.background", "true");
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(coverFlow);
        coverFlow.setBackground(background);

        coverFlow.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseDoubleClick(MouseEvent e) {
                // A double click acts only when the shape under the pointer is the centered one;
                // double-clicking a side shape does nothing here.
                Shape shape = coverFlow.getShapeAt(new Point(e.x, e.y));
                if (shape == coverFlow.getCenterShape()) {
                    ((Content) shape).triggerAction();
                }
            }

        });

        coverFlow.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {
                Shape shape = coverFlow.getCenterShape();
                // Enter activates whichever shape is centered.
                if (e.character == '\r') {
                    ((Content) shape).triggerAction();
                }
            }

        });

        EngineState state = EngineService.getEngine().getCurrentState();

        isReady = false;

        // Picks the starting overlay. A disconnected or about-to-start engine with no
        // initialization begun shows preparation, a starting engine shows startup, and a connected
        // but unready engine shows readying. Every other case shows the explore overlay and counts
        // as ready, including a disconnected engine whose initialization has begun.
        if ((state == EngineState.DISCONNECTED || state == EngineState.ABOUT_TO_BE_STARTED)
                && !EngineService.getEngine().hasEngineHasBegunInitialization()) {
            showEnginePrep(coverFlow);
        } else if (state == EngineState.STARTING) {
            showEngineStarting(coverFlow);
        } else if (state == EngineState.CONNECTED && EngineService.getEngine().isReady() == false) {
            showEngineGettingReady(coverFlow);
        } else {
            showExploreAll(coverFlow);
            isReady = true;
        }

        if (!isReady) {
            // Until ready, engine state changes update the overlay on the UI thread. isReady is
            // checked before queuing and again inside the queued task, because another path may
            // have switched to the explore overlay in between.
            EngineService.getEngine().addEngineStateHandler((newState) -> {
                if (isReady) {
                    return;
                }
                Display.getDefault().asyncExec(() -> {
                    if (isReady) {
                        return;
                    }
                    if (newState == EngineState.STARTING) {
                        // started...but not setup yet...waiting..
                        showEngineStarting(coverFlow);
                    } else {
                        // A connected engine that has not reached ready shows the readying
                        // overlay; any state other than starting or connected ends the wait with
                        // the explore overlay.
                        if (newState == EngineState.CONNECTED && isReady == false) {
                            // connected, but language services are still initializing
                            showEngineGettingReady(coverFlow);
                        } else {
                            if (newState == EngineState.CONNECTED) {
                                // ignore
                            } else {
                                isReady = true;
                                System.out.println(state);
                                showExploreAll(coverFlow);
                            }
                        }
                    }
                });
            });
            // Readiness reported by the service also ends the wait. Whichever path first sets
            // isReady shows the explore overlay, and the other then returns early.
            CodeService.getService().runWhenReady(() -> {
                if (isReady) {
                    return;
                }
                isReady = true;
                Display.getDefault().asyncExec(() -> showExploreAll(coverFlow));
            });
        }

        StackLayout stackLayout = new StackLayout();
        Composite contentArea = UIHelper.getInstance().createComposite(content, SWT.NONE, background);
        contentArea.setLayout(stackLayout);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(false, true).applyTo(contentArea);

        // Every entry's detail control is built and measured first, so init receives the largest
        // width and height across all of them; sizes 300x200 and 250x260 give 300x260.
        Point maxSize = new Point(0, 0);
        for (Shape next : config.shapes) {
            Control c = ((Content) next).createOrGetContent(contentArea);
            Point p = c.computeSize(-1, -1);
            maxSize.x = Math.max(p.x, maxSize.x);
            maxSize.y = Math.max(p.y, maxSize.y);
        }
        for (Shape next : config.shapes) {
            ((Content) next).init(this, maxSize);

        }
        // Starts on the middle entry: 15 / 2 = 7, the welcome entry, which no swap in
        // prepareContent moves.
        stackLayout.topControl = ((Content) config.shapes[config.shapes.length / 2])
                .createOrGetContent(contentArea);

        // When the carousel reports a shape, that shape's detail control becomes the top of the
        // stack and the area is laid out again. The first such event after a first open records
        // the explore metric once and clears firstClose.
        coverFlow.addShapeListener(event -> {
            stackLayout.topControl = ((Content) event.getShape()).createOrGetContent(contentArea);
            contentArea.layout();

            if (firstExplore) {
                CodeMetricsProvider.record(CodeMetricsProvider.CodeMetricAction.VISUAL$FLOW$FIRST$EXPLORE);
                firstExplore = false;
                firstClose = false;
            }
        });
        return content;
    }

    /**
     * This overlay's action opens the content container's search page; the engine overlays below
     * pass no action.
     */
    private void showExploreAll(FlowCanvas coverFlow) {
        coverFlow.setOverlay(
                WebIcon.lookupByID("fontawesome:search", false).createImage(IconColor.blue, 16),
                "Explore", "Explore all content available including tutorials,\nlearning center articles, and more.",
                () -> {
                    contentContainer.showPage("search");
                });
    }

    private void showEnginePrep(FlowCanvas coverFlow) {
        coverFlow.setOverlay(WebIcon.lookupByID("ionicons:ios-gear", false).createImage(IconColor.blue, 16),
                "Preparing Engine",
                "The CodeMix Engine is being prepared to unlock\nan enhanced editing experience with CodeMix.", null);
    }

    private void showEngineStarting(FlowCanvas coverFlow) {
        coverFlow.setOverlay(
                WebIcon.lookupByID("ionicons:ios-gear", false).createImage(IconColor.orange, 16),
                "Starting Engine",
                "The CodeMix Engine is starting up and getting ready\nfor awesome applications to be developed!", null);
    }

    private void showEngineGettingReady(FlowCanvas coverFlow) {
        coverFlow.setOverlay(
                WebIcon.lookupByID("ionicons:android-checkmark-circle", false).createImage(IconColor.orange, 16),
                "Readying Engine", "The CodeMix Engine is connected and is\ninitializing key languge services.", null);
    }

    @Override
    protected void dispose() {
        if (firstClose) {
            CodeMetricsProvider.record(CodeMetricsProvider.CodeMetricAction.VISUAL$FLOW$FIRST$CLOSE);
            firstClose = false;
        }
    }

    @Override
    public int calculateBaselineSize(Dimension surfaceSize, boolean rapidMode) {
        int widthBasedSize = (int) Math.min(rapidMode ? 800 : 1600, surfaceSize.width * 1.0);
        int heightBasedSize = (int) Math.min(rapidMode ? 800 : 1600, surfaceSize.height * 4.5);
        return Math.min(widthBasedSize, heightBasedSize);
    }

    private void prepareContent(Configuration config) {
        // Array order is carousel order; index 7, the middle of 15, holds the welcome entry shown
        // first.
        config.shapes = new Content[15];

        try {
            config.shapes[0] = new LinkContent(
                    "Forums-coverflow.png",
                    "https://www.vendor.example/forums/topics/codemix/",
                    "CodeMix's Forums",
                    "Looking for a bit of help with CodeMix? Got a great idea to share? Head over to the forums!",
                    "Open Forums");

            config.shapes[1] = new CourseContent(
                    "AngularSpring-coverflow.png",
                    tutorialMetadata,
                    "angular201",
                    "Connect Angular to Spring",
                    "See how to connect an Angular application to a webservice exposed by a Spring Boot backend.",
                    "15 minutes");

            // An anonymous entry whose action opens a workbench view by id in the active page; a
            // failure to open is logged, and the returned string is the action's label.
            config.shapes[2] = new StandardContent(
                    "LiveChat-coverflow.png",
                    "CodeMix's Live Chat",
                    "Need help with CodeMix? Want to just say Hi? With Live Chat, connect directly to CodeMix developers.",
                    "Open Live Chat",
                    "ionicons:ios-chatbubble",
                    IconColor.green,
                    new StandardContent.Field("Type", "CodeMix Action")) {

                @Override
                public String invokeActionHandler() {
                    try {
                        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                                .showView("com.privavik.eclipse.code.livechat.ui.views.LiveChatView");
                    } catch (PartInitException e) {
                        CodeUI.getDefault().log(e);
                    }
                    return "Open Live Chat";
                }

            };

            config.shapes[3] = new CourseContent(
                    "ReactNativeStart-coverflow.png",
                    tutorialMetadata,
                    "react102",
                    "React Native Quick Start",
                    "See how to quickly create a React Native application including how to use required tools.",
                    "5 minutes");

            config.shapes[4] = new LinkContent(
                    "LearningCenter-coverflow.png",
                    "https://www.vendor.example/products/codemix/learning-center/",
                    "Learning Center",
                    "Explore all the powerful features of CodeMix including details on how to use one of the many technologies supported.",
                    "Open Documentation");

            config.shapes[5] = new CourseContent(
                    "AngularStart-coverflow.png",
                    tutorialMetadata,
                    "angular101",
                    "Angular Quick Start",
                    "See how to quickly create an Angular application including consuming and rendering data from a web service.",
                    "5 minutes");

            config.shapes[6] = new CourseContent(
                    "HTMLcss2-coverflow.png",
                    tutorialMetadata,
                    "tricks101",
                    "Tips and Tricks",
                    "Learn powerful features to speed up coding in HTML, CSS and JavaScript.",
                    "5 minutes");

            config.shapes[7] = new WelcomeContent("CodeMixWelcome-coverflow.png");

            config.shapes[8] = new CourseContent(
                    "VueStart-coverflow.png",
                    tutorialMetadata,
                    "vue101",
                    "Vue.js Quick Start",
                    "See how to quickly create a Vue.js application including consuming and rendering data from a web service.",
                    "5 minutes");

            config.shapes[9] = new LinkContent(
                    "CMdifferences-coverflow.png",
                    "https://www.vendor.example/docs/setup/codemix-differences/",
                    "Key CodeMix Differences",
                    "Take a moment to explore key differences of how CodeMix works vs. regular Eclipse plugins.",
                    "Open Differences");

            config.shapes[10] = new CourseContent(
                    "ReactStart-coverflow.png",
                    tutorialMetadata,
                    "react101",
                    "React Quick Start",
                    "See how to quickly create a React application including consuming and rendering content from a web service.",
                    "5 minutes");

            config.shapes[11] = new LinkContent(
                    "UsingValidation-coverflow.png",
                    "https://www.vendor.example/docs/assembly/build-pipelines/",
                    "Build and Validation",
                    "Get the most out of CodeMix by leveraging powerful build and validation features.",
                    "Open Overview");

            config.shapes[12] = new CourseContent(
                    "TSStart-coverflow.png",
                    tutorialMetadata,
                    "typescript101",
                    "TypeScript Quick Start",
                    "Learn the basics of developing with TypeScript including key CLIs and configuration files.",
                    "5 minutes");

            config.shapes[13] = new CourseContent(
                    "NodeStart-coverflow.png",
                    tutorialMetadata,
                    "node101",
                    "Node.js Quick Start",
                    "Learn the basics of developing with Node.js including key command line tools.",
                    "5 minutes");

            config.shapes[14] = new RecommendedContent("GoodReads-coverflow.png", tutorialMetadata);

        } catch (IOException ioe) {
            // Any image that fails to load aborts panel creation with an unchecked exception.
            throw new RuntimeException("Unable to load : " + ioe);
        }
        // set up focused technologies
        Set<String> focusedTechnologies = PrivavikProduct.getCurrentProduct().getFocusedTechnologies();
        // Entries are reordered only when the product focuses on exactly one technology, matched
        // by lowercase prefix. Each matching branch moves that quick start into index 8, right
        // after the welcome entry.
        if (focusedTechnologies.size() == 1) {
            String focusedTechnology = focusedTechnologies.iterator().next().toLowerCase();
            if (focusedTechnology.startsWith("angular")) {
                swap(config.shapes, 5, 8);
            } else if (focusedTechnology.startsWith("react")) {
                swap(config.shapes, 10, 8);
            } else if (focusedTechnology.startsWith("node")) {
                // Node.js takes two swaps: Angular and Vue.js first trade places, then Node.js
                // takes index 8. The result is Vue.js at 5, Node.js at 8 and Angular at 13.
                swap(config.shapes, 5, 8);
                swap(config.shapes, 13, 8);
            } else if (focusedTechnology.startsWith("typescript")) {
                swap(config.shapes, 12, 8);
            }
        }

        // The background is given to every entry here, before createContent builds any detail
        // control.
        for (Shape next : config.shapes) {
            ((Content) next).background = background;
        }
    }

    /**
     * Exchanges two array slots in place; when i equals j nothing changes.
     */
    private void swap(Shape[] shapes, int i, int j) {
        Shape holding = shapes[i];
        shapes[i] = shapes[j];
        shapes[j] = holding;
    }

    @Override
    public void setTutorialMetadata(CompletableFuture<TutorialsMetadata> metadata) {
        this.tutorialMetadata = metadata;
    }

}
