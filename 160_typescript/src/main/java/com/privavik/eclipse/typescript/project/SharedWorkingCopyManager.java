package com.privavik.eclipse.typescript.project;

import java.util.HashMap;
import java.util.Map;

/**
 * One working copy per TypeScript project, shared by the pages that edit its settings: the first
 * getWorkingCopy creates it, each call counts, and the release that brings the count to zero
 * disposes it. A release without a working copy does nothing.
 */
public final class SharedWorkingCopyManager {

    private static final Map<ITypeScriptProject, Shared> WORKING_COPIES = new HashMap<ITypeScriptProject, Shared>();

    private SharedWorkingCopyManager() {
    }

    public static synchronized ITypeScriptProjectWorkingCopy getWorkingCopy(ITypeScriptProject project) {
        Shared shared = WORKING_COPIES.get(project);
        if (shared == null) {
            shared = new Shared(project.createWorkingCopy());
            WORKING_COPIES.put(project, shared);
        }
        shared.count++;
        return shared.workingCopy;
    }

    public static synchronized void releaseWorkingCopy(ITypeScriptProject project) {
        Shared shared = WORKING_COPIES.get(project);
        if (shared != null && --shared.count == 0) {
            WORKING_COPIES.remove(project);
            shared.workingCopy.dispose();
        }
    }

    private static final class Shared {
        private final ITypeScriptProjectWorkingCopy workingCopy;
        private int count;

        private Shared(ITypeScriptProjectWorkingCopy workingCopy) {
            this.workingCopy = workingCopy;
        }
    }
}
