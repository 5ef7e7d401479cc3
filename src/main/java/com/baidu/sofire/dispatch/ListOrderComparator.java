/*
 * Sorts PluginInfo objects by priority first, then by the position of their name in a given list.
 * A priority of -1 sorts after every other value, and otherwise lower priorities come first. On
 * equal priority, a name found in the list comes before one that is absent or checked against a
 * null list, and earlier indices come first.
 */
package com.baidu.sofire.dispatch;

import java.util.Comparator;
import java.util.List;

import com.baidu.sofire.core.PluginInfo;

final class ListOrderComparator implements Comparator {

    final Ordering owner;
    final List order;

    ListOrderComparator(Ordering owner, List order) {
        this.owner = owner;
        this.order = order;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        PluginInfo pluginInfo1 = (PluginInfo) o1;
        PluginInfo pluginInfo2 = (PluginInfo) o2;
        // For example, with priorities 5 and -1, the -1 plugin is placed after the 5 plugin even
        // though -1 is numerically smaller.
        if (pluginInfo1.priority == -1 && pluginInfo2.priority != -1) {
            return 1;
        } else if (pluginInfo1.priority != -1 && pluginInfo2.priority == -1) {
            return -1;
        } else if (pluginInfo1.priority < pluginInfo2.priority) {
            return -1;
        } else if (pluginInfo1.priority > pluginInfo2.priority) {
            return 1;
        }
        // For example, with order ["a", "b"], "b" has index 1 and "c" has index -1, so "b" sorts
        // first. Two absent names compare as 0.
        int i1 = -1;
        if (this.order != null && this.order.contains(pluginInfo1.name)) {
            i1 = this.order.indexOf(pluginInfo1.name);
        }
        int i2 = -1;
        if (this.order != null && this.order.contains(pluginInfo2.name)) {
            i2 = this.order.indexOf(pluginInfo2.name);
        }
        if (i1 != -1 && i2 == -1) {
            return -1;
        } else if (i1 == -1 && i2 != -1) {
            return 1;
        } else if (i1 > i2) {
            return 1;
        } else if (i1 < i2) {
            return -1;
        }
        return 0;
    }
}
