/*
 * Recomputes the window from the current size on every draw. It fills a dimming path with the
 * window cut out, then strokes a white frame along the window's edge.
 */
package com.mpaas.android.verify.ocr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

/**
 * Overlay over the scanner's camera preview: dims everything but a card-shaped window (ID-1 card
 * proportions, 85.6 x 54 mm) in the middle, framed in white.
 */
public class MaskView extends View {
  private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final RectF window = new RectF();
  private final Path mask = new Path();

  public MaskView(Context context) {
    super(context);
    maskPaint.setColor(0x99000000);
    framePaint.setColor(Color.WHITE);
    framePaint.setStyle(Paint.Style.STROKE);
    // The stroke is 2 dp, converted to pixels by the screen density; the corner radius of 16 used
    // below is in raw pixels.
    framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    float width = getWidth() * 0.85f;
    // Example: a view 1000 px wide gets a window 850 wide and 850 x 54 / 85.6, about 536, tall,
    // centred both ways.
    float height = width * 54f / 85.6f;
    float left = (getWidth() - width) / 2;
    float top = (getHeight() - height) / 2;
    window.set(left, top, left + width, top + height);
    mask.reset();
    // Even-odd filling leaves the window, the inner of the two shapes, unpainted.
    mask.setFillType(Path.FillType.EVEN_ODD);
    mask.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
    mask.addRoundRect(window, 16, 16, Path.Direction.CW);
    canvas.drawPath(mask, maskPaint);
    canvas.drawRoundRect(window, 16, 16, framePaint);
  }
}
