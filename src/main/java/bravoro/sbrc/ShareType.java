/*
 * Lists the kinds of share, each with an int code; ShareRequest sends this code to the service,
 * and valueOf maps a code back to its kind.
 */
package bravoro.sbrc;

public enum ShareType {
	kText(1),
    kImage(2),
    kHtmlImage(3);

    public final int value;
    private ShareType(int value) {
        this.value = value;
    }

    public static final ShareType valueOf(int value) {
        switch (value) {
            case 1:
                return kText;
            case 2:
                return kImage;
            case 3:
                return kHtmlImage;
            // Any code other than 1, 2 or 3 gives null.
            default:
                return null;
        }
    }
}
