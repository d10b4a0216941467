/*
 * An immutable pair that MainService builds from a 7-byte push acknowledgement and posts on
 * EventBus. index comes from payload bytes 0–1 and receivedIndex from bytes 2–3, both big-endian.
 */
package com.zenlavik.btsmartdevice.util;

/** The watch's answer to a watch-face push packet. */
public class BleWatchPushEvent {
    private final int index;
    private final int receivedIndex;

    public BleWatchPushEvent(int index, int receivedIndex) {
        this.index = index;
        this.receivedIndex = receivedIndex;
    }

    public int getIndex() {
        return index;
    }

    public int getReceivedIndex() {
        return receivedIndex;
    }
}
