/*
 * Image helpers: encode a Bitmap as PNG bytes, and get a Bitmap from any Drawable.
 */
package app.share;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {
  /**
   * PNG is lossless, so the quality value 100 has no effect. The bitmap is recycled only after
   * compress has written every byte. When recycled is true, the caller must not use the bitmap
   * again.
   */
  public static byte[] toPngBytes(Bitmap bitmap, boolean recycled) {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
    if (recycled) {
      bitmap.recycle();
    }

    byte[] bs = bos.toByteArray();
    try {
      bos.close();
    } catch (Exception e) {
      e.printStackTrace();
    }

    return bs;
  }

  /**
   * The drawable's own bitmap when it has one; otherwise it is drawn at its intrinsic size (at
   * least 1 x 1).
   */
  public static Bitmap toBitmap(Drawable drawable) {
    if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
      return ((BitmapDrawable) drawable).getBitmap();
    }
    // Intrinsic sizes are -1 for drawables that have none, and createBitmap does not accept zero
    // or negative sizes. Clamping therefore gives a 1 x 1 bitmap in that case.
    int width = Math.max(1, drawable.getIntrinsicWidth());
    int height = Math.max(1, drawable.getIntrinsicHeight());
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    // This sets the drawable's own bounds to fill the new bitmap, and they stay changed after the
    // call.
    drawable.setBounds(0, 0, width, height);
    drawable.draw(canvas);
    return bitmap;
  }
}
