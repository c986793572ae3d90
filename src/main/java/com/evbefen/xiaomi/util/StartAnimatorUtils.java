/*
 * Reveals a home-screen header by animating its layout height from 0 up to a target over 1.5
 * seconds, or hides the header when there is nothing to show. startAanimator handles a text notice
 * bar with a target from AppUtil.dp2px(context, 45). startImgAanimator handles an image banner
 * loaded through Universal Image Loader, with a target from dp2px(context, 150). Each call builds
 * its own ValueAnimator, whose update listener writes the current value into the header's height
 * on every frame.
 */
package com.evbefen.xiaomi.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evbefen.xiaomi.R;

public class StartAnimatorUtils {

    /**
     * 用于计算首页头部的公告栏显示效果
     *
     * @param context
     * @param rootView     首页根view
     * @param note_text    如果为null或为空则说明没有要设置的值
     * @param clickListener
     */

    public static void startAanimator(Context context, final View rootView, String note_text, View.OnClickListener clickListener) {

        int value = AppUtil.dp2px(context, 45);
        // An int animator, so getAnimatedValue yields Integer values from 0 to the target.
        ValueAnimator animation = ValueAnimator.ofInt(0, value);
        animation.setDuration(1500);
        animation.setStartDelay(0);
        final View v = rootView.findViewById(R.id.header);

        // If the root has no R.id.header, the method does nothing and the animator is never
        // started.
        if (null != v) {
            v.setVisibility(View.VISIBLE);
            TextView textview = (TextView) v.findViewById(R.id.note_text);
            if (!TextUtils.isEmpty(note_text)) {
                textview.setText(note_text);

                ViewGroup.LayoutParams params = (ViewGroup.LayoutParams) textview.getLayoutParams();
                // Sets the inner TextView's height to 1; the animation only changes the enclosing
                // header's height.
                params.height = 1;

                textview.setLayoutParams(params);

                v.setOnClickListener(clickListener);

                animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int fa = (Integer) animation.getAnimatedValue();
                        ViewGroup.LayoutParams params2 = v.getLayoutParams();
                        // Layout params can be null before the header is attached to a parent;
                        // that frame is then skipped rather than throwing.
                        if (params2 != null) {
                            params2.height = fa;
                            v.setLayoutParams(params2);
                        }
                    }

                });
                animation.start();
            } else {
                // A null or empty note hides the bar, and the unstarted animator is discarded.
                v.setVisibility(View.GONE);
            }
        }

    }

    /**
     *  用于计算显示图片的效果
     * @param context
     * @param rootView
     * @param note_text
     * @param clickListener
     */
    public static void startImgAanimator(Context context, final View rootView, String note_text, View.OnClickListener clickListener) {

        int value = AppUtil.dp2px(context, 150);
        ValueAnimator animation = ValueAnimator.ofInt(0, value);
        animation.setDuration(1500);
        animation.setStartDelay(0);
        //头部view
        final View v = rootView.findViewById(R.id.header_img_layout);
        // Unlike startAanimator there is no null check here, so the layout must contain
        // header_img_layout or this throws.
        v.setVisibility(View.VISIBLE);
        ImageView imageView = (ImageView) rootView.findViewById(R.id.header_img);

        // Here note_text is the image URI handed to ImageLoader, not text to display.
        if (!TextUtils.isEmpty(note_text)) {
            ImageLoader.getInstance().displayImage(note_text,
                    imageView);
            ViewGroup.LayoutParams params = (ViewGroup.LayoutParams) imageView.getLayoutParams();

            imageView.setLayoutParams(params);

            v.setOnClickListener(clickListener);

            animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    int fa = (Integer) animation.getAnimatedValue();
                    ViewGroup.LayoutParams params = v.getLayoutParams();
                    if (params != null) {
                        params.height = fa;
                        v.setLayoutParams(params);
                    }
                }

            });
            animation.start();
        } else {
            // A missing URI hides the banner that was just made visible.
            v.setVisibility(View.GONE);
        }
    }

}
