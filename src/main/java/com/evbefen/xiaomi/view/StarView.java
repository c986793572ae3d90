/*
 * Draws a partial rating by inflating a row of stars and narrowing that row's layout width to
 * match the rating. Each constructor inflates the layout first, so `setRating` can always resize
 * `top_stars`. The width comes from the pixel width of the star bitmap plus a 3dp gap per star.
 */
package com.evbefen.xiaomi.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.util.AppUtil;

public class StarView extends FrameLayout {

    LinearLayout top_stars;
    float rating;
    static final int MAX_RATING = 5;

    public StarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public StarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public StarView(Context context) {
        super(context);
        initView();
    }

    protected void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_star, this);
        top_stars = (LinearLayout) findViewById(R.id.top_stars);
    }

    /**
     * Ratings above `MAX_RATING` are clamped to 5. Width is `full*starWidth + (full+1)*gap +
     * part*starWidth`. For example, 3.5 with 20px stars and a 6px gap gives 4*26 - 20 + 10 = 94px.
     */
    public void setRating(float rating) {
        if (rating > MAX_RATING) {
            rating = MAX_RATING;
        }
        this.rating = rating;
        // The bitmap is decoded only to read the star's width, and that happens on every call.
        Bitmap bitmap= BitmapFactory.decodeResource(this.getResources(), R.drawable.rating_star);
        int starWidth = bitmap.getWidth();
        int gap = AppUtil.dp2px(getContext(), 3);
        int full = (int) rating;
        float part = rating - full;

        int w = (int) ((full+1)*(starWidth + gap) - starWidth + part*starWidth);
        LayoutParams param = new LayoutParams(w, LayoutParams.WRAP_CONTENT);
        top_stars.setLayoutParams(param);
    }

}
