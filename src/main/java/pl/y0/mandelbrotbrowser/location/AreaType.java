/*
 * Names which regions of a fractal a paint setting covers. Each value is read through two flags,
 * exterior and interior. merge ORs the flags of both inputs and rebuilds a value with create, so
 * merging EXTERIOR with INTERIOR gives BOTH.
 */
package pl.y0.mandelbrotbrowser.location;

public enum AreaType {
    INTERIOR,
    EXTERIOR,
    NONE,
    BOTH;

    public boolean includesExterior() {
        return this == BOTH || this == EXTERIOR;
    }

    public boolean includesInterior() {
        return this == BOTH || this == INTERIOR;
    }

    public static AreaType merge(AreaType a, AreaType b) {
        return create(a.includesExterior() || b.includesExterior(),
                      a.includesInterior() || b.includesInterior());
    }

    public static AreaType create(boolean includesExterior, boolean includesInterior) {
        if (includesExterior) {
            return includesInterior ? BOTH : EXTERIOR;
        } else {
            return includesInterior ? INTERIOR : NONE;
        }
    }
}
