/*
 * Backs a fuel-type list in a RecyclerView with one row per entry in fuelTypeList plus one
 * trailing row for adding a new type. Rows below defaultSize show fixed names from nameList. Later
 * rows show an editable field with a remove icon, and the last row reveals an empty field when
 * tapped. Clicks, touches and text changes go to an EditTextListener set through addListener. The
 * shared selectPosition decides which row's field accepts typing on the next bind.
 */
package com.velrevio.autoexpense.adapter

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.TextKeyListener
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.entity.ZTB_FUELTYPE

import java.util.ArrayList

/**
 * Example: with 5 entries and defaultSize 3 there are 6 rows. Positions 0–2 show nameList text,
 * 3–4 are editable custom names, and 5 is the add row.
 */
class SetFuelTypeAdapter(var mContext: Context,var fuelTypeList:ArrayList<ZTB_FUELTYPE>,var nameList:ArrayList<String>,var defaultSize:Int): RecyclerView.Adapter<SetFuelTypeAdapter.TypeHolder>() {
    /**
     * Replaced on every onCreateViewHolder call; mTextWatcher reads its field when reporting a
     * change.
     */
    private lateinit var typeHolder: TypeHolder
    private lateinit var listener:EditTextListener
    /**
     * Collects the edit fields of custom and add rows as they bind; it is emptied whenever
     * position 0 binds.
     */
    var etList= arrayListOf<EditText>()
    /**
     * Row whose field gets a cursor and key listener when bound; it starts at 0, a built-in row.
     */
    var selectPosition=0

    /**
     * getEdit fires after each text change with the row position, showKeyboard fires after the add
     * row is tapped, and deleteType fires when a custom row's remove icon is tapped.
     */
    interface EditTextListener {
        fun getEdit(string: String,editText: EditText,selectPosition:Int)

        fun showKeyboard(editText: EditText)

        fun deleteType(position:Int,editText: EditText)
    }

    inner class TypeHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mitemView:LinearLayout = itemView as LinearLayout
        var typeNameTv:TextView= itemView.findViewById(com.velrevio.autoexpense.R.id.typename_tv)
        var addtypeLLayout:LinearLayout= itemView.findViewById(com.velrevio.autoexpense.R.id.addtype_llayout)
        var addtypespaceIv:ImageView= itemView.findViewById(com.velrevio.autoexpense.R.id.addtypespace_iv)
        var addtypeIv:ImageView= itemView.findViewById(com.velrevio.autoexpense.R.id.addtype_iv)
        var addtypeTv:TextView= itemView.findViewById(com.velrevio.autoexpense.R.id.addtype_tv)
        var addtypeEt:EditText= itemView.findViewById(com.velrevio.autoexpense.R.id.addtype_et)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TypeHolder {
        val view = LayoutInflater.from(mContext).inflate(com.velrevio.autoexpense.R.layout.setfueltypeitem_layout,parent,false)
        typeHolder=TypeHolder(view)
        return  typeHolder
    }

    override fun getItemCount(): Int {
        // The extra row is the trailing add row.
        return fuelTypeList.size+1
    }

