/*
 * Popup body contract: init receives the host callback, and only then may createContents build
 * controls.
 */
package com.privavik.eclipse.intro.popups.content;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public interface IPopupContent {

	void init(IPopupUXCallback popupCallback);

	Control createContents(UIHelper helper, Composite parent);

}
