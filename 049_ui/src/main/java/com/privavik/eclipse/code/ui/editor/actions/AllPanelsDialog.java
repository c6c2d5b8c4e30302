/*
 * Shows every visible panel from a PanelsManager in two draggable columns, primary on the left and
 * secondary on the right, under a header from ControlPanelFactory, with a gray separator painted
 * between them. Each panel receives the dialog's editor and file through setInput before its
 * visibility is checked, and then gets the dialog as its container. The reset link restores the
 * defaults in the manager and the factory, then rebuilds both columns in a later UI-thread run. No
 * button bar is created, and dispose closes the dialog.
 */
package com.privavik.eclipse.code.ui.editor.actions;

import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.common.PlatformUIUtil;
import com.privavik.eclipse.code.ui.editor.CodeEditor;
import com.privavik.eclipse.code.ui.extensions.UIHelper;

import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

public class AllPanelsDialog extends Dialog implements IPanelsContainer {

	private PanelsManager panelsManager;
	Color linkColor = Display.getDefault().getSystemColor(SWT.COLOR_LINK_FOREGROUND);
	private Composite mainComposite;
	private DraggableTarget primaryComposite;
	private DraggableTarget secondaryComposite;
	private CodeEditor editor;
	private IFile file;
	private String technologyText;

	protected AllPanelsDialog(Shell parentShell, PanelsManager panelsManager, CodeEditor editor, IFile file) {
		super(parentShell);
		this.panelsManager = panelsManager;
		this.editor = editor;
		this.file = file;
		// Read once; used as the shell title and in the two label texts.
		technologyText = ControlPanelFactory.getInstance().getTechnology(editor);

	}

	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText(technologyText);
		super.configureShell(newShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		mainComposite = new Composite(parent, SWT.NONE);
		// Shared by the layout and the paint listener, so the separator starts one gap below the
		// header and ends one gap above the bottom text.
		final int vSpacing = 9;
		GridLayoutFactory.fillDefaults().numColumns(2).spacing(20, vSpacing).margins(20, 10)
				.extendedMargins(0, 0, 8, 0).equalWidth(true).applyTo(mainComposite);

		mainComposite.addPaintListener(new PaintListener() {
			Color gray = Display.getDefault().getSystemColor(SWT.COLOR_GRAY);

			@Override
			public void paintControl(PaintEvent e) {
				Point size = mainComposite.getSize();
				e.gc.setForeground(gray);
				// The children are created in this order: header, secondary label, primary column,
				// secondary column, reset link, bottom label, so the first and last children bound
				// the line. For a 600-pixel-wide composite the line is drawn at x = 297.
				Control first = mainComposite.getChildren()[0];
				Control last = mainComposite.getChildren()[mainComposite.getChildren().length - 1];

				// vertical separator between the two columns, from below the header to above the bottom text
				e.gc.drawLine(size.x / 2 - 3, first.getLocation().y + first.getSize().y + vSpacing, size.x / 2 - 3,
						last.getLocation().y - vSpacing);
			}
		});

		// The header must be created first because the paint listener uses the first child as the
		// line's upper bound.
		Control control = ControlPanelFactory.getInstance().getHeader(editor).createControl(mainComposite);
		GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).grab(true, false).applyTo(control);

