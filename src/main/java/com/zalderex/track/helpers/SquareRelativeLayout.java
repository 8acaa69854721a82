package com.zalderex.track.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout {
    public SquareRelativeLayout(Context context) {
        super(context);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // One spec is passed for both dimensions, so height equals width. The sizes are compared
        // and the smaller one is used; a height with no limit (in a scrolling list) gives way to
        // the width.
        if(MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || MeasureSpec.getSize(widthMeasureSpec) < MeasureSpec.getSize(heightMeasureSpec)){
            super.onMeasure(widthMeasureSpec,widthMeasureSpec);
        }else{
            super.onMeasure(heightMeasureSpec,heightMeasureSpec);
        }
    }
}
