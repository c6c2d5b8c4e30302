/*
 * Builds a regex that matches import, require or include statements naming a given file, then asks
 * the engine to search the workspace with it. The file name is split on dots, each part is
 * regex-escaped, and a per-language function joins the parts with escaped dots inside that
 * language's statement syntax.
 */
package com.privavik.eclipse.code.core.problem;

import com.privavik.eclipse.code.core.engine.EngineService;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

public class DependencyResolver {

    /**
     * Keys must match the language id exactly; typescript and javascript drop their own file
     * extension because those statements omit it, while php keeps it.
     */
    private static ImmutableMap<String, Function<List<String>, String>> languageToRegexp = ImmutableMap.of(
        "typescript",
        splitted -> {
            if (splitted.get(splitted.size() - 1).equals("ts")) {
                splitted = splitted.subList(0, splitted.size() - 1);
            }
            return new StringBuilder("import\\s.*from\\s+'(.*/)?")
                .append(Joiner.on("\\.").join(splitted))
                .append("'\\s*;").toString();
        },
        "javascript",
        splitted -> {
            if (splitted.get(splitted.size() - 1).equals("js")) {
                splitted = splitted.subList(0, splitted.size() - 1);
            }
            return new StringBuilder("require\\s*\\(\\s*['\"](.*/)?")
                .append(Joiner.on("\\.").join(splitted))
                .append("\\s*['\"]\\s*\\)").toString();
        },
        "php",
        splitted ->
                new StringBuilder("(require|include)\\s+'(.*/)?")
                    .append(Joiner.on("\\.").join(splitted))
                    .append("'\\s*;").toString());


    public static CompletableFuture<List<String>> findReferencesByImport(File file, String languageId) {
        List<String> splitted = Lists.newArrayList(Iterables.transform(Splitter.on(".").splitToList(file.getName()), part -> part.replaceAll("[\\\\^$.|?*+()\\[\\]{}-]", "\\\\$0")));
        if (languageToRegexp.containsKey(languageId)) {
            String toFind = languageToRegexp.get(languageId).apply(splitted);
            return EngineService.getEngine().findInWorkspace(toFind);
        }
        // Unknown languages yield an already completed empty list instead of a search.
        return CompletableFuture.completedFuture(Collections.emptyList());
    }

}
