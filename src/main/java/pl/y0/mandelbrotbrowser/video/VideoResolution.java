/*
 * Preset video heights in lines plus a CUSTOM entry with 0 lines, with a semicolon-joined label
 * list whose item order matches the ordinals that fromOrdinal resolves.
 */
package pl.y0.mandelbrotbrowser.video;

public enum VideoResolution {

    R144(144), R240(240), R360(360), R480(480), R720(720), R1080(1080), CUSTOM(0);

    public static VideoResolution freeVersionResolution = R144;
    public static VideoResolution defaultResolution = R480;

    public int lineCount;

    VideoResolution(int lineCount) {
        this.lineCount = lineCount;
    }

    public static String getStringValueList() {
        StringBuilder sb = new StringBuilder();

        boolean first = true;
        for (VideoResolution resolution : VideoResolution.values()) {
            if (first) {
                first = false;
            } else {
                sb.append(";");
            }
            // CUSTOM gets a word label instead of "0p", so the list reads
            // 144p;240p;360p;480p;720p;1080p;Custom.
            if (resolution!=CUSTOM) {
                sb.append(resolution.lineCount).append("p");
            } else {
                sb.append("Custom");
            }
        }
        return sb.toString();
    }

    public static VideoResolution fromOrdinal(int index) {
        for (VideoResolution s : values()) {
            if (s.ordinal() == index) {
                return s;
            }
        }
        // Indexes beyond CUSTOM's ordinal give null.
        return null;
    }
}
