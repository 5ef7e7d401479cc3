/*
 * Pairs media metadata with its callback so both fit in one Message.
 */
package com.baidu.cyberplayer.dlna;

class MetaDataRequest {
    public Object metaData;
    public Object callback;
    final DLNAServiceImpl owner;

    MetaDataRequest(DLNAServiceImpl owner) {
        this.owner = owner;
    }

}
