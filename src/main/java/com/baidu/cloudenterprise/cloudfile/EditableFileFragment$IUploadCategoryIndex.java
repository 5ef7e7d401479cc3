/*
 * An empty interface with no members or methods.
 */
package com.baidu.cloudenterprise.cloudfile;

public interface EditableFileFragment$IUploadCategoryIndex
{
}
