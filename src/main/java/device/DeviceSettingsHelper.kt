/*
 * Device-level prompts and settings: asking to skip battery optimisation, a one-time hint about
 * running in the background, setting the wallpaper from a bundled image, and logging the
 * phone-state permission.
 */
package device

import android.Manifest
import android.app.Activity
import android.app.WallpaperManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.ys.peaswalk.R
import com.zm.common.BaseActivity
import com.zm.common.Kue
import com.zm.common.util.LogUtils
import configs.getSp

object DeviceSettingsHelper {

    fun requestIgnoreBatteryOptimizations(activity: Activity, requestCode: Int) {
        val uri = Uri.parse("package:" + activity.packageName)
        // Started for result, so the answer reaches BaseActivity.onActivityResult and then
        // OnActivityResultLiveData.
        activity.startActivityForResult(Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, uri), requestCode)
    }

    /** Asks once, while the app is still battery-optimised, to let it run in the background. */
    fun handleBackgroundRunning(context: Context) {
        val sp = getSp(context)
        // There is nothing to ask when the app is already exempt or was asked before.
        if (context.getSystemService(PowerManager::class.java).isIgnoringBatteryOptimizations(context.packageName)
            || sp.getBoolean("background_asked", false)) return
        // Saved before the dialog shows, so dismissing it still counts as asked.
        sp.edit().putBoolean("background_asked", true).apply()
        AlertDialog.Builder(context).setMessage("请允许应用在后台运行，以免任务中断").setPositiveButton("去设置") { _, _ ->
            context.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.packageName)))
        }.show()
    }

    fun setWallpaper(context: Context) {
        // Replaces the device wallpaper outright.
        WallpaperManager.getInstance(context).setBitmap(BitmapFactory.decodeResource(context.resources, R.drawable.wallpaper))
    }

    fun startWithDelay(delay: Long) {
        // The activity is read when the delay ends, so the hint uses whichever BaseActivity is
        // newest at that moment.
        Handler(Looper.getMainLooper()).postDelayed({ handleBackgroundRunning(BaseActivity.activity) }, delay)
    }

    fun onPhoneStatePermissionResult() {
        // Only logs the result; granting or denying changes nothing else here.
        val granted = ContextCompat.checkSelfPermission(Kue.kue, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
        LogUtils.debug("BatteryTag", "phone state permission granted=$granted")
    }
}
