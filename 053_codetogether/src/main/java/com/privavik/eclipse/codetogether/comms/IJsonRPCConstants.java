/*
 * Shared JSON-RPC member names and the protocol version string, inherited by the JSON-RPC handler
 * interfaces so they can use them unqualified.
 */
package com.privavik.eclipse.codetogether.comms;

public interface IJsonRPCConstants {

	final String PARAMS = "params";

	final String METHOD = "method";

	final String JSONRPC = "jsonrpc";
	final String ID = "id";
	final String ERROR = "error";
	final String ERROR_MESSAGE = "message";
	final String ERROR_CODE = "code";
	final String DATA = "data";
	final String CONTENT = "content";
	final String KIND = "kind";

	final String RESULT = "result";
	/**
	 * A value for the jsonrpc member, not a key name.
	 */
	final String VERSION = "2.0";

	final String GENERIC = "generic";
	final String PATH = "path";
	final String PARTICIPANT = "participant";
	final String SESSION = "session";
	final String SERVICE = "service";

}
