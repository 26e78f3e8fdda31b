package com.selsadex.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import com.selsadex.R;

import java.util.Locale;

/** Bitmap helpers and the placeholder images for members and documents. */
public class XtrBitmapUtil {

    public static Bitmap getBitmapFromBytes(byte[] bytes) {
        return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** A picture of the view as it is drawn now. */
    public static Bitmap getBitmapFromView(View view) {
        int width = Math.max(1, view.getWidth()), height = Math.max(1, view.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The icon for a document's file type or extension: a picture icon for images, else a file icon. */
    public static int getDocumentTypeImage(String fileType) {
        String type = fileType == null ? "" : fileType.toLowerCase(Locale.US);
        if (type.startsWith("image") || type.matches(".*\\b(jpe?g|png|gif|bmp|webp)$")) {
            return R.drawable.ic_image;
        }
        return R.drawable.ic_doc_file;
    }

    /** The placeholder picture for a member without a photo: the female or the male figure. */
    public static int getFamilyPlaceHolder(String relation, String gender) {
        String rel = relation == null ? "" : relation.toLowerCase(Locale.US);
        boolean female = gender != null ? gender.trim().equalsIgnoreCase("Female")
                : rel.matches("mother|wife|daughter|sister|grandmother");
        return female ? R.drawable.ic_placeholder_mother : R.drawable.ic_placeholder_father;
    }
}
