/*
 * Callback that receives a ScreenMirror together with the id of the terminal it belongs to.
 */
package com.privavik.eclipse.code.core.terminal;

import com.privavik.eclipse.code.core.engine.model.ScreenMirror;

public interface ITerminalConsumer {

	void processScreenMirror(final int terminalId, final ScreenMirror screenMirror);

}
