/*
 * Checks ObjectPool's reuse order and capacity, the event pools behind alloc and recycle, and that
 * clone copies every public instance field of each event type.
 */
package bravoro.sbrc.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import bravoro.sbrc.Event;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.IdentityHashMap;
import java.util.UUID;

import org.junit.Test;

public class EventPoolTest {
    @Test
    public void poolGivesBackTheLastFreedAndKeepsAtMostItsLength() {
        // With capacity 2, a third free is expected to be dropped, and alloc returns the most
        // recently freed object first.
        ObjectPool<String> pool = new ObjectPool<String>(new String[2]);
        assertNull(pool.alloc());
        String a = new String("a"), b = new String("b"), c = new String("c");
        pool.free(a);
        pool.free(b);
        pool.free(c);
        // c was dropped because the pool was full, so b comes back and then a.
        assertSame(b, pool.alloc());
        assertSame(a, pool.alloc());
        assertNull(pool.alloc());
    }

    @Test
    public void recycledEventIsTheNextAllocatedAndAnEmptyPoolStillGivesOne() {
        TapEvent event = TapEvent.alloc();
        event.recycle();
        assertSame(event, TapEvent.alloc());
        // The tap pool keeps 8 events at most, so some of these 9 are new.
        IdentityHashMap<TapEvent, Boolean> seen = new IdentityHashMap<TapEvent, Boolean>();
        for (int i = 0; i < 9; ++i) {
            TapEvent next = TapEvent.alloc();
            assertNotNull(next);
            // IdentityHashMap.put returns null only for a key not yet present by identity, so all
            // nine must be distinct objects, whether pooled or new.
            assertNull(seen.put(next, true));
        }
    }

    @Test
    public void cloneCopiesEveryField() throws Exception {
        Event[] events = {TapEvent.alloc(), PanEvent.alloc(), ShakeEvent.alloc(), SwipeEvent.alloc(),
                EdgeSwipeEvent.alloc(), AccelerometerEvent.alloc(), MotionEvent.alloc(),
                LongPressEvent.alloc(), TransformEvent.alloc()};
        for (Event event : events) {
            int n = 1;
            // Gives each public instance field a distinct value by type, with n counting from 1:
            // UUID(n, n), PanState n mod 4, Edge 1 shifted by n mod 4, n + 0.5 for a float, n as a
            // byte, and otherwise n as an Integer, which Field.set unboxes and widens for an int
            // or long field. For example, a float third field gets 3.5.
            for (Field field : event.getClass().getFields()) {
                if (Modifier.isStatic(field.getModifiers()))
                    continue;
                Class<?> type = field.getType();
                Object value = type == UUID.class ? new UUID(n, n)
                        : type == PanState.class ? PanState.valueOf(n % 4)
                        : type == Edge.class ? Edge.valueOf(1 << (n % 4))
                        : type == float.class ? (Object) (n + 0.5f)
                        : type == byte.class ? (Object) (byte) n : (Object) n;
                field.set(event, value);
                ++n;
            }
            // The copy must be of the same class and equal in every field; static fields are
            // included in the comparison.
            Event copy = event.clone();
            assertEquals(event.getClass(), copy.getClass());
            for (Field field : event.getClass().getFields())
                assertEquals(event + " " + field.getName(), field.get(event), field.get(copy));
        }
    }
}
