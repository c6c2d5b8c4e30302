/*
 * Shows a small floating panel over the active editor: one icon link for the current project's
 * build status and a drop-down arrow that opens a menu. It listens to the tasks service for status
 * changes and to the project's settings for build mode changes. Both marshal onto the UI thread,
 * where updatePanel tracks the editor's project, swaps the build participant, picks the icon and
 * tooltip, and then shows or hides the panel through shouldShow. A click on the icon builds,
 * starts watching or stops watching, depending on the participant's status. Stopping a watch may
 * first ask for confirmation, and that answer can be remembered in a persistent project property.
 */
package com.privavik.eclipse.code.ui.problem;

import com.privavik.eclipse.code.common.util.PlatformUIUtil;
import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.core.languages.ProjectValidationSettings;
import com.privavik.eclipse.code.core.languages.ProjectValidationSettings.BuildMode;
import com.privavik.eclipse.code.core.languages.ProjectValidationSettings.IBuildModeListener;
import com.privavik.eclipse.code.core.metrics.CodeMetricsProvider;
import com.privavik.eclipse.code.core.metrics.CodeMetricsProvider.CodeMetricAction;
import com.privavik.eclipse.code.core.tasks.TasksTemplateUtil;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.editor.CodeEditor;
import com.privavik.eclipse.code.ui.statusbar.CodeStatusBarManager;
import com.privavik.eclipse.code.ui.tasks.BuildTaskParticipant;
import com.privavik.eclipse.code.ui.tasks.BuildTaskParticipant.BuildStatus;
import com.privavik.eclipse.code.ui.tasks.IBuildTaskListener;
import com.privavik.eclipse.code.ui.tasks.Task;
import com.privavik.eclipse.code.ui.tasks.TasksService;
import com.privavik.eclipse.code.ui.terminal.TerminalService;
import com.privavik.eclipse.code.ui.tips.CodeMiningPopupHelper;
import com.privavik.eclipse.code.vU;
import com.privavik.eclipse.code.webicons.IconColor;
import com.privavik.eclipse.code.webicons.IconColorSet;
import com.privavik.eclipse.code.webicons.IconImageDescriptor;
import com.privavik.eclipse.code.webicons.IconScale;
import com.privavik.eclipse.code.webicons.OverlayedIconDefinition;
import com.privavik.eclipse.code.webicons.WebIcon;
import com.privavik.eclipse.code.webicons.XY;
import com.privavik.eclipse.intro.popups.service.ControlPopupTarget;
import com.privavik.eclipse.intro.popups.service.PopupService;
import com.privavik.eclipse.intro.popups.service.UpAndLeftPopupLayout;

import java.text.MessageFormat;
import java.util.Arrays;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.json.simple.JSONObject;

