package com.sdk.main;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost and its TabSpec run their own code: Robolectric's default shadows look for the tabs
 * in the activity's content only, so the SDK's tabbed dialogs found none.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /**
     * Declares no methods, so every TabSpec method runs its real code, as TabHost's does.
     */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
