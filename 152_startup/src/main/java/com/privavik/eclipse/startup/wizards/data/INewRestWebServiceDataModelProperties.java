/*
 * Model property keys for the group id and artifact id.
 */
package com.privavik.eclipse.startup.wizards.data;

public interface INewRestWebServiceDataModelProperties {
  String ARTIFACT_ID = "artifact_id";
  String GROUP_ID = "group_id";
}
