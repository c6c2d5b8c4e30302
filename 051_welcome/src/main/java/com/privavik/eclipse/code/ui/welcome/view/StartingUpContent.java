/*
 * Shows a welcome-view page that tracks engine startup with a stepped progress bar and explanatory
 * text, and swaps to an error panel with a live-chat link if the engine disconnects after
 * initialization has begun. The constructor registers for engine state events and asks CodeService
 * to switch pages once ready, while createContent builds a StackLayout whose top control is either
 * the progress panel or the error panel. onEngineStateChange records the state on the UI thread,
 * and a self-rescheduling RefreshJob reads that shared state every 50 ms to advance the simulated
 * step progress and update the labels. switchToContent sets the static finished flag and shows the
 * next page at most once.
 */
package com.privavik.eclipse.code.ui.welcome.view;

import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.api.EngineState;
import com.privavik.eclipse.code.core.engine.api.IEngineStateHandler;
import com.privavik.eclipse.code.ui.CodeService;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.webicons.IconDefinition;
import com.privavik.eclipse.code.webicons.IconImageDescriptor;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

public class StartingUpContent extends AbstractContent implements IEngineStateHandler, IContentDisposeAfterShow {

    public static final String ID = "startup";
    
    /**
     * Static, so it is shared by every instance: once any instance has switched away, later
     * instances never switch again and their RefreshJob draws every step as complete.
     */
    private static boolean finished = false; 
    private VisualProgress progress;
    /**
     * extract, start and done are advanced by RefreshJob; ready is complete from creation.
     */
    private VisualStep extract;
    private VisualStep start;
    private VisualStep ready;
    private VisualStep done;
    private Label title;
    private Label description;
    /**
     * Set in the constructor, then changed only to STARTING or CONNECTED by onEngineStateChange,
     * and polled by RefreshJob.
     */
    private EngineState state = EngineState.STARTING;
    private CodeMixWelcomeView view;
    private Composite container;
    private StackLayout stackLayout;
    private Composite errorComposite;
    private Label errorMessageLabel;
    private Image errorIcon;
    private Label imgLabel;
    private Composite errorContainer;
    private Composite progressContainer;
    /**
     * Remembers whether adjustSize last hid the description, so the panel is relaid out only when
     * that flips.
     */
    protected boolean descriptionHidden;
    
    public StartingUpContent(ContentContainer contentContainer, CodeMixWelcomeView view) {
        super(contentContainer);
        this.view = view;
        // Registering before reading the current state means any later transition still reaches
        // onEngineStateChange.
        EngineService.getEngine().addEngineStateHandler(this);
        state = EngineService.getEngine().getCurrentState();
        // A disconnected or not-yet-started engine that has not begun initialization is shown as
        // STARTING, so the page opens on the progress panel rather than on the error path.
        if ((state == EngineState.DISCONNECTED || state == EngineState.ABOUT_TO_BE_STARTED)
                && !EngineService.getEngine().hasEngineHasBegunInitialization()) {
            state = EngineState.STARTING;
        }
        
        // runWhenReady covers readiness that comes later and the asyncExec below covers an engine
        // that is ready already; the finished flag keeps both from switching twice.
        CodeService.getService().runWhenReady(() -> switchToContent());
        // switch right away if the engine is already ready
        Display.getDefault().asyncExec(() -> {
           if (EngineService.getEngine().isReady()) {
               switchToContent();
           } 
        });
    }

    @Override
    protected Control createContent(Composite parent) {
        container = new Composite(parent, SWT.NONE);
        container.setData("skip.css.background", "true");
        container.setBackground(background);
        GridLayoutFactory.fillDefaults().margins(0,0).applyTo(container);
        
        stackLayout = new StackLayout();
        stackLayout.marginHeight = 0;
        stackLayout.marginWidth = 0;
        // The StackLayout shows only topControl, which is swapped between progressContainer and
        // errorContainer.
        container.setLayout(stackLayout);

        progressContainer = new Composite(container, SWT.NONE);
        GridLayoutFactory.fillDefaults().margins(0,0).spacing(0,10).applyTo(progressContainer);
        GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).applyTo(progressContainer);
        stackLayout.topControl = progressContainer;

