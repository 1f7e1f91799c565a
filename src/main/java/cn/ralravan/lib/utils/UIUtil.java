/*
 * dp2px converts dp to pixels by screen density; bitmap2InputStream PNG-encodes a bitmap in memory
 * and returns its bytes as a stream.
 */
package cn.ralravan.lib.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class UIUtil {

    public static int dp2px(Context context, int dp) {
        // Adding 0.5 before the int cast rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5 =
        // 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The bitmap as PNG bytes, to be sent as a file. */
    public static InputStream bitmap2InputStream(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return new ByteArrayInputStream(out.toByteArray());
    }
}
