/*
 * Provides rows for ZTB_OTHERTYPE entries, each with an icon chosen by the entry's zICONINDEX, its
 * zTYPENAME and a check mark. The mark depends on two fields together: selcetPosition names the
 * row, and isFirst hides every mark until show has been called once. Rows are recycled through the
 * TypeAdapterHolder stored in each view's tag.
 */
package com.velrevio.autoexpense.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.entity.ZTB_OTHERTYPE

class OtherTypeAdapter(var mContext: Context, var typeList: List<ZTB_OTHERTYPE>) : BaseAdapter() {

    var selcetPosition = 0
    /**
     * Cleared only by show; while it is true no row displays the mark, even though selcetPosition
     * already points at row 0.
     */
    var isFirst = true
    /**
     * Holds 15 drawables, so zICONINDEX values are treated as indexes 0 to 14; any other value
     * throws ArrayIndexOutOfBoundsException in getView.
     */
    var imgArray = intArrayOf(
        R.drawable.icon_park2x,
        R.drawable.icon_car_wash2x,
        R.drawable.icon_inspection2x,
        R.drawable.icon_ticket2x,
        R.drawable.icon_insurance2x,
        R.drawable.icon_toll2x,
        R.drawable.icon_decorate2x,
        R.drawable.icon_wrecker2x,
        R.drawable.icon_electricity2x,
        R.drawable.icon_shopping2x,
        R.drawable.icon_child2x,
        R.drawable.icon_camera2x,
        R.drawable.icon_tip2x,
        R.drawable.icon_tax2x,
        R.drawable.icon_question2x
    )

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        //findviewbyid 优化
        val view: View
        var holder: TypeAdapterHolder
        if (convertView != null) {
            view = convertView
            holder = view.getTag() as TypeAdapterHolder
        } else {
            view =
                LayoutInflater.from(mContext).inflate(R.layout.othertypeitem_layout, parent, false)
            holder = TypeAdapterHolder(view)
            view.setTag(holder)
        }
        // Example: before any show call, row 0 gets INVISIBLE; after show(3), only row 3 is
        // VISIBLE, and every other row, including row 0, is hidden.
        if (position == selcetPosition && isFirst == false) {
            holder.otherTypeRightIv.visibility = View.VISIBLE
        } else {
            holder.otherTypeRightIv.visibility = View.INVISIBLE
        }
        holder.otherTypeIv.setImageDrawable(
            mContext.resources.getDrawable(
                imgArray[typeList[position].zICONINDEX]
            )
        )
        holder.otherTypeTv.text = typeList[position].zTYPENAME
        return view
    }


    override fun getItem(position: Int): Any {
        return 0
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getCount(): Int {
        return typeList.size
    }

    fun show(i: Int) {
        selcetPosition = i
        isFirst = false
        notifyDataSetChanged()
    }

    class TypeAdapterHolder(convertView: View) {
        var otherTypeIv = convertView.findViewById<ImageView>(R.id.othertypeitem_iv)
        var otherTypeRightIv = convertView.findViewById<ImageView>(R.id.othertypeitemright_iv)
        var otherTypeTv = convertView.findViewById<TextView>(R.id.othertypeitem_tv)
        var convertView: View = convertView
    }

}
