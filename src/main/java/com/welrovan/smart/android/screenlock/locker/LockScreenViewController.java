/*
 * Builds and drives the lock screen: a three-page pager whose middle page is the resting screen,
 * with page 0 holding a pattern or passcode unlock built from the settings, plus a sliding control
 * panel. initView must run first, because every other method depends on the views and the context
 * it stores. Shortcuts such as camera, calculator and clock store a PendingIntent on ScreenLock.
 * They then either open the lock page or stop the lock screen, and ScreenLock acts on the stored
 * intent. Wrong entries are counted, and from the fifth one input is disabled while a
 * handler-driven runnable counts down 30 seconds.
 */
package com.welrovan.smart.android.screenlock.locker;

import android.animation.ArgbEvaluator;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.welrovan.smart.android.R;
import com.welrovan.smart.android.core.api.AppExecutors;
import com.welrovan.smart.android.diy.ThemeHelper;
import com.welrovan.smart.android.diy.ThemeProvider;
import com.welrovan.smart.android.diy.theme.LockInterface;
import com.welrovan.smart.android.lock.pattern.LockPatternView;
import com.welrovan.smart.android.screenlock.views.BlurringView;
import com.welrovan.smart.android.screenlock.views.ShimmerTextView;
import com.welrovan.smart.android.screenlock.views.StateCheckBox;
import com.welrovan.smart.android.screenlock.widget.DisableViewPager;
import com.welrovan.smart.android.screenlock.widget.ParallaxPageTransformer;
import com.welrovan.smart.android.screenlock.widget.PasscodeLockLayout;
import com.welrovan.smart.android.screenlock.widget.PatternLockLayout;
import com.welrovan.smart.android.screenlock.widget.PatternLockLayout.Stage;
import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.settings.LockSetting;
import com.welrovan.smart.android.theme.widget.slidinguppanel.PanelSlideListener;
import com.welrovan.smart.android.theme.widget.slidinguppanel.PanelState;
import com.welrovan.smart.android.theme.widget.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.util.List;

public class LockScreenViewController {
	/**
	 * Wrong pattern or passcode entries since the last reset; the lockout starts once this exceeds
	 * 4, that is, on the fifth wrong entry.
	 */
	private int attempt = 0;
	/**
	 * Set true only when initView built a pattern or passcode layout backed by a non-empty
	 * recovery value; it decides whether shortcuts show the lock page or stop the lock screen
	 * directly.
	 */
	private boolean isSecured = false;
	/**
	 * Set by every panel slide callback and cleared only on EXPANDED or COLLAPSED, so clicks that
	 * toggle the panel or open the lock are ignored mid-slide.
	 */
	private boolean isSlideAnimating = false;
	/**
	 * Wall-clock start of the current lockout; 0 means no lockout is running, which is why the
	 * attempt checks return early when it is positive.
	 */
	private long startTime = 0l;
	private final Handler mHandler = new Handler();
	private ArgbEvaluator mArgbEvaluator;
	private ImageView lockImage, handleLock, handleCp;
	private ShimmerTextView mUnlockBar;
	private View mControlPanel, bottom;
	private Context mContext;
	private SlidingUpPanelLayout panelLayout;
	private PatternLockLayout mPatternLockLayout;
	private PasscodeLockLayout mPasscodeLockLayout;
	private DisableViewPager mPager;
	private BlurringView mBlurView;
	private View mProtectionLayout, mDynamicView;
	private LockInterface lp;

