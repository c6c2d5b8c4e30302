/*
 * Shows a centered, bordered pane with an icon and message over the editor's content area while
 * the engine is not ready, and hides it once the engine is CONNECTED and the editor is ready. The
 * handler registers itself for engine state changes; those changes and editor-readiness changes
 * are posted to the UI thread with asyncExec, where update sets text and tooltip, picks a cached
 * icon, re-centers the pane through layoutStatus and switches its visibility. A delayed job turns
 * the icon orange if starting or restarting lasts past 30 seconds. Editor content goes into
 * getContents, and when the pane is disposed the handler unregisters itself and frees its images.
 */
package com.privavik.eclipse.code.ui.editor;

import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.api.EngineState;
import com.privavik.eclipse.code.core.engine.api.IEngineStateHandler;
import com.privavik.eclipse.code.ui.editor.preview.IPreviewController;
import com.privavik.eclipse.code.ui.extensions.UIHelper;
import com.privavik.eclipse.code.webicons.IconColor;
import com.privavik.eclipse.code.webicons.IconImageDescriptor;
import com.privavik.eclipse.code.webicons.StandardIconDefinition;
import com.privavik.eclipse.code.webicons.WebIcon;
import com.privavik.eclipse.code.webicons.XY;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.json.simple.JSONObject;

public class EditorStatusBarHandler implements IEngineStateHandler {

	private Composite contents;
	private Label message;
	private Composite engineStatusPane;
	private Map<String, Image> cachedImages= new HashMap<>();
	private Label iconLabel;
	private Composite container;
	/**
	 * Set by StartupWarningJob after the timeout; it changes both the icon color and the icon
	 * cache key.
	 */
	private boolean warnAboutEngineStartupTimeout= false;
	private Job warnAboutEngineStartupJob;
	private CodeEditor editor;
	/**
	 * False only during the first second after construction when the engine is already connected,
	 * so a short not-ready period shows no "Preparing" pane.
	 */
	private boolean showPreparing = true;
	/**
	 * Tracks the last visibility applied so setVisible runs only on a change; it starts true to
	 * match a new control's default visibility.
	 */
	private boolean paneVisible = true;
	
	/**
	 * Delay in milliseconds before a still-starting engine is flagged with the orange icon.
	 */
	private static final int ENGINE_STARTUP_WARNING_TIMEOUT = 30000;

	public EditorStatusBarHandler(CodeEditor editor, Composite parent) {
		this.editor= editor;
		
		if (EngineService.getEngine().getCurrentState() == EngineState.CONNECTED) {
			showPreparing = false;
			// Runs on a worker thread after 1000 ms, re-enables "Preparing" and asks for an
			// update, which editorReadyChanged posts back to the UI thread.
			Job job = new Job("Delay Preparing") { //$NON-NLS-1$
				protected IStatus run(IProgressMonitor monitor) {
					showPreparing = true;
					editorReadyChanged();
					return Status.OK_STATUS;
				}			
			};
			job.schedule(1000);
		}
		
		createContent(parent);
		
		EngineService.getEngine().addEngineStateHandler(this);
	}

	public void setBackground(Color background) {
		container.setBackground(background);
		engineStatusPane.setBackground(background);
	}

