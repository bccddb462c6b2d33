/*
 * Computes sunrise and sunset in epoch milliseconds for a time and location, using an approximate
 * solar-position formula that takes each event where the sun crosses six degrees below the
 * horizon. Results are stored in the public fields sunrise, sunset and polarState, so callers read
 * them right after computeSunriseSunset. getInstance lazily creates one shared instance, so every
 * caller sees the fields from the latest computation.
 */
package unnamed;

public class SunCalculator {
    /**
     * Minus six degrees in radians (6 × DEG_TO_RAD), the sun altitude at which both events are
     * taken.
     */
    public static final float CIVIL_TWILIGHT_ANGLE = -0.10471976f;
    public static final float DEG_TO_RAD = 0.017453292f;
    public static final float EQUATION_C1 = 0.0334196f;
    public static final float EQUATION_C2 = 0.000349066f;
    public static final float EQUATION_C3 = 5.236E-6f;
    public static final float JULIAN_OFFSET = 9.0E-4f;
    /**
     * Epoch milliseconds of the J2000 reference instant, from which day counts are measured.
     */
    public static final long J2000_MILLIS = 946728000000L;
    public static final float OBLIQUITY = 0.4092797f;

    public static final int POLAR_DAY = 0;

    public static final int POLAR_NIGHT = 1;
    public static SunCalculator instance;
    /**
     * 0 when the time lies between sunrise and sunset or the sun never sets; 1 when it lies
     * outside them or the sun never reaches the angle.
     */
    public int polarState;
    public long sunrise;
    public long sunset;

    public SunCalculator() {
    }

    public static SunCalculator getInstance() {
        if (instance == null) {
            instance = new SunCalculator(0);
        }
        return instance;
    }

    // Computes both event times around the given time for the location and
    // stores whether that time lies between them; -1 marks no event at all.
    public void computeSunriseSunset(long time, double latitude, double longitude) {
        // 8.64E7 is milliseconds per day, so this gives fractional days since J2000.
        float daysSinceJ2000 = (time - J2000_MILLIS) / 8.64E7f;
        float meanAnomalyF = 0.01720197f * daysSinceJ2000 + 6.24006f;
        double meanAnomaly = meanAnomalyF;
        double center = (Math.sin(meanAnomaly) * EQUATION_C1) + meanAnomaly;
        double center2 = (Math.sin(2.0f * meanAnomalyF) * EQUATION_C2) + center;
        // Adds three sine terms to the mean anomaly, then two constant offsets, to reach the
        // ecliptic longitude.
        double eclipticLongitude = (Math.sin(meanAnomalyF * 3.0f) * EQUATION_C3) + center2 + 1.796593063d + Math.PI;
        double longitudeOffset = (-longitude) / 360.0d;
        // Rounds to a whole cycle shifted by longitude, so the transit used is the one nearest the
        // given time; longitude 90 gives an offset of -0.25 day.
        double cycle = Math.round((daysSinceJ2000 - JULIAN_OFFSET) - longitudeOffset) + JULIAN_OFFSET + longitudeOffset;
        double transit = cycle + (Math.sin(meanAnomaly) * 0.0053d);
        double solarTransit = transit + (-0.0069d * Math.sin(2.0d * eclipticLongitude));
        double sinEclipticLongitude = Math.sin(eclipticLongitude);
        double declination = Math.asin(Math.sin(OBLIQUITY) * sinEclipticLongitude);
        double latitudeRad = DEG_TO_RAD * latitude;
        // Cosine of the hour angle at which the sun reaches the twilight angle; a value outside -1
        // to 1 means the sun stays on one side all day.
        double cosHourAngle = (Math.sin(CIVIL_TWILIGHT_ANGLE) - (Math.sin(latitudeRad) * Math.sin(declination))) / (Math.cos(latitudeRad) * Math.cos(declination));
        // At or above 1 the sun never rises to the angle, so there is no event and polarState is
        // POLAR_NIGHT.
        if (cosHourAngle >= 1.0d) {
            this.polarState = 1;
            this.sunrise = -1L;
            this.sunset = -1L;
            return;
        }
        // At or below -1 the sun never drops to the angle, so polarState is POLAR_DAY.
        if (cosHourAngle <= -1.0d) {
            this.polarState = 0;
            this.sunrise = -1L;
            this.sunset = -1L;
            return;
        }
        // Dividing by 2π turns radians into a fraction of a day: acos(0) = π/2 gives 0.25, six
        // hours each side of transit.
        float hourAngle = (float) (Math.acos(cosHourAngle) / 6.283185307179586d);
        long laterOffset = Math.round((solarTransit + hourAngle) * 8.64E7f);
        long earlierOffset = Math.round((solarTransit - hourAngle) * 8.64E7f);
        // sunrise takes the earlier event and sunset the later one.
        this.sunrise = J2000_MILLIS + earlierOffset;
        this.sunset = J2000_MILLIS + laterOffset;
        if (this.sunrise < time && this.sunset > time) {
            this.polarState = 0;
        } else {
            this.polarState = 1;
        }
    }

    public SunCalculator(int i) {
    }
}
