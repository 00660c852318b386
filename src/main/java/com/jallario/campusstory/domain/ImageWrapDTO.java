/*
 * Describes one image by its byte length and type string, and parcels those two values. It is the
 * element type of the wrapper list that Bullshit writes with writeParcelableArray, so this CREATOR
 * is what rebuilds each entry there.
 */
package com.jallario.campusstory.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageWrapDTO implements Parcelable {

    private long ImageByteLength;
    private String ImageType;

    public long getImageByteLength() {
        return ImageByteLength;
    }

    public void setImageByteLength(long imageByteLength) {
        ImageByteLength = imageByteLength;
    }

    public String getImageType() {
        return ImageType;
    }

    public void setImageType(String imageType) {
        ImageType = imageType;
    }

    @Override
    public int describeContents() {
        return 2;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The byte length goes first and the type second. createFromParcel reads them in that same
        // order, so the two methods must change together.
        dest.writeLong(ImageByteLength);
        dest.writeString(ImageType);
    }

    public static final Creator<ImageWrapDTO> CREATOR = new Creator<ImageWrapDTO>() {

        @Override
        public ImageWrapDTO createFromParcel(Parcel source) {
            ImageWrapDTO imageWrapDTO = new ImageWrapDTO();
            imageWrapDTO.setImageByteLength(source.readLong());
            imageWrapDTO.setImageType(source.readString());
            return imageWrapDTO;
        }

        @Override
        public ImageWrapDTO[] newArray(int size) {
            return new ImageWrapDTO[size];
        }
    };
}
