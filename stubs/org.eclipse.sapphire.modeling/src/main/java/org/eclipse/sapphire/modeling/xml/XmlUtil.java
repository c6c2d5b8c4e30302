/* Stand-in for Eclipse Sapphire (org.eclipse.sapphire.modeling), which no registry serves: only the members this suite calls. */
package org.eclipse.sapphire.modeling.xml;

import javax.xml.namespace.QName;
public final class XmlUtil {
    private XmlUtil() { }
    /** "p:name" or "name" as a qualified name, the prefix (or the default namespace) resolved. */
    public static QName createQualifiedName(String name, XmlNamespaceResolver resolver) {
        int i = name.indexOf(':');
        String prefix = i < 0 ? "" : name.substring(0, i);
        String local = i < 0 ? name : name.substring(i + 1);
        String ns = resolver == null ? "" : resolver.resolve(prefix);
        return new QName(ns == null ? "" : ns, local, prefix);
    }
}
