package com.privavik.eclipse.easie.oracle10;

import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.oracle.OracleConstant;

/**
 * Oracle AS 10 launch settings: its shutdown command names the admin user (ADMIN_NAME, from
 * the Oracle 10 launcher page) where the older servers use "admin".
 */
public interface Oracle10Constant extends OracleConstant {

    String ADMIN_NAME_KEY = "ADMIN_NAME"; //$NON-NLS-1$

    ParameterizedArgument[] SHUTDOWN_PROGRAM_ARGS = new ParameterizedArgument[] {
        new ParameterizedArgument("ormi://", HOST_AND_PORT_KEY, 0), //$NON-NLS-1$
        new ParameterizedArgument(null, ADMIN_NAME_KEY, 0),
        new ParameterizedArgument(null, ADMIN_PASSWORD_KEY, 1),
        new ParameterizedArgument("-shutdown", null, 0) //$NON-NLS-1$
    };
}
