/*
 * Turns the phone into a shakeable bell: an accelerometer listener plays the sample of the
 * selected jingle whenever the measured acceleration magnitude passes a threshold taken from a
 * sensitivity seekbar. The selection is held as a view ID in currentJingle, and idPoolMap and
 * idPoolMapReversed convert between that ID and its 0–8 index, which is also the ViewFlipper child
 * position. Swipes, the jingle dialog and the options menu change the selection. Volume keys and a
 * popup seekbar drive the music stream volume, which is raised to maximum on resume and restored
 * on pause or quit. initSounds must run before loadData and before any sensor event, since both
 * read its maps.
 */
package com.dalvodex.bellringer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.admob.android.ads.AdManager;
import com.adwhirl.AdWhirlLayout;
import com.adwhirl.AdWhirlTargeting;

import java.util.ArrayList;
import java.util.HashMap;

public class ChristmasBell extends Activity implements
		SimpleGestureFilter.SimpleGestureListener, AnimationListener {
	private SoundPool soundPool;
	/**
	 * Maps index 0–8 to each jingle's ImageView ID; idPoolMapReversed holds the inverse, so the
	 * two must be edited together.
	 */
	private HashMap<Integer, Integer> idPoolMap;
	private HashMap<Integer, Integer> idPoolMapReversed;
	/**
	 * Keyed by view ID rather than index; the value is the sample ID that SoundPool.load returned,
	 * which playSound needs.
	 */
	private HashMap<Integer, Integer> soundPoolMap;
	private HashMap<Integer, Integer> imgPoolMap;
	/**
	 * Keyed by index; the values become the rows of the jingle dialog.
	 */
	private HashMap<Integer, Integer> stringPoolMap;
	private ViewFlipper viewFlip;
	private SimpleGestureFilter detector;
	private DisplayMetrics dMetrics;

	private Animation slideLeftIn, slideLeftOut, slideRightIn, slideRightOut;

	SensorManager mSensorManager;
	SeekBar seekbar, volSeekbar;
	RelativeLayout layout;
	TextView tv, tv2;
	PopupWindow mPopupWindow, volPopupWindow;
	Button ok, reset;
	Menu subMenu, menu;
	SubMenu sub;
	AlertDialog subMeniu;

	/**
	 * Always one of the view IDs in idPoolMap, because soundPoolMap and idPoolMapReversed are
	 * looked up with it.
	 */
	int currentJingle;
	/**
	 * Must equal the entry count of every pool map, because loadData loops to it and onSwipe wraps
	 * around it.
	 */
	int noOfSounds = 9;
	long time = 0;
	int defaultSens = 50;
	int maxSens = 100;
	int volumeLevel = 100;
	/**
	 * Range 0 to maxSens; the sensor listener turns it into the shake threshold.
	 */
	int sensProgress = defaultSens;
	String[] levels = { "LOW", "MEDIUM", "HIGH" };
	String sensLevel = levels[1];
	float x, y, z;
	float mAccel; // acceleration apart from gravity
	float mAccelCurrent; // current acceleration including gravity
	float mAccelLast; // last acceleration including gravity
	float mAccelTrueLast = 0;
	/**
	 * Music-stream level read in seteazaVolum and written back by reseteazaVolum.
	 */
	int volumIntrare = 0;

	/**
	 * True while a flip animation runs; onSwipe ignores swipes until onAnimationEnd clears it.
	 */
	private Boolean animFlag = false;

	private final OnSeekBarChangeListener volumeSeekbarListener = new OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Fires for user drags and also for setProgress calls, so any progress change reaches
			// the stream immediately.
			volumeLevel = progress;
			sincronizeazaVolum();

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

	};

	/**
	 * Stops showvolume from stacking a second popup; closevolume clears it.
	 */
	boolean volumeOpen = false;

	private final Handler myHandler = new Handler();
	/**
	 * Posted 1000 ms after each volume key release, so the popup closes a second after the last
	 * press.
	 */
	private Runnable inchideVolum = new Runnable() {
		public void run() {
			closevolume();
		}
	};

	private final OnSeekBarChangeListener seekbarListener = new OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			int tempProgress = progress;
			// Subtracting 2 keeps the index inside levels: with maxSens / 3 = 33, progress 100
			// becomes 98 and 98 / 33 = 2 (HIGH), where 99 / 33 would be 3. Progress 66 gives 64 /
			// 33 = 1 (MEDIUM).
			if (progress > 2) {
				progress -= 2;
			}
			sensLevel = levels[progress / (maxSens / 3)];
			// tv2 exists only after showpopup has built the popup, which is the only place this
			// listener is attached.
			tv2.setText("Sensitivity level " + tempProgress + " - " + sensLevel);
			// The reduced value is stored, so the threshold uses 98 when the text shows 100.
			sensProgress = progress;
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// Keeps the display awake while the phone is being shaken; onStop clears the flag.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		layout = (RelativeLayout) findViewById(R.id.layout);
		tv = (TextView) findViewById(R.id.txtmain);
		currentJingle = R.id.handbell01;
		initSounds();
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// Registered here and again in onResume; onStop unregisters it.
		mSensorManager.registerListener(mSensorListener,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);

		mAccel = 0.00f;
		// Seeding both with gravity makes the first delta near zero for a phone at rest.
		mAccelCurrent = SensorManager.GRAVITY_EARTH;
		mAccelLast = SensorManager.GRAVITY_EARTH;

		// Any exception while building the ads is swallowed, so the rest of onCreate still runs if
		// ad setup fails.
		try {
			AdManager.setTestDevices(new String[] { "emulator" });

			LinearLayout layout = (LinearLayout) findViewById(R.id.layout_ad);

			AdWhirlLayout adWhirlLayout = new AdWhirlLayout(this,
					"YOUR_ADWHIRL_SDK_KEY");

			AdWhirlTargeting.setTestMode(false);
			Display d = getWindowManager().getDefaultDisplay();
			// Full display width and content height for each ad bar.
			android.widget.RelativeLayout.LayoutParams adWhirlLayoutParams = new android.widget.RelativeLayout.LayoutParams(
					d.getWidth(), LayoutParams.WRAP_CONTENT);

			layout.addView(adWhirlLayout, adWhirlLayoutParams);

			LinearLayout layout2 = (LinearLayout) findViewById(R.id.layout_ad_sus);

			AdWhirlLayout adWhirlLayout2 = new AdWhirlLayout(this,
					"YOUR_ADWHIRL_SDK_KEY");

			android.widget.RelativeLayout.LayoutParams adWhirlLayoutParams2 = new android.widget.RelativeLayout.LayoutParams(
					d.getWidth(), LayoutParams.WRAP_CONTENT);

			layout2.addView(adWhirlLayout2, adWhirlLayoutParams2);
		} catch (Exception e) {
		}

		dMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dMetrics);

		viewFlip = (ViewFlipper) this.findViewById(R.id.ViewFlipper01);
		// Needs idPoolMap and imgPoolMap, which initSounds filled above.
		loadData(this, viewFlip);
		// Receives touches from dispatchTouchEvent and calls back onSwipe, onDoubleTap and
		// onLongPress.
		detector = new SimpleGestureFilter(this, this);

		// animations
		slideLeftIn = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
		slideLeftOut = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
		slideRightIn = AnimationUtils
				.loadAnimation(this, R.anim.slide_right_in);
		slideRightOut = AnimationUtils.loadAnimation(this,
				R.anim.slide_right_out);
		// Each slide animation reports start and end to this activity so that animFlag follows it.
		slideLeftIn.setAnimationListener(this);
		slideLeftOut.setAnimationListener(this);
		slideRightIn.setAnimationListener(this);
		slideRightOut.setAnimationListener(this);

	}

	@Override
	public void onStop() {

		super.onStop();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mSensorManager.unregisterListener(mSensorListener);

		// Ends the whole process, so leaving the screen terminates the app and the next launch
		// runs onCreate again.
		System.exit(0);
	}

	/**
	 * Writes back the level saved by seteazaVolum; flag 0 shows no system volume UI.
	 */
	private void reseteazaVolum() {
		AudioManager mgr = (AudioManager) getBaseContext().getSystemService(
				Context.AUDIO_SERVICE);

		mgr.setStreamVolume(AudioManager.STREAM_MUSIC, volumIntrare, 0);
	}

	/**
	 * Runs on every resume, so volumIntrare is read again each time before the stream is raised to
	 * maximum.
	 */
	private void seteazaVolum() {
		AudioManager mgr = (AudioManager) getBaseContext().getSystemService(
				Context.AUDIO_SERVICE);
		volumIntrare = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		mgr.setStreamVolume(AudioManager.STREAM_MUSIC,
				mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);

		Toast.makeText(this, "Volume set to max. Will reset when exiting.",
				Toast.LENGTH_LONG).show();
	}

	private void sincronizeazaVolum() {
		AudioManager mgr = (AudioManager) getBaseContext().getSystemService(
				Context.AUDIO_SERVICE);
		// Scales the 0–100 level onto the stream range and truncates: level 50 with a maximum of
		// 15 gives 7.5, then 7.
		int noulVolum = (int) (volumeLevel / 100f * mgr
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		mgr.setStreamVolume(AudioManager.STREAM_MUSIC, noulVolum, 0);
	}

	@Override
	public void onPause() {
		super.onPause();
		reseteazaVolum();
	}

	@Override
	protected void onResume() {
		super.onResume();
		seteazaVolum();
		mSensorManager.registerListener(mSensorListener,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	private void closevolume() {

		// Requires that showvolume has created volPopupWindow; reached from the OK button or the
		// delayed runnable.
		volPopupWindow.dismiss();
		volumeOpen = false;
	}

	/**
	 * The first call while closed builds the popup; later calls while it is open only move its
	 * seekbar to volumeLevel.
	 */
	private void showvolume() {
		if (!volumeOpen) {

			volumeOpen = true;

			LayoutInflater inflater = getLayoutInflater();
			View mView = inflater.inflate(R.layout.volume,
					(ViewGroup) findViewById(R.id.volumepopup));
			volPopupWindow = new PopupWindow(mView, LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT, false);
			volPopupWindow
					.setAnimationStyle(android.R.style.Animation_Dialog);
			volPopupWindow.setFocusable(false);
			volPopupWindow.showAsDropDown(mView);

			volSeekbar = (SeekBar) volPopupWindow.getContentView()
					.findViewById(R.id.volumeseek);
			// Progress is set before the listener is attached, so filling in the current level
			// does not push the volume again.
			volSeekbar.setProgress(volumeLevel);

			volSeekbar.setOnSeekBarChangeListener(volumeSeekbarListener);
			volSeekbar.setMax(100);
			volSeekbar.setSecondaryProgress(volumeLevel);

			ok = (Button) volPopupWindow.getContentView().findViewById(
					R.id.volok);
			ok.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					closevolume();
				}
			});
			volPopupWindow.showAtLocation(tv, Gravity.CENTER, 0, 0);

		} else if (volPopupWindow != null) {
			volSeekbar = (SeekBar) volPopupWindow.getContentView()
					.findViewById(R.id.volumeseek);
			if (volSeekbar != null) {
				// The listener is attached by now, so this setProgress also updates the stream.
				volSeekbar.setProgress(volumeLevel);
			}
		}

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Both volume keys are consumed on down and up so the system volume panel never appears;
		// only ACTION_UP acts.
		boolean res = false;
		int action = event.getAction();
		int keyCode = event.getKeyCode();
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (action == KeyEvent.ACTION_UP) {
				// Steps of 20 clamped to 0–100: 90 + 20 = 110 becomes 100.
				volumeLevel += 20;
				if (volumeLevel > 100) {
					volumeLevel = 100;
				}
				showvolume();
				sincronizeazaVolum();
				// Removing the pending close first means repeated presses postpone the close
				// instead of triggering an early one.
				myHandler.removeCallbacks(inchideVolum);
				myHandler.postDelayed(inchideVolum, 1000);

			}
			res = true;
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (action == KeyEvent.ACTION_UP) {
				volumeLevel -= 20;
				if (volumeLevel < 0) {
					volumeLevel = 0;
				}
				showvolume();
				sincronizeazaVolum();
				myHandler.removeCallbacks(inchideVolum);
				myHandler.postDelayed(inchideVolum, 1000);

			}
			res = true;
			break;
		default:
			res = super.dispatchKeyEvent(event);
			break;
		}
		return res;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.jingle_menu, menu);
		// Keeps the inflated menu for later use by this activity.
		this.menu = menu;
		return (super.onCreateOptionsMenu(menu));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled items return true; anything else goes to the superclass.
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.sens:
			showpopup();
			break;
		case R.id.jingle:
			showJingleMenu();
			break;
		case R.id.volume:
			showvolume();

			break;
		case R.id.quit:

			// Quitting skips onPause, so it puts back the entry volume itself before onStop, which
			// exits the process.
			reseteazaVolum();
			onStop();
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	private void showJingleMenu() {
		ArrayList<CharSequence> s = new ArrayList<CharSequence>();
		// The row position picked in the dialog is used directly as the jingle index.
		for (Integer stringId : stringPoolMap.values()) {
			s.add(getString(stringId));
		}
		CharSequence[] items = s.toArray(new CharSequence[s.size()]);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Pick a jingle");
		// The row for the current jingle is pre-checked by converting its view ID back to an
		// index.
		builder.setSingleChoiceItems(items,
				idPoolMapReversed.get(currentJingle),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int item) {
						// Works because loadData added the children in index order, so child
						// position equals index.
						viewFlip.setDisplayedChild(item);
						currentJingle = idPoolMap.get(item);
						dialog.dismiss();
					}
				});

		AlertDialog subMeniu = builder.create();
		subMeniu.show();
	}

	/**
	 * Each call inflates a new popup and rewires its widgets to the shared fields.
	 */
	private void showpopup() {
		tv = (TextView) findViewById(R.id.txtmain);

		LayoutInflater inflater = getLayoutInflater();
		View mView = inflater
				.inflate(R.layout.popup, (ViewGroup) findViewById(R.id.lnparentpopup));
		mPopupWindow = new PopupWindow(mView, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, false);
		mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		mPopupWindow.setFocusable(true);
		mPopupWindow.showAsDropDown(mView);

		tv2 = (TextView) mPopupWindow.getContentView().findViewById(
				R.id.txtpopup);
		tv2.setText("Sensitivity level " + String.valueOf(sensProgress) + " - "
				+ sensLevel);

		seekbar = (SeekBar) mPopupWindow.getContentView().findViewById(
				R.id.seek);
		// Set before the listener is attached, so opening the popup does not alter sensProgress;
		// the secondary bar marks the default.
		seekbar.setProgress(sensProgress);

		seekbar.setOnSeekBarChangeListener(seekbarListener);
		seekbar.setMax(maxSens);
		seekbar.setSecondaryProgress(defaultSens);

		ok = (Button) mPopupWindow.getContentView().findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});

		reset = (Button) mPopupWindow.getContentView().findViewById(R.id.reset);
		reset.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// setProgress fires the listener, which then stores 48, not 50, because it
				// subtracts 2 from values above 2.
				sensProgress = defaultSens;
				seekbar.setProgress(sensProgress);
			}
		});
		mPopupWindow.showAtLocation(tv, Gravity.CENTER, 0, 0);

	}

	/**
	 * Fills the index↔view ID maps first, because the sound and image maps are keyed through
	 * idPoolMap.get(i).
	 */
	private void initSounds() {
		idPoolMap = new HashMap<Integer, Integer>();
		idPoolMap.put(0, R.id.handbell01);
		idPoolMap.put(1, R.id.handbell02);
		idPoolMap.put(2, R.id.handbell03);
		idPoolMap.put(3, R.id.sleighbells01);
		idPoolMap.put(4, R.id.sleighbells02);
		idPoolMap.put(5, R.id.sleighbells03);
		idPoolMap.put(6, R.id.tinybell01);
		idPoolMap.put(7, R.id.tinybell02);
		idPoolMap.put(8, R.id.tinybell03);

		idPoolMapReversed = new HashMap<Integer, Integer>();
		idPoolMapReversed.put(R.id.handbell01, 0);
		idPoolMapReversed.put(R.id.handbell02, 1);
		idPoolMapReversed.put(R.id.handbell03, 2);
		idPoolMapReversed.put(R.id.sleighbells01, 3);
		idPoolMapReversed.put(R.id.sleighbells02, 4);
		idPoolMapReversed.put(R.id.sleighbells03, 5);
		idPoolMapReversed.put(R.id.tinybell01, 6);
		idPoolMapReversed.put(R.id.tinybell02, 7);
		idPoolMapReversed.put(R.id.tinybell03, 8);

		// Set up SoundPool
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 100);
		// Create a map to reference sound files
		soundPoolMap = new HashMap<Integer, Integer>();
		// add sounds
		soundPoolMap.put(idPoolMap.get(0),
				soundPool.load(this.getBaseContext(), R.raw.handbell01, 1));
		soundPoolMap.put(idPoolMap.get(1),
				soundPool.load(this.getBaseContext(), R.raw.handbell02, 1));
		soundPoolMap.put(idPoolMap.get(2),
				soundPool.load(this.getBaseContext(), R.raw.handbell03, 1));
		soundPoolMap.put(idPoolMap.get(3),
				soundPool.load(this.getBaseContext(), R.raw.sleighbells01, 1));
		soundPoolMap.put(idPoolMap.get(4),
				soundPool.load(this.getBaseContext(), R.raw.sleighbells02, 1));
		soundPoolMap.put(idPoolMap.get(5),
				soundPool.load(this.getBaseContext(), R.raw.sleighbells03, 1));
		soundPoolMap.put(idPoolMap.get(6),
				soundPool.load(this.getBaseContext(), R.raw.tinybell01, 1));
		soundPoolMap.put(idPoolMap.get(7),
				soundPool.load(this.getBaseContext(), R.raw.tinybell02, 1));
		soundPoolMap.put(idPoolMap.get(8),
				soundPool.load(this.getBaseContext(), R.raw.tinybell03, 1));

		imgPoolMap = new HashMap<Integer, Integer>();
		imgPoolMap.put(idPoolMap.get(0), R.drawable.handbell01_);
		imgPoolMap.put(idPoolMap.get(1), R.drawable.handbell02_);
		imgPoolMap.put(idPoolMap.get(2), R.drawable.handbell03_);
		imgPoolMap.put(idPoolMap.get(3), R.drawable.sleighbells01_);
		imgPoolMap.put(idPoolMap.get(4), R.drawable.sleighbells02_);
		imgPoolMap.put(idPoolMap.get(5), R.drawable.sleighbells03_);
		imgPoolMap.put(idPoolMap.get(6), R.drawable.tinybell01_);
		imgPoolMap.put(idPoolMap.get(7), R.drawable.tinybell02_);
		imgPoolMap.put(idPoolMap.get(8), R.drawable.tinybell03_);

		stringPoolMap = new HashMap<Integer, Integer>();
		stringPoolMap.put(0, R.string.handbell01);
		stringPoolMap.put(1, R.string.handbell02);
		stringPoolMap.put(2, R.string.handbell03);
		stringPoolMap.put(3, R.string.sleighbells01);
		stringPoolMap.put(4, R.string.sleighbells02);
		stringPoolMap.put(5, R.string.sleighbells03);
		stringPoolMap.put(6, R.string.tinybell01);
		stringPoolMap.put(7, R.string.tinybell02);
		stringPoolMap.put(8, R.string.tinybell03);
	}

	/**
	 * Adds one ImageView per index, in order, with the jingle's view ID, so flipper position,
	 * index and ID stay aligned. Any exception stops the loop silently, leaving fewer children.
	 */
	private int loadData(Activity ac, ViewFlipper vf) {
		int noOfJingles = 0;
		try {
			for (int i = 0; i < noOfSounds; i++) {
				ImageView img = new ImageView(this);
				img.setId(idPoolMap.get(i));
				img.setImageResource(imgPoolMap.get(idPoolMap.get(i)));
				vf.addView(img);

			}
		} catch (Exception e) {
		}
		return noOfJingles;
	}

	private final SensorEventListener mSensorListener = new SensorEventListener() {

		public void onSensorChanged(SensorEvent se) {

			float x = se.values[0];

			float y = se.values[1];

			float z = se.values[2];

			mAccelLast = mAccelCurrent;
			// Magnitude of the acceleration vector; at rest it is about gravity, 9.8.
			mAccelCurrent = (float) Math.sqrt(x * x + y * y + z * z);
			float delta = mAccelCurrent - mAccelLast;
			mAccelTrueLast = mAccel;
			// Halves the old value and adds the new change: previous 2 with delta 1 gives 2.
			mAccel = mAccel * 0.5f + delta;
			// higher sensitivity lowers the shake threshold
			float procent = 0.0f;
			// Threshold factor: sensProgress 0 gives 1.0, 25 gives 0.6, 50 gives 0.2 and 98 gives
			// 0.008.
			if (sensProgress < 50) {
				procent = (50 - sensProgress) * 0.8f / 50 + 0.2f;
			} else {
				procent = (100 - sensProgress) * 0.2f / 50;
			}
			
			// With the factor multiplied by 18, sensProgress 50 needs a magnitude above 9.8 + 3.6
			// = 13.4. Every qualifying event plays, so a sustained shake rings at sensor rate.
			if ((Math.abs(mAccelCurrent) - 9.8) > 18f * procent) {
				Log.e("SUNET: mAccel", "Accel: " + mAccel + " si progress: "
						+ sensProgress + " si procent: " + procent);
				playSound(currentJingle);
			}

		}

		public void playSound(int sound) {
			// Full left and right volume, priority 1, no loop, normal rate; the sample is found by
			// the jingle's view ID.
			soundPool.play(soundPoolMap.get(sound), 1, 1, 1, 0, 1f);
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

	};

	@Override
	public void onLongPress() {
		
	}

	@Override
	public void onDoubleTap() {
		// Double tap only shows a hint; switching happens through swipes or the menu.
		Toast.makeText(this, "Flip for the next/previous jingle", Toast.LENGTH_SHORT).show();
		
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent me) {
		// The detector sees every touch first; normal dispatch still follows so views keep
		// receiving events.
		this.detector.onTouchEvent(me);
		return super.dispatchTouchEvent(me);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		animFlag = false;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {
		animFlag = true;
	}

	@Override
	public void onSwipe(int direction) {
		// swipe direction codes as reported by SimpleGestureFilter
		if (direction == SimpleGestureFilter.SWIPE_LEFT) {
			// Animations are set even when animFlag blocks the flip below.
			viewFlip.setInAnimation(slideLeftIn);
			viewFlip.setOutAnimation(slideLeftOut);
			if (!animFlag) {
				viewFlip.showNext();
				// Next index wraps from 8 to 0, and the view ID for that index becomes the
				// selection.
				currentJingle = idPoolMap
						.get((idPoolMapReversed.get(currentJingle) + 1)
								% noOfSounds);
			}
		}
		if (direction == SimpleGestureFilter.SWIPE_RIGHT) {
			viewFlip.setInAnimation(slideRightIn);
			viewFlip.setOutAnimation(slideRightOut);
			if (!animFlag) {
				viewFlip.showPrevious();
				// Adding noOfSounds before the modulo keeps the index non-negative, since in Java
				// -1 % 9 is -1: index 0 becomes 8.
				currentJingle = idPoolMap
						.get((idPoolMapReversed.get(currentJingle) - 1 + noOfSounds)
								% noOfSounds);
			}
		}
	}
}
