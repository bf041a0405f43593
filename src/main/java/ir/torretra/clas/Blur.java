/*
 * Makes a blurred Drawable from a resource image. The bitmap is decoded and shrunk to an eighth on
 * each side, then each pixel is set to the mean of its neighbourhood, channel by channel, and the
 * result is wrapped for the same resources.
 */
package ir.torretra.clas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class Blur {

    /**
     * Half-width of the window: 2 averages at most a 5x5 block of 25 pixels.
     */
    private static final int RADIUS = 2;

    /**
     * Box blur on a copy scaled down to an eighth, so the stretched result is softened further.
     */
    public static Drawable blur(Context context, int drawableId) {
        Bitmap src = BitmapFactory.decodeResource(context.getResources(), drawableId);
        // Math.max keeps each side at least 1, so an image under 8 pixels wide still works; for
        // example, 100x50 becomes 12x6.
        int w = Math.max(1, src.getWidth() / 8), h = Math.max(1, src.getHeight() / 8);
        Bitmap small = Bitmap.createScaledBitmap(src, w, h, true);
        int[] in = new int[w * h], out = new int[w * h];
        small.getPixels(in, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped to the image and n counts only the pixels inside it, so a
                // corner pixel averages a 3x3 block of 9.
                for (int yy = Math.max(0, y - RADIUS); yy <= Math.min(h - 1, y + RADIUS); yy++) {
                    for (int xx = Math.max(0, x - RADIUS); xx <= Math.min(w - 1, x + RADIUS); xx++) {
                        int c = in[yy * w + xx];
                        // The unsigned shift keeps alpha from 0 to 255; a signed shift would make
                        // it negative whenever alpha is above 127.
                        a += c >>> 24;
                        r += (c >> 16) & 0xff;
                        g += (c >> 8) & 0xff;
                        b += c & 0xff;
                        n++;
                    }
                }
                out[y * w + x] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        return new BitmapDrawable(context.getResources(), Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888));
    }
}
