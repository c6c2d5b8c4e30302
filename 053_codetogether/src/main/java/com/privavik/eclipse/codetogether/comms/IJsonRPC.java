package com.privavik.eclipse.codetogether.comms;

/**
 * JSON RPC Handler
 */
public interface IJsonRPC extends IJsonRPCConstants {

	/**
	 * handle a JSON RPC request, either notification or request(with result or error)
	 * 
	 * @param id - Identifier established by the Client that MUST contain a String,
	 *               Number, or NULL value if included. If it is not included it is
	 *               assumed to be a notification. The value SHOULD normally not be
	 *               Null and Numbers SHOULD NOT contain fractional parts
	 * @param content - Content structure related to request 
	 */
	void handle(String id, String content);
}
