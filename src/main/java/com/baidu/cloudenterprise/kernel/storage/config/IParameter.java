/*
 * Describes a store's backing file: whether it is encrypted, its directory and its file name.
 */
package com.baidu.cloudenterprise.kernel.storage.config;

public interface IParameter {
    boolean isEncrypted();
    String getDirectory();
    String getFileName();    
}
