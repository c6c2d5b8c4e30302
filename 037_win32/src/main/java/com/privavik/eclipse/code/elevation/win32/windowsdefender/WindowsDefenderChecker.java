package com.privavik.eclipse.code.elevation.win32.windowsdefender;

import com.privavik.eclipse.code.elevation.win32.ElevationPlugin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.URIUtil;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.osgi.framework.Bundle;

/**
 * Checks whether Windows Defender real-time scanning is active and which important
 * directories are excluded from it, and can add exclusions for given paths.
 */
public class WindowsDefenderChecker {
    public static enum RealtimeScanningStatus {
        SCANNING_DISABLED,
        SCANNING_ENABLED,
        ERROR
    }

    private static final Pattern WINDOWS_ENV_VAR_PATTERN = Pattern.compile("%([^%]+?)%");
    private static final Pattern WINDOWS_DEFENDER_WILDCARD_PATTERN = Pattern.compile("[?*]");
    private static final int WMIC_COMMAND_TIMEOUT_MS = 10000;
    private static final int POWERSHELL_COMMAND_TIMEOUT_MS = 15000;

    private static final WindowsDefenderChecker instance = new WindowsDefenderChecker();

    private CheckResult lastResult;

    private WindowsDefenderChecker() {}

    public static WindowsDefenderChecker getInstance() {
        return instance;
    }

    public static class CheckResult {
        public final RealtimeScanningStatus status;
        public final Map<Path, Boolean> pathStatus;

        public CheckResult(RealtimeScanningStatus status, Map<Path, Boolean> pathStatus) {
            this.status = status;
            this.pathStatus = pathStatus;
        }
    }


    public CheckResult checkWindowsDefender(List<Path> additionalPathsToCheck, boolean forceCheck) {
        // The cached result is returned whatever paths are passed. Pass forceCheck to rescan with
        // new paths.
        if (lastResult != null && !forceCheck) {
            return lastResult;
        }

        lastResult = checkWindowsDefender(additionalPathsToCheck);
        return lastResult;
    }


    private CheckResult checkWindowsDefender(List<Path> additionalPathsToCheck) {
        Boolean windowsDefenderActive = isWindowsDefenderActive();
        // A null result, meaning the check failed, is treated the same as not active.
        if (windowsDefenderActive != null && windowsDefenderActive) {

            RealtimeScanningStatus scanningStatus = getRealtimeScanningEnabled();
            if (scanningStatus == RealtimeScanningStatus.SCANNING_ENABLED) {
                List<Pattern> excludedPatterns = getExcludedPatterns();
                if (excludedPatterns != null) {

                    List<Path> paths = getImportantPaths();
                    // getImportantPaths returns a new mutable list, so adding to it is allowed.
                    // additionalPathsToCheck must not be null.
                    paths.addAll(additionalPathsToCheck);

                    Map<Path, Boolean> pathStatuses = checkPathsExcluded(paths, excludedPatterns);

                    return new CheckResult(scanningStatus, pathStatuses);
                }
            }

            // This is reached either when scanning is not enabled or when the exclusion list could
            // not be read. In the second case the status stays SCANNING_ENABLED but no path
            // statuses are reported.
            return new CheckResult(scanningStatus, Collections.emptyMap());
        }

        return new CheckResult(RealtimeScanningStatus.SCANNING_DISABLED, Collections.emptyMap());
    }

    /**
     * Returns null only when the command cannot be started. A timeout counts as not active, while
     * an interrupt still returns the parsed state.
     */
    private static Boolean isWindowsDefenderActive() {
        try {
            Process p = Runtime.getRuntime().exec(new String[]
                {"wmic", "/Namespace:\\\\root\\SecurityCenter2", "Path", "AntivirusProduct",
                  "Get", "displayName,productState"}
            );

            // Standard output is read to its end before waiting, so the process cannot stall on a
            // full output pipe. The timeout below only starts after that.
            Boolean productState = parseWindowsDefenderProductState(p);

            boolean finished;
            try {
                finished = p.waitFor(WMIC_COMMAND_TIMEOUT_MS, TimeUnit.MILLISECONDS);
                if (finished) {
                    return productState;
                } else {
                    ElevationPlugin.getDefault().log("Process timed out while checking if Windows Defender was active");
                    return false;
                }

            } catch (InterruptedException e) {
                ElevationPlugin.getDefault().log("Error executing command to detect Windows Defender.", e);
                return productState;
            }

        } catch (IOException e) {
            ElevationPlugin.getDefault().log("wmic Windows Defender check failed",e);
        }

        return null;
    }


