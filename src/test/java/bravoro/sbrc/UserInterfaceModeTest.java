/*
 * Checks UserInterfaceMode's limit on the number of cells, how it pads interaction types, and its
 * byte form, plus how SubscriptionAction combines event bitsets.
 */
package bravoro.sbrc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import bravoro.sbrc.UserInterfaceMode.InteractionType;

import org.junit.Test;

public class UserInterfaceModeTest {
    @Test
    public void cellsOutsideOneToFourThrow() {
        // A 0x3 grid has 0 cells and a 1x5 grid has 5, both outside one to four.
        for (int[] grid : new int[][]{{0, 3}, {1, 5}}) {
            try {
                new UserInterfaceMode(new InteractionType[0], grid[0], grid[1], false);
                // fail throws AssertionError, which the catch does not take, so a constructor that
                // accepts either grid fails the test.
                fail(grid[0] + "x" + grid[1]);
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void fewerTypesArePaddedWithStandard() {
        UserInterfaceMode mode = new UserInterfaceMode(
                new InteractionType[]{InteractionType.kJoystick}, 2, 1, true);
        // The array holds four types even for a 2x1 grid.
        assertArrayEquals(new InteractionType[]{InteractionType.kJoystick, InteractionType.kStandard,
                InteractionType.kStandard, InteractionType.kStandard}, mode.interactionTypes);
    }

    @Test
    public void byteFormMapsAnUnknownTypeToNull() {
        // The first four bytes are the cells' types, followed by rows, columns and orientation; 1
        // is expected to read as kJoystick and 7 as no type.
        UserInterfaceMode mode = new UserInterfaceMode((byte) 1, (byte) 7, (byte) 0, (byte) 0,
                (byte) 2, (byte) 2, false);
        assertEquals(InteractionType.kJoystick, mode.interactionTypes[0]);
        assertNull(mode.interactionTypes[1]);
    }

    @Test
    public void subscriptionActionsApplyToTheBitset() {
        // kUnsubscribe clears the given bits (1100 without 0100 is 1000), kSubscribe adds them
        // (1100 with 0010 is 1110), and kReset replaces the whole set with them.
        assertEquals(0b1000, SubscriptionAction.kUnsubscribe.apply(0b1100, 0b0100));
        assertEquals(0b1110, SubscriptionAction.kSubscribe.apply(0b1100, 0b0010));
        assertEquals(0b0100, SubscriptionAction.kReset.apply(0b1100, 0b0100));
        assertEquals(SubscriptionAction.kSubscribe, SubscriptionAction.valueOf(9));
    }
}
