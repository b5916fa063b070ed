/*
 * Stores a filter for each state index, in the order the three-argument addState is called; this
 * matches the index StateListDrawable gives the state. selectDrawable applies that filter whenever
 * the shown state changes. All states must be added through the three-argument addState for the
 * indices to line up.
 */
package sk.quavania.library.ui.widget;

import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.SparseArray;

/**
 * State list whose states may each carry a colour filter, applied to the drawable whenever that
 * state is the one shown. One drawable can so serve every state in another colour.
 */
public class FilterableStateListDrawable extends StateListDrawable {

    /**
     * Index the next added state will get.
     */
    private int stateCount;
    private final SparseArray<ColorFilter> filters = new SparseArray<>();

    public void addState(int[] stateSet, Drawable drawable, ColorFilter filter) {
        // Put first, because addState already selects the state that fits.
        filters.put(stateCount++, filter);
        addState(stateSet, drawable);
    }

    @Override
    public boolean selectDrawable(int index) {
        // Set on the container before the switch, so the shown child gets this state's filter
        // even when it is the same drawable as before. The super constructor calls this before
        // the fields are set.
        if (filters != null) {
            // A state without a filter, or with a null one, gets null from the array, which clears
            // the filter while that state is shown.
            setColorFilter(filters.get(index));
        }
        return super.selectDrawable(index);
    }
}
