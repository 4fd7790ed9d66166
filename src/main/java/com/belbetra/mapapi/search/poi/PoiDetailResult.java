/*
 * Parcelable detail record for a single POI that adds ratings, counts, price, hours, tag and link
 * fields to the inherited ones. The Parcel constructor and writeToParcel move the same fields,
 * inherited address, type, telephone, uid, location, name and errorMsg included, in one fixed
 * order, and CREATOR rebuilds instances through that constructor.
 */
package com.belbetra.mapapi.search.poi;

import android.os.Parcel;
import android.os.Parcelable;

import com.belbetra.mapapi.model.LatLng;

public class PoiDetailResult extends AbsPoiDetailResult implements Parcelable {

    public int commentNum;

    public String detailUrl = "";

    public double environmentRating;

    public int imageNum;

    public double price;

    public String shopHours = "";

    public String tag = "";

    public double tasteRating;

    public int grouponNum;

    public double facilityRating;

    public int favoriteNum;

    public double serviceRating;

    public double hygieneRating;

    public double overallRating;

    public PoiDetailResult() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a field added or moved in one
     * method must be changed at the same spot in the other, or every later value is read from the
     * wrong slot.
     */
    public PoiDetailResult(Parcel in) {
        super();
        address = in.readString();
        commentNum = in.readInt();
        detailUrl = in.readString();
        environmentRating = in.readDouble();
        imageNum = in.readInt();
        price = in.readDouble();
        tag = in.readString();
        tasteRating = in.readDouble();
        type = in.readString();
        telephone = in.readString();
        uid = in.readString();
        // Uses readValue with LatLng's class loader to match the writeValue call on the writing
        // side.
        location = (LatLng) in.readValue(LatLng.class.getClassLoader());
        name = in.readString();
        grouponNum = in.readInt();
        facilityRating = in.readDouble();
        favoriteNum = in.readInt();
        shopHours = in.readString();
        serviceRating = in.readDouble();
        hygieneRating = in.readDouble();
        overallRating = in.readDouble();
        errorMsg = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
        dest.writeInt(commentNum);
        dest.writeString(detailUrl);
        dest.writeDouble(environmentRating);
        dest.writeInt(imageNum);
        dest.writeDouble(price);
        dest.writeString(tag);
        dest.writeDouble(tasteRating);
        dest.writeString(type);
        dest.writeString(telephone);
        dest.writeString(uid);
        dest.writeValue(location);
        dest.writeString(name);
        dest.writeInt(grouponNum);
        dest.writeDouble(facilityRating);
        dest.writeInt(favoriteNum);
        dest.writeString(shopHours);
        dest.writeDouble(serviceRating);
        dest.writeDouble(hygieneRating);
        dest.writeDouble(overallRating);
        dest.writeString(errorMsg);
    }

    /**
     * The Parcelable framework looks up this static CREATOR to rebuild instances and arrays of
     * PoiDetailResult.
     */
    public static final Parcelable.Creator<PoiDetailResult> CREATOR = new Creator<PoiDetailResult>() {
        public PoiDetailResult createFromParcel(Parcel in) {
            return new PoiDetailResult(in);
        }

        public PoiDetailResult[] newArray(int size) {
            return new PoiDetailResult[size];
        }
    };

}
