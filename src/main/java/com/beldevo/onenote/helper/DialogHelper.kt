/*
 * Builds the app's AlertDialogs and centered toasts. Each dialog sends its buttons through one
 * OnClickListener that switches on the button id, dismisses the dialog and then runs the caller's
 * lambda. The topic-name dialog gets its input field from createCustomEditView and forces the soft
 * keyboard open after show(). On submit it reads the trimmed text and either renames the topic
 * found under oldName or adds a new Topic through TopicViewModel, reporting problems with
 * showCenterToast.
 */
package com.beldevo.onenote.helper

import android.content.Context
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.text.InputFilter
import android.view.Gravity
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.beldevo.onenote.R
import com.beldevo.onenote.data.CustomMenuActions
import com.beldevo.onenote.data.Topic
import com.beldevo.onenote.viewmodel.TopicViewModel

object DialogHelper {
    fun showYesNoDialog(
        context: Context,
        message: String = "Are you sure?",
        yesText: String = "Yes",
        noText: String = "No",
        yesAction: () -> Unit = {},
        noAction: () -> Unit = {}
    ) {
        // Both buttons share this listener and which tells them apart; the dialog is dismissed
        // before the matching callback runs.
        val dialogClickListener = DialogInterface.OnClickListener { di, which ->
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    di.dismiss()
                    yesAction()
                }
                DialogInterface.BUTTON_NEGATIVE -> {
                    di.dismiss()
                    noAction()
                }
                else -> Unit
            }
        }
        AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton(yesText, dialogClickListener)
            .setNegativeButton(noText, dialogClickListener)
            .show()
    }

    fun show3ActionsDialog(
        context: Context,
        title: String = context.getString(R.string.rate_us_title),
        message: String = context.getString(R.string.rate_us_message),
        yesText: String = context.getString(R.string.rate_us),
        noText: String = context.getString(R.string.no_thank),
        laterText: String = context.getString(R.string.later),
        yesAction: () -> Unit = {},
        noAction: () -> Unit = {},
        laterAction: () -> Unit = {}
    ) {
        val dialogClickListener = DialogInterface.OnClickListener { di, which ->
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    di.dismiss()
                    yesAction()
                }
                DialogInterface.BUTTON_NEGATIVE -> {
                    di.dismiss()
                    noAction()
                }
                DialogInterface.BUTTON_NEUTRAL -> {
                    di.dismiss()
                    laterAction()
                }
                else -> Unit
            }
        }
        AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton(yesText, dialogClickListener)
            .setNegativeButton(noText, dialogClickListener)
            .setNeutralButton(laterText, dialogClickListener)
            .setTitle(title)
            .show()
    }

    fun showEditCategoryDialog(
        context: Context,
        oldName: String = "",
        viewModel: TopicViewModel?,
        action: () -> Unit
    ) {
        val (layout, editText) = createCustomEditView(context, oldName)
        val imm: InputMethodManager =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        // This request is made before the dialog is shown; the soft-input mode set on the dialog
        // window after show() also asks for the keyboard.
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
        val dialogClickListener = DialogInterface.OnClickListener { di, which ->
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    val currentName = editText.text.toString()
                    val topicName = currentName.trim()

                    // A blank entry, including one of only spaces, shows a toast and closes the
                    // dialog; nothing is saved and action is not called.
                    if (topicName.isBlank()) {
                        showCenterToast(context, context.getString(R.string.please_enter_name))
                        di.dismiss()
                        return@OnClickListener
                    }

                    // If a topic is stored under oldName this submit is a rename; otherwise the
                    // entry is treated as a new topic.
                    val oldTopic = viewModel?.findTopicByName(oldName)
                    if (oldTopic != null) {
                        // Submitting the unchanged name leaves the topic untouched and skips
                        // action, though the dialog still closes below.
                        if (topicName != oldName) {
                            oldTopic.name = topicName
                            viewModel?.updateTopic(oldTopic)
                            action()
                        }
                    } else {
                        // A new topic is added only when no topic already has the trimmed name;
                        // otherwise a toast names the existing topic and action is skipped.
                        val existTopic = viewModel?.findTopicByName(topicName)
                        if (existTopic == null) {
                            val newTopic = Topic(name = topicName)
                            viewModel?.addTopic(newTopic)
                            action()
                        } else {
                            val message = context.getString(R.string.topic_exists, existTopic.name)
                            DialogHelper.showCenterToast(context, message)
                        }
                    }
                    di.dismiss()
                }
                DialogInterface.BUTTON_NEGATIVE -> {
                    di.dismiss()
                }
            }
        }
        val dialog = AlertDialog.Builder(context)
            .setView(layout)
            .setMessage(context.getString(R.string.enter_topic_name))
            .setPositiveButton(context.getString(R.string.submit), dialogClickListener)
            .setNegativeButton(context.getString(R.string.cancel), dialogClickListener)
            .create()

        dialog.show()
        // window is non-null once the dialog has been created. Clearing these flags lets the
        // dialog window take input-method focus for the EditText, and ALWAYS_VISIBLE asks for the
        // keyboard whenever the window gains focus.
        dialog.window!!.run {
            clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
            )
            setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
            )
        }

    }

    /**
     * Wraps one single-line EditText, prefilled with oldName, in a vertical LinearLayout. Both are
     * returned because the dialog uses the layout as its view and the click listener reads the
     * text from the EditText.
     */
    private fun createCustomEditView(
        context: Context,
        oldName: String
    ): Pair<LinearLayout, EditText> {
        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
        }
        val linearLayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            setMargins(
                UiHelper.dpToPx(context, 16),
                0,
                UiHelper.dpToPx(context, 16),
                0
            )
        }
        val editText = EditText(context).apply {
            // The limit comes from a string resource parsed with toInt, which throws
            // NumberFormatException if that resource is not a plain integer.
            setEditTextMaxLength(this, context.getString(R.string.title_length).toInt())
            setSingleLine(true)
            setText(oldName)
            // With select-all on focus, typing replaces the old name instead of appending to it.
            setSelectAllOnFocus(true)
            layoutParams = linearLayoutParams
        }
        layout.addView(editText)
        return Pair(layout, editText)
    }


    fun setEditTextMaxLength(editText: EditText, length: Int) {
        // Assigns a new array, replacing any filters the field already had with only this length
        // limit.
        editText.filters = arrayOf(InputFilter.LengthFilter(length))
    }

    fun showCenterToast(context: Context, text: String = "") {
        val toast = Toast.makeText(context, text, Toast.LENGTH_LONG)
        toast.setGravity(Gravity.CENTER, 0, 0)
        // Setting the toast's gravity only places it on screen; where the toast has a view (text
        // toasts on SDK 30 and up have none), its message TextView, found by android.R.id.message,
        // also gets centered text so multi-line messages line up.
        toast.view?.findViewById<TextView>(android.R.id.message)?.gravity = Gravity.CENTER
        toast.show()
    }

    fun showActionMenu(
        context: Context,
        title: String = context.getString(R.string.actions),
        actions: CustomMenuActions
    ) {
        val itemClicks = actions.listeners
        val builder = AlertDialog.Builder(context)
        builder.setTitle(title)
        // The clicked position indexes listeners, so names and listeners must be in the same order
        // and listeners needs an entry for every name. The item's action runs before the dialog is
        // cancelled.
        builder.setItems(actions.names) { di, position ->
            itemClicks[position]()
            di.cancel()
        }
        builder.show()
    }

}
