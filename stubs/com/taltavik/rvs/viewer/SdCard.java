// Stand-in for the SD cards in the cameras (the devices are not here); see the class comment.
package com.taltavik.rvs.viewer;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the SD cards in the cameras (the devices are not here): which camera has one, its size
 * and how much of it is in use, as listed in sd-cards.txt next to this file. Formatting empties a card.
 */
final class SdCard {
    /** cid to the card's size and the MB in use. */
    private static Map<Long, long[]> cards;

    private SdCard() {
    }

    /** The card's size and free MB; 0 and 0 for a camera without a card. */
    static synchronized long[] sizes(long cid) {
        long[] card = cards().get(cid);
        return card == null ? new long[] {0, 0} : new long[] {card[0], card[0] - card[1]};
    }

    /** Empties the camera's card; false when it has none. */
    static synchronized boolean format(long cid) {
        long[] card = cards().get(cid);
        if (card == null) {
            return false;
        }
        card[1] = 0;
        return true;
    }

    private static Map<Long, long[]> cards() {
        if (cards == null) {
            cards = new HashMap<Long, long[]>();
            for (String[] f : CameraSettings.table("sd-cards.txt")) {
                cards.put(Long.parseLong(f[0]), new long[] {Long.parseLong(f[1]), Long.parseLong(f[2])});
            }
        }
        return cards;
    }
}
