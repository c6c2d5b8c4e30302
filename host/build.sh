# Sourced by host/start and host/check: builds the bundles, copies the IDE's jars and assembles target/host.
cd "$(dirname "$0")/.."
rm -rf target/host/deps
mvn -B -q -DskipTests package dependency:copy-dependencies -DincludeScope=runtime -DoutputDirectory=target/host/deps
python3 host/assemble.py
PLUGINS=$PWD/target/host/plugins
OSGI_JAR=$(ls "$PLUGINS"/org.eclipse.osgi-[0-9]*.jar)
