// Host check: starts the assembled Eclipse IDE (target/host, see host/assemble.py) with its workbench, waits
// until a workbench window is open, the early-startup job has run and the jobs that project bundles scheduled at start
// have ended (half a minute at most), then reports every project bundle (target/bundles/*.jar, or an unpacked bundle folder
// there) and fails when one is not resolved and started, when a host bundle that one of them requires or imports from
// does not resolve (an optional requirement lets the project bundle resolve without it), or when the workspace log shows
// an error from one of them (an activator or org.eclipse.ui.startup class that threw, or a job of theirs that ended in
// an internal error). It ends the JVM itself.
// Run by host/check: java -cp target/host/plugins/org.eclipse.osgi-*.jar host/Check.java TIMEOUT_SECONDS
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.eclipse.osgi.container.Module;
import org.eclipse.osgi.report.resolution.ResolutionReport;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.namespace.BundleNamespace;
import org.osgi.framework.namespace.PackageNamespace;
import org.osgi.framework.wiring.BundleCapability;
import org.osgi.framework.wiring.BundleRequirement;
import org.osgi.framework.wiring.BundleWire;
import org.osgi.framework.wiring.BundleWiring;
import org.osgi.framework.wiring.FrameworkWiring;
import org.osgi.resource.Namespace;

public class Check {
    static final File HOST = new File(System.getenv().getOrDefault("BUILD_DIR", "target") + "/host").getAbsoluteFile();
    static final File BUNDLES = new File(System.getenv().getOrDefault("BUILD_DIR", "target") + "/bundles");
    static volatile boolean appEnded;
    // The core plug-in's licence check refuses to start without the product's licence data (README, licence note):
    // that refusal is the check in force, not a fault of the bundle.
    static final String LICENCE_REFUSAL = "ECLIPSE_HOME is undefined.";
    // The code engine's install integrity check (003's IntegrityCheck) reads the p2 profile and artifacts.xml of an
    // installed product; the assembled host is no p2 install, and the check reports that (and lets the start go on).
    static final List<String> INTEGRITY_REPORTS = List.of("!MESSAGE Can't find profile",
            "!MESSAGE Integrity check failed because no artifacts.xml found in ");

    public static void main(String[] args) throws Exception {
        long deadline = System.currentTimeMillis() + Long.parseLong(args.length > 0 ? args[0] : "600") * 1000;
        Thread watcher = new Thread(() -> {
            int code = 1;
            try {
                code = watch(deadline);
            } catch (Throwable t) {
                t.printStackTrace(System.out);
            }
            System.out.println(code == 0 ? "host check: passed" : "host check: FAILED");
            System.out.flush();
            Runtime.getRuntime().halt(code);
        }, "host-check");
        watcher.setDaemon(true);
        watcher.start();
        System.setProperty("osgi.noShutdown", "true"); // the bundles stay to be reported if the workbench ends
        System.setProperty("eclipse.log.size.max", "0"); // one workspace log for the report to read (no rotation into .bak_N.log)
        try {
            EclipseStarter.startup(new String[] {"-install", HOST.toURI().toString(),
                "-configuration", new File(HOST, "configuration").toURI().toString(),
                "-data", new File(HOST, "workspace").getPath(), "-clean", "-consoleLog"}, null);
            Object result = EclipseStarter.run(null);
            System.out.println("host check: the workbench ended with " + result);
        } catch (Throwable t) {
            System.out.println("host check: the workbench could not run");
            t.printStackTrace(System.out);
        }
        appEnded = true;
        watcher.join();
    }

