/*
 * Stand-in for the support library's RenderScript element
 * (android.support.v8.renderscript.Element): the kind of one cell of an allocation. Only U8_4
 * (four unsigned bytes, i.e. one ARGB_8888 pixel) is used.
 */
package android.support.v8.renderscript;

public class Element {
    private final int bytesPerCell;

    private Element(int bytesPerCell) {
        this.bytesPerCell = bytesPerCell;
    }

    /** Four unsigned 8-bit channels. */
    public static Element U8_4(RenderScript rs) {
        return new Element(4);
    }

    public int getBytesSize() {
        return bytesPerCell;
    }
}
