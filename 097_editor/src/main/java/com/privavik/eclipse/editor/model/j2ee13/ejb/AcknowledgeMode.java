/*
 * Lists the two acknowledge modes the editor offers; each constant reads and writes as its exact
 * primary text, and caseSensitive means other casings of that text do not match.
 */
package com.privavik.eclipse.editor.model.j2ee13.ejb;

import org.eclipse.sapphire.modeling.annotations.EnumSerialization;
import org.eclipse.sapphire.modeling.annotations.Label;

@Label(standard = "Acknowledge mode")
public enum AcknowledgeMode
{
	
	@Label(standard="Auto-acknowledge")
	@EnumSerialization(primary="Auto-acknowledge", caseSensitive=true)
	AUTO_ACKNOWLEDGE,

	@Label(standard="Dups-ok-acknowledge")
	@EnumSerialization(primary="Dups-ok-acknowledge", caseSensitive=true)
	DUPS_OK_ACKNOWLEGDE;

}
