/*
 * Mutable pair of two public ints, used as the second element of the directory loader's result.
 */
package com.baidu.cloudenterprise.localfile.model;

public class IntPair {
    public IntPair(int firstValue, int secondValue) {
        super();
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }

    // First value.
    public int firstValue;
    // Second value.
    public int secondValue;
}
