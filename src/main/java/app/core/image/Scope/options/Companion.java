/*
 * Wraps Glide's RequestOptions so that every chained call keeps the Companion type. Callers can
 * write centerCrop().placeholder(...).timeout(...) without casting at each step. Each override
 * passes its arguments unchanged to the superclass and casts the result back to Companion. The
 * class adds no state, so all settings live in inherited fields. The casts depend on the
 * superclass returning either this object or a copy of it, whose runtime class is still Companion.
 */
package app.core.image.Scope.options;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Declared final and with no fields of its own, so a copy carries only the inherited settings and
 * its runtime class is always exactly Companion.
 */
public final class Companion extends RequestOptions implements Cloneable
{
  @NonNull
  @Override
  @CheckResult
  public Companion timeout(@IntRange(from = 0)
  int timeout) {
    // The timeout is annotated as non-negative. Because of CheckResult, callers should keep the
    // returned object: with auto-cloning on, it can be a new instance rather than this one.
    return ((Companion) super.timeout(timeout));
  }

  @NonNull
  @Override
  @CheckResult
  public Companion optionalCenterInside() {
    return ((Companion) super.optionalCenterInside());
  }

  @NonNull
  @Override
  @CheckResult
  public Companion placeholder(@DrawableRes
  int resourceId) {
    // This resource-id form and the Drawable form further down are separate overloads, so a call
    // resolves by argument type.
    return ((Companion) super.placeholder(resourceId));
  }

  @NonNull
  @Override
  @CheckResult
  public Companion dontAnimate() {
    return ((Companion) super.dontAnimate());
  }

  @NonNull
  @Override
  @CheckResult
  public Companion optionalCenterCrop() {
    return ((Companion) super.optionalCenterCrop());
  }

  @NonNull
  @Override
  @CheckResult
  public Companion downsample(@NonNull
  DownsampleStrategy strategy) {
    // Only the strategy is stored here; Glide applies it later, when it decodes to the target
    // size.
    return ((Companion) super.downsample(strategy));
  }

  @NonNull
  @Override
  @CheckResult
  public Companion optionalTransform(@NonNull
  Transformation<Bitmap> transformation) {
    return ((Companion) super.optionalTransform(transformation));
  }

  @NonNull
  @Override
  @CheckResult
  public Companion onlyRetrieveFromCache(boolean flag) {
    return ((Companion) super.onlyRetrieveFromCache(flag));
  }

  @NonNull
  @Override
  @CheckResult
  public Companion override(int size) {
    // Passes one value for both dimensions, so override(200) asks for the same size as
    // override(200, 200).
    return ((Companion) super.override(size));
  }

  @NonNull
  @Override
  @CheckResult
  public Companion placeholder(@Nullable
  Drawable drawable) {
    return ((Companion) super.placeholder(drawable));
  }

  @NonNull
  @Override
  @CheckResult
  public <Y> Companion set(
      @NonNull
      Option<Y> option,
      @NonNull
      Y value) {
    // The shared type parameter Y ties the value to the option's declared type, so a mismatched
    // pair fails at compile time.
    return ((Companion) super.set(option, value));
  }

  @NonNull
  @Override
  @CheckResult
  public Companion theme(@Nullable
  Resources.Theme theme) {
    return ((Companion) super.theme(theme));
  }

  @NonNull
  @Override
  @CheckResult
  public <Y> Companion transform(
      @NonNull
      Class<Y> clazz,
      @NonNull
      Transformation<Y> transformation) {
    // The transformation is registered under clazz and only affects resources decoded as that
    // class.
    return ((Companion) super.transform(clazz, transformation));
  }

  @NonNull
  @Override
  @CheckResult
  public Companion signature(@NonNull
  Key key) {
    return ((Companion) super.signature(key));
  }

  /**
   * Java allows SafeVarargs only on methods that cannot be overridden, which is why this override
   * is final.
   */
  @SafeVarargs
  @NonNull
  @Override
  @CheckResult
  public final Companion transform(@NonNull
  Transformation<Bitmap>... transformations) {
    return ((Companion) super.transform(transformations));
  }

  @NonNull
  @Override
  @CheckResult
  public Companion diskCacheStrategy(@NonNull
  DiskCacheStrategy strategy) {
    return ((Companion) super.diskCacheStrategy(strategy));
  }

  @NonNull
  @Override
  @CheckResult
  public Companion encodeQuality(@IntRange(from = 0, to = 100)
  int quality) {
    // Quality must lie in 0 to 100, the same range Bitmap.compress accepts.
    return ((Companion) super.encodeQuality(quality));
  }

  @NonNull
  @Override
  @CheckResult
  public Companion override(int width, int height) {
    return ((Companion) super.override(width, height));
  }

  @NonNull
  @Override
  @CheckResult
  public <Y> Companion optionalTransform(
      @NonNull
      Class<Y> clazz,
      @NonNull
      Transformation<Y> transformation) {
    // The optional form registers the transformation without making it required for resources that
    // cannot take it.
    return ((Companion) super.optionalTransform(clazz, transformation));
  }

