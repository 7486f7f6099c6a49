/*
 * Static helper over Fresco for the app's image views. init must run first: it keeps the
 * application context, installs HttpNetworkFetcher, caps the bitmap memory cache at 32 MB and
 * initializes Fresco. Later methods read that context and the Fresco singletons. The URL, resource
 * and file loaders tag each view under R.id.ic__uri with the URI it last received and skip the
 * load when the same URI arrives again. Invalid input clears both the image and the tag. Other
 * helpers prefetch to the disk cache, deliver decoded bitmaps on a background thread, clear the
 * caches and measure the disk cache folder.
 */
package com.iflytek.commonbizhelper.image;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.util.Log;
import android.view.ViewGroup;

import com.facebook.common.internal.Supplier;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.cache.DefaultBitmapMemoryCacheParamsSupplier;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.image.QualityInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.iflytek.common.util.log.Logger;
import com.iflytek.common.util.PathUtils;
import com.iflytek.commonbizhelper.R;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ImageLoader {

    /**
     * 应用上下文
     */
    private static Context appContext;

    /**
     * Its one thread runs the subscriber callbacks of fetchDecoded, so they run off the UI thread
     * and one at a time.
     */
    private static Executor executor = Executors.newSingleThreadExecutor();

    public static void clearCaches(){
        Fresco.getImagePipeline().clearCaches();
    }

    public static void init(Context applicationContext) {


        // The application context outlives any activity and is read by loadResource,
        // loadResourceController, getCacheSize and the cache supplier, so those need init to have
        // run.
        appContext = applicationContext.getApplicationContext();

        ImagePipelineConfig.Builder configBuilder = ImagePipelineConfig.newBuilder(applicationContext);

        //允许https、重定向等..
        configBuilder.setNetworkFetcher(new HttpNetworkFetcher());

        //设置图片内存缓存最大值为32MB
        configBuilder.setBitmapMemoryCacheParamsSupplier(
                new Supplier<MemoryCacheParams>() {
                    // Each call recomputes the platform defaults from ActivityManager and lowers
                    // only the total size. A 64 MB default becomes 33554432 bytes with entry
                    // counts and the per-entry limit kept, while a 24 MB default is returned
                    // unchanged.
                    @Override
                    public MemoryCacheParams get() {

                        ActivityManager activityManager =
                                (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
                        DefaultBitmapMemoryCacheParamsSupplier defSupplier =
                                new DefaultBitmapMemoryCacheParamsSupplier(activityManager);
                        MemoryCacheParams mcp = defSupplier.get();

                        int maxCacheSize = 32 * 1024 * 1024;
                        if (mcp.maxCacheSize > maxCacheSize) {
                            mcp = new MemoryCacheParams(
                                    maxCacheSize,
                                    mcp.maxCacheEntries,
                                    mcp.maxEvictionQueueSize,
                                    mcp.maxEvictionQueueEntries,
                                    mcp.maxCacheEntrySize);
                        }
                        return mcp;
                    }
                }
        );

        // Must come before any Fresco call elsewhere in this class.
        Fresco.initialize(applicationContext, configBuilder.build());
    }

    /**
     * Listener used by loadUrl and loadUrlResized. The base class is raw, so the Object arguments
     * are cast to ImageInfo, and every log line is gated by isDebug.
     */
    public static ControllerListener<ImageInfo> defaultListener = new BaseControllerListener() {
        @Override
        public void onFinalImageSet(String id, Object imageInfo, Animatable anim) {
            logFinalImage(id, (ImageInfo) imageInfo, anim);
        }
        @Override
        public void onIntermediateImageSet(String id, Object imageInfo) {
            logIntermediateImage(id, (ImageInfo) imageInfo);
        }
        @Override
        public void onFailure(String id, Throwable throwable) {
            if (isDebug()) {
                Logger.getDefault().error(throwable.toString() + String.format("Error loading %s", id));
            }
        }
        public void logIntermediateImage(String id, ImageInfo imageInfo) {
            if (isDebug()) {
                Logger.getDefault().error("Intermediate image received:" + id);
            }
        }
        public void logFinalImage(String id, ImageInfo imageInfo, Animatable anim) {

            if (isDebug()) {
                Logger.getDefault().error("onFinalImageSet ImageInfo:" + (imageInfo != null) + " anim:"+(anim !=null));
            }

            // Returns early on a null ImageInfo, before its size and quality are read.
            if (imageInfo == null) {
                return;
            }

            if (isDebug()) {
                QualityInfo qualityInfo = imageInfo.getQualityInfo();
                Log.d("VideoSampleAdapter", String.format(
                        "Final image received! " +
                                "Size %d x %d " +
                                "Quality level %d, good enough: %s, full quality: %s",
                        imageInfo.getWidth(),
                        imageInfo.getHeight(),
                        qualityInfo.getQuality(),
                        qualityInfo.isOfGoodEnoughQuality(),
                        qualityInfo.isOfFullQuality()));
            }
        }
    };

    public static void loadUrl(DraweeView draweeView, String url) {
        loadUrlWithListener(draweeView,url,null,defaultListener);
    }

    public static void loadUrlResized(DraweeView draweeView, String url,ResizeOptions options) {
        loadUrlWithListener(draweeView,url,options,defaultListener);
    }

    public static void loadUrlWithListener(DraweeView draweeView, String url,ResizeOptions options,ControllerListener<? super ImageInfo> listener) {
        // Passes a null caller context, so requests made this way carry none.
        loadUrlWithCaller(draweeView, url,options,listener, null);
    }

    public static void loadUrlWithCaller(DraweeView draweeView, String url,ResizeOptions imageResizeOptions,ControllerListener<? super ImageInfo> listener, Object callerContext) {

        // Anything PathUtils.isUrl rejects, including null, goes to the else branch and clears the
        // view.
        if (PathUtils.isUrl(url)) {

            Uri newUri = Uri.parse(url);

            Uri uri = (Uri) draweeView.getTag(R.id.ic__uri);
            // Compares the raw string with the tagged Uri's string form. An identical URL leaves
            // the current controller in place and starts no new request.
            if (uri != null && url!= null && url.equals(uri.toString())) {
                return;
            }

            ViewGroup.LayoutParams params = draweeView.getLayoutParams();

            ImageRequestBuilder requestBuilder=ImageRequestBuilder.newBuilderWithSource(newUri);

            // Explicit options take priority. Otherwise a layout of 200×100 px requests decoding
            // at 100×50. MATCH_PARENT and WRAP_CONTENT are negative, so such views are decoded
            // without resizing.
            if (imageResizeOptions!=null){
                requestBuilder.setResizeOptions(imageResizeOptions);
            }else if (params != null
                    && params.width > 0 && params.height >0
                    ) {

                int width = params.width/2;
                int height = params.height/2;

                requestBuilder.setResizeOptions(new ResizeOptions(width, height));

            }




            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setCallerContext(callerContext)
                    .setUri(newUri)
                    .setAutoPlayAnimations(true)
                    .setImageRequest(requestBuilder.build())
                    .setControllerListener(listener)
                    .build();


            draweeView.setController(controller);

            // The tag is written only after the controller is set; the next call compares against
            // it.
            draweeView.setTag(R.id.ic__uri, newUri);

        } else {

            draweeView.setImageURI((Uri) null);
            draweeView.setTag(R.id.ic__uri, null);

        }
    }

    public static void loadResource(SimpleDraweeView draweeView, int resId) {
        if (draweeView != null) {
            // A resId of zero or below is treated as no image and clears the tag, so a later valid
            // id always loads.
            if (resId <= 0) {
                draweeView.setImageURI((String) null);
                draweeView.setTag(R.id.ic__uri, null);
            } else {
                //res://包名/资源ID
                Uri uri = Uri.parse("res://" + appContext.getPackageName() + "/" + resId);
                Uri originUri = (Uri) draweeView.getTag(R.id.ic__uri);
                if ((originUri == null) || (uri == null) || !uri.toString().equals(originUri.toString())) {

                    if(isDebug()){
                        Logger.getDefault().info("Fresco setImageURI:"+uri.toString());
                    }

                    draweeView.setImageURI(uri);

                    draweeView.setTag(R.id.ic__uri, uri);
                }
            }
        }
    }

    /**
     * Same flow as loadResource, but it builds a controller that reuses the view's existing one
     * and plays animations automatically.
     */
    public static void loadResourceController(SimpleDraweeView draweeView, int resId) {
        if (draweeView != null) {
            if (resId <= 0) {
                draweeView.setImageURI((String) null);
                draweeView.setTag(R.id.ic__uri, null);
            } else {
                //res://包名/资源ID
                Uri uri = Uri.parse("res://" + appContext.getPackageName() + "/" + resId);
                Uri originUri = (Uri) draweeView.getTag(R.id.ic__uri);
                if ((originUri == null) || (uri == null) || !uri.toString().equals(originUri.toString())) {

                    if(isDebug()){
                        Logger.getDefault().info("Fresco setImageURI:"+uri.toString());
                    }


                    DraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setUri(uri)
                            .setOldController(draweeView.getController())
                            .setAutoPlayAnimations(true)
                            .build();

                    draweeView.setController(controller);

                    draweeView.setTag(R.id.ic__uri, uri);
                }
            }
        }
    }

    public static void loadFile(SimpleDraweeView draweeView, String path) {
        File file = new File(path);
        Uri fileUri = Uri.fromFile(file);
        Uri originUri = (Uri) draweeView.getTag(R.id.ic__uri);
        if ((originUri == null) || (fileUri == null) || !fileUri.toString().equals(originUri.toString())) {

            if(isDebug()){
                Logger.getDefault().info("Fresco setImageURI:"+fileUri.toString());
            }

            draweeView.setImageURI(fileUri);
            draweeView.setTag(R.id.ic__uri, fileUri);
        }
    }

    /**
     * The thumbnail is shown as the low-resolution request while the full image loads. Only the
     * full URL is checked and tagged, so a later loadUrlWithCaller with the same URL is skipped.
     */
    public static void loadThumbnail(SimpleDraweeView view, String thumbnailUrl, String url) {
        if (view != null) {
            if (PathUtils.isUrl(url)) {
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setLowResImageRequest(ImageRequest.fromUri(thumbnailUrl))
                        .setImageRequest(ImageRequest.fromUri(url))
                        .setOldController(view.getController())
                        .build();
                view.setController(controller);
                view.setTag(R.id.ic__uri, Uri.parse(url));
            } else {
                view.setImageURI((String) null);
                view.setTag(R.id.ic__uri, null);
            }
        }
    }

    /**
     * Gate for the diagnostic logging in this class; it returns a constant false.
     */
    private static boolean isDebug() {
        return false;
    }

    /**
     * Only URLs accepted by PathUtils.isHttpUrl are prefetched, and only into the disk cache, with
     * nothing decoded. Other inputs are ignored silently.
     */
    public static void prefetch(String url, Object callerContext) {

        if (PathUtils.isHttpUrl(url)) {
            Fresco.getImagePipeline().prefetchToDiskCache(ImageRequest.fromUri(url), callerContext);
        }
    }

    /**
     * When fetchDecodedImage returns null, nothing is subscribed and the subscriber is never
     * called. Otherwise its callbacks run on the single-thread executor.
     */
    public static void fetchDecoded(String url, Object callerContext, BaseBitmapDataSubscriber subscriber) {

        DataSource<CloseableReference<CloseableImage>> dataSource = fetchDecodedImage(url,callerContext);

        if (dataSource != null) {

            dataSource.subscribe(subscriber, executor);
        }
    }

    /**
     * Sums file lengths recursively through subfolders; a path that does not exist counts as 0.
     */
    private static long computeSize(File file) {
        long size = 0;
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (File child : files) {
                    size += computeSize(child);
                }
            } else {
                size = file.length();
            }
        }

        return size;
    }

    public static long getCacheSize() {

        // Measures bytes under the app cache directory's "image_cache" folder.
        File cacheDir = appContext.getApplicationContext().getCacheDir();
        return computeSize(new File(cacheDir, "image_cache"));
    }

    /**
     * Returns null for anything PathUtils.isHttpUrl rejects, so callers must check for null before
     * subscribing.
     */
    public static DataSource<CloseableReference<CloseableImage>> fetchDecodedImage(String url,Object callerContext){

        DataSource<CloseableReference<CloseableImage>> dataSource = null;

        if (PathUtils.isHttpUrl(url)) {

            if (isDebug()) {
                Logger.getDefault().info("Fresco fetchDecodedImageUrl:" + url);
            }

            dataSource = Fresco.getImagePipeline()
                    .fetchDecodedImage(ImageRequest.fromUri(url), callerContext);

        }

        return dataSource;
    }
}
