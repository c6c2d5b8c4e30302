/*
 * Anchors a popup to the first code-mining line-header annotation drawn in a source viewer's
 * visible lines, and reports that annotation's bounds in display coordinates to the PopupTarget
 * base class. Resize and move events on the viewer's text widget trigger targetPositionChanged. A
 * scroll hides the popup at once through canBeVisible and targetVisibilityChanged, then schedules
 * a re-show 250 ms after the last scroll. showFor can rebind the target to another viewer and
 * moves both listeners with it, while done detaches them and closes the popup. The bound
 * annotation is cached, and the model is searched again whenever the cache is cleared, deleted or
 * scrolled out of view.
 */
package com.privavik.eclipse.code.ui.tips;

import com.privavik.eclipse.intro.popups.service.PopupTarget;
import com.privavik.eclipse.intro.popups.service.UpAndRightPopupLayout;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.internal.text.codemining.CodeMiningLineHeaderAnnotation;
import org.eclipse.jface.text.IViewportListener;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.progress.UIJob;

public class CodeMiningPopupTarget extends PopupTarget {

	/**
	 * Cached annotation the popup points at; null makes the next bounds query search the
	 * annotation model again.
	 */
	private CodeMiningLineHeaderAnnotation annotation;
	private IAnnotationModel annotationModel;
	private ISourceViewer sourceViewer;
	private StyledText styledText;
	private final Shell parentShell;
	private ControlListener controlListener;
	private IViewportListener viewportListener;
	
	/**
	 * Visibility reported to the base class through canBeVisible(); scrolling and hide clear it,
	 * and only the delayed job sets it back.
	 */
	private boolean canBeVisible = true;
	
	/**
	 * One reusable job, created on the first showDelayed and dropped by hide and done.
	 */
	private UIJob showDelayedJob;

	protected CodeMiningPopupTarget(ISourceViewer viewer) {
		super(new UpAndRightPopupLayout());
		// Fixed to the shell of the viewer passed here; rebinding through showFor does not change
		// it.
		parentShell = viewer.getTextWidget().getShell(); 
		
		controlListener = new ControlListener() {
			
			@Override
			public void controlResized(ControlEvent e) {
				targetPositionChanged();
			}
			
			@Override
			public void controlMoved(ControlEvent e) {
				targetPositionChanged();
			}
		};
		
		viewportListener = new IViewportListener() {
			
			@Override
			public void viewportChanged(int verticalOffset) {
				// Only the first scroll event of a burst notifies the base class; later events
				// just push the delayed re-show back.
				if(canBeVisible) {
					canBeVisible = false;
					targetVisibilityChanged();
				}
			
				showDelayed();
			}
		};
		registerSourceViewer(viewer);
	}
	
	/**
	 * Returns false when this viewer is already bound, so showFor skips hiding. Otherwise it moves
	 * both listeners from the old viewer and widget to the new ones, removing the control listener
	 * only from a widget that is not disposed.
	 */
	private boolean registerSourceViewer(ISourceViewer viewer) {
		if(viewer == sourceViewer) {
			return false;
		}
		if(sourceViewer != null) {
			sourceViewer.removeViewportListener(viewportListener);
			if(styledText != null && !styledText.isDisposed()) {
				styledText.removeControlListener(controlListener);
			}
		}
		sourceViewer = viewer;
		sourceViewer.addViewportListener(viewportListener);
		styledText = sourceViewer.getTextWidget();
		styledText.addControlListener(controlListener);
		
		// Clearing the cache makes the next bounds query search the new viewer's annotation model.
		annotation = null;
		annotationModel = null;
		return true;
	}
	
	/**
	 * Keeps the first annotation in iteration order that is a line header, is not marked deleted
	 * and lies in the visible lines. annotation stays null when there is no model or no such
	 * annotation.
	 */
	private void updateBoundAnnotation() {
		if(sourceViewer == null) return;
		
		annotationModel = sourceViewer.getAnnotationModel();
		
		if(annotationModel == null) return;
		
		CodeMiningLineHeaderAnnotation match = null;
		Iterator<Annotation> iter = annotationModel.getAnnotationIterator();
		while (iter.hasNext()) {
			Annotation ann = iter.next();
			if (!(ann instanceof CodeMiningLineHeaderAnnotation) || ann.isMarkedDeleted()) {
				continue;
			}
			CodeMiningLineHeaderAnnotation candidate = (CodeMiningLineHeaderAnnotation) ann;
			if(candidate.isInVisibleLines()) {
				match = candidate;
				break;
			}
		}
		
		annotation = match;
	}
	
