/*
 * Acts as the activator for the core plug-in. Bundle start stores the shared instance and bundle
 * context, and stop closes trackers, indexes and the log before clearing them. Most other members
 * are static and lazily cache preference flags, the engine debug log, the resolved storage folders
 * and the built-in extension set. The engine debug log has an optional timestamped file plus any
 * writers that callers register, and RelayPrintWriter fans each write out to all of them. The
 * proxy tracker is hooked on the first getProxyData call and pushes proxy settings to the engine
 * whenever they change.
 */
package com.privavik.eclipse.code.core;

import com.privavik.eclipse.code.core.common.AbstractPrivavikPlugin;
import com.privavik.eclipse.code.core.engine.CodeEngineDebugLogHeader;
import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.app.AbstractEngine;
import com.privavik.eclipse.code.core.problem.IPopupHandler;
import com.privavik.eclipse.code.core.problem.ValidationFileIndex;
import com.google.common.base.Optional;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Stream;

import org.eclipse.core.net.proxy.IProxyChangeEvent;
import org.eclipse.core.net.proxy.IProxyChangeListener;
import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.net.proxy.IProxyService;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.URIUtil;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

/**
 * The activator class controls the plug-in life cycle
 */
public class CodeCore extends AbstractPrivavikPlugin {

  /**
   * Configuration-scope key read by getEngineExtensionsLocation; when it is absent, the
   * "extensions" folder under the install location is used.
   */
  public static final String PREF_EXTENSIONS_LOCATION = "codemix.data.location.extensions";

  /**
   * Legacy key, removed by initialize on its first run.
   */
  private static final String CODEMIX_DATA_LOCATION_CHECK = "codemix.data.location.check"; //$NON-NLS-1$

  /**
   * Legacy parent folder for both storage locations; initialize reads it once, on the first run,
   * and then removes it.
   */
  private static final String CODEMIX_DATA_LOCATION = "codemix.data.location"; //$NON-NLS-1$

  /**
   * Set by the first initialize; afterwards the locations come from the CORE and TERMINAL keys
   * instead of the legacy key.
   */
  private static final String CODEMIX_DATA_LOCATION_INITIALIZED = "codemix.data.location.initialized"; //$NON-NLS-1$

  public static final String CODEMIX_DATA_LOCATION_TERMINAL = "codemix.data.location.terminal"; //$NON-NLS-1$

  public static final String CODEMIX_DATA_LOCATION_CORE = "codemix.data.location.core"; //$NON-NLS-1$

  /**
   * Used as the bundle symbolic name, the instance and configuration preference node name, and the
   * prefix for debug options.
   */
  public static final String PLUGIN_ID = "com.privavik.eclipse.code.core"; //$NON-NLS-1$
  

  /**
   * Stays null until getProxyData first runs hookProxyTracker; stop closes it when set.
   */
  ServiceTracker<IProxyService, IProxyService> proxyTracker;
  
  // The shared instance
  private static CodeCore plugin;
  
  // debug support
  private static final boolean DEBUG = Boolean.parseBoolean(Platform.getDebugOption(PLUGIN_ID + "/debug"));

  // dev environment mode
  private static final boolean DEVENV = Boolean.parseBoolean(Platform.getDebugOption(PLUGIN_ID + "/devenv"));

  // hide window support
  private static final boolean HIDE_VSCODE_WINDOW = Boolean.parseBoolean(Optional.fromNullable(Platform.getDebugOption(PLUGIN_ID + "/hide-vscode-window")).or("true"));
  
  // extra TCP/IP tracing
  private static final boolean NETWORK_TRACING_TO_CONSOLE = Boolean.parseBoolean(Platform.getDebugOption(PLUGIN_ID + "/network-tracing-to-console"));
  
  // dumps editor coloring metadata to HTML
  private static final boolean DUMP_EDITOR_COLORING_TO_HTML = Boolean.parseBoolean(Platform.getDebugOption(PLUGIN_ID + "/dump-editor-coloring-to-html"));

  // core bundles search infrastructure
  static BundleContext context;
  
  // engine debug log and extensions
  private static final SimpleDateFormat ENGINE_DEBUG_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
  /**
   * Filled by the first detectBuiltinExtensions call and never cleared, so bundles installed later
   * are not picked up.
   */
  private static Set<ExtensionDescriptor> cachedBuiltinExtensions;
  /**
   * Holds the names taken from cachedBuiltinExtensions, cached the same way.
   */
  private static Set<String> cachedBuiltInExtensionNames;

