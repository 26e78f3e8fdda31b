/*
 * Plays a video from the launching intent's "url" extra on a SurfaceView, with buttons for
 * play/pause, 4-second skips, a jump to the start and a jump to just before the end. When the
 * surface is created, a new MediaPlayer is built and prepared asynchronously behind a spinner.
 * Playback starts only once both onPrepared and a nonzero onVideoSizeChanged have arrived,
 * whichever comes last. savedPosition carries the playback point across pauses, and the started
 * flag, cleared in onPause, decides whether Play resumes in place or seeks back first. The
 * PlayVedio task is a second route: it first caches a network URL to external storage, then builds
 * the player from the local path.
 */
package com.selsadex.ruby;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.selsadex.BaseActivity;
import com.selsadex.PrxLogger;
import com.selsadex.utils.DeviceUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * The activity is its own listener for every MediaPlayer callback it uses and for all five
 * buttons, so each callback below works on the shared fields directly.
 */
public class VideoPlayerActivity extends BaseActivity implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnErrorListener, View.OnClickListener {

	// declaring variables
	private SurfaceView surfaceView;
	/**
	 * Used both as the player's display and to size the surface to the video in
	 * startVideoPlayback.
	 */
	private SurfaceHolder surfaceHolder;

	/**
	 * Set only by a nonzero onVideoSizeChanged and zeroed by releasePlayer.
	 */
	private int videoWidth;
	private int videoHeight;
	private MediaPlayer mediaPlayer;
	
	/**
	 * Playback point in milliseconds, captured when pausing and sought to before the next start;
	 * it is 0 for a fresh activity.
	 */
	private int savedPosition;
	private ProgressDialog progressDialog;

	private ImageButton prevButton;
	private ImageButton playButton;
	private ImageButton nextButton;	
	private ImageButton rewindButton;
	private ImageButton fastForwardButton;
	
	private String videoUrl;

	int defaultSizeC = 200;
	int defaultSizeD = 200;
	int defaultSizeE = 200;

	/**
	 * Both flags must be true before playback starts; releasePlayer clears them so each new player
	 * waits for its own callbacks.
	 */
	private boolean sizeReceived = false;
	private boolean prepared = false;
	/**
	 * Cleared by onPause; while false, the Play button seeks to savedPosition before starting.
	 */
	private boolean started = true;
	
	/**
	 * True only while the user drags the seek bar, so progress changes made by code do not seek.
	 */
	private boolean seeking = false;
	
	private final Handler handler = new Handler();
	/**
	 * Each run only reposts itself through scheduleProgressUpdate, giving a 500 ms loop that lasts
	 * until removeCallbacks is called on pause or in onDestroy.
	 */
	private final Runnable progressUpdater = new Runnable() {
		public final void run() {
			scheduleProgressUpdate();
		}
	};
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		DeviceUtilities.hideStatusBar(this);

		PrxLogger.i("VideoPlayerActivity", "PREVIEW, before onCreate()");
		setContentView(R.layout.take_tour);
		PrxLogger.i("VideoPlayerActivity", "PREVIEW, after onCreate()");
		
		surfaceView = (SurfaceView) findViewById(R.id.vdView);
		prevButton = (ImageButton) findViewById(R.id.btnPrev);
		playButton = (ImageButton) findViewById(R.id.btnPlay);
		nextButton = (ImageButton) findViewById(R.id.btnNext);
		rewindButton = (ImageButton) findViewById(R.id.btnRewind);
		fastForwardButton = (ImageButton) findViewById(R.id.btnFastForward);
		
		prevButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		playButton.setOnClickListener(this);
		rewindButton.setOnClickListener(this);
		fastForwardButton.setOnClickListener(this);
		
		// read url from extras and bind the values to videoUrl
		Bundle extras = getIntent().getExtras();
		// videoUrl stays null when the intent carries no extras.
		if (extras != null) {
			videoUrl = extras.getString("url");
		}

