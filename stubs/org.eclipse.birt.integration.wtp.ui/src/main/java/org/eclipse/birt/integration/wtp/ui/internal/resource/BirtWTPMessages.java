// Stand-in for BIRT's web tools integration (org.eclipse.birt.integration.wtp.ui, served by no registry): the texts of
// its overwrite question.
package org.eclipse.birt.integration.wtp.ui.internal.resource;

public final class BirtWTPMessages {

	public static String BIRTOverwriteQuery_title = "Overwrite File";

	public static String BIRTOverwriteQuery_message = "{0} already exists. Do you want to replace it?";

	private BirtWTPMessages() {
	}
}
