/*
 * Kinds of task marker; each constant's name is stored as the taskType marker attribute.
 */
package com.privavik.eclipse.code.ui.problem;

public enum CodeMarkerTaskType {
  compilation, linting, other
}
