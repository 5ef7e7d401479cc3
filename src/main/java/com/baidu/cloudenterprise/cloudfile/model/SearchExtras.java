/*
 * Empty interface that only extends BaseExtras and adds no members.
 */
package com.baidu.cloudenterprise.cloudfile.model;

import com.baidu.cloudenterprise.base.api.BaseExtras;

public interface SearchExtras extends BaseExtras{
}