  @NonNull
  @Override
  @CheckResult
  public Companion sizeMultiplier(@FloatRange(from = 0, to = 1)
  float multiplier) {
    // Scales the target size. For example, 0.5 on a 400 by 300 target requests 200 by 150.
    return ((Companion) super.sizeMultiplier(multiplier));
  }

  @NonNull
  @Override
  @CheckResult
  public Companion useUnlimitedSourceGeneratorsPool(boolean flag) {
    return ((Companion) super.useUnlimitedSourceGeneratorsPool(flag));
  }

  @NonNull
  @Override
  @CheckResult
  public Companion circleCrop() {
    return ((Companion) super.circleCrop());
  }

  @NonNull
  @Override
  @CheckResult
  public Companion fallback(@Nullable
  Drawable drawable) {
    return ((Companion) super.fallback(drawable));
  }

  @NonNull
  @Override
  @CheckResult
  public Companion decode(@NonNull
  Class<?> clazz) {
    return ((Companion) super.decode(clazz));
  }

  @NonNull
  @Override
  @CheckResult
  public Companion skipMemoryCache(boolean skip) {
    // Skipping the memory cache affects only this request's lookups and leaves the disk cache
    // strategy set separately.
    return ((Companion) super.skipMemoryCache(skip));
  }

  @NonNull
  @Override
  public Companion autoClone() {
    // After this call, a change made to a locked instance yields a modified copy instead of
    // failing, which is another reason to always use the returned object.
    return ((Companion) super.autoClone());
  }

  @NonNull
  @Override
  @CheckResult
  public Companion useAnimationPool(boolean flag) {
    return ((Companion) super.useAnimationPool(flag));
  }

  @NonNull
  @Override
  @CheckResult
  public Companion optionalFitCenter() {
    return ((Companion) super.optionalFitCenter());
  }

  @NonNull
  @Override
  @CheckResult
  public Companion transform(@NonNull
  Transformation<Bitmap> transformation) {
    return ((Companion) super.transform(transformation));
  }

  @NonNull
  @Override
  @CheckResult
  public Companion centerCrop() {
    return ((Companion) super.centerCrop());
  }

  @NonNull
  @Override
  @CheckResult
  public Companion error(@DrawableRes
  int resourceId) {
    return ((Companion) super.error(resourceId));
  }

  @Override
  @CheckResult
  public Companion clone() {
    // Has no NonNull or return-type guarantee beyond the cast. The cast holds because the copy
    // keeps this object's runtime class.
    return ((Companion) super.clone());
  }

  @NonNull
  @Override
  @CheckResult
  public Companion centerInside() {
    return ((Companion) super.centerInside());
  }

  @NonNull
  @Override
  @CheckResult
  public Companion dontTransform() {
    return ((Companion) super.dontTransform());
  }

  @NonNull
  @Override
  @CheckResult
  public Companion format(@NonNull
  DecodeFormat format) {
    return ((Companion) super.format(format));
  }

  @NonNull
  @Override
  @CheckResult
  public Companion optionalCircleCrop() {
    return ((Companion) super.optionalCircleCrop());
  }

  @NonNull
  @Override
  @CheckResult
  public Companion encodeFormat(@NonNull
  Bitmap.CompressFormat format) {
    return ((Companion) super.encodeFormat(format));
  }

  @NonNull
  @Override
  @CheckResult
  public Companion fallback(@DrawableRes
  int resourceId) {
    return ((Companion) super.fallback(resourceId));
  }

  @NonNull
  @Override
  @CheckResult
  public Companion apply(@NonNull
  BaseRequestOptions<?> o) {
    // Merges the settings of o into this object. The result is still typed Companion even when o
    // is a plain RequestOptions.
    return ((Companion) super.apply(o));
  }

  @NonNull
  @Override
  @CheckResult
  public Companion error(@Nullable
  Drawable drawable) {
    return ((Companion) super.error(drawable));
  }

  /**
   * Deprecated but still delegates to the superclass; final for the same SafeVarargs reason as the
   * other varargs transform.
   */
  @SafeVarargs
  @Deprecated
  @NonNull
  @Override
  @CheckResult
  public final Companion transforms(@NonNull
  Transformation<Bitmap>... transformations) {
    return ((Companion) super.transforms(transformations));
  }

  @NonNull
  @Override
  @CheckResult
  public Companion disallowHardwareConfig() {
    return ((Companion) super.disallowHardwareConfig());
  }

  @NonNull
  @Override
  @CheckResult
  public Companion priority(@NonNull
  Priority priority) {
    // Priority only orders this request against others that are waiting to run.
    return ((Companion) super.priority(priority));
  }

  @NonNull
  @Override
  @CheckResult
  public Companion fitCenter() {
    return ((Companion) super.fitCenter());
  }

  @NonNull
  @Override
  @CheckResult
  public Companion frame(@IntRange(from = 0)
  long frame) {
    // The frame index is annotated as non-negative.
    return ((Companion) super.frame(frame));
  }

  @NonNull
  @Override
  public Companion lock() {
    // Freezes the settings. Later changes are rejected unless autoClone was called, in which case
    // they apply to a copy.
    return ((Companion) super.lock());
  }
}
