/*
 * Holds the shared string constants: product identifiers, the base name of the plugin properties
 * file, the preference keys under which the licensee, license key, activation key and install id
 * are stored, and the lookup keys for user messages and web links. It extends
 * PlatformCommonCoreConstant, so implementers see both sets.
 */
package com.privavik.eclipse.core;

public interface CoreConstant extends PlatformCommonCoreConstant {
	// Product IDs
	String PRODUCT_ID = "E2MY";
	String PRO_PRODUCT_ID = "E3MP"; // E3 Pro
	String BLUE_PRODUCT_ID = "E3MB"; // E3 Blue
	String SPRING_PRODUCT_ID = "E3MS"; // E3 Spring
	String BLING_PRODUCT_ID = "E3BS"; // E3 Bling
	String WEBCLIPSE_PRODUCT_ID = "WCSD";
	
	String SECURE_PRO_PRODUCT_ID = "E3SP"; // E3 Secure Pro
	String SECURE_BLUE_PRODUCT_ID = "E3SB"; // E3 Secure Blue
	String SECURE_SPRING_PRODUCT_ID = "E3SS"; // E3 Secure Spring
	String SECURE_BLING_PRODUCT_ID = "E3SL"; // E3 Secure Bling
	
	String MOBIONE1_PRODUCT_ID = "M1M1";
	String MOBIONE2_PRODUCT_ID = "M1M2";

	// Plugin Properties
	String PROPERTY_FILENAME_ROOT = "com.privavik.eclipse.core.configuration";
	/**
	 * Reuses the same root, so both names resolve to one properties file.
	 */
	String MOBIONE_PROPERTY_FILENAME_ROOT = PROPERTY_FILENAME_ROOT;

	// Preference Keys
	String LICENSEE_KEY = "LICENSEE";
	/**
	 * These are the names values are stored under, not the values themselves.
	 */
	String LICENSE_KEY = "LICENSE_KEY";
	String ACTIVATION_KEY = "ACTIVATION_KEY";
	String INSTALL_ID = "INSTALL_ID";

	// Messages Keys
	String LICENSEE_PROMPT_KEY = "prompt.licensee";
	/**
	 * These are resource keys that get resolved to text elsewhere, not the text itself.
	 */
	String LICENSE_KEY_PROMPT_KEY = "prompt.licensekey";
	String LICENSE_TITLE_KEY = "msg.user.licensetitle";
	String LICENSE_MSG_KEY = "msg.user.license";
	String LICENSE_PRO_MSG_KEY = "msg.user.pro.license";
	String LICENSE_BLUE_MSG_KEY = "msg.user.blue.license";
	String LICENSE_SPRING_MSG_KEY = "msg.user.spring.license";
	String LICENSE_MSG_TOO_MANY_KEY = "msg.user.licensetoomany";
	String LICENSE_MSG_EXPIRES = "msg.user.licenseexpires";

	// web link keys
	String WEB_PURCHASE_LINK = "web.link.purchase";
	/**
	 * Link keys follow the "web.link." prefix pattern and map to addresses kept in resources.
	 */
	String WEB_UPGRADE_LINK = "web.link.upgrade";
	String WEB_RENEW_LINK = "web.link.renew";
	String WEB_ACCESS_CODE_FAQ_LINK = "web.link.access.code.faq";
	String LEARN_MORE_LINK = "web.link.learnmore";
	String HOWTO_ACTIVATE_LINK = "web.link.howtoactivate";
	String WEB_ACTIVATION_LINK = "web.link.manual.activation";
	String AUTO_ACTIVATION_LINK = "web.link.auto.activation";
	String WEB_REGISTRATION_LINK = "web.link.registration";
	String WEB_THANKS_LINK = "web.link.thanks";
	String WEB_FEEDBACK_LINK = "web.link.feedback";
}
