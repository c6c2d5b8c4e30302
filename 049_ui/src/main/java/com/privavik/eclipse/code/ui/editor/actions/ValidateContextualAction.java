/*
 * Panel action that shows a validation link for the editor's project. It switches between a
 * validate icon and a watching icon depending on whether the project's build participant is
 * watching externally. It listens for build-status changes from TasksService and repaints on the
 * UI thread. setInput must run before createControl so the file is known, and the images and
 * listener are set up lazily and released when the link is disposed.
 */
package com.privavik.eclipse.code.ui.editor.actions;

import com.privavik.eclipse.code.ui.common.PlatformUIUtil;
import com.privavik.eclipse.code.ui.editor.CodeEditor;
import com.privavik.eclipse.code.ui.tasks.BuildTaskParticipant;
import com.privavik.eclipse.code.ui.tasks.IBuildTaskListener;
import com.privavik.eclipse.code.ui.tasks.TasksService;
import com.privavik.eclipse.code.webicons.IconColor;
import com.privavik.eclipse.code.webicons.IconImageDescriptor;
import com.privavik.eclipse.code.webicons.IconPadding;
import com.privavik.eclipse.code.webicons.IconPaddingMode;
import com.privavik.eclipse.code.webicons.IconScale;
import com.privavik.eclipse.code.webicons.IconShift;
import com.privavik.eclipse.code.webicons.OverlayedIconDefinition;
import com.privavik.eclipse.code.webicons.OverlayedIconDefinition.OverlayPosition;
import com.privavik.eclipse.code.webicons.WebIcon;
import com.privavik.eclipse.code.webicons.XY;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.json.simple.JSONObject;

public class ValidateContextualAction extends ContextualActionPanel implements IBuildTaskListener {

	private ImageHyperlink validateLink;
	private IFile file;
	private Image validateImg;
	private Image watchingImg;

	@Override
	public void setInput(IPanelElement panel, CodeEditor codeEditor) {
		super.setInput(panel, codeEditor);
		
		// May be null for editors without a workspace file; then the link always shows the
		// validate icon and clicks do nothing.
		file = codeEditor.getAdapter(IFile.class);
	}
	
	public Control getControl() {
		return validateLink;
	}

	public void createControl(Composite parent) {
		validateLink = new ImageHyperlink(parent, SWT.NO_FOCUS);
		validateLink.setData("skip.css.background", "true");
		validateLink.setLayoutData(new RowData());
		// Frees both images and unregisters, so later build events do not reach a disposed link.
		// Nulling the fields lets initImagesIfNeeded rebuild them.
		validateLink.addDisposeListener(e -> {
			if (validateImg != null) {
				validateImg.dispose();
				validateImg = null;
			}
			if (watchingImg != null) {
				watchingImg.dispose();
				watchingImg = null;
			}
			TasksService.getInstance().removeListener(this);
		});
		validateLink.addHyperlinkListener(new HyperlinkAdapter() {

			@Override
			public void linkActivated(HyperlinkEvent e) {
				if (file == null || file.getProject() == null) {
					return;
				}
				ValidationDialog.triggerValidationFor(file.getProject());
			}

		});
		
		// Draws the initial state at once, which also registers this listener.
		updateValidateLink(file != null ? file.getProject() : null);
	}

	private void updateValidateLink(IProject project) {
		// Guards refreshes that arrive through asyncExec after the link is gone.
		if (validateLink.isDisposed())
			return;
		
		initImagesIfNeeded();
		
		boolean validate = true;
		if (project != null) {
			BuildTaskParticipant participant = TasksService.getInstance().getBuildTaskParticipantFor(project);
			// The participant is used without a null check, so one is expected for every project.
			if (participant.isWatchingExternal()) {
				validateLink.setImage(watchingImg);
				validateLink.setToolTipText(participant.getWatchParticipant().getLabel());
				validate = false;
			}
		}
		
		if (validate) {
			validateLink.setImage(validateImg);
			validateLink.setToolTipText("Check for Project Issues...");		
		}
	}

	private void initImagesIfNeeded() {
		if (validateImg == null) {
			// The two icons differ only in their overlay: a green play icon for validate and a
			// blue eye for watching. The base color is fixed at creation (orange on dark themes,
			// blue otherwise), so a later theme change is not reflected.
			OverlayedIconDefinition def = new OverlayedIconDefinition(new JSONObject());
			def.setPaddingMode(IconPaddingMode.topbottom);
			def.setPadding(IconPadding.small);
			def.setSize(new XY(16, 16));
			def.setPosition(OverlayPosition.bottom_right);
			def.getIcon().setIcon(WebIcon.lookupByID("materialdesign:check-all", true));
			def.getIcon().setColor(PlatformUIUtil.isEclipseOrDevStyleDark() ? IconColor.orange : IconColor.blue);
			def.getIcon().setScale(IconScale.full);
			def.getOverlay().setIcon(WebIcon.lookupByID("ionicons:play", true));
			def.getOverlay().setColor(IconColor.green);
			def.getOverlay().setScale(IconScale.large);
			def.getOverlay().setShift(IconShift.right);
			validateImg = new IconImageDescriptor(def).createImage();
		}
		if (watchingImg == null) {
			OverlayedIconDefinition def = new OverlayedIconDefinition(new JSONObject());
			def.setPaddingMode(IconPaddingMode.topbottom);
			def.setPadding(IconPadding.small);
			def.setSize(new XY(16, 16));
			def.setPosition(OverlayPosition.bottom_right);
			def.getIcon().setIcon(WebIcon.lookupByID("materialdesign:check-all", true));
			def.getIcon().setColor(PlatformUIUtil.isEclipseOrDevStyleDark() ? IconColor.orange : IconColor.blue);
			def.getIcon().setScale(IconScale.full);
			def.getOverlay().setIcon(WebIcon.lookupByID("ionicons:eye", true));
			def.getOverlay().setColor(IconColor.blue);
			def.getOverlay().setScale(IconScale.large);
			def.getOverlay().setShift(IconShift.right);
			watchingImg = new IconImageDescriptor(def).createImage();
		}
		// Registration runs on every refresh, not just when images are built; how repeated adds of
		// the same listener behave depends on TasksService.
		TasksService.getInstance().addListener(this);
	}

	@Override
	public void buildStatusChanged(IProject project) {
		// Only events for this file's project are handled. The update is posted with asyncExec
		// because notifications may arrive off the UI thread.
		if (file != null && file.getProject().equals(project)) {
			Display.getDefault().asyncExec(() -> {
				updateValidateLink(project);
			});
		}
	}

}
