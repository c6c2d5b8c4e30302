package com.privavik.eclipse.typescript.refactor;

/**
 * The options of a refactoring that the language service is told of, by the name it knows them by.
 */
public enum RefactoringParameters {

    /** The new name: of the renamed file without its extension, or of the folder. */
    DESTINATION("destination"),
    /** Whether symbols exported under the old name are renamed too. */
    UPDATE_EXPORTED_SYMBOLS("updateExportedSymbols"),
    /** Whether imports and other references to the resource are updated. */
    UPDATE_REFERENCES("updateReferences");

    private final String name;

    private RefactoringParameters(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
}
