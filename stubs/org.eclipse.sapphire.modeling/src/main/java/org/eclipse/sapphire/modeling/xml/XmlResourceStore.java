/* Stand-in for Eclipse Sapphire (org.eclipse.sapphire.modeling), which no registry serves: only the members this suite calls. */
package org.eclipse.sapphire.modeling.xml;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/** The store of an XML model: a DOM document parsed from the stored text. */
public class XmlResourceStore {
    private Document document;

    /** Parses the text; empty text gives an empty document. */
    protected void parse(String text) {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            document = text == null || text.trim().isEmpty()
                ? f.newDocumentBuilder().newDocument()
                : f.newDocumentBuilder().parse(new InputSource(new StringReader(text)));
        } catch (Exception e) {
            throw new IllegalArgumentException("not well-formed XML", e);
        }
    }

    public Document getDomDocument() { return document; }

    /** Writes the document back; a store over plain text keeps it in memory only. */
    public void save() { }

    /** Parses the stored text again when it changed outside the model; true when it did. */
    public boolean reload() { return false; }

    /**
     * The text with its root element written anew from the document: what comes before the root
     * element (declaration, document type, comments) and after it stays as it was.
     */
    protected String serialize(String text) {
        org.w3c.dom.Element root = document.getDocumentElement();
        if (root == null) return text;
        try {
            javax.xml.transform.Transformer t = javax.xml.transform.TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(javax.xml.transform.OutputKeys.OMIT_XML_DECLARATION, "yes");
            java.io.StringWriter out = new java.io.StringWriter();
            t.transform(new javax.xml.transform.dom.DOMSource(root), new javax.xml.transform.stream.StreamResult(out));
            String body = out.toString();
            if (text == null) return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body + "\n";
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("<" + java.util.regex.Pattern.quote(root.getTagName()) + "[\\s/>]").matcher(text);
            int start = m.find() ? m.start() : text.length();
            int end = text.lastIndexOf('>') + 1;
            if (end <= start) end = text.length();
            return text.substring(0, start) + body + text.substring(end);
        } catch (javax.xml.transform.TransformerException e) {
            throw new IllegalStateException(e);
        }
    }
}
