package com.zalterix.app;

public interface FragmentOnBackListener {
    // true when the fragment has handled the back press
    boolean onBackPressed(NVActivity activity);
}
