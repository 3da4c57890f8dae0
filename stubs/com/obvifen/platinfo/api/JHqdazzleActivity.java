// Stand-in for the maker's platform lib: the activity base its screens extend. The int names the
// layout the platform would show; 0 shows none.
package com.obvifen.platinfo.api;

import android.app.Activity;

public class JHqdazzleActivity extends Activity {

    protected final int mLayoutId;

    public JHqdazzleActivity(int layoutId) {
        mLayoutId = layoutId;
    }
}
