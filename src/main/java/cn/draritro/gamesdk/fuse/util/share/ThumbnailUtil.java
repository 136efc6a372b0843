/*
 * Turns a bitmap into JPEG bytes for a share thumbnail, first scaling it down when its longer side
 * is over 150px.
 */
package cn.draritro.gamesdk.fuse.util.share;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享缩略图：缩到长边 150px 再压成 JPEG，远小于 WXMediaMessage.THUMB_LENGTH_LIMIT
 */
public class ThumbnailUtil {
    private static final int THUMB_SIZE = 150;

    /**
     * @param bitmap      原图，null 时返回 null
     * @param needRecycle 压缩后回收原图
     */
    public static byte[] compressThumb(Bitmap bitmap, boolean needRecycle) {
        if (bitmap == null) {
            return null;
        }
        int max = Math.max(bitmap.getWidth(), bitmap.getHeight());
        Bitmap thumb = bitmap;
        if (max > THUMB_SIZE) {
            // Both sides are scaled by 150/max with integer division, e.g. 600x400 gives 150x100,
            // and 1000x3 gives 150x1 through the Math.max floor.
            thumb = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() * THUMB_SIZE / max),
                    Math.max(1, bitmap.getHeight() * THUMB_SIZE / max), true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG quality 85 out of 100.
        thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
        // Only the scaled copy is recycled here; whether the original is recycled depends on
        // needRecycle.
        if (thumb != bitmap) {
            thumb.recycle();
        }
        if (needRecycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }
}
