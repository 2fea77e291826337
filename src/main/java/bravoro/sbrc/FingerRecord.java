package bravoro.sbrc;

import java.util.UUID;

/**
 * One finger of one device. Two records of the same device and finger are equal.
 */
final class FingerRecord {
    final UUID deviceId;
    final int fingerId;

    FingerRecord(UUID deviceId, int fingerId) {
        this.deviceId = deviceId;
        this.fingerId = fingerId;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FingerRecord))
            return false;
        FingerRecord other = (FingerRecord) o;
        return fingerId == other.fingerId && deviceId.equals(other.deviceId);
    }

    @Override
    public int hashCode() {
        return deviceId.hashCode() * 31 + fingerId;
    }
}
