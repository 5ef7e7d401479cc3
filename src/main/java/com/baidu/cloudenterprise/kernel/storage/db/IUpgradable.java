package com.baidu.cloudenterprise.kernel.storage.db;

/**
 * Maps an integer database version to the object that upgrades it.
 */
public interface IUpgradable {

    /**
    * Returns a {@link IVersion} object representing a database version.
    *
    * @param v a database version.
    * @return A {@link IVersion} object representing the database version.
    */
    IVersion getVersion(final int v);
}
