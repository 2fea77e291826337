package bravoro.sbrc.client;

/**
 * Reads the calls that the stand-in engine (stubs/native/sbrc.c) received, for the tests. The
 * library is loaded by SbrcClient.
 */
public final class EngineLog {
    private EngineLog() {
    }

    /**
     * @return The calls received since the last read, one line each, or an empty text.
     */
    public static native String takeLines();
}
