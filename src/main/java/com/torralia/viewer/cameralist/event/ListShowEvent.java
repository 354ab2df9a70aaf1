package com.torralia.viewer.cameralist.event;

/**
 * EventBus event about the camera list: what happened (type), who posted it (from) and an optional
 * payload.
 */
public class ListShowEvent {
    private final String type;
    private final String from;
    private final Object extra;

    public ListShowEvent(String type, String from, Object extra) {
        this.type = type;
        this.from = from;
        this.extra = extra;
    }

    @Override
    public String toString() {
        return "ListShowEvent{" +
                "type='" + type + '\'' +
                ", from='" + from + '\'' +
                ", extra=" + extra +
                '}';
    }
}
