/*
 * Stand-in for TM4E's org.eclipse.tm4e.ui.themes.ITokenProvider (TM4E is not served by Maven
 * Central): the text token, and editor colours, of a TextMate scope.
 */
package org.eclipse.tm4e.ui.themes;

import org.eclipse.jface.text.rules.IToken;
import org.eclipse.swt.graphics.Color;

public interface ITokenProvider {

	IToken getToken(String type);

	Color getEditorBackground();

	Color getEditorForeground();

	Color getEditorSelectionBackground();

	Color getEditorSelectionForeground();

	Color getEditorCurrentLineHighlight();
}
