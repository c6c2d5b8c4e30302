package com.privavik.eclipse.typescript.refactor;

/**
 * The refactorings that the language service prepares changes for, by the name it knows them by.
 */
public enum RefactoringType {

    /** A file or folder is renamed. */
    RESOURCE_RENAME("resourceRename");

    private final String name;

    private RefactoringType(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
}
