/*
 * Stand-in for the support library's blur intrinsic
 * (android.support.v8.renderscript.ScriptIntrinsicBlur): a separable Gaussian blur of the input
 * allocation's pixels, per channel on premultiplied colors, written to the output allocation.
 */
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {
    private Allocation input;
    private float radius = 5f;

    private ScriptIntrinsicBlur() {
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
        return new ScriptIntrinsicBlur();
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    /** Blur radius in pixels, 0 < radius <= 25. */
    public void setRadius(float radius) {
        if (radius <= 0f || radius > 25f) {
            throw new IllegalArgumentException("Radius out of range (0 < r <= 25).");
        }
        this.radius = radius;
    }

    public void forEach(Allocation output) {
        if (input == null) {
            throw new IllegalStateException("No input set");
        }
        int w = input.getType().getX();
        int h = input.getType().getY();
        if (output.getType().getX() != w || output.getType().getY() != h) {
            throw new IllegalArgumentException("Output size differs from input size");
        }
        float[] kernel = kernel(radius);
        int r = kernel.length / 2;
        // Premultiplied channels, so transparent pixels do not bleed their color.
        float[][] channels = new float[4][w * h];
        for (int i = 0; i < w * h; i++) {
            int c = input.pixels[i];
            float a = (c >>> 24) / 255f;
            channels[0][i] = c >>> 24;
            channels[1][i] = ((c >> 16) & 0xff) * a;
            channels[2][i] = ((c >> 8) & 0xff) * a;
            channels[3][i] = (c & 0xff) * a;
        }
        float[] tmp = new float[w * h];
        for (float[] ch : channels) {
            // Horizontal pass into tmp, vertical pass back into ch; edges are clamped.
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    float sum = 0f;
                    for (int k = -r; k <= r; k++) {
                        int xx = Math.min(w - 1, Math.max(0, x + k));
                        sum += ch[y * w + xx] * kernel[k + r];
                    }
                    tmp[y * w + x] = sum;
                }
            }
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    float sum = 0f;
                    for (int k = -r; k <= r; k++) {
                        int yy = Math.min(h - 1, Math.max(0, y + k));
                        sum += tmp[yy * w + x] * kernel[k + r];
                    }
                    ch[y * w + x] = sum;
                }
            }
        }
        for (int i = 0; i < w * h; i++) {
            int a = clamp(channels[0][i]);
            int red = 0, green = 0, blue = 0;
            if (a > 0) {
                float scale = 255f / a;
                red = clamp(channels[1][i] * scale);
                green = clamp(channels[2][i] * scale);
                blue = clamp(channels[3][i] * scale);
            }
            output.pixels[i] = (a << 24) | (red << 16) | (green << 8) | blue;
        }
    }

    /** Normalised Gaussian weights spanning the radius on each side. */
    private static float[] kernel(float radius) {
        int r = (int) Math.ceil(radius);
        float sigma = 0.4f * radius + 0.6f;
        float[] k = new float[2 * r + 1];
        float total = 0f;
        for (int i = -r; i <= r; i++) {
            k[i + r] = (float) Math.exp(-(i * i) / (2f * sigma * sigma));
            total += k[i + r];
        }
        for (int i = 0; i < k.length; i++) {
            k[i] /= total;
        }
        return k;
    }

    private static int clamp(float v) {
        return Math.max(0, Math.min(255, Math.round(v)));
    }

    /** Frees the renderer's memory for this object; here there is none to free. */
    public void destroy() {
    }
}
