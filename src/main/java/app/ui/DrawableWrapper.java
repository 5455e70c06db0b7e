/*
 * Forwards drawing, sizing, state, tint and hotspot calls to an inner drawable that can be
 * replaced at runtime. The wrapper registers itself as the inner drawable's callback. Invalidation
 * and animation scheduling requested by the inner drawable therefore pass through invalidateSelf
 * and scheduleSelf to whatever view hosts the wrapper. Bounds and level changes made on the
 * wrapper are pushed down through onBoundsChange and onLevelChange. Every delegating method
 * dereferences the inner drawable, so one must be set before the wrapper is drawn or queried.
 */
package app.ui;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.support.annotation.RestrictTo;
import android.support.v4.graphics.drawable.DrawableCompat;

/**
 * A Drawable that delegates all calls to the wrapped drawable.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class DrawableWrapper extends Drawable implements Drawable.Callback {
  /**
   * The inner drawable whose callback is this wrapper while it is held here.
   */
  private Drawable wrapped;

  public DrawableWrapper(Drawable drawable) {
    setWrapped(drawable);
  }

  public Drawable getWrapped() {
    return wrapped;
  }

  /**
   * The old drawable is detached first so it can no longer invalidate or schedule through this
   * wrapper after being replaced.
   */
  public void setWrapped(Drawable wrapped) {
    if (this.wrapped != null) {
      this.wrapped.setCallback(null);
    }
    this.wrapped = wrapped;
    if (this.wrapped != null) {
      this.wrapped.setCallback(this);
    }
  }

  @Override
  public void draw(Canvas canvas) {
    wrapped.draw(canvas);
  }

  @Override
  public int getChangingConfigurations() {
    return wrapped.getChangingConfigurations();
  }

  @Override
  public Drawable getCurrent() {
    return wrapped.getCurrent();
  }

  @Override
  public int getIntrinsicHeight() {
    return wrapped.getIntrinsicHeight();
  }

  @Override
  public int getIntrinsicWidth() {
    return wrapped.getIntrinsicWidth();
  }

  @Override
  public int getMinimumHeight() {
    return wrapped.getMinimumHeight();
  }

  @Override
  public int getMinimumWidth() {
    return wrapped.getMinimumWidth();
  }

  @Override
  public int getOpacity() {
    return wrapped.getOpacity();
  }

  @Override
  public boolean getPadding(Rect padding) {
    return wrapped.getPadding(padding);
  }

  @Override
  public int[] getState() {
    return wrapped.getState();
  }

  @Override
  public Region getTransparentRegion() {
    return wrapped.getTransparentRegion();
  }

  @Override
  public void invalidateDrawable(Drawable who) {
    // Redraw requests from the inner drawable are re-issued as this wrapper's own, since the host
    // only knows the wrapper.
    invalidateSelf();
  }

  @Override
  public boolean isAutoMirrored() {
    // DrawableCompat is used for members that the base Drawable API does not offer on every
    // platform level.
    return DrawableCompat.isAutoMirrored(wrapped);
  }

  @Override
  public boolean isStateful() {
    return wrapped.isStateful();
  }

  @Override
  public void jumpToCurrentState() {
    DrawableCompat.jumpToCurrentState(wrapped);
  }

  @Override
  protected void onBoundsChange(Rect bounds) {
    // The inner drawable takes the same bounds, so it draws over the wrapper's full area.
    wrapped.setBounds(bounds);
  }

  @Override
  protected boolean onLevelChange(int level) {
    // Returning the inner result lets Drawable.setLevel redraw the wrapper only when the inner
    // drawable changed.
    return wrapped.setLevel(level);
  }

  @Override
  public void scheduleDrawable(Drawable who, Runnable what, long when) {
    // The runnable is scheduled as the wrapper's, so the host runs animation frames for it.
    scheduleSelf(what, when);
  }

  @Override
  public void setAlpha(int alpha) {
    wrapped.setAlpha(alpha);
  }

  @Override
  public void setAutoMirrored(boolean mirrored) {
    DrawableCompat.setAutoMirrored(wrapped, mirrored);
  }

  @Override
  public void setChangingConfigurations(int configs) {
    wrapped.setChangingConfigurations(configs);
  }

  @Override
  public void setColorFilter(ColorFilter cf) {
    wrapped.setColorFilter(cf);
  }

  @Override
  public void setDither(boolean dither) {
    wrapped.setDither(dither);
  }

  @Override
  public void setFilterBitmap(boolean filter) {
    wrapped.setFilterBitmap(filter);
  }

  @Override
  public void setHotspot(float x, float y) {
    DrawableCompat.setHotspot(wrapped, x, y);
  }

  @Override
  public void setHotspotBounds(int left, int top, int right, int bottom) {
    DrawableCompat.setHotspotBounds(wrapped, left, top, right, bottom);
  }

  @Override
  public boolean setState(int[] stateSet) {
    return wrapped.setState(stateSet);
  }

  @Override
  public void setTint(int tintColor) {
    DrawableCompat.setTint(wrapped, tintColor);
  }

  @Override
  public void setTintList(ColorStateList tint) {
    DrawableCompat.setTintList(wrapped, tint);
  }

  @Override
  public void setTintMode(PorterDuff.Mode tintMode) {
    DrawableCompat.setTintMode(wrapped, tintMode);
  }

  @Override
  public boolean setVisible(boolean visible, boolean restart) {
    // The non-short-circuit | makes sure both drawables get the new visibility and reports a
    // change if either one changed.
    return super.setVisible(visible, restart) | wrapped.setVisible(visible, restart);
  }

  @Override
  public void unscheduleDrawable(Drawable who, Runnable what) {
    // Pairs with scheduleDrawable, so pending inner frames are dropped from the host's queue under
    // the wrapper.
    unscheduleSelf(what);
  }
}
