/*
 * Handles a tap on a swipe-menu item in ImportDataActivity's list by removing the row at
 * adapterPosition. When isRight is set, it also calls the matching database delete for importType
 * using the key in pkList. Otherwise it removes the entry from errorDataList and
 * errorDataImportList. Either way the adapter is refreshed 200 ms later through the activity's
 * handler.
 */
package com.velrevio.autoexpense.ui.activity.settingsactivity.importactivity

import com.yanzhenjie.recyclerview.OnItemMenuClickListener
import com.yanzhenjie.recyclerview.SwipeMenuBridge

/**
 * Delete data
 */
class ImportItemMenuClickListener(private val activity: ImportDataActivity) : OnItemMenuClickListener{
    override fun onItemClick(menuBridge: SwipeMenuBridge, adapterPosition: Int) {
        // Closes the swipe menu before the row under it is removed.
        menuBridge.closeMenu()
        if(activity.isRight){
            activity.dataList.removeAt(adapterPosition)
            // Types 0 and 4 delete a fuel record by its key directly; types 1 to 3 first query the
            // record by integer id. Any other type changes no table but still removes the row.
            if(activity.importType==0||activity.importType==4){
                activity.mySqliteOpenHelper.deleteZTB_FUEL(activity.pkList[adapterPosition])
            }else if(activity.importType==1){
                val service=activity.mySqliteOpenHelper.queryZTB_SERVICE(activity.pkList[adapterPosition].toInt())
                activity.mySqliteOpenHelper.deleteZTB_SERVICE(service!!)
            }else if(activity.importType==2){
                val repair=activity.mySqliteOpenHelper.queryZTB_REPAIR(activity.pkList[adapterPosition].toInt())
                activity.mySqliteOpenHelper.deleteZTB_REPAIR(repair)
            }else if(activity.importType==3){
                val other=activity.mySqliteOpenHelper.queryZTB_OTHER(activity.pkList[adapterPosition].toInt())
                activity.mySqliteOpenHelper.deleteZTB_OTHER(other)
            }
            // Removed after the delete because the delete reads pkList at this same position; this
            // keeps pkList aligned with dataList.
            activity.pkList.removeAt(adapterPosition)
        }else{
            activity.errorDataList.removeAt(adapterPosition)
            activity.errorDataImportList.removeAt(adapterPosition)
        }
        // The refresh waits 200 ms; notifyDataSetChanged redraws the whole list.
        activity.mHandler.postDelayed({ activity.importAdapter.notifyDataSetChanged() }, 200)
    }
}
