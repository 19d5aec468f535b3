/*
 * Lets the user edit a note kept in AddAutoActivity.Companion.noteString, a static field shared
 * with that screen. initView fills the note field from it, places the cursor after the last
 * character and opens the soft keyboard; finish writes the text back and hides the keyboard.
 */
package com.velrevio.autoexpense.ui.activity.settingsactivity.autosactivity

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.ui.activity.BaseActivity
import com.velrevio.autoexpense.utils.SystemUtil
import com.velrevio.autoexpense.utils.keyboardutil.KeyboardUtil

class AutosNoteActivity: BaseActivity() {

    override fun initView() {
        super.initView()
        (findViewById(R.id.title_tv) as TextView).text = getString(R.string.Note)
        (findViewById(R.id.right_llayout) as LinearLayout). visibility = View.INVISIBLE

        (findViewById(R.id.back_llayout) as LinearLayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Goes through the overridden finish below, so the note is saved when the user
                // presses back.
                this@AutosNoteActivity.finish()
            }
        })

        // TextUtils.isEmpty is true for null too, so the !! below cannot meet null.
        if (!TextUtils.isEmpty(AddAutoActivity.Companion.noteString)) {
            (findViewById(R.id.note_et) as EditText).setText(AddAutoActivity.Companion.noteString)
            (findViewById(R.id.note_et) as EditText).setSelection(AddAutoActivity.Companion.noteString!!.length)
        }

        SystemUtil.showSoftInputFromWindow(this, findViewById(R.id.note_et) as EditText)
    }

    override fun finish() {
        // Store the note only when something was entered
        if (!TextUtils.isEmpty((findViewById(R.id.note_et) as EditText).text.toString())) {
            // Clearing the field therefore keeps the earlier note rather than erasing it.
            AddAutoActivity.Companion.noteString = (findViewById(R.id.note_et) as EditText).text.toString()
        }

        KeyboardUtil.hideInput((findViewById(R.id.note_et) as EditText), this)
        super.finish()
    }

    override fun initLayout(): Int {
        return R.layout.autosnote_activity
    }
}
