package pl.y0.mandelbrotbrowser;

/**
 * Stands in for the class that the RenderScript toolchain generates from the "mandelbrot" script:
 * its compiled 32-bit and 64-bit bitcode. That toolchain output can't be produced here, so both
 * arrays are empty; the RenderScript runtime stand-in (stubs/test/java) runs the script without it.
 */
class mandelbrotBitCode {
    static byte[] getBitCode32() {
        return new byte[0];
    }

    static byte[] getBitCode64() {
        return new byte[0];
    }
}
