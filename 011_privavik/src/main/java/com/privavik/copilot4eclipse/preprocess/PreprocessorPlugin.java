/*
 * Bundle activator that, on start, stores itself and its BundleContext in static fields and
 * registers an InstrumentationWeaver as an OSGi WeavingHook service. On stop it unregisters the
 * hook and clears both fields. The static log overloads all end in the Eclipse RuntimeLog,
 * formatting placeholder arguments with MessageFormat and defaulting severity to ERROR.
 */
package com.privavik.copilot4eclipse.preprocess;

import com.privavik.eclipse.preprocess.internal.InstrumentationWeaver;

import java.text.MessageFormat;

import org.eclipse.core.internal.runtime.RuntimeLog;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceRegistration;
import org.osgi.framework.hooks.weaving.WeavingHook;

@SuppressWarnings("restriction")
public class PreprocessorPlugin implements BundleActivator {

  public static final int DEFAULT_LOG_SEVERITY = IStatus.ERROR;
  public static final String PLUGIN_ID = "com.privavik.copilot4eclipse.preprocess"; //$NON-NLS-1$

  private static PreprocessorPlugin plugin;
  private static BundleContext context;

  private ServiceRegistration<?> hookRegistration;

  public void start(BundleContext context) throws Exception {
    PreprocessorPlugin.context = context;
    plugin = this;
    // The registration is kept so stop can withdraw the hook.
    hookRegistration = context.registerService(WeavingHook.class.getName(), new InstrumentationWeaver(), null);
  }

  public void stop(BundleContext context) throws Exception {
    hookRegistration.unregister();
    plugin = null;
    PreprocessorPlugin.context = null;
  }

  public static BundleContext getContext() {
    // Falls back to the context of the bundle that owns this class, e.g. before start or after
    // stop cleared the field.
    if (context == null) {
      context = FrameworkUtil.getBundle(PreprocessorPlugin.class).getBundleContext();
    }
    return context;
  }

  public static PreprocessorPlugin getDefault() {
    return plugin;
  }

  public Bundle getBundle(String id) {
    for (Bundle candidate : getContext().getBundles()) {
      // Returns the first match in the framework's bundle order; installed, stopping and
      // uninstalled bundles are skipped.
      if (candidate.getSymbolicName().equals(id) && isViable(candidate.getState())) {
        return candidate;
      }
    }
    return null;
  }

  private boolean isViable(int state) {
    return state == Bundle.ACTIVE || state == Bundle.STARTING || state == Bundle.RESOLVED;
  }

  public static void log(String msg) {
    log(msg, (Throwable) null, DEFAULT_LOG_SEVERITY);
  }

  public static void log(String message, String... args) {
    // MessageFormat fills {0}, {1} and so on, e.g. log("Cannot find {0}", "x") logs "Cannot find
    // x"; apostrophes in the pattern need doubling.
    log(MessageFormat.format(message, (Object[]) args), DEFAULT_LOG_SEVERITY);
  }

  public static void log(String msg, int theIStatusSeverity) {
    log(msg, (Throwable) null, theIStatusSeverity);

  }

  public static void log(CoreException ex) {
    // Wraps the exception's own status in a MultiStatus whose message and exception come from the
    // CoreException.
    log(new MultiStatus(PLUGIN_ID, IStatus.OK, new IStatus[] { ex.getStatus() }, ex.getMessage(), ex));
  }

  public static void log(Throwable ex) {
    log(ex.getMessage(), ex);
  }

  public static void log(String msg, Throwable ex) {
    log(msg, ex, DEFAULT_LOG_SEVERITY);
  }

  public static void log(String message, Throwable t, String... args) {
    log(MessageFormat.format(message, (Object[]) args), t, DEFAULT_LOG_SEVERITY);
  }

  public static void log(String msg, Throwable ex, int theIStatusSeverity) {
    // Values outside IStatus.OK to IStatus.CANCEL fall back to ERROR, e.g. -1 is logged as an
    // error.
    if (theIStatusSeverity < IStatus.OK || theIStatusSeverity > IStatus.CANCEL) {
      theIStatusSeverity = DEFAULT_LOG_SEVERITY;
    }
    // A null message, such as from log(Throwable) with a message-less exception, is logged as
    // <null>.
    log(new Status(theIStatusSeverity, PLUGIN_ID, IStatus.OK, msg != null ? msg : "<null>", ex)); //$NON-NLS-1$
  }

  public static void log(IStatus theStatus) {
    RuntimeLog.log(theStatus);
  }
}
