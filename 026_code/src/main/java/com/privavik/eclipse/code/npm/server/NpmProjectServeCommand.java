/*
 * Value holder that pairs a serve type with a command key and value; the constructor sets all
 * three and nothing changes them afterwards.
 */
package com.privavik.eclipse.code.npm.server;

public class NpmProjectServeCommand {

    public static enum ServeType{
        VUE_CLI_SERVE,
        REACT_START_SCRIPT,
        WEBPACK_SERVE,
        WEBPACK_DEV_SERVER
    }

    private ServeType serveType;
    /**
     * The launch config builder appends this key to "npm run ", so it names the script to run.
     */
    private String commandKey;
    private String commandValue;

    public NpmProjectServeCommand(ServeType serveType, String key, String value){
        this.serveType = serveType;
        this.commandKey = key;
        this.commandValue = value;
    }

    public ServeType getServeType(){
        return serveType;
    }

    public String getCommandKey(){
        return commandKey;
    }

    public String getCommandValue(){
        return commandValue;
    }

}
