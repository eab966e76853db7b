/*
 * Parcelable carrier for a method name, a parameter string and a byte payload, delivered to
 * IHostCallback.callGameProcess across the binder.
 */
package com.tencent.estv.livesdk.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class IPCMessage implements Parcelable {
    public String method;
    public String param;
    public byte[] bytes;

    public IPCMessage(String method, String param, byte[] bytes) {
        this.method = method;
        this.param = param;
        this.bytes = bytes;
    }

    @Override
    public String toString() {
        return "IPCMessage{" +
                "method='" + method + '\'' +
                ", param='" + param + '\'' +
                ", bytes=" + Arrays.toString(bytes) +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must match the Parcel constructor below; writeByteArray records null as length
     * -1, and createByteArray reads it back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(method);
        dest.writeString(param);
        dest.writeByteArray(bytes);
    }

    protected IPCMessage(Parcel in) {
        method = in.readString();
        param = in.readString();
        bytes = in.createByteArray();
    }

    /**
     * Parcelable requires this static CREATOR so the binder layer can rebuild the object on the
     * receiving side.
     */
    public static final Parcelable.Creator<IPCMessage> CREATOR = new Parcelable.Creator<IPCMessage>() {
        @Override
        public IPCMessage createFromParcel(Parcel source) {
            return new IPCMessage(source);
        }

        @Override
        public IPCMessage[] newArray(int size) {
            return new IPCMessage[size];
        }
    };


}