        // Create steps
        ready = new VisualStep("Let's go!");
        ready.done = true;
        extract = new VisualStep("Extracting");
        extract.subtext = "(1-time)";
        start = new VisualStep("Starting");
        done = new VisualStep("Code!");
        // Steps are drawn in the order given: ready, extract, start, done.
        progress = new VisualProgress(progressContainer, ready, extract, start, done);
        GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.END).grab(true, true).applyTo(progress);

        // create notes
        Composite notes = new Composite(progressContainer, SWT.NONE);
        GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.BEGINNING).grab(true, true).applyTo(notes);
        GridLayoutFactory.fillDefaults().margins(0,0).applyTo(notes);
        
        title = new Label(notes, SWT.CENTER);
        GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, true).applyTo(title);
        title.setText("Writing Bits and Bytes!");
        title.setFont(UIHelper.getInstance().getNormalFont());
        
        description = new Label(notes, SWT.WRAP|SWT.CENTER);
        // Wrap width is 1.2 times the progress bar's preferred width; a 400 px bar gives a 480 px
        // description.
        int width = (int)(progress.computeSize(-1,-1).x * 1.2);
        GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, true).hint(width, -1).applyTo(description);
        description.setText("CodeMix uses a Node-based Engine to provide all sorts of cool language services. " +
                "Downside? Lots of small files! Give us a moment while we extract the Engine. Thankfully " +
                "this just needs to run once per major update.");
        
        errorContainer = new Composite(container, SWT.NONE);
        errorContainer.setBackground(background);
        errorContainer.setData("skip.css.background", "true");
        GridLayoutFactory.fillDefaults().margins(0,0).applyTo(errorContainer);
        GridDataFactory.fillDefaults().grab(true, false).align(SWT.CENTER, SWT.CENTER).applyTo(errorContainer);
        errorComposite = new Composite(errorContainer, SWT.NONE);
        errorComposite.setBackground(background);
        errorComposite.setData("skip.css.background", "true");
        GridLayoutFactory.fillDefaults().numColumns(2).margins(0,0).spacing(5,3).applyTo(errorComposite);
        GridDataFactory.fillDefaults().grab(true, true).align(SWT.CENTER, SWT.CENTER).applyTo(errorComposite);
        
        // getErrorIcon may return null, in which case the label shows no image.
        errorIcon = getErrorIcon();
        imgLabel = new Label(errorComposite, SWT.NONE);
        imgLabel.setImage(errorIcon);
        GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).applyTo(imgLabel);
        
        errorMessageLabel = new Label(errorComposite, SWT.WRAP);
        errorMessageLabel.setFont(UIHelper.getInstance().getEditorStatusBarFont());
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(
                errorMessageLabel);
        
        Link liveChatLink = new Link(errorComposite, SWT.NONE);
        liveChatLink.setFont(UIHelper.getInstance().getLinkFont());
        liveChatLink.setText("<a>Open Live Chat</a>");
        GridDataFactory.fillDefaults().grab(false, false).span(2, 1).align(SWT.CENTER, SWT.CENTER).applyTo(
                liveChatLink);
        // Opens the live chat view by its ID in the active page; a failure to open it is only
        // logged.
        liveChatLink.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                try {
                    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                            .showView("com.privavik.eclipse.code.livechat.ui.views.LiveChatView");
                } catch (PartInitException ex) {
                    CodeUI.getDefault().log(ex);
                }
            }
        });
        
        // Each resize rechecks whether there is room for the description.
        progressContainer.addControlListener(new ControlListener() {
            @Override
            public void controlResized(ControlEvent e) {
                adjustSize();
            }
            
            @Override
            public void controlMoved(ControlEvent e) {
            }
        });
        // Runs once after creation as well, because the first real size is known only after
        // layout.
        progressContainer.getDisplay().asyncExec(() -> adjustSize());
        
        // Starts the polling loop that drives the progress animation.
        new RefreshJob().schedule();
        return container;
    }
    
    /**
     * Below 180 px of height the description is hidden and excluded from the grid, so it takes no
     * space, and spacing drops to 5; otherwise it is shown with spacing 10. For example, 150 px
     * hides it and 200 px shows it.
     */
    private void adjustSize() {
        if (progressContainer.isDisposed()) {
            return;
        }
        Point containerSize = progressContainer.getSize();
        boolean wasHidden = descriptionHidden;
        if (containerSize.y < 180) {
            ((GridLayout) progressContainer.getLayout()).verticalSpacing = 5;
            ((GridData) description.getLayoutData()).exclude = true;
            description.setVisible(false);
            descriptionHidden = true;
        } else {
            ((GridLayout) progressContainer.getLayout()).verticalSpacing = 10;
            ((GridData) description.getLayoutData()).exclude = false;
            description.setVisible(true);
            descriptionHidden = false;
        }
        // A full relayout is done only when visibility changes; other resizes keep the layout that
        // is already in place.
        if (wasHidden != descriptionHidden) {
            progressContainer.layout(true, true);
        }
    }
    
    /**
     * Builds a 32x32 red warning icon from a definition map. Any failure is logged and null is
     * returned; a created image is disposed in dispose().
     */
    private Image getErrorIcon() {
        Map<String, Object> defMap = new HashMap<String, Object>();
        defMap.put("color", "red");
        defMap.put("fill", "white");
        defMap.put("icon", "ionicons:android-warning");
        defMap.put("size", "32x32");
        defMap.put("type", "standard");
        
        try {
            IconDefinition def = IconDefinition.fromJSONMap(defMap);
            return new IconImageDescriptor(def).createImage();
        } catch (Exception e) {
            CodeUI.getDefault().log(e);
        }
        return null;
    }

    @Override
    protected void dispose() {
        // Unregisters the handler so the engine stops calling into a disposed page, then releases
        // the icon if it exists.
        EngineService.getEngine().removeEngineStateHandler(this);
        if (errorIcon != null && !errorIcon.isDisposed()) {
            errorIcon.dispose();
        }
    }
    
    
    @Override
    public void onEngineStateChange(EngineState state) {
        Display.getDefault().asyncExec(() -> {
            switch (state) {
            case STARTING:
            case CONNECTED:
                this.state = state;
                stackLayout.topControl = progressContainer;
                container.layout(true);
                break;
            case DISCONNECTED:
                if (EngineService.getEngine().hasEngineHasBegunInitialization()) {
                    displayError("The CodeMix Engine could not connect. Need help? Talk to one of our developers live!");
                }
                break;
            default:
                break;
            }
        });
    }
    
    /**
     * The message label's width hint is the container's preferred width minus the icon width, so
     * the text wraps beside the icon; a 500 px container and a 32 px icon give 468.
     */
    private void displayError(String message) {
        Display.getDefault().asyncExec(() -> {
            Point size = container.computeSize(-1, -1);
            ((GridData)errorMessageLabel.getLayoutData()).widthHint = size.x - imgLabel.getSize().x;
            errorMessageLabel.setText(message);
            stackLayout.topControl = errorContainer;
            container.layout(true, true);
        });
    }
    
    /**
     * The first check only avoids queueing needless work; the second check runs on the UI thread
     * and is decisive, because two calls can both pass the first before either sets the flag. It
     * then shows "search" when the tutorial is offered, otherwise "overview", and stops listening
     * to the engine.
     */
    private void switchToContent() {
        if (finished) {
            return;
        }
        Display.getDefault().asyncExec(() -> {
            if (!finished) {
                finished = true;
                contentContainer.showPage(view.isTutorialOffered() ? "search" : "overview");
                EngineService.getEngine().removeEngineStateHandler(this);
            }
        });        
    }
    
    /**
     * Only STARTING and CONNECTED have texts; any other state keeps the text already shown.
     */
    private void updateLabels() {
        if (this.state == EngineState.STARTING) {
            this.title.setText("Starting the Engine!");
            this.description.setText("The CodeMix engine is starting up now getting ready to service an array of language smarts, " + 
                    "like a language server on steriods. It won't be long now.");
        }
        if (this.state == EngineState.CONNECTED) {
            this.title.setText("Readying the Engine");
            this.description.setText("The final steps to use CodeMix are being completed including starting " + 
                    "up Code extensions and preparing language services for your code.");
        }
    }
    
    /**
     * System UIJob that runs on the UI thread, so it touches widgets directly and reschedules
     * itself every 50 ms until the page is finished or disposed.
     */
    private class RefreshJob extends UIJob {
        
        /**
         * Starts as null, so the first run always sets the labels.
         */
        private EngineState lastState;

        RefreshJob() {
            super("Monitor startup");
            setSystem(true);
        }

        @Override
        public IStatus runInUIThread(IProgressMonitor monitor) {
            // Returning without rescheduling ends the loop once the page is gone.
            if (container.isDisposed()) {
                return Status.OK_STATUS;
            }
            // When finished, every step is filled, no further run is scheduled, and the redraw
            // below is the last one.
            if (finished) {
                extract.done = true;
                extract.progress = 1.0;
                start.done = true;
                start.progress = 1.0;
                done.done = true;
                done.progress = 1.0;
            } else {
                if (this.lastState != state) {
                    lastState = state;
                    updateLabels();
                }
                // STARTING fills extract and slowly fills start; CONNECTED fills both and slowly
                // fills done.
                switch (state) {
                    case STARTING:
                        extract.done = true;
                        extract.progress = 1.0;
                        simulateProgress(start, 0.03);
                        break;
                    case CONNECTED:
                        extract.done = true;
                        extract.progress = 1.0;
                        start.done = true;
                        start.progress = 1.0;
                        simulateProgress(done, 0.07);
                        break;                                    
                    default:
                        // Any other stored state is passed through onEngineStateChange on each
                        // tick, which for DISCONNECTED shows the error panel again.
                        onEngineStateChange(state);
                        break;
                }
                // refresh again later
                schedule(50);
            }
            progress.redraw();
            return Status.OK_STATUS;
        }

        /**
         * Moves the step by a fixed fraction of the gap left to 1.0, so it slows down and never
         * reaches 1.0 by itself. With increment 0.03 from 0 the progress goes 0.03, then 0.0591,
         * then about 0.0873.
         */
        private void simulateProgress(VisualStep step, double increment) {
            double remaining = 1d - step.progress;
            step.progress = step.progress + remaining * increment;
        }
    }

}
