/*
 * Switches the current auto when a different row of the picker is tapped. The old auto's flag is
 * cleared, and the chosen auto is flagged with 1 and stored as the settings' current auto. The
 * home screen then reloads, while tapping the highlighted row only closes the dialog.
 */
package com.velrevio.autoexpense.ui.fragment.homefragment

import android.view.View
import android.widget.AdapterView
import com.velrevio.autoexpense.adapter.HomeAutoAdapter
import com.velrevio.autoexpense.entity.ZTB_AUTO

internal class AutoItemClickListener(
    private val clickListener: AutoButtonClickListener,
    private val indexOf: Int,
    private val autoAdapter: HomeAutoAdapter,
    private val ztB_AUTOList: ArrayList<ZTB_AUTO>
) : AdapterView.OnItemClickListener {
    override fun onItemClick(
        adapterView: AdapterView<*>?,
        view: View?,
        i: Int,
        l: Long
    ) {
        // indexOf is the highlighted row captured when the dialog opened, and a new listener is
        // built each time the dialog opens.
        if (i != indexOf) {
            autoAdapter.setSelectPosition(i)
            if (clickListener.homeFragment.ztB_AUTO != null) {
                // Clearing the old flag before setting the new one leaves a single flagged auto
                // for the first() lookup in AutoButtonClickListener.
                clickListener.homeFragment.ztB_AUTO?.zREL_SETTINGS = null
                clickListener.homeFragment.mySqliteOpenHelper
                    .updateZTB_AUTO(clickListener.homeFragment.ztB_AUTO, false)
            }
            val nowAutoSetting = ztB_AUTOList[i]
            val settings = clickListener.homeFragment.mySqliteOpenHelper
                .queryZTB_SETTINGS()

            settings.zREL_CURRENTAUTO = nowAutoSetting.z_PK
            nowAutoSetting.zREL_SETTINGS = 1
            clickListener.homeFragment.mySqliteOpenHelper
                .updateZTB_AUTO(nowAutoSetting, false)
            clickListener.homeFragment.mySqliteOpenHelper
                .updateZTB_SETTINGS(settings, clickListener.homeFragment.TAG)
            clickListener.homeFragment.changeData()
        }
        clickListener.homeFragment.autoDialog.dismiss()
    }

}
