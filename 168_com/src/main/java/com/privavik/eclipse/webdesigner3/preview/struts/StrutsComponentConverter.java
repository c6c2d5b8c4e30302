/*
 * Renders a tag for preview as an HTML element with the same name, building its opening tag
 * through the shared attribute helper. When the converter is not marked empty, the tag's value
 * attribute becomes the body text. process stores both the attribute map and the JSP info before
 * delegating, because createTag and evalBody read them.
 */
package com.privavik.eclipse.webdesigner3.preview.struts;

import com.privavik.eclipse.webdesigner3.preview.WebDesignerJSPInfo;

import java.util.Map;

import jp.aonir.fuzzyxml.FuzzyXMLNode;

import tk.eclipse.plugin.jspeditor.converters.HTMLConverter;
import tk.eclipse.plugin.jspeditor.editors.JSPInfo;

public class StrutsComponentConverter extends HTMLConverter
{

    private WebDesignerJSPInfo info;
    /**
     * This is true for the one-argument constructor; in that case the body is always rendered
     * empty.
     */
    private final boolean isEmpty;
    private Map attrs;

    public StrutsComponentConverter(String tagName)
    {
        this(tagName, true);
    }

    public StrutsComponentConverter(String tagName, boolean isEmpty)
    {
        super(tagName);
        this.isEmpty = isEmpty;
    }

    protected String createTag(String tagName, Map attributes)
    {
        return StrutsConverterUtils.convertOpeningStrutsTag(tagName, attributes, info);
    }

    protected String evalBody(FuzzyXMLNode[] children, JSPInfo info)
    {
        // In non-empty mode the value attribute becomes the body. For example, value="Next"
        // renders Next, and a missing value renders nothing.
        if(isEmpty)
            return "";
        else
            return attrs.get("value") != null ? (String) attrs.get("value") : "";
    }

    public String process(Map attrs, FuzzyXMLNode[] children, JSPInfo info)
    {
        this.attrs = attrs;
        this.info = (WebDesignerJSPInfo) info;
        return super.process(attrs, children, info);
    }
}
