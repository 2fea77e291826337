package bravoro.sbrc.events;

/**
 * Phase of a continuous gesture such as a pan, a swipe or a transform.
 */
public enum PanState {
    kBegin, kMove, kEnd, kCanceled;

    /**
     * Numbers 0 to 3 follow declaration order. Any other value gives null.
     */
    public static final PanState valueOf(int ord) {
        switch (ord) {
        case 0:
            return kBegin;
        case 1:
            return kMove;
        case 2:
            return kEnd;
        case 3:
            return kCanceled;
        }
        return null;
    }
}
