/*
 * Singleton that holds the set of active notices, picks the most important one as current, and
 * pushes changes to a single registered display control. The add, remove and update methods are
 * synchronized and end by recomputing the current notice. Refreshes run as UI jobs that call
 * refresh and then setVisible on the control. If a notice arrives before any control registers,
 * the pending refresh is remembered and runs on a later add.
 */
package com.privavik.eclipse.code.ui.notice;

import com.privavik.eclipse.intro.popups.content.IPopupContent;
import com.privavik.eclipse.intro.popups.service.IPopupHistoryContributor;
import com.privavik.eclipse.intro.popups.service.PopupService;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.progress.UIJob;

public class NoticeService implements IPopupHistoryContributor {
	
	private static final String NOTICES_PREFERENCES_NODE = "com.privavik.eclipse.code.ui.notices";
	
	/**
	 * Created eagerly, so its constructor registers with PopupService when the class is loaded.
	 */
	private static NoticeService instance = new NoticeService();
	
	private Set<Notice> notices = new HashSet<Notice>();
	
	private Notice currentNotice;
	
	private AbstractNoticeControl control;
	
	private boolean needsRefresh;
	
	private NoticeService() {
		PopupService.getInstance().addHistoryContributor(this);
	}
	
	public static NoticeService getInstance() {
		return instance;
	}
	
	public synchronized Notice getCurrentNotice() {
		return currentNotice;
	}
	
	public synchronized void addNotice( Notice notice ) {
		notices.add(notice);
		// Ties go to the newest notice: adding one whose importance equals the current one makes
		// it current.
		if (currentNotice == null || notice.getImportance() >= currentNotice.getImportance()) {
			currentNotice = notice;			
			needsRefresh = true;						
		}
		if (needsRefresh) {
			needsRefresh = false;
			refreshControl();
		}
	}

	private void refreshControl() {
		if (control == null) {
			needsRefresh = true;
			return;
		}
		// Visibility is captured on the calling thread, so the job shows the control for the
		// notice that was current when the job was scheduled.
		final boolean visible= currentNotice != null;
		UIJob refreshJob = new UIJob( "Refresh Control" ) {
			@Override
			public IStatus runInUIThread( IProgressMonitor monitor ) {
				control.refresh();
				control.setVisible(visible);
				return Status.OK_STATUS;
			}
		};
		refreshJob.setSystem(true);
		refreshJob.schedule();
	}

	public synchronized void removeNotice(Notice notice) { 
		notices.remove(notice);
		if (control != null && notices.isEmpty()) {
			control.setVisible(false);
		}
		updateCurrentNotice();
	}


	public void noticesPreferencesChanged() {
		refreshControl();
	}

	private void updateCurrentNotice() {
		Notice was = currentNotice;
		currentNotice = null;
		// Keeps the first notice met with the highest importance, so among equal importances the
		// winner depends on HashSet iteration order. Example: importances 2, 5 and 5 yield one of
		// the two 5s.
		for (Notice nextNotice : notices) {
			if (currentNotice == null) {
				currentNotice = nextNotice;
			}    
			if (nextNotice.getImportance() > currentNotice.getImportance()) {
				currentNotice = nextNotice;
			}
		}
		// No refresh runs when the set becomes empty; the removal methods hide the control
		// directly instead.
		if (currentNotice != null && was != currentNotice && control != null) {
			refreshControl();
		}
	}

	public synchronized void registerControl(AbstractNoticeControl noticeControl) {
		this.control= noticeControl;
	}

	public synchronized void removeNoticeByID(String id) {
		Iterator<Notice> iterator = notices.iterator();
		while (iterator.hasNext()) {
			Notice nextNotice = iterator.next();
			if (id.equals(nextNotice.getId())) {
				iterator.remove();
				break;
			}
		}
		if (control != null && notices.isEmpty()) {
			control.setVisible(false);
		} 
		updateCurrentNotice();
	}

	public synchronized void updateNotice(String id, Notice notice) throws IllegalAccessException {
		if (!id.equals(notice.getId())) {
			throw new IllegalAccessException("IDs do not match");
		}
		Iterator<Notice> iterator = notices.iterator();
		while (iterator.hasNext()) {
			Notice nextNotice = iterator.next();
			if (id.equals(nextNotice.getId())) {
				// If the same instance is already stored it is kept; otherwise the stored notice
				// with that id is removed. addNotice then inserts the replacement and may make it
				// current.
				if (nextNotice != notice) {
					iterator.remove();
				}
				break;
			}
		}
			
		updateCurrentNotice();
		addNotice(notice);
	}

	@Override
	public void contributeToHistory( List<PopupService.PopupDefinition> history ) {
		// Only SHOW_CONTENT notices appear in the popup history. The content provider uses
		// the notice that was current when the history was built.
		final Notice shownNotice = getCurrentNotice();
		if (shownNotice != null && shownNotice.getMode() == Notice.NoticePopupMode.SHOW_CONTENT) {
			history.add(new PopupService.PopupDefinition() {
				
				@Override
				public String getID() {
					return "codemix.notice";
				}
				
				@Override
				public IPopupContent createContentProvider() {
					return shownNotice.createPopupContentProvider();
				}
			});
		}		
	}

}
