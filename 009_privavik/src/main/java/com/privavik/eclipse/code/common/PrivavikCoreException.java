/*
 * Builds a CoreException whose Eclipse status combines a MessageFormat message, its arguments and
 * an optional cause, and can log itself. Every constructor leads into the four-argument one. That
 * constructor must build the status through createStatus and format before it sets any field,
 * because the status is passed to the superclass. When no plugin is given, ViperCore.getDefault()
 * is used both for the status's plugin id and for the log that log() writes to.
 */
package com.privavik.eclipse.code.common;

import com.privavik.eclipse.code.ViperCore;

import java.lang.reflect.Field;
import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;

public class PrivavikCoreException
  extends CoreException
{
  private static final long serialVersionUID = 2828747221299464098L;
  /**
   * Log target for log(). It is set once in the constructor and is null only when no plugin is
   * given and ViperCore.getDefault() also returns null.
   */
  private Plugin plugin;
  
  public PrivavikCoreException(String message)
  {
    this(message, null, null, new Object[0]);
  }
  
  public PrivavikCoreException(String message, Plugin plugin, String... arguments)
  {
    this(message, plugin, null, arguments);
  }
  
  public PrivavikCoreException(String message, Plugin plugin, Throwable cause, Object... arguments)
  {
    super(createStatus(message, plugin, cause, arguments));
    if (plugin == null) {
      this.plugin = ViperCore.getDefault();
    } else {
      this.plugin = plugin;
    }
    IStatus status = getStatus();
    // Only the plain Status built when cause is null can reach this branch, because every other
    // path passes a non-null cause as the status exception.
    if (status.getException() == null) {
      // Status offers no setter for its exception, so attach one reflectively
      try
      {
        Field field = status.getClass().getDeclaredField("exception");
        field.setAccessible(true);
        field.set(status, new Exception(status.getMessage()));
      }
      catch (Throwable e) {}
    }
  }
  
  public PrivavikCoreException(Throwable cause)
  {
    this(cause.getMessage(), null, cause, new Object[0]);
  }
  
  public PrivavikCoreException(String error, Throwable cause)
  {
    this(error, null, cause, new Object[0]);
  }
  
  public PrivavikCoreException(Plugin plugin, Throwable cause)
  {
    this(cause.getMessage(), plugin, cause, new Object[0]);
  }
  
  public CoreException asCoreException()
  {
    return this;
  }
  
  public void log()
  {
    if ((this.plugin != null) && (this.plugin.getLog() != null)) {
      this.plugin.getLog().log(getStatus());
    } else {
      printStackTrace();
    }
  }
  
  private static IStatus createStatus(String message, Plugin plugin, Throwable cause, Object... arguments)
  {
    if (plugin == null) {
      plugin = ViperCore.getDefault();
    }
    String ascribableId = (plugin != null) && (plugin.getBundle() != null) ? plugin.getBundle().getSymbolicName() : "no-plugin";
    
    // When the cause is a CoreException, its own status becomes the single child, so its details
    // appear under this message.
    if ((cause instanceof CoreException)) {
      return new MultiStatus(ascribableId, 0, new IStatus[] { ((CoreException)cause).getStatus() }, 
        format(message, cause, arguments), cause);
    }
    if ((message == null) && (cause != null)) {
      message = cause.getClass().getName();
    }
    // For example, a message of "Cannot read {0}" with argument a.txt and an IOException saying
    // "disk full" gives a MultiStatus with top message "Cannot read a.txt" and one ERROR child
    // saying "disk full".
    if ((cause == null) || (cause.getMessage() == null) || (message.equals(cause.getMessage()))) {
      return new Status(IStatus.ERROR, ascribableId, format(message, cause, arguments), cause);
    }
    return new MultiStatus(ascribableId, 0, new IStatus[] {new Status(IStatus.ERROR, ascribableId, cause.getMessage(), cause) }, 
      format(message, cause, arguments), cause);
  }
  
  /**
   * The cause's own message, passed without arguments, is free text and is kept as it is.
   */
  private static String format(String message, Throwable cause, Object... arguments)
  {
    if ((cause != null) && (message != null) && (message.equals(cause.getMessage())) && ((arguments == null) || (arguments.length == 0))) {
      return message;
    }
    return MessageFormat.format(message, arguments);
  }
}
