package com.selsadex.controller;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.selsadex.model.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * Volley image request for the web service's protected images: sends the session token as the
 * Authorization header, as XtrJsonRequest does.
 */
public class XtrImageRequest extends ImageRequest {

    private String token = "";

    /**
     * A null decodeConfig uses Volley's default; the image is not scaled down.
     */
    public XtrImageRequest(String url, Response.Listener<Bitmap> listener, Bitmap.Config decodeConfig, Response.ErrorListener errorListener) {
        super(url, listener, 0, 0, ImageView.ScaleType.CENTER_INSIDE, decodeConfig, errorListener);
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> header = new HashMap<String, String>();
        header.put("clientType", Constants.appClientName);
        if (token != null && token.trim().length() > 0) {
            header.put("Authorization", token);
        }
        return header;
    }
}
