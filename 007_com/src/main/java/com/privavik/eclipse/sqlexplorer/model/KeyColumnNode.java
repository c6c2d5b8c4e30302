/*
 * Column node subtype that adds no behavior of its own to ColumnNode.
 */
package com.privavik.eclipse.sqlexplorer.model;

public class KeyColumnNode extends ColumnNode {
  public KeyColumnNode(TableNode tableNode, String columnName) {
    super(tableNode, columnName);
  }
 }
