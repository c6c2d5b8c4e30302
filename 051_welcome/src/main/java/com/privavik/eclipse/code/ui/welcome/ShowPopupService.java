/*
 * Implements IShowPopupService by posting each popup request to the UI thread with asyncExec, so
 * any thread can call it; the call returns before the popup appears.
 */
package com.privavik.eclipse.code.ui.welcome;

import com.privavik.eclipse.code.core.util.IShowPopupService;
import com.privavik.eclipse.intro.popups.service.PopupService;

import org.eclipse.swt.widgets.Display;

public class ShowPopupService implements IShowPopupService {

    public void showPopup(String popupId, String targetId, boolean forceShow) {
        Display.getDefault().asyncExec(
                () -> PopupService.getInstance().showPopup(popupId, targetId, forceShow));
    }
}
