/*
 * Builds a workbench view that lets the user pick a tutorial from a list and then step through it.
 * A stack layout holds three pages: the tutorial list, the tutorial page (steps table, step text
 * rendered from markdown, navigation, and feedback area), and a page shown when CodeCore is
 * disabled. The view registers itself with TutorialController as a listener; tutorialChanged and
 * stepChanged post their work to the UI thread, fill the steps table and render the text.
 * Navigation and table clicks go back to the controller through requestSwitchToStep, which can
 * refuse with ExitConditionNotMet. The shared fields tutorial and currentStep drive the row icons,
 * the fading of unreachable steps and which navigation controls are enabled, so createPartControl
 * must have built the widgets before any callback is handled.
 */
package com.privavik.eclipse.tutorial.ui;

import com.privavik.eclipse.code.ui.editor.actions.MarkdownToStyledText;
import com.privavik.eclipse.code.common.util.PlatformUIUtil;
import com.privavik.eclipse.code.common.util.PlatformUtil;
import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.webicons.IconColor;
import com.privavik.eclipse.code.webicons.WebIcon;
import com.privavik.eclipse.intro.popups.service.ControlPopupTarget;
import com.privavik.eclipse.intro.popups.service.PopupService;
import com.privavik.eclipse.intro.popups.service.UpAndLeftPopupLayout;
import com.privavik.eclipse.tutorial.core.TutorialCore;
import com.privavik.eclipse.tutorial.core.model.ExitConditionNotMet;
import com.privavik.eclipse.tutorial.core.model.ITutorialListener;
import com.privavik.eclipse.tutorial.core.model.ITutorialRequirement;
import com.privavik.eclipse.tutorial.core.model.ITutorialRequirementWithHandler;
import com.privavik.eclipse.tutorial.core.model.Tutorial;
import com.privavik.eclipse.tutorial.core.model.TutorialController;
import com.privavik.eclipse.tutorial.core.model.TutorialReference;
import com.privavik.eclipse.tutorial.core.model.TutorialStep;
import org.eclipse.jface.layout.PixelConverter;
import com.privavik.eclipse.tutorial.ui.util.ThemeUtil;

import java.io.File;
import java.text.DateFormat;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.OwnerDrawLabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.keys.IBindingService;
import org.eclipse.ui.part.ViewPart;
import org.osgi.service.prefs.BackingStoreException;

public class TutorialView extends ViewPart implements ITutorialListener {

	/**
	 * ID under which forwardLinkLabel is registered as a popup target in createNavigationControls;
	 * stepChanged passes it to showPopup so the hint points at the "Next" link.
	 */
	private static final String TUTORIALVIEW_NEXT_TARGETID = "tutorialview.next";

    /**
     * Popup ID for the "next" hint. While it has not been acknowledged, the view registers the
     * target and part listener and shows the popup on every step change; once acknowledged, none
     * of that happens.
     */
    private static final String TUTORIALVIEW_NAVIGATION_NEXT_POPUPID = "tutorialview.navigation.next";
	
    /**
     * Width of the left steps column in character widths. createTutorialPage converts it to
     * tabsWidthInPixels, which also sets the thresholds for hiding that column on resize.
     */
    private static final int TABS_WIDTH = 30;
    /**
     * Horizontal indent between navigation controls; twice this value is the fixed top offset of
     * the navigation overlay in the content layout.
     */
    private static final int NAV_MARGIN = 4;
	public static final int ROW_MARGIN = 5;
	protected static final int CONTENT_MARGIN = 5;

	/**
	 * The ID of the view as specified by the extension.
	 */
	public static final String VIEW_ID = "com.privavik.eclipse.tutorial.view";

	protected File tutorialDirectory;

	private Composite tutorialMainComp;

	private TableViewer stepsViewer;

	private Color background;

	private Composite tutorialRightContainer;

	/**
	 * Assigned by tutorialChanged on the calling thread, before the UI work is posted;
	 * displayTutorial reads it for the title.
	 */
	protected Tutorial tutorial;

	/**
	 * Null until the first stepChanged runnable runs on the UI thread. The label providers,
	 * getImageFor, the selection listener and updateNavigationControls all read it. The navigation
	 * link handlers dereference it, so they assume a step has already been shown.
	 */
	protected TutorialStep currentStep;

	private StyledText text;

	private Image backImage;

	private Image forwardImage;

	private Label stepsCountLabel;

	private ImageHyperlink backLink;

	private ImageHyperlink forwardLink;

	private Hyperlink forwardLinkLabel;

	private Composite tutorialsHomeComposite;

	/**
	 * Pixel width of TABS_WIDTH characters in the table composite's font; it sizes the steps table
	 * and the title label and sets the resize thresholds (3x and 3.2x) for hiding the column.
	 */
	private int tabsWidthInPixels;

	/**
	 * Dismisses the "next" popup once this view stops being visible, or once another visible view
	 * is activated. It is added only while the popup is unacknowledged, and dismissPopup removes
	 * it.
	 */
	private final class ViewActiveListener implements IPartListener {
        
	    @Override
        public void partOpened(IWorkbenchPart part) {
            // do nothing
        }
        
        @Override
        public void partDeactivated(IWorkbenchPart part) {
            // When this view loses activation but stays visible (for example, focus moves to an
            // editor beside it), the popup is kept; it is dismissed only if the view is hidden.
            if (part instanceof ViewPart
                    && VIEW_ID.equals(part.getSite().getId())) {
                if (! part.getSite().getPage().isPartVisible(part)) {
                    dismissPopup();
                }
            }
        }
        
        @Override
        public void partClosed(IWorkbenchPart part) {
            // do nothing
        }
        
        @Override
        public void partBroughtToTop(IWorkbenchPart part) {
            // do nothing
        }
        
        @Override
        public void partActivated(IWorkbenchPart part) {
            // Activation of any other visible view part counts as leaving the tutorial, so the
            // hint is dismissed.
            if (part instanceof ViewPart
                    && ! VIEW_ID.equals(part.getSite().getId())) {
                if (part.getSite().getPage().isPartVisible(part)) {
                    dismissPopup();
                }
            }
        }
    }

    /**
     * Owner-draws each step row as a 12 px status icon from getImageFor followed by the step
     * label. Steps that are further ahead than the user may jump to are drawn at reduced alpha.
     */
    public class TutorialStepsLabelProvider extends OwnerDrawLabelProvider {

		private static final String SAMPLING_TEXT = "Flerg";

