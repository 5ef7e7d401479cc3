/*
 * Keeps a separate flag for each thread, tied to a BaseContentProvider; each thread starts from
 * defaultValue, which is false, so a subclass can override it to change the starting value.
 */
package com.baidu.cloudenterprise.kernel.storage.db;

class ProviderBooleanThreadLocal extends ThreadLocal {
    final BaseContentProvider provider;

    ProviderBooleanThreadLocal(BaseContentProvider provider) {
        this.provider = provider;
    }

    @Override
    protected Object initialValue() {
        return defaultValue();
    }

    protected Boolean defaultValue() {
        return false;
    }
}
