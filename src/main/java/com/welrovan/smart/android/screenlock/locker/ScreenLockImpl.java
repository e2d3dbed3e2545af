/*
 * Draws a full-screen lock view as an overlay window and removes it again, handing control back to
 * the owning service through onUnlock. onStart checks the lock setting, the draw-over-apps
 * permission and the device brand, then builds the view through LockScreenViewController and adds
 * it with one of two layout-param builders chosen by SDK level. A repeat onStart while the window
 * is attached only re-shows it. onStop removes the window and fires any PendingIntent stored by
 * setNotificationBean or setPendingIntent. mWindowManager being non-null marks an attached window,
 * and LockService.isStarted tracks whether the lock is showing.
 */
package com.welrovan.smart.android.screenlock.locker;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.diy.ThemeHelper;
import com.welrovan.smart.android.diy.Tool;
import com.welrovan.smart.android.screenlock.ILockerService;
import com.welrovan.smart.android.screenlock.INotificationService;
import com.welrovan.smart.android.screenlock.LockService;
import com.welrovan.smart.android.search.utils.FlashlightController;
import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.settings.LockSetting;
import com.welrovan.smart.android.utils.PermissionUtils;

public class ScreenLockImpl implements ScreenLock {
    private final ILockerService service;
    private final FlashlightController flashlightController;
    private final LockScreenViewController lockScreenViewController;
    private final INotificationService notificationService;
    private WindowManager mWindowManager;
    private ViewGroup mMainView;
    private WindowManager.LayoutParams mLayoutParam;
    /**
     * Action to run as the lock goes away. It is set from a notification bean or directly, dropped
     * on screen off, and cleared by onStop after use.
     */
    private PendingIntent pendingIntent;
    /**
     * Notification that pendingIntent came from. On Android 12 and later onStop asks the
     * notification service to clear it first, but only when it is cancelable.
     */
    private INotificationController.Companion.NTBean bean;

    /**
     * Initialises the LockSetting, AppSettings and ThemeHelper singletons here so that calls such
     * as LockSetting.get() in onStart find them ready.
     */
    public ScreenLockImpl(final ILockerService service,
                          final INotificationService notificationService) {
        this.notificationService = notificationService;
        Context context = service.getContext();
        this.service = service;
        this.lockScreenViewController = new LockScreenViewController();
        this.flashlightController = new FlashlightController(context);
        LockSetting.init(context);
        AppSettings.initInstance(context);
        ThemeHelper.init(context);
    }


    /**
     * Keeps params and applies them at once only when the window is attached. A value stored
     * before attaching is overwritten when onStart's builder runs.
     */
    public void updateLayoutParam(WindowManager.LayoutParams params) {
        mLayoutParam = params;
        if (mMainView != null && mWindowManager != null) {
            mWindowManager.updateViewLayout(mMainView, params);
        }
    }

