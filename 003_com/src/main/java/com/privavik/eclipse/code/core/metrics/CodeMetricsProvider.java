/*
 * Counts user actions as counters under a fixed root path in the client metrics collector, and
 * marks each calendar day on which any action was recorded. The action constants map to path
 * segments through toString. The static record methods increment the matching counter when a
 * client collector is set, then call recordUsageDay, which counts GENERAL$DAY once for each new
 * day. The last counted day is cached in a static field and persisted in configuration-scope
 * preferences, so it survives restarts.
 */
package com.privavik.eclipse.code.core.metrics;

import com.privavik.eclipse.code.monitor.collector.IMetricsCollector;
import com.privavik.eclipse.code.monitor.collector.IMetricsProvider;
import com.privavik.eclipse.code.monitor.internal.MonitorPlugin;

import java.text.MessageFormat;
import java.util.Calendar;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.framework.Bundle;
import org.osgi.service.prefs.BackingStoreException;

@SuppressWarnings("restriction")
public class CodeMetricsProvider implements IMetricsProvider {

    public static enum CodeMetricAction {
        LICENSE$CONVERSION$LOGGEDIN,
        LICENSE$CONVERSION$PERSONALACCESS,
        LICENSE$CONVERSION$ENTEREDKEY,
        LICENSE$CONVERSION$DISABLEDCODEMIX,
        LICENSE$BLOCKEDEDITOR,
        OUTLINE$VIEW$NAVIGATE,
        OUTLINE$QUICK$NAVIGATE,
        SETTINGS$USER$APPLY,
        SETTINGS$WORKSPACE$APPLY,
        SETTINGS$PROJECT$APPLY,
        QUICKFIX$APPLY,
        VALIDATION$PROJECT$INVOKE,
        VALIDATION$PROJECT$ENABLE$YES,
        VALIDATION$PROJECT$ENABLE$NO,
        DEBUG$GENERIC$RUN,
        DEBUG$GENERIC$DEBUG,
        DEBUG$JSJET$WEB,
        DEBUG$JSJET$STANDALONE,
        DEBUG$JSJET$CHROME,
        DEBUG$ANGULARIDE$CLI,
        DEBUG$PDT$SCRIPT,
        DEBUG$PDT$WEB,
        DEBUG$PDT$REMOTE,
        DEBUG$PYDEV$RUN,
        DEBUG$PYDEV$UNITEST,
        DEBUG$PYDEV$INTERACTIVE,
        TERMINAL$OPEN,
        QUICKOPEN$EXECUTE$TYPE,
        QUICKOPEN$EXECUTE$SYMBOL,
        QUICKOPEN$EXECUTE$COMMAND,
        QUICKOPEN$EXECUTE$GO_TO_LINE,
        GENERAL$ENABLE,
        GENERAL$DISABLE,
        GENERAL$DAY,
        FORMAT$SELECTION,
        FORMAT$ALL,
        DEFINITION$INVOKE,
        RENAME$INVOKE,
        BUILD_PANEL$BUILD,
        BUILD_PANEL$STOP_WATCH,
        BUILD_PANEL$OPEN_PROPS,
        BUILDPIPELINE$PROJECTNEEDSBUILD,
        BUILDPIPELINE$HIDEBUILDCONTROLPANEL,
        BUILDPIPELINE$STARTWATCH$TRIGGERED,
        BUILDPIPELINE$STARTWATCH$WITHTASK,
        BUILDPIPELINE$STARTWATCH$WITHOUTTASK,
        BUILDPIPELINE$STARTBUILD$TRIGGERED,
        BUILDPIPELINE$STARTBUILD$WITHTASK,
        BUILDPIPELINE$STARTBUILD$WITHOUTTASK,
        CODEMIX$VERSION$CM2,
        CODEMIX$VERSION$COREPLUGIN,
        ENGINE$NO$EDITOR$FOR$PATH$ERROR,
        ENGINE$UPDATE$START,
        ENGINE$UPDATE$ERROR$EXTRACT,
        ENGINE$UPDATE$ERROR$LAUNCH,
        ENGINE$UPDATE$ERROR,
        ENGINE$UPDATE$SUCCESS,
        CODEMIX$SOURCE$INSTALLATION,
        CODEMIX$SOURCE$CONVERSION,
        CODEMIX$TUTORIALS,
        ENGINE$API$PERFORMANCE,
        WORKER$CPU,
        FIRST$EDITOR,
        
