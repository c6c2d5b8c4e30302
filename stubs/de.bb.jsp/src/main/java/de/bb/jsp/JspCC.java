/*
 * Stand-in for the BEJY server's JSP compiler (de.bb.jsp.JspCC): only the naming of the servlet
 * class that it generates for a JSP, which the Bejy launcher maps back to the JSP when debugging.
 */
package de.bb.jsp;

public class JspCC {

    /**
     * The slash-separated name of the class generated for a JSP path relative to the web root:
     * folders become packages, the file name's dots and other characters that no Java identifier
     * holds become '_' ("/admin/index.jsp" gives "admin/index_jsp"), and a part that starts with
     * a digit gets a leading '_'.
     */
    public static String javaClassNameForJspPath(String theJspPath) {
        String path = theJspPath.replace('\\', '/');
        while (path.startsWith("/")) { //$NON-NLS-1$
            path = path.substring(1);
        }
        StringBuilder name = new StringBuilder();
        for (String part : path.split("/")) { //$NON-NLS-1$
            if (part.length() == 0) {
                continue;
            }
            if (name.length() > 0) {
                name.append('/');
            }
            if (!Character.isJavaIdentifierStart(part.charAt(0))) {
                name.append('_');
            }
            for (int i = 0; i < part.length(); i++) {
                char c = part.charAt(i);
                name.append(Character.isJavaIdentifierPart(c) ? c : '_');
            }
        }
        return name.toString();
    }
}
