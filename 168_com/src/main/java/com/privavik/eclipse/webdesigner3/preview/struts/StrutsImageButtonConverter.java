/*
 * Renders an image-button tag as an HTML input of type image for preview. The attributes are built
 * by the image converter's static helper, so src, alt and title follow the same key resolution as
 * images. process stores the JSP info first, because the helper reads it while building the start
 * tag.
 */
package com.privavik.eclipse.webdesigner3.preview.struts;

import com.privavik.eclipse.webdesigner3.preview.WebDesignerJSPInfo;

import java.util.Map;

import jp.aonir.fuzzyxml.FuzzyXMLNode;

import tk.eclipse.plugin.jspeditor.converters.AbstractCustomTagConverter;
import tk.eclipse.plugin.jspeditor.editors.JSPInfo;

public final class StrutsImageButtonConverter extends AbstractCustomTagConverter
{

    private WebDesignerJSPInfo info;

    public StrutsImageButtonConverter()
    {
    }

    private String convertStartTag(Map attributes)
    {
        // The type attribute is passed as part of the tag name, so it always comes before the
        // resolved attributes.
        return (new StringBuffer("<")).append(createTag("input type=\"image\"", attributes)).append(">").toString();
    }

    private String convertEndTag()
    {
        return "</input>";
    }

    protected String createTag(String tagName, Map attributes)
    {
        return StrutsImageConverter.processImageAttributes(tagName, attributes, info);
    }

    public String process(Map attrs, FuzzyXMLNode[] children, JSPInfo info)
    {
        this.info = (WebDesignerJSPInfo) info;
        StringBuffer sb = new StringBuffer();
        sb.append(convertStartTag(attrs));
        // Any body is placed between the generated start tag and the closing input tag.
        sb.append(evalBody(children, info));
        sb.append(convertEndTag());
        return sb.toString();
    }
}
