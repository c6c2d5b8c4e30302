/*
 * Contract for a JavaScript engine that hosts the parser script: each operation returns the
 * script's raw result as a plain Java object, and getJSONObjectHelper supplies the accessor that
 * reads those results. debugger gives the engine a chance to serve a debug connection. Every
 * operation except those two may fail with HostInitException when the script cannot be loaded.
 */
package com.privavik.eclipse.javascript.tern.parser.internal;

import com.privavik.eclipse.javascript.tern.bridge.ITernFileContext;

import java.util.Map;

import tern.server.protocol.IJSONObjectHelper;

public interface IParserHostJSVM {

    Object validateSyntax(ITernFileContext context, boolean asYouType) throws HostInitException;

    Object computeSemanticHighlights(ITernFileContext context) throws HostInitException;

    Object computeFoldingStructure(ITernFileContext context) throws HostInitException;

    Object search(ITernFileContext context, String pattern, int searchFor, boolean caseSensitive, int limitTo)
            throws HostInitException;

    Object formatCode(ITernFileContext context, Map<String, Object> options) throws HostInitException;

    Object isBraceClosed(String contents, int relOffset, int length) throws HostInitException;

    IJSONObjectHelper getJSONObjectHelper();

    void debugger();

}
