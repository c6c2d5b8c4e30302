/*
 * Shared string constants for the licensing code: product identifiers, key names for license and
 * activation values, message-bundle keys and keys of web link resources. The interface extends
 * PlatformCommonCoreConstant, so any type that implements it sees both sets of constants.
 * LicenseURLs and LicenseWarningDialog pass the link keys to
 * ViperCore.getDefault().getResourceString to get the actual URLs, so these constants name
 * resources rather than holding addresses.
 */
package com.privavik.eclipse.code;

import com.privavik.eclipse.core.PlatformCommonCoreConstant;

public interface CoreConstant extends PlatformCommonCoreConstant {

	String      PRODUCT_ID                                  = "E2MY";
	String      PRO_PRODUCT_ID                              = "E3MP";
	String      BLUE_PRODUCT_ID                             = "E3MB";
	String      SPRING_PRODUCT_ID                           = "E3MS";
	String      BLING_PRODUCT_ID                            = "E3BS";

	/**
	 * Product identifiers are opaque codes; compare them by exact string value.
	 */
	String      WEBCLIPSE_PRODUCT_ID                        = "WCSD";
	/**
	 * Same value as WEBCLIPSE_PRODUCT_ID, so a check against either constant matches the same
	 * identifier.
	 */
	String      CODEMIX_PRODUCT_ID                          = WEBCLIPSE_PRODUCT_ID;

	String      PROPERTY_FILENAME_ROOT                      = "com.privavik.eclipse.code.configuration";

	/**
	 * Key names for license, activation and install values. Changing a string changes the key
	 * looked up, so anything filed under the old string is no longer found.
	 */
	String      TOKEN_KEY                                   = "TOKEN";
	String      AR_KEY                                      = "ACTIVATION_RECORD";
	String      LICENSEE_KEY                                = "LICENSEE";
	String      LICENSE_KEY                                 = "LICENSE_KEY";
	String      ACTIVATION_KEY                              = "ACTIVATION_KEY";
	String      INSTALL_ID                                  = "INSTALL_ID";
	String      LICENSE_PERSONAL_EXPIRES_ON = "PERSONAL_LAST_EXPIRES"; 
	String      LICENSE_PERSONAL_AR_EXPIRES_ON = "PERSONAL_LAST_AR";
	String      LICENSE_PERSONAL_AR_LAST_RECEIVED_ON = "PERSONAL_LAST_AR_ON";

	/**
	 * Message-bundle keys for prompts and license messages, resolved as resource strings rather
	 * than shown directly.
	 */
	String      LICENSEE_PROMPT_KEY                         = "prompt.licensee";
	String      LICENSE_KEY_PROMPT_KEY                      = "prompt.licensekey";
	String      LICENSE_TITLE_KEY                           = "msg.user.licensetitle";
	String      LICENSE_MSG_KEY                             = "msg.user.license";
	String      LICENSE_PRO_MSG_KEY                         = "msg.user.pro.license";
	String      LICENSE_BLUE_MSG_KEY                        = "msg.user.blue.license";
	String      LICENSE_SPRING_MSG_KEY                      = "msg.user.spring.license";
	String      LICENSE_MSG_TOO_MANY_KEY                    = "msg.user.licensetoomany";
	String      LICENSE_MSG_EXPIRES                         = "msg.user.licenseexpires";
	
	/**
	 * Each of these is a resource key, not a URL. LicenseURLs puts getPreferenceLinkPrefix() in
	 * front, then resolves the key through ViperCore, and may append encoded query data.
	 */
	String      WEB_PURCHASE_LINK                           = "web.link.purchase";
	String      WEB_RENEW_LINK                              = "web.link.renew";
	String      WEB_ACCESS_CODE_FAQ_LINK                    = "web.link.access.code.faq";
	String      WEB_ACTIVATION_LINK                         = "web.link.manual.activation";
	String      AUTO_ACTIVATION_LINK                        = "web.link.auto.activation";	
	String      WEB_REVIEW_SYSTEMS_LINK                     = "web.link.review";

}
