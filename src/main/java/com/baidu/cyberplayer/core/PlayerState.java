/*
 * Player states, declared in order from idle to fully prepared.
 */
package com.baidu.cyberplayer.core;

enum PlayerState {
    PLAYER_IDLE,

    PLAYER_PREPARING,

    PLAYER_NATIVEPREPARED,

    PLAYER_PREPARED;
}
