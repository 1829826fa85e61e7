/*
 * Plays one sound chosen by the launching intent when its image is tapped, and lets the user
 * install that sound as ringtone, notification or alarm tone. onCreate picks phone or tablet
 * layouts, sets up a banner and an interstitial ad, and reads the sound resource id, image and
 * name from the intent. mp1 is shared by onClick, the back handlers and the completion listener,
 * and each of these paths that releases it assigns a new player right after. A Timer posts the
 * remaining seconds to txt while the sound plays. setting_btn opens a dialog whose three choices
 * call Set_as_tone with 1, 2 or 3.
 */
package arrow.talking.baby;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements OnClickListener so that onClick handles taps on img, which is the view it is
 * registered on here.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SecongPage extends Activity implements View.OnClickListener {
	TextView txt, ap_name;
	String s_name;
	/**
	 * Raw resource id of the sound that is played and that Set_as_tone copies.
	 */
	int sounds;
	ImageView img;
	RelativeLayout rel2;
	/**
	 * Shared player; every release is followed by a new assignment, so isPlaying can still be
	 * called on it afterwards.
	 */
	MediaPlayer mp1;
	/**
	 * Ticker that updates txt; kept in a field so a new tap can cancel the previous one.
	 */
	Timer timer;
	Animation shake;
	private InterstitialAd interstitial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Tablets, as isTablet decides, get the tab_ layouts; the dialog and the shake animation
		// make the same choice.
		if (isTablet(SecongPage.this)) {
			setContentView(R.layout.tab_second_page);
		} else {
			setContentView(R.layout.second_page);
		}

		// Any exception while setting up ads is caught and ignored, so the view setup below still
		// runs.
		try {
			// Banner AD ~~
			AdView adView = new AdView(this);
			adView.setAdSize(AdSize.SMART_BANNER);
			adView.setAdUnitId(arrowconst.BANNER_AD_PUB_ID);

			RelativeLayout layout = findViewById(R.id.adView);
			layout.addView(adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);

			// Interesetial AD ~~
			interstitial = new InterstitialAd(SecongPage.this);
			interstitial.setAdUnitId(arrowconst.INTRESTITIAL_AD_PUB_ID);
			// The same request object serves both the banner and the interstitial.
			interstitial.loadAd(adRequest);

			interstitial.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					// The interstitial is shown as soon as it finishes loading, both here and
					// after setting_btn reloads it.
					if (interstitial.isLoaded()) {
						interstitial.show();

					}
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {

				}
			});

		} catch (Exception ex) {

		}

		ap_name = findViewById(R.id.ap_name);
		Typeface tf = Typeface.createFromAsset(getAssets(), "bello_pro.ttf");
		ap_name.setTypeface(tf);
		ap_name.setText("Talking Baby ");

		img = findViewById(R.id.img);
		txt = findViewById(R.id.txt);
		rel2 = findViewById(R.id.rel2);
		Intent i = getIntent();
		// Missing extras fall back to a default sound and image; sound_name has no default, so it
		// is null when absent, and that null then goes into the TITLE and ARTIST columns.
		sounds = i.getIntExtra("position", R.raw.baby_cooing_1);
		int p_img = i.getIntExtra("image", R.drawable.o1);
		s_name = i.getStringExtra("sound_name");
		img.setImageResource(p_img);
		// An empty player at start lets the first tap's isPlaying check and release work before
		// any sound has been created.
		mp1 = new MediaPlayer();
		img.setOnClickListener(this);
		if (isTablet(SecongPage.this)) {
			shake = AnimationUtils.loadAnimation(this, R.drawable.shake1);
		} else {
			shake = AnimationUtils.loadAnimation(this, R.drawable.shake);
		}
	}

	/**
	 * Stops playback and resets mp1 only if a sound is playing, then closes the screen;
	 * onBackPressed does the same.
	 */
	public void back_btn(View v) {
		if (mp1.isPlaying()) {
			rel2.setBackgroundColor(Color.TRANSPARENT);
			mp1.stop();
			mp1.release();
			mp1 = new MediaPlayer();
		}
		finish();
	}

	/**
	 * Requests a new interstitial, whose listener shows it once loaded, then opens the tone
	 * dialog.
	 */
	public void setting_btn(View v) {
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);
		ringToneDialog();
	}

	/**
	 * Builds a full-screen translucent dialog; each of its three entries passes its code to
	 * Set_as_tone and then dismisses the dialog.
	 */
	private void ringToneDialog() {
		final Dialog dialog = new Dialog(SecongPage.this,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (isTablet(SecongPage.this)) {
			dialog.setContentView(R.layout.tab_set_ringtone_dialog);
		} else {
			dialog.setContentView(R.layout.set_ringtone_dialog);
		}
		dialog.setCancelable(true);
		TextView txt_setAs, txt_ring, txt_notif, txt_alarm;

		txt_setAs = dialog.findViewById(R.id.setAs);
		txt_ring = dialog.findViewById(R.id.txt_ring);
		txt_notif = dialog.findViewById(R.id.txt_notif);
		txt_alarm = dialog.findViewById(R.id.txt_alarm);

		Typeface tf = Typeface.createFromAsset(getAssets(), "bello_pro.ttf");
		txt_setAs.setTypeface(tf);
		txt_ring.setTypeface(tf);
		txt_notif.setTypeface(tf);
		txt_alarm.setTypeface(tf);

		txt_setAs.setText("Set As... ");
		txt_ring.setText("Ringtone ");
		txt_notif.setText("Notification ");
		txt_alarm.setText("Alarm ");

		txt_ring.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Set_as_tone(1);
				dialog.dismiss();
			}
		});
		txt_notif.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Set_as_tone(2);
				dialog.dismiss();
			}
		});
		txt_alarm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Set_as_tone(3);
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * pos 1 sets the ringtone, 2 the notification tone and 3 the alarm; any other value inserts
	 * the file with no tone flags and no toast but still makes it the default ringtone, because
	 * toneType starts at TYPE_RINGTONE.
	 */
	protected void Set_as_tone(int pos) {
		// The raw resource in sounds is copied to a file, whose path goes into DATA.
		String p_uri = "android.resource://" + getPackageName() + "/" + sounds;
		// The file is named after the resource id, so each sound maps to one file, and a repeat
		// call overwrites it.
		File soundFile = new File(getExternalFilesDir(null), sounds + ".mp3");
		try (InputStream in = getContentResolver().openInputStream(Uri.parse(p_uri));
				OutputStream out = new FileOutputStream(soundFile)) {
			byte[] buffer = new byte[8192];
			// Copies in 8 KB chunks until read returns -1 at end of stream; if opening, reading or
			// writing fails, the method returns before touching MediaStore.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
		} catch (IOException e) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, soundFile.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, s_name);
		values.put(MediaStore.MediaColumns.SIZE, 215454);
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
		values.put(MediaStore.Audio.Media.ARTIST, s_name);
		values.put(MediaStore.Audio.Media.DURATION, 230);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);

		int toneType = RingtoneManager.TYPE_RINGTONE;
		if (pos == 1) {
			values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
			values.put(MediaStore.Audio.Media.IS_ALARM, false);
			Toast.makeText(getApplicationContext(), "Ringtone is set",
					Toast.LENGTH_SHORT).show();
		} else if (pos == 2) {
			values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
			values.put(MediaStore.Audio.Media.IS_ALARM, false);
			toneType = RingtoneManager.TYPE_NOTIFICATION;
			Toast.makeText(getApplicationContext(), "Notificationtone is set",
					Toast.LENGTH_SHORT).show();
		} else if (pos == 3) {
			values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
			values.put(MediaStore.Audio.Media.IS_ALARM, true);
			toneType = RingtoneManager.TYPE_ALARM;
			Toast.makeText(getApplicationContext(), "Alarmtone is set",
					Toast.LENGTH_SHORT).show();
		}

		// The content URI is chosen from the file path, and the URI of the inserted row then
		// becomes the default for toneType.
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(soundFile
				.getAbsolutePath());
		Uri newUri = this.getContentResolver().insert(uri, values);
		RingtoneManager.setActualDefaultRingtoneUri(SecongPage.this,
				toneType, newUri);
	}

	@Override
	public void onBackPressed() {
		if (mp1.isPlaying()) {
			rel2.setBackgroundColor(Color.TRANSPARENT);
			mp1.stop();
			mp1.release();
			mp1 = new MediaPlayer();
		}
		finish();
	}

	/**
	 * screenLayout packs several fields, so masking keeps only the size bits before the
	 * comparison.
	 */
	public boolean isTablet(Context context) {
		// Large or xlarge counts as a tablet.
		boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		return (xlarge || large);
	}

	@Override
	public void onClick(View v) {
		// Only img is handled; each tap toggles between stopping and starting the sound.
		switch (v.getId()) {
		case R.id.img:
			if (mp1.isPlaying()) {
				rel2.setBackgroundColor(Color.TRANSPARENT);
				txt.setText("");
				mp1.stop();
				mp1.release();
				mp1 = new MediaPlayer();
			} else {
				// In the start branch the old player is released before create builds a prepared
				// one for the raw resource.
				img.startAnimation(shake);
				rel2.setBackgroundResource(R.drawable.sound_litas);
				mp1.release();
				mp1 = MediaPlayer.create(SecongPage.this, sounds);
				mp1.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mp1.setLooping(false);
				mp1.start();
				// Cancelling the old timer leaves only one ticker writing to txt.
				if (timer != null) {
					timer.cancel();
				}
				timer = new Timer();
				// Shows the remaining seconds once per second while playing
				timer.scheduleAtFixedRate(new TimerTask() {
					@Override
					public void run() {
						// The TimerTask runs on the Timer's own thread, so view updates are posted
						// to the UI thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (mp1.isPlaying()) {
									// Shows whole seconds within the current minute: with 65400 ms
									// left, 65400 % 3600000 = 65400, % 60000 = 5400, / 1000 = 5;
									// with under one second left the result is 0 and the text is
									// cleared.
									int mm = mp1.getDuration()
											- mp1.getCurrentPosition();
									Log.i("", "" + mm % 3600000 % 60000 / 1000);
									txt.setText(String.valueOf(mm % 3600000
											% 60000 / 1000));
									if ((mm % 3600000 % 60000 / 1000) == 0) {
										txt.setText("");
									}
								} else {
									// Once playback has stopped, the timer cancels itself.
									timer.cancel();
									timer.purge();
								}
							}
						});

					}
				}, 0, 1000);
				// On natural completion the background is cleared and mp1 is replaced; txt is not
				// reset here.
				mp1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						rel2.setBackgroundColor(Color.TRANSPARENT);
						mp1.release();
						mp1 = new MediaPlayer();
					}
				});
			}
			break;
		}
	}
}
