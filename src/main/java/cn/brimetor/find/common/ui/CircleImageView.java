/*
 * Draws the image as a centre-cropped circle inside the padded area, with an optional ring of
 * border_width pixels in border_color around it. The constructor reads the two attributes. onDraw
 * recomputes the centre and radii each time, builds a BitmapShader whose matrix scales and centres
 * the bitmap, fills a circle with it, and strokes the border outside that circle. getBitmap
 * supplies the bitmap and draws any other Drawable type onto a new one.
 */
package cn.brimetor.find.common.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.brimetor.find.R;

/**
 * 圆形图片(头像): 图片按中心裁剪成圆形, 外圈可画边框.
 * 布局属性 border_width(边框宽度, 默认0) 和 border_color(边框颜色, 默认黑色).
 */
public class CircleImageView extends ImageView {

    private int mBorderWidth = 0;
    private int mBorderColor = Color.BLACK;

    /**
     * Anti-aliasing smooths the circle's edge on both paints.
     */
    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mShaderMatrix = new Matrix();

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
        mBorderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
        mBorderColor = a.getColor(R.styleable.CircleImageView_border_color, Color.BLACK);
        a.recycle();

        mBorderPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is not called, so ImageView's usual drawing of the image never happens, and
        // nothing is drawn without a usable bitmap.
        Bitmap bitmap = getBitmap(getDrawable());
        if (bitmap == null) {
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        float outerRadius = Math.min(width, height) / 2f;
        // The border is taken from inside the outer radius, so the image shrinks to make room for
        // it.
        float imageRadius = outerRadius - mBorderWidth;

        // 图片按中心裁剪铺满圆所在的正方形
        float side = imageRadius * 2;
        // The larger scale makes the bitmap cover the whole square and crops the longer side. A
        // 100 x 100 view with border 4 gives outerRadius 50, imageRadius 46 and side 92; a 200 x
        // 100 bitmap gets max(0.46, 0.92) = 0.92, becomes 184 x 92, and is shifted by (50 - 92, 50
        // - 46) = (-42, 4) so its middle sits on the centre.
        float scale = Math.max(side / bitmap.getWidth(), side / bitmap.getHeight());
        mShaderMatrix.reset();
        mShaderMatrix.setScale(scale, scale);
        mShaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f,
                cy - bitmap.getHeight() * scale / 2f);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP);
        shader.setLocalMatrix(mShaderMatrix);
        mBitmapPaint.setShader(shader);

        canvas.drawCircle(cx, cy, imageRadius, mBitmapPaint);

        if (mBorderWidth > 0) {
            mBorderPaint.setColor(mBorderColor);
            mBorderPaint.setStrokeWidth(mBorderWidth);
            // A stroke is centred on its path, so radius outerRadius - width / 2 places the ring
            // between imageRadius and outerRadius; in the example above, 48 with width 4 covers 46
            // to 50.
            canvas.drawCircle(cx, cy, outerRadius - mBorderWidth / 2f, mBorderPaint);
        }
    }

    /**
     * 取出图片的位图; 非位图的Drawable按其固有大小(没有时按控件大小)画到新位图上.
     */
    private Bitmap getBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // A drawable with no intrinsic size, such as a plain colour, reports -1 and is drawn at
        // the view's size instead.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
        if (w <= 0 || h <= 0) {
            return null;
        }
        // A new bitmap is allocated on every draw for such drawables.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
