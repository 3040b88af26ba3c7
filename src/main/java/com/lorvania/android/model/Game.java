/*
 * Holds one game's catalogue data, with plain getters and setters, and can pass through a Parcel
 * and be sorted. writeToParcel and the Parcel constructor must write and read the same fields in
 * the same order. Only the fields from id through packageName take part; lastUsedServer,
 * lastUsedChar, order and selected are left out. compareTo orders games by their order value,
 * highest first.
 */
package com.lorvania.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Game implements Parcelable, Comparable<Game> {

    private String id;
    private String name;
    private String iconUrl;
    private String[] genres;
    private int totalPlayers;
    private int totalComments;
    private String desc;
    private String shortDesc;
    private String coverSm;
    private String coverLg;
    private String installUrl;
    private String landingPage;
    private String fanpage;
    private String forum;
    private String packageName;
    /**
     * These four fields are not written to the Parcel, so a copy rebuilt from a Parcel has null
     * strings, order 0 and selected false.
     */
    private String lastUsedServer;
    private String lastUsedChar;
    private int order;

    private boolean selected;

    public Game() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side without
     * the other shifts every later value into the wrong field.
     */
    public Game(Parcel parcel) {
        id = parcel.readString();
        name = parcel.readString();
        iconUrl = parcel.readString();
        // Pairs with writeStringArray; a null genres array comes back as null, not as an empty
        // array.
        genres = parcel.createStringArray();
        totalPlayers = parcel.readInt();
        totalComments = parcel.readInt();
        desc = parcel.readString();
        shortDesc = parcel.readString();
        coverSm = parcel.readString();
        coverLg = parcel.readString();
        installUrl = parcel.readString();
        landingPage = parcel.readString();
        fanpage = parcel.readString();
        forum = parcel.readString();
        packageName = parcel.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeString(iconUrl);
        parcel.writeStringArray(genres);
        parcel.writeInt(totalPlayers);
        parcel.writeInt(totalComments);
        parcel.writeString(desc);
        parcel.writeString(shortDesc);
        parcel.writeString(coverSm);
        parcel.writeString(coverLg);
        parcel.writeString(installUrl);
        parcel.writeString(landingPage);
        parcel.writeString(fanpage);
        parcel.writeString(forum);
        parcel.writeString(packageName);
    }

    /**
     * Rebuilds a Game through the Parcel constructor; newArray gives an array of nulls of the
     * requested size.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator<Game>() {

        @Override
        public Game createFromParcel(Parcel p) {
            return new Game(p);
        }

        @Override
        public Game[] newArray(int i) {
            return new Game[i];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String[] getGenres() {
        return genres;
    }

    public void setGenres(String[] genres) {
        this.genres = genres;
    }

    public int getTotalPlayers() {
        return totalPlayers;
    }

    public void setTotalPlayers(int totalPlayers) {
        this.totalPlayers = totalPlayers;
    }

    public int getTotalComments() {
        return totalComments;
    }

    public void setTotalComments(int totalComments) {
        this.totalComments = totalComments;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getShortDesc() {
        return shortDesc;
    }

    public void setShortDesc(String shortDesc) {
        this.shortDesc = shortDesc;
    }

    public String getCoverSm() {
        return coverSm;
    }

    public void setCoverSm(String coverSm) {
        this.coverSm = coverSm;
    }

    public String getCoverLg() {
        return coverLg;
    }

    public void setCoverLg(String coverLg) {
        this.coverLg = coverLg;
    }

    public String getInstallUrl() {
        return installUrl;
    }

    public void setInstallUrl(String installUrl) {
        this.installUrl = installUrl;
    }

    public String getLandingPage() {
        return landingPage;
    }

    public void setLandingPage(String landingPage) {
        this.landingPage = landingPage;
    }

    public String getFanpage() {
        return fanpage;
    }

    public void setFanpage(String fanpage) {
        this.fanpage = fanpage;
    }

    public String getForum() {
        return forum;
    }

    public void setForum(String forum) {
        this.forum = forum;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getLastUsedServer() {
        return lastUsedServer;
    }

    public void setLastUsedServer(String lastUsedServer) {
        this.lastUsedServer = lastUsedServer;
    }

    public String getLastUsedChar() {
        return lastUsedChar;
    }

    public void setLastUsedChar(String lastUsedChar) {
        this.lastUsedChar = lastUsedChar;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    @Override
    public int compareTo(Game another) {
        // Subtracts this order from the other's, so a higher order sorts first: orders 1, 3 and 2
        // sort as 3, 2, 1. The result holds while the difference fits in an int.
        return another.getOrder() - order;
    }
}
