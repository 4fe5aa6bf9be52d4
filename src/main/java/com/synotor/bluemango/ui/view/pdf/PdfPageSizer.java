/*
 * Computes the pixel sizes for drawing a PDF page across the screen width. computeScale gets the
 * fitted height from the page's aspect ratio. computePageSize enlarges both sides by the zoom.
 * computeTargetSize picks a render width stepped to 1, 2 or 4 times the screen, then capped by a
 * limit and an aspect-based bound. The class keeps no state, so the single INSTANCE can be shared
 * by all callers.
 */
package com.synotor.bluemango.ui.view.pdf;


/**
 * PDF 页面渲染尺寸计算.
 */
public final class PdfPageSizer {
  public static final PdfPageSizer INSTANCE = new PdfPageSizer();

  private PdfPageSizer() {
    // no-op
  }

  /**
   * Returns the page height in pixels when the page is scaled to screenW wide; e.g. a 600x800 page
   * on a 1080 screen gives round(1080*800/600)=1440. Non-positive sizes fall back to screenW, at
   * least 1.
   */
  public int computeScale(int srcW, int srcH, int screenW) {
    if (srcW <= 0 || srcH <= 0 || screenW <= 0) {
      return Math.max(screenW, 1);
    }
    return Math.max(Math.round(screenW * (float) srcH / srcW), 1);
  }

  public PageSize computePageSize(int srcW, int srcH, int screenW, float zoom) {
    int scale = computeScale(srcW, srcH, screenW);
    // Zoom below 1 counts as 1, so the page is never smaller than the screen width; e.g. zoom 1.5
    // with screenW 1080 and scale 1440 gives 1620x2160.
    float visualZoom = Math.max(zoom, 1f);
    return new PageSize(
        Math.max(Math.round(Math.max(screenW, 1) * visualZoom), 1),
        Math.max(Math.round(scale * visualZoom), 1));
  }

  // Smallest of the zoom-stepped width, the given cap and the aspect-based limit, never below 1.
  public int computeTargetSize(int srcW, int srcH, int screenW, float zoom, int viewMax, int maxTarget) {
    float sizeAtVisual = roundToSampleScale(zoom);
    int target = Math.max(Math.round(Math.max(screenW, 1) * sizeAtVisual), 1);
    target = Math.min(target, Math.max(maxTarget, 1));
    int samplePower = calculateInSampleSize(srcW, srcH, viewMax);
    return Math.max(Math.min(target, samplePower), 1);
  }

  private int calculateInSampleSize(int srcW, int srcH, int viewMax) {
    if (srcW <= 0 || srcH <= 0 || viewMax <= 0) {
      return 1;
    }
    // Floor of sqrt(viewMax/4 * srcW/srcH), at least 1; e.g. viewMax 4096 on a 600x800 page gives
    // floor(sqrt(768))=27.
    int sampleSize = Math.max((int) Math.sqrt((viewMax / 4.0d) * srcW / srcH), 1);
    return sampleSize;
  }

  /**
   * Steps zoom into three bands: up to 1 gives 1, above 1 up to 2 gives 2, anything larger gives
   * 4.
   */
  private float roundToSampleScale(float zoom) {
    if (zoom <= 1f) {
      return 1f;
    }
    if (zoom <= 2f) {
      return 2f;
    }
    return 4f;
  }

  /**
   * Joins index and width with a colon, e.g. page 3 at width 2160 gives "3:2160", so the same page
   * at another width gets a distinct key.
   */
  public String cacheKey(int index, int targetW) {
    return index + ":" + targetW;
  }

  /**
   * Immutable width and height pair with value equality, so equal sizes compare and hash alike.
   */
  public static final class PageSize {
    private final int width;
    private final int height;

    public PageSize(int width, int height) {
      this.width = width;
      this.height = height;
    }

    public int getHeight() {
      return height;
    }

    public int getWidth() {
      return width;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof PageSize)) return false;
      PageSize that = (PageSize) o;
      if (width != that.width) return false;
      return height == that.height;
    }

    @Override
    public int hashCode() {
      int result = width;
      result = 31 * result + height;
      return result;
    }

    @Override
    public String toString() {
      return "PageSize(width=" + width + ", height=" + height + ")";
    }
  }
}
