/*
 * Mutable holder pairing a request's raw JSON parameter string with the callback id used to answer
 * it.
 */
package com.pelronor.hybird.module.scanner;

/**
 * 初始化参数
 *
 */
public class MdModuleParams {

    public String params;
    public String callbackId;

    public MdModuleParams(String params, String callbackId) {
        this.params = params;
        this.callbackId = callbackId;
    }

    public MdModuleParams() {
    }
}
