/*
 * Prepares the environment of a new terminal before its shell starts, then reports that
 * environment and the terminal size to the engine. The run method gathers contributor
 * customizations and may run their initialization work. It then rewrites the request's
 * initial-environment map in place. For bash-enhanced shells it generates a temporary rc script
 * and passes it either through the PTYSHELLARGn arguments or through BASH_ENV; on macOS it
 * rebuilds PATH and the shell arguments directly. In bash-enhanced mode getInitialArguments
 * consumes PTYSHELLCMDLINE and rewrites it into PTYSHELLARG0 and PTYSHELLARG1, so a second call
 * reads those keys instead.
 */
package com.privavik.eclipse.code.ui.terminal.plus.internal;

import com.privavik.eclipse.code.common.util.PlatformUtil;
import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.model.TerminalInitialized;
import com.privavik.eclipse.code.core.engine.model.TerminalSize;
import com.privavik.eclipse.code.core.engine.model.ViperInitialTerminalEnvironment;
import com.privavik.eclipse.code.terminal.plus.contributors.EnvironmentCustomizations;
import com.privavik.eclipse.code.terminal.plus.contributors.IProjectTerminalRequest;
import com.privavik.eclipse.code.terminal.plus.contributors.ProjectTerminalContributorService;
import com.privavik.eclipse.code.ui.CodeService;
import com.privavik.eclipse.code.ui.terminal.plus.TerminalPlusService;
import com.privavik.eclipse.code.ui.terminal.plus.internal.contributor.BashInstaller;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.SortedMap;
import java.util.StringJoiner;
import java.util.StringTokenizer;
import java.util.TreeMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;

@SuppressWarnings("restriction")
public class TerminalInitializerJob extends Job {
    /**
     * The request whose initial environment map run and its helpers change in place before it is
     * sent to the engine.
     */
    private IProjectTerminalRequest terminalRequest;

    /**
     * True only on a Windows creator platform when the terminal.windowscreator.mode property is
     * absent or exactly "true"; it is read once at class load, so setting the property later has
     * no effect.
     */
    public static final boolean USE_WINDOWS_CREATOR_FALLBACK = PlatformUtil.isWindowsCreatorPlatform()
            && "true".equals(System.getProperty("terminal.windowscreator.mode", "true"));

    public TerminalInitializerJob(IProjectTerminalRequest terminalRequest) {
        super("Terminal Initialization");
        this.terminalRequest = terminalRequest;
    }

