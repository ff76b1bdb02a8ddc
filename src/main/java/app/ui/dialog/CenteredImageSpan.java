/*
 * Draws an inline drawable so its vertical middle lines up with the middle of the surrounding
 * text. It overrides both measuring and drawing of ImageSpan, using the same centering math in
 * each. It relies on the drawable's bounds, which must already be set.
 */
package app.ui.dialog;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import androidx.annotation.NonNull;

/**
 * 描述: 文字内嵌Icon使其在垂直方向居中
 */
public class CenteredImageSpan extends ImageSpan {

    public CenteredImageSpan(Drawable drawable) {
        super(drawable);
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text,
                     int start, int end, float x,
                     int top, int y, int bottom, @NonNull Paint paint) {
        //获取drawable
        Drawable drawable = getDrawable();
        canvas.save();
        //获取画笔的文本转态值
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        // Baseline y plus descent gives the text bottom, subtracting half the text height reaches
        // its middle, and subtracting half the drawable height gives the drawable top. Example:
        // ascent -20, descent 6 and a drawable 16 tall give transY = y + 6 - 13 - 8 = y - 15.
        int transY = y + fontMetricsInt.descent - (fontMetricsInt.descent - fontMetricsInt.ascent) / 2
                - (drawable.getBounds().bottom - drawable.getBounds().top) / 2;
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        //获取drawable
        Drawable d = getDrawable();
        //获取图片的真实大小
        Rect rect = d.getBounds();

        // fm is null when only the width is wanted. Otherwise the line's top, ascent, descent and
        // bottom are replaced so the drawable sits centered on the text. With ascent -20, descent
        // 6 and height 16, centerY is -7, so ascent becomes -15 and descent becomes 1.
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.descent - fmPaint.ascent;
            int drHeight = rect.bottom - rect.top;
            int centerY = fmPaint.ascent + fontHeight / 2;
            int halfHeight = drHeight / 2;
            fm.top = fm.ascent = centerY - halfHeight;
            fm.descent = fm.bottom = centerY + halfHeight;
        }

        // The width is bounds.right, so it equals the drawable width only when its bounds start at
        // left 0.
        return rect.right;
    }
}
