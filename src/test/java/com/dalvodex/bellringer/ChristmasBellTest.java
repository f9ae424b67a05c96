/*
 * Drives the bell activity under Robolectric the way a user and the phone would: accelerometer
 * readings, touches, menu clicks, volume keys and lifecycle steps. It then checks the results on
 * screen, in the sound pool, in the music volume and in toasts and popups. Each test gets a
 * freshly launched activity from start(), with the music volume set to 3 beforehand. The helper
 * rung reads the sound pool that LatestSoundPool last captured, so it works only after the
 * activity has loaded its sounds.
 */
package com.dalvodex.bellringer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.adwhirl.AdWhirlLayout;

import java.security.Permission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

/**
 * The Config line makes every SoundPool in these tests use LatestSoundPool as its shadow, so the
 * pool the app creates can be reached without touching the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChristmasBellTest.LatestSoundPool.class)
public class ChristmasBellTest {
	/** Keeps the sound pool that the app loads its bells into, to see what it plays. */
	@Implements(SoundPool.class)
	public static class LatestSoundPool extends ShadowSoundPool {
		/**
		 * Holds the shadow that last had load called on it. It is static so the tests can reach
		 * it, and it stays null until some pool loads a sound.
		 */
		static ShadowSoundPool latest;

		@Implementation
		@Override
		protected int load(Context context, int resId, int priority) {
			// Recorded before delegating, so the pool is known even while its loads are still
			// running.
			latest = this;
			return super.load(context, resId, priority);
		}
	}

	/**
	 * Listed in the flipper's child order, so the index rung returns for a sound is also the index
	 * of the bell showing.
	 */
	static final int[] SOUNDS = { R.raw.handbell01, R.raw.handbell02, R.raw.handbell03,
			R.raw.sleighbells01, R.raw.sleighbells02, R.raw.sleighbells03, R.raw.tinybell01,
			R.raw.tinybell02, R.raw.tinybell03 };

	AudioManager audio;
	ActivityController<ChristmasBell> controller;
	ChristmasBell bell;
	ViewFlipper flipper;
	/**
	 * Down time shared by every event of one gesture; touch offsets each event's time from it.
	 */
	long now;

	@Before
	public void start() {
		audio = (AudioManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.AUDIO_SERVICE);
		// Set to a known value before launch, so tests can see it raised to the maximum and put
		// back to 3 on pause or quit.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		controller = Launch.start();
		bell = controller.get();
		flipper = (ViewFlipper) bell.findViewById(R.id.ViewFlipper01);
	}

	/** Gives the accelerometer a reading of magnitude z and tells which bell rang, or -1. */
	int rung(float z) {
		// Clears earlier playbacks, so only what this one reading triggers is counted.
		LatestSoundPool.latest.clearPlayed();
		SensorManager sensors = (SensorManager) bell.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Only z is non-zero, so the reading's magnitude is exactly z.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] { 0, 0, z }).build());
		int found = -1;
		// Fails if more than one sound plays, or any sound plays twice, for the one reading;
		// otherwise yields that sound's index or -1.
		for (int i = 0; i < SOUNDS.length; i++) {
			int times = LatestSoundPool.latest.getResourcePlaybacks(SOUNDS[i]).size();
			if (times > 0) {
				assertEquals("one ring a reading", -1, found);
				assertEquals("one ring a reading", 1, times);
				found = i;
			}
		}
		return found;
	}

	void assertOnShow(int bellIndex) {
		assertEquals(bellIndex, flipper.getDisplayedChild());
		// 20 is above the default threshold, since rings start at 14 in the threshold test, so the
		// bell on show must ring.
		assertEquals(bellIndex, rung(20f));
	}

	void touch(int action, float x, long at) {
		// The arguments are down time, event time, action, x, a fixed y of 500 and no meta state.
		bell.dispatchTouchEvent(MotionEvent.obtain(now, now + at, action, x, 500, 0));
	}

	/**
	 * A 500-pixel horizontal move in 40 ms with y unchanged is fast enough for GestureDetector to
	 * report a fling. With dy at 0, SimpleGestureFilter takes it as a swipe, left when x falls and
	 * right when x rises.
	 */
	void swipe(int from, int to) {
		now = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, from, 0);
		touch(MotionEvent.ACTION_MOVE, (from + to) / 2, 20);
		touch(MotionEvent.ACTION_UP, to, 40);
	}

	void swipeLeft() {
		swipe(600, 100);
	}

	void swipeRight() {
		swipe(100, 600);
	}

	/**
	 * Runs main-looper tasks that fall due within the next millis, such as a popup's delayed
	 * close.
	 */
	void idle(long millis) {
		ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	int music() {
		return audio.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	int maxMusic() {
		return audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/**
	 * Sends both events before combining them, so the up is dispatched even if the down goes
	 * unhandled; the result is true only if both were handled.
	 */
	boolean key(int keyCode) {
		boolean down = bell.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		return bell.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode)) && down;
	}

	@Test
	public void startShowsTheBellsAdBarsAndRaisesTheVolume() {
		int flags = bell.getWindow().getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		int[] ids = { R.id.handbell01, R.id.handbell02, R.id.handbell03, R.id.sleighbells01,
				R.id.sleighbells02, R.id.sleighbells03, R.id.tinybell01, R.id.tinybell02,
				R.id.tinybell03 };
		assertEquals(ids.length, flipper.getChildCount());
		for (int i = 0; i < ids.length; i++) {
			assertEquals(ids[i], flipper.getChildAt(i).getId());
		}
		assertEquals(0, flipper.getDisplayedChild());
		for (int bar : new int[] { R.id.layout_ad, R.id.layout_ad_sus }) {
			assertTrue(((LinearLayout) bell.findViewById(bar)).getChildAt(0) instanceof AdWhirlLayout);
		}
		// Launch raised the volume from 3 to the maximum and said so in a toast.
		assertEquals(maxMusic(), music());
		assertEquals("Volume set to max. Will reset when exiting.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aShakePastTheThresholdRingsTheBellOnShowOnce() {
		// The default threshold lies between 13 and 14: 13 stays silent and 14 rings bell 0.
		assertEquals(-1, rung(13f));
		assertEquals(0, rung(14f));
	}

	@Test
	public void swipesSlideToTheNextAndPreviousBell() {
		swipeLeft();
		assertOnShow(1);
		swipeRight();
		assertOnShow(0);
	}

	@Test
	public void swipesWrapBetweenTheNinthAndTheFirstBell() {
		// A right swipe from bell 0 wraps round to bell 8, the last.
		swipeRight();
		assertOnShow(8);
		swipeLeft();
		assertOnShow(0);
	}

	@Test
	public void aSwipeDuringTheSlideIsIgnored() {
		swipeLeft();
		// Robolectric's ViewAnimator flips without the slide, so the test draws the slide's
		// first frame and, later, its last, as Android does.
		Animation slide = flipper.getInAnimation();
		// The slide's first frame starts it at this time, and the later frame at at + 1000 is
		// taken as past its end. The two swipes in between are ignored, so bell 1 is still
		// showing.
		long at = SystemClock.uptimeMillis();
		slide.getTransformation(at, new Transformation());
		swipeLeft();
		swipeRight();
		assertOnShow(1);
		slide.getTransformation(at + 1000, new Transformation());
		swipeLeft();
		// Once the slide has ended, a swipe is taken again and moves on to bell 2.
		assertEquals(2, flipper.getDisplayedChild());
	}

	@Test
	public void aDoubleTapShowsTheHintAndALongPressDoesNothing() {
		now = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, 300, 0);
		// Holding for a second lets the long press fire; the toast and the bell shown stay as they
		// were.
		idle(1000);
		touch(MotionEvent.ACTION_UP, 300, 1000);
		assertEquals("Volume set to max. Will reset when exiting.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, flipper.getDisplayedChild());

		now = SystemClock.uptimeMillis();
		// Two quick taps 100 ms apart make a double tap, which brings up the hint toast.
		touch(MotionEvent.ACTION_DOWN, 300, 0);
		touch(MotionEvent.ACTION_UP, 300, 10);
		touch(MotionEvent.ACTION_DOWN, 300, 100);
		touch(MotionEvent.ACTION_UP, 300, 110);
		assertEquals("Flip for the next/previous jingle", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theOptionsMenuOffersSensitivityJingleVolumeAndQuit() {
		Menu menu = shadowOf(bell).getOptionsMenu();
		String[] titles = { "Sensitivity", "Jingle", "Volume", "Quit" };
		int[] ids = { R.id.sens, R.id.jingle, R.id.volume, R.id.quit };
		assertEquals(titles.length, menu.size());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(ids[i], menu.getItem(i).getItemId());
			assertEquals(titles[i], menu.getItem(i).getTitle().toString());
		}
	}

	@Test
	public void theSensitivityPopupMovesTheLabelAndThresholdAndResets() {
		shadowOf(bell).clickMenuItem(R.id.sens);
		PopupWindow popup = popup();
		assertTrue(popup.isShowing());
		TextView label = (TextView) popup.getContentView().findViewById(R.id.txtpopup);
		SeekBar seek = (SeekBar) popup.getContentView().findViewById(R.id.seek);
		// At 50 the reading of 10.5 is below the threshold; at 100 it rings. Reset brings the bar
		// back to 50 and silences 10.5 again.
		assertEquals("Sensitivity level 50 - MEDIUM", label.getText().toString());
		assertEquals(100, seek.getMax());
		seek.setProgress(100);
		assertEquals("Sensitivity level 100 - HIGH", label.getText().toString());
		assertEquals(0, rung(10.5f));
		popup.getContentView().findViewById(R.id.reset).performClick();
		assertEquals(50, seek.getProgress());
		assertEquals("Sensitivity level 50 - MEDIUM", label.getText().toString());
		assertEquals(-1, rung(10.5f));
		popup.getContentView().findViewById(R.id.ok).performClick();
		assertFalse(popup.isShowing());
	}

	@Test
	public void theLowestSensitivityIsLowAndNeedsAHardShake() {
		shadowOf(bell).clickMenuItem(R.id.sens);
		((SeekBar) popup().getContentView().findViewById(R.id.seek)).setProgress(0);
		TextView label = (TextView) popup().getContentView().findViewById(R.id.txtpopup);
		assertEquals("Sensitivity level 0 - LOW", label.getText().toString());
		assertEquals(-1, rung(25f));
		assertEquals(0, rung(28f));
	}

	@Test
	public void thePickedJingleIsShownCheckedAndRings() {
		shadowOf(bell).clickMenuItem(R.id.jingle);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Pick a jingle", shadowOf(dialog).getTitle().toString());
		CharSequence[] names = shadowOf(dialog).getItems();
		String[] expected = { "Hand bell 1", "Hand bell 2", "Hand bell 3", "Sleigh bells 1",
				"Sleigh bells 2", "Sleigh bells 3", "Tiny bell 1", "Tiny bell 2", "Tiny bell 3" };
		assertEquals(expected.length, names.length);
		for (int i = 0; i < names.length; i++) {
			assertEquals(expected[i], names[i].toString());
		}
		// The checked item follows the bell showing: 0 at launch, then 4 after picking item 4.
		assertEquals(0, dialog.getListView().getCheckedItemPosition());
		shadowOf(dialog).clickOnItem(4);
		assertFalse(dialog.isShowing());
		assertOnShow(4);
		shadowOf(bell).clickMenuItem(R.id.jingle);
		assertEquals(4, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
	}

	@Test
	public void theVolumePopupSetsTheMusicVolumeOnAFreshStart() {
		shadowOf(bell).clickMenuItem(R.id.volume);
		PopupWindow popup = popup();
		assertTrue(popup.isShowing());
		SeekBar seek = (SeekBar) popup.getContentView().findViewById(R.id.volumeseek);
		assertEquals(100, seek.getMax());
		seek.setProgress(60);
		// The progress maps to maximum * progress / 100 in integer division; with a maximum of 15,
		// 60 gives 9.
		assertEquals(maxMusic() * 60 / 100, music());
		popup.getContentView().findViewById(R.id.volok).performClick();
		assertFalse(popup.isShowing());
	}

	@Test
	public void theVolumeKeysStepTheVolumeInOnePopupThatClosesASecondAfter() {
		// The volume starts at the maximum, shown as 100, and each key moves it by 20, so the
		// first down gives 80.
		assertTrue(key(KeyEvent.KEYCODE_VOLUME_DOWN));
		PopupWindow popup = popup();
		assertTrue(popup.isShowing());
		SeekBar seek = (SeekBar) popup.getContentView().findViewById(R.id.volumeseek);
		assertEquals(80, seek.getProgress());
		assertEquals(maxMusic() * 80 / 100, music());
		idle(900);
		assertTrue(key(KeyEvent.KEYCODE_VOLUME_DOWN));
		// A second key press within the second reuses the same popup rather than opening another.
		assertSame(popup, popup());
		assertEquals(60, seek.getProgress());
		assertEquals(maxMusic() * 60 / 100, music());
		// The close timer restarts on each key: the popup is still showing 900 ms after the last
		// key and gone at 1000.
		idle(900);
		assertTrue(popup.isShowing());
		idle(100);
		assertFalse(popup.isShowing());
	}

	@Test
	public void theVolumeKeysStayWithinZeroAndAHundred() {
		// Volume up at the maximum leaves it there.
		assertTrue(key(KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(maxMusic(), music());
		SeekBar seek = (SeekBar) popup().getContentView().findViewById(R.id.volumeseek);
		key(KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(80, seek.getProgress());
		// Five more downs step 80 down to 0 and then stay at 0; one up from there gives 20.
		for (int i = 0; i < 5; i++) {
			key(KeyEvent.KEYCODE_VOLUME_DOWN);
		}
		assertEquals(0, music());
		key(KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(20, seek.getProgress());
	}

	@Test
	public void pausingPutsBackTheEntryVolumeAndResumingRaisesIt() {
		// Pausing puts back the entry volume of 3; resuming raises it again and the accelerometer
		// rings once more.
		controller.pause();
		assertEquals(3, music());
		controller.resume();
		assertEquals(maxMusic(), music());
		assertEquals(0, rung(20f));
	}

	@Test
	public void quitLetsTheScreenSleepLeavesTheAccelerometerAndExits() {
		// Allows every permission but turns System.exit into an exception carrying the status.
		// This lets the test live through Quit and read the status, and finally removes the
		// manager so later tests run without it.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			shadowOf(bell).clickMenuItem(R.id.quit);
			fail("Quit did not exit");
		} catch (SecurityException exit) {
			assertEquals("exit 0", exit.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
		// After Quit the screen may sleep, readings ring nothing and the entry volume of 3 is
		// back.
		assertEquals(0, bell.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		assertEquals(-1, rung(20f));
		assertEquals(3, music());
	}
}
