/*
 * Builds a layered round start/stop control. An outer ring image sits under a pulsing container
 * that holds an inner circle image and two press buttons with the same image: one calls the
 * listener's onStart and the other onStop. init creates the children in a task posted to a
 * Handler, and only once size is positive. setIsStart then toggles which button is shown and swaps
 * the circle image for its hint variant. setShowHint and setIsStart use views created in that
 * posted task, so they must run after it.
 */
package com.free.android.vpnova.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.freevpn.android.nova.R;
import com.syvitia.util.DisplayUtil;
import com.syvitia.widget.PressedImageButton;

public class SuperCircleView extends RelativeLayout {
    public interface StartStopListener {
        void onStart();
        void onStop();
    }

    /**
     * Pixel height of the outer ring; size is its width and also the base from which every inner
     * child is shrunk. Both start at 0 and must be set before init for it to build anything.
     */
    public int height = 0;
    public int size = 0;

    /**
     * May stay null; both click handlers check it before calling.
     */
    private StartStopListener listener;

    public SuperCircleView(Context context) {
        super(context);
        init(context);
    }


    public SuperCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setCallBackListener(StartStopListener listener) {
        this.listener = listener;
    }

    private ImageView outerCircleView;
    private RelativeLayout circleContainer;
    private ImageView circleImage;
    private PressedImageButton startButton;
    private PressedImageButton stopButton;

    public final void init(final Context context) {
        // With size at 0 or below nothing is built; the constructors call init while size is still
        // 0, so the child views come only from a later init call after size is set.
        if (size <= 0) {
            return;
        }
        // Posting defers view creation to a later turn of the current thread's looper instead of
        // running it inside init.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(CENTER_IN_PARENT);

                LayoutParams circleOuterImageViewParams = new LayoutParams(size, height);
                circleOuterImageViewParams.addRule(CENTER_IN_PARENT, RelativeLayout.TRUE);

                // Each inner child is narrower than the last by a larger dp2px amount (20, 25,
                // 28), so the start button sits inside the circle image and the stop button inside
                // a slightly smaller area, all centred.
                LayoutParams circleInnerImageParams = new LayoutParams(size - DisplayUtil.dp2px(20),
                        size - DisplayUtil.dp2px(20));
                circleInnerImageParams.addRule(CENTER_IN_PARENT, RelativeLayout.TRUE);
                circleInnerImageParams.addRule(CENTER_IN_PARENT);

                LayoutParams circlePressedShadowParams = new LayoutParams(size - DisplayUtil.dp2px(25),
                        size - DisplayUtil.dp2px(25));
                circlePressedShadowParams.addRule(CENTER_IN_PARENT, RelativeLayout.TRUE);

                LayoutParams centerImageParams = new LayoutParams(size - DisplayUtil.dp2px(28),
                        size - DisplayUtil.dp2px(28));
                centerImageParams.addRule(CENTER_IN_PARENT, RelativeLayout.TRUE);

                outerCircleView = new ImageView(context);
                outerCircleView.setImageResource(R.drawable.bg_main_startvpn_circle_out);
                addView(outerCircleView, circleOuterImageViewParams);

                circleContainer = new RelativeLayout(context);
                addView(circleContainer, params);

                circleImage = new ImageView(context);
                circleImage.setImageResource(R.drawable.bg_main_startvpn_circle);
                // Added first so the buttons added after it draw on top.
                circleContainer.addView(circleImage, circleInnerImageParams);

                startButton = new PressedImageButton(context);
                startButton.setImageResource(R.drawable.bg_main_startvpn_circle_in);

                startButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener != null) {
                            listener.onStart();
                        }
                    }
                });

                circleContainer.addView(startButton, circlePressedShadowParams);

                stopButton = new PressedImageButton(context);
                stopButton.setImageResource(R.drawable.bg_main_startvpn_circle_in);

                stopButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener != null) {
                            listener.onStop();
                        }
                    }
                });
                // Starts hidden; only setIsStart(false) reveals it.
                stopButton.setVisibility(View.GONE);
                circleContainer.addView(stopButton, centerImageParams);


                circleContainer.clearAnimation();
                // The cast fails with ClassCastException unless R.anim.circle_scale loads as a
                // ScaleAnimation; the animation runs on the container, so the circle and both
                // buttons scale together.
                ScaleAnimation anim = (ScaleAnimation)AnimationUtils.loadAnimation(context, R.anim.circle_scale);
                circleContainer.startAnimation(anim);

            }
        });
    }

    private boolean showHint = false;

    public void setShowHint(boolean hint) {
        this.showHint = hint;
        if (hint) {
            circleImage.setImageResource(R.drawable.bg_main_startvpn_circle_hint);
        } else {
            circleImage.setImageResource(R.drawable.bg_main_startvpn_circle);
        }
    }

    /**
     * true shows the start button over the plain circle; false shows the stop button over the hint
     * circle. Exactly one button is visible afterwards.
     */
    public void setIsStart(boolean isStart){
        if(isStart) {
            setShowHint(false);
            startButton.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.GONE);
        } else {
            setShowHint(true);
            startButton.setVisibility(View.GONE);
            stopButton.setVisibility(View.VISIBLE);
        }
    }
}
