// Stand-in for the Google Maps SDK (needs Google Play services, absent here): makes marker pictures.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap);
    }

    /** The plain pin: a red dot with a dark rim. */
    public static BitmapDescriptor defaultMarker() {
        Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(120, 0, 0));
        canvas.drawCircle(16, 16, 15, paint);
        paint.setColor(Color.RED);
        canvas.drawCircle(16, 16, 12, paint);
        return new BitmapDescriptor(bitmap);
    }
}
