/*
 * Renders a write tag as a plain text placeholder that names its bean and property, instead of
 * evaluating them.
 */
package com.privavik.eclipse.webdesigner3.preview.struts;

import java.util.Map;

import jp.aonir.fuzzyxml.FuzzyXMLNode;

import tk.eclipse.plugin.jspeditor.converters.HTMLConverter;
import tk.eclipse.plugin.jspeditor.editors.JSPInfo;

public class StrutsWriteConverter extends HTMLConverter {

    public StrutsWriteConverter() {
        super("");
    }

    @Override
    public String process(Map attrs, FuzzyXMLNode[] children, JSPInfo info) {
        // For example, name="user" with property="email" renders {user:email}. A missing attribute
        // is appended as the text null, because StringBuffer.append(Object) writes null that way.
        return new StringBuffer().append("{").append(attrs.get("name")).append(":")
                .append(attrs.get("property")).append("}").toString();
    }
}
