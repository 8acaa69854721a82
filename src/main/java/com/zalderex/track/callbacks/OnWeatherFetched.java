/*
 * Callback with separate setters for a temperature String and an icon Bitmap.
 */
package com.zalderex.track.callbacks;

import android.graphics.Bitmap;

public interface OnWeatherFetched {

    public void setTemp(String temp);
    public void setIcon(Bitmap bitmap);

}
