/*
 * Lists the browser's move modes, each tagged as off, manual or automatic, with a short text code;
 * the nested type's number is exposed through getTypeId.
 */
package pl.y0.mandelbrotbrowser.browser;

public enum MoveMode {
    OFF(MoveType.OFF, "-"),
    DRAG(MoveType.MANUAL, "D"),
    ZOOM(MoveType.MANUAL, "Z"),
    LONGPRESS(MoveType.AUTO, "LP"),
    AUTO_ZOOM_IN(MoveType.AUTO, "AI"),
    AUTO_ZOOM_OUT(MoveType.AUTO, "AO"),
    ON_BOARDING(MoveType.MANUAL, "T"),
    SCROLLBAR_DRAG(MoveType.MANUAL, "SD");

    private MoveType mMoveType;
    public String mCode;

    public int id;

    MoveMode(MoveType type, String code) {
        mMoveType = type;
        mCode = code;
    }

    public boolean isMoving() {
        return this != MoveMode.OFF;
    }

    public boolean isManual() {
        return mMoveType == MoveType.MANUAL;
    }

    public boolean isAuto() {
        return mMoveType == MoveType.AUTO;
    }

    public boolean isAutoZoomIn() {
        // A long press counts as an automatic zoom in, just like AUTO_ZOOM_IN.
        return this == AUTO_ZOOM_IN || this == LONGPRESS;
    }

    public int getTypeId() {
        return mMoveType.id;
    }

    private enum MoveType {
        /**
         * The group numbers are 0, 1 and 2, and getTypeId returns them.
         */
        OFF(0), MANUAL(1), AUTO(2);

        private MoveType(int id) {
            this.id = id;
        }

        private int id;
    }
}
