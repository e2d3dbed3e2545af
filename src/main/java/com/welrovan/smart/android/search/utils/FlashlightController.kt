/*
 * Turns the device's back-facing flash on and off as a torch. On M and later, the constructor
 * picks a camera id through CameraManager and toggleFlashlight calls setTorchMode. Below M,
 * toggleFlashlight opens the legacy Camera with a SurfaceTexture and sets torch mode while
 * previewing. On UPSIDE_DOWN_CAKE and later, setTorchStateToggle34 sends a local broadcast and may
 * start Launcher, keeping its own torchState34 flag. release picks whichever path matches the
 * running API level.
 */
package com.welrovan.smart.android.search.utils

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Build
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.welrovan.smart.android.Launcher

class FlashlightController(val context: Context) {
    /**
     * Lazy and null below M, where the API-level check above rules out the torch API.
     */
    private val cameraManager: CameraManager? by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        } else null
    }

    /**
     * Stays null when the id list is non-empty but no camera is both back-facing and
     * flash-capable.
     */
    private var cameraId: String? = null

    private var torchState = false
    val flashlightStateOn: Boolean get() = torchState

    private var legacyCamera: Camera? = null
    private var surfaceTexture: SurfaceTexture? = null

    /**
     * Tracked separately from torchState and changed only by setTorchStateToggle34.
     */
    var torchState34 = false

    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // The first camera reporting both a flash and a back-facing lens wins, and the
                // scan stops there.
                val cameraIds: Array<out String> = cameraManager?.cameraIdList ?: emptyArray()
                var cameraFound = false
                for (id in cameraIds) {
                    try {
                        val cameraCharacteristics = cameraManager?.getCameraCharacteristics(id)
                        val isFlashAvailable = cameraCharacteristics?.get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true
                        val isBackFacing = cameraCharacteristics?.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_BACK
                        if (isFlashAvailable && isBackFacing) {
                            cameraId = id
                            cameraFound = true
                            break
                        }
                    } catch (e: NoSuchMethodError) {
                        // A missing method ends the scan and uses the default id instead.
                        fallbackToLegacy()
                        break
                    }
                }
                // For example, ids ["0","1"] with no back flash leave cameraId null, while an
                // empty list sets it to "0".
                if (!cameraFound && cameraIds.isEmpty()) fallbackToLegacy()
            } catch (e: Exception) { fallbackToLegacy()}
        } else fallbackToLegacy()
    }

    fun release() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            if (torchState34) setTorchStateToggle34(false)
        } else toggleFlashlight(false)
    }

    fun toggleFlashlight(toggle: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                cameraId?.let { cameraManager?.setTorchMode(it, toggle) }
                // Set only when setTorchMode did not throw.
                torchState = toggle
            } catch (ignore: Exception) {}
        } else {
            if (toggle) turnOnLegacyFlash() else turnOffLegacyFlash()
        }
    }

    private fun turnOnLegacyFlash() {
        try {
            if (legacyCamera == null) {
                // Camera 0 is opened once and reused; startPreview below needs a preview target,
                // supplied here as a SurfaceTexture.
                legacyCamera = Camera.open(0)
                surfaceTexture = SurfaceTexture(ID_DEFAULT_TEXTURE)
                legacyCamera?.setPreviewTexture(surfaceTexture)
            }
            legacyCamera?.let {
                val parameters = it.parameters
                // parameters is a copy, so the change takes effect only once it is written back on
                // the next line.
                parameters.flashMode = Camera.Parameters.FLASH_MODE_TORCH
                it.parameters = parameters
                it.startPreview()
            }
            torchState = true
        } catch (e: Exception) { torchState = false }
    }

    /**
     * The camera is released here, so the next turn-on reopens it.
     */
    private fun turnOffLegacyFlash() {
        try {
            legacyCamera?.let {
                val parameters = it.parameters
                parameters.flashMode = Camera.Parameters.FLASH_MODE_OFF
                it.parameters = parameters
                it.stopPreview()
                it.release()
            }
            surfaceTexture?.release()
        } catch (ignore: Exception) {
        } finally {
            // The finally block resets all three fields even if stopping or releasing throws.
            legacyCamera = null
            surfaceTexture = null
            torchState = false
        }
    }

    /**
     * Below M, the camera is opened briefly to look for torch among the supported flash modes, and
     * any exception yields false. On M and later, any non-null cameraId counts, including the
     * fallback "0".
     */
    fun isFlashlightAvailable(): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                val legacyCamera = Camera.open()
                val supportedFlashModes = legacyCamera.parameters.supportedFlashModes
                legacyCamera.release()
                supportedFlashModes?.let { parameters ->
                    for (parameter in parameters) if (Camera.Parameters.FLASH_MODE_TORCH == parameter) return true
                }
            } catch (ignore: Exception) {}
            return false
        } else return cameraId != null
    }

    private fun fallbackToLegacy() {
        cameraId = ID_DEFAULT_CAMERA
    }

    private fun isLauncherAlreadyOnTop(): Boolean {
        val mActivityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (appProcess in mActivityManager.runningAppProcesses) {
            // True only when this app's own process has foreground importance.
            if (appProcess.processName == context.packageName && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true
            }
        }
        return false
    }

    /**
     * Returns true when the launcher process is already in the foreground,
     * otherwise starts the launcher with the given action and returns false.
     * */
    private fun checkAndStartLauncher(action: String): Boolean {
        try {
            if (!isLauncherAlreadyOnTop()) {
                context.startActivity(
                    Intent(context, Launcher::class.java)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("action", action)
                        .setPackage(context.packageName)
                )
            } else return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * The broadcast is sent in every case. torchState34 changes only when the launcher is already
     * on top. For example, with the launcher in the foreground, toggle true sends the ON action
     * and sets the flag; otherwise Launcher is started with the action extra and the flag is left
     * as it was.
     */
    fun setTorchStateToggle34(toggle: Boolean) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                val action = if (toggle) ACTION_FLASH_ON else ACTION_FLASH_OFF

                LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(Intent(action).setPackage(context.packageName))

                if (checkAndStartLauncher(action)) torchState34 = toggle
            }
        } catch (ignore: Exception) {
            // Any failure clears the flag.
            torchState34 = false
        }
    }

    companion object {
        /**
         * Each action string serves both as the broadcast action and as the "action" extra given
         * to Launcher.
         */
        const val ACTION_FLASH_ON = "com.welrovan.smart.android.action.START_FLASHLIGHT"
        const val ACTION_FLASH_OFF = "com.welrovan.smart.android.action.STOP_FLASHLIGHT"

        private const val ID_DEFAULT_TEXTURE = 0
        private const val ID_DEFAULT_CAMERA = "0"
    }
}
