/*
 * Maps a target schema version to its upgrade step: version 2 yields AddAccountRoleColumn, and any
 * other version gets null.
 */
package com.baidu.cloudenterprise.account.storage.db;

import com.baidu.cloudenterprise.kernel.storage.db.IUpgradable;
import com.baidu.cloudenterprise.kernel.storage.db.IVersion;

class AccountUpgrader implements IUpgradable {

    @Override
    public IVersion getVersion(int version) {
        IVersion iVersion = null;
        switch (version) {
            case 2 :
                iVersion = new AddAccountRoleColumn();
                break;
        }
        return iVersion;
    }
}
