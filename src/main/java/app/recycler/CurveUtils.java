package app.recycler;

public class CurveUtils {
    /**
     * Takes an interpolated fraction and maps its distance from 1.0 to a curve:
     * twice that distance, capped at 1.0 from a distance of 0.5 on.
     *
     * @param interpolatedRatio a pre-interpolated fraction
     * @return a value from 0.0 to 1.0
     */
    public static float foldedTriangle(float interpolatedRatio) {
        // Folds around 1.0. Ratio 0.75 gives 0.5, 1.0 gives 0, and 0.5, 0 or -1.0 give the cap of
        // 1.0. The sign of the input is dropped first.
        final float distanceToHalf = Math.abs(1 - Math.abs(interpolatedRatio));
        return distanceToHalf >= 0.5f ? 1f : distanceToHalf * 2f;
    }

    /**
     * Same curve, scaled to peak at 0.3.
     */
    public static float foldedTriangleSoft(float interpolatedRatio) {
        return foldedTriangle(interpolatedRatio) * 0.3f;
    }

    /**
     * Same curve, scaled to peak at 0.35.
     */
    public static float foldedTriangleStrong(float interpolatedRatio) {
        return foldedTriangle(interpolatedRatio) * 0.35f;
    }

    // Twice the absolute value, capped at 1.0.
    public static float clampedAbs(float v) {
        final float abs = Math.abs(v);
        return abs >= 0.5f ? 1f : abs * 2f;
    }

    public static float clampedAbsValue(float v) {
        final float abs = clampedAbs(v);
        return abs;
    }
}
