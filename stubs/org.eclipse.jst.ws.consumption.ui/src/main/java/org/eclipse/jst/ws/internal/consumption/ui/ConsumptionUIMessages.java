// Stand-in for WTP's org.eclipse.jst.ws.consumption.ui (served by no registry): the texts of the WSDL validation table.
package org.eclipse.jst.ws.internal.consumption.ui;

import org.eclipse.osgi.util.NLS;

public final class ConsumptionUIMessages extends NLS {

	private static final String BUNDLE_NAME = "org.eclipse.jst.ws.internal.consumption.ui.ConsumptionUI"; //$NON-NLS-1$

	public static String TABLE_COLUMN_VALIDATION_LINE;
	public static String TABLE_COLUMN_VALIDATION_COLUMN;
	public static String TABLE_COLUMN_VALIDATION_MESSAGE;
	public static String TASK_LABEL_VALIDATE_WSDL;

	static {
		NLS.initializeMessages(BUNDLE_NAME, ConsumptionUIMessages.class);
	}

	private ConsumptionUIMessages() {
	}
}