  // popup handler
  IPopupHandler popupHandler;

  /**
   * Null until first read; caches the instance preference "enabled", which defaults to true.
   */
  private static Boolean enabled;

  /**
   * Null until first read; caches the instance preference "autoUpdate", which defaults to true.
   */
  private static Boolean autoUpdate;

  /**
   * Reads the preference once and then answers from the cache, so changes made to the store
   * outside setEnabled are not seen.
   */
  public static boolean isEnabled() {
    if ( enabled == null )
      enabled = InstanceScope.INSTANCE.getNode(PLUGIN_ID).getBoolean("enabled", true); //$NON-NLS-1$
    return enabled;
  }

  /**
   * Writes and flushes only when the value differs from the cached one. A failed flush is ignored,
   * so the in-memory value still changes.
   */
  public void setEnabled(final boolean nowEnable) {
    if ( enabled == null )
      enabled = isEnabled();
    if ( enabled != nowEnable ) {
      enabled = nowEnable;
      IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode(PLUGIN_ID);
      prefs.putBoolean("enabled", nowEnable); //$NON-NLS-1$
      try {
        prefs.flush();
      } catch ( BackingStoreException e ) {
      }
    }
  }

  /**
   * Reads the preference once and then answers from the cache.
   */
  public static boolean getAutoUpdate() {
    if ( autoUpdate == null )
      autoUpdate = InstanceScope.INSTANCE.getNode(PLUGIN_ID).getBoolean("autoUpdate", true); //$NON-NLS-1$
    return autoUpdate;
  }

  /**
   * Same pattern as setEnabled: writes only on change, and a failed flush still leaves the new
   * in-memory value.
   */
  public void setAutoUpdate(final boolean nowAutoUpdate) {
    if ( autoUpdate == null )
      autoUpdate = getAutoUpdate();
    if ( autoUpdate != nowAutoUpdate ) {
      autoUpdate = nowAutoUpdate;
      IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode(PLUGIN_ID);
      prefs.putBoolean("autoUpdate", nowAutoUpdate); //$NON-NLS-1$
      try {
        prefs.flush();
      } catch ( BackingStoreException e ) {
      }
    }
  }

  /**
   * Construct
   */
  public CodeCore() {
  }

  /**
   * getDefault, getService, getBundleContext and hookProxyTracker all rely on the instance and
   * context stored here.
   */
  public void start(BundleContext context) throws Exception {
    super.start(context);
    
    CodeCore.context = context;

    CodeCore.plugin = this;
  }

  /**
   * Keeps one listener attached to whichever proxy service is current. Each add, modify or remove
   * event moves the listener and pushes fresh proxy data to the engine.
   */
  void hookProxyTracker() {
    proxyTracker = new ServiceTracker<>(context, IProxyService.class.getName(), new ServiceTrackerCustomizer<IProxyService, IProxyService>() {
      // The service that currently holds the listener; the listener reads its data from this
      // service when settings change.
      IProxyService oldService = null;
      IProxyChangeListener listener = new IProxyChangeListener() {
        @Override
        public void proxyInfoChanged(IProxyChangeEvent event) {
          // Uses the tracked service rather than the event, so the engine always gets the complete
          // current settings.
          processProxyData(oldService);
        }
      };

      @Override
      public IProxyService addingService(ServiceReference<IProxyService> reference) {
        IProxyService service = context.getService(reference);
        subscribeToProxyChange(service);
        return service;
      }

      @Override
      public void modifiedService(ServiceReference<IProxyService> reference, IProxyService service) {
        subscribeToProxyChange(service);
      }

      @Override
      public void removedService(ServiceReference<IProxyService> reference, IProxyService service) {
        // Passing null detaches the listener without pushing data, before the reference is
        // released.
        subscribeToProxyChange(null);
        context.ungetService(reference);
      }

      // Removes the listener from the previous service first, so at most one service holds it; a
      // modify event on the same service therefore re-adds it once.
      private void subscribeToProxyChange(IProxyService service) {
        if ( oldService != null )
          oldService.removeProxyChangeListener(listener);
        if ( service != null ) {
          service.addProxyChangeListener(listener);
          processProxyData(service);
        }
        oldService = service;
      }

      // Three cases reach the engine. Null means "use system proxies", the configured list means
      // manual proxies, and an empty list means no proxy. The engine must tell null apart from
      // empty.
      final void processProxyData(IProxyService service) {
        List<IProxyData> proxyData;
        if ( service.isSystemProxiesEnabled() )
          proxyData = null; // pick up system proxies in the engine
        else if ( service.isProxiesEnabled() )
          proxyData = Arrays.asList(service.getProxyData());
        else
          proxyData = Collections.emptyList();
        // forward to the engine
        EngineService.getEngine().setProxyData(proxyData);
      }
    });
    // Opening delivers addingService for a service that is already registered, so the engine gets
    // the current settings at once.
    proxyTracker.open();
  }

