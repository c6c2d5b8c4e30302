package com.privavik.eclipse.codetogether.comms;

/**
 * JSON RPC Handler
 */
public interface ISimpleJsonRPC extends IJsonRPCConstants {

	/**
	 * handle an incoming JSON RPC request.
	 * 
	 * @param line - JSON line to be handled
	 */
	boolean handle(String line);

}
