/*
 * Tracks, for one project, which collector ids serve each validation pattern, and persists that
 * map as JSON in a project property together with a signature of the enabled extension ids. The
 * constructor loads the stored map; initialize must run next, since it sets the supported
 * patterns, builds the predefined ids that add relies on, and discards the stored map when the
 * extension signature changed. Patterns that are supported but have no collector set wait in the
 * uninitialized set until add records their ids. storeIfNecessary writes both properties back, and
 * all public methods are synchronized on the instance.
 */
package com.privavik.eclipse.code.core.problem;

import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.core.common.BinarySignatureService;
import com.privavik.eclipse.code.core.engine.JsonUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;

public class ProblemCollector {

    private static final QualifiedName EXTENSIONS_KEY = new QualifiedName("com.privavik.eclipse.code.core", "validation/extensionsV2");

    private static final QualifiedName COLLECTORS_KEY = new QualifiedName("com.privavik.eclipse.code.core", "validation/collectorsV2");

    /**
     * Supported patterns still lacking collector ids; the getter returns this live set, not a
     * copy.
     */
    private Set<ValidationPattern> uninitalizedPatterns;

    private Map<ValidationPattern, Set<String>> collectors;

    private Set<ValidationPattern> supportedPatterns;

    /**
     * Signature of the sorted extension ids, written under EXTENSIONS_KEY by storeIfNecessary.
     */
    private String currentExtensionsMD5;

    private IProject project;

    /**
     * Filled by initialize from the enabled extensions; add reads it, so it is null until
     * initialize runs.
     */
    private ArrayList<PredefinedCollectorId> predefinedCollectorIds;

    ProblemCollector(IProject project) {
        this.project = project;
        this.collectors = loadCollectors();
        this.uninitalizedPatterns = new HashSet<>();
        this.supportedPatterns = new HashSet<>();
    }

    public synchronized void initialize(Set<ValidationPattern> patterns, Map<String, String> extensions) {
        this.supportedPatterns.clear();
        this.supportedPatterns.addAll(patterns);
        // Keep only pending patterns that are still supported.
        this.uninitalizedPatterns.retainAll(this.supportedPatterns);
        // Snapshot the keys now, because the map may be cleared or trimmed below.
        ValidationPattern[] currentPatterns = collectors.keySet().toArray(new ValidationPattern[collectors.size()]);
        initializePredefinedCollectorIds(extensions);
        // Only ids are joined, sorted so the order is stable; e.g. {b=1, a=2} gives "a|b", so a
        // version change alone leaves the signature unchanged.
        String newExtensions = extensions != null ? extensions.keySet().stream().sorted().collect(Collectors.joining("|")) : "";
        String newExtensionsMD5 = BinarySignatureService.calculateBinarySignature(newExtensions.getBytes());
        String currentExtensions = null;
        try {
            // A read failure leaves the stored value null, which forces the reset below.
            currentExtensions = this.project.getPersistentProperty(EXTENSIONS_KEY);
        } catch (CoreException e) {
        }
        // A stored value containing "|" is a raw joined id list and is hashed before comparison;
        // anything else is taken as an already computed signature.
        if (currentExtensions != null && !currentExtensions.isEmpty() && currentExtensions.contains("|")) {
            this.currentExtensionsMD5 = BinarySignatureService.calculateBinarySignature(currentExtensions.getBytes());
        } else {
            this.currentExtensionsMD5 = currentExtensions;
        }
        // Stored collectors are only reusable while the set of installed extensions is unchanged
        if (this.currentExtensionsMD5 == null || !this.currentExtensionsMD5.equals(newExtensionsMD5)) {
            // Reset case: every supported pattern becomes pending again, and the new signature is
            // what storeIfNecessary will write.
            this.currentExtensionsMD5 = newExtensionsMD5;
            this.collectors.clear();
            this.uninitalizedPatterns.addAll(this.supportedPatterns);
        }
        // Drop collector sets for patterns that are no longer supported.
        for (ValidationPattern currentPattern : currentPatterns) {
            if (!this.supportedPatterns.contains(currentPattern)) {
                this.collectors.remove(currentPattern);
            }
        }
        // Any supported pattern without a collector set, including newly added ones, becomes
        // pending.
        for (ValidationPattern currentPattern : this.supportedPatterns) {
            if (!this.collectors.containsKey(currentPattern)) {
                this.uninitalizedPatterns.add(currentPattern);
            }
        }
    }

    public synchronized boolean isPatternInitalized(ValidationPattern pattern) {
        return this.collectors.containsKey(pattern);
    }

    public synchronized Set<ValidationPattern> getUninitalizedPatterns() {
        return this.uninitalizedPatterns;
    }

    public synchronized Set<String> getCollectors(ValidationPattern pattern) {
        return this.collectors.containsKey(pattern) ? this.collectors.get(pattern) : Collections.emptySet();
    }

    /**
     * An exact isSame hit returns at once; otherwise the last pattern whose matches succeeds wins,
     * in the HashSet's iteration order, which is not fixed.
     */
    public synchronized Optional<ValidationPattern> findBestMatchingPattern(String name) {
        ValidationPattern matchingPattern = null;
        for (ValidationPattern pattern : this.supportedPatterns) {
            if (pattern.isSame(name)) {
                matchingPattern = pattern;
                break;
            }
            if (pattern.matches(name)) {
                matchingPattern = pattern;
            }
        }
        return Optional.ofNullable(matchingPattern);
    }

