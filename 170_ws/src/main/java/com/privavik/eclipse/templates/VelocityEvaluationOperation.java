package com.privavik.eclipse.templates;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.log.NullLogChute;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Evaluates a Velocity template that a plug-in ships in its bundle, with the given values as the
 * template's variables, and writes the result to a workspace file.
 */
public class VelocityEvaluationOperation {

    private static final String PLUGIN_ID = "com.privavik.eclipse.templates"; //$NON-NLS-1$

    private VelocityEvaluationOperation() {
    }

    /**
     * Evaluates the template and writes the result to the file, creating the file and its missing
     * parent folders, or replacing its contents.
     *
     * @param templatePath path of the template in the plug-in's bundle
     * @param pluginId id of the plug-in that ships the template
     * @param values the template's variables (name -> value)
     * @param encoding the encoding of the written file; null for the file's (or UTF-8)
     * @param file the file to write
     * @return true when the file was written; a failure is logged
     */
    public static boolean generateFile(String templatePath, String pluginId, Map values, String encoding,
            IFile file) {
        try {
            URL url = findTemplate(templatePath, pluginId);
            String text;
            try (InputStream in = url.openStream()) {
                text = evaluate(new InputStreamReader(in, StandardCharsets.UTF_8), values, templatePath);
            }
            String charset = encoding;
            if (charset == null)
                charset = file.exists() ? file.getCharset() : StandardCharsets.UTF_8.name();
            InputStream contents = new ByteArrayInputStream(text.getBytes(charset));
            if (file.exists()) {
                file.setContents(contents, true, true, null);
            } else {
                createFolders(file.getParent());
                file.create(contents, true, null);
                if (encoding != null)
                    file.setCharset(encoding, null);
            }
            return true;
        } catch (CoreException | IOException | RuntimeException e) {
            log(new Status(IStatus.ERROR, PLUGIN_ID, "Unable to generate " + file.getFullPath() //$NON-NLS-1$
                    + " from template " + templatePath + " of " + pluginId, e)); //$NON-NLS-1$ //$NON-NLS-2$
            return false;
        }
    }

    /**
     * Evaluates the template and writes the result to a file outside the workspace.
     *
     * @param encoding the encoding of the written file; null for UTF-8
     * @return true when the file was written; a failure is logged
     */
    public static boolean generateFile(String templatePath, String pluginId, Map values, String encoding,
            java.io.File file) {
        try {
            java.nio.file.Files.write(file.toPath(), generate(templatePath, pluginId, values, encoding));
            return true;
        } catch (IOException | RuntimeException e) {
            log(new Status(IStatus.ERROR, PLUGIN_ID, "Unable to generate " + file //$NON-NLS-1$
                    + " from template " + templatePath + " of " + pluginId, e)); //$NON-NLS-1$ //$NON-NLS-2$
            return false;
        }
    }

    /**
     * Evaluates the template into a stream of its text.
     *
     * @param encoding the encoding of the text; null for UTF-8
     */
    public static ByteArrayInputStream generateToStream(String templatePath, String pluginId, Map values,
            String encoding) throws com.privavik.eclipse.core.PrivavikCoreException {
        try {
            return new ByteArrayInputStream(generate(templatePath, pluginId, values, encoding));
        } catch (IOException e) {
            throw new com.privavik.eclipse.core.PrivavikCoreException("Unable to generate from template {0} of {1}: {2}", //$NON-NLS-1$
                    null, e, templatePath, pluginId, e.getMessage());
        }
    }

    private static byte[] generate(String templatePath, String pluginId, Map values, String encoding)
            throws IOException {
        URL url = findTemplate(templatePath, pluginId);
        try (InputStream in = url.openStream()) {
            return evaluate(new InputStreamReader(in, StandardCharsets.UTF_8), values, templatePath)
                    .getBytes(encoding == null ? StandardCharsets.UTF_8.name() : encoding);
        }
    }

    /**
     * Evaluates a Velocity template read from the reader.
     *
     * @param logTag the template's name in error messages
     */
    public static String evaluate(Reader template, Map values, String logTag) throws IOException {
        VelocityEngine engine = new VelocityEngine();
        engine.setProperty(RuntimeConstants.RUNTIME_LOG_LOGSYSTEM_CLASS, NullLogChute.class.getName());
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        // Velocity finds its own classes through the context class loader.
        Thread.currentThread().setContextClassLoader(VelocityEngine.class.getClassLoader());
        try {
            engine.init();
            VelocityContext context = new VelocityContext();
            if (values != null) {
                for (Iterator iter = values.entrySet().iterator(); iter.hasNext();) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    context.put(String.valueOf(entry.getKey()), entry.getValue());
                }
            }
            StringWriter out = new StringWriter();
            engine.evaluate(context, out, logTag, template);
            return out.toString();
        } catch (Exception e) {
            throw new IOException(e.getMessage(), e);
        } finally {
            Thread.currentThread().setContextClassLoader(loader);
        }
    }

    private static URL findTemplate(String templatePath, String pluginId) throws IOException {
        Bundle bundle = Platform.getBundle(pluginId);
        URL url = bundle == null ? null : bundle.getEntry(templatePath);
        if (url == null)
            throw new IOException("No template " + templatePath + " in " + pluginId); //$NON-NLS-1$ //$NON-NLS-2$
        return url;
    }

    private static void createFolders(IContainer container) throws CoreException {
        if (container instanceof IFolder && !container.exists()) {
            createFolders(container.getParent());
            ((IFolder) container).create(true, true, null);
        }
    }

    private static void log(IStatus status) {
        Bundle bundle = FrameworkUtil.getBundle(VelocityEvaluationOperation.class);
        if (bundle != null)
            Platform.getLog(bundle).log(status);
        else
            System.err.println(status);
    }
}
