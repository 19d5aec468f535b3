/*
 * Shows the ten supported languages with the stored choice highlighted and applies a new choice on
 * tap. initListData fills two parallel lists, initialList and presentList, with each language at
 * the same index in both, and reads the saved index from the "Language" preference. A tap saves
 * the index, passes it to SystemUtil.setLanguage and rebuilds both lists. finish is overridden so
 * that closing returns to SettingsActivity.
 */
package com.velrevio.autoexpense.ui.activity.settingsactivity

import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.adapter.LanguageAdapter
import com.velrevio.autoexpense.ui.activity.BaseActivity
import com.velrevio.autoexpense.utils.SystemUtil
import kotlinx.android.synthetic.main.language_activity.*

class LanguageActivity : BaseActivity() {

    // Index into both lists, where 0 is English; saved values follow this list order, so
    // reordering the entries changes what stored indexes mean.
    var languageNum: Int = 0
    var initialList: ArrayList<String> = ArrayList()
    var presentList: ArrayList<String> = ArrayList()

    override fun initData() {
        super.initData()
        initListData()
    }

    private fun initListData() {
        // Clearing first keeps each list at ten entries when this runs again after every tap.
        initialList.clear()
        presentList.clear()
        done_tv.setText(getString(R.string.Settings))
        title_tv.setText(getString(R.string.Language))
        languageNum = msharedPreferences.getInt("Language", 0)
        initialList.addAll(
            arrayListOf(
                getString(R.string.English),
                getString(R.string.French),
                getString(R.string.German),
                getString(R.string.Italian),
                getString(R.string.Japanese),
                getString(R.string.Portuguese),
                getString(R.string.Russian),
                getString(R.string.SimplifiedChinese),
                getString(R.string.Spanish),
                getString(R.string.Turkish)
            )
        )

        presentList.addAll(
            arrayListOf(
                getString(R.string.EndEnglish),
                getString(R.string.EndFrench),
                getString(R.string.EndGerman),
                getString(R.string.EndItalian),
                getString(R.string.EndJapanese),
                getString(R.string.EndPortuguese),
                getString(R.string.EndRussian),
                getString(R.string.EndSimplifiedChinese),
                getString(R.string.EndSpanish),
                getString(R.string.EndTurkish)
            )
        )
    }

    override fun initView() {
        super.initView()
        back_llayout.setOnClickListener { finish() }

        val languageAdapter = LanguageAdapter(this, initialList, presentList)
        language_lv.adapter = languageAdapter
        languageAdapter.show(languageNum)
        language_lv.setOnItemClickListener { parent, view, position, id ->
            mEditor.putInt("Language", position)
            // commit writes synchronously, so the index is stored before the language is switched.
            mEditor.commit()
            SystemUtil.setLanguage(getBaseContext(), position);
            //重New加载数据
            initListData()
            languageAdapter.notifyDataSetChanged()
            languageAdapter.show(position)
        }
    }

    override fun finish() {
        super.finish()
        // Runs on every finish, including the back control, opening SettingsActivity with a
        // left-in, right-out slide.
        startActivityIntent(SettingsActivity().javaClass, null)
        overridePendingTransition(R.anim.leftin, R.anim.rightout)
    }

    override fun initLayout(): Int {
        return R.layout.language_activity
    }
}
