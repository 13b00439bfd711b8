/*
 * Confirmation dialog fragment whose title, message and confirm action come from setters. They are
 * read in onCreateDialog, so set them before show.
 */
package com.zm.king

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

class KingDetailDialogFragment : DialogFragment() {

    private var title = ""
    private var content = ""
    private var onConfirm: (() -> Unit)? = null

    fun setTitle(title: String) { this.title = title }
    fun setContent(content: String) { this.content = content }
    fun setOnConfirmListener(listener: () -> Unit) { onConfirm = listener }

    /**
     * The positive button runs onConfirm, and AlertDialog then closes itself.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(requireContext())
        .setTitle(title)
        .setMessage(content)
        .setPositiveButton("确定") { _, _ -> onConfirm?.invoke() }
        .create()
}
