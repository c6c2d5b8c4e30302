/*
 * Contract for objects that write a rendered form of the named resource directly into an HTTP
 * response.
 */
package com.privavik.eclipse.code.server.projects;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface IRenderResourcesProcessor {

	void renderResource(String filePath, HttpServletRequest request, HttpServletResponse response) throws IOException;

}