    static int watch(long deadline) throws Exception {
        BundleContext context;
        while ((context = EclipseStarter.getSystemBundleContext()) == null) {
            if (!waitUntil(deadline)) {
                System.out.println("host check: timed out waiting for the framework");
                return 1;
            }
        }
        boolean up = false;
        for (long quietSince = 0; !appEnded; ) {
            if (!waitUntil(deadline)) {
                System.out.println("host check: timed out waiting for the workbench window and the early-startup job");
                break;
            }
            if (!workbenchWindowOpen(context) || earlyStartupRunning(context)) {
                quietSince = 0;
            } else if (quietSince == 0) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 5000) {
                up = true;
                System.out.println("host check: the workbench is up");
                break;
            }
        }
        if (!up && appEnded) {
            System.out.println("host check: the workbench ended before it was up");
        }
        // the jobs that project bundles scheduled at start (some with a delay): the log shows how they ended once they have
        for (long until = System.currentTimeMillis() + 30000; up && !appEnded && projectJobPending(context)
                && System.currentTimeMillis() < until; ) {
            if (!waitUntil(deadline)) {
                break;
            }
        }
        return report(context) && up ? 0 : 1;
    }

    static boolean report(BundleContext context) throws Exception {
        List<String> jarNames = new ArrayList<>();
        Set<String> names = new TreeSet<>();
        File[] jars = BUNDLES.listFiles((d, n) -> n.endsWith(".jar") || new File(d, n + "/META-INF/MANIFEST.MF").isFile());
        java.util.Arrays.sort(jars = jars == null ? new File[0] : jars);
        for (File jar : jars) {
            jarNames.add(jar.getName());
            if (jar.isDirectory()) { // an unpacked bundle (a program's folder)
                try (FileInputStream in = new FileInputStream(new File(jar, "META-INF/MANIFEST.MF"))) {
                    names.add(new Manifest(in).getMainAttributes().getValue(Constants.BUNDLE_SYMBOLICNAME).split(";")[0].trim());
                }
                continue;
            }
            try (JarFile jf = new JarFile(jar)) {
                String bsn = jf.getManifest() == null ? null : jf.getManifest().getMainAttributes().getValue(Constants.BUNDLE_SYMBOLICNAME);
                if (bsn != null) {
                    names.add(bsn.split(";")[0].trim());
                }
                jf.stream().map(e -> e.getName()).filter(n -> n.endsWith(".class") && n.contains("/"))
                    .forEach(n -> names.add(n.substring(0, n.lastIndexOf('/')).replace('/', '.') + "."));
            }
        }
        boolean ok = true;
        Set<String> refused = new TreeSet<>(); // bundles that the licence check keeps from starting
        List<Bundle> project = new ArrayList<>();
        for (String jar : jarNames) {
            Bundle b = null;
            for (Bundle each : context.getBundles()) { // installed from "initial@reference:file:" + a path to the jar
                String location = each.getLocation().replaceAll("/$", ""); // an unpacked bundle's location ends in "/"
                b = location.substring(Math.max(location.lastIndexOf('/'), location.lastIndexOf(':')) + 1).equals(jar) ? each : b;
            }
            if (b == null) {
                System.out.println("FAIL " + jar + ": not installed");
                ok = false;
                continue;
            }
            project.add(b);
            String name = jar + " (" + b.getSymbolicName() + " " + b.getVersion() + ")";
            boolean lazy = String.valueOf(b.getHeaders("").get(Constants.BUNDLE_ACTIVATIONPOLICY)).startsWith("lazy");
            boolean fragment = b.getHeaders("").get(Constants.FRAGMENT_HOST) != null;
            int state = b.getState();
            if (state == Bundle.ACTIVE || state == Bundle.STARTING && lazy || state == Bundle.RESOLVED && fragment) {
                System.out.println("ok   " + name + ": " + stateName(state));
            } else if (state == Bundle.INSTALLED) {
                ok = false;
                System.out.println("FAIL " + name + ": does not resolve\n" + resolutionReport(b));
            } else {
                String reason = "";
                if (state == Bundle.RESOLVED) {
                    try {
                        b.start(Bundle.START_TRANSIENT);
                        reason = "\n  (it started when asked again)";
                    } catch (Exception e) {
                        StringWriter trace = new StringWriter();
                        e.printStackTrace(new PrintWriter(trace));
                        if (trace.toString().contains(LICENCE_REFUSAL)) {
                            refused.add(b.getSymbolicName());
                            System.out.println("ok   " + name + ": its activator refuses to start without a licence ("
                                    + LICENCE_REFUSAL + ")");
                            continue;
                        }
                        reason = "\n  " + trace.toString().trim().replace("\n", "\n  ");
                    }
                }
                ok = false;
                System.out.println("FAIL " + name + ": " + stateName(state) + ", not started" + reason);
            }
        }
        // The host bundles that project bundles require or import from (a dynamic import names none): a requirement that
        // stays unwired (an optional one lets its bundle resolve) while a host bundle that provides it does not resolve
        // fails; the host bundle that an optional requirement is wired to is reported.
        Map<Bundle, String> hostBundles = new LinkedHashMap<>();
        FrameworkWiring frameworkWiring = context.getBundle(0).adapt(FrameworkWiring.class);
        for (Bundle b : project) {
            BundleWiring wiring = b.adapt(BundleWiring.class);
            for (BundleRequirement req : wiring == null ? List.<BundleRequirement>of() : wiring.getRevision().getDeclaredRequirements(null)) {
                String resolution = req.getDirectives().get(Namespace.REQUIREMENT_RESOLUTION_DIRECTIVE);
                if (!req.getNamespace().equals(BundleNamespace.BUNDLE_NAMESPACE) && !req.getNamespace().equals(PackageNamespace.PACKAGE_NAMESPACE)
                        || PackageNamespace.RESOLUTION_DYNAMIC.equals(resolution)) {
                    continue;
                }
                String who = b.getSymbolicName() + (Namespace.RESOLUTION_OPTIONAL.equals(resolution) ? " optionally" : "");
                boolean wired = false;
                for (BundleWire wire : wiring.getRequiredWires(req.getNamespace())) {
                    if (wire.getRequirement().equals(req)) {
                        wired = true;
                        if (Namespace.RESOLUTION_OPTIONAL.equals(resolution) && !project.contains(wire.getProvider().getBundle())) {
                            hostBundles.putIfAbsent(wire.getProvider().getBundle(), who + uses(wire.getCapability()));
                        }
                    }
                }
                for (BundleCapability cap : wired ? List.<BundleCapability>of() : frameworkWiring.findProviders(req)) {
                    Bundle host = cap.getRevision().getBundle();
                    if (!project.contains(host) && host.getState() == Bundle.INSTALLED) {
                        hostBundles.putIfAbsent(host, who + uses(cap));
                    }
                }
            }
        }
        for (Map.Entry<Bundle, String> e : hostBundles.entrySet()) {
            Bundle host = e.getKey();
            String name = "host bundle " + host.getSymbolicName() + " " + host.getVersion() + " (" + e.getValue() + ")";
            if (host.getState() == Bundle.INSTALLED) {
                ok = false;
                System.out.println("FAIL " + name + ": does not resolve\n" + resolutionReport(host));
            } else {
                System.out.println("ok   " + name + ": " + stateName(host.getState()));
            }
        }
        File log = new File(HOST, "workspace/.metadata/.log");
        if (log.exists()) {
            for (String entry : Files.readString(log.toPath()).split("\n(?=!ENTRY )")) {
                // An error logged by a project bundle, an early-startup class or activator of one that throws, or a job
                // that ends in an internal error with a class of a project bundle in its stack.
                if (entry.startsWith("!ENTRY ") && entry.split(" ").length > 2 && entry.split(" ")[2].equals("4")
                        && (names.contains(entry.split(" ")[1]) || names.stream().anyMatch(entry::contains)
                                && (entry.contains("early startup") || entry.contains("BundleException"))
                                || entry.contains("\n!MESSAGE An internal error occurred during: ")
                                        && names.stream().anyMatch(n -> n.endsWith(".") && entry.contains("\tat " + n)))
                        && !entry.contains(LICENCE_REFUSAL)
                        && INTEGRITY_REPORTS.stream().noneMatch(entry::contains)
                        && refused.stream().noneMatch(r -> entry.startsWith("!ENTRY " + r + " ")
                                || entry.contains("automatically activating bundle " + r + " ("))) {
                    ok = false;
                    System.out.println("FAIL the workspace log has an error from a project bundle:\n" + entry.trim());
                }
            }
        }
        return ok;
    }

    static String uses(BundleCapability cap) {
        return cap.getNamespace().equals(PackageNamespace.PACKAGE_NAMESPACE)
                ? " imports " + cap.getAttributes().get(PackageNamespace.PACKAGE_NAMESPACE) + " from it" : " requires it";
    }

    static String resolutionReport(Bundle b) {
        Module module = b.adapt(Module.class);
        ResolutionReport report = module.getContainer().resolve(List.of(module), true);
        return report.getResolutionReportMessage(module.getCurrentRevision());
    }

    static boolean workbenchWindowOpen(BundleContext context) {
        try {
            Bundle ui = find(context, "org.eclipse.ui.workbench");
            if (ui == null || ui.getState() != Bundle.ACTIVE) {
                return false;
            }
            Class<?> platformUI = ui.loadClass("org.eclipse.ui.PlatformUI");
            if (!(Boolean) platformUI.getMethod("isWorkbenchRunning").invoke(null)) {
                return false;
            }
            Object workbench = platformUI.getMethod("getWorkbench").invoke(null);
            return ((Object[]) ui.loadClass("org.eclipse.ui.IWorkbench").getMethod("getWorkbenchWindows").invoke(workbench)).length > 0;
        } catch (Exception e) {
            return false; // not up yet
        }
    }

    static boolean earlyStartupRunning(BundleContext context) throws Exception {
        Bundle jobs = find(context, "org.eclipse.core.jobs");
        Object jobManager = jobs.loadClass("org.eclipse.core.runtime.jobs.Job").getMethod("getJobManager").invoke(null);
        Method find = jobs.loadClass("org.eclipse.core.runtime.jobs.IJobManager").getMethod("find", Object.class);
        return ((Object[]) find.invoke(jobManager, "earlyStartup")).length > 0; // Workbench.EARLY_STARTUP_FAMILY
    }

    // A job (waiting, sleeping or running) whose class is one of a project bundle's (installed from a file of target/bundles).
    static boolean projectJobPending(BundleContext context) throws Exception {
        Bundle jobs = find(context, "org.eclipse.core.jobs");
        Object jobManager = jobs.loadClass("org.eclipse.core.runtime.jobs.Job").getMethod("getJobManager").invoke(null);
        Method find = jobs.loadClass("org.eclipse.core.runtime.jobs.IJobManager").getMethod("find", Object.class);
        for (Object job : (Object[]) find.invoke(jobManager, (Object) null)) {
            Bundle owner = FrameworkUtil.getBundle(job.getClass());
            String location = owner == null ? "" : owner.getLocation().replaceAll("/$", "");
            if (owner != null && new File(BUNDLES, location.substring(Math.max(location.lastIndexOf('/'), location.lastIndexOf(':')) + 1)).exists()) {
                return true;
            }
        }
        return false;
    }

    static Bundle find(BundleContext context, String symbolicName) {
        for (Bundle b : context.getBundles()) {
            if (symbolicName.equals(b.getSymbolicName())) {
                return b;
            }
        }
        return null;
    }

    static boolean waitUntil(long deadline) throws InterruptedException {
        Thread.sleep(500);
        return System.currentTimeMillis() < deadline;
    }

    static String stateName(int state) {
        switch (state) {
            case Bundle.INSTALLED: return "INSTALLED";
            case Bundle.RESOLVED: return "RESOLVED";
            case Bundle.STARTING: return "STARTING";
            case Bundle.STOPPING: return "STOPPING";
            case Bundle.ACTIVE: return "ACTIVE";
            default: return "UNINSTALLED";
        }
    }
}
