/*
 * Turns the "supertypes" list of a Tern type-hierarchy response into a chain of JavaScript
 * elements. Tern calls process() with the JSON response, and getResultsProcessor() returns this
 * same object as the processor. Each supertype is converted under the previously converted one.
 * The innermost result is kept in element for getElement(). getRoots() reports any recorded error
 * before returning the results list.
 */
package com.privavik.eclipse.javascript.tern.bridge.typehierarchy;

import com.privavik.eclipse.javascript.tern.bridge.AbstractAsyncCollector;
import com.privavik.eclipse.javascript.tern.bridge.TernFileContext;
import com.privavik.eclipse.javascript.tern.bridge.model.JavaScriptElementFactory;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.wst.jsdt.core.IJavaScriptElement;

import tern.TernException;
import tern.server.protocol.IJSONObjectHelper;
import tern.server.protocol.ITernCustomResultsCollector;
import tern.server.protocol.ITernResultProcessor;
import tern.server.protocol.ITernResultsAsyncCollectorEx;
import tern.server.protocol.TernDoc;

/**
 * Custom results collector to create the type hierarchy.
 *
 */
@SuppressWarnings("restriction")
public class TypeHierarchyCollector extends AbstractAsyncCollector
    implements ITernCustomResultsCollector,
        ITernResultsAsyncCollectorEx,
        ITernResultProcessor<TypeHierarchyCollector> {

  private List<IJavaScriptElement> results = new ArrayList<IJavaScriptElement>();
  private TernFileContext context;
  private IJavaScriptElement element;

  /**
   * Collector for type hierarchy information.
   */
  public TypeHierarchyCollector(TernFileContext context) {
    this.context = context;
  }

  /**
   * Walks the supertypes in order and nests each one under the previous, so the first is parented
   * by the compilation unit. If "supertypes" is absent, element keeps its previous value.
   */
  @Override
  public void process(
      TernDoc doc,
      IJSONObjectHelper jsonObjectHelper,
      Object jsonObject,
      TypeHierarchyCollector collector) {
    Iterable<Object> supertypes = jsonObjectHelper.getList(jsonObject, "supertypes");
    IJavaScriptElement parent = null;
    if (supertypes != null) {
      for (Object type : supertypes) {
        TernFileContext currentContext = null;
        String location = jsonObjectHelper.getText(type, "file");
        // Entries without a file, or whose file starts with "ecma", are resolved against the
        // current file instead of their own location.
        if (location != null && !location.startsWith("ecma")) {
          currentContext = new TernFileContext(context.getProject(), location);
        } else {
          currentContext =
              new TernFileContext(context.getProject(), context.getFullFileName());
        }
        if (parent != null) {
          parent =
              JavaScriptElementFactory.convert(
                  currentContext, parent, type, jsonObjectHelper);
        } else {
          parent =
              JavaScriptElementFactory.convert(
                  currentContext, context.getCompilationUnit(), type, jsonObjectHelper);
        }
      }
      // After the loop, element holds the last supertype converted. It stays null when the list is
      // empty.
      element = parent;
    }
  }

  public ITernResultProcessor<?> getResultsProcessor() {
    return this;
  }

  public IJavaScriptElement getElement() {
    return element;
  }

  public List<IJavaScriptElement> getRoots() throws TernException {
    // Throws TernException if the asynchronous request recorded an error, so callers never see
    // results from a failed lookup.
    checkForError();
    return results;
  }

  public long getTimeout() {
    // allow for type hierarchy lookups to persist for a second before they expire
    return 1000;
  }

  public String getRequestDisplayName() {
    return "Calculating type hierarchy";
  }
}
