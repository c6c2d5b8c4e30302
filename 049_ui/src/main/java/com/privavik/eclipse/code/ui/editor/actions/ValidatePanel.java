/*
 * Control panel section that offers a "Validate & Lint" link when the project's lint participant
 * is available, or otherwise a plain "Validate" link with a play icon. Both links record a metric,
 * close the hosting container and start validation for the project.
 */
package com.privavik.eclipse.code.ui.editor.actions;

import com.privavik.eclipse.code.ui.metrics.ControlPanelMetricsProvider;
import com.privavik.eclipse.code.ui.tasks.BuildTaskParticipant;
import com.privavik.eclipse.code.ui.tasks.IValidationParticipant;
import com.privavik.eclipse.code.ui.tasks.TasksService;
import com.privavik.eclipse.code.webicons.WebIcon;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

public class ValidatePanel extends AbstractGenericPanel implements IPanelElement {
	
	private BuildTaskParticipant currentParticipant;

	public ValidatePanel() {
		super("Check for Project Issues", "validation");
	}

	@Override
	public boolean isVisible() {
		return true;
	}

	@Override
	public boolean supportsEditorPanel() {
		return true;
	}

	/**
	 * Empty, so invoking this panel through a handler does nothing.
	 */
	@Override
	public void executeByHandler() {
	}

	@Override
	protected void inputChanged() {
		// The participant is refreshed on each input change; createActions relies on this having
		// run first, and the inherited file must be non-null here.
		currentParticipant = TasksService.getInstance().getBuildTaskParticipantFor(file.getProject());
	}
	
	@Override
	protected void createActions(Composite mainComposite) {
		IValidationParticipant lintParticipant = currentParticipant.getLintParticipant();
		if (lintParticipant != null && lintParticipant.isAvailable()) {
			StyledText link = createStyledLink(mainComposite, "Validate & Lint", () -> {
				openDialog();
			});
			link.setToolTipText("Validate and Lint Project");
		} else {
			// A 7x7 play icon in the link color.
			Image icon = WebIcon.lookupByID("fontawesome:play", true).createImage(linkColor, 7, 7);
			createLinkWithImage(mainComposite, icon, "Validate", "Validate Project", () -> {
				openDialog();
			});
		}
		
	}
	
	private void openDialog() {
		ControlPanelMetricsProvider.record(getID());
		// The popup is closed before validation starts, so the dialog is not opened over it.
		if (container != null) {
			container.dispose();
		}
		ValidationDialog.triggerValidationFor(currentParticipant.getProject());
	}

	@Override
	protected String getIconID() {
		return "materialdesign:check-all";
	}

}
