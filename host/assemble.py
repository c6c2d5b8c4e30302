"""Assembles the Eclipse IDE host into target/host from the jars that Maven has put in target/host/deps
(the pom's runtime dependencies: the Eclipse 4.33 platform, JDT and the libraries the parts import) and
the project's bundles in target/bundles; writes configuration/config.ini and leaves a fresh workspace.
Run by host/start and host/check after the build."""
import os
import re
import shutil
import sys
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, os.environ.get("BUILD_DIR", "target"))  # a build directory other than target/ for a pom copy
HOST = os.path.join(TARGET, "host")
DEPS = os.path.join(HOST, "deps")
PLUGINS = os.path.join(HOST, "plugins")

LEFT_OUT = ("org.eclipse.jdt.launching.macosx",)  # never resolves on Linux
STARTED = {  # start markers, as an Eclipse install has them
    "org.eclipse.equinox.common": "@2:start",
    "org.apache.felix.scr": "@2:start",
    "org.eclipse.equinox.event": "@2:start",
    "org.eclipse.core.runtime": "@start",
}
EARLY = {  # weaving plug-ins: started before org.eclipse.core.runtime starts the extension registry
    "com.privavik.eclipse.patches": "@3:start",
    "com.privavik.eclipse.code.patches": "@3:start",
    "com.privavik.copilot4eclipse.preprocess": "@3:start",
}
OPTIONAL_IMPORTS = {  # imports of served bundles that nothing in the IDE provides
    "org.apache.commons.jxpath": re.compile(r"javax\.servlet.*|org\.apache\.commons\.beanutils.*|org\.jdom.*"),
    # 154_struts2 uses XWork's ClassPathFinder only, which needs none of these
    "org.apache.struts.xwork.core": re.compile(r"junit\.framework|org\.junit|org\.testng\.annotations|ognl|org\.apache\.commons\..*|org\.apache\.logging\.log4j|org\.objectweb\.asm.*|org\.slf4j|org\.springframework\..*"),
    # 168_com's Hibernate console configurations use BasicDataSource only, which needs none of JTA (the managed data sources do)
    "org.apache.commons.dbcp": re.compile(r"javax\.transaction"),
}
FRAGMENTS = {  # jars that share packages (jetbrains.exodus.env, .util, ...) with xodus-environment: one class space with it
    "xodus-compress": "jetbrains.exodus", "xodus-openAPI": "jetbrains.exodus", "xodus-utils": "jetbrains.exodus",
}


def read_manifest(data):
    """Main section of a MANIFEST.MF as an ordered dict (continuation lines joined)."""
    headers, name = {}, None
    for line in data.decode("utf-8", "replace").replace("\r\n", "\n").split("\n"):
        if line.startswith(" ") and name:
            headers[name] += line[1:]
        elif ":" in line:
            name, value = line.split(":", 1)
            headers[name] = value.strip()
        elif not line.strip() and headers:
            break
    return headers


def write_manifest(headers):
    out = []
    for name, value in headers.items():
        line = "%s: %s" % (name, value)
        out.append(line[:70])
        out.extend(" " + line[i:i + 69] for i in range(70, len(line), 69))
    return ("\n".join(out) + "\n\n").encode("utf-8")


def split_clauses(header):
    """Splits an OSGi header at the commas that are outside quotes."""
    return [c.strip() for c in re.findall(r'(?:[^,"]|"[^"]*")+', header)]


def osgi_version(name):
    m = re.search(r"-(\d+)(?:\.(\d+))?(?:\.(\d+))?([.-][\w.-]*)?\.jar$", name)
    if not m:
        return "0.0.0"
    version = ".".join(str(int(p or 0)) for p in m.groups()[:3])
    qualifier = re.sub(r"[^\w-]", "_", (m.group(4) or "")[1:])
    return version + ("." + qualifier if qualifier else "")


def packages(zf):
    return sorted({os.path.dirname(n).replace("/", ".") for n in zf.namelist()
                   if n.endswith(".class") and "/" in n and not n.startswith("META-INF/")})


WRAPPED = set()


def symbolic_name(jar, pkgs):
    base = re.sub(r"-\d.*$", "", jar)
    if base.startswith("batik-"):  # the names that e4.ui.css.core requires
        return "org.apache.batik." + base[len("batik-"):]
    if base.startswith("lucene-"):  # the names that help.base requires
        return "org.apache.lucene." + base[len("lucene-"):]
    if base == "junit":  # the name that jdt.junit.runtime requires (and JDT's JUnit 4 library looks up)
        return "org.junit"
    if pkgs:
        prefix = ".".join(os.path.commonprefix([p.split(".") for p in pkgs]))
        if prefix.count(".") >= 1 and prefix not in WRAPPED:  # jars of one library sharing a prefix keep their own names
            WRAPPED.add(prefix)
            return prefix
    return re.sub(r"[^\w.]", ".", base)


