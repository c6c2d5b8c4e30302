package com.privavik.eclipse.webdesigner3.properties.struts;

import com.privavik.eclipse.webdesigner3.properties.ImagePropertiesFormPart;

/**
 * The form of a Struts html:img element. ImagePropertiesFormPart gives it the context-relative
 * check box, the Struts image alignments and the url read from "page" or "src".
 */
public class StrutsImagePropertiesFormPart extends ImagePropertiesFormPart {
}