		Label secondaryLabel = new Label(mainComposite, SWT.NONE);
		secondaryLabel.setText("Also available for " + technologyText + "...");
		secondaryLabel.setFont(UIHelper.getInstance().getNormalFont());
		GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.BOTTOM).applyTo(secondaryLabel);

		// The boolean marks this target as the primary column; the secondary column passes false.
		primaryComposite = new DraggableTarget(panelsManager, mainComposite, SWT.NONE, true);
		createPrimaryPanelsList();
		GridDataFactory.fillDefaults().grab(false, true).applyTo(primaryComposite);

		secondaryComposite = new DraggableTarget(panelsManager, mainComposite, SWT.NONE, false);
		createSecondaryPanelsList();
		GridDataFactory.fillDefaults().grab(false, true).applyTo(secondaryComposite);

		Link resetLink = new Link(mainComposite, SWT.NO_FOCUS);
		resetLink.setText("<a>Reset defaults</a>");
		resetLink.setFont(UIHelper.getInstance().getNormalFont());
		GridDataFactory.fillDefaults().span(2, 1).align(SWT.RIGHT, SWT.TOP).applyTo(resetLink);
		resetLink.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean reset = MessageDialog.openConfirm(PlatformUIUtil.getActiveShell(), "Reset defaults?",
						"Are you sure you want to revert all the changes to the defaults?");
				if (reset) {
					panelsManager.restoreDefaults();
					ControlPanelFactory.getInstance().restoreContextActionsDefaults();
					// The rebuild runs later on the UI thread, and the disposal check covers a
					// dialog that closed in the meantime. The old widgets are disposed before the
					// lists are recreated so nothing is duplicated.
					Display.getDefault().asyncExec(() -> {
						if (mainComposite == null || mainComposite.isDisposed()) {
							return;
						}
						for (Control child : primaryComposite.getChildren()) {
							child.dispose();
						}
						for (Control child : secondaryComposite.getChildren()) {
							child.dispose();
						}
						createPrimaryPanelsList();
						createSecondaryPanelsList();
						mainComposite.layout(true, true);
					});
				}
			}
		});

		// Created last so the paint listener's last child is this label; the 400-pixel width hint
		// makes the long text wrap.
		Label bottomLabel = new Label(mainComposite, SWT.WRAP);
		bottomLabel.setText(
				"Get the most for your " + technologyText + " development! To change which items are visible on the primary drop-down, simply drag items between the left and right.");
		bottomLabel.setFont(UIHelper.getInstance().getNormalFont());
		GridDataFactory.fillDefaults().span(2, 1).hint(400, -1).applyTo(bottomLabel);

		if (PlatformUIUtil.isDevStyleInUse()) {
			mainComposite.setData("skip.css.background", "true"); //$NON-NLS-1$//$NON-NLS-2$
			mainComposite.setBackground(parent.getBackground());
			primaryComposite.setData("skip.css.background", "true"); //$NON-NLS-1$//$NON-NLS-2$
			primaryComposite.setBackground(parent.getBackground());

			secondaryComposite.setData("skip.css.background", "true"); //$NON-NLS-1$//$NON-NLS-2$
			secondaryComposite.setBackground(parent.getBackground());

			resetLink.setData("skip.css.background", "true"); //$NON-NLS-1$//$NON-NLS-2$
			resetLink.setBackground(parent.getBackground());

			bottomLabel.setData("skip.css.background", "true"); //$NON-NLS-1$//$NON-NLS-2$
			bottomLabel.setBackground(parent.getBackground());
		}
		return mainComposite;
	}

	/**
	 * Visibility is checked after the panel has the current editor and file. An exception from
	 * setContainer or DraggableElement is logged and that panel is skipped, so the remaining
	 * panels still appear.
	 */
	private void createPrimaryPanelsList() {
		for (IPanelElement element : panelsManager.getPrimaryPanels()) {
			element.setInput(editor, file);
			if (element.isVisible()) {
				try {
					element.setContainer(this);
					new DraggableElement(element, primaryComposite);
				} catch (Exception e) {
					CodeUI.getDefault().log(e);
				}

			}
		}
	}

	private void createSecondaryPanelsList() {
		// Panels appear in the iteration order of the set returned by the manager.
		Set<IPanelElement> secondaryControls = panelsManager.getSecondaryPanels();
		for (IPanelElement element : secondaryControls) {
			element.setInput(editor, file);
			if (element.isVisible()) {
				try {
					element.setContainer(this);
					new DraggableElement(element, secondaryComposite);
				} catch (Exception e) {
					CodeUI.getDefault().log(e);
				}
			}
		}
	}

	/**
	 * Left empty so the dialog shows no OK or Cancel buttons.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
	}

	/**
	 * Panels see the dialog only as an IPanelsContainer, and disposing it through that interface
	 * closes the dialog.
	 */
	@Override
	public void dispose() {
		close();
	}

}
