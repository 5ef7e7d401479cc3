package com.baidu.cloudenterprise.kernel.util;

/**
 * Marker for classes whose members are read by name (JSON models, Parcelables), so a shrinker must
 * keep them as they are.
 */
public interface NoProguard {
}
