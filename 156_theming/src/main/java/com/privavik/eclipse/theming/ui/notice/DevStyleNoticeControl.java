/*
 * Shows the current notice as one action button in the launch toolbar group of the workbench cool
 * bar. refresh builds the button lazily from NoticeService, updates its tooltip and image when the
 * notice changes, then redraws the cool bar. setVisible adds or removes the button. Both look up
 * the active workbench window, so one must exist.
 */
package com.privavik.eclipse.theming.ui.notice;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.ToolBarContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.internal.WorkbenchWindow;

@SuppressWarnings("restriction")
public class DevStyleNoticeControl extends AbstractNoticeControl {

	private ToolBarContributionItem toolBarItem;
	private boolean isVisible = false;
	private Action action;

	public void refresh() {

		Notice newNotice = NoticeService.getInstance().getCurrentNotice();

		// If no notice exists yet, createNoticeItem leaves toolBarItem and action null, so the
		// next refresh tries again.
		if (toolBarItem == null) {
			createNoticeItem();
		}

		if (notice == null || !notice.equals(newNotice)) {
			notice = newNotice;
			if (notice != null) {
				action.setToolTipText(notice.getTooltip());
				action.setImageDescriptor(getImageDescriptor());
			}
		}

		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		ICommandService cs = window.getService(ICommandService.class);
		if (cs != null) {
			cs.refreshElements("com.privavik.eclipse.theming.notice.toolbar", null);
		}

		window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// getCoolBarManager2 is only on the internal WorkbenchWindow class, hence the cast and the
		// restriction suppression.
		ICoolBarManager manager = ((WorkbenchWindow) window).getCoolBarManager2();
		manager.update(true);
	}

	public void setVisible(boolean visible) {
		// Skipping unchanged state keeps the item from being appended twice or removed when
		// absent. As a result, displayed() fires once per show rather than on every refresh.
		if (visible == isVisible) {
			return;
		}

		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		ICoolBarManager manager = ((WorkbenchWindow) window).getCoolBarManager2();

		if (visible) {
			manager.appendToGroup("org.eclipse.debug.ui.launch.toolbar", toolBarItem);
			if (notice != null) {
				notice.displayed();
			}
		} else {
			manager.remove(toolBarItem);
		}

		isVisible = visible;

		manager.update(true);

	}

	private void createNoticeItem() {
		ToolBarManager tbm = new ToolBarManager();

		notice = NoticeService.getInstance().getCurrentNotice();

		if (notice == null) {
			return;
		}

		// run reads the field at click time, so it performs whatever notice is current then; a
		// true result removes it from the service, which picks the next notice.
		action = new Action(notice.getTooltip(), getImageDescriptor()) {
			public void run() {
				if (notice == null) {
					return;
				}
				boolean goAway = notice.perform();
				if (goAway) {
					NoticeService.getInstance().removeNotice(notice);
				}
			}
		};

		ActionContributionItem item = new ActionContributionItem(action);
		tbm.add(item);

		action.setId("com.privavik.eclipse.theming.notice.action");

		toolBarItem = new ToolBarContributionItem(tbm);
	}

}