    /**
     * Always returns OK: any failure is logged, and the finally block still sends the environment,
     * in whatever state it reached, and the size to the engine. The launcher ID must parse as an
     * integer, since the finally block converts it.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected IStatus run(IProgressMonitor monitor) {
        TerminalSize terminalSize = null;
        try {
            // The 110 ticks split as 10 for the bash installer, 70 for contributors, 20 for
            // initialization work and 5 plus 5 for the environment updates.
            SubMonitor subMonitor = SubMonitor.convert(monitor, 110);
            // Fetched first so the finally block can send the size; if this call throws, the size
            // sent is null.
            terminalSize = CodeService.getService().terminalInitialized(terminalRequest.getLauncherID(),
                    terminalRequest.getProject());

            // The installer runs only on Windows for shells that are neither tailored nor
            // bash-enhanced; on other paths its 10 ticks are left unused.
            if (!terminalRequest.isTailoredShell() && !terminalRequest.isBashEnhanced() //
                    && Platform.OS_WIN32.equals(Platform.getOS())) {
                BashInstaller bashInstaller = new BashInstaller(terminalRequest);
                bashInstaller.perform(null, subMonitor.newChild(10));
            }

            // collect customizations from all contributors
            EnvironmentCustomizations customizations = ProjectTerminalContributorService.getInstance()
                    .getCustomizationsFor(terminalRequest, subMonitor.newChild(70));

            // attempt to notify user if there is long running job
            if (customizations.hasInitializationWork()) {
                // Parsed before notifying, so a non-numeric launcher ID fails before any work
                // notice is shown.
                int terminalID = Integer.parseInt(terminalRequest.getLauncherID());

                TerminalPlusService.getInstance().notifyWork(terminalID, customizations.getInitializationWork());
                try {
                    customizations.performInitialization(subMonitor.newChild(20));
                } finally {
                    // Clearing with null in finally removes the notice even when initialization
                    // throws.
                    TerminalPlusService.getInstance().notifyWork(terminalID, null);
                }
            } else {
                subMonitor.worked(20);
            }

            if (terminalRequest.isBashEnhanced()) {
                // This call removes PTYSHELLCMDLINE and writes PTYSHELLARG0 and PTYSHELLARG1,
                // which the later getBashArguments call then reads. An interactive bash reads
                // --rcfile, but a command-running bash does not, so that case gets the same script
                // through BASH_ENV.
                if (isInteractiveShell(terminalRequest.getInitialEnvironment(), true)) {
                    // need to modify now shell commands - just change it
                    modifyShellArguments(customizations, true);
                } else {
                    File rcLocalFile = generateRCFile(customizations);
                    terminalRequest.getInitialEnvironment().getEnvironment().put("BASH_ENV", //$NON-NLS-1$
                            rcLocalFile.getAbsolutePath());
                }
            } else if (Platform.OS_MACOSX.equals(Platform.getOS())) {
                // Joins prefixes, then this process's own PATH, then suffixes with the platform
                // separator; e.g. prefix /opt/a and suffix /opt/z give /opt/a:<PATH>:/opt/z.
                StringJoiner path = new StringJoiner(File.pathSeparator);
                for (File p : customizations.getPathPrefixes()) {
                    path.add(p.getAbsolutePath());
                }
                path.add(System.getenv("PATH"));
                for (File p : customizations.getPathSuffixes()) {
                    path.add(p.getAbsolutePath());
                }
                terminalRequest.getInitialEnvironment().getEnvironment().put("PATH", path.toString()); //$NON-NLS-1$
                // we override shell
                customizations.overrideInEnvironment("PTYSHELL", System.getenv("SHELL")); //$NON-NLS-1$ //$NON-NLS-2$
                // Rewrites the PTYSHELLARGn keys from the current arguments with --login and -l
                // dropped and no rc file added.
                modifyShellArguments(customizations, false);

                for (Map.Entry<String, String> e : customizations.getEnvironmentOverrides().entrySet()) {
                    terminalRequest.getInitialEnvironment().getEnvironment().put(e.getKey(), e.getValue());
                }
            }
            subMonitor.worked(5);

            // Runs on every path after the bash or macOS handling, so contributor overrides win
            // over values written there, such as BASH_ENV or PATH.
            Map<String, String> environmentOverrides = customizations.getEnvironmentOverrides();
            if (environmentOverrides != null) {
                for (String key : environmentOverrides.keySet()) {
                    terminalRequest.getInitialEnvironment().getEnvironment().put(key,
                            environmentOverrides.get(key));
                }
            }

            subMonitor.worked(5);
        } catch (Throwable t) {
            TerminalPlusPlugin.getDefault().log(t);
        } finally {
            // Built in finally so the engine is told the terminal is initialized even after a
            // failure.
            TerminalInitialized data = new TerminalInitialized();
            data.setEnv(terminalRequest.getInitialEnvironment().getEnvironment());
            data.setSize(terminalSize);
            EngineService.getEngine().terminalInitialized(Integer.valueOf(terminalRequest.getLauncherID()), data);
        }
        return Status.OK_STATUS;
    }

    /**
     * Replaces every PTYSHELLARGn entry with the list from getBashArguments, numbered from 0; e.g.
     * [--rcfile, path, -i] becomes PTYSHELLARG0 to PTYSHELLARG2. Old keys are removed first, so
     * higher indexes from a longer earlier list do not survive.
     */
    private void modifyShellArguments(EnvironmentCustomizations customizations, boolean addRCFile)
            throws IOException, FileNotFoundException {
        List<String> bashArguments = getBashArguments(customizations, true, addRCFile);
        // Override PTYSHELLARGx entries with the new arguments
        Set<String> toRemove = new HashSet<>();
        // Keys are collected first and removed afterwards so the key set is not changed while it
        // is being iterated.
        for (String next : terminalRequest.getInitialEnvironment().getEnvironment().keySet()) {
            if (next.startsWith("PTYSHELLARG")) {
                toRemove.add(next);
            }
        }
        for (String next : toRemove) {
            terminalRequest.getInitialEnvironment().getEnvironment().remove(next);
        }
        for (int i = 0; i < bashArguments.size(); i++) {
            terminalRequest.getInitialEnvironment().getEnvironment()
                    .put(MessageFormat.format("{0}{1}", "PTYSHELLARG", String.valueOf(i)), //$NON-NLS-1$ //$NON-NLS-2$
                            bashArguments.get(i));
        }
    }

