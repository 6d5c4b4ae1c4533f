/*
 * Carries a named event and its Bundle payload across processes as a Parcelable. The Parcel
 * constructor reads the fields in the order writeToParcel writes them: name, data, pid, then
 * packageName.
 */
package com.alibaba.ailabs.ipc.event;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A named event with an optional Bundle payload. publish stamps it with the sender's pid and
 * package before it crosses to other processes.
 */
public class Event implements Parcelable {

    private final String name;
    private final Bundle data;
    /**
     * pid and packageName stay 0 and null until their setters run; unlike name and data, they can
     * change after construction.
     */
    private int pid;
    private String packageName;

    public Event(String name, Bundle data) {
        this.name = name;
        this.data = data;
    }

    protected Event(Parcel in) {
        name = in.readString();
        // Event's class loader lets Parcelable values inside the Bundle be rebuilt in the
        // receiving process.
        data = in.readBundle(Event.class.getClassLoader());
        pid = in.readInt();
        packageName = in.readString();
    }

    public String getName() {
        return name;
    }

    public Bundle getData() {
        return data;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor; changing one side alone misreads every
        // field after the change.
        dest.writeString(name);
        dest.writeBundle(data);
        dest.writeInt(pid);
        dest.writeString(packageName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Event> CREATOR = new Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

    @Override
    public String toString() {
        return "Event{" +
                "name='" + name + '\'' +
                ", pid=" + pid +
                ", packageName='" + packageName + '\'' +
                ", data=" + data +
                '}';
    }
}
