/*
 * Robolectric tests for the SecongPage activity, driven through its public views and fields. The
 * helpers build the page, start its sound, find buttons by their text and wait for the countdown
 * text. The `playing` helper registers a 3-second media entry before the first tap, because the
 * shadow player can only prepare a data source it knows. The tests then check the screen's labels,
 * fonts, drawables and tablet sizing. They also cover tap-to-play, tap-to-stop and back handling.
 * Each "Set As" choice must write a media row and make it the system default of its kind.
 */
package arrow.talking.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SecongPageTest {

	private static SecongPage open(Intent intent) {
		// `setup()` takes the activity through create, start, resume and visible, so views and
		// click listeners exist on return; a null intent gives the page no extras.
		return Robolectric.buildActivity(SecongPage.class, intent).setup().get();
	}

	private static SecongPage playing() {
		// `MediaInfo(3000, 0)` is a 3000 ms sound with no preparation delay. Without this entry
		// the shadow player does not know the resource URI and playback cannot start.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://arrow.talking.baby/"
				+ R.raw.baby_cooing_1), new ShadowMediaPlayer.MediaInfo(3000, 0));
		SecongPage page = open(null);
		page.img.performClick();
		return page;
	}

	private static boolean lit(SecongPage page) {
		// The `rel2` background switches to `sound_litas` while a sound plays, so comparing its
		// source resource id tells playing from idle.
		return shadowOf(page.rel2.getBackground()).getCreatedFromResId() == R.drawable.sound_litas;
	}

	private static void press(View root, String word) {
		ArrayList<View> found = new ArrayList<>();
		// The match is a case-insensitive substring match on displayed text, so the first view
		// containing the word is clicked. An empty result throws from `get(0)`.
		root.findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	private static void waitFor(TextView view, String text) throws InterruptedException {
		// Polls at most 500 times 10 ms apart, about 5 seconds, idling the main looper each round
		// so posted text updates run. The closing assert reports the last text seen if it never
		// matched.
		for (int i = 0; i < 500 && !text.equals(view.getText().toString()); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(text, view.getText().toString());
	}

	@Test
	public void opensTheSoundScreen() {
		SecongPage page = open(new Intent().putExtra("image", R.drawable.sound_litas));
		assertEquals("Talking Baby ", page.ap_name.getText().toString());
		assertNotEquals(Typeface.DEFAULT, page.ap_name.getTypeface());
		assertEquals(R.drawable.sound_litas, shadowOf(page.img.getDrawable()).getCreatedFromResId());
		RelativeLayout ads = page.findViewById(R.id.adView);
		assertTrue(ads.getChildAt(0) instanceof AdView);

		// Without an "image" extra the page falls back to `o1`.
		assertEquals(R.drawable.o1, shadowOf(open(null).img.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void largeScreensGetTabletLayouts() {
		for (String size : new String[] { "normal", "large", "xlarge" }) {
			// The qualifier stays in force for the rest of this test only. "large" and "xlarge"
			// must count as tablets and "normal" must not.
			RuntimeEnvironment.setQualifiers(size);
			SecongPage page = open(null);
			boolean tablet = !size.equals("normal");
			assertEquals(tablet, page.isTablet(page));
			// Dividing pixels by `scaledDensity` gives sp: 50 sp on tablets, 30 sp on phones,
			// within 0.01.
			assertEquals(tablet ? 50 : 30, page.ap_name.getTextSize()
					/ page.getResources().getDisplayMetrics().scaledDensity, 0.01);
		}
	}

	@Test
	public void tapPlaysWithCountdownAndTapAgainStops() throws Exception {
		SecongPage page = playing();
		assertTrue(page.img.getAnimation() != null && lit(page) && page.mp1.isPlaying());
		// The half-second shake runs on the looper's clock, so the first whole second shown is 2.
		waitFor(page.txt, "2");
		// From "2", one more second of looper time brings the count to "1"; 1500 ms after that the
		// 3000 ms sound has ended, the background is unlit and the player has stopped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		waitFor(page.txt, "1");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertFalse(lit(page) || page.mp1.isPlaying());

		page.img.performClick();
		assertTrue(page.mp1.isPlaying());
		waitFor(page.txt, "2");
		// A tap while playing stops the sound and clears the countdown text instead of restarting,
		// and the next tap plays again.
		page.img.performClick();
		assertFalse(lit(page) || page.mp1.isPlaying());
		assertEquals("", page.txt.getText().toString());
		page.img.performClick();
		assertTrue(lit(page) && page.mp1.isPlaying());
	}

	@Test
	public void backStopsTheSoundAndCloses() {
		SecongPage page = playing();
		// The Back button in the layout and the system back key must both stop playback and finish
		// the page, even when nothing is playing.
		press(page.getWindow().getDecorView(), "Back");
		assertFalse(lit(page) || page.mp1.isPlaying());
		assertTrue(page.isFinishing());

		page = playing();
		page.onBackPressed();
		assertFalse(lit(page) || page.mp1.isPlaying());
		assertTrue(page.isFinishing());

		page = open(null);
		page.onBackPressed();
		assertTrue(page.isFinishing());
	}

	private static Dialog setAs(SecongPage page) {
		// Searches only the activity's own window, so the "Set As... " title inside the dialog
		// cannot be matched here.
		press(page.getWindow().getDecorView(), "Set As");
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void setAsOpensTheDialog() {
		Dialog dialog = setAs(open(null));
		assertTrue(dialog.isShowing());
		int[] ids = { R.id.setAs, R.id.txt_ring, R.id.txt_notif, R.id.txt_alarm };
		String[] words = { "Set As... ", "Ringtone ", "Notification ", "Alarm " };
		for (int i = 0; i < ids.length; i++) {
			TextView view = dialog.findViewById(ids[i]);
			assertEquals(words[i], view.getText().toString());
			assertNotEquals(Typeface.DEFAULT, view.getTypeface());
		}
	}

	@Test
	public void eachChoiceBecomesTheDefaultOfItsType() {
		// "sound_name" becomes both the title and the artist of the stored media row.
		SecongPage page = open(new Intent().putExtra("sound_name", "Giggle"));
		int[] ids = { R.id.txt_ring, R.id.txt_notif, R.id.txt_alarm };
		String[] settings = { Settings.System.RINGTONE, Settings.System.NOTIFICATION_SOUND,
				Settings.System.ALARM_ALERT };
		String[] flags = { MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.IS_NOTIFICATION,
				MediaStore.Audio.Media.IS_ALARM };
		String[] toasts = { "Ringtone is set", "Notificationtone is set", "Alarmtone is set" };
		ShadowContentResolver resolver = shadowOf(page.getContentResolver());
		for (int i = 0; i < ids.length; i++) {
			// Each choice dismisses the dialog, so it is opened again on every round.
			Dialog dialog = setAs(page);
			dialog.findViewById(ids[i]).performClick();
			List<ShadowContentResolver.InsertStatement> inserts = resolver.getInsertStatements();
			ShadowContentResolver.InsertStatement insert = inserts.get(inserts.size() - 1);
			// The shadow resolver answers an insert with its URI plus the running insert count.
			// For example, the second round (notification) must store "<uri>/2" as the default
			// notification sound.
			assertEquals(insert.getUri() + "/" + inserts.size(),
					Settings.System.getString(page.getContentResolver(), settings[i]));
			ContentValues values = insert.getContentValues();
			assertEquals("Giggle", values.getAsString(MediaStore.MediaColumns.TITLE));
			assertEquals("Giggle", values.getAsString(MediaStore.Audio.Media.ARTIST));
			// DATA must name a file the page actually wrote with content, not just a path.
			assertTrue(new File(values.getAsString(MediaStore.MediaColumns.DATA)).length() > 0);
			for (int j = 0; j < flags.length; j++) {
				// Only the flag for the chosen kind is true; for i = 1 that is IS_NOTIFICATION,
				// while IS_RINGTONE and IS_ALARM are false.
				assertEquals(i == j, values.getAsBoolean(flags[j]));
			}
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			assertFalse(dialog.isShowing());
		}
	}
}