    /**
     * Treats the shell as interactive unless its arguments start with a run-a-command flag for
     * bash, PowerShell or cmd; e.g. "-c make" gives false, while "--login -i" or empty arguments
     * give true. With bashEnhaced set, the call also rewrites the environment through
     * getInitialArguments.
     */
    public static boolean isInteractiveShell(ViperInitialTerminalEnvironment environment, boolean bashEnhaced) {
        String initialArguments = getInitialArguments(environment, bashEnhaced).trim();
        if (!(initialArguments.startsWith("-c ") //$NON-NLS-1$
                || initialArguments.startsWith("-Command ") //$NON-NLS-1$
                || initialArguments.startsWith("/d /c ") //$NON-NLS-1$
                || initialArguments.startsWith("/c "))) { //$NON-NLS-1$
            return true;
        }
        return false;
    }

    /**
     * Splits the initial arguments on whitespace with StringTokenizer, so quote characters stay
     * inside tokens and a quoted argument containing spaces becomes several entries.
     * List.remove(Object) drops only the first --login and the first -l. With addRCFile, --rcfile
     * and the script path are put in front; e.g. "--login -i" becomes [--rcfile, path, -i].
     */
    private List<String> getBashArguments(EnvironmentCustomizations customizations, boolean bashEnhaced,
            boolean addRCFile) throws IOException, FileNotFoundException {
        Queue<String> args = new LinkedList<>();

        String initialArguments = getInitialArguments(terminalRequest.getInitialEnvironment(), bashEnhaced);
        if (initialArguments != null) {
            StringTokenizer tokenizer = new StringTokenizer(initialArguments);
            while (tokenizer.hasMoreTokens()) {
                args.add(tokenizer.nextToken());
            }
        }

        List<String> argsL = new ArrayList<>(args);

        // drop login shell options
        if (argsL.contains("--login")) { //$NON-NLS-1$
            argsL.remove("--login"); //$NON-NLS-1$
        }
        if (argsL.contains("-l")) { //$NON-NLS-1$
            argsL.remove("-l"); //$NON-NLS-1$
        }

        if (addRCFile) {
            File rcLocalFile = generateRCFile(customizations);
            argsL.add(0, "--rcfile"); //$NON-NLS-1$
            // The path is in the slash form from resolvePath and is left unquoted because it is
            // passed as its own argument.
            argsL.add(1, resolvePath(rcLocalFile, false));
        }
        return argsL;
    }

