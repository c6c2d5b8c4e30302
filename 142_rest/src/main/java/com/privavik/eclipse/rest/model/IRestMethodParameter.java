/*
 * One method parameter: its name, default value and kind.
 */
package com.privavik.eclipse.rest.model;

public interface IRestMethodParameter {
    String getName();

    String getDefaultValue();

    ParamType getParamType();
}
