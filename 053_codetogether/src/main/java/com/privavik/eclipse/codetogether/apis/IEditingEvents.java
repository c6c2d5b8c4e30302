/*
 * Declares outbound notices for a URI saved, formatted, closed or closed and reverted under an
 * edit id, or patched between two revisions with a payload.
 */
package com.privavik.eclipse.codetogether.apis;

import com.privavik.eclipse.codetogether.apis.structs.RevisionId;
import com.privavik.eclipse.codetogether.comms.IOutboundAPI;

public interface IEditingEvents extends IOutboundAPI {

  void saved(String uri);

  void formatted(String uri);

  void closed(String uri, String editId);
  
  void closedAndReverted(String uri, String editId);

  void patched(String uri, RevisionId fromRevision, RevisionId revision, String payload, String editId);

}
