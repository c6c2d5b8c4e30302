/*
 * Checked platform exception that builds its IStatus from a message, an optional plugin, an
 * optional cause and MessageFormat parameters. produceStatus picks the status shape from the
 * cause: a wrapped CoreException status, a two-level MultiStatus, or a plain ERROR Status. When
 * the plugin is null, both the status builder and the instance fall back to the CodeCore default.
 * log writes that status to the plugin's log, or prints the stack trace when there is no log.
 */
package com.privavik.eclipse.code.core.common;

import com.privavik.eclipse.code.core.CodeCore;

import java.lang.reflect.Field;
import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;

public class PrivavikCoreException extends CoreException {
    private static final long serialVersionUID = 2828747221299464098L;

    private Plugin plugin;

    public PrivavikCoreException(String message) {
        this(message, null, null, null);
    }

    /**
     * Each parameter fills a {n} placeholder, so "Missing {0}" with "x" becomes "Missing x".
     */
    public PrivavikCoreException(String message, Plugin plugin,
            String... parameters) {
        this(message, plugin, null, parameters);
    }

    public PrivavikCoreException(String theMessage, Plugin plugin,
            Throwable cause, Object... paramters) {
        super(produceStatus(theMessage, plugin, cause, paramters));
        if (plugin == null)
            this.plugin = CodeCore.getDefault();
        else
            this.plugin = plugin;

        // If the status has no exception, reflection stores a new Exception holding the status
        // message in the status's field named exception. Any failure during this step is
        // swallowed.
        IStatus status = getStatus();
        if (status.getException() == null) {
            try {
                Field f = status.getClass().getDeclaredField("exception");
                f.setAccessible(true);
                f.set(status, new Exception(status.getMessage()));
            } catch (Throwable ignore) {
            }
        }
    }

    /**
     * The cause's own message becomes the message, so formatMessage returns it verbatim instead of
     * parsing it as a pattern.
     */
    public PrivavikCoreException(Throwable cause) {
        this(cause.getMessage(), null, cause);
    }

    public PrivavikCoreException(String message, Throwable cause) {
        this(message, null, cause);
    }

    public PrivavikCoreException(Plugin plugin, Throwable cause) {
        this(cause.getMessage(), plugin, cause);
    }

    public CoreException asCoreException() {
        return this;
    }

    /**
     * Logs through the resolved plugin, which may be the fallback default.
     */
    public void log() {
        if (plugin == null || plugin.getLog() == null) {
            printStackTrace();
        } else {
            plugin.getLog().log(getStatus());
        }
    }

    private static IStatus produceStatus(String theMessage, Plugin plugin,
            Throwable theCause, Object... paramters) {
        if (plugin == null)
            plugin = CodeCore.getDefault();

        // The id is the bundle's symbolic name, or "no-plugin" when neither a plugin nor a default
        // plugin with a bundle is available.
        String pluginId = (plugin != null && plugin.getBundle() != null) ? plugin
                .getBundle().getSymbolicName() : "no-plugin";

        // The message is a MessageFormat pattern unless it is the cause's own message with no
        // parameters, so single quotes and braces in it are special; for example, "it's" loses
        // its apostrophe.
        if (theCause instanceof CoreException) {
            // A CoreException cause contributes its own status as the only child, keeping its
            // severity and children.
            return new MultiStatus(pluginId, 0,
                    new IStatus[] { ((CoreException) theCause).getStatus() },
                    formatMessage(theMessage, theCause, paramters), theCause);
        }
        // A null message with a cause becomes the cause's class name.
        if (theMessage == null && theCause != null)
            /*
             * message is mandatory
             */
            theMessage = theCause.getClass().getName();
        // When the cause's message differs from the outer message, it is kept as a child ERROR
        // status so neither text is lost.
        if (theCause != null && theCause.getMessage() != null
                && !theMessage.equals(theCause.getMessage())) {
            return new MultiStatus(pluginId, 0, new IStatus[] { new Status(
                    IStatus.ERROR, pluginId, theCause.getMessage(), theCause) },
                    formatMessage(theMessage, theCause, paramters), theCause);
        }
        return new Status(IStatus.ERROR, pluginId,
                formatMessage(theMessage, theCause, paramters), theCause);
    }

    private static String formatMessage(String theMessage, Throwable theCause,
            Object... paramters) {
        if (theCause != null && theMessage != null
                && theMessage.equals(theCause.getMessage())
                && (paramters == null || paramters.length == 0))
            return theMessage;
        return MessageFormat.format(theMessage, paramters);
    }
}
