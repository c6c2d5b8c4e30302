package com.privavik.eclipse.code.ui.preferences;

import com.privavik.eclipse.code.ui.common.PlatformUIUtil;

/**
 * Editor helpers for the preference pages: the registered colors of PlatformUIUtil (getColor).
 */
public class EditorUtility extends PlatformUIUtil {
}
