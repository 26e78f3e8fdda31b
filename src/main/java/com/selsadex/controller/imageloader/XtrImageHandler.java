/*
 * Loads images over Volley and hands them to callers as compressed byte arrays through
 * ImageLoaderListener. GET_IMAGE and getImage fetch from the app's own web service with the stored
 * token attached and return JPEG bytes. getImageByURL fetches any URL and keeps decoded bitmaps in
 * a memory-bounded LRU cache held by the singleton. Both paths require the context to be a
 * CoreSystemContext, whose request queue runs the requests. On a network error they only log, so
 * the listener is not called.
 */
package com.selsadex.controller.imageloader;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrImageRequest;
import com.selsadex.model.Constants;
import com.selsadex.utils.DeviceUtilities;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("deprecation") 
public class XtrImageHandler extends XtrAPIRequestHandler {

    /**
     * Created lazily by getInstance, so the first caller's context fixes the cache size.
     */
    private static XtrImageHandler instance;
    public static String className2 = XtrImageHandler.class.getSimpleName();
    private BitmapCache cache;
    /**
     * Weighs each entry by its pixel-buffer size in bytes, so maxSize is a byte budget rather than
     * an item count.
     */
    private final class BitmapCache extends LruCache<String, Bitmap> {
        public BitmapCache(int maxSize) {
            super(maxSize);
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            // For a 100 x 100 ARGB_8888 bitmap, 400 row bytes times 100 rows gives 40,000 bytes.
            return value.getRowBytes() * value.getHeight();
        }
    }

    public XtrImageHandler(final Context context) {
    	final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    	// getMemoryClass is in megabytes, so a memory class of 64 gives a max size of 1024 * 1024
    	// * 64 / 8 = 8,388,608 bytes, an eighth of the app's memory.
    	final int memClass = activityManager.getMemoryClass();
    	final int cacheSize = 1024 * 1024 * memClass / 8;
        cache = new BitmapCache(cacheSize);
    }

    /**
     * Later calls return the same instance and ignore their context argument.
     */
    public static XtrImageHandler getInstance(Context context) {
        if (instance == null) {
            instance = new XtrImageHandler(context);
        }
        return instance;
    }

    public static void GET_IMAGE(
            final Context context, final String className, final String methodName, final String actionName, final String requestBody, final ImageView imageView, final Object requestType, final ImageLoaderListener imageLoaderListener) {
        Request.Priority priority = Request.Priority.IMMEDIATE;
        // Uses method 0, the shared tag className2 for the request queue, and caching on. The path
        // is built by getUrlPart from the class, method, action and body.
        getImage(context, 0, XtrImageHandler.getInstance(context).getUrlPart(className, methodName, actionName, requestBody), className2, true, priority, imageView, requestType, imageLoaderListener);
    }

    public static void getImage(final Context context, int method,
            String urlParams, String tag, boolean shouldCache,
            Request.Priority priority, final ImageView imageView, final Object requestType, final ImageLoaderListener imageLoaderListener) {
        final SharedPreferenceManager sharedPrefernceManager = SharedPreferenceManager.getPreferenceManagerInstance(context);
        // The final URL joins the device-configured server address, the fixed service path, the
        // version id and then urlParams, in that order.
        final String url = DeviceUtilities.getIPAdress(context) + "XtrWS/services/" + Constants.versionId + urlParams;
        final String token = sharedPrefernceManager.getStringValue("TOKEN");
        final XtrImageRequest imagerequestNarwal = new XtrImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public final void onResponse(final Bitmap response) {
                byte[] byteArray = null;
                if (response != null) {
                    // Width times height only pre-sizes the buffer; it grows if the JPEG output is
                    // larger.
                    ByteArrayOutputStream stream = new ByteArrayOutputStream(response.getWidth() * response.getHeight());
                    response.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                    byteArray = stream.toByteArray();
                }
                // A null bitmap still reaches the listener, with null bytes.
                imageLoaderListener.imageLoaded(imageView, byteArray, requestType);
            }
        }, null, new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError error) {
                PrxLogger.e("Error", String.valueOf(error));
            }
        });
        imagerequestNarwal.setToken(token);
        // The timeout is 1000 seconds, converted to 1,000,000 milliseconds, with Volley's default
        // retry count and backoff multiplier.
        imagerequestNarwal.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(1000L), DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        ((CoreSystemContext) context).addToRequestQueue(imagerequestNarwal, tag);
    }
    
    public void getImageByURL(final Context context, final String url, final ImageView imageView, final ImageLoaderListener imageLoaderListener, final Object requestType) {
        // A cache hit answers synchronously on the calling thread, before any request is queued.
        Bitmap bitmap = cache.get(url);
        if (bitmap != null) {
            imageLoaderListener.imageLoaded(imageView, DeviceUtilities.convertBitmapToByteArray(bitmap), requestType);
            return;
        }
        // Zero max width and height ask Volley to keep the image at its decoded size.
        ImageRequest imagerequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public final void onResponse(final Bitmap response) {
                byte[] byteArray = null;
                if (response != null) {
                    if(cache!= null)
                    cache.put(url, response);
                    // Bytes are encoded here as full-quality PNG, unlike the quality-50 JPEG in
                    // getImage.
                    ByteArrayOutputStream stream = new ByteArrayOutputStream(response.getWidth() * response.getHeight());
                    response.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byteArray = stream.toByteArray();
                }
                imageLoaderListener.imageLoaded(imageView, byteArray, requestType);
            }
        }, 0, 0, null, new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(final VolleyError error) {
                PrxLogger.e("Error", String.valueOf(error));
            }
        });
        ((CoreSystemContext) context).addToRequestQueue(imagerequest, "GET_IMAGE_BYURL");
    }

    public interface ImageLoaderListener {
        void imageLoaded(ImageView imageView, byte[] imageBytes, Object requestType);
    }
    
}
