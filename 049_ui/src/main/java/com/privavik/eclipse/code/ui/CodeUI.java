/*
 * Plugin activator for the editor UI bundle. When the feature is enabled, start wires up the
 * engine workspace handler, the error popup handler, the startup and quick-filter jobs, the
 * license and preference listeners, an uninstall survey hook and a preference-dialog link handler.
 * When it is disabled, start only schedules a job that strips non-task markers from open projects.
 * The static plugin and context fields are set in start and cleared in stop, and the static
 * helpers depend on them. License changes are merged into one delayed background job, which
 * refreshes open editors and adds or removes status-bar notices; static flags ensure each notice
 * is added only once.
 */
package com.privavik.eclipse.code.ui;

import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.core.FeatureProvisioningService;
import com.privavik.eclipse.code.core.common.PrivavikProduct;
import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.extensions.P2Utils;
import com.privavik.eclipse.code.listener.ILicenseChangeEvent;
import com.privavik.eclipse.code.listener.ILicenseChangeListener;
import com.privavik.eclipse.code.listener.LicenseListenerRegistry;
import com.privavik.eclipse.code.monitor.internal.collector.server.MetricsUploader;
import com.privavik.eclipse.core.AbstractPrivavikUIPlugin;
import com.privavik.eclipse.code.ui.common.CodeMixSource;
import com.privavik.eclipse.code.ui.common.PlatformUIUtil;
import com.privavik.eclipse.code.ui.dialogs.UninstallCodeMixSurveyDialog;
import com.privavik.eclipse.code.ui.editor.CodeEditor;
import com.privavik.eclipse.code.ui.languages.LanguagesService;
import com.privavik.eclipse.code.ui.notice.Notice;
import com.privavik.eclipse.code.ui.notice.NoticeService;
import com.privavik.eclipse.code.ui.preferences.CodePreferencePages;
import com.privavik.eclipse.code.ui.problem.CodeMarkerUtil;
import com.privavik.eclipse.code.ui.problem.PopupHandler;
import com.privavik.eclipse.code.ui.quickassist.CodeQuickAssistProposal;
import com.privavik.eclipse.code.ui.quickopen.InitializeQuickFilters;
import com.privavik.eclipse.code.ui.tips.ILiveChatHandler;
import com.privavik.eclipse.code.vU;
import com.privavik.eclipse.code.webicons.IconColor;
import com.privavik.eclipse.code.webicons.IconDefinition;
import com.privavik.eclipse.code.webicons.IconImageDescriptor;
import com.privavik.eclipse.code.webicons.StandardIconDefinition;
import com.privavik.eclipse.code.webicons.WebIcon;
import com.privavik.eclipse.code.webicons.XY;
import com.privavik.eclipse.intro.popups.content.IPopupContent;
import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.query.QueryUtil;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.internal.dialogs.FilteredPreferenceDialog;
import org.eclipse.ui.texteditor.StatusTextEditor;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class CodeUI extends AbstractPrivavikUIPlugin {

  /**
   * The notice IDs must match between addNotice and removeNoticeByID, or a stale notice stays on
   * the status bar.
   */
  private static final String LICENSE_ERROR_TOOLTIP = "Your CodeMix license or evaluation has expired.";
  private static final String LICENSE_ABOUT_TO_EXPIRE_TOOLTIP = "Your CodeMix license or evaluation is about to expire.";
  private static final String LICENSE_ERROR_NOTICE_ID = "license.error.notice";
  private static final String LICENSE_EXPIRE_SOON_NOTICE_ID = "license.expiring.notice";

  public final static String PLUGIN_ID = "com.privavik.eclipse.code.ui"; //$NON-NLS-1$

  /**
   * Read once when the class loads; when the debug option is absent, getDebugOption gives null and
   * parseBoolean(null) is false.
   */
  public final static boolean DEBUG = Boolean.parseBoolean(Platform
      .getDebugOption(PLUGIN_ID + "/debug")); //$NON-NLS-1$

  public static final String PREF_EXT_MANAGER_SHOWN = "com.privavik.eclipse.code.extensionsmanager.shown";
  public static final String PREF_ENABLE_ERRORS_DETECTED_POPUP_AFTER = "enable.errors.detected.popup.after";

  public static final String CODEMIX_LOGO_DARK = "images/CodeMix-logo-dark.png"; //$NON-NLS-1$
  public static final String CODEMIX_LOGO_LIGHT = "images/CodeMix-logo-light.png"; //$NON-NLS-1$
  public static final String CODEMIX_LARGE_LOGO_LIGHT = "images/CodeMix_large_logo_light.png"; //$NON-NLS-1$
  public static final String CODEMIX_LARGE_LOGO_DARK = "images/CodeMix_large_logo_dark.png"; //$NON-NLS-1$
  public static final String CODEMIX_ICON_32 = "images/CodeMix-icon-32px.png"; //$NON-NLS-1$
  public static final String CODEMIX_ICON_16 = "images/CodeMix-icon-16px.png"; //$NON-NLS-1$
  public static final String EXTENSIONS_MANAGER_ICON_16 = "images/extensions-manager-16px.png"; //$NON-NLS-1$
  public static final String ICON_PLACEHOLDER_32 = "images/placeholder.png"; //$NON-NLS-1$
  /**
   * A registry key, not a bundle path: the image is generated in initializeImageRegistry instead
   * of being loaded from a file.
   */
  public static final String CODE_OSS_ICON = "code_oss_icon";
  public static final String RESOURCE_EXCLUDE = "images/exclude_resource.png"; //$NON-NLS-1$
  public static final String RESOURCE_INCLUDE = "images/include_resource.png"; //$NON-NLS-1$

  public static final String PREF_DISPLAY_SYNTAX_COLOR_INFO = "displaySyntaxColorInfo";
  public static final String PREF_REPORT_METRICS_AFTER_FIRST_EDITOR = "reportMetricsAfterFirstEditor";
  public static final String PREF_REPORT_FIRST_EDITOR_OPENED = "reportFirstEditorOpened";
  public static final String PREF_REQUEST_EDITOR_USAGE_SURVEY = "request.editor.usage.survey";
  public static final String PREF_SHOULD_SHOW_CONTROL_PANEL_TIP = "codemix.show.control.panel.tip";
  public static final String PREF_SHOULD_SHOW_VALIDATION_TIP = "codemix.show.validation.tip";
  public static final String PREF_COEXISTENCE_MODE = "codemix.coexistence.mode";

  /**
   * Set in start and nulled in stop, so getDefault, getContext and the static helpers that use
   * them only work while the bundle is active.
   */
  private static CodeUI plugin;
  private static BundleContext context;

  /**
   * A fresh future is created on every start; nothing in this class completes it.
   */
  private static CompletableFuture<Void> welcomeCompletable;
  /**
   * One-shot guard: it is set when the error notice is scheduled and cleared only when a later
   * license check is no longer an error.
   */
  private static boolean notifiedLicenseError = false;
  /**
   * Stays "Unknown" until initVersion is called.
   */
  private static String version = "Unknown";
  
  /**
   * Guards the expiring-soon notice in the same way as notifiedLicenseError.
   */
  private static boolean notifiedLicenseAboutToExpire = false;

  /**
   * Loaded lazily and reflectively by registerLiveChatHandler; it stays null when the optional
   * bundle or class is not present.
   */
  ILiveChatHandler livechatHandler;

  /**
   * Kept in a field so that stop removes the same listener instance that start added.
   */
  private ILicenseChangeListener licenseListener = event -> handleLicenseChanged(event);
  /**
   * Registered both as a license listener and as a preference listener on the same configuration
   * node.
   */
  private CodeEditorsEnablementChecker editorsEnablementChecker = new CodeEditorsEnablementChecker();
  /**
   * Records whether start registered the listeners, so stop unregisters them only in that case,
   * even if the enabled state has changed since.
   */
  private boolean wasCodeMixEnabled;

  /**
   * Null when the feature is disabled, which makes both log overrides skip the error popup.
   */
  private PopupHandler popupHandler;

  /**
   * The pending license job; handleLicenseChanged uses it to merge events, and the job clears it
   * when it starts running.
   */
  private Job updateLicenseJob;

  /**
   * The enabled check decides the whole branch, so anything registered here must be undone in stop
   * under wasCodeMixEnabled.
   */
  public void start(BundleContext context) throws Exception {
    super.start(context);
    plugin = this;
    CodeUI.context = context;
    
    welcomeCompletable = new CompletableFuture<>();

    // For this one product the feature is forced on before the check, so that product always takes
    // the enabled branch.
    if (PrivavikProduct.getCurrentProduct() == PrivavikProduct.ANGULAR_IDE && !CodeCore.isEnabled()) {
      CodeCore.getDefault().setEnabled(true);
    }
    
    if (CodeCore.isEnabled()) {
      wasCodeMixEnabled = true;
      
      // The engine gets the workspace handler before the startup job is scheduled below.
      EngineService.getEngine().initWorkspaceHandler(CodeService.getService());
      
      /* register our special popup handler */
      popupHandler = new PopupHandler();
      CodeCore.getDefault().registerPopupHandler(popupHandler);
      
      /* start */
      EngineStartupHandler.getInstance().schedule();

      // A system job, hidden from the progress UI, that waits 300 ms before it runs.
      Job filtersJob = new InitializeQuickFilters("Initialize Filters");
      filtersJob.setSystem(true);
      filtersJob.schedule(300);

      LicenseListenerRegistry.getDefault().addLicenseChangeListener(licenseListener);
      LicenseListenerRegistry.getDefault().addLicenseChangeListener(editorsEnablementChecker);

      // This node name must match the one in stop, or the checker stays registered after shutdown.
      IEclipsePreferences eclipseNode = ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.code");
      eclipseNode.addPreferenceChangeListener(editorsEnablementChecker);
      
      FeatureProvisioningService.getService().addPostUnistallAction(new UninstallSurveyAction());

      // The handler is installed asynchronously on the UI thread, so start does not block on it.
      hookInPreferenceCallback();
      log("CodeMix Engine will be started momentarily to support development activities", IStatus.INFO);
      CodeMixSource.init();
    } else {
      // Disabled branch: a background job strips markers from earlier sessions, since no engine
      // will refresh them.
      Job removeMarkersJob = new Job("Remove CodeMix Markers") {
        @Override
        protected IStatus run(IProgressMonitor monitor) {
          // Closed or inaccessible projects are skipped; a failure on one project is logged and
          // the loop moves on to the next.
          Arrays.stream(ResourcesPlugin.getWorkspace().getRoot().getProjects()).forEach( project -> {
            try {
              if(project.isAccessible()) {
                CodeMarkerUtil.deleteNonTaskMarkers(project);
              }
            } catch (Exception e) {
              getDefault().log(e);
            }
          });
          return Status.OK_STATUS;
        }
      };
      removeMarkersJob.setSystem(true);
      removeMarkersJob.schedule();
      log("CodeMix is disabled and related services will not be available", IStatus.INFO);
    }
  }

  /* installs the handler the preference dialog uses to open the CodeMix pages of a technology */
  public void hookInPreferenceCallback() {
    // Runs later on the UI thread and stores a SelectionAdapter in a static field of
    // FilteredPreferenceDialog through reflection. If the field is missing or cannot be set, the
    // exception is logged and no handler is installed.
    Display.getDefault().asyncExec(() -> {
      try {
        Field f = FilteredPreferenceDialog.class.getDeclaredField("_cmLinkHandler");
        f.setAccessible(true);
        f.set(null, new SelectionAdapter() {
          public void widgetSelected(SelectionEvent e) {
            // The clicked widget's data holds the technology name; for example "css" selects the
            // CSS and CSS lint pages followed by the shared editor pages.
            String technologyName = (String) e.widget.getData();
            String[] preferencePageIds = null;
            switch (technologyName) {
              case "javascript":
                preferencePageIds = new String[] { CodePreferencePages.JS_COMMON.getPageId(),
                    CodePreferencePages.JS_PREFERENCES.getPageId(), CodePreferencePages.JS_FORMAT.getPageId(),
                    CodePreferencePages.JS_SUGGEST.getPageId(), CodePreferencePages.EDITORS.getPageId(),
                    CodePreferencePages.CODE_LENS.getPageId(), CodePreferencePages.FILE_EXTENSIONS.getPageId(),
                    CodePreferencePages.LAYOUT.getPageId(), CodePreferencePages.SAVE_ACTIONS.getPageId(),
                    CodePreferencePages.SYNTAX_COLORING.getPageId(), CodePreferencePages.CONTENT_ASSIST.getPageId() };
                break;
              case "html":
                preferencePageIds = new String[] { CodePreferencePages.HTML.getPageId(),
                    CodePreferencePages.HTML_HINT.getPageId(), CodePreferencePages.HTML_TAGWRAP.getPageId(),
                    CodePreferencePages.HTML_FORMAT.getPageId(), CodePreferencePages.EDITORS.getPageId(),
                    CodePreferencePages.CODE_LENS.getPageId(), CodePreferencePages.FILE_EXTENSIONS.getPageId(),
                    CodePreferencePages.LAYOUT.getPageId(), CodePreferencePages.SAVE_ACTIONS.getPageId(),
                    CodePreferencePages.SYNTAX_COLORING.getPageId(), CodePreferencePages.CONTENT_ASSIST.getPageId() };
                break;
              case "css":
                preferencePageIds = new String[] { CodePreferencePages.CSS.getPageId(),
                    CodePreferencePages.CSS_LINT.getPageId(), CodePreferencePages.EDITORS.getPageId(),
                    CodePreferencePages.CODE_LENS.getPageId(), CodePreferencePages.FILE_EXTENSIONS.getPageId(),
                    CodePreferencePages.LAYOUT.getPageId(), CodePreferencePages.SAVE_ACTIONS.getPageId(),
                    CodePreferencePages.SYNTAX_COLORING.getPageId(), CodePreferencePages.CONTENT_ASSIST.getPageId() };
                break;
              case "json":
                preferencePageIds = new String[] { CodePreferencePages.JSON.getPageId(),
                    CodePreferencePages.EDITORS.getPageId(), CodePreferencePages.CODE_LENS.getPageId(),
                    CodePreferencePages.FILE_EXTENSIONS.getPageId(), CodePreferencePages.LAYOUT.getPageId(),
                    CodePreferencePages.SAVE_ACTIONS.getPageId(), CodePreferencePages.SYNTAX_COLORING.getPageId(),
                    CodePreferencePages.CONTENT_ASSIST.getPageId() };
                break;
              case "editors":
                preferencePageIds = new String[] { CodePreferencePages.EDITORS.getPageId(),
                    CodePreferencePages.CODE_LENS.getPageId(), CodePreferencePages.FILE_EXTENSIONS.getPageId(),
                    CodePreferencePages.LAYOUT.getPageId(), CodePreferencePages.SAVE_ACTIONS.getPageId(),
                    CodePreferencePages.SYNTAX_COLORING.getPageId(), CodePreferencePages.CONTENT_ASSIST.getPageId() };
                break;
            }
            // The first ID is the page shown first, and the full array limits the dialog to those
            // pages; a name that matches no case leaves the array null.
            if (preferencePageIds != null) {
              PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(e.display.getActiveShell(),
                  preferencePageIds[0], preferencePageIds, null);
              dialog.open();
            } else {
              // Fallback for names the switch does not handle: a documentation link opens instead
              // of a dialog.
              PlatformUIUtil.openLink("https://docs.vendor.example/setup/codemix-differences");
            }
          }
        });
      } catch (Exception e) {
        log(e);
      }
    });

  }

  /**
   * Listeners are removed before the static references are cleared, and super.stop runs last so
   * the parent can still use the bundle while that happens.
   */
  public void stop(BundleContext context) throws Exception {
    if (wasCodeMixEnabled) {
      LicenseListenerRegistry.getDefault().removeLicenseChangeListener(licenseListener);
      LicenseListenerRegistry.getDefault().removeLicenseChangeListener(editorsEnablementChecker);
      ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.code").removePreferenceChangeListener(editorsEnablementChecker);
      CodeService.getService().stop();
    }
    plugin = null;
    CodeUI.context = null;
    super.stop(context);
  }
  
  /**
   * Merges bursts of license events. While a job is pending, each new event cancels it and
   * reschedules it 250 ms later, so a quick series of events ends in one run. The rescheduled job
   * still reads the event it was first built with.
   */
  private void handleLicenseChanged(ILicenseChangeEvent event) {
    Job lastJob = updateLicenseJob;
    if(lastJob != null) {
      lastJob.cancel();
      lastJob.schedule(250l);
      return;
    }
    updateLicenseJob = new Job("Update License") {
      protected IStatus run(IProgressMonitor monitor) {
        // Cleared as soon as the run begins, so an event that arrives during the run creates a new
        // job instead of rescheduling this one.
        updateLicenseJob = null;
        // trigger editors update
        Display.getDefault().asyncExec(() -> {
          IWorkbenchPage activePage = PlatformUIUtil.getActivePage();
          if (activePage != null) {
            IEditorReference[] editorReferences = activePage.getEditorReferences();
            // getEditor(false) does not restore editors that were never opened, so they yield null
            // and the instanceof filter drops them.
            Arrays.asList(editorReferences).stream()
            .map(reference -> reference.getEditor(false))
            .filter(part -> part instanceof CodeEditor)
            .forEach(editor -> {
              // The cast relies on CodeEditor being a StatusTextEditor; updatePartControl rebuilds
              // the editor area for its current input.
              StatusTextEditor codeEditor = (StatusTextEditor) editor;
              codeEditor.updatePartControl(editor.getEditorInput());
            });
          }
        });
        // A non-error status clears the error notice, and clears the expiring notice only once
        // expiry is more than five days away.
        IStatus licenseStatus = event.getLicenseValidator().getLicenseStatus(false);
        if (licenseStatus.getSeverity() != IStatus.ERROR) {
          if (notifiedLicenseError) {
            NoticeService.getInstance().removeNoticeByID(LICENSE_ERROR_NOTICE_ID);
            notifiedLicenseError = false;
          } 
          if(notifiedLicenseAboutToExpire && !licenseAboutToExpire()) {
            NoticeService.getInstance().removeNoticeByID(LICENSE_EXPIRE_SOON_NOTICE_ID);
            notifiedLicenseAboutToExpire = false;
          } 
        } else { 
          // Does nothing if the error notice was already shown and not yet cleared.
          displayLicenseErrorOnStatusBar();
        }
        // Runs for both error and non-error statuses, so the languages service always sees the
        // latest status.
        LanguagesService.getInstance().checkLicenseStatus(licenseStatus);
        return Status.OK_STATUS;
      }
    };
    updateLicenseJob.setSystem(true);
    updateLicenseJob.schedule(250l);
  }

  /**
   * Does nothing while the flag is set. The notice is built here and added by a job, with the flag
   * set right away, so a second call during the delay cannot add a duplicate.
   */
  public static void displayLicenseAboutToExpireNotice() {
    if (notifiedLicenseAboutToExpire) {
      return;
    }
    
    Notice licenseErrorNotice = new Notice(LICENSE_EXPIRE_SOON_NOTICE_ID, 3, LICENSE_ABOUT_TO_EXPIRE_TOOLTIP) {
      @Override
      public boolean perform() {
        return true;
      }

      @Override
      public ImageDescriptor getIconDescriptor() {
        IconDefinition def = new StandardIconDefinition();
        def.getIcon().setIcon(WebIcon.lookupByID("fontawesome:exclamation-circle", false));
        def.getIcon().setColor(IconColor.red);
        def.getIcon().setFill(IconColor.white);
        def.setSize(new XY(14f, 14f));
        return new IconImageDescriptor(def);
      }

      @Override
      public void displayed() {
      }

      @Override
      public IPopupContent createPopupContentProvider() {
        // The popup content is given the same date value that licenseAboutToExpire compares
        // against.
        return new LicenseErrorContent(vU.DF__a9c_0020080fa78y16_12800858f959());
      }

      @Override
      public NoticePopupMode getMode() {
        return NoticePopupMode.SHOW_CONTENT;
      }
    };
    Job notifyJob = new Job("Notify License Status") {
      @Override
      protected IStatus run(IProgressMonitor monitor) {
        NoticeService.getInstance().addNotice(licenseErrorNotice);
        return Status.OK_STATUS;
      }
    };
    notifyJob.setSystem(true);
    // Added 5000 ms later as a system job, while the flag is already set on the next line.
    notifyJob.schedule(5000l);
    notifiedLicenseAboutToExpire = true;
  }
  
  /**
   * Same pattern as the expiring notice, except the job is scheduled without delay.
   */
  public static void displayLicenseErrorOnStatusBar() {
    if (notifiedLicenseError) {
      return;
    }
    Notice licenseErrorNotice = new Notice(LICENSE_ERROR_NOTICE_ID, 200, LICENSE_ERROR_TOOLTIP) {
      public boolean perform() {
        return false;
      }

      public ImageDescriptor getIconDescriptor() {
        IconDefinition def = new StandardIconDefinition();
        def.getIcon().setIcon(WebIcon.lookupByID("fontawesome:exclamation-circle", false));
        def.getIcon().setColor(IconColor.red);
        def.getIcon().setFill(IconColor.white);
        def.setSize(new XY(14f, 14f));
        return new IconImageDescriptor(def);
      }

      @Override
      public void displayed() {
      }

      @Override
      public IPopupContent createPopupContentProvider() {
        return new LicenseErrorContent();
      }

      @Override
      public NoticePopupMode getMode() {
        return NoticePopupMode.SHOW_CONTENT;
      }
    };
    Job notifyJob = new Job("Notify License Status") {
      @Override
      protected IStatus run(IProgressMonitor monitor) {
        NoticeService.getInstance().addNotice(licenseErrorNotice);
        return Status.OK_STATUS;
      }
    };
    notifyJob.setSystem(true);
    notifyJob.schedule();
    notifiedLicenseError = true;
  }

  /**
   * Null before start and after stop.
   */
  public static CodeUI getDefault() {
    return plugin;
  }
  
  public static String getVersion() {
    return version;
  }
  
  /**
   * Overwrites the value that getVersion returns; there is no check on the input.
   */
  public static void initVersion(String version) {
    CodeUI.version = version;
  }
  
  @Override
  public void log(String msg, Throwable ex, int theIStatusSeverity) {
    super.log(msg, ex, theIStatusSeverity);
    if (IStatus.ERROR == theIStatusSeverity && ex != null && popupHandler != null) {
      popupHandler.showPopup("codemix.error.detected", "codemix.statusbar", false);
    }
    
    // The message and the stack trace are mirrored into the engine debug log only while that log
    // is enabled.
    if (CodeCore.isEngineDebugLogEnabled()) {
      CodeCore.appendToEngineDebugLog(msg);
      if (ex != null) {
        ex.printStackTrace(CodeCore.getEngineDebugLog());
      }
    }
  }
  
  @Override
  public void log(IStatus theStatus) {
    // Same popup rule as the three-argument log, checked before passing the status to the parent.
    if (IStatus.ERROR == theStatus.getSeverity() && theStatus.getException() != null && popupHandler != null) {
      popupHandler.showPopup("codemix.error.detected", "codemix.statusbar", false);
    }
    super.log(theStatus);
  }

  /**
   * The two outputs are separate: stdout depends on DEBUG and the engine log on its verbose
   * setting.
   */
  public static void debug( String message ) {
    if( DEBUG ) {
      System.out.println( message );
    }
    if( CodeCore.isEngineDebugLogVerbose() ) {
      CodeCore.appendToEngineDebugLog( message );
    }
  }

  /**
   * Prints only to stdout under DEBUG; it never writes to the engine log.
   */
  public static void debug( Throwable e ) {
    if( DEBUG ) {
      e.printStackTrace();
    } 
  }
  
  @SuppressWarnings("unchecked")
  public static void debug( Object... messages ) {
    if( DEBUG || CodeCore.isEngineDebugLogVerbose() ) {
      String message = Joiner.on(" ").join( Iterables.transform( Arrays.asList( messages ), m -> {
        try {
          if( m == null ) {
            return "null";
          }
          if( m instanceof String ) {
            return (String)m;
          }
          if( m instanceof Supplier ) {
            Object string = ((Supplier<?>)m).get();
            return string.toString();
          }
          return m.toString();
        } catch( Throwable e ) {
          return "err: " + e.getMessage();
        }
      } ) );
      CodeCore.appendToEngineDebugLog( message );
      if( DEBUG ) {
        System.out.println(message);
      }
    }
  }

  /**
   * The supplier is called only when DEBUG is on; this overload never writes to the engine log.
   */
  public static void debug( Supplier<String> message ) {
    if( DEBUG ) {
      System.out.println( message.get() );
    }
  }

  /**
   * Returns null when the bundle is not installed. FileLocator.toFileURL gives a file-system URL,
   * extracting the entry first when the bundle is packed.
   */
  public static File getResource(String filePath) throws URISyntaxException, IOException {
    Bundle bundle = Platform.getBundle(PLUGIN_ID);
    if (bundle == null)
      return null;
    URL fileURL = FileLocator.toFileURL(bundle.getEntry(filePath));
    return new File(fileURL.getFile());
  }

  /**
   * The descriptor of the image at the bundle-relative path, or null when there is none.
   */
  public ImageDescriptor getImageDescriptor(String path) {
    return imageDescriptorFromPlugin(PLUGIN_ID, path);
  }

  /**
   * Each image path is used as its own registry key. The generated code icon is stored as a blue
   * 16-pixel image.
   */
  protected void initializeImageRegistry(ImageRegistry reg) {
    addImagesToRegistry(reg, CODEMIX_LOGO_DARK, CODEMIX_LOGO_LIGHT, CODEMIX_LARGE_LOGO_DARK, CODEMIX_LARGE_LOGO_LIGHT,
        CODEMIX_ICON_16, CODEMIX_ICON_32, ICON_PLACEHOLDER_32, EXTENSIONS_MANAGER_ICON_16, RESOURCE_EXCLUDE,
        RESOURCE_INCLUDE);
    reg.put(CODE_OSS_ICON,
        WebIcon.lookupByID("ionicons:code-working", true).createImage(IconColor.blue, 16));
    CodeQuickAssistProposal.registerIcons(reg);
  }

  /**
   * Returns null when no service is registered under the class name.
   */
  public static <T> T getService(Class<T> serviceClass) {
    ServiceReference<?> reference = context.getServiceReference(serviceClass.getName());
    if (reference == null) {
      return null;
    }
    try {
      @SuppressWarnings("unchecked")
      T service = (T) context.getService(reference);
      return service;
    } finally {
      context.ungetService(reference);
    }
  }

  /**
   * Returns null and logs when the extension point does not exist, so callers must check for null
   * before iterating.
   */
  public static IExtension[] getExtensions(String name) {
    IExtensionPoint extensionPoint = Platform.getExtensionRegistry()
        .getExtensionPoint(getDefault().getBundle().getSymbolicName(), name);
    IExtension[] result;
    if (extensionPoint != null) {
      result = extensionPoint.getExtensions();
    } else {
      result = null;
      getDefault().log("No such extension point",
          new Exception("Extension point '" + getDefault().getBundle().getSymbolicName() + '.' + name
              + "' doesn't exist"));
    }
    return result;
  }
  
  /**
   * Post-uninstall hook. If the active shell is the "Software Updates" shell and this plugin is
   * gone from the running profile, it uploads metrics and opens the survey. Otherwise it adds a
   * display-wide Activate filter so the same check runs again each time a shell activates.
   */
  public static class UninstallSurveyAction implements Runnable, Listener {

    /**
     * Makes run do its work only once, however often the provisioning service calls it.
     */
    private boolean triggered;

    @Override
    public void handleEvent(Event event) {
      // The filter is removed only once uninstall is confirmed, so shells that activate earlier
      // keep being checked.
      if(event.widget instanceof Shell) {
        Shell shell = (Shell)event.widget;
        if("Software Updates".equals(shell.getText())) {
          if (isUninstalled()) {
            MetricsUploader.uploadOnUninstall();
            Display.getDefault().removeFilter(SWT.Activate, this);
            // Opened through asyncExec so the dialog starts after the current activation event has
            // been handled.
            Display.getDefault().asyncExec(() -> new UninstallCodeMixSurveyDialog(shell).open());

          }
        }
      }
    }

    @Override
    public void run() {
      if (!triggered) {
        triggered = true;
        // syncExec lets run be called from a non-UI thread while the shell lookup and filter
        // registration still happen on the UI thread.
        Display.getDefault().syncExec(() -> {
          Display display = Display.getDefault();
          Shell shell = display.getActiveShell(); 
          if(shell != null && "Software Updates".equals(shell.getText())) {
            if (isUninstalled()) {
              MetricsUploader.uploadOnUninstall();
              display.asyncExec(() -> new UninstallCodeMixSurveyDialog(shell).open());
            }
          } else {
            display.addFilter(SWT.Activate, this);
          }
        });
      }
    }

    /**
     * "_SELF_" is p2's alias for the running profile. The result is true only when no installable
     * unit with this plugin's ID remains; a missing profile or any exception gives false.
     */
    private boolean isUninstalled() {
      IProfile profile;
      try {
        profile = P2Utils.getProfileRegistry().getProfile("_SELF_");
        if (profile == null) {
          return false;
        }
        return profile.available(QueryUtil.createIUQuery(PLUGIN_ID), new NullProgressMonitor()).isEmpty();
      } catch(Exception e2) {
        // ignore;
      }
      return false;
    }
  }
  
  public static CompletableFuture<Void> getWelcomeCompletable() {
    return welcomeCompletable;
  }

  /**
   * The live-chat bundle is optional. Its handler is found by loading the class and calling its
   * static getInstance through reflection, and any failure leaves livechatHandler null.
   */
  @SuppressWarnings({ "rawtypes", "unchecked" }) 
  private void registerLiveChatHandler() {
    try {
      Bundle bundle = Platform.getBundle("com.privavik.eclipse.code.livechat.ui");
      if (bundle == null) {
        return;
      }
      Class<?> clazz = bundle.loadClass("com.privavik.eclipse.code.livechat.ui.LiveChatHandler");
      Method method = clazz.getDeclaredMethod("getInstance");
      method.setAccessible(true);
      Object result = method.invoke(null);
      livechatHandler = (ILiveChatHandler) result;
    } catch (Exception e) {
      // ignore
    }
  }

  /**
   * While the handler is null, each call tries again to load it, and does nothing if loading
   * fails.
   */
  public void startLiveChat(String topic, String description) {
    if (livechatHandler == null) {
      registerLiveChatHandler();
    }
    if (livechatHandler != null) {
      livechatHandler.startLiveChat(topic, description);
    }
  }

  /**
   * The three-argument form goes to startDirectChat instead of startLiveChat.
   */
  public void startLiveChat(String topic, String description, String loginMessage) {
    if (livechatHandler == null) {
      registerLiveChatHandler();
    }
    if (livechatHandler != null) {
      livechatHandler.startDirectChat(topic, description, loginMessage);
    }
  }

  /**
   * Gives false when the handler cannot be loaded.
   */
  public boolean isLiveChatAgentAvailable() {
    if (livechatHandler == null) {
      registerLiveChatHandler();
    }
    if (livechatHandler != null) {
      return livechatHandler.isAgentAvailable();
    }
	return false;
  }
     
  /**
   * Compares the date five days from now with the expiry date. For example, an expiry three days
   * away is before that date, so the result is true; one eight days away gives false. A null date
   * gives false, and so does a true result from the first check.
   */
  public boolean licenseAboutToExpire() {
    if (vU.MW_646hl89h601892015_456()) {
      return false;
    }
    Date expDate = vU.DF__a9c_0020080fa78y16_12800858f959();
    if (expDate != null) {
      Date now = new Date();
      Calendar c = Calendar.getInstance();
      c.setTime(now);
      c.add(Calendar.DATE, 5);
      return c.getTime().after(expDate);
    }
    return false;
  }
  
  public static BundleContext getContext() {
    return context;
  }

}
