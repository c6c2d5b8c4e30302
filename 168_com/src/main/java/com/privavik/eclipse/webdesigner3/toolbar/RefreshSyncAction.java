package com.privavik.eclipse.webdesigner3.toolbar;

import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.WebDesigner3;
import com.privavik.eclipse.webdesigner3.design.DesignEditSystem;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.texteditor.IUpdate;

/**
 * The design toolbar's refresh button: once the design view no longer follows the source (a change it could
 * not take over, e.g. in the head, while "resync.manually" is set), it rebuilds the design view from the
 * source. Enabled only while the two are out of sync.
 */
public class RefreshSyncAction extends Action implements IUpdate {

	private final DesignEditSystem designEditSystem;

	public RefreshSyncAction(DesignEditSystem designEditSystem) {
		super(Messages.RefreshSyncAction_title);
		setToolTipText(Messages.RefreshSyncAction_tooltip);
		this.designEditSystem = designEditSystem;
		update();
	}

	public void update() {
		setEnabled(!designEditSystem.getWebDesigner().isSynchronized());
	}

	public void run() {
		final WebDesigner3 webDesigner = designEditSystem.getWebDesigner();
		BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {
			public void run() {
				webDesigner.setSynchronized(true);
			}
		});
	}
}
