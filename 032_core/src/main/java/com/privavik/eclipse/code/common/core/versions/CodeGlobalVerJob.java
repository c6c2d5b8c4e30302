/*
 * Variant of GetGlobalVerJob that takes PATH from the engine service and resolves the command to
 * an absolute file along it. Outside Windows it also hands that same PATH to the child process.
 */
package com.privavik.eclipse.code.common.core.versions;

import com.privavik.eclipse.code.core.engine.EngineService;

import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

public class CodeGlobalVerJob extends GetGlobalVerJob {

    public CodeGlobalVerJob( String command, IGlobalVersionCallback versionCallback ) {
        super(command, versionCallback);
    }

    @Override
    protected ProcessBuilder createBuilder() {
        String pathVar = getPathEnvironmentVar();
        String locatedCommand = locateCommand(command, pathVar);
        ProcessBuilder builder = new ProcessBuilder( locatedCommand, "--version" );
        
        // Outside win32 the child gets the engine's PATH; on win32 the inherited environment is
        // left as it is.
        if (!"win32".equals(Platform.getOS())) {
            Map<String, String> environment = builder.environment();         
            if (pathVar != null && environment != null) {
                environment.put("PATH", pathVar);
            }
        }
        
        return builder;
    }

    /**
     * Tries each PATH entry in order and returns the first file that exists. With
     * "/opt/a:/usr/bin" and "node", /opt/a/node is checked before /usr/bin/node. If none exists or
     * PATH is unknown, the bare command is returned.
     */
    private String locateCommand( String command, String pathVar ) {
        if (pathVar == null || pathVar.isEmpty() || pathVar.length() == 0) {
            return command;
        }
        
        String delimeter = "win32".equals(Platform.getOS()) ? ";" :  ":";
        StringTokenizer tokens = new StringTokenizer(pathVar, delimeter);
        
        Path path;
        do {
            if (!tokens.hasMoreTokens()) {
                return command;
            }
            
            path = new Path(tokens.nextToken());
            path = (Path) path.append(command);                
        } while(!path.toFile().exists()); 
        
        return path.toFile().getAbsolutePath();
    }
    
    /**
     * Waits at most 5 seconds; a timeout or any other failure yields null.
     */
    private String getPathEnvironmentVar() {
        String pathEnvVar = null;
        try {
            pathEnvVar = EngineService.getEngine().getPathEnv().get(5, TimeUnit.SECONDS);
        } catch(Exception e) {}

        return pathEnvVar;
    }
}
