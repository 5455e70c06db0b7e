/*
 * Carries thirteen fields of a lecture source and turns them into a Parcel and back. writeToParcel
 * writes each field in a fixed order, and the Parcel constructor reads them in that same order.
 * CREATOR calls that constructor when the platform rebuilds objects, so the two methods must
 * change together.
 */
package com.zalmeren.eClass.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One source (document, audio, video...) of a lecture. Parcelable, as lists of it go between
 * screens in an Intent (putParcelableArrayList "lectureSources").
 */
public class LectureSource implements Parcelable {
    private String bucket;
    private int id;
    private int latestPage;
    private String m3u8Url;
    private String name;
    private int page;
    private String postfix;
    private String publishurl;
    private int size;
    private String sourceurl;
    private int type;
    private int userId;
    private int order;

    /**
     * Leaves every field at its Java default of null or 0, for callers that fill the object
     * through setters.
     */
    public LectureSource() {
    }

    /**
     * Reads must follow writeToParcel exactly, string and int alike; a field added to one method
     * but not the other moves every later read onto the wrong value.
     */
    protected LectureSource(Parcel in) {
        bucket = in.readString();
        id = in.readInt();
        latestPage = in.readInt();
        m3u8Url = in.readString();
        name = in.readString();
        page = in.readInt();
        postfix = in.readString();
        publishurl = in.readString();
        size = in.readInt();
        sourceurl = in.readString();
        type = in.readInt();
        userId = in.readInt();
        order = in.readInt();
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLatestPage() {
        return latestPage;
    }

    /**
     * Sets latestPage even though its name differs from getLatestPage.
     */
    public void setLastestPage(int latestPage) {
        this.latestPage = latestPage;
    }

    public String getM3u8Url() {
        return m3u8Url;
    }

    public void setM3u8Url(String m3u8Url) {
        this.m3u8Url = m3u8Url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public String getPostfix() {
        return postfix;
    }

    public void setPostfix(String postfix) {
        this.postfix = postfix;
    }

    public String getPublishurl() {
        return publishurl;
    }

    public void setPublishurl(String publishurl) {
        this.publishurl = publishurl;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getSourceurl() {
        return sourceurl;
    }

    public void setSourceurl(String sourceurl) {
        this.sourceurl = sourceurl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * order has a setter but no getter; its value still travels through writeToParcel and the
     * Parcel constructor.
     */
    public void setOrder(int order) {
        this.order = order;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bucket);
        dest.writeInt(id);
        dest.writeInt(latestPage);
        dest.writeString(m3u8Url);
        dest.writeString(name);
        dest.writeInt(page);
        dest.writeString(postfix);
        dest.writeString(publishurl);
        dest.writeInt(size);
        dest.writeString(sourceurl);
        dest.writeInt(type);
        dest.writeInt(userId);
        dest.writeInt(order);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    /**
     * Parcelable types must expose a static CREATOR; createFromParcel delegates to the Parcel
     * constructor, and newArray returns an array of nulls of the requested size.
     */
    public static final Creator<LectureSource> CREATOR = new Creator<LectureSource>() {
        @Override
        public LectureSource createFromParcel(Parcel in) {
            return new LectureSource(in);
        }

        @Override
        public LectureSource[] newArray(int size) {
            return new LectureSource[size];
        }
    };
}
