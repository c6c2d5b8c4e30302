/*
 * Singleton whose manualRestart forces a restart of whatever engine EngineService.getEngine
 * returns at the time of the call.
 */
package com.privavik.eclipse.code.core.engine;

public class EngineRestartService {

    private static EngineRestartService instance = new EngineRestartService();
    
    private EngineRestartService() {
    	
    }
    
    public static EngineRestartService getInstance() {
        return instance;
    }
    
    public void manualRestart() {
        restart();
    }
    
    private void restart() {
        EngineService.getEngine().forceRestart();
    }

}
