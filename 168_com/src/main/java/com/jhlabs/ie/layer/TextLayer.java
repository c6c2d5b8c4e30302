/*
 * A Layer subclass that declares only a private text field.
 */
package com.jhlabs.ie.layer;

public class TextLayer extends Layer {
    private String text;

}
