package bravoro.sbrc;

import java.util.Arrays;

/**
 * Stores the virtual device's orientation and input types.
 * The order of interaction types follows the modules' positions.
 * The product of rows and columns must be between 1 and 4.
 */
public final class UserInterfaceMode {

    public static enum InteractionType {
        kStandard((byte) 0),
        kJoystick((byte) 1);

        /**
         * This byte is what is sent to the service for each module slot.
         */
        public final byte value;

        private InteractionType(byte value) {
            this.value = value;
        }

        public static final InteractionType valueOf(byte value) {
            switch(value) {
                case 0:
                    return kStandard;
                case 1:
                    return kJoystick;
                default:
                    return null;
            }
        }
    }

    public final InteractionType[] interactionTypes;
    public final byte rows;
    public final byte columns;
    public final boolean isLandscape;

    /**
     * Creates a <code>UserInterfaceMode</code> object with specified modes, rows and columns.
     * @param modes the interaction types of modules
     * @param rows the number of rows
     * @param columns the number of columns
     * @param isLandscape true if is landscape, false if is portrait.
     */
    public UserInterfaceMode(InteractionType[] modes, int rows, int columns, boolean isLandscape) {
        // The product is limited to 1..4 because exactly four type slots exist.
        int c = rows * columns;
        if (c < 1)
            throw new IllegalArgumentException("Unsatisfied constraint: 1 <= rows * columns");
        if (c > 4)
            throw new IllegalArgumentException("Unsatisfied constraint: rows * columns <= 4");
        // copyOf truncates longer arrays and pads shorter ones to four. The null padding becomes
        // kStandard, so 2 modes leave slots 2 and 3 as kStandard. Later changes to the caller's
        // array do not affect this copy.
        interactionTypes = Arrays.copyOf(modes, 4);
        for (int i = 0; i < 4; ++i) {
            if (interactionTypes[i] == null)
                interactionTypes[i] = InteractionType.kStandard;
        }
        this.rows = (byte) rows;
        this.columns = (byte) columns;
        this.isLandscape = isLandscape;
    }

    /**
     * This constructor checks no ranges. An unknown byte yields a null slot, because valueOf
     * returns null.
     */
    public UserInterfaceMode(byte mode0, byte mode1, byte mode2, byte mode3,
                             byte rows, byte columns, boolean isLandscape) {
        interactionTypes = new InteractionType[] {
                InteractionType.valueOf(mode0),
                InteractionType.valueOf(mode1),
                InteractionType.valueOf(mode2),
                InteractionType.valueOf(mode3)
        };
        this.rows = rows;
        this.columns = columns;
        this.isLandscape = isLandscape;
    }

}
