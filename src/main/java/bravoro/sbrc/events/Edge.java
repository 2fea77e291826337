package bravoro.sbrc.events;

/**
 * Screen edges, expressed as bit flag values
 */
public enum Edge {
    /**
     * No edge
     */
    kNone(0),

    /**
     * Top edge
     */
    kTop(1),
    /**
     * Left edge
     */
    kLeft(2),
    /**
     * Bottom edge
     */
    kBottom(4),
    /**
     * Right edge
     */
    kRight(8);

    private final int mEdgeValue;

    private Edge(final int edgeValue) {
        mEdgeValue = edgeValue;
    }

    public final int value() {
        return mEdgeValue;
    }

    /**
     * Only single flag values map to an edge. A combined value such as 3, top plus left, or any
     * unlisted value returns null.
     */
    public static Edge valueOf(final int value) {
        switch (value) {
            case 0: return kNone;
            case 1: return kTop;
            case 2: return kLeft;
            case 4: return kBottom;
            case 8: return kRight;
                default: return null;
        }
    }
}