  /**
   * Tears down in order: proxy tracker, validation index, provisioning service, then the primary
   * log file. The static instance and context are cleared last.
   */
  public void stop(BundleContext context) throws Exception {
    if ( proxyTracker != null )
      proxyTracker.close();
    
    ValidationFileIndex.INSTANCE.close();
    
    FeatureProvisioningService.getService().dispose();
    
    PrintWriter primary = engineDebugLogPrimary;
    if ( primary != null ) {
      // The field is cleared before closing because the flush job stops rescheduling itself once
      // it sees null.
      engineDebugLogPrimary = null;
      primary.close();
    }
    
    plugin = null;
    CodeCore.context = null;
    super.stop(context);
  }

  /**
   * Returns the shared instance.
   */
  public static CodeCore getDefault() {
    return plugin;
  }

  /**
   * Prints to stdout only under the debug option. It also goes to the engine log when
   * isEngineDebugLogVerbose is true, which includes the case where any secondary writer is
   * registered.
   */
  public static void debug(final String message) {
    if ( DEBUG ) 
    	System.out.println(message);
    if (isEngineDebugLogVerbose())
    	appendToEngineDebugLog(message);
  }

  /**
   * The supplier is evaluated only when debugging is on, so costly messages cost nothing
   * otherwise. The printed stack shows the caller.
   */
  public static void trace(final Supplier<String> message) {
    if ( !DEBUG || message == null )
      return;
    new Throwable(message.get()).printStackTrace(System.out);
  }

  @Override
  public void log(final String msg, final Throwable ex, final int theIStatusSeverity) {
    super.log(msg, ex, theIStatusSeverity);

    // The popup appears only for errors that carry an exception, and
    // the message and stack trace also go to the engine debug log.
    if (IStatus.ERROR == theIStatusSeverity && ex != null) {
      // A popup appears only for ERROR severity with an exception attached; a passing null handler
      // makes this a no-op.
      showPopup("codemix.error.detected", "codemix.statusbar", false);
    }

    // The first call may create the log file and its flush job.
    if ( isEngineDebugLogEnabled() ) {
      CodeCore.appendToEngineDebugLog(msg);
      if ( ex != null )
        ex.printStackTrace(CodeCore.getEngineDebugLog());
    }
  }

  @Override
  public void log(final IStatus theStatus) {
    // Applies the same popup rule as the other overload, but writes nothing to the engine debug
    // log.
    if (IStatus.ERROR == theStatus.getSeverity() && theStatus.getException() != null) {
      showPopup("codemix.error.detected", "codemix.statusbar", false);
    }

    super.log(theStatus);
  }

  public static boolean isDebug() {
    return DEBUG;
  }

  public static boolean isDevEnv() {
    return DEVENV;
  }

  /**
   * Null until first read; caches the instance preference "network-tracing", which defaults to
   * false.
   */
  private static Boolean tracing = null;

  /**
   * Null until the first isEngineDebugLogEnabled call; after that it holds the system property
   * value.
   */
  private static Boolean engineDebugLogPrimaryEnabled;
  private static Boolean engineDebugLogVerbose;
  /**
   * The log file writer. It is null when the property is off, when creating the file failed, or
   * after stop.
   */
  private static PrintWriter engineDebugLogPrimary;
  /**
   * Writers registered by callers; a synchronized list so they can be added while others iterate.
   */
  private static List<PrintWriter> engineDebugLogSecondary;
  /**
   * Set by every write to the primary file and cleared by the flush job. It starts true so the
   * first run flushes the header.
   */
  private static boolean engineDebugLogNeedsFlush = true;
  /**
   * The single relay handed out by getEngineDebugLog. It is also the lock that serializes entries
   * and flushes.
   */
  private static RelayPrintWriter engineDebugRelay;

