/*
 * Supplies list rows for a set of ZTB_AUTO records, each showing the record's icon, its zAUTONAME
 * and a mark on the selected row. getView reuses recycled rows through the AutoHolder kept in the
 * view tag and loads an icon file or falls back to a bundled drawable. The mark appears only where
 * the position equals selectNum, and setSelectPosition moves it and redraws the list.
 */
package com.velrevio.autoexpense.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.entity.ZTB_AUTO
import com.velrevio.autoexpense.utils.fileutil.ImageUtils

import java.io.File

class HomeAutoAdapter(
    var mContext: Context,
    var autoList: ArrayList<ZTB_AUTO>,
    var selectNum: Int
) : BaseAdapter() {

    var imageUtils = ImageUtils.getInstance()
    lateinit var holder: AutoHolder

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        var view: View
        if (convertView != null) {
            view = convertView
            // A recycled row already carries the AutoHolder set when it was first inflated, so its
            // three child views are not looked up again.
            holder = view.getTag() as AutoHolder
        } else {
            view =
                LayoutInflater.from(mContext).inflate(R.layout.homeauto_layout, parent, false)
            holder = AutoHolder(view)
            view.setTag(holder)
        }
        // A file is read only when zICONNAME is non-empty; the icon file is zICONNAME plus ".p"
        // inside icons_local, and the bitmap from compressBitmp is passed to rotateJpg along with
        // that same path.
        if (!TextUtils.isEmpty(autoList[position].zICONNAME)) {
            var localPath = "/data/data/com.velrevio.autoexpense/databases/icons_local" + File.separator + autoList[position].zICONNAME + ".p"
            var compressedIcon = imageUtils.compressBitmp(
                mContext,
                "/data/data/com.velrevio.autoexpense/databases/icons_local",
                autoList[position].zICONNAME + ".p"
            )
            var rotatedIcon = imageUtils.rotateJpg(localPath, compressedIcon)
            holder.autoIv.setImageBitmap(rotatedIcon)
        } else {
            holder.autoIv.setImageDrawable(mContext.resources.getDrawable(R.drawable.icon_autos2x))
        }
        holder.autonameTv.text = autoList[position].zAUTONAME
        // A selectNum that matches no position, such as -1, leaves every row without the mark.
        if (selectNum == position) {
            holder.autoRightIv.visibility = View.VISIBLE
        } else {
            holder.autoRightIv.visibility = View.INVISIBLE
        }


        return view
    }

    override fun getItem(position: Int): Any {
        return autoList[position]
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getCount(): Int {
        return autoList.size
    }

    fun setSelectPosition(position: Int) {
        selectNum = position
        notifyDataSetChanged()
    }

    class AutoHolder(view: View) {
        var autonameTv = view.findViewById<TextView>(R.id.autoname_tv)
        var autoIv = view.findViewById<ImageView>(R.id.autoicon_iv)
        var autoRightIv = view.findViewById<ImageView>(R.id.autoright_iv)
    }
}
