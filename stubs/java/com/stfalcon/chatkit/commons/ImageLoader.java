// Stand-in for the chatkit library (not served by any registry here): loads avatars; the app passes none.
package com.stfalcon.chatkit.commons;

import android.widget.ImageView;

public interface ImageLoader {
    void loadImage(ImageView imageView, String url, Object payload);
}