	@Override
	public Shell getParentShell() {
		return parentShell;
	}

	@Override
	public Rectangle getTargetAreaInDisplayCoords() {
		
		// The model is searched again only when the cached annotation can no longer be used, so
		// repeated queries while it stays visible skip the scan.
		if(annotation == null || annotation.isMarkedDeleted() || !annotation.isInVisibleLines()) {
			updateBoundAnnotation();
		}
		
		if(annotation != null) {
			if(annotation.isInVisibleLines()) {
				// the annotation's drawn bounds are read via reflection
				try {
					// fBounds holds a list of rectangles that the code treats as relative to the
					// text widget's origin; only the first one is used.
					Field boundsField = CodeMiningLineHeaderAnnotation.class.getDeclaredField("fBounds");
					boundsField.setAccessible(true);
					List<Rectangle> bounds = (List<Rectangle>) boundsField.get(annotation);
					
					Rectangle target = bounds.get(0);
					
					Point styledTextLocation = styledText.toDisplay(0, 0);
					
					// Example: a widget origin of (100, 200) and first bounds of (10, 20, 50, 12)
					// give (110, 220, 50, 12), which the padding turns into (107, 218, 54, 14).
					Rectangle targetBounds = new Rectangle(styledTextLocation.x + target.x, styledTextLocation.y + target.y, target.width, target.height);
					
					//give it some padding to be less restrictive
					targetBounds.x -= 3;
					targetBounds.width += 4;
					targetBounds.y -= 2;
					targetBounds.height +=2;
					
					return targetBounds;
				} catch(Exception e) {
				}
			}
		}

		// The fallback is a 1x1 rectangle at the display origin, used when no visible annotation
		// exists or its bounds cannot be read.
		return new Rectangle(0, 0, 1, 1);
	}

	@Override
	protected Control getTargetControl() {
		return sourceViewer.getTextWidget();
	}
	
	/**
	 * Rebinding to a different viewer hides the popup first; in either case a re-show is then
	 * scheduled after 250 ms.
	 */
	public void showFor(ISourceViewer viewer) {
		if(registerSourceViewer(viewer)) {
			hide();
		}
		showDelayed();
	}
	
	/**
	 * Other viewers are ignored. For the bound viewer it drops the cached annotation so the next
	 * position query searches again, and it reports a position change only while the popup may be
	 * visible.
	 */
	public void updateAnnotationIf(ISourceViewer viewer) {
		if(sourceViewer == viewer) {
			annotation = null;
			annotationModel = null;
			if(canBeVisible) {
				targetPositionChanged();
			}
		}
	}
	
	/**
	 * Cancels any pending re-show so the job cannot undo this hide.
	 */
	public void hide() {
		canBeVisible = false;
		if(showDelayedJob != null) {
			showDelayedJob.cancel();
			showDelayedJob = null;
		}
		targetVisibilityChanged();
	}
	
	/**
	 * Cancels the pending job before detaching the listeners, so no re-show fires after the popup
	 * is closed.
	 */
	public void done() {
		if(showDelayedJob != null) {
			showDelayedJob.cancel();
			showDelayedJob = null;
		}
		if(sourceViewer != null) {
			sourceViewer.removeViewportListener(viewportListener);
			if(styledText != null && !styledText.isDisposed()) {
				styledText.removeControlListener(controlListener);
			}
		}
		this.getPopup().acknowledgeAndClose();
	}
	
	@Override
	protected boolean canBeVisible() {
		return canBeVisible; 
	}
	
	/**
	 * Debounce: each call cancels and reschedules the same job, so the popup returns 250 ms after
	 * the last call. For example, scroll events 100 ms apart keep postponing it, and
	 * setSystem(true) keeps the job out of the progress UI.
	 */
	protected void showDelayed() {
		if(showDelayedJob != null) {
			showDelayedJob.cancel();
		} else {
			showDelayedJob = new UIJob("Show Delayed") {

				@Override
				public IStatus runInUIThread(IProgressMonitor monitor) {
					canBeVisible = true;
					targetVisibilityChanged();
					return Status.OK_STATUS;
				}
			};
			showDelayedJob.setSystem(true);
		}
		showDelayedJob.schedule(250);
	}

}
