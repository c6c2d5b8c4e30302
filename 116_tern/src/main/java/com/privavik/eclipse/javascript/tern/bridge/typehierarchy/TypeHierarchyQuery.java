/*
 * A Tern "type-hierarchy" query that asks for the type at a given character offset in the file.
 */
package com.privavik.eclipse.javascript.tern.bridge.typehierarchy;

import tern.server.protocol.TernQuery;

/**
 * Query for type hierarchy information.
 */
public class TypeHierarchyQuery extends TernQuery {

  private static final long serialVersionUID = 1L;

  public TypeHierarchyQuery(int offset) {
    super("type-hierarchy");
    setEnd(offset);
  }

}
