/*
 * Builds an opening-tag string from a tag name and an attribute map. alt and title are resolved
 * from their message-key variants when those are present.
 */
package com.privavik.eclipse.webdesigner3.preview.struts;

import com.privavik.eclipse.webdesigner3.preview.WebDesignerJSPInfo;

import java.util.Iterator;
import java.util.Map;

public final class StrutsConverterUtils
{

    private static final String ATTR_TITLE = "title";
    private static final String ATTR_TITLE_KEY = "titleKey";
    private static final String ATTR_ALT = "alt";
    private static final String ATTR_ALT_KEY = "altKey";

    /**
     * The result has no angle brackets. For example, {altKey:"img.alt", id:"x"} gives tagName
     * followed by id="x" and then alt with the translated text. info must be non-null whenever
     * altKey or titleKey is present.
     */
    public static String convertOpeningStrutsTag(String tagName, Map attributes, WebDesignerJSPInfo info)
    {
        StringBuffer sb = new StringBuffer();
        sb.append(tagName);
        String alt = null;
        String title = null;
        // A key attribute takes precedence over the literal attribute, even when both are given.
        if(attributes.containsKey("altKey"))
        {
            alt = info.strutsTranslate((String) attributes.get("altKey"));
        } else
        {
            alt = (String) attributes.get("alt");
        }
        if(attributes.containsKey("titleKey"))
        {
            title = info.strutsTranslate((String) attributes.get("titleKey"));
        } else
        {
            title = (String) attributes.get("title");
        }
        Iterator ite = attributes.keySet().iterator();
        while(ite.hasNext()) 
        {
            Object key = ite.next();
            // The four alt and title forms are left out here, so each appears at most once, after
            // the other attributes.
            if(key.equals(ATTR_ALT_KEY) || key.equals(ATTR_ALT) || key.equals(ATTR_TITLE_KEY) || key.equals(ATTR_TITLE))
            {
                continue;
            }
            sb.append((new StringBuffer(" ")).append(key).append("=\"").append(attributes.get(key)).append("\"").toString());
        }

        // A value is omitted only when it is null; an empty string still produces an attribute.
        if(alt != null)
        {
            sb.append((new StringBuffer(" alt=\"")).append(alt).append("\"").toString());
        }
        if(title != null)
        {
            sb.append((new StringBuffer(" title=\"")).append(title).append("\"").toString());
        }
        return sb.toString();
    }

    private StrutsConverterUtils()
    {
    }
}
