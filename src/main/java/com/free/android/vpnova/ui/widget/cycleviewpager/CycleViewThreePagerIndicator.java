/*
 * Row of dot indicators, one TextView inflated per page by setCount; setIndicator paints every dot
 * gray and the chosen one light.
 */
package com.free.android.vpnova.ui.widget.cycleviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.freevpn.android.nova.R;
import com.syvitia.util.Logger;

public class CycleViewThreePagerIndicator extends LinearLayout {
    public CycleViewThreePagerIndicator(Context context, AttributeSet attrs) {
	super(context, attrs);
    }

    public CycleViewThreePagerIndicator(Context context) {
	super(context);
    }

    private TextView[] indicators;

    public void setCount(int count) {
        indicators = new TextView[count];
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < indicators.length; i++) {
            View view = inflater.inflate(R.layout.cycleviewpager_indicator, this, false);
            indicators[i] = (TextView) view;
            addView(view);
        }
        setIndicator(0);
    }
    
    public void setIndicator(int index) {
        // Before setCount there are no dots, so the call only logs.
        if (indicators == null) {
            Logger.e("CycleViewThreePagerIndicator", "not inited");
            return;
        }
        for (int i = 0; i < indicators.length; i++) {
            indicators[i].setBackgroundResource(R.drawable.bg_rounded_gray_indicator);
        }
        // An index at or past the count leaves every dot gray; index must not be negative.
        if (indicators.length > index) {
            indicators[index].setBackgroundResource(R.drawable.bg_rounded_gray_indicator_light);
        }
    }
}