    override fun onBindViewHolder(holder: TypeHolder, position: Int) {
        //避免item错位
        holder.setIsRecyclable(false)

        // Assumes a full rebind starts at the top, so clearing here keeps etList from keeping
        // fields of discarded holders.
        if(position==0){
            etList.clear()
        }

        // Shows a spacer under the last built-in row, e.g. position 2 when defaultSize is 3.
        if(position==defaultSize-1){
            holder.addtypespaceIv.visibility=View.VISIBLE
        }

                // Every row starts read-only, with no cursor, no key listener and truncated text;
                // only the selectPosition row is made editable again just below.
                holder.addtypeEt.setCursorVisible(false)
                holder.addtypeEt.keyListener=null
                holder.addtypeEt.ellipsize=TextUtils.TruncateAt.END

                if(selectPosition==position){
                    holder.addtypeEt.setCursorVisible(true)
                    holder.addtypeEt.ellipsize=null
                    holder.addtypeEt.keyListener= TextKeyListener(TextKeyListener.Capitalize.NONE,false)
                }

                //设置特色的燃料类型
                if(position>=defaultSize){
                    if(!etList.contains(holder.addtypeEt)){
                        etList.add(holder.addtypeEt)
                    }

                    // Indices 0 to size-1 are real entries, so index size is the add row.
                    if(position==fuelTypeList.size){
                        holder.addtypeLLayout.visibility=View.VISIBLE
                        holder.typeNameTv.visibility=View.GONE

                        //添加自定义的类型
                        holder.addtypeLLayout.setOnClickListener(object: View.OnClickListener {
                            // Hides the add label and icon, makes this row the selected one and
                            // focuses its field. Other rows keep their state until the next
                            // rebind.
                            override fun onClick(view: View) {
                                holder.addtypeTv.visibility=View.GONE
                                holder.addtypeIv.visibility=View.GONE
                                if(!etList.contains(holder.addtypeEt)){
                                    etList.add(holder.addtypeEt)
                                }
                                selectPosition=position
                                holder.addtypeEt.setCursorVisible(true)
                                holder.addtypeEt.setFocusable(true)
                                holder.addtypeEt.setFocusableInTouchMode(true)
                                holder.addtypeEt.requestFocus()
                                holder.addtypeEt.ellipsize=null
                                holder.addtypeEt.keyListener= TextKeyListener(TextKeyListener.Capitalize.NONE,false)
                                if(listener!=null){
                                    listener.showKeyboard(holder.addtypeEt)
                                }
                            }

                        })

                    }else{
                        // The name is set before the watcher is attached further down, so loading
                        // it is not reported through getEdit.
                        etList.add(holder.addtypeEt)
                        holder.addtypeIv.setImageDrawable(mContext.getDrawable(R.drawable.remove_icon2x))
                        holder.addtypeTv.visibility=View.GONE
                        holder.addtypeLLayout.visibility=View.VISIBLE
                        holder.typeNameTv.visibility=View.GONE
                        holder.addtypeEt.setText(fuelTypeList[position].zTYPENAME)

                        //删除自定义的类型
                        holder.addtypeIv.setOnClickListener(object :View.OnClickListener{
                            override fun onClick(view: View) {
                                if(listener!=null){
                                    // Passes the bound position; the adapter itself leaves
                                    // fuelTypeList unchanged here.
                                    listener.deleteType(position,holder.addtypeEt)
                                }
                            }
                        })

                    }

                    // The watcher keeps this row's position; for the add row that equals
                    // fuelTypeList.size.
                    holder.addtypeEt.addTextChangedListener(mTextWatcher(position))

                }else
                {
                    holder.typeNameTv.setText(nameList[position])
                }

                // Touching a field makes its row the selected one, enables typing and moves the
                // cursor to the end. Returning false lets the EditText still handle the touch
                // normally.
                holder.addtypeEt.setOnTouchListener(object : View.OnTouchListener {
                    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
                        selectPosition = position
                        holder.addtypeEt.setCursorVisible(true)
                        holder.addtypeEt.setFocusable(true)
                        holder.addtypeEt.setFocusableInTouchMode(true)
                        holder.addtypeEt.requestFocus()
                        holder.addtypeEt.ellipsize = null
                        holder.addtypeEt.keyListener = TextKeyListener(TextKeyListener.Capitalize.NONE, false)
                        if (holder.addtypeEt.text.toString().isNotEmpty()) {
                            holder.addtypeEt.setSelection(
                                holder.addtypeEt.text.length
                            )
                        }
                        return false
                    }
                })


                // Hides the cursor when actionId equals IME_FLAG_NO_ENTER_ACTION; returning false
                // leaves the default action handling in place.
                holder.addtypeEt.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    }
                    if (actionId == EditorInfo.IME_FLAG_NO_ENTER_ACTION) {
                        holder.addtypeEt.setCursorVisible(false)
                    }
                    false
                })
    }


    /**
     * This selectPosition shadows the adapter's field and holds the position fixed when the row
     * was bound.
     */
    inner class mTextWatcher(var selectPosition:Int) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            if(listener!=null){
                // Sends the whole current text after every edit, not just the changed part.
                listener.getEdit(s.toString(),typeHolder.addtypeEt,selectPosition)
            }
        }
    }

    /**
     * Must be called before any click, touch or edit reaches the adapter, because listener is
     * lateinit and is read in those handlers.
     */
    fun addListener(editTextListener: EditTextListener){
        listener=editTextListener
    }
}
