/*
 * Shows a list of repair types or other expense types in a RecyclerView, one row per entry with
 * its name and, in edit mode, a remove button. The secondary constructor sets the context, the
 * list and the list type, and the list type decides how onBindViewHolder casts each element. For
 * type 1 it also fills an icon table, which rows index by the entry's icon index. editMode
 * switches every row between normal and edit display. The listener from addItemClick receives row
 * and remove clicks, and it must be set before any click because reading an unset lateinit
 * property throws.
 */
package com.velrevio.autoexpense.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.entity.ZTB_OTHERTYPE
import com.velrevio.autoexpense.entity.ZTB_REPAIRTYPE

class SetRepairTypeAdapter() : RecyclerView.Adapter<SetRepairTypeAdapter.FuelsAdapterHolder>() {
    lateinit var mContext: Context
    /**
     * Holds ZTB_REPAIRTYPE entries when listType is 0 and ZTB_OTHERTYPE entries otherwise, since
     * the bind casts each element by that rule.
     */
    lateinit var dataList: ArrayList<Any>
    lateinit var repairTypeItemClickListener: RepairTypeItemClickListener
    var editFlag : Boolean = false
    var listType = 0 //0维修类型 //1其他类型
    lateinit var imgArray : IntArray

    constructor(context: Context, datalist: ArrayList<Any>,type : Int) : this() {
        mContext = context
        dataList = datalist
        listType = type
        // Only type 1 gets an icon table; its order maps zICONINDEX to a drawable, e.g. 0 gives
        // icon_park2x and 14 gives icon_question2x, so indexes run 0..14.
        if(type == 1){
            imgArray = intArrayOf(R.drawable.icon_park2x,R.drawable.icon_car_wash2x,R.drawable.icon_inspection2x,R.drawable.icon_ticket2x,R.drawable.icon_insurance2x,R.drawable.icon_toll2x,R.drawable.icon_decorate2x,R.drawable.icon_wrecker2x,R.drawable.icon_electricity2x,R.drawable.icon_shopping2x,R.drawable.icon_child2x,R.drawable.icon_camera2x,R.drawable.icon_tip2x,R.drawable.icon_tax2x,R.drawable.icon_question2x)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FuelsAdapterHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.setservicestypeitem_layout, parent, false)
        return FuelsAdapterHolder(view)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: FuelsAdapterHolder, position: Int) {
        if(editFlag){
            //编辑模式
            holder.removeIv.visibility = View.VISIBLE
            // In edit mode the trailing icon becomes a sort handle instead of the right arrow.
            holder.sortIv.setImageDrawable(mContext.getDrawable(R.drawable.icon_sort2x))
            holder.removeIv.setOnClickListener {
                if(repairTypeItemClickListener!=null){
                    // The remove button and the whole row report to the same callback, so the
                    // receiver tells them apart by the view passed in.
                    repairTypeItemClickListener.onItemClickListener(it,holder.position)
                }
            }
        }else{
            //非编辑模式
            holder.removeIv.visibility = View.GONE
            holder.sortIv.setImageDrawable(mContext.getDrawable(R.drawable.cell_arrow_right2x))
        }
        if(listType == 0){
            holder.typeIntervalTv.visibility = View.GONE
            var repairtype : ZTB_REPAIRTYPE = dataList[position] as ZTB_REPAIRTYPE;
            holder.typeNameTv.setText(repairtype.zTYPENAME)
        }else{
            //otherType
            holder.typeIntervalTv.visibility = View.GONE
            holder.otherTypeIv.visibility = View.VISIBLE
            var othertype : ZTB_OTHERTYPE = dataList[position] as ZTB_OTHERTYPE;
            holder.typeNameTv.setText(othertype.zTYPENAME)
            // zICONINDEX is used directly as the index into imgArray.
            holder.otherTypeIv.setImageDrawable(mContext.getResources().getDrawable(imgArray[othertype.zICONINDEX]))
        }
        holder.mItemView.setOnClickListener {
            if(repairTypeItemClickListener!=null){
                // The position is read from the holder when the click happens, not captured at
                // bind time.
                repairTypeItemClickListener.onItemClickListener(it,holder.position)
            }
        }
    }

    inner class FuelsAdapterHolder(view: View) : RecyclerView.ViewHolder(view) {
        var mItemView: LinearLayout = view.findViewById(R.id.type_llayout)
        var removeIv: ImageView = view.findViewById(R.id.remove_iv)
        var sortIv : ImageView = view.findViewById(R.id.sort_iv)
        var typeIntervalTv : TextView = view.findViewById(R.id.typeinterval_tv)
        var otherTypeIv : ImageView = view.findViewById(R.id.othertype_iv)
        var typeNameTv : TextView = view.findViewById(R.id.typename_tv)
    }

    fun editMode(flag : Boolean){
        editFlag = flag
        // Every row's remove button and trailing icon depend on the flag, so all rows are rebound.
        notifyDataSetChanged();
    }

    fun addItemClick(listener: RepairTypeItemClickListener) {
        repairTypeItemClickListener = listener
    }

    public interface RepairTypeItemClickListener {
        fun onItemClickListener(view: View, position: Int)
    }
}
