// Stand-in for the RongCloud IM SDK (not served by any registry): who asks the customer service.
package io.rong.imlib.cs.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;

public class CSCustomServiceInfo implements Parcelable {
    private String province;
    private String city;
    private String name;
    private String referrer;

    private CSCustomServiceInfo() {
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getName() {
        return name;
    }

    public String getReferrer() {
        return referrer;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only these four fields are parcelled, in this order, and createFromParcel reads them back in
     * the same order; the SDK's class carries and parcels many more profile fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, province);
        ParcelUtils.writeToParcel(dest, city);
        ParcelUtils.writeToParcel(dest, name);
        ParcelUtils.writeToParcel(dest, referrer);
    }

    public static final Creator<CSCustomServiceInfo> CREATOR = new Creator<CSCustomServiceInfo>() {
        @Override
        public CSCustomServiceInfo createFromParcel(Parcel in) {
            CSCustomServiceInfo info = new CSCustomServiceInfo();
            info.province = ParcelUtils.readFromParcel(in);
            info.city = ParcelUtils.readFromParcel(in);
            info.name = ParcelUtils.readFromParcel(in);
            info.referrer = ParcelUtils.readFromParcel(in);
            return info;
        }

        @Override
        public CSCustomServiceInfo[] newArray(int size) {
            return new CSCustomServiceInfo[size];
        }
    };

    public static class Builder {
        private final CSCustomServiceInfo info = new CSCustomServiceInfo();

        public Builder province(String province) {
            info.province = province;
            return this;
        }

        public Builder city(String city) {
            info.city = city;
            return this;
        }

        public Builder name(String name) {
            info.name = name;
            return this;
        }

        public Builder referrer(String referrer) {
            info.referrer = referrer;
            return this;
        }

        public CSCustomServiceInfo build() {
            return info;
        }
    }
}
