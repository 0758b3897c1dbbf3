/*
 * Wraps the Universal Image Loader singleton with one configuration and ready-made display
 * options. The first call to getInstance or getInstances creates the shared wrapper and
 * initialises the loader. Later calls return that wrapper and ignore their arguments, so the first
 * caller decides the memory-cache image size. Every displayImage overload ends in the
 * five-argument form, and they differ only in the options they pass.
 */
package com.gardetra.decode;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.gardetra.app.GardetraContextKeeper;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

public class ImageLoaderManager {
    private static ImageLoaderManager imageLoaderManager;
    /**
     * Built when each instance is created, even when the three-argument constructor initialises
     * the loader with its own configuration instead. Images kept in memory are limited to 480x800.
     * Three threads load them at priority 3 (5 minus 2), and the newest request runs first. The 2
     * MB memory cache evicts the least often used images, and downloads time out after 5 s to
     * connect and 30 s to read.
     */
    ImageLoaderConfiguration config = new ImageLoaderConfiguration
            .Builder(GardetraContextKeeper.getInstance())
            .memoryCacheExtraOptions(480, 800)
            .threadPoolSize(3)
            .threadPriority(Thread.NORM_PRIORITY - 2)
            .memoryCache(new
                    UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
            .tasksProcessingOrder(QueueProcessingType.LIFO)
            .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
            .imageDownloader(new BaseImageDownloader(GardetraContextKeeper.getInstance(), 5 * 1000, 30 * 1000))
            .writeDebugLogs().build();
    ImageLoader imageLoader = ImageLoader.getInstance();


    private ImageLoaderManager() {
        imageLoader.init(config);
    }
    /**
     * Same settings as the config field, except that the memory-cache image limit takes Wsize and
     * Hsize.
     */
    private ImageLoaderManager(int diskSize,int Wsize,int Hsize) {
        imageLoader.init(new ImageLoaderConfiguration
                .Builder(GardetraContextKeeper.getInstance())
                .memoryCacheExtraOptions(Wsize, Hsize)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .memoryCache(new
                        UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .imageDownloader(new BaseImageDownloader(GardetraContextKeeper.getInstance(), 5 * 1000, 30 * 1000))
                .writeDebugLogs().build());
    }

    public static ImageLoaderManager getInstances(int diskSize,int Wsize,int Hsize) {
        if (imageLoaderManager == null) {
            imageLoaderManager = new ImageLoaderManager(diskSize,Wsize,Hsize);
        }
        return imageLoaderManager;
    }
    public static ImageLoaderManager getInstance() {
        if (imageLoaderManager == null) {
            imageLoaderManager = new ImageLoaderManager();
        }
        return imageLoaderManager;
    }

    public void clearMemoryCache() {
        // Clears the disk cache as well, not only memory.
        imageLoader.clearDiskCache();
        imageLoader.clearMemoryCache();
    }

    public Bitmap getMemoryCache(String imageUrl) {
        // Returns null when no bitmap is cached under that key.
        return imageLoader.getMemoryCache().get(imageUrl);
    }

    public void displayImage(String url, ImageView imageview) {
        displayImage(url, imageview, getDisplayImageOptions());
    }

    public void displayImage(String url, ImageView imageview, int rawid) {
        // A round value of 0 gives square corners.
        displayImage(url, imageview, getDisplayImageOptions(rawid, 0));
    }

    public void displayImage(String url, ImageView imageview, int rawid, int round) {
        displayImage(url, imageview, getDisplayImageOptions(rawid, round));
    }

    public void displayImage(String uri, ImageView imageView, DisplayImageOptions options,
                             ImageLoadingListener listener, ImageLoadingProgressListener progressListener) {
        imageLoader.displayImage(uri, imageView, options, listener, progressListener);
    }

    public void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
        displayImage(uri, imageView, options, null, null);
    }

    /**
     * rawid is shown while loading, for an empty URI and on failure. RGB_565 stores 2 bytes per
     * pixel instead of 4, and round is the corner radius in pixels.
     */
    public DisplayImageOptions getDisplayImageOptions(int rawid, int round) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(rawid).showImageForEmptyUri(rawid)
                .showImageOnFail(rawid).cacheInMemory(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(false)
                .displayer(new RoundedBitmapDisplayer(round))// 是否圆角
                .build();
        return options;
    }

    public DisplayImageOptions getDisplayImageOptions() {
        // Sets no placeholders. Images are cached in memory and on disk and scaled to exactly the
        // view's size, enlarged if needed.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisc(true).considerExifParams(false)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(false).build();
        return options;
    }
}
