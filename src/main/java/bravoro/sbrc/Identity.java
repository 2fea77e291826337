/*
 * Immutable identity of a remote device and its user, passed between processes as a Parcelable.
 * writeToParcel writes the device UUID halves, then the user UUID halves, then the nickname.
 * CREATOR reads them back in that same order and feeds them to the long-based constructor.
 */
package bravoro.sbrc;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

/**
 * A client device's immutable identity profile.
 */
public class Identity implements Parcelable {
    /**
     * Device UUID of the remote device.
     */
    public final UUID deviceId;

    /**
     * User UUID of remote user.
     */
    public final UUID userId;

    /**
     * Nickname of the remote user.
     */
    public final String nickname;

    public Identity(UUID deviceId, UUID userId, String nickname) {
        this.deviceId = deviceId;
        this.userId = userId;
        this.nickname = nickname;
    }

    /**
     * Rebuilds both UUIDs from their most and least significant halves, the form they take in the
     * parcel.
     */
    public Identity(long deviceIdHi, long deviceIdLo, long userIdHi, long userIdLo, String nickname) {
        this.deviceId = new UUID(deviceIdHi, deviceIdLo);
        this.userId = new UUID(userIdHi, userIdLo);
        this.nickname = nickname;
    }

    @Override
    public String toString() {
        return "Identity[deviceId=" + deviceId + ", userId=" + userId + ", nickname=" + nickname + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Both UUIDs must be non-null because their bits are read directly, and this write order
        // must stay in step with createFromParcel.
        out.writeLong(deviceId.getMostSignificantBits());
        out.writeLong(deviceId.getLeastSignificantBits());
        out.writeLong(userId.getMostSignificantBits());
        out.writeLong(userId.getLeastSignificantBits());
        out.writeString(nickname);
    }

    public static final Parcelable.Creator<Identity> CREATOR = new Parcelable.Creator<Identity>() {
        @Override
        public Identity createFromParcel(Parcel in) {
            long devIdHi = in.readLong();
            long devIdLo = in.readLong();
            long usrIdHi = in.readLong();
            long usrIdLo = in.readLong();
            String name = in.readString();
            // A nickname written as null reads back as null.
            return new Identity(devIdHi, devIdLo, usrIdHi, usrIdLo, name);
        }

        @Override
        public Identity[] newArray(int size) {
            return new Identity[size];
        }

    };
}
