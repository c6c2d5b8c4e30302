/*
 * Lazily created singleton that decides once per release-notes id whether to show notes. Its
 * constructor fetches the notes from EvergreenManager, skips ids already recorded in preferences,
 * and otherwise records the id and computes the visible blocks.
 */
package com.privavik.eclipse.webclipse.evergreen;

import com.privavik.eclipse.webclipse.evergreen.manifest.IReleaseNotes;
import com.privavik.eclipse.webicons.styled.IStyledBlock;

import java.util.List;

public class ReleaseNotesManager {

  /**
   * Setting the system property always.show.release.notes to true shows the notes even when the id
   * was already recorded.
   */
  private static final boolean FORCE_SHOW =  "true".equals(System.getProperty("always.show.release.notes"));
      
  private static ReleaseNotesManager instance;
  private IReleaseNotes releaseNotes;
  private IStyledBlock[] visibleBlocks;

  public static ReleaseNotesManager getInstance() {
    if (instance == null) {
      instance = new ReleaseNotesManager();
    }
    return instance;
  }

  private ReleaseNotesManager() {
    releaseNotes = EvergreenManager.getInstance().getReleaseNotes();
    if (releaseNotes != null) {
      String id = releaseNotes.getId();

      List<String> curlist = ReleaseVersionsUtil.getSavedNotesIds();
      if (!FORCE_SHOW && curlist.contains(id)) {
        return;// already shown, no sense to show repeatedly.
      }
      // The id is saved before the blocks are computed, so the notes count as shown even if no
      // block turns out visible.
      ReleaseVersionsUtil.saveCurId(curlist, id);
      visibleBlocks = DialogBlocksFactory.getVisibleBlocks(releaseNotes.getNotes());
    }
  }

  public IReleaseNotes getReleaseNotes() {
    return releaseNotes;
  }

  public IStyledBlock[] getVisibleBlocks() {
    return visibleBlocks;
  }

  public boolean hasToShowReleaseNotes() {
    if (visibleBlocks != null && visibleBlocks.length > 0) {
      return true;
    } else {
      return false;
    }

  }

}