    /**
     * Returns true or false from the first line naming Windows Defender, or null when that line's
     * last field is not a number. Returns false when no such line appears or reading fails.
     */
    private static Boolean parseWindowsDefenderProductState(Process p) {
        BufferedReader reader = null;
        String line = null;
        try {
            reader = new BufferedReader(new InputStreamReader(p.getInputStream()), 128);

            while((line = reader.readLine()) != null) {
                if (line.startsWith("Windows Defender")) {
                    // The line starts with "Windows Defender", so trim only strips trailing blanks
                    // and the index still fits the untrimmed line. For "Windows Defender  397568 "
                    // the substring is " 397568 ", which is trimmed again before parsing.
                    int loc = line.trim().lastIndexOf(' ');
                    String productStateString = line.substring(loc);
                    try {
                        int productState = Integer.parseInt(productStateString.trim());
                        // Only bit 0x1000 of the product state is tested. For example, 0x61100
                        // gives true and 0x60100 gives false.
                        return (productState & 0x1000) != 0;
                    } catch (NumberFormatException e) {
                        ElevationPlugin.getDefault().logInfo("Unexpected wmic output format: " + line);
                        return null;
                    }
                }
            }
        }
        catch (IOException e) {
            ElevationPlugin.getDefault().log(e);
        }
        finally {
            if (p != null) {
                if (reader !=null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }

                try {
                    p.getErrorStream().close();
                } catch (IOException e) {
                    // ignore
                }
                try {
                    p.getOutputStream().close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }

        // Error - Windows Defender not listed
        return false;
    }


    private static List<Pattern> getExcludedPatterns() {
        Collection<String> paths = getWindowsDefenderProperty("ExclusionPath");
        if (paths == null) {
            return null;
        }

        List<Pattern> patterns = new ArrayList<Pattern>();
        for (String next : paths) {
            patterns.add(wildcardsToRegex(expandEnvVars(next)));
        }

        return patterns;
    }


    private static Collection<String> getExcludedProcesses() {
        Collection<String> processes = getWindowsDefenderProperty("ExclusionProcess");
        if (processes == null) {
            return null;
        }

        List<String> processesToLower = new ArrayList<String>();
        for (String next : processes) {
            processesToLower.add(next.toLowerCase());
        }

        return processesToLower;
    }

    
    private static RealtimeScanningStatus getRealtimeScanningEnabled() {
        Collection<String> output = getWindowsDefenderProperty("DisableRealtimeMonitoring");
        if (output == null) {
            return RealtimeScanningStatus.ERROR;
        }

        // Only a first output line starting with "False" means scanning is on. Empty or any other
        // output counts as disabled.
        if (output.size() > 0 && output.iterator().next().startsWith("False")) {
            return RealtimeScanningStatus.SCANNING_ENABLED;
        }

        return RealtimeScanningStatus.SCANNING_DISABLED;
    }


    /**
     * Returns null when the command cannot start or times out. After an interrupt it returns the
     * lines already read, and an empty property gives an empty collection.
     */
    private static Collection<String> getWindowsDefenderProperty(String propertyName) {
        try {
            // "-inputformat none" keeps PowerShell from reading standard input. The property name
            // is placed inside double quotes in the command text.
            Process p = Runtime.getRuntime()
                    .exec(new String[] { "powershell", "-inputformat", "none", "-outputformat", "text",
                            "-NonInteractive", "-Command",
                            "Get-MpPreference | select -ExpandProperty \""+ propertyName + "\"" });

            Collection<String> outputLines = getOutputLines(p);

            boolean finished;
            try {
                finished = p.waitFor(POWERSHELL_COMMAND_TIMEOUT_MS, TimeUnit.MILLISECONDS);
                if (finished) {
                    return outputLines;
                } else {
                    ElevationPlugin.getDefault().log("Process timed out while checking Windows Defender property: " + propertyName);
                    return null;
                }
            } catch (InterruptedException e) {
                ElevationPlugin.getDefault().log("Error getting windows defender property.",e);
                return outputLines;
            }
        } catch (IOException e) {
            ElevationPlugin.getDefault().log("Windows Defender " + propertyName + " check failed", e);
        }
        return null;
    }
    

    private static Collection<String> getOutputLines(Process p) {
        List<String> lines = new ArrayList<String>();
        BufferedReader reader = null;
        String line = null;
        try {
            reader = new BufferedReader(new InputStreamReader(p.getInputStream()), 128);
            while((line = reader.readLine()) != null) {
                lines.add(line);
            }
        }
        catch (IOException e) {
            ElevationPlugin.getDefault().log(e);
        }
        finally {
            if (p != null) {
                if (reader !=null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }

                try {
                    p.getErrorStream().close();
                } catch (IOException e) {
                    // ignore
                }
                try {
                    p.getOutputStream().close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }

        return lines;
    }


    protected List<Path> getImportantPaths() {
        String homeDir = System.getProperty("user.home");
        String gradleUserHome = System.getenv("GRADLE_USER_HOME"); //$NON-NLS-1$

        IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
        String workspaceDir = workspaceRoot.getLocation().toOSString();

        List<Path> paths = new ArrayList<Path>();

        String eclipseDirectory = null;
        try {
            URI uri = URIUtil.toURI(Platform.getInstallLocation().getURL());
            eclipseDirectory = Paths.get(uri).toFile().getAbsolutePath();
        } catch (URISyntaxException e) {
            ElevationPlugin.getDefault().log("Cannot determine eclipse install directory", e);
        }

        if (eclipseDirectory != null) {
            paths.add(Paths.get(eclipseDirectory));
        }

        paths.add(Paths.get(workspaceDir));

        String platformPluginParentDir = getBundleParentDirectory("org.eclipse.platform");
        if (platformPluginParentDir != null &&
                (eclipseDirectory == null || !platformPluginParentDir.startsWith(eclipseDirectory))) {

            paths.add(Paths.get(platformPluginParentDir));
        }

        String codeCorePluginParentDir = getBundleParentDirectory("com.privavik.eclipse.code.core");
        // This is skipped when it equals the platform bundle directory, to avoid adding the same
        // entry twice.
        if (codeCorePluginParentDir != null && !codeCorePluginParentDir.equals(platformPluginParentDir) &&
                (eclipseDirectory == null || !codeCorePluginParentDir.startsWith(eclipseDirectory))) {

            paths.add(Paths.get(codeCorePluginParentDir));
        }

        String gitHomeDir;
        Bundle gitBundle = Platform.getBundle("org.eclipse.egit.core");
        gitHomeDir = getGitDirectory(homeDir, gitBundle);

        if (gitHomeDir != null) {
            Path gitPath = Paths.get(gitHomeDir);
            // The Git and Gradle directories are added only when they exist. GRADLE_USER_HOME
            // overrides the home directory's .gradle folder.
            if (gitPath.toFile().isDirectory()) {
                paths.add(gitPath);
            }
        }

        Path graddlePath;
        if (gradleUserHome != null) {
            graddlePath = Paths.get(gradleUserHome);
        } else {
            graddlePath = Paths.get(homeDir, ".gradle");
        }

        if (graddlePath.toFile().isDirectory()) {
            paths.add(graddlePath);
        }

        Set<String> projectDirectories = new HashSet<String>();
        for (IProject nextProject : workspaceRoot.getProjects()) {
            if (nextProject.isOpen()) {
                String projectLocation = nextProject.getLocation().toOSString();

                if (gitHomeDir != null && projectLocation.startsWith(gitHomeDir)) {
                    continue;
                }

                projectDirectories.add(projectLocation);

            }
        }


        return paths;
    }

    private String getGitDirectory(String homeDir, Bundle gitBundle) {
        String defaultGitHomeDir = null;
        // The EGit default-scope preference is read only when that bundle is installed. Otherwise,
        // or when it is unset, the home directory's .git folder is used if present; the result may
        // be null.
        if (gitBundle != null) {
            defaultGitHomeDir = DefaultScope.INSTANCE.getNode("org.eclipse.egit.core")
                    .get("core_defaultRepositoryDir", null);
        }


        if (defaultGitHomeDir == null) {
            File gitDir = new File(homeDir, ".git");
            if (gitDir.isDirectory()) {
                defaultGitHomeDir = gitDir.getAbsolutePath();
            }
        }
        return defaultGitHomeDir;
    }


    private String getBundleParentDirectory(String bundleId) {
        Bundle platformBundle = Platform.getBundle(bundleId);
        if (platformBundle == null) {
            return null;
        }

        File bundleFile;
        try {
            bundleFile = FileLocator.getBundleFile(platformBundle);
            // Returns the canonical folder holding the bundle, or null when the bundle is missing
            // or the path cannot be resolved.
            return bundleFile.getParentFile().getCanonicalPath();
        } catch (IOException e) {
            // Ignore
        }

        return null;
    }


    /**
     * For example, "%TEMP%\build" with TEMP=C:\tmp becomes "C:\tmp\build".
     */
    private static String expandEnvVars(String path) {
        Matcher m = WINDOWS_ENV_VAR_PATTERN.matcher(path);

        StringBuffer result = new StringBuffer();
        while (m.find()) {
            String value = System.getenv(m.group(1));
            if (value != null) {
                // Variables that are not set are skipped here, so the next append copies them
                // unchanged, as in "%NOPE%\x". quoteReplacement stops backslashes or '$' in the
                // value from being read as group references.
                m.appendReplacement(result, Matcher.quoteReplacement(value));
            }
        }

        m.appendTail(result);
        return result.toString();
    }


    /**
     * Converts a windows path with wildcards to a regex.
     */
    private static Pattern wildcardsToRegex(String path) {
        Matcher m = WINDOWS_DEFENDER_WILDCARD_PATTERN.matcher(path);

        StringBuilder sb = new StringBuilder();
        int previousWildcardEnd = 0;
        while (m.find()) {
            // Literal text is quoted so that dots and backslashes in paths are not read as regex
            // syntax. "?" matches one character and "*" matches a run, neither crossing a
            // backslash.
            sb.append(Pattern.quote(path.substring(previousWildcardEnd, m.start())));
            if (m.group().equals("?")) {
                sb.append("[^\\\\]");
            } else {
                sb.append("[^\\\\]*");
            }

            previousWildcardEnd = m.end();
        }
        sb.append(Pattern.quote(path.substring(previousWildcardEnd)));

        // For example, "C:\dev\*.jar" becomes quoted "C:\dev\", then [^\\]*, then quoted ".jar",
        // then ".*". Matching ignores case.
        sb.append(".*"); // Path patterns match files under the directory also

        return Pattern.compile(sb.toString(), Pattern.CASE_INSENSITIVE);
    }


    private static Map<Path, Boolean> checkPathsExcluded(List<Path> paths, List<Pattern> excludedPatterns) {
        Map<Path, Boolean> result = new LinkedHashMap<>();
        for (Path path : paths) {
            try {
                // toRealPath resolves links and needs the path to exist. Paths that fail are
                // logged and left out of the map, which keeps input order and uses the original
                // paths as keys.
                String canonical = path.toRealPath().toString();

                boolean found = false;
                for (Pattern pattern : excludedPatterns) {
                    if (pattern.matcher(canonical).matches()) {
                        found = true;
                        result.put(path, true);
                        break;
                    }
                }

                if (!found) {
                    result.put(path, false);
                }

            } catch (IOException e) {
                ElevationPlugin.getDefault().log("Windows Defender exclusion check couldn't get real path for " + path, e);
            }
        }

        return result;
    }

    public String getConfigurationInstructionsUrl() {
        return "https://intellij-support.jetbrains.com/hc/en-us/articles/360005028939-Slow-startup-on-Windows-splash-screen-appears-in-more-than-20-seconds";
    }


    /**
     * Returns true only when the command exits with code 0. Any failure is logged and gives false.
     */
    public boolean runExcludePathsCommand(Collection<Path> paths) {
        boolean success = false;
        try {
            List<String> wrappedPaths = new ArrayList<>();
            for (Path next : paths) {
                // Each path is wrapped in backslash-escaped quotes so the quotes survive the
                // command line. Joining them with commas gives PowerShell a list for
                // -ExclusionPath.
                wrappedPaths.add("\\\"" + next + "\\\"");
            }

            File launcherFile = null;
            try {
                launcherFile = ElevationPlugin.getResource("resources/launcher.exe");
            } catch (Exception e) {
                ElevationPlugin.getDefault().log(e);
                return false;
            }

            // The launcher path is quoted because it may contain spaces. The PowerShell command
            // and its arguments follow it as the launcher's own arguments.
            Process p = Runtime.getRuntime().exec(new String[]
                    {"\"" + launcherFile.getAbsolutePath() + "\"", "powershell", "-Command", "Add-MpPreference",
                            "-ExclusionPath", String.join(",", wrappedPaths)});

            try {
                // No timeout is used, so this blocks until the command ends. That makes the
                // exitValue call below valid.
                p.waitFor();
            } catch (InterruptedException e) {
                ElevationPlugin.getDefault().log("Error excluding paths.",e);
                return false;
            }

            try {
                int errorCode = p.exitValue();
                if (errorCode==0) {
                    success=true;
                } else {
                    String text = getTextFromStream(p.getErrorStream());
                    ElevationPlugin.getDefault().log("Error excluding paths. "+text);
                }

            } catch (IllegalThreadStateException e) {
                ElevationPlugin.getDefault().log("Error excluding paths.",e);
            }

        } catch (Exception e) {
            ElevationPlugin.getDefault().log(e);
        }

        return success;
    }

    private String getTextFromStream(InputStream is) {
        BufferedReader reader = null;
        String line = null;
        StringBuilder sb = new StringBuilder();
        try {
            reader = new BufferedReader(new InputStreamReader(is), 128);
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } catch (Exception e) {
            ElevationPlugin.getDefault().log(e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    //ignore
                }
            }
        }

        return sb.toString();
    }
}
