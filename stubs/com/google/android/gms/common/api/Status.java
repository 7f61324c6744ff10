/* Stand-in for Play Services' Status: a status code that can travel in an Intent. */
package com.google.android.gms.common.api;

import android.os.Parcel;
import android.os.Parcelable;

public final class Status implements Parcelable {
    public static final Creator<Status> CREATOR = new Creator<Status>() {
        @Override
        public Status createFromParcel(Parcel in) {
            return new Status(in.readInt());
        }

        @Override
        public Status[] newArray(int size) {
            return new Status[size];
        }
    };

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Only the code is parcelled, whereas the real Status also carries a message and a
        // resolution PendingIntent.
        out.writeInt(statusCode);
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + "}";
    }
}