    /**
     * Writes a new temporary rc script on each call. It sources the system and user bash startup
     * files, each only if present, then adds contributor PATH entries, completions, aliases and
     * extra lines. Last it sets the prompt, the PROMPT_COMMAND history handling and the window
     * title.
     */
    private File generateRCFile(EnvironmentCustomizations customizations) throws IOException, FileNotFoundException {
        File rcLocalFile = File.createTempFile("temp", ".rc");
        try (PrintStream out = new PrintStream(rcLocalFile)) {
            // The redirection ends up in both the file test and the source command written by
            // source(), so anything /etc/profile prints is discarded.
            source(out, "/etc/profile > /dev/null");
            source(out, "/etc/bash.bashrc");
            source(out, "/etc/bash.logout");
            source(out, "~/.bashrc");

            // Produces export PATH="p1:p2:$PATH:s1", with the prefixes ahead of the shell's own
            // PATH; nothing is written when both lists are empty.
            if (!customizations.getPathPrefixes().isEmpty() || !customizations.getPathSuffixes().isEmpty()) {
                out.print("export PATH=\""); //$NON-NLS-1$

                for (File f : customizations.getPathPrefixes()) {
                    String resolvedPath = resolvePath(f, false);
                    out.print(resolvedPath);
                    out.print(":"); //$NON-NLS-1$
                }
                out.print("$PATH"); //$NON-NLS-1$
                for (File f : customizations.getPathSuffixes()) {
                    out.print(":"); //$NON-NLS-1$
                    out.print(resolvePath(f, false));
                }
                out.println("\""); //$NON-NLS-1$
            }
            // source completion ones
            for (File f : customizations.getBashCompletionScripts()) {
                // Quoted so a completion script path containing spaces stays one word.
                source(out, resolvePath(f, true));
            }

            if (customizations.getBashAliases() != null) {
                for (Map.Entry<String, String> entry : customizations.getBashAliases().entrySet()) {
                    // The value is wrapped in single quotes, so its text is not expanded when the
                    // script is read.
                    out.println("alias " + entry.getKey() + "='" + entry.getValue() + "'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                }
            }
            for (String line : customizations.getLinesToAddToRCScript()) {
                out.println(line);
            }

            // The default prompt sets the window title to WSIDLE, the last exit status and the
            // working directory with non-ASCII characters turned into ?. It then prints the
            // directory in yellow, any prompt additions, and a $ on the next line.
            String ps1 = "PS1='\\[\\033]0;WSIDLE$?:${PWD//[^[:ascii:]]/?}\\007\\]\\n"
                    + "\\[\\033[33m\\]\\w" + customizations.getPromptAdditions() + "\\[\\033[0m\\]\\n" + "$ '";//$NON-NLS-1$
            String dir = null;
            if (terminalRequest.getProject() != null) {
                dir = terminalRequest.getProject().getLocation().toOSString();
                if (dir != null) {
                    if (PlatformUtil.isWindowsPlatform()) {
                        // Turns a drive path into bash form, e.g. C:\ws\proj becomes /c/ws/proj.
                        if (dir.charAt(1) == ':') {
                            dir = '/' + dir.substring(0, 1).toLowerCase() + dir.substring(2);
                        }
                        dir = dir.replace("\\", "/");
                    }
                    // The fallback prompt has no title sequence. Otherwise the title replaces the
                    // project directory inside PWD with PROJECT_NAME, each / escaped so bash's
                    // ${var//pattern/replacement} keeps it in the pattern; e.g. /c/ws/proj gives
                    // ${PWD//\/c\/ws\/proj/PROJECT_NAME}.
                    if (USE_WINDOWS_CREATOR_FALLBACK) {
                        ps1 = "PS1='\\n" //$NON-NLS-1$
                                + "\\[\\033[33m\\]\\w" + customizations.getPromptAdditions() + "\\[\\033[0m\\]\\n"
                                + "$ '"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    } else {
                        ps1 = "PS1='\\[\\033]0;WSIDLE$?:${PWD//" //$NON-NLS-1$
                                + dir.replace("/", "\\/")
                                + "/" + "PROJECT_NAME" + "}\\007\\]\\n" + "\\[\\033[33m\\]\\w"
                                + customizations.getPromptAdditions() + "\\[\\033[0m\\]\\n" + "$ '";
                    }
                }
            }

            out.println(ps1);
            out.println("shopt -s histappend"); //$NON-NLS-1$

            String historyCmds;
            // On Linux each prompt appends this session's new lines to the history file, clears
            // the in-memory list and rereads the file, so terminals pick up each other's history.
            if (PlatformUtil.isLinuxPlatform()) {
                historyCmds = "history -a; history -c; history -r; ";
            } else {
                // The session history is written to $HISTFILE2 and concatenated after $HISTFILE.
                // awk keeps the first occurrence of each line, except lines equal to the very last
                // one, which appears only at the end. The result replaces $HISTFILE and is
                // reloaded. Each '"'"' closes the single-quoted PROMPT_COMMAND, adds a literal
                // quote and reopens it.
                historyCmds = "history -w \"$HISTFILE\"2; cat \"$HISTFILE\" \"$HISTFILE\"2"
                        + "    | awk '\"'\"'{a[i++]=$0} END {for (j=0; j<i; j++)"
                        + "       if ((!b[a[j]]++ && a[j] != a[i-1]) || j == i-1) print a[j]}'\"'\"' > \"$HISTFILE\"new; "
                        + "history -c;rm \"$HISTFILE\";mv \"$HISTFILE\"new \"$HISTFILE\";history -r \"$HISTFILE\";";
            }
            // Every variant runs the TPStart echo to /dev/null, then the history commands, then a
            // title sequence. Under the fallback the prompt above carries no title, so the WSIDLE
            // title with exit status and PROJECT_NAME substitution is sent here; otherwise only
            // the plain directory is written here.
            if (dir != null) {
                if (USE_WINDOWS_CREATOR_FALLBACK) {
                    out.println("PROMPT_COMMAND='echo TPStart>/dev/null; " + historyCmds + " echo -ne \"\\033]0;" //$NON-NLS-1$ //$NON-NLS-2$
                            + "WSIDLE" //$NON-NLS-1$
                            + "$?:${PWD//" + dir.replace("/", "\\/") + "/" //$NON-NLS-1$
                            + "PROJECT_NAME" + "}\\007\"'"); //$NON-NLS-1$
                } else {
                    out.println("PROMPT_COMMAND='echo TPStart>/dev/null; " + historyCmds + " echo -ne \"\\033]0;" //$NON-NLS-1$ //$NON-NLS-2$
                            + "${PWD}\\007\"'"); //$NON-NLS-1$
                }
            } else {
                out.println("PROMPT_COMMAND='echo TPStart>/dev/null; " + historyCmds //$NON-NLS-1$
                        + " echo -ne \"\\033]0;${PWD}\\007\"'"); //$NON-NLS-1$
            }

            if (PlatformUtil.isMacPlatform()) {
                // suppress the bash deprecation warning on macOS
                out.println("export BASH_SILENCE_DEPRECATION_WARNING=1"); //$NON-NLS-1$
            }
        }
        return rcLocalFile;
    }

    /**
     * With PTYSHELLCMDLINE set, returns that command line. In bash-enhanced mode it first maps
     * PowerShell and cmd flags to -c, e.g. /d /c "C:\x.cmd" a b becomes -c "C:\x.cmd" a b. It then
     * consumes the key, storing -c in PTYSHELLARG0 and the quoted executable with its arguments in
     * PTYSHELLARG1. Without that key it joins the PTYSHELLARGn values in numeric order.
     */
    public static String getInitialArguments(ViperInitialTerminalEnvironment environment, boolean bashEnhaced) {
        if (environment.getEnvironment().containsKey("PTYSHELLCMDLINE")) {
            String cmdLine = environment.getEnvironment().get("PTYSHELLCMDLINE");
            if (bashEnhaced) {
                LinkedList<String> args = new LinkedList<>();
                cmdLine = cmdLine.replaceFirst("-Command\\s", "-c ");
                cmdLine = cmdLine.replaceFirst("/c\\s", "-c ");
                cmdLine = cmdLine.replaceFirst("/d\\s", "");
                environment.getEnvironment().remove("PTYSHELLCMDLINE");

                if (cmdLine != null) {
                    // Drops the leading "-c " so the executable is the first token; the flag is
                    // put back in front afterwards.
                    processArguments(cmdLine.startsWith("-c") ? cmdLine.substring(3) : cmdLine, args);
                }
                if (!args.isEmpty()) {
                    // Strips the first and last characters, which are the quotes processArguments
                    // keeps around a double-quoted token.
                    String executable = args.getFirst().substring(1, args.getFirst().length() - 1);
                    // When a .cmd script has an existing sibling without the extension, that file
                    // replaces it, quoted and lower-cased.
                    if (executable.endsWith(".cmd") && new File(executable).exists()) {
                        // strip the trailing ".cmd" extension
                        File executableCmd = new File(executable.substring(0, executable.length() - 4));
                        if (executableCmd.exists()) {
                            args.removeFirst();
                            args.addFirst(
                                    MessageFormat.format("\"{0}\"", executableCmd.getAbsolutePath().toLowerCase()));
                        }
                    }
                }
                if (cmdLine.startsWith("-c")) { //$NON-NLS-1$
                    args.addFirst("-c"); //$NON-NLS-1$
                }

                // Override PTYSHELLARGx entries with the new arguments
                Set<String> toRemove = new HashSet<>();
                for (String next : environment.getEnvironment().keySet()) {
                    if (next.startsWith("PTYSHELLARG")) {
                        toRemove.add(next);
                    }
                }
                for (String next : toRemove) {
                    environment.getEnvironment().remove(next);
                }
                environment.getEnvironment().put(MessageFormat.format("{0}{1}", "PTYSHELLARG", String.valueOf(0)), //$NON-NLS-1$ //$NON-NLS-2$
                        args.get(0));

                StringJoiner joiner = new StringJoiner(" ");
                for (int i = 1; i < args.size(); i++) {
                    joiner.add(args.get(i));
                }
                environment.getEnvironment().put(MessageFormat.format("{0}{1}", "PTYSHELLARG", String.valueOf(1)), //$NON-NLS-1$ //$NON-NLS-2$
                        joiner.toString());
                return cmdLine;
            }
            return cmdLine;
        }

        StringJoiner joiner = new StringJoiner(" ");
        // The TreeMap keyed by the numeric suffix puts PTYSHELLARG10 after PTYSHELLARG2, which
        // string order would not. Every such key needs an integer suffix, or Integer.valueOf
        // throws. With no keys the result is an empty string.
        SortedMap<Integer, String> shellArgKeys = new TreeMap<>();
        for (String next : environment.getEnvironment().keySet()) {
            if (next.startsWith("PTYSHELLARG")) {
                String index = next.substring("PTYSHELLARG".length());
                shellArgKeys.put(Integer.valueOf(index), next);
            }
        }
        for (Integer next : shellArgKeys.keySet()) {
            joiner.add(environment.getEnvironment().get(shellArgKeys.get(next)));
        }
        return joiner.toString();
    }

    /**
     * Recursively splits a command line, keeping double- or single-quoted runs as one token with
     * their quotes and splitting the rest on whitespace. E.g. "C:\a b\sh.exe" -i 'x y' gives
     * ["C:\a b\sh.exe", -i, 'x y']. Blank input adds nothing.
     */
    private static void processArguments(String cmd, List<String> args) {
        if (cmd.trim().isEmpty()) {
            return;
        }
        cmd = cmd.trim();
        if (cmd.indexOf("\"") > 0) {
            processArguments(cmd.substring(0, cmd.indexOf("\"")), args);
            processArguments(cmd.substring(cmd.indexOf("\"")), args);
        } else if (cmd.indexOf("\"") >= 0) {
            String nextArg = cmd.substring(cmd.indexOf("\"") + 1);
            nextArg = nextArg.substring(0, nextArg.indexOf("\""));
            args.add(MessageFormat.format("\"{0}\"", nextArg));
            cmd = cmd.substring(nextArg.length() + 2);
            processArguments(cmd.trim(), args);
        } else {
            int startIdx = cmd.indexOf("'");
            if (startIdx == 0) {
                int endIdx = cmd.indexOf("'", startIdx + 1);
                // An unmatched leading single quote falls through to the plain whitespace split
                // below.
                if (endIdx > 0) {
                    String nextArg = cmd.substring(startIdx + 1, endIdx);
                    args.add("'" + nextArg + "'");
                    cmd = cmd.substring(endIdx + 1);
                    processArguments(cmd.trim(), args);
                    return;
                }
            } else if (startIdx > 0) {
                String nonquoted = cmd.substring(0, startIdx);
                String[] left = nonquoted.trim().split("\\s+");
                if (left != null) {
                    args.addAll(Arrays.asList(left));
                }
                cmd = cmd.substring(startIdx);
                processArguments(cmd.trim(), args);
                return;
            }
            String[] left = cmd.trim().split("\\s+");
            if (left != null) {
                args.addAll(Arrays.asList(left));
            }
        }
    }

    /**
     * Guards each source with a file test, so a missing file is skipped instead of raising an
     * error each time the script is read.
     */
    private void source(PrintStream out, String rcSource) {
        out.println("if [ -f " + rcSource + " ]; then"); //$NON-NLS-1$ //$NON-NLS-2$
        out.println(" source " + rcSource); //$NON-NLS-1$
        out.println("fi"); //$NON-NLS-1$
    }

    /**
     * On Windows it drops the first colon and turns backslashes into slashes, e.g. C:\tmp\a.rc
     * becomes /C/tmp/a.rc. The drive letter keeps its case, unlike the project-directory
     * conversion in generateRCFile. A leading slash is ensured on every platform, and quoting
     * wraps the result in double quotes.
     */
    public static String resolvePath(File file, boolean quoting) {
        String path = file.getAbsolutePath();
        if (PlatformUtil.isWindowsPlatform()) {
            path = path.replaceFirst(":", "").replaceAll("\\\\", "/").trim(); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        }
        if (!path.startsWith("/")) { //$NON-NLS-1$
            path = "/" + path; //$NON-NLS-1$
        }
        if (quoting) {
            return "\"" + path + "\"";
        }
        return path;
    }
}
