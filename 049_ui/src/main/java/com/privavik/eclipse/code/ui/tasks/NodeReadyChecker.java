/*
 * Decides whether a project's Node dependencies are installed and no longer changing, so that work
 * waiting on them can start. Each isReady call walks a fixed chain: package.json must exist, then
 * node_modules, then the count of top-level node_modules entries must be unchanged and quiet for
 * the stability period, and finally enough of the package.json dependencies must have folders. The
 * entry count, the ready time and the parsed dependency set persist between calls. The reason for
 * the latest false result is kept for getWaitingMessage, which returns null after a successful
 * check.
 */
package com.privavik.eclipse.code.ui.tasks;

import com.privavik.eclipse.code.core.engine.JsonUtil;
import com.privavik.eclipse.code.ui.CodeUI;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class NodeReadyChecker implements IReadyChecker {
    
    /**
     * Quiet period in milliseconds that must pass after the entry count last changed.
     */
    private static final int NODE_MODULES_STABILITY_TIME = 15000;
    private static final String MISSING_DEPENDENCIES = "Missing dependencies from package.json in node_modules directory; run npm install?";
    private static final String ONGOING_CHANGES = "Ongoing changes detected in node_modules";
    private static final String NODE_MODULES_MISSING = "node_modules does not exist; running npm install might fix this issue";
    private static final String PACKAGE_JSON_MISSING = "package.json is missing for this project";
    
    private Set<String> dependencies;
    private IFolder nodeModulesFolder;
    private int cachedChildrenCount = 0;
    private long timeReady;
    private long cachedPackagesModificationStamp;
    private String waitingReason;
    private IFile packagesJson;
    
    /**
     * Seeding the count and setting the ready time to now means a first check only waits if
     * node_modules changes after construction.
     */
    public NodeReadyChecker(IProject project) {
        this.nodeModulesFolder = project.getFolder("node_modules");
        this.packagesJson = project.getFile("package.json");
        
        try {
            if (nodeModulesFolder.exists()) {
                cachedChildrenCount = nodeModulesFolder.members().length;
            } else {
                cachedChildrenCount = 0;
            }
            timeReady = System.currentTimeMillis();
        } catch (CoreException e) {
            //unlike tasks, we will allow the node ready checker to continue.
        }
    }

    @Override
    public boolean isReady() {
        if (!packagesJson.exists()) {
            waitingReason = PACKAGE_JSON_MISSING;
            return false;
        } else if (!nodeModulesFolder.exists()) {
            waitingReason = NODE_MODULES_MISSING;
            return false;
        }
                
        try {
            // Only the number of top-level entries is compared, and any change restarts the
            // window: if the count goes from 120 to 125 at time t, checks fail until t + 15000
            // with no further change.
            if (cachedChildrenCount != nodeModulesFolder.members().length) {
                cachedChildrenCount = nodeModulesFolder.members().length;
                timeReady = System.currentTimeMillis() + NODE_MODULES_STABILITY_TIME;
                waitingReason = ONGOING_CHANGES;
                return false;
            } else if (System.currentTimeMillis() < timeReady) {
                waitingReason = ONGOING_CHANGES;
                return false;
            }             
        } catch (CoreException e) {
           //unlike tasks, we will just allow the node ready checker to continue
        }
        // The modification stamp is compared so package.json is parsed once and re-read only after
        // it changes.
        if (dependencies == null || cachedPackagesModificationStamp != packagesJson.getModificationStamp()) {
            readDependencies(packagesJson);
            cachedPackagesModificationStamp = packagesJson.getModificationStamp();
        }
        
        int count = 0;
        
        for(String dependency : dependencies) {
            // Going through Path means a scoped name such as "@scope/pkg" resolves to the nested
            // folder node_modules/@scope/pkg.
            IPath path = new Path(dependency);
            IFolder dependencyDirectory = nodeModulesFolder.getFolder(path);
            if (dependencyDirectory.exists()) {
                count++;
            }
        }
        
        //check whether 90% of dependencies exist to consider completely built
        boolean dependenciesFound = dependencies.isEmpty() || (count * 100/dependencies.size()) >= 90;
        
        if (!dependenciesFound) {
            waitingReason = MISSING_DEPENDENCIES;
        } else {
            waitingReason = null;
        }
        
        return dependenciesFound;
    }

    private void readDependencies(IFile packagesJson) {
        String jsonString = readFile(packagesJson);
        dependencies = JsonUtil.getPackageDependenciesFromJson(jsonString);
    }

    /**
     * Reads the whole file with the platform default charset; on an I/O or workspace error it logs
     * and returns null.
     */
    private String readFile(IFile file) {
        try (InputStream in = file.getContents()) {
            BufferedReader reader =  new BufferedReader(new InputStreamReader(in));
            String line = null;
            StringBuilder stringBuilder = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                // Line breaks are dropped, which leaves JSON content meaningful because they only
                // separate tokens.
                stringBuilder.append(line);
            }
            return stringBuilder.toString();
        } catch (IOException | CoreException e) {
            CodeUI.getDefault().log(e);
            return null;
        }
    }

    @Override
    public String getWaitingMessage() {
        return waitingReason;
    }
}
