// Stand-in for android.support.v7.view.ContextThemeWrapper (appcompat-v7, not in the build). The
// app never uses it; Glide's DrawableDecoderCompat names it when it loads a placeholder drawable:
// it wraps the context in one and asks appcompat's AppCompatResources for the drawable, and when
// appcompat is missing it falls back to the platform's loader. Robolectric cannot prepare
// DrawableDecoderCompat without this class, so every placeholder failed under test.
package android.support.v7.view;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

public class ContextThemeWrapper extends ContextWrapper {
    private final Resources.Theme mTheme;

    public ContextThemeWrapper(Context base, Resources.Theme theme) {
        super(base);
        mTheme = theme;
    }

    @Override
    public Resources.Theme getTheme() {
        return mTheme;
    }
}