def rewrite(src, dest, headers):
    """Copies a jar with a new manifest (signature files dropped, as the content no longer matches them)."""
    with zipfile.ZipFile(src) as zin, zipfile.ZipFile(dest, "w", zipfile.ZIP_DEFLATED) as zout:
        zout.writestr("META-INF/MANIFEST.MF", write_manifest(headers))
        for item in zin.infolist():
            n = item.filename.upper()
            if n == "META-INF/MANIFEST.MF" or (n.startswith("META-INF/") and n.endswith((".SF", ".RSA", ".DSA", ".EC"))):
                continue
            zout.writestr(item, zin.read(item.filename))


def install(src, project):
    """Copies one jar into plugins (wrapping it as a bundle when it is none); returns (name, headers)."""
    jar = os.path.basename(src)
    dest = os.path.join(PLUGINS, jar)
    if os.path.isdir(src):  # an unpacked project bundle, a folder with its META-INF/MANIFEST.MF, copied as it is
        shutil.copytree(src, dest)
        with open(os.path.join(src, "META-INF", "MANIFEST.MF"), "rb") as f:
            headers = read_manifest(f.read())
        return headers.get("Bundle-SymbolicName", "").split(";")[0].strip(), headers
    with zipfile.ZipFile(src) as zf:
        headers = read_manifest(zf.read("META-INF/MANIFEST.MF")) if "META-INF/MANIFEST.MF" in zf.namelist() else {}
        pkgs = packages(zf)
    bsn = headers.get("Bundle-SymbolicName", "").split(";")[0].strip()
    if (not bsn or "Bundle-ManifestVersion" not in headers) and not project:  # no bundle, or an R3 one that exports nothing
        version = osgi_version(jar)
        bsn = bsn or symbolic_name(jar, pkgs)
        headers = {"Manifest-Version": "1.0", "Bundle-ManifestVersion": "2", "Bundle-SymbolicName": bsn,
                   "Bundle-Version": version, "Bundle-Name": jar[:-4]}
        if pkgs:
            headers["Export-Package"] = ",".join('%s;version="%s"' % (p, version) for p in pkgs)
        headers["DynamicImport-Package"] = "*"
        if jar.rsplit("-", 1)[0] in FRAGMENTS:
            headers["Fragment-Host"] = FRAGMENTS[jar.rsplit("-", 1)[0]]
        rewrite(src, dest, headers)
    elif bsn in OPTIONAL_IMPORTS:
        optional = OPTIONAL_IMPORTS[bsn]
        headers["Import-Package"] = ",".join(
            c + ";resolution:=optional" if optional.fullmatch(c.split(";")[0].strip()) else c
            for c in split_clauses(headers["Import-Package"]))
        rewrite(src, dest, headers)
    else:
        shutil.copy2(src, dest)
    return bsn, headers


def main():
    if not os.path.isdir(DEPS):
        sys.exit("assemble: %s is missing; build first (host/start does)" % DEPS)
    for sub in ("plugins", "configuration", "workspace"):
        shutil.rmtree(os.path.join(HOST, sub), ignore_errors=True)
    os.makedirs(PLUGINS)
    os.makedirs(os.path.join(HOST, "configuration"))
    entries = []
    platform = sorted(os.path.join(DEPS, j) for j in os.listdir(DEPS) if j.endswith(".jar"))
    bundles_dir = os.path.join(TARGET, "bundles")
    project = sorted(os.path.join(bundles_dir, j) for j in os.listdir(bundles_dir)
                     if j.endswith(".jar") or os.path.isdir(os.path.join(bundles_dir, j))) \
        if os.path.isdir(bundles_dir) else []
    for src in platform + project:
        is_project = src in project
        if os.path.basename(src).startswith(LEFT_OUT):
            continue
        bsn, headers = install(src, is_project)
        if not is_project and (bsn in ("org.eclipse.osgi", "org.eclipse.equinox.launcher") or not bsn):
            continue  # the framework and its launcher are not installed as bundles
        if "Fragment-Host" in headers:
            marker = ""
        elif is_project and bsn in EARLY:
            marker = EARLY[bsn]
        elif is_project:  # an unmarked lazy bundle is started by its activation policy: it waits for its first class load
            marker = "" if headers.get("Bundle-ActivationPolicy", "").startswith("lazy") else "@start"
        else:
            marker = STARTED.get(bsn, "")
        entries.append("reference:file:" + os.path.join(PLUGINS, os.path.basename(src)) + marker)
    with open(os.path.join(HOST, "configuration", "config.ini"), "w") as f:
        f.write("osgi.bundles=" + ",\\\n  ".join(entries) + "\n")
        f.write("osgi.bundles.defaultStartLevel=4\n")
        f.write("eclipse.application=org.eclipse.ui.ide.workbench\n")
    os.makedirs(os.path.join(HOST, "workspace"))
    print("assemble: %d bundles (%d of the project) in %s" % (len(entries), len(project), PLUGINS))


if __name__ == "__main__":
    main()
