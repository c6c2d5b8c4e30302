/*
 * Renders an image tag as an HTML img element for preview. The static processImageAttributes
 * resolves src, alt and title and copies all other attributes. It is shared with the image-button
 * converter. The instance path runs process, then convertStartTag, then createTag, then the static
 * helper, with the body and a closing tag appended. process must store the JSP info before
 * building the start tag.
 */
package com.privavik.eclipse.webdesigner3.preview.struts;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.webdesigner3.preview.PreviewUtils;
import com.privavik.eclipse.webdesigner3.preview.WebDesignerJSPInfo;

import java.util.Iterator;
import java.util.Map;

import jp.aonir.fuzzyxml.FuzzyXMLNode;

import tk.eclipse.plugin.jspeditor.converters.AbstractCustomTagConverter;
import tk.eclipse.plugin.jspeditor.editors.JSPInfo;

public final class StrutsImageConverter extends AbstractCustomTagConverter
{
    
    private static final String SRC = "src";
    private static final String PAGE_KEY_ATTRIBUTE = "pageKey";
    private static final String PAGE_ATTRIBUTE = "page";
    private static final String TITLE_KEY_ATTRIBUTE = "titleKey";
    private static final String TITLE_ATTRIBUTE = "title";
    private static final String ALT_KEY_ATTRIBUTE = "altKey";
    private static final String ALT_ATTRIBUTE = "alt";
    private static final String SRC_KEY_ATTRIBUTE = "srcKey";
    /**
     * This field is set by process, and createTag reads it.
     */
    private WebDesignerJSPInfo info;

    public StrutsImageConverter()
    {
    }

    /**
     * Returns the tag text without angle brackets. Message-key attributes are looked up through
     * info, which must be non-null whenever a key attribute is present. Attribute values are cast
     * to String, so the map is expected to hold string values.
     */
    public static String processImageAttributes(String tagName, Map attributes, WebDesignerJSPInfo info)
    {
        StringBuffer sb = new StringBuffer();
        sb.append(tagName);
        String alt = null;
        String title = null;
        String src = null;
        if(attributes.containsKey(ALT_KEY_ATTRIBUTE))
        {
            alt = info.strutsTranslate((String) attributes.get(ALT_KEY_ATTRIBUTE));
        } else
        {
            alt = (String) attributes.get(ALT_ATTRIBUTE);
        }
        // The source has a fixed precedence: pageKey, then srcKey, then page, then src. Only the
        // page forms are passed through fixWebrootPath. A srcKey translation and a literal src are
        // used unchanged. For example, a map with both srcKey and page uses the translated srcKey.
        if(attributes.containsKey(PAGE_KEY_ATTRIBUTE))
        {
            src = PreviewUtils.fixWebrootPath(info.strutsTranslate((String) attributes.get(PAGE_KEY_ATTRIBUTE)));
        } else
        if(attributes.containsKey(SRC_KEY_ATTRIBUTE))
        {
            src = info.strutsTranslate((String) attributes.get(SRC_KEY_ATTRIBUTE));
        } else
        if(attributes.containsKey(PAGE_ATTRIBUTE))
        {
            src = PreviewUtils.fixWebrootPath((String) attributes.get(PAGE_ATTRIBUTE));
        } else
        {
            src = (String) attributes.get(SRC);
        }
        if(attributes.containsKey(TITLE_KEY_ATTRIBUTE))
        {
            title = info.strutsTranslate((String) attributes.get(TITLE_KEY_ATTRIBUTE));
        } else
        {
            title = (String) attributes.get(TITLE_ATTRIBUTE);
        }
        // This loop exits only through the break. A continue goes back to the hasNext test, so
        // each of the eight source, alt and title forms is skipped and later re-emitted at most
        // once in its resolved form.
        Iterator ite = attributes.keySet().iterator();
        do
        {
            if(!ite.hasNext())
                break;
            Object key = ite.next();
            if(key.equals(ALT_KEY_ATTRIBUTE) || key.equals(ALT_ATTRIBUTE) || key.equals(PAGE_KEY_ATTRIBUTE) || key.equals(TITLE_KEY_ATTRIBUTE) || key.equals(TITLE_ATTRIBUTE) || key.equals(SRC_KEY_ATTRIBUTE) || key.equals(PAGE_ATTRIBUTE) || key.equals(SRC))
            {
                continue;
            }
            sb.append((new StringBuffer(" ")).append(key).append("=\"").append((String) attributes.get(key)).append("\"").toString());
        } while(true);
        // Unlike the shared opening-tag helper, this helper drops empty strings as well as nulls.
        // For example, alt="" produces no alt attribute here.
        if(!Util.isNullOrEmpty(alt))
        {
            sb.append((new StringBuffer(" alt=\"")).append(alt).append("\"").toString());
        }
        if(!Util.isNullOrEmpty(src))
        {
            sb.append((new StringBuffer(" src=\"")).append(src).append("\"").toString());
        }
        if(!Util.isNullOrEmpty(title))
        {
            sb.append((new StringBuffer(" title=\"")).append(title).append("\"").toString());
        }
        return sb.toString();
    }

    private String convertEndTag()
    {
        return "</img>";
    }

    private String convertStartTag(Map attributes)
    {
        // The final element text is "<img" plus the attributes and ">", followed by the body and a
        // closing tag.
        return (new StringBuffer("<")).append(createTag("img", attributes)).append(">").toString();
    }

    protected String createTag(String tagName, Map attributes)
    {
        return processImageAttributes(tagName, attributes, info);
    }

    public String process(Map attrs, FuzzyXMLNode[] children, JSPInfo info)
    {
        this.info = (WebDesignerJSPInfo) info;
        StringBuffer sb = new StringBuffer();
        sb.append(convertStartTag(attrs));
        sb.append(evalBody(children, info));
        sb.append(convertEndTag());
        return sb.toString();
    }
}
