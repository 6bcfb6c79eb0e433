/*
 * Configures the Universal Image Loader singleton and the options used to display images.
 * initImageLoader tears down any existing setup and re-creates it with an unlimited disk cache in
 * a caller-given folder and a memory cache sized from the device memory class. initConfiguration
 * instead sets up the singleton with fixed sizes and no cache folder of its own. getLocalImageUri
 * turns a resource id into an android.resource URI that the loader can fetch like any other URI,
 * and initOptions supplies display options that skip caching.
 */
package com.meltabex.bglast.util;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.meltabex.bglast.R;

import java.io.File;

public class ImageLoaderUtil {
	
	/**
	 * 初始化和配置universal-image-loader
	 */
	 public static ImageLoader initImageLoader(Context context, ImageLoader imageLoader, String imageCachePath) {
	        // This configuration tuning is custom. You can tune every option, you may tune some of them,
	        // or you can create default configuration by
	        //  ImageLoaderConfiguration.createDefault(this);
	        // method.
	        imageLoader = ImageLoader.getInstance();
	        // The library keeps its first configuration on a repeated init, so destroying first
	        // lets the new configuration take effect.
	        if (imageLoader.isInited()) {
	        	imageLoader.destroy();
	        }
	        // The incoming imageLoader argument is replaced by the singleton, and the singleton is
	        // what comes back.
	        imageLoader.init(initImageLoaderConfig(context, imageCachePath));

	        return imageLoader;
	    }
	 
	  /**
	  * 初始化和配置universal-image-loader
	  */
   private static ImageLoaderConfiguration initImageLoaderConfig(Context context, String imageCachePath) {
		   // Uses 3 loader threads at priority 3 (5 - 2) and LIFO order, so the most recently
		   // requested image loads first. Only one decoded size of each image is kept in memory.
		   // Disk files are named by the MD5 of their URI under imageCachePath, with no size
		   // limit.
		   ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                   .threadPriority(Thread.NORM_PRIORITY - 2)
                   .threadPoolSize(3)
                   .memoryCacheSize(getMemoryCacheSize(context))
                   .denyCacheImageMultipleSizesInMemory()
                   .discCacheFileNameGenerator(new Md5FileNameGenerator())
                   .discCache(new UnlimitedDiscCache(new File(imageCachePath), null, new Md5FileNameGenerator()))
                   .tasksProcessingOrder(QueueProcessingType.LIFO)
                   .build();

	        return config;
	    }
	 
	 /**
	     * get the Cache size for asynchronize image loading, it is related with the memory size 
	     * of current smartphone.
	     *
	     * @return the memory cache for async load image 
	     */
	    private static int getMemoryCacheSize(Context context) {
	        int memoryCacheSize;
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
	        	//默认和最大内存cache缓存
	            final int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
	            // memClass is in megabytes and is divided by 8 before scaling, with integer
	            // division. For example, 64 gives 8 MiB and 100 gives 12 MiB, because 12.5 is
	            // truncated. A memory class below 8 gives 0.
	            memoryCacheSize = memClass / 8 *1024 *1024;
	        } else {
	            // 2 MiB fallback for API levels before 5.
	            memoryCacheSize = 1024 *1024 *2;
	        }
	        return memoryCacheSize;
	    }
	    
	    
	    /**
	     * get local resId image uri
	     */
	     public static Uri getLocalImageUri(Context context, int resId) {
	    	    Resources r = context.getResources();
	    	    Uri imageUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + 
	    	    		"://" + 
	    	        r.getResourcePackageName(resId) + "/" + 
	    	        r.getResourceTypeName(resId) + "/" + 
	    	        r.getResourceEntryName(resId));
	    	    return imageUri;
	    	}
	    
	    /**
	     * Does not destroy first, unlike initImageLoader. If the singleton is already set up, the
	     * library keeps the earlier configuration. memoryCacheSizePercentage is set after
	     * memoryCacheSize, so the 13% of available memory replaces the fixed 2 MiB.
	     */
	    public static void initConfiguration(Context context) {
	        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);

	        //Executor 用于异步图片加载任务的执行，不能加在option上。
	        builder.taskExecutor(null)
	                .threadPoolSize(3) //加载图片的线程大小（3-5足够），太大会导致OOM。
	                .threadPriority(Thread.NORM_PRIORITY - 2)
	                .tasksProcessingOrder(QueueProcessingType.FIFO) //加载的图片顺序
	                .denyCacheImageMultipleSizesInMemory() //相同URI的图片，在内存中只缓存一份。
	                .memoryCacheSize(2 * 1024 * 1024)//内存中强引用缓存图片大小
	                .memoryCacheSizePercentage(13)
	                    .writeDebugLogs();

	        ImageLoader.getInstance().init(builder.build());
	    }

	    /**
	     * Images are cached neither in memory nor on disk, so every display loads from the source
	     * again. EXACTLY_STRETCHED scales to the target size even if that means upscaling. RGB_565
	     * uses 2 bytes per pixel and has no alpha. Resetting the view clears any old image before
	     * the new one arrives, and a failed load shows banner_default.
	     */
	    public static DisplayImageOptions initOptions() {
	        DisplayImageOptions options = new DisplayImageOptions.Builder()
	                .showImageOnFail(R.drawable.banner_default)
	                .cacheInMemory(false)
	                .cacheOnDisc(false)
	                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
	                .bitmapConfig(Bitmap.Config.RGB_565)
	                .resetViewBeforeLoading(true)
	                .build();
	        return options;
	    }
	
}
