/*
 * Renders a checkbox-style tag for preview. The opening tag is built by the shared attribute
 * helper, which resolves alt and title keys. The inherited body evaluation is then appended after
 * the whole converted tag. process has to store the JSP info before delegating, because createTag
 * reads it.
 */
package com.privavik.eclipse.webdesigner3.preview.struts;

import com.privavik.eclipse.webdesigner3.preview.WebDesignerJSPInfo;

import java.util.Map;

import jp.aonir.fuzzyxml.FuzzyXMLNode;

import tk.eclipse.plugin.jspeditor.converters.HTMLConverter;
import tk.eclipse.plugin.jspeditor.editors.JSPInfo;

public class StrutsCheckboxConverter extends HTMLConverter
{

    private WebDesignerJSPInfo info;

    public StrutsCheckboxConverter(String tagName)
    {
        super(tagName);
    }

    protected String createTag(String tagName, Map attributes)
    {
        return StrutsConverterUtils.convertOpeningStrutsTag(tagName, attributes, info);
    }

    /**
     * This override suppresses the body inside the tag. process instead appends the inherited body
     * after the tag's output.
     */
    protected String evalBody(FuzzyXMLNode[] children, JSPInfo info)
    {
        return "";
    }

    public String process(Map attrs, FuzzyXMLNode[] children, JSPInfo info)
    {
        this.info = (WebDesignerJSPInfo) info;

        return (new StringBuffer()).append(super.process(attrs, children, info)).append(super.evalBody(children, info)).toString();
    }
}
