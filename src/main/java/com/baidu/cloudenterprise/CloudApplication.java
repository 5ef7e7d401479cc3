package com.baidu.cloudenterprise;

import com.baidu.cloudenterprise.base.imageloader.ImageLoaderHelper;
import com.baidu.cloudenterprise.base.init.AppInitializer;

/**
 * The Application the manifest names: it runs the one-time process setup.
 */
public class CloudApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        AppInitializer.init(this);
        ImageLoaderHelper.getInstance().init2(this);
    }
}
