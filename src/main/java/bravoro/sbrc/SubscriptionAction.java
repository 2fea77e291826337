/*
 * Names how a subscription bitset changes; SbrcManager sends the ordinal (0, 1 or 2), which
 * valueOf maps back to the action.
 */
package bravoro.sbrc;

public enum SubscriptionAction {
    kUnsubscribe,
    kSubscribe,
    kReset;

    public static final SubscriptionAction valueOf(int value) {
        switch(value) {
            case 0:
                return kUnsubscribe;
            case 2:
                return kReset;
            // Any value besides 0 and 2, including 1, gives kSubscribe.
            default:
                return kSubscribe;
        }
    }

    /**
     * Combines the current mask a with b: for a=0b0110 and b=0b0011, unsubscribe gives 0b0100,
     * subscribe gives 0b0111 and reset gives 0b0011.
     */
    public final int apply(int a, int b) {
        switch (this) {
            case kUnsubscribe:
                return a & (~b);
            case kReset:
                return b;
            default:
                return a | b;
        }
    }
}
