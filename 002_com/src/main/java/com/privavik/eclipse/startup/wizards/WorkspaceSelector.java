/*
 * Builds a labelled, editable workspace combo with a browse link and an info line underneath, all
 * added to the caller's composite. The combo lists the launch data's workspaces as UI paths.
 * Typing, picking or browsing all run one validation routine. That routine shows either an error
 * or a description on the info line and passes the trimmed path to an optional listener. Callers
 * read the trimmed combo text through getSelection and can reload the list with refresh.
 */
package com.privavik.eclipse.startup.wizards;

import com.privavik.eclipse.startup.StartupUtil;
import com.privavik.eclipse.startup.dialogs.custom.AbstractWelcomeDialog;
import com.privavik.eclipse.startup.dialogs.custom.ColorProvider;
import com.privavik.eclipse.startup.dialogs.custom.UIHelper;
import com.privavik.eclipse.startup.model.WorkspaceData;
import com.privavik.eclipse.startup.model.WorkspaceDataProvider;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ImageHyperlink;

public class WorkspaceSelector {

	private ComboViewer workspaceViewer;

	private AbstractWelcomeDialog hostDialog;

	private List<String> filteredWorkspaces;

	private IWorkspaceSelectionListener workspaceSelectionListener;

	private Label infoLabel;

	public WorkspaceSelector(Composite parent, AbstractWelcomeDialog hostDialog, FormToolkit toolkit) {
		this(parent, hostDialog, toolkit, null);
	}

	/**
	 * With a null initialStr the first listed workspace is selected, so the list must then hold at
	 * least one entry or get(0) throws; otherwise initialStr is put into the combo as free text,
	 * whether it is listed or not.
	 */
	public WorkspaceSelector(Composite parent, AbstractWelcomeDialog hostDialog, FormToolkit toolkit, String initialStr) {

		this.hostDialog = hostDialog;

		Label workspaceLabel = UIHelper.createRegularLabel(parent, toolkit, "Workspace:");
		GridData data = new GridData(SWT.LEFT, SWT.TOP, false, false);
		workspaceLabel.setLayoutData(data);

		Combo workspaceCombo = UIHelper.createCombo(parent, SWT.NONE);
		workspaceCombo.setTextLimit(255);
		workspaceViewer = new ComboViewer(workspaceCombo);
		workspaceViewer.setContentProvider(new ArrayContentProvider());
		data = new GridData(SWT.FILL, SWT.TOP, true, false);
		workspaceCombo.setLayoutData(data);

		filteredWorkspaces = calculateFilteredWorkspaces();
		workspaceViewer.setInput(filteredWorkspaces.toArray(new String[0]));
		if (initialStr == null) {
			workspaceViewer.setSelection(new StructuredSelection(filteredWorkspaces.get(0)));
		} else {
			workspaceCombo.setText(initialStr);
		}
		if (workspaceSelectionListener != null) {
			workspaceSelectionListener.workspaceSelected(filteredWorkspaces.get(0));
		}

		ImageHyperlink browseHyperlink = toolkit.createImageHyperlink(parent, SWT.NONE);
		Image browseIcon = StartupUtil.getBrowseIcon();
		// The icon is disposed together with the parent composite, not with the hyperlink.
		parent.addDisposeListener(e -> browseIcon.dispose());

		browseHyperlink.setImage(browseIcon);
		GridDataFactory.swtDefaults().align(SWT.RIGHT, SWT.CENTER).applyTo(browseHyperlink);
		data = new GridData(SWT.LEFT, SWT.TOP, false, false);
		browseHyperlink.setLayoutData(data);

		browseHyperlink.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				// Only a non-null path from the add-workspace request replaces the combo text and
				// is revalidated.
				String selected = StartupUtil.requestAddWorkspace(parent.getShell());
				if (selected != null) {
					WorkspaceSelector.this.workspaceViewer.getCombo().setText(selected);
					workspaceTextChanged(WorkspaceSelector.this.workspaceViewer.getCombo().getText());
				}
			}
		});

		// Empty label takes the cell under the caption, so the info label, spanning two cells,
		// sits under the combo and browse link.
		toolkit.createLabel(parent, "");

		infoLabel = UIHelper.createRegularLabel(parent, SWT.NONE, toolkit, "",
				ColorProvider.getInstance().getColor("GRAY_FG"));
		GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(infoLabel);

		// Every edit, including setText from code, revalidates.
		workspaceViewer.getCombo().addModifyListener(event -> workspaceTextChanged(workspaceViewer.getCombo().getText()));
		// Validates the starting text once so the info line is filled before any edit.
		workspaceTextChanged(workspaceCombo.getText());

	}

	/**
	 * Validation uses the trimmed text; the listener is told the path even when it has an error,
	 * so listeners must check validity themselves.
	 */
	private void workspaceTextChanged(String text) {
		String path = text.trim();
		String error = WorkspaceDataProvider.getValidationError(path, true);
		if (error != null) {
			infoLabel.setForeground(ColorProvider.getInstance().getColor("ERROR"));
			infoLabel.setText(error);
		} else {
			infoLabel.setForeground(ColorProvider.getInstance().getColor("GRAY_FG"));
			infoLabel.setText(WorkspaceDataProvider.getWorkspaceDescription(path));
		}
		if (workspaceSelectionListener != null) {
			workspaceSelectionListener.workspaceSelected(path);
		}
	}

	/**
	 * Maps each launch-data workspace to its UI path, keeping the provider's order.
	 */
	protected List<String> calculateFilteredWorkspaces() {
		List<WorkspaceData> workspaceDataList = WorkspaceDataProvider.getWorkspaceDataList(hostDialog.getLaunchData());
		return workspaceDataList.stream().map(data -> WorkspaceDataProvider.getUIPath(data.getPath())).collect(Collectors.toList());

	}

	/**
	 * Rebuilds the item list from current launch data and hands it to the viewer.
	 */
	public void refresh() {
		filteredWorkspaces = calculateFilteredWorkspaces();
		workspaceViewer.setInput(filteredWorkspaces.toArray(new String[0]));
	}

	/**
	 * Returns the trimmed combo text, which may be typed text that is not in the list.
	 */
	public String getSelection() {
		return workspaceViewer.getCombo().getText().trim();
	}

	/**
	 * The constructor validates before any listener can be set, so a listener set here hears only
	 * later changes.
	 */
	public void setWorkspaceSelectionListener(IWorkspaceSelectionListener workspaceSelectionListener) {
		this.workspaceSelectionListener = workspaceSelectionListener;
	}

	public Control getControl() {
		return workspaceViewer.getControl();
	}

}
