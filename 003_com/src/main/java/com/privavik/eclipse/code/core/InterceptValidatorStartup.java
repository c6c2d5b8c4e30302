/*
 * At early startup, completes initialization of the validation settings service by calling its
 * finishing method on the shared instance.
 */
package com.privavik.eclipse.code.core;

import com.privavik.eclipse.code.core.languages.ValidationSettingsService;
import com.privavik.eclipse.code.patches.IEarlyStartupHook;

public class InterceptValidatorStartup implements IEarlyStartupHook {

    @Override
    public void startup() {
        ValidationSettingsService.getInstance().finishInitializingValidationSettingsService();
    }

}
