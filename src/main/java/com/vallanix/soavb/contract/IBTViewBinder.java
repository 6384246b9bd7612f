/*
 * Contract for binders that attach to a view; BTViewBinderManager calls bindView on each
 * registered one.
 */
package com.vallanix.soavb.contract;

import android.view.View;

public interface IBTViewBinder {
    void bindView(View view);
}
