// Stand-in for the AndroidX class androidx.recyclerview.widget.RecyclerView; this library only looks it up by name, so it is a plain view group.
package androidx.recyclerview.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class RecyclerView extends FrameLayout {

    public RecyclerView(Context context) {
        super(context);
    }
}
