/*
 * Adapts ReleaseNotesManager to the common updates-provider, release-info and popup interfaces by
 * delegating every call to its singleton; the popup opens the release notes through
 * EvergreenPlugin.
 */
package com.privavik.eclipse.webclipse.evergreen;

import com.privavik.eclipse.ui.common.platform.updates.IReleaseInfo;
import com.privavik.eclipse.ui.common.platform.updates.IUpdatesPopupProvider;
import com.privavik.eclipse.ui.common.platform.updates.IUpdatesProvider;
import com.privavik.eclipse.webicons.styled.IStyledBlock;

public class EvergreenUpdatesProvider implements IUpdatesProvider, IReleaseInfo, IUpdatesPopupProvider {

  public boolean hasUpdates() {
    IStyledBlock[] visibleBlocks = ReleaseNotesManager.getInstance().getVisibleBlocks();
    // visibleBlocks is null when these notes were already shown, so that case, like an empty
    // array, reports no updates.
    if (visibleBlocks != null && visibleBlocks.length > 0) {
      return true;
    } else {
      return false;
    }

  }

  public IStyledBlock[] getVisibleBlocks() {
    return ReleaseNotesManager.getInstance().getVisibleBlocks();
  }

  @Override
  public String getId() {
    // Assumes release notes exist, since getReleaseNotes() is dereferenced directly here and in
    // the two getters below.
    return ReleaseNotesManager.getInstance().getReleaseNotes().getId();
  }

  @Override
  public String getDeliveryLogUrl() {
    return ReleaseNotesManager.getInstance().getReleaseNotes().getDeliveryLogUrl();
  }

  @Override
  public String getReleaseLabel() {
    return ReleaseNotesManager.getInstance().getReleaseNotes().getReleaseLabel();
  }

  @Override
  public void showUpdatesPopup() {
    EvergreenPlugin.showReleaseNotes();    
  }
}
