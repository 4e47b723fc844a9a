/*
 * Enumerates visibility obstructions, each carrying a display label, and maps two-letter codes to
 * them through fromCode.
 */
package weather.forecast;

public enum Obstruction {
    None(""),

    Mist("Mist"), // BR
    Precipitation("Precipitation"), // PP
    RiskFog("Risk of fog"), // RF
    FogBanks("Fog banks"), // BF
    Fog("Fog"), // FG
    IceFog("Ice fog"), // IF
    DriftingSnow("Drifting snow"), // DS
    BlowingSnow("Blowing snow"), // BS
    Haze("Haze"), // HZ
    Smoke("Smoke"), // FU
    BlowingDust("Blowing dust"), // BD
    ;

    /**
     * Display text set from each constant's constructor argument.
     */
    public final String label;

    Obstruction(String label) {
        this.label = label;
    }

    /**
     * Maps a two-letter code to its constant, and any unrecognized code falls through to None. A
     * null code throws NullPointerException, because switching on a null String does.
     */
    public static Obstruction fromCode(String code) {
        switch (code) {
            case "BR":
                return Mist;
            case "BD":
                return BlowingDust;
            case "BS":
                return BlowingSnow;
            case "DS":
                return DriftingSnow;
            case "FG":
                return Fog;
            case "IF":
                return IceFog;
            case "PP":
                return Precipitation;
            case "HZ":
                return Haze;
            case "BF":
                return FogBanks;
            case "RF":
                return RiskFog;
            case "FU":
                return Smoke;
            case "":
            default:
                return None;
        }
    }
}
