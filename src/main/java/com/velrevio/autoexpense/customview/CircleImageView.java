/*
 * Draws the current image clipped to a circle. onMeasure stores the measured size and a radius of
 * half the shorter side, and onDraw fills a centred circle using a BitmapShader built from the
 * drawable. If building the shader throws, the circle is filled with a solid colour instead. That
 * colour comes from the first CircleImageView styleable attribute (blue by default) or from
 * setSrcColor.
 */
package com.velrevio.autoexpense.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.velrevio.autoexpense.R;

public class CircleImageView extends AppCompatImageView {

    private Paint paint;
    private int color;
    private float width;
    private float height;
    private float radius;
    private Matrix matrix;
    private Context mContext;

    public CircleImageView(Context context){
        this(context,null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext =context;
        paint = new Paint();
        paint.setAntiAlias(true);
        matrix = new Matrix();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
        color = typedArray.getColor(0,context.getResources().getColor(R.color.colorBlue));
        typedArray.recycle();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        radius = Math.min(width, height) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A null drawable makes getBitmap throw, and a drawable that is not a BitmapDrawable fails
        // the cast; either way the catch falls back to the plain colour.
        try {
            paint.setShader(initBitmapShader());
        }catch (Exception e){
            paint.setShader(null);
            paint.setColor(color);
        }

        // One pixel is taken off the radius so the edge stays inside the view bounds.
        canvas.drawCircle(width/2 , height / 2, radius - 1, paint);
    }

    private BitmapShader initBitmapShader() {
        BitmapDrawable drawable = (BitmapDrawable) getDrawable();
        Bitmap bitmap = drawable.getBitmap();
        BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // The larger ratio makes the bitmap cover both sides. A 100x100 bitmap in a 200x100 view
        // gets scale 2 and is drawn from the top-left corner.
        float scale = Math.max(width / bitmap.getWidth(), height / bitmap.getHeight());
        matrix.setScale(scale, scale);
        bitmapShader.setLocalMatrix(matrix);
        return bitmapShader;
    }
    public void setSrcColor(int color){
        this.color = color;
        // The colour only shows when the shader fails; postInvalidate may be called off the UI
        // thread.
        postInvalidate();
    }
}
