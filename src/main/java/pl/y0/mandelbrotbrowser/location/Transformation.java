package pl.y0.mandelbrotbrowser.location;

import java.util.Locale;

import pl.y0.mandelbrotbrowser.compute.LongDouble;

/**
 * Affine map x' = a*x + b*y + e, y' = c*x + d*y + f. The 2x2 part is a, b / c, d and the offset is
 * e, f. xt and yt hold the result of the last applyTo or applyReverseTo call.
 */
public class Transformation {
    public double a, b, c, d, e, f;
    public double xt, yt;

    public static final double STRETCH_LIMIT = 100.0;

    public double zoom, stretchFactor, stretchAngle, rotationAngle;  // Outputs of normalize()

    public Transformation() {
        // The constructor starts from the identity. xt and yt keep Java's default of 0.
        a = 1.0f; b = 0.0f; c = 0.0f; d = 1.0f; e = 0.0f; f = 0.0f;
    }

    public Transformation(Transformation t) {
        a = t.a; b = t.b; c = t.c; d = t.d; e = t.e; f = t.f;
        xt = t.xt; yt = t.yt;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "[%.3f, %.3f | %.3f %.3f] + [%.3f, %.3f]",
                a, b, c, d, e, f);
    }
    public String unparse() {
        // This call changes a, b, c and d, dividing them by zoom.
        normalize();
        return String.format(Locale.US, "ra=%.3f sa=%.3f sf=%.3f", rotationAngle, stretchAngle, stretchFactor);
    }

    // Functions for drawing
    public void applyTo(double x, double y) {
        xt = a*x + b*y + e;
        yt = c*x + d*y + f;
    }
    public void applyTo(float[] coords) {
        for (int i = 0; i < coords.length; i += 2) {
            applyTo((double) coords[i], (double) coords[i+1]);
            coords[i] = (float) xt;
            coords[i+1] = (float) yt;
        }
    }

    public void applyReverseTo(double x0, double y0) {  // Revert the current transformation
        // If det is zero the matrix cannot be inverted, and xt and yt come out as infinity or NaN.
        double det = a*d - b*c;
        x0 -= e;
        y0 -= f;
        xt = (x0 * d - y0 * b) / det;
        yt = (y0 * a - x0 * c) / det;
    }
    public void applyReverseTo(float[] coords) {
        for (int i = 0; i < coords.length; i += 2) {
            applyReverseTo((double) coords[i], (double) coords[i+1]);
            coords[i] = (float) xt;
            coords[i+1] = (float) yt;
        }
    }

    // Functions for manipulating the view
    public void reset() {
        a = 1.0f; b = 0.0f; c = 0.0f; d = 1.0f; e = 0.0f; f = 0.0f;
    }
    public void resetDrag() {
        e = 0.0f; f = 0.0f;
    }

    public boolean isIdentity() {
        return a == 1 && b == 0 && c == 0 && d == 1 && e == 0 && f == 0;
    }

    public boolean isEqual(Transformation other) {
        return a == other.a && b == other.b && c == other.c && d == other.d
                && e == other.e && f == other.f;
    }

    public void applyTransformation(Transformation add) {
        // Change this transformation by "adding" add afterwards
        double na00 = add.a * a + add.b * c,
                na01 = add.a * b + add.b * d,
                na10 = add.c * a + add.d * c,
                na11 = add.c * b + add.d * d;

        a = na00; b = na01; c = na10; d = na11;
        // The old offset is sent through add, linear part and offset both, so the result matches
        // running this transformation first and add second.
        add.applyTo(e, f);
        e = add.xt;
        f = add.yt;
    }

    public void preApplyTransformation(Transformation before) {
        // Change this transformation by applying before first
        double na00 = a * before.a + b * before.c,
                na01 = a * before.b + b * before.d,
                na10 = before.a * c + before.c * d,
                na11 = c * before.b + d * before.d;

        // The new offset is this(before.e, before.f), taken before a, b, c, d change, which is the
        // composition this∘before.
        applyTo(before.e, before.f);
        a = na00; b = na01; c = na10; d = na11;
        e = xt;
        f = yt;
    }

    public void setCenter(double x, double y) {
        // Set the center of this transformation (in terms of a center, the same as e/f for
        // a simple scroll)
        applyTo(x, y);
        // The offset is chosen so that (x, y) maps onto itself. For example, a = d = 2 and center
        // (1, 1) gives e = f = -1.
        e = x - xt;
        f = y - yt;
    }

    private double computeAngle(double s, double c) {
        double r = Math.acos(c) / Math.PI * 180.0;
        if (s < 0) r *= -1.0;
        return r;
    }

    public void normalize() {
        // Express this transformation in terms of:
        // - a rotation angle;
        // - a zoom factor;
        // - a stretch;
        //   - a stretch angle, and
        //   - a stretch factor.
        // Will modify this transformation.

        double normalizer = Math.max(0.0, Math.min(1.0, Math.pow(d + a, 2) / (Math.pow(b - c, 2) + Math.pow(d + a, 2))));
        double cos = Math.pow(normalizer, 0.5);

        double sin = Math.pow(1 - normalizer, 0.5);

        // From here we test the four possible sign combinations for sin and cos, and keep the rotation
        // with a positive diagonal whose result has the smallest difference between the off-diagonal entries.

        double minDiff = 1e300, r1 = 0, r2 = 0, r3 = 0;
        for (int i = 0; i < 4; i++) {
            double s1 = sin * (i < 2 ? 1 : -1);
            double c1 = cos * (i % 2 == 1 ? 1 : -1);
            double m00new = c1 * a - s1 * c,
                    m01new = c1 * b - s1 * d,
                    m10new = s1 * a + c1 * c,
                    m11new = s1 * b + c1 * d;
            double diff = Math.abs(m01new - m10new);
            // Of the rotations kept, only those leaving both diagonal entries positive are used.
            // If none qualify, r1, r2 and r3 stay 0 and rotationAngle keeps its previous value.
            if (m00new > 0 && m11new > 0 && diff < minDiff) {
                minDiff = diff;
                r1 = m11new;
                r2 = m01new;
                r3 = m00new;
                rotationAngle = -(computeAngle(s1, c1));
                // The angle is kept in (-180, 180] by mapping -180 to 180.
                if (rotationAngle == -180) rotationAngle = 180.0;
            }
        }

        // The off-diagonal part is under 0.1% of the smaller diagonal entry, so it is treated as
        // zero.
        if (Math.abs(r2) < Math.min(r1, r3) * 0.001) {
            // This is a pure-stretch matrix.
            zoom = Math.min(r1, r3);
            stretchFactor = Math.max(r1, r3) / zoom;
            // If r3 is larger, the stretch lies along x (angle 0). Otherwise it lies along y.
            if (r3 / r1 > 1.0) stretchAngle = 0;
            else stretchAngle = 90.0;

        } else if (Math.abs(r1 - r3) / r3 < 0.001) {
            // Equal diagonal entries: the stretch is along a diagonal
            stretchAngle = r2 > 0 ? 45 : -45;
            stretchFactor = (((r2 > 0 ? 0.5 : -0.5) * r1 + 0.5 * r2) / ((r2 > 0 ? 0.5 : -0.5) * r1 - 0.5 * r2));
            zoom = r3 / (0.5 + 0.5 * stretchFactor);

        } else {
            // This is the fun case:
            // Use the quadratic equation to compute zoom and stretchFactor

            double sum = r1 + r3;
            // This sets up a quadratic in t = cos² of the stretch angle. a2 is the leading
            // coefficient, b is the linear coefficient, and b2 is 2*a2, the root denominator.
            double a2 = Math.pow(sum * r2, 2) * 4 + Math.pow((r3 - r1) * sum, 2);
            double b2 = 2 * a2;
            double b = -a2;
            double pm = -1 * b;
            // The discriminant is clamped at 0 so that rounding cannot yield NaN from the square
            // root.
            double underRoot = Math.max(0, b * b - 4 * a2 * Math.pow(sum * r2, 2));
            double pmroot = Math.pow(underRoot, 0.5) + pm;
            double t1 = pm - Math.pow(underRoot, 0.5);
            t1 /= b2;
            double t2 = pmroot / b2;
            double m1 = (r1 - r3 * t1 - r1 * t1) / (r3 - r3 * t1 - r1 * t1);
            double m2 = (r1 - r3 * t2 - r1 * t2) / (r3 - r3 * t2 - r1 * t2);
            // The larger of the two candidate stretch factors is kept, and t1 follows the chosen
            // root.
            if (m1 > m2) {
                stretchFactor = m1;
            } else {
                stretchFactor = m2;
                t1 = t2;
            }
            t1 = Math.max(0.0, Math.min(1.0, t1));
            double c0 = Math.pow(t1, 0.5);
            // The sign of the sine is taken from the sign of r2 relative to whether the stretch
            // factor is above 1.
            double s0 = Math.pow(1 - t1, 0.5) * ((stretchFactor - 1) * r2 < 0 ? -1 : 1);

            zoom = r3 / (stretchFactor * t1 + (1 - t1));

            stretchAngle = computeAngle(s0, c0);
        }
        // A zero or degenerate matrix can make zoom NaN. Falling back to 1 avoids dividing every
        // entry by NaN.
        if (new Double(zoom).isNaN()) {
            zoom = 1;
        }

        // After this division the matrix holds only rotation and stretch, so calling normalize
        // again returns zoom near 1.
        a /= zoom;
        b /= zoom;
        c /= zoom;
        d /= zoom;
    }
    public void normalizeStretchAngle() {
        // Ensures stretchAngle will be in the range [0, 90)
        normalize();
        if (stretchFactor != 0.0) {
            if (!(0 <= stretchAngle && stretchAngle < 90)) {
                // The stretch is rotated by 90 degrees with its factor inverted, which describes
                // the same stretch. For example, angle -30 with factor 4 becomes angle 60 with
                // factor 0.25.
                stretchAngle = (stretchAngle != 90) ? stretchAngle + 90 : 0;
                stretchFactor = 1 / stretchFactor;
            }
        }
    }

    public void applyZoom(double scaling) {
        // a /= scale, etc
        a /= scaling;
        b /= scaling;
        c /= scaling;
        d /= scaling;
    }

    public double limitStretch(double downX, double downY, double scale) {
        // Adding a stretch to the end of this transformation will stretch along the direction
        // specified. This function computes the amount of 'scale' that is valid, given the limit
        // STRETCH_LIMIT.
        Transformation possibleXform = new Transformation(this);

        possibleXform.applyTransformation(createStretch(0, 0, downX, downY, scale));
        possibleXform.normalize();
        if (possibleXform.stretchFactor <= STRETCH_LIMIT) {
            return scale;

        } else {
            // This is a linear interpolation of the allowed fraction of the requested change,
            // between the current factor and the factor that would result. It uses this object's
            // stretchFactor from its most recent normalize call.
            double proportionAlong = (STRETCH_LIMIT - stretchFactor) / (possibleXform.stretchFactor - stretchFactor);
            // For scale below 1, the interpolation is done on 1/scale, so shrinking is limited the
            // same way as growing.
            if (scale >= 1.0) return (scale - 1) * proportionAlong + 1;
            else return 1 / ((1 / scale - 1) * proportionAlong + 1);
        }
    }

    /* Matrix creation to represent common transformations */

    public static Transformation createZoom(double originX, double originY, double scaling) {
        // Create zoom on the point (originX, originY) by factor scaling
        Transformation t = new Transformation();
        t.d = scaling;
        t.a = scaling;
        t.setCenter(originX, originY);

        return t;
    }

    public static Transformation createRotation(double originX, double originY, double ax, double ay, double bx, double by) {
        Transformation t = new Transformation();
        double len = Math.sqrt(ax * ax + ay * ay);  // Length of vector A
        ax /= len;
        ay /= len;
        double prod = ax * bx + ay * by;  // Length of vector B in the direction of vector A (can be negative)
        // The cosine term is below 0.0001, so the vectors count as perpendicular and the slope
        // would overflow. An exact quarter turn is used instead.
        if (Math.abs(prod) < 0.0001) {  // Perpendicular vectors: rotate by 90 degrees
            len = Math.sqrt(bx * bx + by * by);
            // Use -(a + b) to decide which way to rotate
            boolean clockwise = (Math.abs(ax) > Math.abs(ay)) ? !(Math.abs(by / len + ax) < 0.01) :
                    (Math.abs(bx / len + ay) < 0.01);
            if (clockwise) {
                t.d = 0.0;
                t.a = 0.0;
                t.b = -1;
                t.c = 1;
            } else {
                t.d = 0.0;
                t.a = 0.0;
                t.b = 1;
                t.c = -1;
            }
        } else {
            // slope is the tangent of the angle from A to B. Dividing by sqrt(1 + slope²) gives
            // the cosine and sine.
            double slope = (ax * by - ay * bx) / prod;  // Length of vector B in direction perpendicular
            // to A over parallel component of B
            len = Math.sqrt(slope * slope + 1.0);  // Length of rotation vector of the rotation by the angle
            // between A and B
            if (prod >= 0) {
                t.a = 1 / len;
                t.b = -slope / len;
                t.c = slope / len;
                t.d = 1 / len;
            } else {  // If the angle between A and B is OBTUSE, either the rotation by the ACUTE angle or
                // the rotation by the (more than 180 deg) OBTUSE angle will work
                t.a = -1 / len;
                t.b = slope / len;
                t.c = -slope / len;
                t.d = -1 / len;
            }
        }
        t.setCenter(originX, originY);

        return t;
    }

    public static Transformation createStretch(double originX, double originY, double dx, double dy, double stretch) {
        // Create a stretch along the vector specified; this rescales vectors along this vector by factor
        // 'stretch', and leaves vectors perpendicular to this vector unchanged.
        Transformation t = new Transformation();
        double xSquared = dx * dx, ySquared = dy * dy, lengthSquared = xSquared + ySquared;

        // This is the matrix I + (stretch-1)·u·uᵀ with u = (dx, dy)/|d|. For d = (1, 0) and
        // stretch 3 it gives a = 3, b = c = 0, d = 1. A zero vector makes every entry NaN.
        t.a = stretch * xSquared / lengthSquared + ySquared / lengthSquared;
        t.b = t.c = -(1 - stretch) * dx * dy / lengthSquared;
        t.d = xSquared / lengthSquared + stretch * ySquared / lengthSquared;
        t.setCenter(originX, originY);

        return t;
    }

    public String pack() {
        // Keep the upper 23 bits of each matrix entry stored as a float
        int m00i = (Float.floatToRawIntBits((float) a) >> 9) & 0x007fffff;
        int m01i = (Float.floatToRawIntBits((float) b) >> 9) & 0x007fffff;
        int m10i = (Float.floatToRawIntBits((float) c) >> 9) & 0x007fffff;
        int m11i = (Float.floatToRawIntBits((float) d) >> 9) & 0x007fffff;

        return String.format("%s%s%s%s", LongDouble.packLong(m00i, 4), LongDouble.packLong(m01i, 4),
                LongDouble.packLong(m10i, 4), LongDouble.packLong(m11i, 4));  // 16 characters
    }
    public void unpack(String bytes) {
        // The input must have at least 16 characters, four per entry, in the same a, b, c, d order
        // that pack writes.
        int m00i = (int) LongDouble.unpackLong(bytes.substring(0, 4));
        int m01i = (int) LongDouble.unpackLong(bytes.substring(4, 8));
        int m10i = (int) LongDouble.unpackLong(bytes.substring(8, 12));
        int m11i = (int) LongDouble.unpackLong(bytes.substring(12, 16));

        // This restores a, b, c and d only. e, f and xt, yt keep their current values.
        a = Float.intBitsToFloat(m00i << 9);
        b = Float.intBitsToFloat(m01i << 9);
        c = Float.intBitsToFloat(m10i << 9);
        d = Float.intBitsToFloat(m11i << 9);
    }
}
