package com.privavik.eclipse.code.core.engine;

import com.privavik.eclipse.code.core.engine.model.IApiBase;

/**
 * Call back API to write stream in real time
 *
 */
public interface DataWriteStream extends IApiBase{

    /**
     * Each callback carries the id of the stream it belongs to.
     */
    public void dataWrite(String data, String id);
    
    public void dataEnd(String id);
    
    public void dataError(String data, String id);
}
