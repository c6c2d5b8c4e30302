package com.privavik.eclipse.codetogether.ui.teams.comms;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * annotation for type encryptor may rely on.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface TeamEncrypt {

}