		@Override
		protected void measure(Event event, Object element) {
			event.gc.setFont(UIHelper.getInstance().getPopupMessageFont());
			// Row size comes from a fixed sample string, not from the label, so all rows get the
			// same height. For a 14 px text height: height = max(14 + 6, 18) = 20, width = sample
			// width + 40 + 21.
			Point textExtent = event.gc.textExtent(SAMPLING_TEXT);
			event.height = Math.max(textExtent.y + 6, 18);
			event.width = textExtent.x + 24 + 16
					+ (int) (textExtent.y * 1.5);
		}

		@Override
		protected void paint(Event event, Object element) {
			TutorialStep step = (TutorialStep) element;
			event.gc.setFont(UIHelper.getInstance().getPopupMessageFont());
			Point textExtent = event.gc.textExtent(SAMPLING_TEXT);
			// Clamped to at least 1, so a tutorial with nothing completed (reported as -1) behaves
			// as if step 1 were the baseline.
			int lastCompleted = Math.max(1, step.getTutorial()
					.getLastCompletedStep());
			// steps beyond the next reachable one are drawn faded
			if (currentStep != null
					&& currentStep.getStepNumber() >= (lastCompleted + 1)) {
				// Example with lastCompleted 3: if the current step is 4 or later, steps 6 and up
				// are faded; if the current step is earlier (for example revisiting step 2), steps
				// 5 and up are faded.
				if (step.getStepNumber() > (lastCompleted + 2)) {
					event.gc.setAlpha(100);
				}
			} else if (step.getStepNumber() > (lastCompleted + 1)) {
				event.gc.setAlpha(100);
			}
			// Icon at x + 12, centred vertically as (height - 12) / 2 for the 12 px icon. The text
			// starts 16 px further on, at x + 28, which leaves room for the icon.
			event.gc.drawImage(
					getImageFor(step),
					event.x + 12, event.y
							+ (event.height - 12) / 2);
			event.gc.drawText(step.getLabel(), event.x + 12 + 16,
					event.y + (event.height - textExtent.y)
					/ 2, true);
		}

		@Override
		protected void erase(Event event, Object element) {
			// nothing: we're perfect
		}
	}

	/**
	 * Draws each tutorial list row: a status icon (not started, in progress, completed), the
	 * title, and, when it fits, a relative "added/started" time right-aligned in the table.
	 */
	public class TutorialLabelProvider extends OwnerDrawLabelProvider {

		private static final String SAMPLING_TEXT = "Flerg";

		/**
		 * Created lazily in the first measure call because their size follows the measured font
		 * height; all three are created and disposed together.
		 */
		private Image tutorialNotDone;
		private Image tutorialActive;
		private Image tutorialDone;

		private int imageIndent;

		@Override
		public void dispose() {
			// Checking one image is enough because measure always creates all three in the same
			// block.
			if (tutorialNotDone != null) {
				tutorialNotDone.dispose();
				tutorialActive.dispose();
				tutorialDone.dispose();
			}
			super.dispose();
		}

		@Override
		protected void measure(Event event, Object element) {
			if (element == null) {
				return;
			}
			TutorialReference tutorial = (TutorialReference) element;
			event.gc.setFont(UIHelper.getInstance().getIncreasedFont());
			Point textExtent = event.gc.textExtent(tutorial.getTitle());
			// The size is fixed by the first title that is measured; later rows reuse the same
			// images whatever their own text height.
			if (tutorialNotDone == null) {
				tutorialNotDone = WebIcon.lookupByID("fontawesome:circle-o",
						true).createImage(IconColor.green, textExtent.y);
				tutorialActive = WebIcon.lookupByID(
						"fontawesome:play-circle-o", true).createImage(
						IconColor.green, textExtent.y);
				tutorialDone = WebIcon.lookupByID("fontawesome:check-circle",
						true).createImage(IconColor.blue, textExtent.y);
			}
			event.height = textExtent.y + 6;
			// Stored in a field because paint uses it to place the title, so paint relies on
			// measure having run first. For a 20 px text height the indent is 26 px and the row is
			// 26 px high.
			this.imageIndent = (int) ((textExtent.y) * 1.3);
			event.width = ROW_MARGIN + CONTENT_MARGIN + imageIndent
					+ textExtent.x;
			// now extend the repaint area to accommodate the image/width switch
			event.setBounds(new Rectangle(event.x, event.y, event.width,
					event.height));
		}

		@Override
		protected void paint(Event event, Object element) {
			TutorialReference tutorial = (TutorialReference) element;
			event.gc.setFont(UIHelper.getInstance().getIncreasedFont());
			// A last completed step of -1 marks a tutorial that has been added but not started.
			if (tutorial.getLastCompletedStep() == -1) { // not started
				event.gc.drawImage(tutorialNotDone, event.x + ROW_MARGIN,
						event.y + 3);
			} else if (tutorial.isCompleted()) { // finished?
				event.gc.drawImage(tutorialDone, event.x + ROW_MARGIN,
						event.y + 3);
			} else { // in progress
				event.gc.drawImage(tutorialActive, event.x + ROW_MARGIN,
						event.y + 3);
			}
			event.gc.drawText(tutorial.getTitle(), event.x + ROW_MARGIN
					+ imageIndent, event.y + 3,
					true);
			event.text = tutorial.getTitle();
			// Measured in the increased font before the font is switched below; the title width is
			// needed to work out how much room remains on the right.
			Point textExtentTitle = event.gc.textExtent(tutorial.getTitle());

			// now draw the time when we started
			String whenStarted = "completed";
			// Completed tutorials show just "completed". Others append an age computed from
			// getAddedOn, even for "started". Examples: 30 minutes gives "started 30 minutes ago";
			// 3 days gives "3 days ago"; 10 days gives a locale date; 1 minute or less gives "just
			// now".
			if (! tutorial.isCompleted()) {
				if (tutorial.getLastCompletedStep() == -1) { // not started
					whenStarted = "added ";
				} else {
					whenStarted = "started ";
				}
				// compute when
				long now = System.currentTimeMillis();
				long started = tutorial.getAddedOn().getTime();
				// toDays truncates, so 47 hours counts as 1 day ("1 day ago"). Under a day, a
				// 90-minute age gives hours_passed 1, which falls through to "90 minutes ago".
				int days_passed = (int) TimeUnit.MILLISECONDS.toDays(now - started);
				if (days_passed > 1) { // more than a day
					if (days_passed >= 7) { // more than a week?
						whenStarted += DateFormat.getDateInstance().format(tutorial.getAddedOn());
					} else {
						whenStarted += days_passed + " days ago";
					}
				} else if (days_passed == 1) { // one day
					whenStarted += "1 day ago";
				} else { // in the same day
					int hours_passed = (int) TimeUnit.MILLISECONDS.toHours(now - started);
					if (hours_passed > 1) { // more than an hour
						whenStarted += hours_passed + " hours ago";
					} else {
						int minutes_passed = (int) TimeUnit.MILLISECONDS
								.toMinutes(now - started);
						if (minutes_passed > 1) { // more than a minute
							whenStarted += minutes_passed + " minutes ago";
						} else { // now
							whenStarted += "just now";
						}
					}
				}
			}

			// if we have some space left draw on the right
			event.gc.setFont(UIHelper.getInstance().getNormalFont());
			Point textExtentWhen = event.gc.textExtent(whenStarted);
			// we paint from the right margin
			int width = tutorialsViewer.getTable().getClientArea().width;
			int available = width
					- 24 - imageIndent // label start
					- textExtentTitle.x // things we have drawn on the left
					;
			if (textExtentWhen.x < available) {
				event.gc.drawText(whenStarted, event.x + width // from the left
																// to right
						- textExtentWhen.x - 13, // and
												// backward
						event.y + (event.height - textExtentWhen.y) / 2, true);
			}
		}

