/*
 * Holds the summary fields of one edition and converts them both ways, to and from JSON and an
 * Android Parcel. The JSON constructor and toJson use the same keys, so a stub written by toJson
 * reads back with the same fields.
 */
package com.sollario.readersdk.components.objects;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Summary of one edition (issue) of a publication, as listed by the editions feed. It travels
 * between screens as a Parcelable and is saved with the downloaded editions as JSON.
 */
public class EditionStub implements Parcelable {

    public String mEditionGuid;
    public String mPubGuid;
    public String mPubName;
    public String mName;
    public String mDate;
    public boolean mIsEncrypted;

    public EditionStub() {
    }

    /** One entry of the editions feed, or of the saved editions file. */
    public EditionStub(JSONObject json) {
        // A missing key leaves the field null, and a missing "encrypted" means false.
        mEditionGuid = json.optString("editionGuid", null);
        mPubGuid = json.optString("pubGuid", null);
        mPubName = json.optString("pubName", null);
        mName = json.optString("name", null);
        mDate = json.optString("date", null);
        mIsEncrypted = json.optBoolean("encrypted", false);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // Android's JSONObject.put removes the key for a null value, so null fields are left out
        // and read back as null.
        json.put("editionGuid", mEditionGuid);
        json.put("pubGuid", mPubGuid);
        json.put("pubName", mPubName);
        json.put("name", mName);
        json.put("date", mDate);
        json.put("encrypted", mIsEncrypted);
        return json;
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them, so adding a field means
     * changing both.
     */
    protected EditionStub(Parcel in) {
        mEditionGuid = in.readString();
        mPubGuid = in.readString();
        mPubName = in.readString();
        mName = in.readString();
        mDate = in.readString();
        mIsEncrypted = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mEditionGuid);
        dest.writeString(mPubGuid);
        dest.writeString(mPubName);
        dest.writeString(mName);
        dest.writeString(mDate);
        // The boolean travels as one byte, 1 for true and 0 for false, matching the != 0 test on
        // reading.
        dest.writeByte((byte) (mIsEncrypted ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EditionStub> CREATOR = new Creator<EditionStub>() {
        @Override
        public EditionStub createFromParcel(Parcel in) {
            return new EditionStub(in);
        }

        @Override
        public EditionStub[] newArray(int size) {
            return new EditionStub[size];
        }
    };
}
