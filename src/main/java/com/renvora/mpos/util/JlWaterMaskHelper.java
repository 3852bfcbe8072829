package com.renvora.mpos.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.File;

/**
 * Marks an identity photo so that a copy can't be used for another purpose.
 */
public class JlWaterMaskHelper {
    private static final String MASK_TEXT = "仅限本次业务使用";

    /**
     * Draws the mark across the picture, diagonally and repeated. With replace the picture is
     * written back to its own file, else next to it with a "_mask" suffix. Returns the path of the
     * marked picture, or the given path when it can't be read.
     */
    public static String writeWaterMask(String path, boolean replace) {
        Bitmap source = ImageUtil.getimage(path);
        if (source == null) {
            return path;
        }
        Bitmap marked = source.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(marked);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.argb(110, 255, 255, 255));
        paint.setTextSize(Math.max(16, marked.getWidth() / 16f));
        canvas.rotate(-30, marked.getWidth() / 2f, marked.getHeight() / 2f);
        float step = paint.getTextSize() * 4;
        for (float y = -marked.getHeight(); y < marked.getHeight() * 2; y += step) {
            canvas.drawText(MASK_TEXT, -marked.getWidth() / 2f, y, paint);
            canvas.drawText(MASK_TEXT, marked.getWidth() / 2f, y, paint);
        }
        File file = new File(path);
        String name = replace ? file.getName() : file.getName().replaceFirst("(\\.[^.]*)?$", "_mask.jpg");
        return ImageUtil.savePic(marked, file.getParent(), name) ? new File(file.getParent(), name).getAbsolutePath() : path;
    }
}
