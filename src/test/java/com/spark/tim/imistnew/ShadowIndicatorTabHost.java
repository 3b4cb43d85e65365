package com.spark.tim.imistnew;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

/**
 * Test help: Robolectric's TabHost puts each tab's indicator view into the TabHost itself; this one
 * moves it into the TabWidget, so the tab screens can look their tabs up by index. Like TabHost,
 * setCurrentTab calls the listener only when the current tab changes to another existing tab.
 */
@Implements(TabHost.class)
public class ShadowIndicatorTabHost extends ShadowTabHost {

    @Implementation
    @Override
    protected void addTab(TabHost.TabSpec spec) {
        super.addTab(spec);
        View indicator = Shadow.<ShadowTabSpec>extract(spec).getIndicatorAsView();
        ((ViewGroup) indicator.getParent()).removeView(indicator);
        getTabWidget().addView(indicator);
    }

    @Implementation
    @Override
    protected void setCurrentTab(int index) {
        if (index >= 0 && index < getTabWidget().getTabCount() && index != getCurrentTab()) {
            super.setCurrentTab(index);
        }
    }
}
