package com.baidu.cloudenterprise;

/**
 * The Application the manifest names.
 */
public class CloudApplication extends BaseApplication {
}
