/*
 * Plain holder with public fields; MDWebview passes all three to the page as quoted JavaScript
 * strings.
 */
package com.pelronor.hybird.md.engine.entity;

/**
 * A module's answer to one page call: the page's callback id, the data (JSON text) and an error.
 */
public class CallbackInfo {
    public String callbackId;
    public String data;
    public String error;
}
