/*
 * Turns a short text into character art. renderTextToBitmap draws the text black on white into a
 * small bitmap, and renderBitmapToText maps each pixel to blanks or to the fill text. The fill
 * text is static, so every renderer shares it. setFillText must be called before render, since
 * String.replace throws NullPointerException for a null replacement. Size, stroke and scale belong
 * to each instance.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

public class TextRenderer {
    private int width = 18, height = 18, textSize = 12;
    private float strokeWidth = 0.0f;
    private float scale = 0.0f;
    private static String fillText;
    private Typeface typeface;

    public TextRenderer(Typeface typeface) {
        this.typeface = typeface;
    }

    public TextRenderer() {
    }

    private String renderBitmapToText(Bitmap bitmap, String fillText) {
        StringBuilder sb = new StringBuilder();
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        for (int y = 0; y < height; y++) {
            int lineBegin = sb.length();
            boolean isWhiteLine = true;// mark all white line to omit it later
            for (int x = 0; x < width; x++) {
                int color = bitmap.getPixel(x, y);
                // Only pure white counts as background; every other color, however light, becomes
                // a fill cell.
                if (color != Color.WHITE) {
                    isWhiteLine = false;
                }

                sb.append(color == Color.WHITE ? "_" : "Z");
            }

            if (isWhiteLine) {
                // A row with no ink is removed by cutting its width characters back out, so blank
                // rows above, below and inside the text all vanish.
                sb.replace(lineBegin, lineBegin + width, "");
            } else {
                sb.append('\n');
            }

        }

        String text = sb.toString();
        text = TextAlign.alignLines(text);
        // The fill text goes in literally and last, so its '$', '\' or '_' stay as they are.
        text = text.replace("_", TextAlign.repeat(5, " "));
        return text.replace("Z", fillText);
    }

    private Bitmap renderTextToBitmap(String text) {
        //    prepare the paint
        Paint textPaint = new Paint();
        if (strokeWidth > 0.0f) {
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            textPaint.setStrokeWidth(strokeWidth);
        }
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.BLACK);

        if (typeface != null)
            textPaint.setTypeface(typeface);

        // Placing the baseline at minus the ascent puts the tops of the tallest glyphs on the
        // first row.
        float baseline = -textPaint.ascent();
        // The width is rounded to the nearest pixel. With the default width of 18, a text
        // measuring 10 pixels starts at x = (18 - 10) / 2 = 4, and a text wider than 18 starts at
        // 0 and is cut off on the right.
        int textWidth = (int) (textPaint.measureText(text) + 0.5f);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);

        //    center the text
        int dx = Math.max(0, (width - textWidth) / 2);

        //    draw the text
        canvas.drawText(text, dx, baseline, textPaint);

        //    scale
        if (scale > 0) {
            // Only the height is scaled: a scale of 0.5 turns 18 rows into 9, and a scale of 2
            // turns them into 36. Filtering is off, so no blended colors are added.
            bitmap = Bitmap.createScaledBitmap(bitmap, width, (int) (height * scale), false);
        }

        return bitmap;
    }

    public static void setFillText(String fillText) {
        TextRenderer.fillText = fillText;
    }

    public String render(String text) {
        return renderBitmapToText(renderTextToBitmap(text), fillText);
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }
}