  /**
   * These three caches are filled on first use: the two storage folders by initialize, the
   * extensions folder by getEngineExtensionsLocation.
   */
  private static File coreStorageLocation;
  private static File terminalStorageLocation;
  private static File extensionsDir;

  public static boolean isNetworkTracing() {
    if ( tracing == null )
      tracing = InstanceScope.INSTANCE.getNode(PLUGIN_ID).getBoolean("network-tracing", false); //$NON-NLS-1$
    return tracing;
  }

  /**
   * Unlike setEnabled, this writes and flushes on every call, even when the value is unchanged.
   */
  public static void setNetworkTracing(final boolean newTracing) {
    tracing = newTracing;
    IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode(PLUGIN_ID);
    prefs.putBoolean("network-tracing", newTracing); //$NON-NLS-1$
    try {
      prefs.flush();
    } catch ( BackingStoreException e ) {
    }
  }

  public static boolean isNetworkTracingToConsole() {
    return NETWORK_TRACING_TO_CONSOLE;
  }
  
  public static boolean dumpEditorColoringToHTML() {
    return DUMP_EDITOR_COLORING_TO_HTML;
  }

  /**
   * True when the verbose property is "true" or when at least one secondary writer is registered.
   * For example, with the property false and one secondary writer, it returns true. The property
   * is read only once.
   */
  public static boolean isEngineDebugLogVerbose() {
	  if (engineDebugLogVerbose == null)
		  engineDebugLogVerbose = "true".equalsIgnoreCase(System.getProperty("com.privavik.eclipse.engine.log.verbose", "false").trim());
	  return !engineDebugLogVerbose && (engineDebugLogSecondary == null || engineDebugLogSecondary.isEmpty()) ? false : true;
  }

