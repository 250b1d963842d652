/*
 * Stand-in for the support library's RenderScript allocation
 * (android.support.v8.renderscript.Allocation): a 2D block of ARGB_8888 pixels held in a Java
 * array, filled from a Bitmap and copied back into one.
 */
package android.support.v8.renderscript;

import android.graphics.Bitmap;

public class Allocation {

    public enum MipmapControl {
        MIPMAP_NONE,
        MIPMAP_FULL,
        MIPMAP_ON_SYNC_TO_TEXTURE
    }

    public static final int USAGE_SCRIPT = 0x0001;
    public static final int USAGE_GRAPHICS_TEXTURE = 0x0002;
    public static final int USAGE_SHARED = 0x0080;

    private final Type type;
    /** Pixels as Bitmap colors (unpremultiplied ARGB), row by row. */
    final int[] pixels;

    private Allocation(Type type) {
        this.type = type;
        this.pixels = new int[type.getX() * type.getY()];
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap, MipmapControl mips, int usage) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Allocation allocation = new Allocation(new Type(Element.U8_4(rs), w, h));
        bitmap.getPixels(allocation.pixels, 0, w, 0, 0, w, h);
        return allocation;
    }

    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(type);
    }

    public Type getType() {
        return type;
    }

    public void copyTo(Bitmap bitmap) {
        int w = type.getX();
        int h = type.getY();
        if (bitmap.getWidth() != w || bitmap.getHeight() != h) {
            throw new IllegalArgumentException("Bitmap size " + bitmap.getWidth() + "x" + bitmap.getHeight()
                    + " does not match allocation " + w + "x" + h);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /** Frees the renderer's memory for this object; here there is none to free. */
    public void destroy() {
    }
}
