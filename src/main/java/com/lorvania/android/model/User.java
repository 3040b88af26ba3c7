/*
 * Holds a user's profile fields and moves them between Android components as a Parcelable:
 * writeToParcel writes the thirteen fields in a fixed order, and the Parcel constructor, reached
 * through CREATOR, reads them back in that same order into a new object.
 */
package com.lorvania.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user: the signed-in profile or a row of the top rich list. Parcelable, so the profile tabs
 * can receive it as an argument. isActivated is 1 when the email is verified; position is the
 * 1-based rank in the top rich list.
 */
public class User implements Parcelable {

    private String userId;
    private String userName;
    private String displayName;
    private String avatar;
    private String email;
    private String phone;
    private String birthday;
    private String address;
    private String status;
    private int gxu;
    private long timestamp;
    private int position;
    private int isActivated;

    /**
     * The no-argument constructor leaves strings null and numbers 0, so an unset isActivated reads
     * as 0 and an unset position as 0, which is below the 1-based range of a real rank.
     */
    public User() {

    }

    /**
     * Reads fields in the exact order that writeToParcel writes them.
     */
    public User(Parcel parcel) {
        userId = parcel.readString();
        userName = parcel.readString();
        displayName = parcel.readString();
        avatar = parcel.readString();
        email = parcel.readString();
        phone = parcel.readString();
        birthday = parcel.readString();
        address = parcel.readString();
        // The nine strings come first, then gxu, timestamp, position and isActivated; a read that
        // used a different type or slot, such as readInt where writeLong wrote timestamp, would
        // misread the values after it.
        status = parcel.readString();
        gxu = parcel.readInt();
        timestamp = parcel.readLong();
        position = parcel.readInt();
        isActivated = parcel.readInt();
    }

    @Override
    public int describeContents() {
        // Returning 0 tells Android the parcel holds no file descriptors, which fits since every
        // field is a string or a number.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Parcel.writeString accepts null, so unset string fields survive the round trip as null.
        parcel.writeString(userId);
        parcel.writeString(userName);
        parcel.writeString(displayName);
        parcel.writeString(avatar);
        parcel.writeString(email);
        parcel.writeString(phone);
        parcel.writeString(birthday);
        parcel.writeString(address);
        // Adding a field means writing it here and reading it in the Parcel constructor at the
        // same position, or the reads will disagree with the writes.
        parcel.writeString(status);
        parcel.writeInt(gxu);
        parcel.writeLong(timestamp);
        parcel.writeInt(position);
        parcel.writeInt(isActivated);
    }

    /**
     * Android requires this static CREATOR to rebuild User from a parcel.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator<User>() {

        @Override
        public User createFromParcel(Parcel p) {
            return new User(p);
        }

        @Override
        public User[] newArray(int i) {
            // The new array holds i null slots for the caller to fill.
            return new User[i];
        }
    };

    /**
     * userId has a setter but no getter in this class.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getGxu() {
        return gxu;
    }

    public void setGxu(int gxu) {
        this.gxu = gxu;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getIsActivated() {
        return isActivated;
    }

    public void setIsActivated(int isActivated) {
        this.isActivated = isActivated;
    }
}