  /**
   * Synchronized so only one caller creates the file and flush job. The property is read on the
   * first call. When it is off, that call answers from the secondary writers and creates nothing,
   * and later calls skip the whole block.
   */
  public static synchronized boolean isEngineDebugLogEnabled() {
    if ( engineDebugLogPrimaryEnabled == null ) {
      engineDebugLogPrimaryEnabled = "true".equalsIgnoreCase(System.getProperty("com.privavik.eclipse.engine.log", "false").trim());
      if ( !engineDebugLogPrimaryEnabled )
        return engineDebugLogSecondary == null || engineDebugLogSecondary.isEmpty() ? false : true;
      // The name embeds the creation time to the second, so each session gets a new file.
      // getCoreStorageLocation may run initialize here.
      File file = new File(getCoreStorageLocation(), "codemix-" + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date()) + ".log");
      try {
        // Uses a 10 MB buffer. The overridden writes mark the log dirty, so the job flushes only
        // after something was written.
        engineDebugLogPrimary = new PrintWriter(new BufferedWriter(new FileWriter(file), 10 * 1024 * 1024)) {
          @Override
          public void write(char[] buf, int off, int len) {
            engineDebugLogNeedsFlush = true;
            super.write(buf, off, len);
          }
          @Override
          public void write(String s, int off, int len) {
            engineDebugLogNeedsFlush = true;
            super.write(s, off, len);
          }
        };
        CodeEngineDebugLogHeader.writeLogHeader(engineDebugLogPrimary);
        // Runs every 5000 ms and flushes under the relay lock, the same lock
        // appendToEngineDebugLog holds, so a flush never splits an entry. It reschedules itself
        // while the primary writer is still set.
        Job flushJob = new Job("flush-log") {
          @Override
          protected IStatus run(IProgressMonitor monitor) {
            synchronized (getEngineDebugLog()) {
              if (engineDebugLogNeedsFlush) {
                engineDebugLogNeedsFlush = false;
                try {
                  engineDebugLogPrimary.flush();
                } catch (Exception x) {
                  // ignore here ...
                }
              }
            }
            if (engineDebugLogPrimary != null)
              schedule(5000L);
            return Status.OK_STATUS;
          }
        };
        // As a system job it is hidden from progress views.
        flushJob.setSystem(true);
        flushJob.schedule(5000L);
      } catch ( IOException ioe ) {
        // On failure the enabled flag stays true but the primary writer is null, so the relay
        // writes only to secondary writers.
        getDefault().log("Unable to create engine debug", ioe);
      }
    }
    // The same rule as the first-call branch: enabled by the property, or by any registered
    // secondary writer.
    return !engineDebugLogPrimaryEnabled && (engineDebugLogSecondary == null || engineDebugLogSecondary.isEmpty()) ? false : true;
  }

  /**
   * Forwards every write, print and println to the primary file and then to each secondary writer.
   * Its own ByteArrayOutputStream never receives data because all output methods are overridden.
   */
  private static final class RelayPrintWriter extends PrintWriter {
    public RelayPrintWriter() {
      super(new ByteArrayOutputStream());
    }

    /**
     * Recomputed on each call, so writers added or removed take effect on the next write. It is
     * empty when neither the primary nor any secondary writer exists.
     */
    public Stream<PrintWriter> streams() {
      if ( engineDebugLogSecondary == null || engineDebugLogSecondary.isEmpty() ) {
        if ( engineDebugLogPrimary == null )
          return Stream.empty();
        return Stream.of(engineDebugLogPrimary);
      }
      if ( engineDebugLogPrimary == null )
        return engineDebugLogSecondary.stream();
      return Stream.concat(Stream.of(engineDebugLogPrimary), engineDebugLogSecondary.stream());
    }

    @Override
    public void flush() {
      streams().forEach(out -> out.flush());
    }

    /**
     * Does nothing, so closing the relay leaves its targets open; the primary writer is closed
     * only in stop.
     */
    @Override
    public void close() {
    }

    @Override
    public void write(final int c) {
      streams().forEach(out -> out.write(c));
    }

    @Override
    public void write(final char[] buf, final int off, final int len) {
      streams().forEach(out -> out.write(buf, off, len));
    }

    @Override
    public void write(final char[] buf) {
      streams().forEach(out -> out.write(buf));
    }

    @Override
    public void write(final String s, final int off, final int len) {
      streams().forEach(out -> out.write(s, off, len));
    }

    @Override
    public void write(final String s) {
      streams().forEach(out -> out.write(s));
    }

    @Override
    public void print(final boolean b) {
      streams().forEach(out -> out.print(b));
    }

    @Override
    public void print(final char c) {
      streams().forEach(out -> out.print(c));
    }

    @Override
    public void print(final int i) {
      streams().forEach(out -> out.print(i));
    }

    @Override
    public void print(final long l) {
      streams().forEach(out -> out.print(l));
    }

    @Override
    public void print(final float f) {
      streams().forEach(out -> out.print(f));
    }

    @Override
    public void print(final double d) {
      streams().forEach(out -> out.print(d));
    }

    @Override
    public void print(final char[] s) {
      streams().forEach(out -> out.print(s));
    }

    @Override
    public void print(final String s) {
      streams().forEach(out -> out.print(s));
    }

    @Override
    public void print(final Object obj) {
      streams().forEach(out -> out.print(obj));
    }

    @Override
    public void println() {
      streams().forEach(out -> out.println());
    }

    @Override
    public void println(final boolean x) {
      streams().forEach(out -> out.println(x));
    }

    @Override
    public void println(final char x) {
      streams().forEach(out -> out.println(x));
    }

    @Override
    public void println(final int x) {
      streams().forEach(out -> out.println(x));
    }

    @Override
    public void println(final long x) {
      streams().forEach(out -> out.println(x));
    }

    @Override
    public void println(final float x) {
      streams().forEach(out -> out.println(x));
    }

    @Override
    public void println(final double x) {
      streams().forEach(out -> out.println(x));
    }

    @Override
    public void println(final char[] x) {
      streams().forEach(out -> out.println(x));
    }

    @Override
    public void println(final String x) {
      streams().forEach(out -> out.println(x));
    }

    @Override
    public void println(final Object x) {
      streams().forEach(out -> out.println(x));
    }
  }

  /**
   * Returns null when the log is disabled, so callers must check isEngineDebugLogEnabled first or
   * handle null.
   */
  public static PrintWriter getEngineDebugLog() {
    if ( isEngineDebugLogEnabled() ) {
      if ( engineDebugRelay == null )
        engineDebugRelay = new RelayPrintWriter();
      return engineDebugRelay;
    }
    return null;
  }

  /**
   * Writes a blank line, the timestamp, ": " and the message under the relay lock, so concurrent
   * entries do not interleave.
   */
  public static void appendToEngineDebugLog(final String message) {
    if ( !isEngineDebugLogEnabled() )
      return;
    PrintWriter out = getEngineDebugLog();
    synchronized (out) {
      out.println();
      out.print(ENGINE_DEBUG_DATE_FORMAT.format(new Date()));
      out.print(": ");
      out.println(message);
    }
  }

  /**
   * The first call creates the synchronized list. Duplicates are allowed, so a writer added twice
   * receives each line twice.
   */
  public static void addEngineDebugSecondaryLog(final PrintWriter out) {
    if ( engineDebugLogSecondary == null ) {
      List<PrintWriter> log = Collections.synchronizedList(new ArrayList<PrintWriter>());
      log.add(out);
      engineDebugLogSecondary = log;
    } else
      engineDebugLogSecondary.add(out);
  }

  /**
   * Returns quietly for a writer that was never added; otherwise it removes one occurrence of that
   * writer.
   */
  public static void removeEngineDebugSecondaryLog(final PrintWriter out) {
    if ( engineDebugLogSecondary == null )
      return;
    if ( !engineDebugLogSecondary.contains(out) )
      return;
    if ( engineDebugLogSecondary.size() == 0 )
      engineDebugLogSecondary = null;
    else
      engineDebugLogSecondary.remove(out);
  }

  /**
   * Defaults to true when the debug option is unset, unlike the other options.
   */
  public static boolean shouldHideVSCodeWindow() {
    return HIDE_VSCODE_WINDOW;
  }

  /**
   * Looks the service up by class name and returns null when none is registered. It needs the
   * context set by start.
   */
  public static <T> T getService(final Class<T> serviceClass) {
    ServiceReference<?> reference = context.getServiceReference(serviceClass.getName());
    if ( reference == null )
      return null;
    try {
      return (T) context.getService(reference);
    } finally {
      context.ungetService(reference);
    }
  }

  /**
   * Looks up the extension point under this bundle's symbolic name. When the point is missing, it
   * logs and returns null, so callers must handle null.
   */
  public static IExtension[] getExtensions(String name) {
    IExtensionRegistry registry = Platform.getExtensionRegistry();
    IExtensionPoint extensionPoint = registry.getExtensionPoint(getDefault().getBundle().getSymbolicName(), name);
    IExtension[] result;
    if (extensionPoint != null) {
      result = extensionPoint.getExtensions();
    } else {
      result = null;
      getDefault().log("No such extension point", new Exception("Extension point '" + //$NON-NLS-1$ //$NON-NLS-2$
          getDefault().getBundle().getSymbolicName() + '.' + name + "' doesn't exist")); //$NON-NLS-1$
    }
    return result;    
  }

  /**
   * Resolves the entry to a file URL, which may unpack it to disk. Returns null when this bundle
   * is not installed.
   */
  public static File getResource(final String filePath) throws URISyntaxException, IOException {
    Bundle bundle = Platform.getBundle(PLUGIN_ID);
    if ( bundle == null )
      return null;
    return new File(FileLocator.toFileURL(bundle.getEntry(filePath)).getFile());
  }  

  /**
   * Hooks the tracker on the first call. It tries HTTPS, then HTTP, then SOCKS, skipping any entry
   * that is null or has port -1. It returns null when no service is tracked, proxies are off, or
   * no entry is usable.
   */
  public IProxyData getProxyData() {
    if ( proxyTracker == null )
      hookProxyTracker();

    IProxyService proxyService = proxyTracker.getService();
    if ( proxyService == null )
      return null;

    if ( !proxyService.isProxiesEnabled() )
      return null;

    IProxyData proxyData;

    // prefer HTTPS proxy
    proxyData = proxyService.getProxyData("HTTPS");
    if ( proxyData == null || proxyData.getPort() == -1 ) {
      // try HTTP
      proxyData = proxyService.getProxyData("HTTP");
      if ( proxyData == null || proxyData.getPort() == -1 ) {
        // try SOCKS
        proxyData = proxyService.getProxyData("SOCKS");
        if ( proxyData == null || proxyData.getPort() == -1 )
          return null;
      }
    }

    return proxyData;
  }

  /**
   * A proxy type of "SOCKS", in any case, maps to a SOCKS proxy; every other type maps to HTTP.
   * With no proxy data, a direct connection is opened.
   */
  public HttpURLConnection createURLConnection(final URL url, IProxyData proxyData) throws IOException {
    HttpURLConnection connection;
    if ( proxyData != null ) {
      Proxy proxy = new Proxy(proxyData.getType().equalsIgnoreCase("SOCKS") ? Proxy.Type.SOCKS : Proxy.Type.HTTP,
          new InetSocketAddress(proxyData.getHost(), proxyData.getPort()));
      connection = (HttpURLConnection) url.openConnection(proxy);
      if ( proxy != null && proxy.type() == Proxy.Type.SOCKS ) {
        // These are JVM-wide system properties, so setting or removing them affects other
        // connections in the process.
        Properties systemProperties = System.getProperties();
        systemProperties.setProperty("socksProxyHost", ((InetSocketAddress) proxy.address()).getHostName());
        int proxyPort = ((InetSocketAddress) proxy.address()).getPort();
        if ( proxyPort != -1 )
          systemProperties.setProperty("socksProxyPort", String.valueOf(proxyPort));
      } else {
        System.getProperties().remove("socksProxyHost");
        System.getProperties().remove("socksProxyPort");
      }
    } else
      connection = (HttpURLConnection) url.openConnection();
    return connection;
  }


  /**
   * Returns string read from file
   */
  public static String readFromFile(final File file) {
    // Joins the lines with no separator, so a file holding "a" and "b" on two lines yields "ab".
    // On any error it logs and returns null.
    String temp = null;
    try {
      InputStream in = new FileInputStream(file);
      try {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String line = null;
        StringBuilder stringBuilder = new StringBuilder();

        while ((line = reader.readLine()) != null) {
          stringBuilder.append(line);
        }

        temp = stringBuilder.toString();
      } finally {
        in.close();
      }
    } catch (Exception e) {
      getDefault().log(e);
    }
    return temp;
  }

  /**
   * The first call runs initialize, which sets both storage locations.
   */
  public static File getCoreStorageLocation() {
    if ( coreStorageLocation == null)
      initialize();
    return coreStorageLocation;
  }

  /**
   * Cached after the first call. It uses the configuration preference or the install default, and
   * creates the folder when it is missing.
   */
  public static File getEngineExtensionsLocation() {
    if ( extensionsDir == null ) {
      IEclipsePreferences prefs = ConfigurationScope.INSTANCE.getNode(CodeCore.PLUGIN_ID);
      extensionsDir = new File(prefs.get(PREF_EXTENSIONS_LOCATION, getDefaultExtensionsDirectory()));
      if ( !extensionsDir.isDirectory() )
        extensionsDir.mkdirs();
    }
    return extensionsDir;
  }

  /**
   * The cache is unsynchronized, so concurrent first calls may each compute the set, but they
   * yield equal results.
   */
  public static Set<String> detectBuiltinExtensionNames() {
    if (cachedBuiltInExtensionNames != null) {
      return cachedBuiltInExtensionNames;
    }
    
    Set<ExtensionDescriptor> builtinExtensions = detectBuiltinExtensions();
    Set<String> extensionNames = new HashSet<>();
    for (ExtensionDescriptor next : builtinExtensions) {
        extensionNames.add(next.getName());
    }
    //No need to synchronize the assignment as there are no side effects
    cachedBuiltInExtensionNames = extensionNames;
    return extensionNames;
  }
  
  /**
   * Scans every installed bundle whose symbolic name starts with "pack.". Each subdirectory of the
   * bundle's embedded folder is parsed by name; plain files, and entries without a descriptor or
   * name, are skipped.
   */
  public static Set<ExtensionDescriptor> detectBuiltinExtensions() {
    if ( cachedBuiltinExtensions != null )
      return cachedBuiltinExtensions;

    Set<ExtensionDescriptor> builtinExtensions = new HashSet<ExtensionDescriptor>();
    for ( Bundle next : getDefault().getBundle().getBundleContext().getBundles() ) {
      // package extensions
      File extensionsDir = null;
      if ( next != null && next.getSymbolicName() != null && next.getSymbolicName().startsWith("pack.") ) {
        try {
          extensionsDir = AbstractEngine.getEmbeddedFolder(next.getSymbolicName(), "");
        } catch (IOException e) {
          getDefault().log(e);
        }
        if (extensionsDir != null && extensionsDir.exists() ) {
          for (File dir : extensionsDir.listFiles()) {
            if (!dir.isDirectory()) continue;
            ExtensionDescriptor extensionDescriptor = ExtensionsUtil.getExtensionDescriptor(dir.getName());
            if (extensionDescriptor != null && extensionDescriptor.getName() != null) {
              builtinExtensions.add(extensionDescriptor);
            }
          }
        }
      }
    }
    
    cachedBuiltinExtensions = builtinExtensions;
    return builtinExtensions;
  }

  /**
   * Turns the install location URL into a file path and appends "extensions". Logs and returns
   * null when the URL is not a valid URI.
   */
  public static String getDefaultExtensionsDirectory() {
    try {
      URI uri = URIUtil.toURI(Platform.getInstallLocation().getURL());
      return new File(Paths.get(uri).toFile(), "extensions").getAbsolutePath();
    } catch (URISyntaxException e) {
      getDefault().log("Cannot determine eclipse install directory", e);        
      return null;        
    }
  }

  public static File getTerminalStorageLocation() {
    if ( terminalStorageLocation == null )
      initialize();
    return terminalStorageLocation;
  }

  /**
   * On the first run, the legacy location (default user.home) becomes the parent of both folders,
   * the legacy keys are removed, and the initialized flag is set. On later runs the saved paths
   * are read. Either way both paths are validated and saved. For example, legacy "/data" gives
   * "/data/.codemix" and "/data/.codemix-store" when codemix.data.dirname is unset.
   */
  private static void initialize() {
    IEclipsePreferences nodePref = ConfigurationScope.INSTANCE.getNode(PLUGIN_ID);
    boolean isInitialized = nodePref.getBoolean(CODEMIX_DATA_LOCATION_INITIALIZED, false);

    if (!isInitialized) {
      String currentStoreDir = nodePref.get(CODEMIX_DATA_LOCATION, System.getProperty("user.home"));
      nodePref.remove(CODEMIX_DATA_LOCATION);
      nodePref.remove(CODEMIX_DATA_LOCATION_CHECK);
      nodePref.putBoolean(CODEMIX_DATA_LOCATION_INITIALIZED, true);
      coreStorageLocation = new File(currentStoreDir, System.getProperty("codemix.data.dirname", ".codemix"));
      terminalStorageLocation = new File(currentStoreDir, ".codemix-store");
    } else {
      coreStorageLocation = new File(nodePref.get(CODEMIX_DATA_LOCATION_CORE, getDefaultCoreStorageLocation()));
      terminalStorageLocation = new File(nodePref.get(CODEMIX_DATA_LOCATION_TERMINAL, getDefaultTerminalStorageLocation()));
    }

    coreStorageLocation = validateAccess(coreStorageLocation, getDefaultCoreStorageLocation());
    terminalStorageLocation = validateAccess(terminalStorageLocation, getDefaultTerminalStorageLocation());

    saveLocationsPreferences(nodePref);
  }

  /**
   * A failed flush is only logged; the resolved locations are still used for this session.
   */
  private static void saveLocationsPreferences(IEclipsePreferences nodePref) {
    nodePref.put(CODEMIX_DATA_LOCATION_CORE, coreStorageLocation.getPath());
    nodePref.put(CODEMIX_DATA_LOCATION_TERMINAL, terminalStorageLocation.getPath());
    try {
      nodePref.flush();
    } catch (BackingStoreException e) {
      getDefault().log("Error found while migrating CodeMix storage location preferences", e);
    }
  }

  /**
   * Keeps the path when it can be created, or when it is an existing writable directory. Otherwise
   * it returns the default path, which is not checked itself.
   */
  private static File validateAccess(File storageLocation, String defaultLocation) {
    if (!storageLocation.exists()) {
      if (storageLocation.mkdirs()) {
        return storageLocation;
      }
    } else if (storageLocation.isDirectory() && Files.isWritable(storageLocation.toPath())) {
      return storageLocation;
    }
    return new File(defaultLocation);
  }

  /**
   * user.home joined with the codemix.data.dirname property, which defaults to ".codemix".
   */
  public static String getDefaultCoreStorageLocation() {
    return new Path(System.getProperty("user.home")).append(System.getProperty("codemix.data.dirname", ".codemix")).toOSString();
  }

  public static String getDefaultTerminalStorageLocation() {
    return new Path(System.getProperty("user.home")).append(".codemix-store").toOSString();
  }

  /**
   * Holds only one handler; a later registration replaces the earlier one.
   */
  public void registerPopupHandler(IPopupHandler popupHandler) {
    this.popupHandler = popupHandler;
  }

  /**
   * Does nothing until a handler is registered.
   */
  public void showPopup(String popupId, String target, boolean force) {
    if (popupHandler != null) {
      this.popupHandler.showPopup(popupId, target, force);
    }
  }

	/**
	 * Returns the static context, which is null before start and after stop.
	 */
	public BundleContext getBundleContext() {
		return context;
	}


}