		@Override
		protected void erase(Event event, Object element) {
			// nothing: we're perfect
		}
	}

	/**
	 * The three step icons are created when the view object is constructed, at the 12 px size that
	 * TutorialStepsLabelProvider's offsets assume, and are disposed unconditionally in dispose.
	 */
	private Image stepIconNotDone = WebIcon.lookupByID(
			"fontawesome:circle-o", true).createImage(IconColor.foreground,
			12);
	private Image stepIconCurrent = WebIcon.lookupByID(
			"fontawesome:play-circle-o", true).createImage(IconColor.green,
			12);
	private Image stepIconDone = WebIcon.lookupByID(
			"fontawesome:check-circle",
			true).createImage(IconColor.blue, 12);

	@SuppressWarnings("unused")
	private IBindingService bindingService = PlatformUI
			.getWorkbench().getAdapter(IBindingService.class);

	/**
	 * Parent of the list, tutorial and disabled pages; only the StackLayout's topControl is shown,
	 * and each display* method swaps it and relayouts.
	 */
	private Composite mainStackComposite;

	private StackLayout mainStackLayout;

	private Label tutorialTitleLabel;

	private Image bigBackImage;

	private TableViewer tutorialsViewer;

	private Composite leftTutorialComp;

	/**
	 * Created in createTutorialPage; dispose calls it without a null check, so that page must have
	 * been built.
	 */
	private TutorialContextMenuHandler contextMenuHandler;

	/**
	 * Holds the feedback area under the text. updateNavigationControls shows it and includes it in
	 * layout only on the last step.
	 */
	private Composite surveyComposite;
	
	private Composite disabledComposite;
	
	/**
	 * This is a callback that will allow us to create the viewer and
	 * initialize it.
	 */
	public void createPartControl(Composite parent) {
		// These images belong to the view and are released in dispose.
		bigBackImage = WebIcon.lookupByID("fontawesome:angle-double-left", true)
				.createImage(IconColor.blue, 12);
		backImage = WebIcon.lookupByID("ionicons:ios-arrow-back", false)
				.createImage(IconColor.blue, 12);
		forwardImage = WebIcon.lookupByID("ionicons:ios-arrow-forward", false)
				.createImage(IconColor.blue, 12);

		// The background comes from the theme color when ThemeUtil supplies one. Otherwise the
		// parent background is kept if it is dark, and white is used if not. Every widget below
		// receives this color together with the "skip.css.background" data flag.
		RGB bgRGB = ThemeUtil.getInstance().getBackgroundFromDevStyle();
		if (bgRGB != null) {
			background = new Color(parent.getDisplay(), bgRGB);
		} else {
			Color parentBackground = parent.getBackground();
			background = ThemeUtil.isDarkColor(parentBackground) ? parentBackground : parent.getDisplay().getSystemColor(SWT.COLOR_WHITE);
		}
		
		mainStackComposite = new Composite(parent, SWT.NONE);
        
		mainStackComposite.setData("skip.css.background", "true");
        mainStackComposite.setBackground(background);
        
        mainStackLayout = new StackLayout();
		mainStackComposite.setLayout(mainStackLayout);

		// All three pages are built up front so that switching pages is only a topControl change.
		// Which page shows first depends on whether CodeCore is enabled.
		createChooseTutorialPage();
		createTutorialPage();
		createCMDisabledPage();
		
		if (CodeCore.isEnabled()) {
		    displayChooseTutorial();
		} else {
		    displayDisabledPage();
		}
	}

