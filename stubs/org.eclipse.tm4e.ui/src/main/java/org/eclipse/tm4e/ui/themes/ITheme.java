/*
 * Stand-in for TM4E's org.eclipse.tm4e.ui.themes.ITheme (TM4E is not served by Maven Central): a
 * named TextMate theme given by a CSS style sheet.
 */
package org.eclipse.tm4e.ui.themes;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.swt.custom.StyledText;

public interface ITheme extends ITokenProvider {

	String getId();

	String getName();

	String getPath();

	String getPluginId();

	InputStream getInputStream() throws IOException;

	String toCSSStyleSheet();

	boolean isDark();

	boolean isDefault();

	void initializeViewerColors(StyledText styledText);
}
