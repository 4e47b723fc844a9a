/*
 * Holds an immutable latitude, longitude and altitude and passes it between components as a
 * Parcelable. The three values travel inside one Bundle under fixed keys, so writeToParcel and the
 * parcel constructor must use the same key names. equals and hashCode work from the same three
 * fields.
 */
package elrivik.geo;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class GeoPoint implements Parcelable {
    public static final Creator CREATOR = new Creator() {
        public final GeoPoint createFromParcel(Parcel source) {
            return new GeoPoint(source);
        }

        public final GeoPoint[] newArray(int size) {
            return new GeoPoint[size];
        }
    };
    public final double latitude;
    public final double longitude;
    public final double altitude;

    public GeoPoint(double latitude, double longitude, double altitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    public GeoPoint(Parcel parcel) {
        // A key that is absent from the Bundle reads as 0.0, the Bundle default.
        final Bundle bundle = parcel.readBundle(this.getClass().getClassLoader());

        latitude = bundle.getDouble("latitude");
        longitude = bundle.getDouble("longitude");
        altitude = bundle.getDouble("altitude");
    }

    /**
     * NaN fails because every comparison with NaN is false, and both infinities fail because their
     * absolute value is not below Double.MAX_VALUE.
     */
    private static boolean isFinite(double value) {
        return Math.abs(value) < Double.MAX_VALUE;
    }

    public final boolean isValid() {
        return isFinite(altitude) && isFinite(latitude) && isFinite(longitude);
    }

    public int describeContents() {
        return 0;
    }

    public boolean equals(Object other) {
        // isInstance also accepts subclasses of GeoPoint.
        if (GeoPoint.class.isInstance(other)) {
            final GeoPoint o = (GeoPoint) other;
            // Two points whose six values are all NaN count as equal, since == alone is false for
            // NaN.
            boolean nan = Double.isNaN(altitude) && Double.isNaN(o.altitude)
                    && Double.isNaN(latitude) && Double.isNaN(o.latitude)
                    && Double.isNaN(longitude) && Double.isNaN(o.longitude);

            // == counts 0.0 and -0.0 as equal.
            boolean eq = o.altitude == altitude &&
                    o.latitude == latitude &&
                    o.longitude == longitude;

            return nan ? true : eq;
        } else {
            // For null or any other type, Object.equals compares identity and so returns false.
            return super.equals(other);
        }
    }

    public int hashCode() {
        // Hashes the same three fields that equals compares. Adding 0.0 turns -0.0 into 0.0,
        // which equals treats as the same.
        return Arrays.hashCode(new double[]{latitude + 0.0, longitude + 0.0, altitude + 0.0});
    }

    public void writeToParcel(Parcel dest, int flags) {
        final Bundle bundle = new Bundle();
        bundle.putDouble("latitude", latitude);
        bundle.putDouble("longitude", longitude);
        bundle.putDouble("altitude", altitude);

        dest.writeBundle(bundle);
    }
}
