/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.baidu.cyberplayer.utils;

class BaseTask$1 {
}
