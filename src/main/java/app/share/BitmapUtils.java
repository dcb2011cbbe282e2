package app.share;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {
  /**
   * PNG is lossless, so the quality of 100 does not change the output.
   */
  public static byte[] toPngBytes(Bitmap bitmap, boolean recycled) {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
    // Recycle only after compressing, because a recycled bitmap can no longer be drawn from.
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
}