        VISUAL$COUPON$POPUP$DISMISSED,
        VISUAL$COUPON$POPUP$ENGAGED,
        VISUAL$COUPON$POPUP$IGNORED,
        
        VISUAL$FLOW$FIRST$OPEN,
        VISUAL$FLOW$FIRST$ACTION,
        VISUAL$FLOW$FIRST$EXPLORE,
        VISUAL$FLOW$FIRST$CLOSE,
        
        VISUAL$WELCOME$MESSAGE$DAY1$ENGAGED,
        VISUAL$WELCOME$MESSAGE$DAY2$ENGAGED,
        VISUAL$WELCOME$MESSAGE$DAY1$DISMISSED,
        VISUAL$WELCOME$MESSAGE$DAY2$DISMISSED,
        
        VISUAL$SURVEY$POPUP$DISPLAYED,
        VISUAL$SURVEY$POPUP$IGNORED,
        VISUAL$SURVEY$POPUP$DISMISSED,
        VISUAL$SURVEY$POPUP$ENGAGED,
        
        LIVEPREVIEW$BROWSER$NAVIGATION,
        LIVEPREVIEW$BROWSER$DETACHED,
        LIVEPREVIEW$PROVIDEDURL$FILE,
        LIVEPREVIEW$PROVIDEDURL$FOLDER,
        LIVEPREVIEW$PROVIDEDURL$PROJECT,
        
        UPDATE$NOTICE$SHOWN,
        UPDATE$NOTICE$CLICKED
        ;

        /**
         * The name is lower-cased, '_' becomes '-' and '$' becomes '/', so BUILD_PANEL$STOP_WATCH
         * becomes the two segments build-panel/stop-watch. For CODEMIX$VERSION$COREPLUGIN, the
         * installed core bundle's version is added as one more segment, giving each version its
         * own counter; if the bundle is not found, the plain path is used.
         */
        public String toString() {
            if (CODEMIX$VERSION$COREPLUGIN.equals(this)) {
                Bundle bundle = Platform.getBundle("com.privavik.eclipse.code.core");
                if (bundle != null) {
                    return MessageFormat.format("{0}/{1}", name().toLowerCase().replace('_', '-').replace('$', '/'),
                            bundle.getVersion());
                }
            }
            return name().toLowerCase().replace('_', '-').replace('$', '/');
        }
    }

    /**
     * This collector is shared by all instances and static callers. Null means recording is off,
     * which every record overload and isReady check.
     */
    private static IMetricsCollector clientCollector;
    private static IPath CODEMIX_PATH = new Path("codemix");
    /**
     * A value of -1 means the day has not yet been read from preferences. Otherwise it holds the
     * last counted day number, in the form produced by getCurrentDay.
     */
    private static int previousDay = -1;
    private static final String USAGE_DAY = "usageDay";

    @Override
    public void startMonitoring(IMetricsCollector collector) {
        switch (collector.getDataTarget()) {
        case CLIENT:
            clientCollector = collector;
            break;
        default:
            break;
        }
    }

    @Override
    public void stopMonitoring(IMetricsCollector collector) {
        switch (collector.getDataTarget()) {
        case CLIENT:
            clientCollector = null;
            break;
        default:
            break;
        }
    }

    @Override
    public void onDataStore(IMetricsCollector collector) {}

    public static void record(CodeMetricAction action) {
        record(action, 1);
    }

    public static void record(CodeMetricAction action, int count) {
        if (clientCollector != null) {
            try {
                // Exceptions from the collector are caught and dropped so they do not reach the
                // caller. The usage day is still checked afterwards.
                clientCollector.getMetricsLongIntRecord(CODEMIX_PATH.append(action.toString())).inc(count);
            } catch (Exception e) {

            }
            recordUsageDay();
        }
    }

