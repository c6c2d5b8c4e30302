# Sourced by host/start and host/check: builds the bundles, copies the IDE's jars and assembles target/host.
cd "$(dirname "$0")/.."
BUILD_DIR=${BUILD_DIR:-target}  # another pom (POM=pom-x.xml) writes to its own build directory (BUILD_DIR=target-x)
export BUILD_DIR
rm -rf "$BUILD_DIR/host/deps"
mvn -B -q -f "${POM:-pom.xml}" -DskipTests package dependency:copy-dependencies -DincludeScope=runtime -DoutputDirectory="$BUILD_DIR/host/deps"
python3 host/assemble.py
PLUGINS=$PWD/$BUILD_DIR/host/plugins
OSGI_JAR=$(ls "$PLUGINS"/org.eclipse.osgi-[0-9]*.jar)
