/*
 * Runs a render thread that repeatedly asks an ISurfaceLoop engine to update by elapsed
 * milliseconds, then draw onto a locked SurfaceHolder canvas, and posts each frame. Control
 * methods set volatile flags read by the thread: startLoop launches it, pauseLoop makes it block
 * on a lock at the next iteration until resumeLoop notifies, and stopLoop clears the running flag
 * and wakes it so destroyLoop's join can return.
 */
package com.welrovan.smart.android.snakegame;

import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;

public class SurfaceLoop extends Thread {
	protected final ISurfaceLoop mGameEngine;
	private final SurfaceHolder mSurfaceHolder;
	// game loop state
	private volatile boolean mIsPaused;
	private volatile boolean mIsRunning;
	private final Object mLock = new Object();
	public SurfaceLoop(ISurfaceLoop view) {
		mGameEngine = view;
		mSurfaceHolder = view.getSurfaceHolder();
		mSurfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
	}

	@Override
	public void run() {
		long lastUpdateTime = System.currentTimeMillis();

		while (mIsRunning) {
			long now = System.currentTimeMillis();
			long elapsedTime = now - lastUpdateTime;

			if (mIsPaused) {
				synchronized (mLock) {
					while (mIsPaused) {
						try {
							mLock.wait();
						} catch (InterruptedException e) {
						}
					}
					// Elapsed time is recomputed after waking from the last update, so it includes
					// the whole paused span; e.g. a 2000 ms pause yields about 2000 ms on the next
					// update.
					now = System.currentTimeMillis();
					elapsedTime = now - lastUpdateTime;
				}
			}
			lastUpdateTime = now;
			// update game objects and their new location.
			mGameEngine.onLoopUpdate(elapsedTime);

			// get graphics object to draw current frame on.
			Canvas canvas = null;
			try {
				canvas = mSurfaceHolder.lockCanvas();
				if (canvas != null) {
					// draw background, particles, game objects and effects.
					synchronized (mSurfaceHolder) {
						mGameEngine.drawSurface(canvas);
					}
				}
			} finally {
				// draw current frame and update others
				if (canvas != null)
					mSurfaceHolder.unlockCanvasAndPost(canvas);
			}
		}
	}
	
	public void startLoop() {
		mIsRunning = true;
		mIsPaused = false;
		this.start();
	}

	public void stopLoop() {
		mIsRunning = false;
		// Wakes a paused thread so it can read mIsRunning as false and leave the loop.
		resumeLoop();
	}

	public void destroyLoop() {
		try {
			this.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}


	public void resumeLoop() {
		if (mIsPaused) {
			mIsPaused = false;
			synchronized (mLock) {
				mLock.notify();
			}
		}
	}

	public boolean isPaused() {
		return mIsPaused;
	}

	public boolean isRunning() {
		return mIsRunning;
	}

	public void pauseLoop() {
		mIsPaused = true;
	}

	
}
