/*
 * Swaps one of Typeface's static default fonts, chosen by field name, for a font loaded from the
 * app's assets. It writes the field through reflection, and any reflection failure leaves the old
 * font in place.
 */
package ir.torretra.clas;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

public class FontsOverride {

    public static void setDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
        final Typeface regular = Typeface.createFromAsset(context.getAssets(), fontAssetName);
        try {
            final Field staticField = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            staticField.setAccessible(true);
            staticField.set(null, regular);
        } catch (Exception e) {
        }
    }
}
