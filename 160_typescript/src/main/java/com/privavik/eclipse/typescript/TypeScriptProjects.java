package com.privavik.eclipse.typescript;

/**
 * Various helper methods for TypeScript projects.
 */
public final class TypeScriptProjects {

    /**
     * Folder names matched as whole path segments.
     */
    private static final String[] MODULES_FOLDERS = new String[] {
            "node_modules", "bower_components" };

    private static final String PACKAGE_JSON = "package.json";

    /**
     * Determine if given <code>fileName</code> is located inside of a
     * modules folder.
     * 
     * @param fileName
     *            The file name.
     * @return <code>true</code> if the path contains a modules folder.
     */
    public static boolean isInModulesFolder(String fileName) {
        for (String folder : MODULES_FOLDERS) {
            // Needs a slash on both sides: "/a/node_modules/x.ts" matches, but "node_modules/x.ts"
            // does not, and neither do backslash paths.
            if (fileName.contains("/" + folder + "/")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Determine if given <code>folderName</code> refers to a modules folder.
     * 
     * @param folderName
     *            The folder name.
     *            
     * @return <code>true</code> if folder is a modules folder.
     */
    public static boolean isModulesFolder(String folderName) {
        for (String folder : MODULES_FOLDERS) {
            // Exact, case-sensitive match of a single name, not a path.
            if (folderName.equals(folder)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Determine if given <code>name</code> is name of TypeScript file (ends
     * with '.ts' or '.tsx').
     * 
     * @param name
     *            The file name.
     * @return <code>true</code> if '.ts' or '.tsx'.
     */
    public static boolean isTypeScriptFileName(String name) {
        // Null gives false. Matching is case-sensitive, so "A.TS" is rejected, and ".d.ts" names
        // also count.
        if (name != null && (name.endsWith(".ts") || name.endsWith(".tsx"))) {
            return true;
        }

        return false;
    }

    /**
     * Determine if given <code>name</code> is name of JavaScript file (ends
     * with '.js' or '.jsx').
     * 
     * @param name
     *            The file name.
     * @return <code>true</code> if '.js' or '.jsx'.
     */
    public static boolean isJavaScriptFileName(String name) {
        if (name != null && (name.endsWith(".js") || name.endsWith(".jsx"))) {
            return true;
        }

        return false;
    }

    /**
     * Determine if given <code>name</code> is name of declaration (.d.ts) file.
     * 
     * @param name
     *            The file name.
     * @return <code>true</code> if file name ends with '.d.ts'.
     */
    public static boolean isDefinitionFile(String name) {
        // Any name accepted here is also accepted by isTypeScriptFileName.
        if (name != null && name.endsWith(".d.ts")) {
            return true;
        }

        return false;
    }

    /**
     * Determine if given <code>name</code> is JSON file ('xyz.json').
     * 
     * @param name
     *            The file name.
     * @return <code>true</code> if '.json'.
     */
    public static boolean isJsonFile(String name) {
        if (name != null && name.endsWith(".json")) {
            return true;
        }

        return false;
    }

    /**
     * Determine if given <code>name</code> is 'package.json' file.
     * 
     * @param name
     *            The file name.
     * @return <code>true</code> if 'package.json'.
     */
    public static boolean isPackageJson(String name) {
        // Only the bare name matches; "dir/package.json" returns false.
        if (name != null && PACKAGE_JSON.equals(name)) {
            return true;
        }

        return false;
    }

    /**
     * Closed constructor.
     */
    private TypeScriptProjects() {
    }
}
