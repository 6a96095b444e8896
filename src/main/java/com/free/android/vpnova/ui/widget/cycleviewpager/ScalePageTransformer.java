/*
 * Page transformer that shrinks and fades pages as they move away from the centre, hiding those
 * more than one page width away.
 */
package com.free.android.vpnova.ui.widget.cycleviewpager;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public final class ScalePageTransformer implements ViewPager.PageTransformer{

    private static float minScale = 0.85f;
    private static float minAlpha = 0.5f;

    @SuppressLint("NewApi")
    @Override
    public final void transformPage(View view, float position) {
        int pageWidth = view.getWidth();
        int pageHeight = view.getHeight();
        if (position < -1){
            view.setAlpha(0);
        }else if (position <= 1){
            // Scale falls with distance but never below 0.85; position 0.1 gives 0.9, and 0.5 or
            // beyond gives 0.85.
            float scaleFactor = Math.max(minScale, 1 - Math.abs(position));
            float vertMargin = pageHeight * (1 - scaleFactor) / 2;
            float horzMargin = pageWidth * (1 - scaleFactor) / 2;
            if (position < 0){
                // Shifts the page toward the centre. Example at 1000 by 500 px and scale 0.9:
                // horzMargin 50, vertMargin 25, so a left page moves 37.5 px right.
                view.setTranslationX(horzMargin - vertMargin / 2);
            }else{
                view.setTranslationX(-horzMargin + vertMargin / 2);
            }
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
            // Alpha runs from 0.5 at minimum scale to 1 at full scale; scale 0.9 gives about 0.67.
            float alphaFactor = (scaleFactor - minScale) / (1 - minScale) * (1 - minAlpha);
            view.setAlpha(minAlpha + alphaFactor);
        }else{
            view.setAlpha(0);
        }
    }
    
}
