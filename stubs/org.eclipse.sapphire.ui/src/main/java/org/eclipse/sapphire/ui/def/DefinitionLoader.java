/* Stand-in for Eclipse Sapphire UI (org.eclipse.sapphire.ui), which no registry serves: a plain form engine with only the members this suite calls. */
package org.eclipse.sapphire.ui.def;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Loads UI definitions (.sdef files) through a class loader: sdef("a.b.C") reads a/b/C.sdef, and
 * page(id) refers to its editor-page whose id child has that text.
 */
public final class DefinitionLoader {
    private final ClassLoader loader;
    private String path;

    private DefinitionLoader(ClassLoader loader) { this.loader = loader; }

    public static DefinitionLoader context(ClassLoader loader) { return new DefinitionLoader(loader); }

    public DefinitionLoader sdef(String name) {
        this.path = name.replace('.', '/') + ".sdef";
        return this;
    }

    public Reference<EditorPageDef> page(String id) {
        return new Reference<EditorPageDef>(loader, path, id);
    }

    /** A definition, read when resolved. */
    public static final class Reference<T> {
        private final ClassLoader loader;
        private final String path;
        private final String id;

        Reference(ClassLoader loader, String path, String id) {
            this.loader = loader;
            this.path = path;
            this.id = id;
        }

        public String path() { return path; }

        /** Reads the definition; IllegalArgumentException when the file or the page is missing. */
        @SuppressWarnings("unchecked")
        public T resolve() {
            try (InputStream in = loader.getResourceAsStream(path)) {
                if (in == null) throw new IllegalArgumentException("definition not found: " + path);
                Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
                NodeList pages = d.getElementsByTagName("editor-page");
                for (int i = 0; i < pages.getLength(); i++) {
                    Element page = (Element) pages.item(i);
                    if (id.equals(child(page, "id"))) {
                        EditorPageDef def = new EditorPageDef();
                        def.setId(id);
                        def.setPageHeaderText(child(page, "page-header-text"));
                        return (T) def;
                    }
                }
                throw new IllegalArgumentException("no editor-page " + id + " in " + path);
            } catch (IllegalArgumentException e) {
                throw e;
            } catch (Exception e) {
                throw new IllegalArgumentException("cannot read " + path, e);
            }
        }

        private static String child(Element e, String name) {
            for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element && n.getNodeName().equals(name)) return n.getTextContent().trim();
            }
            return null;
        }
    }
}
