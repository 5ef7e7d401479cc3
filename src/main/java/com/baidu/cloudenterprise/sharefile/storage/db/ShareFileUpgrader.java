/*
 * Maps a target schema version to its upgrade step: 2 returns a new ShareFileUpgradeTo2, and any
 * other version returns null, meaning no step.
 */
package com.baidu.cloudenterprise.sharefile.storage.db;

import com.baidu.cloudenterprise.kernel.storage.db.IUpgradable;
import com.baidu.cloudenterprise.kernel.storage.db.IVersion;

class ShareFileUpgrader implements IUpgradable {

    @Override
    public IVersion getVersion(int version) {
        IVersion iVersion = null;

        switch (version) {
            case 2:
                iVersion = new ShareFileUpgradeTo2();
                break;
            default:
                break;
        }
        
        return iVersion;
    }

}