	/**
	 * Countdown tick that reposts itself every second until 30 s have passed since startTime, then
	 * resets the counters and re-enables whichever lock layout exists.
	 */
	private final Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			if (null == mContext) {
				return;
			}
			if (System.currentTimeMillis() - startTime >= 30000l) {
				attempt = 0;
				startTime = 0l;
				if (mPatternLockLayout != null) {
					mPatternLockLayout.setEnable(true);
					mPatternLockLayout.updateStage(Stage.Unlock);
				} else if (mPasscodeLockLayout != null) {
					mPasscodeLockLayout.setEnable(true);
					mPasscodeLockLayout.setNewMode(PasscodeLockLayout.MODE.MODE_VERIFY);
				}
			} else {
				// Integer division truncates the elapsed seconds, e.g. 12.4 s elapsed gives
				// 12400/1000 = 12, so 18 is shown.
				final int secondsLeft = (int) (30l - (System.currentTimeMillis() - startTime) / 1000l);
				String msg = mContext.getString(R.string.more_wait, secondsLeft);
				if (mPatternLockLayout != null) {
					mPatternLockLayout.setMessage(msg);
				} else if (mPasscodeLockLayout != null) {
					mPasscodeLockLayout.setMessage(msg);
				}
				mHandler.postDelayed(mRunnable, 1000);
			}
		}
	};

	/**
	 * Returns early when no context is set or vibration is disabled in settings; uses
	 * VibrationEffect on API 26 and later, and the older vibrate(long) below that.
	 */
	public void doVibration(long t) {
		if (null == mContext) {
			return;
		}
		if (!LockSetting.get().isVibrationEnabled()) {
			return;
		}
		Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator.hasVibrator()) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				vibrator.vibrate(VibrationEffect.createOneShot(t, VibrationEffect.DEFAULT_AMPLITUDE));
			} else {
				vibrator.vibrate(t);
			}
		}
	}

	public LockScreenViewController() {
		attempt = 0;
	}

	/**
	 * Collapses an expanded panel as a side effect, and returns true when a slide is running or a
	 * collapse was triggered, so the caller can treat the event as handled.
	 */
	public boolean isExpanded() {
		if (isSlideAnimating) {
			return true;
		} else if (panelLayout != null) {
			if (panelLayout.isExpanded()) {
				panelLayout.collapsePane();
				return true;
			}
		}
		return false;
	}

	/**
	 * Clears the lockout state and the old layout references first, so a second call does not keep
	 * state from the previous view.
	 */
	public ViewGroup initView(Context mContext, ScreenLock screenLock, INotificationController notificationController) {
		this.mContext = mContext;
		attempt = 0;
		startTime = 0l;
		mPatternLockLayout = null;
		mPasscodeLockLayout = null;
		lp = ThemeHelper.get(mContext).getLock();
		ServiceLayout view = ServiceLayout.getView(mContext);
		view.setClickable(true);
		lockImage = view.findViewById(R.id.image_lock_background);
		mProtectionLayout = view.findViewById(R.id.securiy_parent);
		mBlurView = view.findViewById(R.id.blurView);
		mDynamicView = view.findViewById(R.id.layout_dynamic_content);
		mDynamicView.setClickable(true);
		mDynamicView.setOnClickListener(v -> {
			if (isSlideAnimating) {
				return;
			}
			if (panelLayout != null && panelLayout.isExpanded()) {
				panelLayout.collapsePane();
			}
		});
		FrameLayout securityContainer = view.findViewById(R.id.securiy_container);
		mUnlockBar = view.findViewById(R.id.slide_lock_text);
		mPager = view.findViewById(R.id.pager_lock);
		panelLayout = view.findViewById(R.id.page1);
		// A tap on the panel's faded area is routed to the dynamic view, which collapses the
		// panel.
		panelLayout.setFadeOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDynamicView.performClick();
			}
		});
		// The adapter creates no pages; it returns the pager's own children by position, so the
		// layout must hold exactly three children in order, and destroyItem never removes them.
		mPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return 3;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				return mPager.getChildAt(position);
			}
		});
		boolean hasPasscode = LockSetting.get().isSecLockEnabled();
		// A limit of 3 keeps all pages attached, and the pager starts on the resting page 1 with
		// no animation.
		mPager.setOffscreenPageLimit(3);
		mPager.setCurrentItem(1, false);
		mPager.setPageTransformer(true, new ParallaxPageTransformer());
		mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageSelected(int position) {
				if (position == 1) {
					mDynamicView.setAlpha(1);
					mBlurView.setAlpha(0);
					screenLock.setPendingIntent(null);
				} else if (!hasPasscode || (mPasscodeLockLayout == null && mPatternLockLayout == null)) {
					screenLock.onStop(true);
				} else if (position == 0) {
					openPasscodeLock(false);
				} else {
					mPager.setCurrentItem(1, true);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (position == 0) {
					mBlurView.setAlpha(1 - positionOffset);
					mProtectionLayout.setAlpha(1 - positionOffset);
					mDynamicView.setAlpha(positionOffset);
				} else if (position == 1) {
					mBlurView.setAlpha(positionOffset);
					mDynamicView.setAlpha(1 - positionOffset);
				}
			}
		});
		int lockMode = LockSetting.get().getLockMode();
		// 2 = pattern lock, 1 = passcode lock
		if (lockMode == 2 && !AppSettings.get().getRecoveryPattern().isEmpty()) {
			isSecured = true;
			mPatternLockLayout = new PatternLockLayout(mContext);
			securityContainer.removeAllViews();
			securityContainer.addView(mPatternLockLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			mPatternLockLayout.setIOnPatternListener(new PatternLockLayout.IOnPatternListener() {
				@Override
				public void onPatternSuccess(PatternLockLayout.Stage stage, List<LockPatternView.Cell> patterns) {
					screenLock.onStop(true);
				}

				@Override
				public void onPatternWrong(Stage stage) {
					if (stage == Stage.Unlock) {
						doVibration(100);
					}
					// Every wrong pattern counts toward the lockout, but only the Unlock stage
					// vibrates.
					attempt++;
					checkAttemptPattern();
				}
			});
			mPatternLockLayout.setViewPager(mPager);
			mPatternLockLayout.initView(Stage.Unlock);
			mProtectionLayout.setVisibility(View.VISIBLE);
			mPatternLockLayout.loadTheme();
		} else if (lockMode == 1 && !AppSettings.get().getRecoveryPasscode().isEmpty()) {
			isSecured = true;
			mPasscodeLockLayout = new PasscodeLockLayout(mContext);
			securityContainer.removeAllViews();
			securityContainer.addView(mPasscodeLockLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			// The random keyboard setting is passed in before the listener and mode are set.
			mPasscodeLockLayout.reloadLock(LockSetting.get().isRandomKeyboardEnabled());
			mPasscodeLockLayout.setListener(new PasscodeLockLayout.IPasscodeListener() {
				@Override
				public void onPasscodeSuccess(PasscodeLockLayout.MODE mode) {
					screenLock.onStop(true);
				}

				@Override
				public void onPasscodeWrong(PasscodeLockLayout.MODE mode) {
					if (mode == PasscodeLockLayout.MODE.MODE_VERIFY) {
						doVibration(100);
					}
					attempt++;
					checkAttempt();
				}

				// Cancel drops any pending shortcut intent and returns to the resting page without
				// unlocking.
				@Override
				public void onPasscodeCancel() {
					screenLock.setPendingIntent(null);
					closeLock();
				}

				@Override
				public void onPasscodeDot(PasscodeLockLayout.MODE mode) {
					if (mode == PasscodeLockLayout.MODE.MODE_VERIFY) {
						doVibration(50);
					}
				}
			});
			mPasscodeLockLayout.init(PasscodeLockLayout.MODE.MODE_VERIFY);
			mProtectionLayout.setVisibility(View.VISIBLE);
		} else {
			isSecured = false;
			// Only in the unsecured case does the ServiceLayout receive screenLock as its
			// listener.
			view.setListener(screenLock);
		}
		final View camera = view.findViewById(R.id.image_camera);
		camera.setOnClickListener(v -> {
			try {
				// The request code comes from elapsedRealtime so that each PendingIntent is
				// distinct. API 31 and later requires an explicit mutability flag. Exceptions are
				// swallowed, so the lock still opens or stops even when no intent could be built.
				final Intent intent = getCameraIntent(mContext);
				if (intent != null) {
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
						PendingIntent pendingIntent = PendingIntent.getActivity(mContext, (int) SystemClock.elapsedRealtime(), intent, PendingIntent.FLAG_ONE_SHOT
								| PendingIntent.FLAG_MUTABLE);
						screenLock.setPendingIntent(pendingIntent);
					} else {
						PendingIntent pendingIntent = PendingIntent.getActivity(mContext, (int) SystemClock.elapsedRealtime(), intent, PendingIntent.FLAG_ONE_SHOT);
						screenLock.setPendingIntent(pendingIntent);
					}
				}
			} catch (Exception ex) {
			}
			if (isSecured) {
				openPasscodeLock(true);
			} else {
				screenLock.onStop(true);
			}
		});
		bottom = view.findViewById(R.id.bottom);
		mControlPanel = view.findViewById(R.id.control_panel);
		handleLock = view.findViewById(R.id.passcode_handler_open);
		handleCp = view.findViewById(R.id.control_panel_handler_open);
		// The lock handle shows only when the secure-lock setting is on, and a tap does nothing
		// when already on page 0.
		handleLock.setVisibility(hasPasscode ? View.VISIBLE : View.INVISIBLE);
		handleLock.setOnClickListener(v -> {
			if (isSecured && mPager.getCurrentItem() != 0) {
				openPasscodeLock(true);
			}
		});
		handleCp.setOnClickListener(v -> {
			if (isSlideAnimating) {
				return;
			}
			if (panelLayout != null) {
				if (!panelLayout.isExpanded()) {
					panelLayout.expandPane();
				} else {
					panelLayout.collapsePane();
				}
			}
		});
		mArgbEvaluator = new ArgbEvaluator();
		final int[] argb = new int[4];
		// The theme's panel colour also seeds the notification background at alpha 180, which a
		// saved setting can then override.
		int startColor = lp.getColor("lock_control_bg", 0xFF0A45A8);
		final int triangleColor = lp.getColor("lock_control_arrow", 0xFFFFFFFF);
		INotificationController.backgroundColor = Color.argb(180, Color.red(startColor), Color.green(startColor), Color.blue(startColor));
		INotificationController.backgroundColor = LockSetting.get().getNotificationBackgroundColor(INotificationController.backgroundColor);
		argb[0] = Color.alpha(startColor);
		argb[1] = Color.red(startColor);
		argb[2] = Color.green(startColor);
		argb[3] = Color.blue(startColor);
		panelLayout.addPanelSlideListener(new PanelSlideListener() {
			@Override
			public void onPanelSlide(View panel, float slideOffset) {
				isSlideAnimating = true;
				// 1f - (1 - slideOffset) equals slideOffset, so a base alpha of 255 at offset 0.5
				// gives a panel alpha of 127.
				final int panelColor = Color.argb((int) (argb[0] * (1f - (1 - slideOffset))), argb[1], argb[2], argb[3]);
				mControlPanel.setBackgroundColor(panelColor);
				// The dynamic view fades as the panel opens but never drops below 0.25.
				float fade = Math.max(0.25f, 1 - slideOffset);
				updateHandleIcon(1f - (1 - slideOffset), triangleColor);
				mBlurView.setAlpha(1f - (1 - slideOffset));
				mDynamicView.setAlpha(fade);
				bottom.setAlpha(1 - slideOffset);
			}

			@Override
			public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {
				if (newState == PanelState.EXPANDED) {
					isSlideAnimating = false;
					mBlurView.setBlurEnabled(true);
					mPager.setPagingEnabled(false);
					camera.setEnabled(false);
				} else if (newState == PanelState.COLLAPSED) {
					isSlideAnimating = false;
					mPager.setPagingEnabled(true);
					mBlurView.setBlurEnabled(mPager.getCurrentItem() != 1);
					camera.setEnabled(true);
				} else {
					mPager.setPagingEnabled(false);
				}
			}
		});

		// These run after the lock branch because the notification controller receives isSecured.
		final ControlPanelHanlder controlPanelHanlder = new ControlPanelHanlder();
		controlPanelHanlder.init(mContext, mControlPanel, view, screenLock);
		initThemes(view, controlPanelHanlder);
		DynamicHandler._instance.onInit(mContext, view);
		notificationController.init(mContext, view, screenLock, isSecured, this);
		// With no calculator app found the tap does nothing; otherwise the intent is stored before
		// unlocking or showing the lock.
		mControlPanel.findViewById(R.id.btn_control_calc).setOnClickListener(v -> {
			final PendingIntent pendingIntent = ControlPanelHanlder.getCalcApp(mContext);
			if (pendingIntent == null) {
				return;
			} else {
				screenLock.setPendingIntent(pendingIntent);
			}
			if (isSecured) {
				openPasscodeLock(true);
			} else {
				screenLock.onStop(true);
			}
		});
		mControlPanel.findViewById(R.id.btn_control_clock).setOnClickListener(v -> {
			final PendingIntent pendingIntent = ControlPanelHanlder.getClock(mContext);
			if (pendingIntent == null) {
				return;
			} else {
				screenLock.setPendingIntent(pendingIntent);
			}
			if (isSecured) {
				openPasscodeLock(true);
			} else {
				screenLock.onStop(true);
			}
		});
		return view;
	}

	/**
	 * Tries three sources in order. First the still-image camera action, replaced by its default
	 * app's launch intent. Then ACTION_IMAGE_CAPTURE, which is resolved to a package only when it
	 * cannot resolve directly. Finally the theme's "app_camera" intent. The result may still be
	 * null.
	 */
	private Intent getCameraIntent(Context context) {
		Intent intent = null;
		try {
			intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
			PackageManager pm = context.getPackageManager();
			ResolveInfo resolveInfo = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
			if (resolveInfo != null && resolveInfo.activityInfo != null) {
				List<ResolveInfo> appList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
				if (!appList.isEmpty()) {
					// getLaunchIntentForPackage may return null, which the check below treats as a
					// failure and falls through.
					intent = pm.getLaunchIntentForPackage(resolveInfo.activityInfo.packageName);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			intent = null;
		}

		if (intent == null || intent.resolveActivity(context.getPackageManager()) == null) {
			try {
				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				PackageManager pm = context.getPackageManager();
				if (intent.resolveActivity(pm) == null) {
					ResolveInfo resolveInfo = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
					if (resolveInfo != null && resolveInfo.activityInfo != null) {
						List<ResolveInfo> appList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
						if (!appList.isEmpty()) {
							intent = pm.getLaunchIntentForPackage(resolveInfo.activityInfo.packageName);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				intent = null;
			}
		}
		if (intent == null || intent.resolveActivity(context.getPackageManager()) == null) {
			intent = ThemeProvider.getIntentByTag(context, "app_camera");
		}
		return intent;
	}

	/**
	 * Rotates the arrow up to 180 degrees and blends its tint from 0 toward triangleColor; at
	 * offset 0.5 the rotation is -90 degrees.
	 */
	private void updateHandleIcon(float slideOffset, int triangleColor) {
		this.handleCp.setRotation(-180f * slideOffset);
		final int color = (int) mArgbEvaluator.evaluate(slideOffset, 0, triangleColor);
		handleCp.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
	}

	/**
	 * The background colour is applied at once. Wallpaper, slide background, checkbox colours and
	 * the avatar file check run on the IO thread, then views are updated on the main thread.
	 */
	private void initThemes(View view, ControlPanelHanlder controlPanelHanlder) {
		final ImageView avatar = view.findViewById(R.id.image_avatar1);
		final ImageView image_slide_bg = view.findViewById(R.id.slide_lock_bg);
		lockImage.setBackgroundColor(INotificationController.backgroundColor);
		if (lp != null) {
			AppExecutors.INSTANCE.executeOnIoThread(()->{
				final Bitmap wallpaper = ThemeHelper.get().getTheme().getWallpaperForLockScreen();
				final Drawable slide_bg = lp.loadDrawable("slide_bg");
				// These static colours are set from the IO thread, before the main-thread view
				// updates run.
				StateCheckBox.colorSelect = lp.getColor("lock_control_enable", 0xFFFFFFFF);
				StateCheckBox.colorDeselect = lp.getColor("lock_control_disable", 0xFFFFFFFF);
				File f = new File(view.getContext().getFilesDir(), "_avatar.png");
				boolean exists = f.exists();
				AppExecutors.INSTANCE.executeOnMainThread(()->{

					if (wallpaper != null && !wallpaper.isRecycled() && view != null) {
						setImage(wallpaper, view);
					}
					if (slide_bg != null) {
						if (image_slide_bg != null) {
							image_slide_bg.setImageDrawable(slide_bg);
						}
					}

					if (exists) {
						// Both caches are skipped so that a replaced _avatar.png shows its current
						// content; without the file the theme's avatar is used.
						RequestOptions options = new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
						Glide.with(view.getContext())
								.asBitmap()
								.load(f)
								.apply(options)
								.into(avatar);
					} else {
						lp.setImageDrawable(avatar, "avatar", R.drawable.lock_profile_avatar);
					}
				});
			});

			// These run on the calling thread right away and do not wait for the IO task.
			controlPanelHanlder.setTheme(mControlPanel, lp);
			lp.setImageDrawable(this.handleCp, "arrow", R.drawable.lock_arrow_open);
			lp.setImageDrawable(this.handleLock, "lock", R.drawable.lock_open_lock);
		}
	}

	/**
	 * The same bitmap feeds the background and the blur source; blur alpha starts at 0 until
	 * paging or the panel raises it.
	 */
	private void setImage(Bitmap wallpaper, View view) {
		if (wallpaper == null) {
			return;
		}
		this.lockImage.setImageBitmap(wallpaper);
		mBlurView.setBlurredView(wallpaper);
		mBlurView.setAlpha(0);
		mBlurView.invalidate();
	}

	/**
	 * Ignored mid-slide. An expanded panel is collapsed and the pager jumps to page 0 without
	 * animation; otherwise it animates there and enables blur.
	 */
	private void openPasscodeLock(boolean byUserAction) {
		if (isSlideAnimating) {
			return;
		}
		if (panelLayout.isExpanded()) {
			panelLayout.collapsePane();
			mPager.setCurrentItem(0, false);
		} else {
			mPager.setCurrentItem(0);
			mBlurView.setBlurEnabled(true);
		}
	}

	/**
	 * Returns to the resting page with blur off and the dynamic view fully visible.
	 */
	private void closeLock() {
		mPager.setCurrentItem(1);
		mBlurView.setBlurEnabled(false);
		mDynamicView.setAlpha(1);
	}

	/**
	 * Entries after the lockout has started are ignored because startTime is positive. Removing
	 * callbacks before posting keeps a single countdown running.
	 */
	private void checkAttempt() {
		if (attempt > 4) {
			if (startTime > 0) {
				return;
			}
			mPasscodeLockLayout.setEnable(false);
			startTime = System.currentTimeMillis();
			mPasscodeLockLayout.setNewMode(PasscodeLockLayout.MODE.MODE_WAIT);
			mHandler.removeCallbacks(mRunnable);
			mHandler.postDelayed(mRunnable, 1000);
		}
	}

	private void checkAttemptPattern() {
		if (attempt > 4) {
			if (startTime > 0) {
				return;
			}
			mPatternLockLayout.setEnable(false);
			startTime = System.currentTimeMillis();
			mHandler.removeCallbacks(mRunnable);
			mHandler.postDelayed(mRunnable, 1000);
			// The stage switches to Wait only after the countdown is scheduled.
			mPatternLockLayout.updateStage(Stage.Wait);
		}
	}

	/**
	 * Does nothing until initView has set the unlock bar and context.
	 */
	public void onScreenOn() {
		if (mUnlockBar != null && mContext != null) {
			mUnlockBar.start();
			DynamicHandler._instance.register(mContext);
		}
	}

	/**
	 * Leaves the screen on the resting page with paging on, the panel collapsed unless mid-slide,
	 * and blur off, ready for the next screen-on.
	 */
	public void onScreenOff() {
		if (mUnlockBar != null && mContext != null) {
			mUnlockBar.stop();
			DynamicHandler._instance.unRegister(mContext);
			closeLock();
			mPager.setPagingEnabled(true);
			if (panelLayout != null && panelLayout.isExpanded()) {
				if (!isSlideAnimating) {
					panelLayout.collapsePane();
				}
			}
			mBlurView.setBlurEnabled(false);
		}
	}

	/**
	 * Stopping the countdown here stops the runnable from reposting itself.
	 */
	public void unregister() {
		if (mUnlockBar != null) {
			mUnlockBar.stop();
		}
		if (mContext != null) {
			DynamicHandler._instance.unRegister(mContext);
		}
		mHandler.removeCallbacks(mRunnable);
	}

	/**
	 * Weighted luminance normalised to 0..1; pure red gives 0.299, so 1 - 0.299 = 0.701, which
	 * counts as dark.
	 */
	private boolean isDark(int color) {
		return (1 - ((0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255)) >= 0.5;
	}
}
