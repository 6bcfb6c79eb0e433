// Stand-in for android.support.design.widget.AppBarLayout (support design library 28.0.0), whose
// real class requires an AppCompat theme and the design and appcompat resources. The app only
// casts it; like the real one it is a vertical LinearLayout.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AppBarLayout extends LinearLayout {

    public AppBarLayout(Context context) {
        this(context, null);
    }

    public AppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