public class BuildControlPanel extends AbstractEditorPanel
		implements IBuildModeListener, IBuildTaskListener {

	/**
	 * Any non-null value stored under this key skips the confirmation dialog; it is written as
	 * "true" only when the user chooses to stop and ticks the remember box.
	 */
	private static final QualifiedName REMEMBER_STOPWATCH_PROPERTY = new QualifiedName("codemix.build",
			"remember.stopwatch");

	/**
	 * Matched with equals against IFile.getFileExtension, so entries have no dot and are
	 * case-sensitive: "ts" matches, "TS" does not.
	 */
	private static final String[] MODERN_WEB_EXTENSIONS = new String[] { "ts", "tsx", "vue", "jsx" };

	/**
	 * Every Image field below is created by this panel and released in disposeIcons when
	 * mainComposite is disposed.
	 */
	private Image needsBuildIcon;
	private Image needsBuildWithTaskIcon;
	private ImageHyperlink iconLink;
	private ImageHyperlink dropDown;
	private Image dowpDownIcon;
	private Image watchingIcon;
	private Image watchingWithTaskIcon;
	private Image detectingIcon;
	private Image upToDateIcon;
	private Image buildingIcon;
	private Image buildingWithTaskIcon;
	private Image waitingForBuildTaskIcon;
	private Image waitingForWatchTaskIcon;
	/**
	 * The project of the file in the active editor, or null when the editor input is not a file;
	 * changed only by updatePanel.
	 */
	private IProject currentProject;
	/**
	 * Recomputed at the start of every updatePanel; it drives the panel's opacity and the
	 * code-mining popup updates in show.
	 */
	private boolean isCodeMixEditor;
	/**
	 * An outer gate: the panel shows only when this is true and shouldShow agrees.
	 */
	protected boolean showIfAllowed = true;
	/**
	 * The participant for currentProject; while it is current, this panel is registered as a
	 * build-mode listener on its settings.
	 */
	private BuildTaskParticipant currentParticipant;
	/**
	 * Rebuilt on every drop-down click, and the previous menu is disposed first.
	 */
	protected Menu popupMenu;
	/**
	 * Snapshot of the participant's status from the last updatePanel; it is UP_TO_DATE when there
	 * is no project, and the mouse listener reads it to restore opacity.
	 */
	private BuildStatus currentStatus;
	/**
	 * Created lazily the first time show changes visibility, then reused.
	 */
	private ControlPopupTarget popupTarget;

	/**
	 * Icons are built before the controls, and the panel then registers with the tasks service so
	 * that buildStatusChanged is called for status changes.
	 */
	public BuildControlPanel(IWorkbenchWindow window) {
		super(window);

		initIcons();
		createControl(this.shell);

		TasksService.getInstance().addListener(this);
		if (CodeCore.isEnabled())
			CodeStatusBarManager.getInstance();
	}

	@Override
	protected int getRightMargin() {
		return 25;
	}

	/**
	 * The build gear is blue, or orange under a dark theme. The four plain states get single 16px
	 * icons. The five task states get an xlarge base icon with a small overlay: a green play when
	 * an external task runs, an orange pause while it waits.
	 */
	private void initIcons() {
		IconColor buildColor = IconColor.blue;
		if (PlatformUIUtil.isDarkThemeUsed())
			buildColor = IconColor.orange;

		needsBuildIcon = WebIcon.lookupByID("ionicons:settings", false).createImage(buildColor, 16);

		watchingIcon = WebIcon.lookupByID("materialdesign:eye", false).createImage(IconColor.gray, 16);
		detectingIcon = WebIcon.lookupByID("materialdesign:dots-horizontal", false).createImage(IconColor.gray, 16);
		upToDateIcon = WebIcon.lookupByID("ionicons:checkmark-circled", false).createImage(IconColor.gray, 16);
		buildingIcon = WebIcon.lookupByID("fontawesome:spinner", false).createImage(IconColor.gray, 16);

		// Each overlay definition starts from an empty JSON object, so every property it needs is
		// set explicitly before the image is created.
		OverlayedIconDefinition icon = new OverlayedIconDefinition(new JSONObject());
		icon.setSize(new XY(16, 16));
		icon.getIcon().setIcon(WebIcon.lookupByID("ionicons:settings", false));
		icon.getIcon().setScale(IconScale.xlarge);
		icon.getIcon().setColor(buildColor);
		icon.getOverlay().setColor(IconColor.green);
		icon.getOverlay().setScale(IconScale.small);
		icon.getOverlay().setIcon(WebIcon.lookupByID("ionicons:play", false));
		icon.setColorSet(IconColorSet.getDefaultColorSet());

		// Gear with play: a build is needed and an external build task exists.
		needsBuildWithTaskIcon = new IconImageDescriptor(icon).createImage();

		icon = new OverlayedIconDefinition(new JSONObject());
		icon.setSize(new XY(16, 16));
		icon.getIcon().setScale(IconScale.xlarge);
		icon.getIcon().setColor(IconColor.gray);
		icon.getIcon().setIcon(WebIcon.lookupByID("materialdesign:eye", false));
		icon.getOverlay().setColor(IconColor.green);
		icon.getOverlay().setScale(IconScale.small);
		icon.getOverlay().setIcon(WebIcon.lookupByID("ionicons:play", false));
		icon.setColorSet(IconColorSet.getDefaultColorSet());

		// Eye with play: watching through an external task.
		watchingWithTaskIcon = new IconImageDescriptor(icon).createImage();

		icon = new OverlayedIconDefinition(new JSONObject());
		icon.setSize(new XY(16, 16));
		icon.getIcon().setScale(IconScale.xlarge);
		icon.getIcon().setColor(IconColor.gray);
		icon.getIcon().setIcon(WebIcon.lookupByID("fontawesome:spinner", false));
		icon.getOverlay().setColor(IconColor.green);
		icon.getOverlay().setScale(IconScale.small);
		icon.getOverlay().setIcon(WebIcon.lookupByID("ionicons:play", false));
		icon.setColorSet(IconColorSet.getDefaultColorSet());

		// Spinner with play: building through an external task.
		buildingWithTaskIcon = new IconImageDescriptor(icon).createImage();

		icon = new OverlayedIconDefinition(new JSONObject());
		icon.setSize(new XY(16, 16));
		icon.getIcon().setScale(IconScale.xlarge);
		icon.getIcon().setColor(buildColor);
		icon.getIcon().setIcon(WebIcon.lookupByID("ionicons:settings", false));
		icon.getOverlay().setColor(IconColor.orange);
		icon.getOverlay().setScale(IconScale.small);
		icon.getOverlay().setIcon(WebIcon.lookupByID("ionicons:pause", false));
		icon.setColorSet(IconColorSet.getDefaultColorSet());

		// Gear with pause: the external build task reported a waiting message.
		waitingForBuildTaskIcon = new IconImageDescriptor(icon).createImage();

		icon = new OverlayedIconDefinition(new JSONObject());
		icon.setSize(new XY(16, 16));
		icon.getIcon().setScale(IconScale.xlarge);
		icon.getIcon().setColor(IconColor.gray);
		icon.getIcon().setIcon(WebIcon.lookupByID("materialdesign:eye", false));
		icon.getOverlay().setColor(IconColor.orange);
		icon.getOverlay().setScale(IconScale.small);
		icon.getOverlay().setIcon(WebIcon.lookupByID("ionicons:pause", false));
		icon.setColorSet(IconColorSet.getDefaultColorSet());

		// Eye with pause: the external watch task reported a waiting message.
		waitingForWatchTaskIcon = new IconImageDescriptor(icon).createImage();
	}

	/**
	 * The null check covers dowpDownIcon, which is created only in createControl, and the
	 * isDisposed check makes a repeated call harmless.
	 */
	private void disposeIcons() {
		for (Image image : new Image[] { needsBuildIcon, needsBuildWithTaskIcon, dowpDownIcon, watchingIcon,
				watchingWithTaskIcon, detectingIcon, upToDateIcon, buildingIcon, buildingWithTaskIcon,
				waitingForBuildTaskIcon, waitingForWatchTaskIcon })
			if (image != null && !image.isDisposed())
				image.dispose();
	}

	@Override
	protected void createControl(Shell shell) {
		// One listener instance is shared by the composite and both links, so hovering over any
		// part of the panel raises the opacity.
		final MouseListener mouseListener = new MouseListener();

		// Sets the E4 CSS id so theme styling can target this shell.
		shell.setData("org.eclipse.e4.ui.css.id", "TunePanel");
		shell.setLayout(new FillLayout());

		mainComposite = new Composite(shell, SWT.NO_FOCUS);
		// Ties the lifetime of every icon image to the panel's widgets.
		mainComposite.addDisposeListener(e -> disposeIcons());
		GridLayoutFactory.fillDefaults().numColumns(2).spacing(0, 0).margins(3, 0).extendedMargins(0, 0, 2, 0)
				.equalWidth(false).applyTo(mainComposite);
		// Paints a single gray line along the top edge across the full width.
		mainComposite.addPaintListener(new BorderPainter() {
			protected void paintLine(GC gc) {
				Point contentSize = mainComposite.getSize();
				gc.drawLine(0, 0, contentSize.x, 0);
			}
		});

		// temporary label, only used to measure the text height
		Label hiddenLabel = new Label(mainComposite, SWT.NO_FOCUS);
		hiddenLabel.setText("Not Used");
		// computeSize(-1, -1) asks for the preferred size; the icon cell height is then at least
		// 18, so text 15px high gives 18 and text 22px high gives 22.
		int textHeight = hiddenLabel.computeSize(-1, -1).y;
		hiddenLabel.dispose();

		iconLink = new ImageHyperlink(mainComposite, SWT.NO_FOCUS);
		iconLink.addMouseTrackListener(mouseListener);
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).hint(18, Math.max(18, textHeight))
				.applyTo(iconLink);
		iconLink.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent event) {
				// While watching, the click goes through the confirmation (or its remembered
				// answer) before performAction stops the watch; in every other state it acts at
				// once.
				if (BuildControlPanel.this.isWatching()) {
					boolean stopWatch = checkShouldStopWatch(shell.getParent().getShell());
					if (stopWatch)
						performAction();
				} else
					performAction();
			}
		});

		mainComposite.addMouseTrackListener(mouseListener);

		dowpDownIcon = WebIcon.lookupByID("ionicons:android-arrow-dropdown", false).createImage(IconColor.gray, 8);
		dropDown = new ImageHyperlink(mainComposite, SWT.NO_FOCUS);
		dropDown.setImage(dowpDownIcon);
		dropDown.setToolTipText("Open menu");
		dropDown.addMouseTrackListener(mouseListener);
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).applyTo(dropDown);
		dropDown.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				// The menu is built after the hyperlink event has finished, and it is built fresh
				// each time so its items match the state at the moment of the click.
				Display.getDefault().asyncExec(() -> {
					if (popupMenu != null && !popupMenu.isDisposed())
						popupMenu.dispose();

					// Building each time keeps only one menu alive, because the old one was just
					// disposed.
					popupMenu = createMenu();
					popupMenu.setVisible(true);
				});
			}
		});

		updateLocation();
	}

	/**
	 * The child controls get the same color so the panel looks like one surface.
	 */
	@Override
	protected void updateBackground(Color color) {
		super.updateBackground(color);

		mainComposite.setBackground(color);
		iconLink.setBackground(color);
		dropDown.setBackground(color);
	}

	/**
	 * Items in order: "Mark as built" only for NEEDS_BUILD in BUILD_ON_CLICK mode; console and
	 * stop entries while a task runs; a tasks.json template offer; and "Configure..." always last.
	 */
	private Menu createMenu() {
		Menu popupMenu = new Menu(dropDown);
		if (currentStatus == BuildStatus.NEEDS_BUILD
				&& BuildMode.BUILD_ON_CLICK == currentParticipant.getMode()) {
			MenuItem markAsBuiltItem = new MenuItem(popupMenu, SWT.NONE);
			markAsBuiltItem.setText("Mark as built");
			markAsBuiltItem.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					currentParticipant.markAsBuilt();
				}
			});
		}

		if (isBuilding() || isWatching()) {
			MenuItem showConsoleItem = new MenuItem(popupMenu, SWT.NONE);
			showConsoleItem.setText("Show console output");
			showConsoleItem.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					openRunningTerminal();
				}
			});

			// The label is fixed when the menu is built, but the handler re-checks isWatching on
			// selection, so if watching ended in between it stops the build instead.
			MenuItem stopWatchItem = new MenuItem(popupMenu, SWT.NONE);
			if (isWatching())
				stopWatchItem.setText("Stop watching");
			else
				stopWatchItem.setText("Stop building");
			stopWatchItem.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if (currentParticipant != null) {
						if (isWatching()) {
							currentParticipant.stopWatchingExternal();
						} else {
							currentParticipant.stopBuildingExternal();
						}
					}
				}
			});

		}

		// The template is offered only when the project has no tasks file and the participant has
		// neither a build task nor a watch task.
		if (!TasksTemplateUtil.tasksFileExists(currentProject) && currentParticipant.getBuildTask() == null
				&& currentParticipant.getWatchTask() == null) {
			boolean isTypeScriptProject = TasksTemplateUtil.isTypescriptProject(currentProject);
			boolean isAngularCliProject = TasksTemplateUtil.isAngularCLIProject(currentProject);

			if (isTypeScriptProject || isAngularCliProject) {
				MenuItem resetTasksFileItem = new MenuItem(popupMenu, SWT.NONE);
				// When a project counts as both TypeScript and Angular CLI, the Angular template
				// wins in both the label and the created file.
				resetTasksFileItem.setText(MessageFormat.format("Add tasks.json for {0}",
						isAngularCliProject ? "Angular CLI" : "TypeScript"));
				resetTasksFileItem.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						TasksTemplateUtil.createTasksTemplateFile(currentProject,
								isAngularCliProject ? TasksTemplateUtil.TasksTemplateType.ANGULAR
										: TasksTemplateUtil.TasksTemplateType.TYPESCRIPT,
								true);
					}
				});
			}
		}

		MenuItem configureItem = new MenuItem(popupMenu, SWT.NONE);
		configureItem.setText("Configure...");
		configureItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				openConfiguration();
			}
		});

		return popupMenu;
	}

	/**
	 * A running watch task takes precedence over a running build task; with neither running,
	 * nothing opens.
	 */
	private void openRunningTerminal() {
		if (isWatching())
			TerminalService.getInstance().openTerminal(this.currentParticipant.getWatchTask().getOutputId());
		else if (isBuilding())
			TerminalService.getInstance().openTerminal(this.currentParticipant.getBuildTask().getOutputId());
	}

	/**
	 * True only when a participant exists and its build task exists and is running.
	 */
	private boolean isBuilding() {
		if (currentParticipant != null && currentParticipant.getBuildTask() != null
				&& currentParticipant.getBuildTask().isRunning())
			return true;

		return false;
	}

	/**
	 * True only when a participant exists and its watch task exists and is running.
	 */
	private boolean isWatching() {
		if (currentParticipant != null && currentParticipant.getWatchTask() != null
				&& currentParticipant.getWatchTask().isRunning())
			return true;

		return false;
	}

	private void openConfiguration() {
		// Deferred to the UI queue; the metric is recorded even when no dialog can be created, and
		// a null dialog simply opens nothing.
		Display.getDefault().asyncExec(() -> {
			CodeMetricsProvider.record(CodeMetricAction.BUILD_PANEL$OPEN_PROPS);
			PreferenceDialog pref = PreferencesUtil.createPropertyDialogOn(
					PlatformUIUtil.getActiveShell(),
					currentProject,
					"com.privavik.eclipse.code.ui.project.builder", null, null);

			if (pref != null)
				pref.open();
		});
	}

	/**
	 * Reads the status from the participant again rather than using currentStatus. NEEDS_BUILD
	 * starts a build, WATCHING stops the watch, UP_TO_DATE builds only in WATCH_ON_CLICK mode, and
	 * any other status does nothing.
	 */
	protected void performAction() {
		if (currentParticipant == null)
			return;

		// an error status from this check disables the panel
		if (vU.AS__111164asdfae2342fa().getSeverity() == IStatus.ERROR) {
			// Hides the panel and skips the status switch entirely.
			hide();
			return;
		}

		switch (currentParticipant.getStatus()) {
			case NEEDS_BUILD:
				CodeMetricsProvider.record(CodeMetricAction.BUILD_PANEL$BUILD);
				currentParticipant.buildClicked();
				break;

			case WATCHING:
				CodeMetricsProvider.record(CodeMetricAction.BUILD_PANEL$STOP_WATCH);
				currentParticipant.stopWatchingExternal();
				break;

			case UP_TO_DATE:
				if (currentParticipant.getMode() == BuildMode.WATCH_ON_CLICK) {
					CodeMetricsProvider.record(CodeMetricAction.BUILD_PANEL$BUILD);
					currentParticipant.buildClicked();
				}
				break;
			default:
				break;
		}

		// Gives keyboard focus back to the editor so the click does not leave it on the panel.
		if (editorComposite != null)
			editorComposite.forceFocus();
	}

	/**
	 * Hidden without a participant, on an error status, in mode NONE, or when the build is
	 * disabled. In a CodeMix editor on a file it shows for any extension unless the
	 * modern-web-only setting is on; then "app.ts" shows, while "app.css" shows only if
	 * .vscode/tasks.json exists. Other editors show only when a build is needed and tasks.json
	 * exists.
	 */
	public boolean shouldShow() {
		if (currentParticipant == null)
			return false;

		if (vU.AS__111164asdfae2342fa().getSeverity() == IStatus.ERROR)
			return false;

		if ((BuildMode.NONE == currentParticipant.getMode()
				|| !currentParticipant.getSettings().isCodeMixBuildEnabled()))
			return false;

		if (isCodeMixEditor) {
			// A CodeMix editor whose part does not adapt to a file keeps the panel hidden.
			if (activePart.getAdapter(IFile.class) != null) {
				if (!currentParticipant.getSettings().isOnlyShowBuildPanelOnModernWeb())
					return true;

				String ext = activePart.getAdapter(IFile.class).getFileExtension();
				if (Arrays.asList(MODERN_WEB_EXTENSIONS).contains(ext))
					return true;

				else {
					return taskJsonExist();
				}
			} else
				return false;
		} else {
			if (BuildStatus.NEEDS_BUILD == currentParticipant.getStatus())
				return taskJsonExist();
			else
				return false;
		}
	}

	/**
	 * Looks for .vscode/tasks.json in the participant's project; a null project counts as absent.
	 */
	private boolean taskJsonExist() {
		IProject project = currentParticipant.getProject();
		if (project == null)
			return false;
		IFile taskFile = project.getFile(new Path(".vscode/tasks.json"));

		return taskFile.exists();
	}

	/**
	 * Returns true when the watch should stop. With no stored answer it shows the dialog, and
	 * stores "true" only when Stop was chosen with remember ticked. View Output opens the terminal
	 * and returns false. Any exception, including failures reading or writing the property, is
	 * logged and yields false.
	 */
	private boolean checkShouldStopWatch(Shell shell) {
		boolean shouldStopWatch = false;
		try {
			String stopWatchProperty = currentProject.getPersistentProperty(REMEMBER_STOPWATCH_PROPERTY);
			if (stopWatchProperty == null) {
				ConfirmStopWatchDialog confirmDialog = new ConfirmStopWatchDialog(shell);
				confirmDialog.open();

				if (confirmDialog.stopWatch()) {
					shouldStopWatch = true;
					if (confirmDialog.remember()) {
						stopWatchProperty = String.valueOf(true);
						currentProject.setPersistentProperty(REMEMBER_STOPWATCH_PROPERTY, stopWatchProperty);
					}
				}

				if (confirmDialog.viewOutput()) {
					openRunningTerminal();
				}
			} else {
				// Any stored value other than "true" yields false, and the dialog is not shown.
				if (Boolean.valueOf(stopWatchProperty).booleanValue()) {
					shouldStopWatch = true;
				}

			}
		} catch (Exception e) {
			CodeUI.getDefault().log(e);
		}

		return shouldStopWatch;
	}

	@Override
	public void buildStatusChanged(IProject project) {
		// Notifications that arrive after the shell is gone are dropped.
		if (shell.isDisposed())
			return;

		// Only changes for the project being shown are handled, and the update runs later on the
		// shell's UI thread.
		if (currentProject != null && currentProject.equals(project))
			shell.getDisplay().asyncExec(() -> updatePanel());
	}

	@Override
	protected void updatePanel() {
		this.isCodeMixEditor = (this.editorPart instanceof CodeEditor);

		// isCodeMixEditor has already been refreshed by this point, even when the rest of the
		// update is skipped.
		if (this.editorComposite == null || mainComposite.isDisposed()) {
			return;
		}

		IProject checkProject = null;
		IEditorInput input = null;

		if (this.editorPart != null)
			input = editorPart.getEditorInput();

		if (input instanceof IFileEditorInput) {
			IFileEditorInput ife = (IFileEditorInput) input;

			if (ife.getFile() != null) {
				checkProject = ife.getFile().getProject();
			}
		}

		// Reference comparison. On a project switch the listener moves from the old participant's
		// settings to the new one, so the old settings stop notifying this panel.
		if (currentProject != checkProject) {
			if (currentParticipant != null)
				currentParticipant.getSettings().removeBuildModeListener(this);

			currentProject = checkProject;

			if (currentProject != null) {
				currentParticipant = TasksService.getInstance().getBuildTaskParticipantFor(currentProject);
				currentParticipant.getSettings().addBuildModeListener(this);
				currentStatus = currentParticipant.getStatus();
			} else {
				currentParticipant = null;
				currentStatus = BuildStatus.UP_TO_DATE;
			}
		} else if (currentParticipant != null)
			currentStatus = currentParticipant.getStatus();

		// With no status there is nothing to draw, and visibility is left unchanged.
		if (currentStatus == null)
			return;

		// Baseline opacity is 180 in a CodeMix editor and 120 elsewhere; NEEDS_BUILD raises it to
		// 250 in a CodeMix editor.
		if (shell != null && !shell.isDisposed())
			shell.setAlpha(isCodeMixEditor ? 180 : 120);

		switch (currentStatus) {
			case UP_TO_DATE:
				iconLink.setImage(upToDateIcon);
				iconLink.setToolTipText("All CodeMix-associated files have been validated");
				break;
			case WATCHING:
				Task watchTask = currentParticipant.getWatchTask();
				// The plain eye is used when external tasks are disabled or there is no watch
				// task; otherwise a waiting message wins over the running overlay.
				if (!currentParticipant.getSettings().isExternalTasksEnabled() || watchTask == null) {
					iconLink.setImage(watchingIcon);
					iconLink.setToolTipText("Watching CodeMix-associated files...");
				} else {
					String waiting = watchTask.getWaitingMessageIfAny();
					if (waiting != null) {
						iconLink.setImage(waitingForWatchTaskIcon);
						iconLink.setToolTipText(waiting);
					} else {
						iconLink.setImage(watchingWithTaskIcon);
						iconLink.setToolTipText("Watching using external task...");
					}
				}
				break;
			case BUILDING:
				Task task = currentParticipant.getBuildTask();
				// Same choice as for watching: the plain spinner, else pause with the task's
				// waiting message, else play.
				if (!currentParticipant.getSettings().isExternalTasksEnabled() || task == null) {
					iconLink.setImage(buildingIcon);
					iconLink.setToolTipText("Building CodeMix-associated files...");
				} else {
					String waiting = task.getWaitingMessageIfAny();
					if (waiting != null) {
						iconLink.setImage(waitingForBuildTaskIcon);
						iconLink.setToolTipText(waiting);
					} else {
						iconLink.setImage(buildingWithTaskIcon);
						iconLink.setToolTipText("Building with extenal task...");
					}
				}
				break;
			case NEEDS_BUILD:
				// The tooltip wording depends on the mode: WATCH_ON_CLICK offers to start
				// watching, and any other mode offers a one-off validation.
				if (!currentParticipant.getSettings().isExternalTasksEnabled()
						|| currentParticipant.getBuildTask() == null) {
					iconLink.setImage(needsBuildIcon);
					if (BuildMode.WATCH_ON_CLICK == currentParticipant.getMode()) {
						iconLink.setToolTipText("Start validating and watching CodeMix-associated files");
					} else {
						iconLink.setToolTipText("Run validation for CodeMix-associated files");
					}
				} else {
					iconLink.setImage(needsBuildWithTaskIcon);
					if (BuildMode.WATCH_ON_CLICK == currentParticipant.getMode()) {
						iconLink.setToolTipText("Start validating and watching using external task");
					} else {
						iconLink.setToolTipText("Run validation using extenal task");
					}

				}
				if (isCodeMixEditor)
					shell.setAlpha(250);
				break;
			case DETECTING:
				iconLink.setImage(detectingIcon);
				iconLink.setToolTipText("Detecting and validating build pipeline tasks");
				break;
		}

		// The icon is updated even when the panel ends up hidden.
		if (showIfAllowed && shouldShow())
			show();
		else
			hide();
	}

	@Override
	public boolean show() {
		// The code-mining popup is refreshed for CodeMix editors on every call, but the panel
		// popup is requested only when visibility actually changed.
		boolean changed = super.show();
		if (isCodeMixEditor) {
			// The text-viewer adapter is cast to ISourceViewer before it is handed to the helper.
			ISourceViewer sourceViewer = (ISourceViewer) editorPart.getAdapter(ITextViewer.class);
			CodeMiningPopupHelper.updateFor(sourceViewer);
		}

		if (changed) {
			if (popupTarget == null)
				popupTarget = new ControlPopupTarget(shell, new UpAndLeftPopupLayout());
			PopupService.getInstance().showPopup("popup.buildpanel", popupTarget);
		}

		return changed;
	}

	@Override
	public boolean hide() {
		// The code-mining popup on the parent shell is hidden only when this call actually hid the
		// panel.
		boolean changed = super.hide();
		if (changed)
			CodeMiningPopupHelper.hide((Shell) this.shell.getParent());

		return changed;
	}

	@Override
	public void buildModeChanged(IProject project) {
		// Only visibility is re-evaluated here; the icon and status stay as they were until the
		// next updatePanel.
		if (currentProject != null && currentProject.equals(project))
			Display.getCurrent().asyncExec(() -> {
				if (showIfAllowed && shouldShow())
					show();
				else
					hide();
			});
	}

	/**
	 * Does not show or hide anything itself; it takes effect on the next updatePanel or build mode
	 * change.
	 */
	public void setShowIfAllowed(boolean allowed) {
		this.showIfAllowed = allowed;
	}

	/**
	 * Subclasses supply only the line geometry. The color is a display system color fetched once,
	 * and alpha is reset to 255 so the line is always drawn opaque.
	 */
	protected abstract class BorderPainter implements PaintListener {
		Color borderColor;

		protected abstract void paintLine(GC gc);

		@Override
		public void paintControl(PaintEvent e) {
			if (borderColor == null) {
				borderColor = e.display.getSystemColor(SWT.COLOR_GRAY);
			}
			e.gc.setAlpha(255);
			e.gc.setForeground(borderColor);
			paintLine(e.gc);
		}
	}

	/**
	 * Results are read after open returns. Stop and View Output each set their own flag and close,
	 * Cancel leaves both false, and remember follows the checkbox.
	 */
	private class ConfirmStopWatchDialog extends Dialog {
		private boolean remember = false;
		private boolean viewOutput = false;
		private boolean stopWatch;

		public ConfirmStopWatchDialog(Shell parent) {
			super(parent);
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			Composite container = (Composite) super.createDialogArea(parent);

			Label label = new Label(container, SWT.NONE);
			label.setText("Are you sure you want to stop the external Watch process?");

			Button rememberButton = new Button(container, SWT.CHECK);
			rememberButton.setText("Always stop task when clicked");
			rememberButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					remember = rememberButton.getSelection();
				}
			});

			Composite buttonsC = new Composite(container, SWT.NONE);
			GridLayoutFactory.fillDefaults().numColumns(3).applyTo(buttonsC);

			return container;
		}

		@Override
		protected void configureShell(Shell newShell) {
			super.configureShell(newShell);
			newShell.setText("Stop Watch Task?");
		}

		@Override
		protected void createButtonsForButtonBar(Composite parent) {
			Button stopButton = createButton(parent, IDialogConstants.STOP_ID, "Stop Watch", false);
			stopButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					stopWatch = true;
					close();
				}
			});
			Button viewOutputButton = createButton(parent, IDialogConstants.DETAILS_ID, "View Output", false);
			viewOutputButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					viewOutput = true;
					close();
				}
			});
			createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		}

		public boolean stopWatch() {
			return stopWatch;
		}

		public boolean remember() {
			return remember;
		}

		public boolean viewOutput() {
			return viewOutput;
		}
	}

	/**
	 * Hover and enter raise the panel to 250. Exit sets 180 unless a build is needed, and
	 * non-CodeMix editors then drop to 120; for example, a CodeMix editor with NEEDS_BUILD keeps
	 * 250 after the mouse leaves.
	 */
	private final class MouseListener implements MouseTrackListener {
		@Override
		public void mouseHover(MouseEvent e) {
			if (shell.isDisposed()) {
				return;
			}
			shell.setAlpha(250);
		}

		@Override
		public void mouseExit(MouseEvent e) {
			if (shell.isDisposed()) {
				return;
			}
			if (currentStatus != BuildStatus.NEEDS_BUILD)
				shell.setAlpha(180);
			if (!isCodeMixEditor)
				shell.setAlpha(120);
		}

		@Override
		public void mouseEnter(MouseEvent e) {
			if (shell.isDisposed()) {
				return;
			}
			shell.setAlpha(250);
		}
	}

}