    /**
     * Disabled page: a single link whose anchor asks the user to enable the core plugin and
     * restart.
     */
    private void createCMDisabledPage() {
        disabledComposite = new Composite(mainStackComposite, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(disabledComposite);
        disabledComposite.setData("skip.css.background", "true");
        disabledComposite.setBackground(background);
        GridLayoutFactory.fillDefaults().numColumns(1).spacing(CONTENT_MARGIN, CONTENT_MARGIN).margins(0, 0)
        .applyTo(disabledComposite);
        Link link = new Link(disabledComposite, SWT.NONE);
        link.setText("CodeMix is disabled. Please <a>enable it</a> to work with tutorials.");
        link.setData("skip.css.background", "true");
        link.setBackground(background);
        link.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                queryCodeMixEnable();
            }
        });
        GridDataFactory.swtDefaults().align(SWT.LEFT, SWT.END)
            .indent(ROW_MARGIN, ROW_MARGIN).applyTo(link);
    }

	/**
	 * Controller callbacks may come from any thread, so the refresh is posted to the display
	 * thread.
	 */
	public void tutorialsListChanged() {
		Display.getDefault().asyncExec(() -> tutorialsViewer.refresh());
	}

	private void queryCodeMixEnable() {
        // Only a "yes" answer changes anything: it enables the core plugin and then restarts the
        // workbench.
        boolean enable = MessageDialog.openQuestion(PlatformUIUtil.getActiveShell(), "Enable CodeMix?", "Currently CodeMix is disabled in this workspace. To continue working with tutorials, you'll need to re-enable CodeMix and restart IDE. Do this now?");
        if (enable) {
            CodeCore.getDefault().setEnabled(enable);
            PlatformUI.getWorkbench().restart(true);
        }
    }

    private void createChooseTutorialPage() {
		// The view is registered as a controller listener here, while the page is built; dispose
		// removes the registration.
		TutorialController.getInstance().addTutorialListener(this);
		tutorialsHomeComposite = new Composite(mainStackComposite, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(tutorialsHomeComposite);
		tutorialsHomeComposite.setData("skip.css.background", "true");
		tutorialsHomeComposite.setBackground(background);
		GridLayoutFactory.fillDefaults().numColumns(2).spacing(CONTENT_MARGIN, CONTENT_MARGIN).margins(0, 0)
        .applyTo(tutorialsHomeComposite);
		Label label = new Label(tutorialsHomeComposite, SWT.NONE);
		label.setText("Active CodeMix Tutorials");
		label.setData("skip.css.background", "true");
		label.setBackground(background);
		label.setFont(UIHelper.getInstance().getHeaderLabelFont());
		GridDataFactory.swtDefaults().align(SWT.LEFT, SWT.END)
			.indent(ROW_MARGIN, ROW_MARGIN).applyTo(label);
		Link link = new Link(tutorialsHomeComposite, SWT.NONE);
		link.setText("<a>Find more...</a>");
		link.setData("skip.css.background", "true");
		link.setBackground(background);
		link.addSelectionListener(new SelectionAdapter() {
		    
		    @Override
		    public void widgetSelected(SelectionEvent e) {
		        showCodeMixView();
		    }
		});
		GridDataFactory.swtDefaults().align(SWT.LEFT, SWT.END).applyTo(link);
		tutorialsViewer = new TableViewer(tutorialsHomeComposite, SWT.V_SCROLL);
		GridDataFactory.fillDefaults().grab(true, true).span(2, 1).applyTo(tutorialsViewer.getTable());
		tutorialsViewer.getTable().setData("skip.css.background", "true");
		tutorialsViewer.getTable().getParent().setData("skip.css.background", "true");
		tutorialsViewer.getTable().setBackground(background);
		// Opening a row (for example by double-click) shows that tutorial through the controller.
		// Failures are only logged.
		tutorialsViewer.addOpenListener(event -> {
		    ISelection selection = event.getSelection();
		    if (selection instanceof StructuredSelection) {
		        TutorialReference tutorial = (TutorialReference) ((StructuredSelection)selection).getFirstElement();
		        // A completed tutorial first asks whether to restart it. Only the first button
		        // (index 0) restarts; any other result, including closing the dialog, opens it
		        // view-only.
		        if (tutorial.isCompleted()) {
		            String message = "You have already completed this tutorial. Would you like to continue to view the finished tutorial or start from the beginning?\n\nRestarting a tutorial will recreate any associated projects.";
		            int response = new MessageDialog(tutorialsHomeComposite.getShell(), "Restart Tutorial?", null,
		                    message, MessageDialog.QUESTION, 0, new String[] { "Restart Tutorial", "View Only" }).open();
		            if (response == 0) {
		                // Restarting runs as a user job off the UI thread. Progress removal and
		                // showing are caught separately, so a failed reset still tries to show the
		                // tutorial. The job reports OK either way, and errors are only logged.
		                Job job = new Job("Restarting Tutorial") {
		                    @Override
		                    protected IStatus run(IProgressMonitor monitor) {
		                        try {
		                            TutorialController.getInstance().removeTutorialProgress(tutorial, new CloseEditorHelper(), monitor);
		                        } catch (Exception e) {
		                            TutorialCore.log("Unable to reset tutorial", e);
		                        }
		                        try {
		                            TutorialController.getInstance().showTutorial(tutorial);
		                        } catch (Exception e) {
		                            TutorialCore.log("Unable to show tutorial", e);
		                        }
		                        return Status.OK_STATUS;
		                    }
		                };
		                job.setUser(true);
		                job.schedule();
		            } else {
		                try {
		                    TutorialController.getInstance().showTutorial(tutorial);
		                } catch (Exception e) {
		                    TutorialCore.log("Unable to show tutorial", e);
		                }
		            }
		            return;
		        }

	            try {
	                TutorialController.getInstance().showTutorial(tutorial);
	            } catch (Exception e) {
	                TutorialCore.log("Unable to show tutorial", e);
	            }
		    }
		});
		// The menu handler attaches itself to the viewer; the view keeps no reference to it.
		new TutorialsListMenuHandler(tutorialsViewer);
		// Order: unfinished before completed, then newest added first, then by title. Example:
		// unfinished A added earlier, unfinished B added later, completed C → B, A, C.
		tutorialsViewer.setComparator(new ViewerComparator() {
			@Override
			public int compare(Viewer viewer, Object e1, Object e2) {
                TutorialReference t1 = (TutorialReference) e1;
                TutorialReference t2 = (TutorialReference) e2;
				
                // completed, less important ones go to the end of the list
                if (t1.isCompleted() != t2.isCompleted()) {
                    if (t1.isCompleted()) {
                        return 1;
                    } else {
                        return -1;
                    }
                }
                // similar importance, we sort them the other way: 
                // more recently added go higher
                if (t1.getAddedOn().before(t2.getAddedOn())) {
                    return 1;
                } else if (t1.getAddedOn().after(t2.getAddedOn())) {
                    return -1;
                }
                return t1.getTitle().compareTo(t2.getTitle());
			}
		});
		tutorialsViewer.setContentProvider(ArrayContentProvider.getInstance());
		tutorialsViewer.setLabelProvider(new TutorialLabelProvider());
		// The input is set asynchronously, after construction finishes. The disposed check covers
		// a view that was closed before the runnable ran.
		tutorialsHomeComposite.getDisplay().asyncExec(() -> {
		    if (! tutorialsViewer.getTable().isDisposed()) {
		        tutorialsViewer.setInput(TutorialController.getInstance()
		                .getRegisteredTutorials());
		        tutorialsViewer.getTable().redraw();
		        tutorialsHomeComposite.layout(true, true);
		    }
		});
	}

	@Override
	public void dispose() {
		// Unregisters first, so no controller callback reaches half-disposed widgets.
		TutorialController.getInstance().removeTutorialListener(this);
		if (backImage != null && !backImage.isDisposed()) {
			backImage.dispose();
		}
		if (forwardImage != null && !forwardImage.isDisposed()) {
			forwardImage.dispose();
		}
		stepIconNotDone.dispose();
		stepIconCurrent.dispose();
		stepIconDone.dispose();
		if (bigBackImage != null && !bigBackImage.isDisposed()) {
			bigBackImage.dispose();
		}
		if (viewListener != null) {
			getViewSite().getPage().removePartListener(viewListener);
		}
		contextMenuHandler.dispose();
		super.dispose();
	}

	private void createTutorialPage() {
		tutorialMainComp = new Composite(mainStackComposite, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 10).numColumns(2)
				.applyTo(tutorialMainComp);

		// Hides the steps column when the page gets narrow, with a gap between the thresholds so
		// the column does not flicker. With tabs of 240 px it hides below 720 px and reappears
		// above 768 px.
		tutorialMainComp.addControlListener(new ControlAdapter() {
				@Override
			public void controlResized(ControlEvent e) {
				boolean visible = leftTutorialComp.isVisible();
				int width = tutorialMainComp.getBounds().width;
				if ((width < 3*tabsWidthInPixels && visible)
						|| (width > 3.2*tabsWidthInPixels && !visible)) {
					setNavTabsVisible(!visible);
				}
			}
		});
		
		// Left column: back-to-list link, tutorial title and steps table.
		leftTutorialComp = new Composite(tutorialMainComp, SWT.NONE);
		leftTutorialComp.setData("skip.css.background", "true");
		leftTutorialComp.setBackground(background);

		GridDataFactory.fillDefaults().grab(false, true).applyTo(leftTutorialComp);
		GridLayoutFactory
				.fillDefaults()
				.numColumns(2)
				.extendedMargins(0, 0, (Platform.getOS().equals(Platform.OS_MACOSX) ? 10 : 12), 0)
				.spacing(ROW_MARGIN, ROW_MARGIN + 3).applyTo(leftTutorialComp);
		
		// This local back link shadows the field of the same name. It returns to the tutorial
		// list, while the field (created in createNavigationControls) moves to the previous step.
		ImageHyperlink backLink = new ImageHyperlink(leftTutorialComp,
				SWT.NO_FOCUS);
		backLink.setImage(bigBackImage);
		backLink.setToolTipText("Back");
		backLink.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				displayChooseTutorial();
			}
		});
		backLink.setData("skip.css.background", "true");
		backLink.setBackground(background);
		GridDataFactory.swtDefaults().align(SWT.LEFT, SWT.CENTER)
				.indent(10, 0).applyTo(backLink);

		tutorialTitleLabel = new Label(leftTutorialComp, SWT.WRAP);
		tutorialTitleLabel.setFont(UIHelper.getInstance()
				.getPopupMessageBoldFont());
        tutorialTitleLabel.setData("skip.css.background", "true");
        tutorialTitleLabel.setBackground(background);
        
		Composite tableComposite = new Composite(leftTutorialComp, SWT.NONE);
		
		PixelConverter converter = new PixelConverter(tableComposite);
		// The pixel width is derived from the table composite's font.
		tabsWidthInPixels = converter.convertWidthInCharsToPixels(TABS_WIDTH);
		GridDataFactory.fillDefaults().grab(true, true).span(2, 1).hint(tabsWidthInPixels, -1).applyTo(tableComposite);
        tableComposite.setData("skip.css.background", "true");
        tableComposite.setBackground(background);
        
		// The title hint is the column width minus the arrow image width and one row margin, so
		// the title wraps inside the column next to the back link.
		GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER).hint(tabsWidthInPixels - backImage.getBounds().width - ROW_MARGIN, -1)
				.applyTo(tutorialTitleLabel);

		
		stepsViewer = new TableViewer(tableComposite, SWT.SINGLE | SWT.V_SCROLL);

		stepsViewer.getTable().setData("skip.css.background", "true");
		stepsViewer.getTable().getParent().setData("skip.css.background", "true");
		stepsViewer.getTable().setBackground(background);
		
		// Decides whether a clicked step may be requested. Steps too far ahead snap the selection
		// back to the current step instead.
		stepsViewer
				.addSelectionChangedListener(new ISelectionChangedListener() {
					// these listener will be weird in order to allow for nice
					// visual representation of "we have to complete this step for it to count"
					boolean overrideStep = false;

					@Override
					public void selectionChanged(SelectionChangedEvent event) {
						if (overrideStep) {
							return;
						}
						ISelection selection = event.getSelection();
						if (selection instanceof StructuredSelection) {
							TutorialStep step = (TutorialStep) ((StructuredSelection) selection)
									.getFirstElement();
							if (step == null) {
								return;
							}
							// Re-selecting the current step (also what stepChanged and
							// requestSwitchToStep do when they set the selection) triggers no
							// switch request.
							if (currentStep != null && currentStep == step) {
								return;
							}

							// Example: last completed 2 and current step 3 give lastStep 4, so
							// steps up to 5 may be requested and step 6 snaps back. The controller
							// can still refuse via ExitConditionNotMet.
							int lastStep = Math.max(step.getTutorial()
									.getLastCompletedStep(), currentStep != null ? currentStep
									.getStepNumber() + 1 : 1);
							if (step.getStepNumber() > lastStep + 1) {
								overrideStep = true;
								try {
									// overwrite the previous selection
									stepsViewer
											.setSelection(new StructuredSelection(
													currentStep));
								} finally {
									overrideStep = false;
								}
								return;
							}

							requestSwitchToStep(step);
						}
					}
				});
		TableViewerColumn column = new TableViewerColumn(stepsViewer,
				SWT.LEFT);
		column.setLabelProvider(new TutorialStepsLabelProvider());

		stepsViewer.setContentProvider(ArrayContentProvider.getInstance());

		getSite().setSelectionProvider(stepsViewer);
		
		
		// A single column with weight 100 makes the one column fill the table width as it resizes.
		TableColumnLayout tableLayout = new TableColumnLayout();
		tableComposite.setLayout(tableLayout);
		tableLayout.setColumnData(column.getColumn(), new ColumnWeightData(100, false));		

		tutorialRightContainer = new Composite(tutorialMainComp, SWT.NONE);
		tutorialRightContainer.setData("skip.css.background", "true");
        tutorialRightContainer.setBackground(background);
		GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 4).applyTo(tutorialRightContainer);
		GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL)
				.applyTo(tutorialRightContainer);

		Composite contentComp = new Composite(tutorialRightContainer, SWT.NONE);
		contentComp.setData("skip.css.background", "true");
		contentComp.setBackground(background);
		
		GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL)
				.applyTo(contentComp);

		// Created before the text widget, so it is the earlier sibling and stays above the text,
		// which the custom layout lays out over the same area.
		Composite navigationComp = createNavigationControls(contentComp);
		
		text = new StyledText(contentComp, SWT.V_SCROLL | SWT.READ_ONLY
				| SWT.WRAP);
		text.setBackground(background);
		text.setMargins(CONTENT_MARGIN, CONTENT_MARGIN, CONTENT_MARGIN, CONTENT_MARGIN);
		text.setData("skip.css.background", "true");
		text.setFont(UIHelper.getInstance().getNormalFont());

	    contextMenuHandler = new TutorialContextMenuHandler(text);
		Menu menu = contextMenuHandler.getAdapter(Menu.class);
		if (menu != null) {
			try {
				text.setMenu(menu);
			} catch (IllegalArgumentException e) {
				// already disposed
			}
		}
		// The text fills the whole client area and the navigation controls float at its top-right
		// corner; the preferred size is the text's alone.
		contentComp.setLayout(new Layout() {
			
            @Override
            protected Point computeSize(Composite composite, int wHint,
                    int hHint, boolean flushCache) {
                return text.computeSize(wHint, hHint, flushCache);
            }
            
            @Override
            protected void layout(Composite composite, boolean flushCache) {
                Rectangle contentBounds = composite.getClientArea();
                Point navSize = navigationComp.computeSize(-1, -1);
                // On Windows without the dark dev style, the visible vertical scrollbar width is
                // added (for example 16 + 17 = 33) so the overlay does not cover the bar.
                int rightMargin = 16; // just decoration
                if (PlatformUtil.isWindowsPlatform() && ! isDevStyleInUse() && text != null && ! text.isDisposed()) {
                    ScrollBar verticalBar = text.getVerticalBar();
                    if (verticalBar.isVisible()) {
                        rightMargin += verticalBar.getSize().x;
                    }
                }
                // x is the right edge minus the navigation width and margin; y is fixed at 8 px
                // rather than taken from contentBounds.y.
                Rectangle navBounds = new Rectangle(contentBounds.x + contentBounds.width - navSize.x - rightMargin, NAV_MARGIN*2, navSize.x, navSize.y);
                navigationComp.setBounds(navBounds);
                text.setBounds(contentBounds);
            }
        });
		
		surveyComposite = new Composite(tutorialRightContainer, SWT.NONE);
		surveyComposite.setData("skip.css.background", "true");
		surveyComposite.setBackground(background);
		// Starts excluded from layout; it appears only when updateNavigationControls reaches the
		// last step.
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.FILL).exclude(true).applyTo(surveyComposite);
	}

	/**
	 * Rebuilds the feedback area from scratch on each call. The preference flag is keyed by course
	 * ID: once set, two follow-up links are shown; before that, a question with thumbs-up and
	 * thumbs-down links is shown.
	 */
	private void updateSurveyContents() {
		for (Control c : surveyComposite.getChildren()) {
			c.dispose();
		}
		IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.tutorial.ui");
		String prefKey = "tutorial.feedback." + currentStep.getTutorial().getCourseID();
        boolean hasDoneSurvey = prefs.getBoolean(prefKey, false);

        if (hasDoneSurvey) {
        	GridLayoutFactory.fillDefaults().margins(0, 0).extendedMargins(0, 0, 0, 4).spacing(0, 1).applyTo(surveyComposite);
        	Link link = new Link(surveyComposite, SWT.WRAP);
        	link.setData("skip.css.background", "true");
        	link.setBackground(background);
        	link.setText("Why not continue learning and <a>explore other Tutorials</a>!");
        	link.addSelectionListener(new SelectionAdapter() {
        	    
        	    @Override
        	    public void widgetSelected(SelectionEvent e) {
        	        showCodeMixView();
        	    }
        	});
			GridDataFactory.fillDefaults().grab(true, false).align(SWT.CENTER, SWT.CENTER).applyTo(link);
        	link = new Link(surveyComposite, SWT.WRAP);
        	link.setData("skip.css.background", "true");
        	link.setBackground(background);
        	link.setText("Need help with CodeMix? Don't forget we're often on <a>Live Chat</a>!");
        	link.addSelectionListener(new SelectionAdapter() {
        	    @Override
        	    public void widgetSelected(SelectionEvent e) {
        	        showLiveChatView();
        	    }
        	});
        	GridDataFactory.fillDefaults().grab(true, false).align(SWT.CENTER, SWT.CENTER).applyTo(link);
        } else {
        	GridLayoutFactory.fillDefaults().margins(0, 1).extendedMargins(0, 0, 0, 4).spacing(8, 0).numColumns(3).applyTo(surveyComposite);
        	Label label = new Label(surveyComposite, SWT.WRAP);
        	label.setText("How did you like this tutorial?");
        	label.setFont(UIHelper.getInstance().getNormalFont());
        	label.setData("skip.css.background", "true");
        	label.setBackground(background);
        	GridDataFactory.fillDefaults().grab(true, false).align(SWT.END, SWT.CENTER).applyTo(label);
        	ImageHyperlink link = new ImageHyperlink(surveyComposite, 0);
        	link.setData("skip.css.background", "true");
        	link.setBackground(background);
            // Each rebuild creates new thumb images; the dispose listener releases them when the
            // next rebuild disposes the children.
            link.setImage(WebIcon.lookupByID("fontawesome:thumbs-up", true).createImage(IconColor.blue, 26));
            link.addDisposeListener(e -> ((ImageHyperlink) e.widget).getImage().dispose());
        	link.addHyperlinkListener(new HyperlinkAdapter(){
    			@Override
    			public void linkActivated(HyperlinkEvent e) {
    				// The preferences node and key captured here are the ones sendTutorialFeedback
    				// sets, so the next rebuild shows the follow-up links.
    				sendTutorialFeedback(prefs, prefKey, TutorialController.TutorialFeedback.THUMBSUP);
    			}
        	});
        	GridDataFactory.fillDefaults().grab(false, false).align(SWT.CENTER, SWT.CENTER).applyTo(link);
        	link = new ImageHyperlink(surveyComposite, 0);
        	link.setData("skip.css.background", "true");
        	link.setBackground(background);
            link.setImage(WebIcon.lookupByID("fontawesome:thumbs-down", true).createImage(IconColor.blue, 26));
            link.addDisposeListener(e -> ((ImageHyperlink) e.widget).getImage().dispose());
        	link.addHyperlinkListener(new HyperlinkAdapter(){
    			@Override
    			public void linkActivated(HyperlinkEvent e) {
    				sendTutorialFeedback(prefs, prefKey, TutorialController.TutorialFeedback.THUMBSDOWN);
    			}
        	});
        	GridDataFactory.fillDefaults().grab(true, false).align(SWT.BEGINNING, SWT.CENTER).applyTo(link);
        }
	}

	/**
	 * Hiding needs three changes together: exclude the column from layout, make it invisible, and
	 * span the right container across both grid columns.
	 */
	private void setNavTabsVisible(boolean visible) {
		GridData layoutData = (GridData) leftTutorialComp.getLayoutData();
        layoutData.exclude = !visible;
        leftTutorialComp.setVisible(visible);

        layoutData = (GridData) tutorialRightContainer.getLayoutData();
		layoutData.horizontalSpan = ! visible ? 2 : 1;
        
		tutorialMainComp.layout(true, true);
	}

	private void displayTutorial() {
		tutorialTitleLabel.setText(tutorial.getTitle());
		mainStackLayout.topControl = tutorialMainComp;
		mainStackComposite.layout(true, true);
	}

	private void displayChooseTutorial() {
		mainStackLayout.topControl = tutorialsHomeComposite;
		mainStackComposite.layout(true, true);
	}

	private void displayDisabledPage() {
	    mainStackLayout.topControl = disabledComposite;
	    mainStackComposite.layout(true, true);
	}
	
	/**
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus() {
			this.mainStackComposite.setFocus();
	}

	@Override
	public void tutorialChanged(Tutorial tutorial) {
		if (text.isDisposed()) {
			return;
		}
		this.tutorial = tutorial;
		Display.getDefault().asyncExec(() -> {
		    List<TutorialStep> steps = tutorial.getSteps();
		    stepsViewer.setInput(steps.toArray());
		    text.setText("");
		    if (stepsCountLabel != null && ! stepsCountLabel.isDisposed()) {
		        stepsCountLabel.setText(new StringBuilder()
                    .append(steps.size())
                    .append(" of ")
                    .append(steps.size())
                    .toString());
                ((GridData) stepsCountLabel.getLayoutData()).widthHint = stepsCountLabel.computeSize(-1, -1).x;
		    }
	         displayTutorial();
		});
	}

	@Override
	public void stepChanged(TutorialStep step) {
		if (text.isDisposed()) {
			return;
		}
		Display.getDefault().asyncExec(() -> {
		    TutorialView.this.currentStep = step;
		    String textContent = TutorialView.this.currentStep.getViewText();
		    // A step with no view text leaves the previous text in place.
		    if (textContent != null) {
		        textContent = TutorialTextUtil.getInstance().prepareViewText(textContent, step.getTutorial());
		        new MarkdownToStyledText(text).render(textContent);
		    }
		    StructuredSelection selection = new StructuredSelection(step);
		    if (!selection.equals(stepsViewer.getSelection())) {
		        stepsViewer.setSelection(selection);
		        stepsViewer.reveal(step);
		    }
		    // A full label refresh repaints every row, so icons and fading follow the new
		    // currentStep.
		    stepsViewer.refresh(true);
		    updateNavigationControls();
		    tutorialRightContainer.layout(true, true);
		    
			// The hint is shown again on every step change until the user acknowledges it.
			if (!PopupService
					.getInstance()
					.hasBeenacknowledgedBefore(TUTORIALVIEW_NAVIGATION_NEXT_POPUPID)) {

				PopupService.getInstance().showPopup(
					TUTORIALVIEW_NAVIGATION_NEXT_POPUPID, TUTORIALVIEW_NEXT_TARGETID, false);
			}
		});
	}

	/**
	 * On refusal, the selection goes back to the current step (which the listener ignores) and the
	 * exception message appears in a warning posted asynchronously.
	 */
	void requestSwitchToStep(TutorialStep step) {
		if (text.isDisposed())
			return;
		
		try {
		    TutorialController.getInstance().switchToStep(step);
		} catch (ExitConditionNotMet e) {
		    stepsViewer.setSelection(new StructuredSelection(currentStep));
		    Display.getCurrent().asyncExec(() -> {
		        MessageDialog.openWarning(forwardLink.getShell(), "Step Not Completed", e.getMessage());
		    });
		}

	}

	/**
	 * Example: step 3 of 5 shows "3 of 5" with both directions enabled. Step 5 disables forward
	 * and "Next" and rebuilds and shows the feedback area. currentStep must not be null here.
	 */
	void updateNavigationControls() {
		stepsCountLabel.setText(new StringBuilder()
				.append(currentStep.getStepNumber())
				.append(" of ")
				.append(currentStep.getTutorial().getSteps().size()).toString());
		backLink.setEnabled(currentStep.getStepNumber() > 1);
		boolean last = currentStep.getStepNumber() >= currentStep.getTutorial()
				.getSteps().size();
		forwardLink.setEnabled(!last);
		forwardLinkLabel.setEnabled(!last);
		
		((GridData) surveyComposite.getLayoutData()).exclude = !last;
		surveyComposite.setVisible(last);
		if (last) {
			updateSurveyContents();
		}
	}

	/**
	 * Four columns: previous arrow, "n of m" counter, next arrow and a "Next" text link. The
	 * arrows and the link all go through requestSwitchToStep.
	 */
	Composite createNavigationControls(Composite parent) {
		Composite navigationComp = new Composite(parent, SWT.NONE);
		navigationComp.setData("skip.css.background", "true");
		navigationComp.setBackground(background);
		
		GridLayoutFactory.fillDefaults().spacing(0, 0).numColumns(4).applyTo(navigationComp);

		backLink = new ImageHyperlink(navigationComp, SWT.NO_FOCUS);
		backLink.setData("skip.css.background", "true");
        backLink.setBackground(background);
		backLink.setImage(backImage);
		GridDataFactory.fillDefaults()
				.align(SWT.CENTER, SWT.CENTER).applyTo(backLink);
		backLink.addHyperlinkListener(new HyperlinkAdapter() {
				@Override
			public void linkActivated(HyperlinkEvent e) {
				// Asks for the step numbered one less; updateNavigationControls disables this link
				// on step 1.
				requestSwitchToStep(currentStep.getTutorial().getStep(
						currentStep.getStepNumber() - 1));
			}
		});
		stepsCountLabel = new Label(navigationComp, SWT.NONE);
		stepsCountLabel.setData("skip.css.background", "true");
        stepsCountLabel.setBackground(background);
        
		// The placeholder sets the initial width hint to fit two-digit counts; tutorialChanged
		// widens it when needed.
		stepsCountLabel.setText("00 of 00");
		stepsCountLabel.setAlignment(SWT.CENTER);
		GridDataFactory
				.fillDefaults()
				.align(SWT.CENTER, SWT.CENTER)
				.hint(stepsCountLabel.computeSize(-1, -1).x, -1)
				.indent(NAV_MARGIN, 0).applyTo(stepsCountLabel);
		forwardLink = new ImageHyperlink(navigationComp, SWT.NO_FOCUS);
        forwardLink.setData("skip.css.background", "true");
        forwardLink.setBackground(background);
		forwardLink.setImage(forwardImage);
		GridDataFactory.fillDefaults()
				.align(SWT.CENTER, SWT.CENTER).indent(NAV_MARGIN, 0).applyTo(forwardLink);
		forwardLink.addHyperlinkListener(new HyperlinkAdapter() {
				@Override
			public void linkActivated(HyperlinkEvent e) {
				requestSwitchToStep(currentStep.getTutorial().getStep(
						currentStep.getStepNumber() + 1));
			}
		});
        forwardLinkLabel = new Hyperlink(navigationComp, SWT.NO_FOCUS);
        
        // The popup target and the part listener are set up only while the hint is unacknowledged;
        // otherwise viewListener stays null.
        if (!PopupService.getInstance().hasBeenacknowledgedBefore(
				TUTORIALVIEW_NAVIGATION_NEXT_POPUPID)) {

			viewListener = new ViewActiveListener();
			getViewSite().getPage().addPartListener(viewListener);
	    	ControlPopupTarget target = new ControlPopupTarget(forwardLinkLabel, new UpAndLeftPopupLayout());
	    	PopupService.getInstance().registerTarget(TUTORIALVIEW_NEXT_TARGETID, target);
        }
        
        forwardLinkLabel.setData("skip.css.background", "true");
        forwardLinkLabel.setBackground(background);
        forwardLinkLabel.setText("Next");
        forwardLinkLabel.addHyperlinkListener(new HyperlinkAdapter() {
			    @Override
			    public void linkActivated(HyperlinkEvent e) {
			    	// Clicking "Next" also closes the hint before requesting the following step.
			    	dismissPopup();
			    	requestSwitchToStep(currentStep.getTutorial().getStep(
			    			currentStep.getStepNumber() + 1));
			    }
		    });
        GridDataFactory.fillDefaults()
			.align(SWT.CENTER, SWT.CENTER).applyTo(forwardLinkLabel);
	
		return navigationComp;
	}

	private ViewActiveListener viewListener;

    /**
     * Removes the part listener but keeps the field set, so dispose calls removePartListener for
     * it again.
     */
    private void dismissPopup() {
    	PopupService.getInstance().dismissPopup(TUTORIALVIEW_NAVIGATION_NEXT_POPUPID, false);
    	if (viewListener != null) {
    		getViewSite().getPage().removePartListener(viewListener);
    	}
	}

	/**
	 * Order of checks matters: a completed step always shows the done icon, even when it is
	 * current. Examples: with no current step, step 1 gets the current icon; with current step 3,
	 * an uncompleted step 2 gets the done icon and step 4 gets not-done.
	 */
	public Image getImageFor(TutorialStep step) {
		if (step.isCompleted()) {
			return stepIconDone;
		}
		if (currentStep == step) {
			return stepIconCurrent;
		}
		if (currentStep == null) {
			if (step.getStepNumber() == 1) {
				return stepIconCurrent;
			}
			return stepIconNotDone;
		}
		if (step.getStepNumber() < currentStep.getStepNumber()) {
			return stepIconDone;
		}
		return stepIconNotDone;
	}

	@Override
	public void invalidRequirements(
			final List<ITutorialRequirement> invalidRequirements) {
		// Requirements that have a handler deal with themselves, on the calling thread. The
		// descriptions of the rest are joined with blank lines into one message.
		final StringBuilder builder = new StringBuilder();
		{
			boolean first = true;
			for (ITutorialRequirement requirement : invalidRequirements) {
				if (requirement instanceof ITutorialRequirementWithHandler) {
					((ITutorialRequirementWithHandler) requirement).handleMissingRequirement();
				} else {
					if (first) {
						first = false;
					} else {
						builder.append("\n\n");
					}
					builder.append(requirement.getDescription());
				}
			}
		}
		// Without a view site, window or workbench there is nowhere to show a dialog, so only the
		// handlers will have run.
		if (getViewSite() == null || getViewSite().getWorkbenchWindow() == null || getViewSite().getWorkbenchWindow().getWorkbench() == null) {
			return;
		}
		final Display display = getViewSite().getWorkbenchWindow().getWorkbench().getDisplay();
		if (display == null || display.isDisposed()) {
			return;
		}
		display.asyncExec(() -> {
		    // If every requirement had a handler, the message is empty and no dialog appears.
		    if (! builder.toString().isEmpty()) {
		        MessageDialog.openWarning(display.getActiveShell(),
		                "Tutorial Requirements", builder.toString());
		    }
		});
	}

	/**
	 * Opens another view by ID. A PartInitException is swallowed, so a view that fails to open is
	 * simply not shown.
	 */
	protected void showCodeMixView() {
		try {
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("com.privavik.eclipse.code.ui.welcome.view");
		} catch (PartInitException e) {
			// ignore
		}
    }
	
    protected void showLiveChatView() {
		try {
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("com.privavik.eclipse.code.livechat.ui.views.LiveChatView");
		} catch (PartInitException e) {
			// ignore
		}
	}
	
	@Override
	public void feedbackOn(Tutorial tutorial, TutorialController.TutorialFeedback feedback) {
		// ignore, as we sent it
	}

    /**
     * Notifies the controller, sets and flushes the per-course flag, then rebuilds the area so the
     * follow-up links replace the thumbs and relayouts the container for the new size.
     */
    private void sendTutorialFeedback(IEclipsePreferences prefs, String prefKey, TutorialController.TutorialFeedback feedback) {
        TutorialController.getInstance().feedbackOn(currentStep.getTutorial(), feedback);
    	prefs.putBoolean(prefKey, true);
    	try {
			prefs.flush();
		} catch (BackingStoreException e) {
			// ignore, we'll just ask again
		}
    	updateSurveyContents();
		tutorialRightContainer.layout(true, true);
    }
    
	@Override
	public void tutorialResetOf(IProject project) {
		// nothing to do
	}
	
	/**
	 * False when the theming bundle is not installed, or when no theme ID is stored; otherwise
	 * true only for that one dark theme ID.
	 */
	public static boolean isDevStyleInUse() {
		if (Platform.getBundle("com.privavik.eclipse.theming.ui") == null) {
			return false;
		}

		String currentTheme = InstanceScope.INSTANCE
				.getNode("org.eclipse.e4.ui.css.swt.theme").get("themeid", null);
		return "com.privavik.eclipse.themes.dark".equals(currentTheme);
	}
}
