// Stand-in for android.support.v7.view.ContextThemeWrapper (appcompat-v7), which the app does not
// use. Glide's DrawableDecoderCompat links to it for placeholder pictures: on a device a missing
// class is caught and Glide falls back, but the JVM's verifier under Robolectric needs the class
// to exist. Test class path only.
package android.support.v7.view;

import android.content.Context;
import android.content.res.Resources;

public class ContextThemeWrapper extends android.view.ContextThemeWrapper {

    public ContextThemeWrapper(Context base, Resources.Theme theme) {
        super(base, theme);
    }
}
