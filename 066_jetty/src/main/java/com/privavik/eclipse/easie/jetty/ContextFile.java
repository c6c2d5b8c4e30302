package com.privavik.eclipse.easie.jetty;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.runtime.IPath;

/**
 * Writes the Jetty context file (contexts/&lt;name&gt;.xml) that makes Jetty's hot deployer serve a
 * deployed web module: the web application context class, its context path (the module's name)
 * and its war (the deployed archive or exploded directory), and the configuration classes that
 * set it up.
 */
public class ContextFile {

    /**
     * Writes theFile for the module at theDeploymentPath; the context path is "/" plus the
     * module's name without its extension. The parent directory is created when missing.
     */
    public static void generateTemplate(IPath theDeploymentPath, File theFile, String theWebContextClassName,
            String[] theConfigurationClassNames) throws IOException {
        File parent = theFile.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Cannot create the directory " + parent); //$NON-NLS-1$
        }
        try (Writer out = new OutputStreamWriter(new FileOutputStream(theFile), StandardCharsets.UTF_8)) {
            out.write(getTemplate(theDeploymentPath, theWebContextClassName, theConfigurationClassNames));
        }
    }

    /** The text of the context file. */
    static String getTemplate(IPath theDeploymentPath, String theWebContextClassName,
            String[] theConfigurationClassNames) {
        String name = theDeploymentPath.removeFileExtension().lastSegment();
        StringBuilder xml = new StringBuilder();
        xml.append("<?xml version=\"1.0\"  encoding=\"ISO-8859-1\"?>\n"); //$NON-NLS-1$
        xml.append("<!DOCTYPE Configure PUBLIC \"-//Mort Bay Consulting//DTD Configure//EN\" \"http://jetty.mortbay.org/configure.dtd\">\n"); //$NON-NLS-1$
        xml.append("<Configure class=\"").append(escape(theWebContextClassName)).append("\">\n"); //$NON-NLS-1$ //$NON-NLS-2$
        xml.append("  <Set name=\"contextPath\">/").append(escape(name)).append("</Set>\n"); //$NON-NLS-1$ //$NON-NLS-2$
        xml.append("  <Set name=\"war\">").append(escape(theDeploymentPath.toPortableString())).append("</Set>\n"); //$NON-NLS-1$ //$NON-NLS-2$
        xml.append("  <Set name=\"extractWAR\">false</Set>\n"); //$NON-NLS-1$
        if (theConfigurationClassNames != null && theConfigurationClassNames.length > 0) {
            xml.append("  <Set name=\"configurationClasses\">\n    <Array type=\"java.lang.String\">\n"); //$NON-NLS-1$
            for (String className : theConfigurationClassNames) {
                xml.append("      <Item>").append(escape(className)).append("</Item>\n"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            xml.append("    </Array>\n  </Set>\n"); //$NON-NLS-1$
        }
        xml.append("</Configure>\n"); //$NON-NLS-1$
        return xml.toString();
    }

    private static String escape(String theText) {
        return theText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
    }

    private ContextFile() {
    }
}
