package com.privavik.eclipse.webclipse.livepreview.common;

import com.privavik.eclipse.jee.common.core.LivePreviewEnablementUtil;

/**
 * Simple utility class to get information about 
 * whether Live Preview is enabled on a 
 * particular server. 
 *
 */
public class EnablementUtil extends LivePreviewEnablementUtil
{   
}
