/*
 * Shows a list of ZTB_AUTO records in a RecyclerView in one of two modes chosen by layoutFlag: a
 * grid with a trailing add cell and a highlighted selection, or a list with a remove control per
 * row. Every item inflates one layout that holds both the grid and list sub-layouts, and binding
 * shows one and hides the other. Icons load from a local icons directory through ImageUtils, and
 * taps go to the single ItemClickListener with the tapped view and a position. setLayout and
 * setAutoPosition change that state and rebind every item.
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
import com.velrevio.autoexpense.entity.ZTB_AUTO
import com.velrevio.autoexpense.utils.fileutil.ImageUtils

import java.io.File
import java.util.ArrayList

class AutosAdapter(var mContext: Context, var zTbAutoList: ArrayList<ZTB_AUTO>) :
    RecyclerView.Adapter<AutosAdapter.AutosAdapterHolder>() {

    /**
     * Must be assigned before any item is tapped, because reading an unassigned lateinit property
     * throws.
     */
    lateinit var clickListener: ItemClickListener
    /**
     * False selects grid mode and true selects list mode; it also decides whether getItemCount
     * adds the extra cell.
     */
    var layoutFlag: Boolean = false
    /**
     * Index of the highlighted grid cell, starting at 0 so the first auto is highlighted until
     * setAutoPosition changes it.
     */
    var selectPosition = 0
    var imageUtils = ImageUtils.getInstance()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AutosAdapterHolder {
        val v = LayoutInflater.from(mContext).inflate(R.layout.autositem_layout, parent, false)
        return AutosAdapterHolder(v)
    }

    override fun getItemCount(): Int {
        // Grid mode has one extra cell for adding an auto
        return if (!layoutFlag) {
            zTbAutoList.size + 1
        } else {
            zTbAutoList.size
        }
    }

    override fun onBindViewHolder(holder: AutosAdapterHolder, position: Int) {
        holder.setIsRecyclable(false)
        if (!layoutFlag) {
            holder.autoGridLLayout.visibility = View.VISIBLE
            holder.autoListLLayout.visibility = View.GONE
            holder.autoLineIv.visibility = View.GONE
            holder.autoBgIv.visibility = View.INVISIBLE
            // The position one past the last auto is the add cell; with 3 autos, positions 0 to 2
            // show autos and position 3 shows the add icon and label.
            if (position >= zTbAutoList.size) {
                holder.autoIconTv.text = mContext.getString(R.string.AddAuto)
                holder.autoIconIv.setImageDrawable(
                    mContext.resources.getDrawable(
                        R.drawable.icon_add_autos2x
                    )
                )
            } else {
                holder.autoIconTv.text = zTbAutoList[position].zAUTONAME
                // The default icon is set first so it stays when the auto has no icon name.
                holder.autoIconIv.setImageDrawable(
                    mContext.resources.getDrawable(
                        R.drawable.icon_auto_default_big2x
                    )
                )
                // The icon file is zICONNAME plus ".p" in icons_local; compressBitmp loads it from
                // directory and file name, then rotateJpg gets the full path and that bitmap, and
                // its result replaces the default.
                if (!TextUtils.isEmpty(zTbAutoList[position].zICONNAME)) {
                    val iconPath = "/data/data/com.velrevio.autoexpense/databases/icons_local"
                    val snapBitmap = imageUtils.compressBitmp(
                        mContext,
                        iconPath,
                        zTbAutoList[position].zICONNAME + ".p"
                    )
                    holder.autoIconIv.setImageBitmap(
                        imageUtils.rotateJpg(
                            iconPath + File.separator + zTbAutoList[position].zICONNAME + ".p", snapBitmap
                        )
                    )
                }
            }

            // The position captured at bind time is passed, so a tap on the add cell reports
            // zTbAutoList.size and the listener can tell it from a real auto.
            holder.autoIconIv.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (null != clickListener) {
                        clickListener.onItemClickListener(
                            holder.autoIconIv, position
                        )
                    }
                }
            })

            // Only the cell whose position equals selectPosition shows the background image.
            if (selectPosition == position) {
                holder.autoBgIv.visibility = View.VISIBLE
            } else {
                holder.autoBgIv.visibility = View.INVISIBLE
            }
        } else {
            holder.autoGridLLayout.visibility = View.GONE
            holder.autoListLLayout.visibility = View.VISIBLE
            holder.autoLineIv.visibility = View.VISIBLE
            // List mode has no add cell, so each position maps straight to an index in
            // zTbAutoList.
            holder.autolistnameTv.text = zTbAutoList[position].zAUTONAME

            // Without an icon name this adapter sets no list icon, so the image view keeps
            // whatever the layout gives it.
            if (!TextUtils.isEmpty(zTbAutoList[position].zICONNAME)) {
                val iconPath = "/data/data/com.velrevio.autoexpense/databases/icons_local"
                val snapBitmap = imageUtils.compressBitmp(
                    mContext,
                    iconPath,
                    zTbAutoList[position].zICONNAME + ".p"
                )
                holder.autoListIconIv.setImageBitmap(
                    imageUtils.rotateJpg(
                        iconPath + File.separator + zTbAutoList[position].zICONNAME + ".p", snapBitmap
                    )
                )
            }

            holder.autoListLLayout.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    if (null != clickListener)
                        clickListener.onItemClickListener(
                            holder.autoListLLayout, holder.position
                        )
                }
            })

            // Row and remove taps report the same position, so the listener tells them apart by
            // comparing the view it receives.
            holder.autoRemoveLLayout.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    if (null != clickListener)
                        clickListener.onItemClickListener(
                            holder.autoRemoveLLayout, holder.position
                        )
                }
            })
            // With fewer than two autos the remove control is hidden, so the only remaining auto
            // offers no remove button.
            if (zTbAutoList.size < 2) {
                holder.autoRemoveIv.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Single callback for every tap this adapter reports; the view argument says which control was
     * tapped.
     */
    interface ItemClickListener {
        fun onItemClickListener(view: View, position: Int)
    }

    inner class AutosAdapterHolder(v: View) : RecyclerView.ViewHolder(v) {
        var autoGridLLayout: LinearLayout = v.findViewById(R.id.autogrid_llayout)
        var autoIconIv: ImageView = v.findViewById(R.id.autoicon_iv)
        var autoBgIv: ImageView = v.findViewById(R.id.autobg_iv)
        var autoIconTv: TextView = v.findViewById(R.id.autoicon_tv)
        var autoListLLayout: LinearLayout = v.findViewById(R.id.autolist_llayout)
        var autoRemoveIv: ImageView = v.findViewById(R.id.autoremove_iv)
        var autoRemoveLLayout: LinearLayout = v.findViewById(R.id.autoremove_llayout)
        var autoListIconIv: ImageView = v.findViewById(R.id.autolisticon_iv)
        var autolistnameTv: TextView = v.findViewById(R.id.autolistname_tv)
        var autoSortIv: ImageView = v.findViewById(R.id.autosort_iv)
        var autoLineIv: ImageView = v.findViewById(R.id.autoline_iv)
    }

    /**
     * Switching mode changes the item count by one, so every item is rebound.
     */
    fun setLayout(flag: Boolean) {
        layoutFlag = flag
        notifyDataSetChanged()
    }

    /**
     * Rebinding happens only when the selection actually moves.
     */
    fun setAutoPosition(position: Int) {
        if (position != selectPosition) {
            selectPosition = position
            notifyDataSetChanged()
        }
    }
}
