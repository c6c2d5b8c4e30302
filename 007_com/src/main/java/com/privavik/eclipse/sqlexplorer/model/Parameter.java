/*
 * Plain mutable record of one parameter's name, type, size, precision, direction and code.
 */
package com.privavik.eclipse.sqlexplorer.model;

public class Parameter {
    public String argumentName;
    public String dataType;
    public int dataLength;
    public int dataPrecision;
    public String inOut;
    public int sqlCode;
}
