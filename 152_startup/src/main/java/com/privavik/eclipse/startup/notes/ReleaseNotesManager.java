/*
 * Decides once per JVM run whether release notes should be shown at startup. The first getInstance
 * call builds the single instance, which fetches the notes from EvergreenManager and compares
 * their id with the saved ids, so notes already seen are skipped unless the system property forces
 * them. When the notes are to be shown, their id is saved at once and the visible blocks are
 * computed. hasToShowReleaseNotes then reports whether that produced at least one block.
 */
package com.privavik.eclipse.startup.notes;

import com.privavik.eclipse.webclipse.evergreen.DialogBlocksFactory;
import com.privavik.eclipse.webclipse.evergreen.EvergreenManager;
import com.privavik.eclipse.webclipse.evergreen.ReleaseVersionsUtil;
import com.privavik.eclipse.webclipse.evergreen.manifest.IReleaseNotes;
import com.privavik.eclipse.webicons.styled.IStyledBlock;

import java.util.List;

public class ReleaseNotesManager {

	public static final String INSTALL_FEATURE_PREFFIX = "install-feature:";
	public static final String FEATURE_URL_ATTR = "featureUrl";
	
	/**
	 * Read once at class load, and true only when the property is exactly "true".
	 */
	private static final boolean FORCE_SHOW = "true".equals(System.getProperty("always.show.release.notes"));

	
	private static ReleaseNotesManager instance;
	
	public static ReleaseNotesManager getInstance() {
		if (instance == null) {
			instance = new ReleaseNotesManager();
		}
		return instance;
	}
	
	private IReleaseNotes releaseNotes;
	private IStyledBlock[] visibleBlocks;
	
	private ReleaseNotesManager() {
		
		releaseNotes = EvergreenManager.getInstance().getReleaseNotes();
		if (releaseNotes != null) {
			String notesId = releaseNotes.getId();
			List<String> savedIdsList = ReleaseVersionsUtil.getSavedNotesIds();
			// The notes are skipped only when their id was already saved and display is not
			// forced; visibleBlocks then stays null.
			if(!FORCE_SHOW && savedIdsList.contains(notesId)){
				//already shown
				return;
			}
			//the release notes has to be showed, update the ids
			ReleaseVersionsUtil.saveCurId(savedIdsList, notesId);
			visibleBlocks = DialogBlocksFactory.getVisibleBlocks(releaseNotes.getNotes());
		}
	}
	
	
	public IReleaseNotes getReleaseNotes() {
		return releaseNotes;
	}
	
	public IStyledBlock[] getVisibleBlocks() {
		return visibleBlocks;
	}

	
	/**
	 * False when the notes were skipped, missing, or produced an empty block array.
	 */
	public boolean hasToShowReleaseNotes(){
		if(visibleBlocks != null && visibleBlocks.length > 0) return true;
		return false;
	}
	
	
	
}