	private void createContent(Composite parent) {
		container= new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().spacing(0, 0).applyTo(container);
		
		engineStatusPane= new Composite(container, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(10, 10).spacing(0, 5).applyTo(engineStatusPane);
		// Excluded from the grid layout, so the pane's bounds are set only by layoutStatus while
		// the contents composite fills the container.
		GridDataFactory.fillDefaults().exclude(true).applyTo(engineStatusPane);
		
		container.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				layoutStatus();
			}
		});

		engineStatusPane.setData("skip.css.background", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		// Unregisters from the engine when the pane goes away, so later state changes no longer
		// reach this handler.
		engineStatusPane.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				disposeImages();
				EngineService.getEngine().removeEngineStateHandler(EditorStatusBarHandler.this);
			}
		});
		engineStatusPane.addPaintListener(new BorderPainter() {
			@Override
			protected void paintLine(GC gc) {
				// Width and height minus 1 keep the right and bottom edges inside the pane: a
				// 200x120 pane gets a rectangle from 0,0 to 199,119.
				Point contentSize= engineStatusPane.getSize();
				gc.drawRectangle(0, 0, contentSize.x - 1, contentSize.y - 1);				
			}
		});
		
		iconLabel= new Label(engineStatusPane, SWT.CENTER);
		iconLabel.setData("skip.css.background", "true"); //$NON-NLS-1$//$NON-NLS-2$
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, true).hint(64, 48).applyTo(iconLabel);
		
		message= new Label(engineStatusPane, SWT.CENTER);
		message.setFont(UIHelper.getInstance().getNormalFont());
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, true).applyTo(message);
		message.setData("skip.css.background", "true"); //$NON-NLS-1$ //$NON-NLS-2$

		contents= new Composite(container, SWT.NONE);
		contents.setLayout(new FillLayout(SWT.HORIZONTAL));
		GridDataFactory.fillDefaults().grab(true, true).applyTo(contents);
		
		// Sets the pane for the engine state at construction time, before any state-change event
		// arrives.
		update(EngineService.getEngine().getCurrentState());
	}
	

	protected void disposeImages() {
		for (Image img : cachedImages.values()) {
			if (img != null && !img.isDisposed())
				img.dispose();
		}
	}

	private void update(EngineState state) {
		if (engineStatusPane == null || engineStatusPane.isDisposed())
			return;
		
		boolean editorReady= editor.isEditorReady();
		
		// Only one warning job exists per starting or restarting period; reaching CONNECTED
		// cancels it and clears the warning. Other states leave it running, and the job then
		// clears itself.
		if (warnAboutEngineStartupJob == null && (EngineState.STARTING == state || EngineState.RESTARTING == state)) {
			warnAboutEngineStartupTimeout= false;
			warnAboutEngineStartupJob= new StartupWarningJob();
			warnAboutEngineStartupJob.schedule(ENGINE_STARTUP_WARNING_TIMEOUT);
		} else if (warnAboutEngineStartupJob != null && EngineState.CONNECTED == state) {
			warnAboutEngineStartupJob.cancel();
			warnAboutEngineStartupJob= null;
			warnAboutEngineStartupTimeout= false;
		}
		
		String text= ""; //$NON-NLS-1$
		String tooltip= ""; //$NON-NLS-1$
		Image icon= getStateImage(state,editorReady);
		
		switch (state) {
		case ABOUT_TO_BE_STARTED:
			text= "About to Start"; //$NON-NLS-1$
			tooltip= "The CodeMix Engine is about to be started for development activities."; //$NON-NLS-1$
			break;
		case STARTING: 
			text= "Starting"; //$NON-NLS-1$
			tooltip= "The CodeMix Engine is statring up and will be ready momentarily."; //$NON-NLS-1$
			break;
		case CONNECTED: 
			// When connected and the editor is ready, or during the first second, the pane is
			// hidden and the text and icon are left unchanged.
			if (!editorReady && showPreparing) {
				text= "Preparing"; //$NON-NLS-1$
				tooltip= "The CodeMix Engine is getting this file ready for coding."; //$NON-NLS-1$
			} else {
				setBarVisible(false);
				return;
			}
			break;
		case DISCONNECTED: 
			text= "Disconnected"; //$NON-NLS-1$
			tooltip= "The CodeMix Engine is not connected and editing is disabled."; //$NON-NLS-1$
			editor.notifyEditorNotReady();
			break;
		case RESTARTING: 
			text= "Restarting"; //$NON-NLS-1$
			tooltip= "The CodeMix Engine is currently being restarted and will be ready momentarily."; //$NON-NLS-1$
			editor.notifyEditorNotReady();
			break;
		}
		
		if (message != null && !message.isDisposed()) {
			// Text and image are reassigned only when they differ, which avoids needless label
			// refreshes on repeated updates.
			if (!text.equals(message.getText()))
				message.setText(text);
			message.setToolTipText(tooltip);
		}

		if (iconLabel != null && !iconLabel.isDisposed()) { 
			if (icon != iconLabel.getImage())
				iconLabel.setImage(icon);
			iconLabel.setToolTipText(tooltip);
		}
		
		layoutStatus();
		
		setBarVisible(true);
	}

	private void setBarVisible(boolean visible) {
		if (visible != paneVisible) {
			engineStatusPane.setVisible(visible);
			paneVisible = visible;
		}		
	}

	public Composite getContents() {
		return contents;
	}

	/**
	 * Both entry points check for disposal before posting, and update checks again on the UI
	 * thread because the pane may be disposed in between.
	 */
	void editorReadyChanged() {
		if (engineStatusPane == null || engineStatusPane.isDisposed())
			return;
		
		Display.getDefault().asyncExec(() -> {
			update(EngineService.getEngine().getCurrentState());
		});
	}
	
	public void onEngineStateChange(EngineState state) {
		if (engineStatusPane == null || engineStatusPane.isDisposed())
			return;
		
		Display.getDefault().asyncExec(() -> {
			update(state);
		});
	}
	
	private Image getStateImage(EngineState sessionState,boolean editorReady) {
		// The key adds the readiness only for CONNECTED and adds "true" once the startup warning
		// is on, so STARTING before and after the timeout yields two separately cached images.
		String cacheKey= sessionState.toString();
		if (sessionState == EngineState.CONNECTED)
			cacheKey+= String.valueOf(editorReady);
		if (warnAboutEngineStartupTimeout)
			cacheKey+= String.valueOf(warnAboutEngineStartupTimeout);
			
		if (cachedImages.containsKey(cacheKey))
			return cachedImages.get(cacheKey);

		String icon= null;
		IconColor foregroundColor= null;
		// No icon sets a fill color, so it stays null for all of them.
		IconColor fillColor= null;
		
		switch (sessionState) {
		case ABOUT_TO_BE_STARTED:
			icon= "materialdesign:checkbox-blank-circle-outline"; //$NON-NLS-1$
			foregroundColor= IconColor.gray;
			break;
		case STARTING:
			icon= "ionicons:gear-a"; //$NON-NLS-1$
			foregroundColor= warnAboutEngineStartupTimeout ? IconColor.orange : IconColor.gray;
			break;
		case DISCONNECTED:
			icon= "flatgenuitec:debug-disconnect"; //$NON-NLS-1$
			foregroundColor= IconColor.gray;
			break;
		case RESTARTING:
			icon= "materialdesign:reload"; //$NON-NLS-1$
			foregroundColor= warnAboutEngineStartupTimeout ? IconColor.orange : IconColor.gray;
			break;
		default:
			if (editorReady)
				icon= "ionicons:android-checkmark-circle"; //$NON-NLS-1$
			else
				icon= "materialdesign:credit-card-scan"; //$NON-NLS-1$
			foregroundColor= IconColor.gray;
		}
		
		ImageDescriptor descriptor= getImageFor(icon, foregroundColor, fillColor);
		Image image= descriptor.createImage();
		cachedImages.put(cacheKey, image);
		return image;
	}

	private ImageDescriptor getImageFor(String icon, IconColor foregroundColor, IconColor fillColor) {
		StandardIconDefinition iconDefinition= new StandardIconDefinition(new JSONObject());
		// Every state icon is rendered at 48x48, built on an empty JSON definition.
		iconDefinition.setSize(new XY(48f, 48f));
		
		iconDefinition.getIcon().setIcon(WebIcon.lookupByID(icon,false));
		iconDefinition.getIcon().setColor(foregroundColor);
		iconDefinition.getIcon().setFill(fillColor);
		
		return new IconImageDescriptor(iconDefinition);
	}
	
	private void layoutStatus() {
		Point statusSize= engineStatusPane.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		Point containerSize= container.getSize();
		
		IPreviewController pc= editor.getAdapter(IPreviewController.class);
		// With preview on, centering uses the width of the text area plus 20 instead of the whole
		// container.
		if (pc != null && pc.isPreviewEnabled())
			containerSize.x= editor.getStyledText().getSize().x + 20;
		
		// Centers the pane: a 200x120 pane in an 800x600 container gets bounds (300, 240, 200,
		// 120).
		Rectangle target= new Rectangle((containerSize.x - statusSize.x) / 2, (containerSize.y - statusSize.y) / 2, statusSize.x,
				statusSize.y);
		if (!engineStatusPane.getBounds().equals(target))
			engineStatusPane.setBounds(target);
	}
	
	private abstract class BorderPainter implements PaintListener {
		Color borderColor;

		protected abstract void paintLine(GC gc);

		public void paintControl(PaintEvent e) {
			// The gray is a system color, fetched on first paint and not disposed.
			if (borderColor == null) {
				borderColor= e.display.getSystemColor(SWT.COLOR_GRAY);
			}
			
			//line around
			e.gc.setAlpha(0xFF);
			e.gc.setForeground(borderColor);
	        paintLine(e.gc);
		}
	}

	/**
	 * A system job, not shown to the user. If the engine is still starting or restarting when it
	 * runs, it turns on the warning and posts an update; otherwise it just clears its reference
	 * and returns a cancel status.
	 */
	private final class StartupWarningJob extends Job {
		public StartupWarningJob() {
			super("Engine Startup Warning Timeout"); //$NON-NLS-1$
			setSystem(true);
			setUser(false);
		}

		protected IStatus run(IProgressMonitor monitor) {
			EngineState currentState= EngineService.getEngine().getCurrentState();
			if (currentState == EngineState.STARTING || currentState == EngineState.RESTARTING) {
				warnAboutEngineStartupTimeout= true;
				Display.getDefault().asyncExec(() -> {
					// update runs before the reference is cleared; clearing it first would make
					// update, still seeing STARTING or RESTARTING, schedule a new job and reset
					// the warning flag to false.
					update(currentState);
					warnAboutEngineStartupJob= null;
				});
				return Status.OK_STATUS;
			} else {
				warnAboutEngineStartupJob= null;
				return Status.CANCEL_STATUS;
			}
		}
	}
}