    @Override
    public void onStart() {
        // Every early exit calls service.onUnlock, so the service is never left waiting on a lock
        // that was not shown.
        if ((!LockSetting.get().isLockScreenEnable())) {
            service.onUnlock();
            return;
        }
        try {
            // Without overlay permission addView would fail, so the user is notified instead. An
            // exception from the check is treated the same as a refusal.
            if (!PermissionUtils.canDraw(service.getContext())) {

                PermissionUtils.showAlertNotificationDrawPermission(service.getContext());
                service.onUnlock();
                return;
            }
        } catch (Exception e) {
            service.onUnlock();
            return;
        }
        // Devices whose brand string contains "Amazon" never get the overlay.
        if (Build.BRAND.contains("Amazon")) {
            service.onUnlock();
            return;
        }
        // A window manager that is still set means the view is attached from an earlier start,
        // perhaps hidden by hide(), so it is only made visible again.
        if (mWindowManager != null) {
            show();
            return;
        }
        // Set before attaching; the catch below resets it if attaching throws.
        LockService.isStarted = true;

        try {
            ((NotificationManager) service.getContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(PermissionUtils.NOTIFICATION_ID);
            // Must be assigned before buildLayoutParams runs, because that builder reads the real
            // display size from it.
            mWindowManager = (WindowManager) service.getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            mMainView = lockScreenViewController.initView(service.getContext(), this, service.notificationController());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                // On 8.1 and later the window is laid out without limits under the navigation bar,
                // so the pager gets bottom padding of the bar's height to keep content above it.
                mMainView.findViewById(R.id.pager_lock).setPadding(0, 0, 0, Tool.getNavigationHeight(service.getContext(), mWindowManager));
            }
            mWindowManager.addView(mMainView, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) ? buildLayoutParams() : buildLayoutParams2());
        } catch (Exception e) {
            e.printStackTrace();
            // Nothing was attached, so the next start adds the view again.
            mWindowManager = null;
            LockService.isStarted = false;
            service.onUnlock();
        }
    }

    /**
     * Builds the window params used on Android 8.1 and later and records them in mLayoutParam.
     */
    private WindowManager.LayoutParams buildLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                        WindowManager.LayoutParams.TYPE_SYSTEM_ERROR),
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSPARENT);
        params.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        params.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        params.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        params.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        params.x = 0;
        params.y = 0;
        // Height is the longer side of the real display, so a 1080x2400 screen gives 2400 in
        // either orientation. Without a window manager the builder falls back to MATCH_PARENT in
        // both directions.
        if (mWindowManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            Point sizePoint = new Point();
            mWindowManager.getDefaultDisplay().getRealSize(sizePoint);
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = Math.max(sizePoint.y, sizePoint.x);
            params.flags |= WindowManager.LayoutParams.FLAG_LOCAL_FOCUS_MODE;
        } else {
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
        }
        // Translucent status is requested only below Android 11.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            params.systemUiVisibility = getFullScreenSystemUiVisibility();
        }
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
        mLayoutParam = params;
        return params;
    }


    /**
     * Builds the opaque, fixed-orientation window params that onStart uses below Android 8.1, and
     * records them in mLayoutParam.
     */
    protected WindowManager.LayoutParams buildLayoutParams2() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                        WindowManager.LayoutParams.TYPE_SYSTEM_ERROR),
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                PixelFormat.OPAQUE);
        params.dimAmount = 1.0f;
        params.x = 0;
        params.y = 0;
        // Before Android 8, when no secure lock is set, the window type is switched to TYPE_PHONE.
        if ((!LockSetting.get().isSecLockEnabled() && Build.VERSION.SDK_INT < Build.VERSION_CODES.O)) {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        // Above Android 11 the flag set is replaced rather than extended, so the keyguard flags
        // passed to the constructor are dropped. The window is then neither focusable nor
        // touch-modal.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            params.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
                    WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR |
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            params.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        } else {
            params.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        }
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
        // Brands containing "Sony" get no window animation; all others use the toast animation.
        if (!Build.BRAND.contains("Sony"))
            params.windowAnimations = android.R.style.Animation_Toast;
        mLayoutParam = params;
        return params;
    }

    @Override
    public void onStop(boolean unlock) {
        try {
            if (mWindowManager != null) {
                if (mMainView != null) {
                    service.notificationController().unregister();
                    lockScreenViewController.unregister();
                    // Copied to a local because the field is nulled later in this method and
                    // inside the send callback.
                    final PendingIntent sendRequested = pendingIntent;
                    if (sendRequested != null) {
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                if (bean != null && notificationService != null && bean.cancelable) {
                                    notificationService.onClear(bean.mId, bean.mKey, bean.packageName);
                                }
                            }
                            // On Android 12 and later, an immutable intent is sent with an
                            // OnFinished callback on the current looper. The callback starts the
                            // resolved intent itself and falls back to the target package's launch
                            // intent when nothing resolves or the start throws.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && sendRequested.isImmutable()) {
                                sendRequested.send(service.getContext(), 2,
                                        null, (pendingIntent, intent, resultCode, resultData, resultExtras) -> {
                                            if (intent != null && pendingIntent.isImmutable()) {
                                                final ComponentName cn = intent.resolveActivity(service.getContext().getPackageManager());
                                                if (cn != null) {
                                                    try {
                                                        final int originalFlags = intent.getFlags();
                                                        // Setting NEW_TASK first and then OR-ing the
                                                        // original flags back keeps every original flag.
                                                        // NEW_TASK is needed to start an activity from a
                                                        // non-activity context.
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        intent.addFlags(originalFlags);
                                                        service.getContext().startActivity(intent);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        try {
                                                            final PendingIntent pIntent = getMainIntent(cn.getPackageName());
                                                            if (pIntent != null) {
                                                                pIntent.send();
                                                            }
                                                        } catch (Exception ignored) {
                                                        }
                                                    }
                                                } else {
                                                    try {
                                                        final PendingIntent pIntent = getMainIntent(intent.getPackage());
                                                        if (pIntent != null) {
                                                            pIntent.send();
                                                        }
                                                    } catch (Exception ignored) {
                                                    }
                                                }
                                                ScreenLockImpl.this.pendingIntent = null;
                                            }
                                        }, new Handler(Looper.myLooper()));
                            } else {
                                // Older versions and mutable intents get a plain send with no
                                // callback.
                                sendRequested.send();
                                pendingIntent = null;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.e("SEND ", "Send requested  is NULL ");
                    }
                    // The children are removed before the root is detached from the window
                    // manager.
                    mMainView.removeAllViews();
                    mWindowManager.removeView(mMainView);
                    mMainView = null;
                    pendingIntent = null;
                }
                // The flashlight is released whenever a window manager was set, even if the view
                // was already gone.
                flashlightController.release();
                // Clearing this makes the next onStart build and attach a fresh view instead of
                // calling show().
                mWindowManager = null;
            }
            LockService.isStarted = false;
        } catch (Exception ignored) {
        }

        if (service != null) {
            // With unlock false the window is removed, but the service is not told.
            if (unlock) service.onUnlock();
        }
    }


    /**
     * Returns a PendingIntent for the package's launch activity, or null if anything throws. The
     * request code is elapsed milliseconds cast to int, so successive calls get differing codes;
     * the value wraps after about 24.8 days of uptime. FLAG_IMMUTABLE is added on Android 12 and
     * later.
     */
    PendingIntent getMainIntent(String packageName) {
        try {
            final Intent launchIntent = service.getContext().getPackageManager().getLaunchIntentForPackage(packageName);
            final int requestCode = (int) SystemClock.elapsedRealtime();
            final int intentFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
            return PendingIntent.getActivity(service.getContext(),
                    requestCode, launchIntent, intentFlags);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Depth-first teardown that always takes child 0 and removes it, so each pass shrinks the
     * group and the loop ends when it is empty. Bitmap drawables have their bitmap recycled; other
     * drawables are detached from their ImageView.
     */
    public void releaseViewsAndResources(ViewGroup viewGroup) {
        if (viewGroup == null) return;
        try {
            while (viewGroup.getChildCount() > 0) {
                View child = viewGroup.getChildAt(0);
                if (child instanceof ViewGroup) {
                    releaseViewsAndResources((ViewGroup) child);
                } else if (child instanceof ImageView) {
                    try {
                        final ImageView imageView = (ImageView) child;
                        Drawable drawable = imageView.getDrawable();
                        if (drawable instanceof BitmapDrawable) {
                            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                            if (bitmap != null) {
                                if (!bitmap.isRecycled()) {
                                    bitmap.recycle();
                                }

                            }
                        } else {
                            if (drawable != null) {
                                drawable.setCallback(null);
                                imageView.setImageDrawable(null);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                viewGroup.removeViewAt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScreenOn() {
        if (lockScreenViewController != null) {
            lockScreenViewController.onScreenOn();
        }
    }

    @Override
    public void onScreenOff() {
        // Turning the screen off drops any stored notification action, so it will not fire at the
        // next unlock.
        pendingIntent = null;
        bean = null;
        if (lockScreenViewController != null) {
            lockScreenViewController.onScreenOff();
        }
    }

    @Override
    public void hide() {
        LockService.isStarted = false;
        if (lockScreenViewController == null) {
            return;
        }
        lockScreenViewController.onScreenOff();
        if (mMainView != null) mMainView.setVisibility(View.GONE);
    }

    @Override
    public void show() {
        if (lockScreenViewController == null) {
            return;
        }
        if (mMainView != null) mMainView.setVisibility(View.VISIBLE);
        LockService.isStarted = true;
        lockScreenViewController.onScreenOn();
    }

    @Override
    public void setNotificationBean(INotificationController.Companion.NTBean bean) {
        this.bean = bean;
        this.pendingIntent = bean.pIntent;
    }

    @Override
    public FlashlightController getFlashlightController() {
        return flashlightController;
    }


    /**
     * Immersive-sticky full-screen flags that hide both the status and navigation bars.
     */
    protected int getFullScreenSystemUiVisibility() {
        return View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
    }

    @Override
    public INotificationService getService() {
        return notificationService;
    }

    public WindowManager.LayoutParams getWindowLayoutParams() {
        return mLayoutParam;
    }

    @Override
    public boolean isNull() {
        return notificationService == null || mWindowManager == null || mMainView == null;
    }

    @Override
    public void setPendingIntent(PendingIntent intent) {
        this.pendingIntent = intent;
        this.bean = null;
    }


}
