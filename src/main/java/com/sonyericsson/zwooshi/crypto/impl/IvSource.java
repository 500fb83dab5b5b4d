package com.sonyericsson.zwooshi.crypto.impl;

import javax.crypto.spec.IvParameterSpec;

/**
 * Provide new IV sequence on request.
 * 
 */
public interface IvSource {

    /**
     * Create a new IV.
     * 
     * @return A new IV.
     */
    IvParameterSpec nextIv();

}
