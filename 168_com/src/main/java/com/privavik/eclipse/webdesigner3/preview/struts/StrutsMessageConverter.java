/*
 * Renders a message tag as the plain translated text of its key attribute. The tag name is empty
 * because no element is produced.
 */
package com.privavik.eclipse.webdesigner3.preview.struts;

import com.privavik.eclipse.webdesigner3.preview.WebDesignerJSPInfo;

import java.util.Map;

import jp.aonir.fuzzyxml.FuzzyXMLNode;

import tk.eclipse.plugin.jspeditor.converters.HTMLConverter;
import tk.eclipse.plugin.jspeditor.editors.JSPInfo;

public final class StrutsMessageConverter extends HTMLConverter
{
    public StrutsMessageConverter()
    {
        super("");
    }

    /**
     * The children are ignored, and the info argument must be the web-designer JSP info for the
     * cast to succeed.
     */
    public String process(Map attrs, FuzzyXMLNode[] children, JSPInfo info)
    {
        return ((WebDesignerJSPInfo) info).strutsTranslate((String) attrs.get("key"));
    }
}
