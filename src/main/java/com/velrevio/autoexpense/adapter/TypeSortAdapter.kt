/*
 * Fills RecyclerView rows with service, repair and other expense records, using the shared fuel
 * list row layout. Each element of typeMapList is a map whose first key is read as zpk. That
 * entry's zlOG_TYPE (1, 2 or 3) decides how the date, odometer, cost, repeat icon and note are
 * filled in. For a service or repair record split across categories, the row shows the split
 * amount instead of the full cost. Finding that amount needs typeDisplayOrderList and
 * splittypeList, which only the seven-argument constructor sets. Taps call listeners that must be
 * set through addClickListener and addDeleteListener before a row is tapped, and typeNumList and
 * layoutFlag control whether each row and its delete icon are visible when the row is bound.
 */
package com.velrevio.autoexpense.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.entity.ZTB_LOGBASE
import com.velrevio.autoexpense.entity.ZTB_OTHER
import com.velrevio.autoexpense.entity.ZTB_REPAIR
import com.velrevio.autoexpense.entity.ZTB_REPAIRTYPE
import com.velrevio.autoexpense.entity.ZTB_SERVICE
import com.velrevio.autoexpense.entity.ZTB_SERVICETYPE
import com.velrevio.autoexpense.entity.ZTB_SETTINGS
import com.velrevio.autoexpense.entity.ZTB_SPLITTYPE
import com.velrevio.autoexpense.utils.ParsePlistUtils
import com.velrevio.autoexpense.utils.SystemUtil
import com.velrevio.autoexpense.utils.dateutil.DateFormatUtils
import com.velrevio.autoexpense.utils.dateutil.StorageTime

import java.text.SimpleDateFormat

class TypeSortAdapter : RecyclerView.Adapter<TypeSortAdapter.TypeSortHolder>{

    /** typeMapList：保养、维修、其他等记录的数据源
     * typeList：保养类别、维修类别等的数据源
     * splittypeList：分割的类别数据源 */
    var mContext: Context
    /**
     * Only the first entry of each map is read, so an empty map makes iterator().next() throw
     * NoSuchElementException. Indexes in this list line up with indexes in typeDisplayOrderList.
     */
    var typeMapList: ArrayList<HashMap<Int, ZTB_LOGBASE>>
    /**
     * Read as a list of ZTB_SERVICETYPE for type 1 rows or ZTB_REPAIRTYPE for type 2 rows, and
     * only when the record uses split categories.
     */
    var typeList: ArrayList<Any>
    var moneyUnit : String

    /**
     * Holds zpk keys, not positions. A row whose zpk is listed here is bound as hidden.
     */
    var typeNumList = ArrayList<Int>()  //需要隐藏的类别集合
    /**
     * Built once in the primary constructor, so every row uses the same date pattern.
     */
    var dataFormat : SimpleDateFormat

    var ztB_SETTINGS: ZTB_SETTINGS

    /**
     * Only the seven-argument constructor sets this, so binding a split service or repair row
     * after the five-argument constructor throws UninitializedPropertyAccessException.
     */
    lateinit var typeDisplayOrderList : ArrayList<Int>  //每条记录对应类别的显示顺序

    lateinit var splittypeList : ArrayList<ZTB_SPLITTYPE>

    /**
     * When true, onBindViewHolder shows the delete icon on every row; when false it removes the
     * icon with GONE.
     */
    var layoutFlag = false  //记录是否可以删除

    /**
     * Both listeners are lateinit, so tapping a row or its delete icon before the matching add
     * method is called throws.
     */
    lateinit var clickListener: FuelsAdapter.ClickListener
    lateinit var deleteListener : DeleteListener

    constructor(mContext: Context,
                typeMapList: ArrayList<HashMap<Int, ZTB_LOGBASE>>,
                typeList: ArrayList<Any>,
                moneyUnit: String,
                ztB_SETTINGS: ZTB_SETTINGS
    ) {
        this.mContext = mContext
        this.typeMapList = typeMapList
        this.typeList = typeList
        this.moneyUnit = moneyUnit
        this.ztB_SETTINGS = ztB_SETTINGS
        dataFormat = DateFormatUtils.getYeartoDay(this.mContext,false)
    }

