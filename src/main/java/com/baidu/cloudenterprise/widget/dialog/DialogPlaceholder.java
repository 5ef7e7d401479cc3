/*
 * Declares an empty public class with no fields or methods.
 */
package com.baidu.cloudenterprise.widget.dialog;

public class DialogPlaceholder {

}
