/*
 * Maps a target schema version to its upgrade step: version 2 gets MessageInfoV2Upgrade, and any
 * other version gets null.
 */
package com.baidu.cloudenterprise.message.storage.db;

import com.baidu.cloudenterprise.kernel.storage.db.IUpgradable;
import com.baidu.cloudenterprise.kernel.storage.db.IVersion;

/**
 * 数据库升级动作定义类
 */
class MessageUpgrader implements IUpgradable {
	/** @override */
	@Override
	public IVersion getVersion(int newVersion) {
		IVersion upgrader;
		switch (newVersion) {
			case 2:
				upgrader = new MessageInfoV2Upgrade();
				break;
			default:
				upgrader = null;
		}
		return upgrader;
	}
}