    constructor(mContext: Context,
                typeMapList: ArrayList<HashMap<Int, ZTB_LOGBASE>>,
                typeList: ArrayList<Any>,
                moneyUnit: String,
                ztB_SETTINGS: ZTB_SETTINGS,
                typeDisplayOrderList: ArrayList<Int>,
                splittypeList: ArrayList<ZTB_SPLITTYPE>
    ) : this(mContext, typeMapList, typeList, moneyUnit, ztB_SETTINGS) {
        // The delegated primary constructor has already set the context, lists, unit, settings and
        // date format before these two are stored.
        this.typeDisplayOrderList = typeDisplayOrderList
        this.splittypeList = splittypeList
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TypeSortHolder {
        // attachToRoot is false because RecyclerView adds the holder's view to the parent itself.
        var view = LayoutInflater.from(mContext).inflate(R.layout.fuelsvlistitem_layout,parent,false)
        return TypeSortHolder(view)
    }

    override fun getItemCount(): Int {
        return typeMapList.size
    }

    //设置能否删除
    fun setEditLayout(layoutFlag : Boolean){
        this.layoutFlag = layoutFlag
        // Rebinds every row so the delete icon visibility follows the new flag right away.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: TypeSortHolder, position: Int) {
        // A holder that is never recycled cannot carry values into another record's row. Those
        // values would include the repeat icon, set only for type 3, and the note, set only when
        // it is non-empty.
        holder.setIsRecyclable(false)
        var map = typeMapList[position]
        // The first key is both the lookup key for the record and the value checked against
        // typeNumList.
        var zpk = map.entries.iterator().next().key as Int

        holder.odometerIv.setImageDrawable(mContext.getDrawable(R.drawable.icon_odometer_3))
        // The note layout is always shown and the no-note layout always removed, whatever the
        // record holds.
        holder.noNoteLLayout.visibility = View.GONE
        holder.noteLLayout.visibility = View.VISIBLE

        //格式化里程数
        var odometer: String

        // Any other log type leaves the date, odometer and price at the layout's defaults, but the
        // day, delete and visibility steps below still run.
        when(map[zpk]!!.zlOG_TYPE){
            1 ->{
                var service = map.get(zpk) as ZTB_SERVICE
                // zDATE is forced non-null, so a service with no date throws here.
                holder.dateTv.text = dataFormat.format(StorageTime.getTime(service.zDATE!!))
                odometer = getOdometerString(service.zODOMETER.toInt())
                holder.odomterTv.text = odometer
                // A zSPLITTYPE of 0 shows the record's full cost. Any other value shows the share
                // split off to this row's category.
                if(service.zSPLITTYPE==0){
                    holder.priceTv.text = moneyUnit + SystemUtil.roundByScale(
                        service.zCOST.toString(),
                        ztB_SETTINGS.zCOSTDIGITALDECIMAL
                    )
                }else{
                    // Finds the category for this row, then the split entry for this service and
                    // that category. Example: if typeDisplayOrderList[position] is 3, the service
                    // type with zDISPLAYORDER 3 is chosen, and the split entry whose zREL_SERVICE
                    // and zREL_SERVICETYPE match the two z_PK values supplies zAMOUNT. first()
                    // throws if no match exists.
                    var servicetype = (typeList as ArrayList<ZTB_SERVICETYPE>).filter { it.zDISPLAYORDER == typeDisplayOrderList[position] }.first()
                    var splittype = splittypeList.filter { it.zREL_SERVICE == service.z_PK && it.zREL_SERVICETYPE==servicetype.z_PK }.first()
                    holder.priceTv.text = moneyUnit + SystemUtil.roundByScale(
                        splittype.zAMOUNT.toString(),
                        ztB_SETTINGS.zCOSTDIGITALDECIMAL
                    )
                }
                holder.itemView.setOnClickListener {
                    clickListener.click(service.z_PK)
                }

                // The delete callback gets the record's z_PK, the map key and the position as it
                // was when bound, which can be stale after other rows are removed.
                holder.deleteIv.setOnClickListener { deleteListener.delete(service.z_PK,zpk,position) }
                // An empty note leaves the text view as it was inflated.
                if(!TextUtils.isEmpty(service.zNOTESTRING)){
                    holder.otherNoteTv.text = service.zNOTESTRING
                }
            }
            2 ->{
                var repair = map.get(zpk) as ZTB_REPAIR
                holder.dateTv.text = dataFormat.format(StorageTime.getTime(repair.zDATE!!))
                odometer = getOdometerString(repair.zODOMETER.toInt())
                holder.odomterTv.text = odometer

                //看是否用分割类别
                holder.priceTv.text = moneyUnit + SystemUtil.roundByScale(
                    repair.zCOST.toString(),
                    ztB_SETTINGS.zCOSTDIGITALDECIMAL
                )
                // Uses the same split lookup as services, but matches zREL_REPAIR and
                // zREL_REPAIRTYPE against a repair type.
                if(repair.zSPLITTYPE==0){
                    holder.priceTv.text = moneyUnit + SystemUtil.roundByScale(
                        repair.zCOST.toString(),
                        ztB_SETTINGS.zCOSTDIGITALDECIMAL
                    )
                }else{
                    var repairtype = (typeList as ArrayList<ZTB_REPAIRTYPE>).filter { it.zDISPLAYORDER == typeDisplayOrderList[position] }.first()
                    var splittype = splittypeList.filter { it.zREL_REPAIR == repair.z_PK && it.zREL_REPAIRTYPE==repairtype.z_PK }.first()
                    holder.priceTv.text = moneyUnit + SystemUtil.roundByScale(
                        splittype.zAMOUNT.toString(),
                        ztB_SETTINGS.zCOSTDIGITALDECIMAL
                    )
                }


                holder.itemView.setOnClickListener {
                    clickListener.click(repair.z_PK)
                }

                holder.deleteIv.setOnClickListener { deleteListener.delete(repair.z_PK,zpk,position) }

                if(!TextUtils.isEmpty(repair.zNOTESTRING)){
                    holder.otherNoteTv.text = repair.zNOTESTRING
                }
            }
            3 ->{
                var other = map.get(zpk) as ZTB_OTHER
                // The repeat icon is hidden only when zATTRIBUTE is present and its parsed plist
                // string equals "0#0". A null attribute shows it.
                if(other.zATTRIBUTE != null){
                    if(ParsePlistUtils().getPlistString(other.zATTRIBUTE!!)=="0#0"){
                        holder.repeatIv.visibility = View.INVISIBLE
                    }else{
                        holder.repeatIv.visibility = View.VISIBLE
                    }
                }else{
                    holder.repeatIv.visibility = View.VISIBLE
                }

                holder.dateTv.text = dataFormat.format(StorageTime.getTime(other.zDATE!!))
                // The padded odometer is shown when zATTRIBUTE4 is null or parses to "false". Any
                // other parsed value shows dashes instead.
                if(other.zATTRIBUTE4 != null){
                    if(ParsePlistUtils().getPlistNum(other.zATTRIBUTE4!!)=="false"){
                        odometer = getOdometerString(other.zODOMETER.toInt())
                        holder.odomterTv.text = odometer
                    }else{
                        holder.odomterTv.text = "------"
                    }
                }else{
                    odometer = getOdometerString(other.zODOMETER.toInt())
                    holder.odomterTv.text = odometer
                }


                // Other records have no split lookup, so the full cost is always shown.
                holder.priceTv.text = moneyUnit + SystemUtil.roundByScale(
                    other.zCOST.toString(),
                    ztB_SETTINGS.zCOSTDIGITALDECIMAL
                )

                holder.itemView.setOnClickListener {
                    clickListener.click(other.z_PK)
                }

                holder.deleteIv.setOnClickListener { deleteListener.delete(other.z_PK,zpk,position) }

                if(!TextUtils.isEmpty(other.zNOTESTRING)){
                    holder.otherNoteTv.text = other.zNOTESTRING
                }
            }
        }

        // The day field in the shared layout is never shown by this adapter.
        holder.dayTv.visibility = View.INVISIBLE
        if(layoutFlag){
            holder.deleteIv.visibility = View.VISIBLE
        }else{
            holder.deleteIv.visibility = View.GONE
        }


        // Visibility is decided by zpk membership in typeNumList on every bind, so rows follow the
        // set each time they are rebound.
        if(typeNumList.contains(zpk)){
            //item为隐藏
            SystemUtil.setVisibility(false,holder.itemView)
        }else{
            //item为显示
            SystemUtil.setVisibility(true,holder.itemView)
        }
    }


    /**
     * Toggles the key in and out of the hidden set. Nothing is refreshed here, so the caller must
     * trigger a rebind to see the change.
     */
    fun setVisibilityType(typeNum : Int){
        if(typeNumList.contains(typeNum)){
            typeNumList.remove(typeNum)
        }else{
            typeNumList.add(typeNum)
        }
    }

    // 删除接口
    interface DeleteListener{
        /**
         * relZPK is the record's z_PK and zPK is the key of its map in typeMapList.
         */
        fun delete(relZPK: Int, zPK: Int, position: Int)
    }

    fun addClickListener(listener : FuelsAdapter.ClickListener){
        clickListener = listener
    }

    fun addDeleteListener(listener : DeleteListener){
        deleteListener = listener
    }

    //删除Item
    fun getTypeZpk(position: Int){
        // Uses the same first-key and log-type lookup as onBindViewHolder, so callers can send the
        // same delete callback as the row's delete icon without a tap. A log type other than 1 to
        // 3 sends nothing.
        var map = typeMapList[position]
        var zpk = map.entries.iterator().next().key as Int

        when(map[zpk]!!.zlOG_TYPE){
            1 ->{
                var service = map.get(zpk) as ZTB_SERVICE
                deleteListener.delete(service.z_PK,zpk,position)
            }
            2 ->{
                var repair = map.get(zpk) as ZTB_REPAIR
                deleteListener.delete(repair.z_PK,zpk,position)
            }
            3 ->{
                var other = map.get(zpk) as ZTB_OTHER
                deleteListener.delete(other.z_PK,zpk,position)
            }
        }
    }


    /**
     * Looks each view up once when the holder is created. onBindViewHolder then only sets text,
     * images and visibility.
     */
    inner class TypeSortHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
            var dateTv: TextView = itemView.findViewById<TextView>(R.id.typename1_tv)
            var deleteIv: ImageView = itemView.findViewById<ImageView>(R.id.fuelsdelete_iv)

            var odomterTv: TextView = itemView.findViewById<TextView>(R.id.odomter_tv)
            var dayTv: TextView = itemView.findViewById<TextView>(R.id.day1_tv)
            var priceTv: TextView = itemView.findViewById<TextView>(R.id.price1_tv)
            var odometerIv: ImageView = itemView.findViewById<ImageView>(R.id.odomter_iv)

            var otherOdomterTv: TextView = itemView.findViewById<TextView>(R.id.otherodomter_tv)
            var noNoteLLayout: LinearLayout = itemView.findViewById<LinearLayout>(R.id.nonote_llayout)
            var noteLLayout: LinearLayout = itemView.findViewById<LinearLayout>(R.id.note_llayout)
            var otherNoteTv: TextView = itemView.findViewById<TextView>(R.id.othernote_tv)
            var repeatIv: ImageView = itemView.findViewById<ImageView>(R.id.repeat_iv)
        }


    //保证里程数有6位,否则在前面加'0'补齐
    fun getOdometerString(odomter : Int) : String{
        // Prepends zeros until the string is six characters long. Example: 1234 goes through two
        // passes and becomes "001234", and 1234567 is returned unchanged. Six passes are enough
        // because even a one-digit number needs only five.
        var str = odomter.toString()
        if(str.length<6){
            for(j in 0..5){
                if(str.length>=6){
                    break
                }else{
                    str = "0"+str
                }
            }
        }
        return str
    }
}