    /**
     * Records ids for a pattern and clears its pending state, replacing any earlier set for that
     * pattern.
     */
    public synchronized void add(ValidationPattern pattern, Set<String> collectorIDs) {
        if (this.uninitalizedPatterns.contains(pattern)) {
            this.uninitalizedPatterns.remove(pattern);
        }
        // Copies the caller's set, then adds the ids from every predefined entry whose patterns
        // include this one.
        Set<String> ids = new HashSet<>(collectorIDs);
        predefinedCollectorIds.forEach(collector -> {
            collector.get(pattern).ifPresent(predefinedIds -> ids.addAll(predefinedIds));
        });
        this.collectors.put(pattern, ids);
    }

    /**
     * Writes the collector map as JSON and the signature whenever the project is accessible; a
     * closed project is skipped and write errors are logged.
     */
    public synchronized void storeIfNecessary() {
        if (this.project.isAccessible()) {
            try {
                this.project.setPersistentProperty(ProblemCollector.COLLECTORS_KEY, JsonUtil.toJson(ProblemCollector.this.collectors));
                this.project.setPersistentProperty(ProblemCollector.EXTENSIONS_KEY, this.currentExtensionsMD5);
            } catch (CoreException e) {
                CodeCore.getDefault().log(e);
            }
        } 
    }


    private void initializePredefinedCollectorIds(Map<String, String> extensions) {
        predefinedCollectorIds = new ArrayList<>();
        if (extensions != null) {
            extensions.forEach((extensionId, version) -> PredefinedCollectorId.find(extensionId, version).ifPresent(collector -> predefinedCollectorIds.add(collector)));
        }
    }

    /**
     * A missing, empty or unparsable property yields an empty map; parse errors are logged, not
     * thrown.
     */
    private Map<ValidationPattern, Set<String>> loadCollectors() {
        try {
            String collectorsValue = this.project.getPersistentProperty(ProblemCollector.COLLECTORS_KEY);
            if (collectorsValue != null && !collectorsValue.isEmpty()) {
                return parseCollectors(new JsonParser().parse(collectorsValue));
            }
        } catch (Exception e) {
            CodeCore.getDefault().log(e);
        }
        return new HashMap<>();
    }

    /**
     * Expects a JSON object mapping pattern text to an array of id strings; keys that
     * ValidationPattern.create rejects are skipped.
     */
    private Map<ValidationPattern, Set<String>> parseCollectors(JsonElement jsonElement) throws Exception {
        Map<ValidationPattern, Set<String>> collectors = new HashMap<>();
        Set<Map.Entry<String, JsonElement>> entries = jsonElement.getAsJsonObject().entrySet();
        for (Map.Entry<String, JsonElement> entry : entries) {
            ValidationPattern.create(entry.getKey()).ifPresent(matcher -> {
                Set<String> collectorIDs = new HashSet<>();
                entry.getValue().getAsJsonArray().forEach(arrayEntry -> collectorIDs.add(arrayEntry.getAsString()));
                collectors.put(matcher, collectorIDs);
            });
        }
        return collectors;
    }

    /**
     * Static table of collector ids fixed per extension id and version, merged into add's results
     * for the listed file-extension patterns.
     */
    private static class PredefinedCollectorId {

        private static final Map<String, PredefinedCollectorId[]> collectors = new HashMap<>();

        private List<String> collectorIds;

        private List<String> versions;

        private Set<ValidationPattern> patterns;

        static {
            collectors.put("angular.ng-template", new PredefinedCollectorId[] {
                    new PredefinedCollectorId().collectorIds("ng-langauge-service").versions("0.802.5-fixed").patterns(".html", ".htm", ".shtml", ".xhtml"),
                    new PredefinedCollectorId().collectorIds("f4eaf9394184563783ba78901cd44a42").versions("0.802.4-fixed", "0.802.4-rollback", "0.802.4", "0.802.3", "0.802.2", "0.802.1").patterns(".html", ".htm", ".shtml", ".xhtml")
            });
        }

        public PredefinedCollectorId() {
        }

        /**
         * Returns the first entry whose version list contains the exact version string; there is
         * no range matching, and an unknown id or version gives empty.
         */
        public static Optional<PredefinedCollectorId> find(String extensionId, String version) {
            if (collectors.containsKey(extensionId)) {
                PredefinedCollectorId[] collector = collectors.get(extensionId);
                if (collector != null) {
                    for (PredefinedCollectorId next : collector) {
                        if (next.isSupported(version)) {
                            return Optional.of(next);
                        }
                    }
                }
            }
            return Optional.ofNullable(null);
        }

        public Optional<List<String>> get(ValidationPattern pattern) {
            return Optional.ofNullable(this.patterns.contains(pattern) ? this.collectorIds : null);
        }

        public PredefinedCollectorId collectorIds(String... collectorIds) {
            this.collectorIds = Arrays.asList(collectorIds);
            return this;
        }

        public PredefinedCollectorId versions(String... versions) {
            this.versions = Arrays.asList(versions);
            return this;
        }

        public PredefinedCollectorId patterns(String... patterns) {
            // Each extension must yield a pattern, since get() throws when createForExtension
            // returns empty.
            this.patterns = Arrays.stream(patterns).map(ext -> ValidationPattern.createForExtension(ext).get()).collect(Collectors.toSet());
            return this;
        }

        private boolean isSupported(String version) {
            return this.versions.contains(version);
        }

    }

}
