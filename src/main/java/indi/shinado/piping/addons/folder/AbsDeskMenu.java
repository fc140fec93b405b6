package indi.shinado.piping.addons.folder;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

/** A folder of pipes shown as a menu on the desk, in a RecyclerView. */
public abstract class AbsDeskMenu {
    protected Context context;
    protected RecyclerView recyclerView;

    public abstract void setIconSize(float iconSizeDp);

    public abstract void setTextSize(float textSizeSP);

    public abstract void setShowLabel(boolean show);

    public abstract void onDestroy();

    /** Whether the back key was consumed. */
    public abstract boolean onBack();
}
