/*
 * Loads the award recognitions from the local store and shows their images one at a time; these
 * are rows of the type whose code is AWARD that are not marked deleted. Horizontal flings on the
 * screen move an index through the list. Each move redraws from the record's stored image bytes
 * when they decode. When they don't, a background task downloads the image, saves the bytes back
 * to the record and fills the view when it ends. The header's back action closes the screen.
 */
package com.selsadex.ruby;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.selsadex.model.Mlov;
import com.selsadex.model.Recognition;
import com.selsadex.view.custom.XtrHeaderView;

import java.io.IOException;
import java.util.LinkedList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Activity for displaying the user awards
 */
public class AwardsActivity extends Activity implements GestureDetector.OnGestureListener,
    XtrHeaderView.HeaderViewActionListener {
    private Context appContext;
    private String screenName = "Awards";
    private XtrHeaderView headerView;
    private ImageView imageView;
    /**
     * Null until loaded in onCreate; showCurrentRecognition does nothing while it is null or
     * empty.
     */
    private LinkedList<Recognition> recognitions;

    /**
     * Position in recognitions of the award on screen; starts at 0, and onFling only changes it
     * while it stays between 0 and size minus one.
     */
    private int currentIndex = 0;
    private GestureDetector gestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_awards);
        appContext = getApplicationContext();

        headerView = (XtrHeaderView) findViewById(R.id.inHeader);
        imageView = (ImageView) findViewById(R.id.imgAwards);

        headerView.setActionListener(this);
        // The activity itself is the gesture listener, so swipes passed in through onTouchEvent
        // arrive at onFling.
        gestureDetector = new GestureDetector(this);

        // The AWARD code's id is turned into text so it can be appended to the where clause below.
        String id = "" + Mlov.getHandler().getMlovIdByMlovCode("AWARD");
        if (!id.isEmpty()) {
            recognitions = Recognition.getHandler().getAll(
                "where isDeleted = 0 and recogntionTypeId = " + id, false);
        }

        showCurrentRecognition();
    }

    /**
     * Decodes the stored bytes of the award at currentIndex and starts a DownloadImage task only
     * when that gives no bitmap; the previous image stays on screen until the task ends.
     */
    private void showCurrentRecognition() {
        if (null != recognitions && recognitions.size() > 0) {
            Recognition r = recognitions.get(currentIndex);
            Bitmap bitmap = null;
            byte[] imageByte = r.getImageByte();
            if (null != imageByte) {
                bitmap = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);
            }

            if (null != bitmap) this.imageView.setImageBitmap(bitmap);
            else {
                new DownloadImage().execute(r);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch on the activity goes to the gesture detector, which is how swipes become
        // onFling calls.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX,
        float distanceY) {
        return false;
    }

    /**
     * @see android.view.GestureDetector.OnGestureListener#onFling(MotionEvent, MotionEvent, float,
     * float)
     */
    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        try {
            // A swipe that drifts more than 250 pixels vertically is ignored. A horizontal one
            // needs over 120 pixels of travel and a speed over 200 in either direction. For
            // example, moving from x=400 to x=250 at velocityX -800 travels 150 to the left, so
            // the next award is shown.
            if (Math.abs(event1.getY() - event2.getY()) > 250) return false;
            if ((event1.getX() - event2.getX()) > 120 && Math.abs(velocityX) > 200) {
                // Right-to-left moves forward and stops at the last award; left-to-right moves
                // back and stops at the first.
                if (currentIndex < recognitions.size() - 1) {
                    currentIndex++;
                    showCurrentRecognition();
                }
            } else if ((event2.getX() - event1.getX()) > 120 && Math.abs(velocityX) > 200) {
                if (currentIndex > 0) {
                    currentIndex--;
                    showCurrentRecognition();
                }
            }
        } catch (Exception e) {
            // nothing
        }
        // The fling is reported as not consumed whatever it did.
        return false;
    }

    /**
     * Fetches an award image over HTTP off the main thread, behind a spinner dialog that a touch
     * outside it does not close.
     */
    public class DownloadImage extends AsyncTask<Recognition, String, Bitmap> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(AwardsActivity.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getResources().getString(R.string.please_wait));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected Bitmap doInBackground(Recognition... params) {
            Bitmap bitmap = null;
            // Only the first recognition passed is used.
            Recognition recognition = params[0];
            String imageUrl = recognition.getImage();
            String recognitionId = Integer.toString(recognition.getRecognition_id());

            // A blank URL skips the request, so the task returns null and the view keeps its
            // image.
            if (imageUrl.trim().length() > 0 && recognitionId.trim().length() > 0) {
                DefaultHttpClient httpclient = new DefaultHttpClient();
                HttpGet request = new HttpGet(imageUrl);
                HttpResponse response;

                try {
                    response = httpclient.execute(request);
                    // Only a 200 response is read; any other status, or a protocol or I/O error,
                    // leaves bitmap null.
                    if (response.getStatusLine().getStatusCode() == 200) {
                        HttpEntity entity = response.getEntity();
                        if (entity != null) {
                            byte[] imageByte = EntityUtils.toByteArray(entity);

                            // Writes the downloaded bytes to the record's imageByte column and
                            // into the object, so later visits to this award decode locally
                            // instead of downloading again.
                            ContentValues values = new ContentValues();
                            values.put("imageByte", imageByte);
                            recognition.updateRecord(values);

                            if (null != imageByte) {
                                bitmap = BitmapFactory.decodeByteArray(imageByte, 0,
                                    imageByte.length);
                                recognition.setImageByte(imageByte);
                            }
                        }
                    }
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Shuts down the client's connections whether the request succeeded or threw.
                    httpclient.getConnectionManager().shutdown();
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // A null result keeps the image already shown.
            if (null != result) AwardsActivity.this.imageView.setImageBitmap(result);
        }
    }

    @Override
    public void onBack() {
        // The header's back action closes the screen; the other header actions do nothing here.
        finish();
    }

    @Override
    public void onProfileImageClick() {
        // Nothing
    }

    @Override
    public void onRightImageActionClick() {
        // Nothing
    }

    @Override
    public void onRightImageExtraActionClick() {

    }

    @Override
    public void onAddressLabelClick() {

    }

    @Override
    public void onLeftButtonActionClick() {
        // Nothing
    }

    @Override
    public void onRightButtonActionClick() {
        // Nothing
    }

}
