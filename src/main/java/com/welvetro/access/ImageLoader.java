/*
 * Static helpers that start Glide image loads into an ImageView or a CustomTarget. Each loader
 * other than loadSVGImage first checks the Context with isValidContext and returns silently when
 * the check fails. Every URL loader except loadImageMoviePoster sends URLs containing ".svg" to
 * loadSVGImage, which requests a PictureDrawable. Other requests get Constants.GLIDE_TIMEOUT and
 * the shared logging listener. An optional error drawable, transition and RequestOptions are then
 * added before into() starts the load. A resource id of -1 means no error drawable.
 */
package com.welvetro.access;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.widget.ImageView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ApplicationVersionSignature;
import com.welvetro.access.comman.Constants;
import com.welvetro.access.comman.Logger;

public class ImageLoader {


    /**
     * Attached to every non-SVG request. Returning false from both callbacks leaves Glide's normal
     * handling in place, so the target still gets the resource or error drawable, and failures are
     * only logged.
     */
    public static RequestListener listener = new RequestListener<Object>() {
        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
            Logger.e(e);
            return false;
        }

        @Override
        public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
            return false;
        }
    };

    /**
     * Builds a PictureDrawable request with the shared timeout but without the logging listener.
     * The Context is not checked here, so callers that skip isValidContext pass it straight to
     * Glide.with.
     */
    public static void loadSVGImage(final Context context, final String url, final int resourceid, GenericTransitionOptions transitionOptions,
                                     RequestOptions options, CustomTarget customTarget) {

        RequestBuilder<PictureDrawable> requestBuilder =
                Glide.with(context)
                        .as(PictureDrawable.class)
                        .timeout(Constants.GLIDE_TIMEOUT);
        requestBuilder.load(url);

        // -1 is the sentinel for no error drawable. Any other value is handed to error() as a
        // drawable resource id.
        if (resourceid != -1) {
            requestBuilder.error(resourceid);
        }


        if (transitionOptions != null) {
            requestBuilder.transition(transitionOptions);
        }

        // SVG results are never cached on disk
        if (options != null) {
            // The strategy is set on the options before apply(), which copies their current values
            // into the request. Setting it afterwards would not reach this load.
            options.diskCacheStrategy(DiskCacheStrategy.NONE);
            requestBuilder.apply(options);
        }

        requestBuilder.into(customTarget);

    }

    /**
     * Same request as the CustomTarget overload, delivered into an ImageView instead.
     */
    public static void loadSVGImage(final Context context, final String url, final int resourceid, GenericTransitionOptions transitionOptions,
                                     RequestOptions options, ImageView target) {

        RequestBuilder<PictureDrawable> requestBuilder =
                Glide.with(context)
                        .as(PictureDrawable.class)
                        .timeout(Constants.GLIDE_TIMEOUT);
        requestBuilder.load(url);

        if (resourceid != -1) {
            requestBuilder.error(resourceid);
        }


        if (transitionOptions != null) {
            requestBuilder.transition(transitionOptions);
        }

        if (options != null) {
            options.diskCacheStrategy(DiskCacheStrategy.NONE);
            requestBuilder.apply(options);
        }
        requestBuilder.into(target);
    }

    /**
     * Matches ".svg" anywhere in the lowercased URL, so "a.SVG?x=1" and "x.svgz" both count. A
     * null url returns false.
     */
    public static boolean isSVGImage(String url) {
        return url != null && url.toLowerCase().contains(".svg");
    }

    /**
     * Rasterizes the picture at its intrinsic size. Math.max(1, …) turns the -1 a Drawable reports
     * when it has no intrinsic size, or a 0, into 1, because createBitmap rejects non-positive
     * sizes. For example, an intrinsic size of 0×48 gives a 1×48 bitmap.
     */
    private static Bitmap toBitmap(PictureDrawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        // A Drawable paints only inside its bounds, which start empty, so without this call the
        // bitmap would stay blank.
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Untyped request, so Glide decodes to its default Drawable type and hands that to the raw
     * CustomTarget.
     */
    public static void loadImage(final Context context, final String url, final int resourceid, GenericTransitionOptions transitionOptions,
                                 RequestOptions options, CustomTarget customTarget) {
        // Returning here leaves the target untouched, so a caller waiting on customTarget gets no
        // callback at all.
        if (!isValidContext(context)) {
            return;
        }

        if (isSVGImage(url)) {
            loadSVGImage(context, url, resourceid, transitionOptions, options, customTarget);
            return;
        }

        RequestBuilder requestBuilder;
        requestBuilder = Glide.with(context).load(url).timeout(Constants.GLIDE_TIMEOUT).addListener(listener);

        if (resourceid != -1) {
            requestBuilder.error(resourceid);
        }


        if (transitionOptions != null) {
            requestBuilder.transition(transitionOptions);
        }

        if (options != null) {
            requestBuilder.apply(options);
        }

        requestBuilder.into(customTarget);

    }

    public static void loadImageBitmap(final Context context, final String url, final int resourceid, GenericTransitionOptions transitionOptions,
                                       RequestOptions options, CustomTarget<Bitmap> customTarget) {

        if (!isValidContext(context)) {
            return;
        }

        if (isSVGImage(url)) {
            // The SVG path drops the caller's error id, transition and options, and it renders the
            // PictureDrawable into a Bitmap for the target.
            loadSVGImage(context, url, -1, null, null, new CustomTarget<PictureDrawable>() {
                @Override
                public void onResourceReady(PictureDrawable resource, Transition<? super PictureDrawable> transition) {
                    // The transition passed on is null, so the Bitmap target never animates in the
                    // SVG case.
                    customTarget.onResourceReady(toBitmap(resource), null);
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                    // Forwarding the clear lets the caller drop any bitmap it kept from an earlier
                    // onResourceReady.
                    customTarget.onLoadCleared(placeholder);
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    customTarget.onLoadFailed(errorDrawable);
                }
            });
            return;
        }

        RequestBuilder<Bitmap> requestBuilder;
        // asBitmap makes Glide decode into a Bitmap, which matches the CustomTarget<Bitmap> type.
        requestBuilder = Glide.with(context).asBitmap().load(url).timeout(Constants.GLIDE_TIMEOUT).addListener(listener);

        if (resourceid != -1) {
            requestBuilder.error(resourceid);
        }


        if (transitionOptions != null) {
            requestBuilder.transition(transitionOptions);
        }

        if (options != null) {
            requestBuilder.apply(options);
        }


        requestBuilder.into(customTarget);
    }

    public static void loadImageBitmap(final Context context, final String url, final int resourceid, GenericTransitionOptions transitionOptions,
                                       RequestOptions options, ImageView target) {

        if (!isValidContext(context)) {
            return;
        }

        // An SVG reaches the ImageView as a PictureDrawable rather than a Bitmap, and the caller's
        // error id, transition and options are ignored.
        if (isSVGImage(url)) {
            loadSVGImage(context, url, -1, null, null, target);
            return;
        }

        RequestBuilder<Bitmap> requestBuilder;
        requestBuilder = Glide.with(context).asBitmap().load(url).timeout(Constants.GLIDE_TIMEOUT).addListener(listener);

        if (resourceid != -1) {
            requestBuilder.error(resourceid);
        }


        if (transitionOptions != null) {
            requestBuilder.transition(transitionOptions);
        }

        if (options != null) {
            requestBuilder.apply(options);
        }


        requestBuilder.into(target);
    }

    /**
     * Short form that always uses the fade_in transition and never sets an error drawable.
     */
    public static void loadImageBitmap(final Context context, final String url, RequestOptions options, ImageView target) {

        if (!isValidContext(context)) {
            return;
        }

        if (isSVGImage(url)) {
            loadSVGImage(context, url, -1, null, null, target);
            return;
        }
        RequestBuilder<Bitmap> requestBuilder;
        requestBuilder = Glide.with(context).asBitmap().load(url).transition(GenericTransitionOptions.with(R.anim.fade_in)).timeout(Constants.GLIDE_TIMEOUT).addListener(listener);


        if (options != null) {
            requestBuilder.apply(options);
        }

        requestBuilder.into(target);
    }

    public static void loadImage(final Context context, final String url, final int resourceid, GenericTransitionOptions transitionOptions,
                                 RequestOptions options, ImageView target) {
        if (!isValidContext(context)) {
            return;
        }

        // The SVG branch ignores resourceid, transitionOptions and options, so an SVG load shows
        // no error drawable on failure.
        if (isSVGImage(url)) {
            loadSVGImage(context, url, -1, null, null, target);
            return;
        }

        RequestBuilder requestBuilder;
        requestBuilder = Glide.with(context).load(url).timeout(Constants.GLIDE_TIMEOUT).addListener(listener);

        if (resourceid != -1) {
            requestBuilder.error(resourceid);
        }


        if (transitionOptions != null) {
            requestBuilder.transition(transitionOptions);
        }

        if (options != null) {
            requestBuilder.apply(options);
        }

        requestBuilder.into(target);

    }

    public static void loadImage(final Context context, final String url, final int resourceid, GenericTransitionOptions transitionOptions,
                                 RequestOptions options, ImageView target, int width, int height) {
        if (!isValidContext(context)) {
            return;
        }

        // For SVGs the width and height are ignored along with the error id, transition and
        // options, so the picture is not resized to the override.
        if (isSVGImage(url)) {
            loadSVGImage(context, url, -1, null, null, target);
            return;
        }

        RequestBuilder requestBuilder;
        // Decodes at the given width×height instead of the ImageView's measured size. Options are
        // applied afterwards, so an override they carry takes precedence.
        requestBuilder = Glide.with(context).load(url).override(width, height).timeout(Constants.GLIDE_TIMEOUT).addListener(listener);

        if (resourceid != -1) {
            requestBuilder.error(resourceid);
        }


        if (transitionOptions != null) {
            requestBuilder.transition(transitionOptions);
        }

        if (options != null) {
            requestBuilder.apply(options);
        }

        requestBuilder.into(target);

    }

    public static void loadImage(final Context context, final String url, GenericTransitionOptions transitionOptions,
                                 RequestOptions options, ImageView target) {
        if (!isValidContext(context)) {
            return;
        }

        // The SVG branch ignores the transition and options passed in.
        if (isSVGImage(url)) {
            loadSVGImage(context, url, -1, null, null, target);
            return;
        }

        RequestBuilder requestBuilder;
        requestBuilder = Glide.with(context).load(url).timeout(Constants.GLIDE_TIMEOUT).addListener(listener);

        if (transitionOptions != null) {
            requestBuilder.transition(transitionOptions);
        }

        if (options != null) {
            requestBuilder.apply(options);
        }

        requestBuilder.into(target);

    }


    public static void loadImagecenterCrop(final Context context, final String url, GenericTransitionOptions transitionOptions,
                                           RequestOptions options, ImageView target) {
        if (!isValidContext(context)) {
            return;
        }

        // For SVGs centerCrop is not applied, so the picture keeps the ImageView's own scaling.
        if (isSVGImage(url)) {
            loadSVGImage(context, url, -1, null, null, target);
            return;
        }

        RequestBuilder requestBuilder;
        // Options are applied after centerCrop, so a transformation they set replaces it.
        requestBuilder = Glide.with(context).load(url).centerCrop().timeout(Constants.GLIDE_TIMEOUT).addListener(listener);

        if (transitionOptions != null) {
            requestBuilder.transition(transitionOptions);
        }

        if (options != null) {
            requestBuilder.apply(options);
        }

        requestBuilder.into(target);
    }

    /**
     * Unlike the other URL loaders it has no SVG branch. It keys the cache with
     * ApplicationVersionSignature, so after the app's version code changes, posters are loaded
     * again instead of being reused from cache.
     */
    public static void loadImageMoviePoster(final Context context, final String url, GenericTransitionOptions transitionOptions,
                                            RequestOptions options, ImageView target) {
        if (!isValidContext(context)) {
            return;
        }
        RequestBuilder requestBuilder = Glide.with(context).load(url)
                .centerCrop()
                .signature(ApplicationVersionSignature.obtain(context)).timeout(Constants.GLIDE_TIMEOUT).addListener(listener);

        if (transitionOptions != null) {
            requestBuilder.transition(transitionOptions);
        }

        if (options != null) {
            requestBuilder.apply(options);
        }

        requestBuilder.into(target);

    }


    /**
     * Runs an in-memory Bitmap through Glide so it gets the fade_in transition, the timeout and
     * the logging listener like the URL loads.
     */
    public static void loadImageBitmap(Context context, Bitmap bitmap, RequestOptions options, ImageView target) {

        if (!isValidContext(context)) {
            return;
        }

        RequestBuilder requestBuilder = Glide.with(context).load(bitmap).timeout(Constants.GLIDE_TIMEOUT).apply(options).addListener(listener);
        requestBuilder.transition(GenericTransitionOptions.with(R.anim.fade_in));
        requestBuilder.into(target);
    }

    /**
     * Only Activities get a lifecycle check, so an application or service Context passes once it
     * is non-null. A destroyed or finishing Activity is rejected because Glide will not start
     * loads for a destroyed Activity.
     */
    public static boolean isValidContext(final Context context) {
        if (context == null) {
            Logger.e("ImageLoader -> isValidContext() context is null");
            return false;
        }

        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            if (activity.isDestroyed() || activity.isFinishing()) {
                Logger.e("ImageLoader -> isValidContext() context is activity and is destroy");
                return false;
            }
        }

        return true;
    }


}
