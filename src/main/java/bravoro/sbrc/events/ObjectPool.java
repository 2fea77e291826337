package bravoro.sbrc.events;

/**
 * A fixed-size stack of free objects. The last object freed is the next one allocated.
 *
 * @param <T> The type of the pooled objects.
 */
final class ObjectPool<T> {
    private final T[] mFree;
    private int mCount = 0;

    /**
     * @param storage Empty array whose length is the most objects the pool keeps.
     */
    ObjectPool(T[] storage) {
        mFree = storage;
    }

    /**
     * Takes a free object out of the pool, or returns null when the pool is empty.
     */
    synchronized T alloc() {
        if (mCount == 0)
            return null;
        T object = mFree[--mCount];
        mFree[mCount] = null;
        return object;
    }

    /**
     * Puts an object back into the pool. It is dropped when the pool is full.
     */
    synchronized void free(T object) {
        if (mCount < mFree.length)
            mFree[mCount++] = object;
    }
}
