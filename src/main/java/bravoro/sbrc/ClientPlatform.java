package bravoro.sbrc;

/**
 * Immutable metadata for the origin of a client.
 */
public enum ClientPlatform {
    kUnknown,

    /** Apple iOS */
    kIOS,

    /** Google Android */
    kAndroid,

    /** Microsoft Windows Phone */
    kWindowsPhone,

    /** BlackBerry */
    kBlackBerry,

    /** Mozilla Firefox OS */
    kFirefoxOS,

    /** Nokia Symbian OS */
    kSymbian,

    /** Samsung Tizen OS */
    kTizen;

    /**
     * Maps wire integers to platforms. Each value 1 to 7 equals the constant's ordinal. Zero and
     * any other value give kUnknown.
     */
    public static final ClientPlatform valueOf(int value) {
        switch (value) {
        case 1: return kIOS;
        case 2: return kAndroid;
        case 3: return kWindowsPhone;
        case 4: return kBlackBerry;
        case 5: return kFirefoxOS;
        case 6: return kSymbian;
        case 7: return kTizen;
        default: return kUnknown;
        }
    }
}
