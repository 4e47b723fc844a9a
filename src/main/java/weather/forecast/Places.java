/*
 * Groups Place, an immutable record of a named location with a code, a region and coordinates; the
 * constructor's admin argument is stored as region.
 */
package weather.forecast;

public final class Places {
    public static final class Place {
        public final String name;
        public final String code;
        public final String region;
        public final double latitude;
        public final double longitude;

        public Place(String name, String code, String admin, double latitude, double longitude) {
            this.name = name;
            this.code = code;
            this.region = admin;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }
}
