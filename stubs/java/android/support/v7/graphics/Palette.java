// Stand-in for the support library's palette-v7 (not served at any version): hands on to androidx's Palette.
package android.support.v7.graphics;

import android.graphics.Bitmap;

public class Palette {
    final androidx.palette.graphics.Palette palette;

    Palette(androidx.palette.graphics.Palette palette) {
        this.palette = palette;
    }

    public static Builder from(Bitmap bitmap) {
        return new Builder(bitmap);
    }

    public Swatch getMutedSwatch() {
        androidx.palette.graphics.Palette.Swatch swatch = palette.getMutedSwatch();
        return swatch == null ? null : new Swatch(swatch);
    }

    /**
     * This Builder offers only generate(); the support library's Builder also lets callers set the
     * colour count, region and filters.
     */
    public static class Builder {
        final androidx.palette.graphics.Palette.Builder builder;

        Builder(Bitmap bitmap) {
            builder = androidx.palette.graphics.Palette.from(bitmap);
        }

        public Palette generate() {
            return new Palette(builder.generate());
        }
    }

    public static class Swatch {
        final androidx.palette.graphics.Palette.Swatch swatch;

        Swatch(androidx.palette.graphics.Palette.Swatch swatch) {
            this.swatch = swatch;
        }

        public float[] getHsl() {
            return swatch.getHsl();
        }
    }
}