		surfaceHolder = surfaceView.getHolder();
		// Push buffers are needed on older Android versions for MediaPlayer to draw onto the
		// surface; newer versions ignore the setting.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		PrxLogger.i("VideoPlayerActivity", "PREVIEW, before addCallback()");
		surfaceHolder.addCallback(new SurfaceHolder.Callback() {
			
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// Releasing first keeps a re-created surface from leaving the previous player
				// alive and resets the prepared and size flags.
				releasePlayer();
				PrxLogger.i("VideoPlayerActivity", "PREVIEW, In startVideo()");
				try {
					//get the progress dialog
					progressDialog = new ProgressDialog(VideoPlayerActivity.this);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setMessage("Please Wait...");
					progressDialog.show();

					mediaPlayer = new MediaPlayer();
					mediaPlayer.setOnErrorListener(VideoPlayerActivity.this);
					mediaPlayer.setDataSource(videoUrl);
					mediaPlayer.setDisplay(surfaceHolder);
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					// prepareAsync returns at once; onPrepared later reports readiness, and
					// startVideoPlayback then dismisses the spinner.
					mediaPlayer.prepareAsync();
					mediaPlayer.setOnBufferingUpdateListener(VideoPlayerActivity.this);
					mediaPlayer.setOnCompletionListener(VideoPlayerActivity.this);
					mediaPlayer.setOnPreparedListener(VideoPlayerActivity.this);
					mediaPlayer.setOnVideoSizeChangedListener(VideoPlayerActivity.this);

				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					// Only a bad data source or an I/O failure goes through onError, which
					// dismisses the spinner and shows the alert; the security and state exceptions
					// are only printed.
					onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
				}
			}
			
			// The player is not released here; it lives on until onDestroy or the next
			// surfaceCreated.
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {

			}
			
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}
		});
	}
	
	/**
	 * For a network URL, the content is stored under the external storage "downloads" folder and
	 * that file's absolute path is returned; a URL ending in "/clip.mp4" maps to
	 * downloads/clip.mp4. A file already present under that name is reused without copying. Any
	 * other string, null included, is returned unchanged.
	 */
	private static String downloadVideo(String videoUrl) throws IOException {
		String filePath = videoUrl;
		final int BUFFER_SIZE = 128;

		if (URLUtil.isNetworkUrl(videoUrl)) {
			URL url = new URL(videoUrl);
			URLConnection urlConnection = url.openConnection();
			// The connection is opened even when the cached file already exists.
			urlConnection.connect();

			InputStream inputStream = urlConnection.getInputStream();
			if (inputStream == null) {
				throw new RuntimeException("stream is null");
			}

			try {
				String[] segments = videoUrl.split("/");
				File pathFile = Environment.getExternalStorageDirectory();
				File dir = new File(pathFile.getAbsolutePath() + "/downloads/");
				if (!dir.exists()) {
					// mkdir creates only the last folder level, and its result is not checked.
					dir.mkdir();
				}

				File tempFile = new File(dir, segments[segments.length - 1]);
				filePath = tempFile.getAbsolutePath();
				if (!tempFile.exists()) {
					// Data goes to a separate file first, so only a complete download takes the cached name.
					File partFile = new File(dir, segments[segments.length - 1] + ".part");
					FileOutputStream outputStream = new FileOutputStream(partFile);
					try {
						byte[] buffer = new byte[BUFFER_SIZE];
						int count = 0;

						// read returns -1 at end of stream; the loop also stops on a zero-length
						// read.
						while((count = inputStream.read(buffer)) > 0) {
							outputStream.write(buffer, 0, count);
						}
					} finally {
						outputStream.close();
					}
					// The rename gives the complete file its final name; if the rename fails, the
					// IOException leaves the caller with its original URL.
					if (!partFile.renameTo(tempFile)) {
						throw new IOException("could not rename " + partFile.getName());
					}
				}
			} finally {
				// Closing in finally releases the connection's stream on both success and failure;
				// a failure to close is only logged.
				try {
					inputStream.close();
				} catch (IOException e) {
					PrxLogger.e("VideoPlayerActivity", "error: " + e.getMessage(), e);
				}
			}
		}

		return filePath;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		PrxLogger.i("VideoPlayerActivity", "PREVIEW, onConfigurationChanged");
	}

	// audio/video playing logic
	private void startVideoPlayback() {
		PrxLogger.i("VideoPlayerActivity", "PREVIEW, startVideoPlayback");
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Sizes the surface to the reported video dimensions before seeking to savedPosition,
		// which is 0 on a first start.
		surfaceHolder.setFixedSize(videoWidth, videoHeight);
		mediaPlayer.seekTo(savedPosition);
		mediaPlayer.start();
	}

	// Releasing media players
	private void releasePlayer() {
		PrxLogger.i("VideoPlayerActivity", "PREVIEW, doCleanup");
		// Zeroing the size and clearing both flags before the release means no later callback can
		// start the next player early.
		videoHeight = 0;
		videoWidth = 0;
		prepared = false;
		sizeReceived = false;
		
		if (mediaPlayer != null) {
			PrxLogger.i("VideoPlayerActivity", "PREVIEW, releaseMediaPlayer");
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	// lifecycle methods
	@Override
	protected void onPause() {
		super.onPause();
		PrxLogger.i("VideoPlayerActivity", "PREVIEW, onPause");

		started = false;
		// The position is saved only if the player was actually playing; a paused player keeps the
		// position stored at its last pause.
		if (mediaPlayer != null && mediaPlayer.isPlaying()){
			savedPosition = mediaPlayer.getCurrentPosition();
			mediaPlayer.pause();
			playButton.setImageResource(android.R.drawable.ic_media_play);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PrxLogger.i("VideoPlayerActivity", "PREVIEW, onDestroy");
		// Removing the pending updater before release stops the 500 ms loop from reposting after
		// the activity is gone.
		handler.removeCallbacks(progressUpdater);
		releasePlayer();
	}

	// surface updates
	/**
	 * @see android.media.MediaPlayer.OnVideoSizeChangedListener#onVideoSizeChanged(android.media.MediaPlayer
	 *      , int, int)
	 */
	public void onVideoSizeChanged(MediaPlayer mediaplayer, int width, int height) {
		PrxLogger.i("VideoPlayerActivity", "PREVIEW, onVideoSizeChanged");
		// A size of 0 is reported when the size is not yet known or there is no video track; it is
		// logged and does not start playback.
		if (width != 0 && height != 0) {
			sizeReceived = true;
			videoWidth = width;
			videoHeight = height;
			if (prepared && sizeReceived){
				startVideoPlayback();
			}
		} else {
			PrxLogger.e("VideoPlayerActivity", "invalid video width(" + width + ") or height(" + height + ")");
		}
	}

	/**
	 * @see android.media.MediaPlayer.OnPreparedListener#onPrepared(android.media
	 *      .MediaPlayer)
	 */
	public void onPrepared(MediaPlayer mediaplayer) {
		// Starts playback here only if the size has already arrived; otherwise onVideoSizeChanged
		// starts it.
		prepared = true;
		if (prepared && sizeReceived) {
			PrxLogger.i("VideoPlayerActivity", "PREVIEW, onPrepared");
			startVideoPlayback();
		}
	}

	/**
	 * @see android.media.MediaPlayer.OnCompletionListener#onCompletion(android.media
	 *      .MediaPlayer)
	 */
	public void onCompletion(MediaPlayer arg0) {
		PrxLogger.i("VideoPlayerActivity", "PREVIEW, onCompletion");
		playButton.setImageResource(android.R.drawable.ic_media_play);
	}

	// implementing other interface methods
	/**
	 * @see android.media.MediaPlayer.OnBufferingUpdateListener#onBufferingUpdate(android.media
	 *      .MediaPlayer, int)
	 */
	public void onBufferingUpdate(MediaPlayer arg0, int percent) {
		PrxLogger.i("VideoPlayerActivity", "PREVIEW, onBufferingUpdate");
		PrxLogger.i("VideoPlayerActivity", "PREVIEW, onBufferingUpdate mediaPlayer.getDuration() = , "+ mediaPlayer.getCurrentPosition());
	}

	/**
	 * Can also be called directly from surfaceCreated with a null player, which is harmless
	 * because the player argument is never read. Returning false marks the error as unhandled, so
	 * MediaPlayer then calls onCompletion, which resets the Play icon.
	 */
	public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("Error")
				.setMessage("Error occurs while playing video")
				.setPositiveButton(
						"OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.show();
		return false;
	}

	// Updating media progress
	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
		
		// Progress is passed to seekTo, so the bar's range is in milliseconds.
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (seeking) {
				mediaPlayer.seekTo(progress);
				PrxLogger.i("OnSeekBarChangeListener", "onProgressChanged");
			}
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			seeking = true;
		}
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			seeking = false;
		}
	};

	/**
	 * Removing before posting keeps at most one pending copy of the updater, however often this is
	 * called.
	 */
	private void scheduleProgressUpdate() {
		handler.removeCallbacks(progressUpdater);
		handler.postDelayed(progressUpdater, 500);
	}

	@Override
	public void onClick(View view) {
		// Clicks do nothing until a player exists.
		if (mediaPlayer != null) {
			if (view.getId() == R.id.btnPlay) {
				if (mediaPlayer.isPlaying()) {
					handler.removeCallbacks(progressUpdater);
					savedPosition = mediaPlayer.getCurrentPosition();
					mediaPlayer.pause();
					playButton.setImageResource(android.R.drawable.ic_media_play);
				} else {
					// Right after onPause, started is false, so playback resumes from the position
					// captured there.
					if(started){
						mediaPlayer.start();
						scheduleProgressUpdate();
					} else {
						mediaPlayer.seekTo(savedPosition);
						mediaPlayer.start();
					}
					playButton.setImageResource(android.R.drawable.ic_media_pause);
				}
			} else if (view.getId() == R.id.btnNext) {
				// skip 4 seconds forward, in milliseconds
				int pos;
				// For example, at 58000 ms of a 60000 ms clip this gives 62000, which is clamped
				// to 60000.
				pos = mediaPlayer.getCurrentPosition() + 4000;
				if(pos > mediaPlayer.getDuration()){
					pos = mediaPlayer.getDuration();
				}
				
				// Pause, seek, then start, so playback continues after the skip even if it was
				// paused before.
				mediaPlayer.pause();
				mediaPlayer.seekTo(pos);
			    mediaPlayer.start();
			} else if (view.getId() == R.id.btnPrev) {
				// skip 4 seconds back, in milliseconds
				int pos;
				// For example, 2500 ms gives -1500, which is clamped to 0.
				pos = mediaPlayer.getCurrentPosition() - 4000;
				if(pos < 0){
					pos = 0;
				}
				
				mediaPlayer.pause();
			    mediaPlayer.seekTo(pos);
			    mediaPlayer.start();
			} else if (view.getId() == R.id.btnRewind) {
				int pos = 0;
				mediaPlayer.pause();
			    mediaPlayer.seekTo(pos);
			    mediaPlayer.start();
			} else if (view.getId() == R.id.btnFastForward) {
				// Seeks to 10 ms before the end.
				int pos = mediaPlayer.getDuration() - 10;
				mediaPlayer.pause();
			    mediaPlayer.seekTo(pos);
			    mediaPlayer.start();
			}
		}
	}
	
	/**
	 * Runs the onPreExecute spinner and onPostExecute on the UI thread; only the download in
	 * doInBackground runs on a worker thread. The result written to videoUrl is the path the new
	 * player loads.
	 */
	public class PlayVedio extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			PrxLogger.i("TAG", "DATA, isStarted = " + started);
			if (started) {
				progressDialog = new ProgressDialog(VideoPlayerActivity.this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage("Please Wait...");
				progressDialog.show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			try{
				// On an IOException videoUrl is left unchanged, so the original URL is returned
				// and played.
				videoUrl = downloadVideo(videoUrl);
			}catch(IOException e){
				e.printStackTrace();
			}

			PrxLogger.i("TAG", "videoPath = " + videoUrl);
			return videoUrl;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null result, as when the intent had no url, skips building a player.
			if (result != null && !result.equals("")) {
				releasePlayer();
				PrxLogger.i("VideoPlayerActivity", "PREVIEW, In startVideo()");
				try {
					// get the progress dialog
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					progressDialog = new ProgressDialog(VideoPlayerActivity.this);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setMessage("Please Wait...");
					progressDialog.show();

					mediaPlayer = new MediaPlayer();
					mediaPlayer.setOnErrorListener(VideoPlayerActivity.this);
					mediaPlayer.setDataSource(videoUrl);
					mediaPlayer.setDisplay(surfaceHolder);
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mediaPlayer.prepareAsync();
					mediaPlayer.setOnBufferingUpdateListener(VideoPlayerActivity.this);
					mediaPlayer.setOnCompletionListener(VideoPlayerActivity.this);
					mediaPlayer.setOnPreparedListener(VideoPlayerActivity.this);
					mediaPlayer.setOnVideoSizeChangedListener(VideoPlayerActivity.this);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}
}
