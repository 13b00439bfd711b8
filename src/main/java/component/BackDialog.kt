/*
 * Exit dialog: leaving finishes the activity and staying dismisses the dialog. Building it records
 * that it was shown today.
 */
package component

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import configs.Constants
import configs.getSp
import java.util.Calendar

/** Asks whether to leave the app; shown at most once a day. */
class BackDialog : DialogFragment() {

    companion object {
        fun create() = BackDialog()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Last millisecond of today: a dialog built at 10:00 stores today at 23:59:59.999, marking
        // the day as used.
        val endOfToday = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 23)
            set(Calendar.MINUTE, 59)
            set(Calendar.SECOND, 59)
            set(Calendar.MILLISECOND, 999)
        }.timeInMillis
        // Saved under a per-install key as soon as the dialog is built, whichever button is
        // pressed.
        getSp(requireContext()).edit().putLong("onBackPress_" + Constants.UID, endOfToday).apply()
        return AlertDialog.Builder(requireContext())
            .setMessage("确定要退出吗？")
            .setPositiveButton("退出") { _, _ -> requireActivity().finish() }
            .setNegativeButton("再玩一会") { _, _ -> dismiss() }
            .create()
    }
}