    public static void record(CodeMetricAction action, String suffix, int count) {
        if (clientCollector != null) {
            try {
                // The suffix becomes one or more extra path segments below the action's path,
                // giving a separate counter for each suffix.
                clientCollector.getMetricsLongIntRecord(CODEMIX_PATH.append(action.toString()).append(suffix))
                        .inc(count);
            } catch (Exception e) {
            }
            recordUsageDay();
        }
    }

    /**
     * This method is public, so it may run with no collector set. In that case the new day is
     * still stored, but record drops the GENERAL$DAY increment.
     */
    public static void recordUsageDay() {
        int currentDay = getCurrentDay();
        if (getPreviousDay() < currentDay) {
            // previousDay must be updated before record runs, because record calls back into this
            // method. With the old value the two would recurse without end; once updated, the
            // inner call sees equal days and returns.
            previousDay = currentDay;
            storePreviousDay();
            record(CodeMetricAction.GENERAL$DAY);
        }
    }

    /**
     * Only the listed ids map to an action; any other id, including null, records nothing.
     */
    public static void recordLaunch(String id) {
        CodeMetricAction action = null;
        if ("com.privavik.eclipse.javascript.debug.core.jsWebAppLaunchConfigurationType".equals(id)) {
            action = CodeMetricAction.DEBUG$JSJET$WEB;
        } else if ("com.privavik.eclipse.javascript.debug.core.jsStandaloneAppLaunchConfigurationType".equals(id)) {
            action = CodeMetricAction.DEBUG$JSJET$STANDALONE;
        } else if ("com.privavik.eclipse.modernweb.angular2.core.angularCliProjectServerLaunch".equals(id)) {
            action = CodeMetricAction.DEBUG$ANGULARIDE$CLI;
        } else if ("com.privavik.eclipse.javascript.debug.wip.core.chromeLaunch".equals(id)) {
            action = CodeMetricAction.DEBUG$JSJET$CHROME;
        } else if ("org.eclipse.php.debug.core.launching.PHPExeLaunchConfigurationType".equals(id)) {
            action = CodeMetricAction.DEBUG$PDT$SCRIPT;
        } else if ("org.eclipse.php.debug.core.launching.webPageLaunch".equals(id)) {
            action = CodeMetricAction.DEBUG$PDT$WEB;
        } else if ("org.eclipse.php.debug.core.remotePHPLaunchConfigurationType".equals(id)) {
            action = CodeMetricAction.DEBUG$PDT$REMOTE;
        } else if ("org.python.pydev.debug.regularLaunchConfigurationType".equals(id)) {
            action = CodeMetricAction.DEBUG$PYDEV$RUN;
        } else if ("org.python.pydev.debug.unittestLaunchConfigurationType".equals(id)) {
            action = CodeMetricAction.DEBUG$PYDEV$UNITEST;
        } else if ("org.python.pydev.debug.interactiveConsoleConfigurationType".equals(id)) {
            action = CodeMetricAction.DEBUG$PYDEV$INTERACTIVE;
        }
        if (action != null) {
            record(action);
        }
    }

    private static int getCurrentDay() {
        Calendar date = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so month index 2 and day 15 of year Y give Y*10000 + 215.
        // Month and day each fit in two decimal digits, so a later day always gives a larger
        // number, which the comparison in recordUsageDay relies on.
        return date.get(Calendar.YEAR) * 10000 + date.get(Calendar.MONTH) * 100 + date.get(Calendar.DAY_OF_MONTH);
    }

    private static int getPreviousDay() {
        if (previousDay == -1) {
            IEclipsePreferences node = ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.code.monitor");
            // A missing key reads as 0, so the first day ever checked counts as new.
            previousDay = node.getInt(USAGE_DAY, 0);
        }
        return previousDay;
    }

    private static void storePreviousDay() {
        IEclipsePreferences node = ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.code.monitor");
        node.putInt(USAGE_DAY, previousDay);
        try {
            // Flushing writes the preference out at once. A failure is only logged, and the cached
            // value stays in memory, so the same day is not counted again in this session.
            node.flush();
        } catch (BackingStoreException e) {
            MonitorPlugin.getDefault().log(e);
        }
    }

	/**
	 * Returns true while a client-target collector is attached.
	 */
	public static boolean isReady() {
		if (clientCollector != null) {
			return true;
		}
		return false;
	}
}
