// Stand-in for the Crittercism SDK's rounded background: a shape filled with its paint and outlined
// with a second paint (getShaderPaint).
package crittercism.android;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

public class RoundRectDrawable extends ShapeDrawable {
  private final Paint shaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

  public RoundRectDrawable(Shape shape) {
    super(shape);
    shaderPaint.setStyle(Paint.Style.STROKE);
    shaderPaint.setStrokeWidth(3);
  }

  public Paint getShaderPaint() {
    return shaderPaint;
  }

  @Override
  protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
    super.onDraw(shape, canvas, paint);
    shape.draw(canvas, shaderPaint);
  }
}
