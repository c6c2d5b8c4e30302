/*
 * Static helpers that turn the link keys in CoreConstant into URLs through ViperCore resource
 * strings. The purchase and renew links also get a Base64-encoded query that carries the system
 * UID.
 */
package com.privavik.eclipse.code;

import com.privavik.eclipse.code.common.util.Base64;

public class LicenseURLs {
	
	/**
	 * Returns an empty prefix, so every key is looked up unchanged; a non-empty value would
	 * redirect every link in this class to prefixed keys.
	 */
	public static String getPreferenceLinkPrefix() {
		return "";
	}
	
	public static String getFindCodeURL() {
		return ViperCore.getDefault().getResourceString( getPreferenceLinkPrefix() + CoreConstant.WEB_ACCESS_CODE_FAQ_LINK );
	}
	
	/**
	 * Builds "systemUID=<uid>", adds "&" and the submission data when it is non-null, and
	 * Base64-encodes the result. That result is appended directly to the resource URL with no
	 * separator, so any "?" or "=" has to be part of the resource string.
	 */
	public static String getURLWithSystemUID( String key, String submissionData ) {
		String data = "systemUID=" + LicenseUtil.getSystemUID();
		if ( submissionData != null)
			data += "&" + submissionData;
		String url = ViperCore.getDefault().getResourceString( key );
		// the query data is appended Base64 encoded
		String encodedData = Base64.encodeToString(data.getBytes( CharsetConstants.CHARSET ), false);
		return url + encodedData;
	}
	
	public static String getBuyURL() {
		return getURLWithSystemUID( getPreferenceLinkPrefix() + CoreConstant.WEB_PURCHASE_LINK, null );
	}
	
	public static String getRenewURL ( String submissionData ) {
		return getURLWithSystemUID( getPreferenceLinkPrefix() + CoreConstant.WEB_RENEW_LINK, submissionData );
	}
	
	public static String getManualActivationURL() {
		return ViperCore.getDefault().getResourceString( getPreferenceLinkPrefix() + CoreConstant.WEB_ACTIVATION_LINK );
	}
	
	public static String getAutoActivationURL() {
		return ViperCore.getDefault().getResourceString( getPreferenceLinkPrefix() + CoreConstant.AUTO_ACTIVATION_LINK );
	}
	
	public static String getReviewSystemsURL() {
		return ViperCore.getDefault().getResourceString( getPreferenceLinkPrefix() + CoreConstant.WEB_REVIEW_SYSTEMS_LINK );
	}
	
}
