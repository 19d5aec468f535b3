/*
 * Lets the user pick a repeat rule and an end date for one record, looked up by the Z_PK extra,
 * and writes the choice back when the screen closes. initData reads the record and decodes its
 * start and end times through ParsePlistUtils and StorageTime. initView then calls getRepeatData
 * to fill the labels, wires the click handlers and builds the date wheel and the two repeat
 * wheels. The wheels, the unKnown flag, currentTime and endTime are shared state that the
 * listeners update, and getRepeatDay derives a default end date from the current wheel positions.
 * saveData runs from finish, so the rule is stored whenever the screen closes through finish.
 */
package com.velrevio.autoexpense.ui.activity.othersactivity

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.entity.ZTB_OTHER
import com.velrevio.autoexpense.ui.activity.BaseActivity
import com.velrevio.autoexpense.utils.ParsePlistUtils
import com.velrevio.autoexpense.utils.SystemUtil
import com.velrevio.autoexpense.utils.customview.DateLoopView
import com.velrevio.autoexpense.utils.dateutil.DateFormatUtils
import com.weigan.loopview.LoopView
import com.weigan.loopview.OnItemSelectedListener
import com.velrevio.autoexpense.utils.dateutil.StorageTime
import java.text.SimpleDateFormat
import java.util.Calendar

class RepeatActivity : BaseActivity() {
    var Z_PK = 0;//表主键
    /**
     * Index into typeList and onceNumList, from 0 to 5. 0 means no cycle, and 3 is the semimonthly
     * case, which ignores the count wheel.
     */
    var repeatTypenum = 0
    lateinit var typeList: ArrayList<String>
    //1--60
    lateinit var numList: ArrayList<String>
    lateinit var onceNumList: ArrayList<String>
    /**
     * Index into numList, so the count it stands for is one more: index 2 means 3.
     */
    var repeatNum = 0
    /**
     * Shared calendar; getRepeatDay resets it to currentTime before each use, so no value carries
     * over between calls.
     */
    var calendar = Calendar.getInstance()

    lateinit var ztB_OTHER: ZTB_OTHER

    lateinit var dateFormat: SimpleDateFormat
    //循环开始时间
    var currentTime = System.currentTimeMillis()
    //循环结束时间
    var endTime = System.currentTimeMillis()
    /**
     * When true, the end date shows as unknown and saveData stores no end time, whatever endTime
     * holds.
     */
    var unKnown = false


    override fun initLayout(): Int {
        return R.layout.repeat_activity
    }

    /**
     * Must run before initView, because getRepeatData and the date wheel read ztB_OTHER,
     * dateFormat and endTime, which are set here. If zATTRIBUTE3 or zATTRIBUTE1 is null, the
     * matching time keeps the moment the activity was created.
     */
    override fun initData() {
        super.initData()
        dateFormat = DateFormatUtils.getYeartoDay(this, false)
        // These positions match the type values that getRepeatDay switches on and that are saved
        // as the first part of the stored rule.
        typeList = arrayListOf(getString(R.string.NoCycle), getString(R.string.Days), getString(R.string.Weeks), getString(R.string.Semimonthly), getString(R.string.Months), getString(R.string.Years))
        numList = ArrayList()
        for (i in 1..60) {
            numList.add(i.toString())
        }
        // Same order as typeList; this text is used for the label when the count index is 0, and
        // always for type 3.
        onceNumList = arrayListOf(getString(R.string.NoCycle), getString(R.string.Daily), getString(R.string.Weekly), getString(R.string.Semimonthly), getString(R.string.Monthly), getString(R.string.Yearly))

        val intent = intent
        val bundle = intent.extras
        Z_PK = bundle!!.getInt("Z_PK")
        ztB_OTHER = mySqliteOpenHelper.queryZTB_OTHER(Z_PK)
        if (ztB_OTHER.zATTRIBUTE3 != null) {
            currentTime = StorageTime.getTime(ParsePlistUtils().getPlistDicNum(ztB_OTHER.zATTRIBUTE3!!).toDouble())
        }

        if (ztB_OTHER.zATTRIBUTE1 != null){
            endTime  = StorageTime.getTime(ParsePlistUtils().getPlistDicNum(ztB_OTHER.zATTRIBUTE1!!).toDouble())
        }
    }

    override fun initView() {
        super.initView()

        getRepeatData()

        val rightiv = findViewById<ImageView>(R.id.toolbarright_iv)
        rightiv.visibility = View.INVISIBLE
        val rightiv1 = findViewById<ImageView>(R.id.toolbarright_iv1)
        rightiv1.visibility = View.INVISIBLE
        val title_tv = findViewById<TextView>(R.id.title_tv)
        title_tv.setText(R.string.SetRepeat)


        setOnclick()
        initDateLoop()
        initRepeatLoopView()
    }

    /**
     * The date wheel starts at endTime. Any pick at or before currentTime is pulled back to
     * currentTime and the wheel is repositioned, so the end never comes before the start. Example:
     * with a start of 10 May, spinning to 1 May sets endTime to 10 May.
     */
    private fun initDateLoop() {
        val currentYear = findViewById<DateLoopView>(R.id.datelp_llayout)
        currentYear.initLoopView(SystemUtil.getSystemLanguageLocale(), getString(R.string.Year))
        findViewById<DateLoopView>(R.id.datelp_llayout).initLoopViewPosition(endTime)
        findViewById<DateLoopView>(R.id.datelp_llayout).setTimeChangeListener(object : DateLoopView.TimeChangeListener {
            override fun timeChange(dateTime: Long) {
                if (dateTime <= currentTime) {
                    endTime = currentTime
                    findViewById<DateLoopView>(R.id.datelp_llayout).initLoopViewPosition(endTime)
                    val datetv = findViewById<TextView>(R.id.date_tv)
                    datetv.text = dateFormat.format(endTime)
                } else {
                    val datetv = findViewById<TextView>(R.id.date_tv)
                    datetv.text = dateFormat.format(dateTime)

                    endTime = dateTime
                }
            }

        })
    }

    /**
     * The repeat row and the date row act as tabs: opening one hides the other's wheel, and the
     * unknown toggle is only visible while the date wheel is open.
     */
    private fun setOnclick() {
        val backll = findViewById<LinearLayout>(R.id.back_llayout)
        backll.setOnClickListener { finish() }
        val dailyll = findViewById<LinearLayout>(R.id.daily_llayout)
        dailyll.setOnClickListener(View.OnClickListener {
            val repeat_lpv = findViewById<LinearLayout>(R.id.repeatlp_llayout)
            if (repeat_lpv.visibility == View.GONE) {
                val date_lpv = findViewById<DateLoopView>(R.id.datelp_llayout)
                date_lpv.visibility = View.GONE
                val repeat_lpv = findViewById<LinearLayout>(R.id.repeatlp_llayout)
                repeat_lpv.visibility = View.VISIBLE
                val unknowll = findViewById<TextView>(R.id.unknown_tv)
                unknowll.visibility = View.INVISIBLE
            }
        })
        val datell = findViewById<LinearLayout>(R.id.date_llayout)
        datell.setOnClickListener(View.OnClickListener {
            val date_lpv = findViewById<DateLoopView>(R.id.datelp_llayout)
            if (date_lpv.visibility == View.GONE) {
                val unknowll = findViewById<TextView>(R.id.unknown_tv)
                unknowll.visibility = View.VISIBLE

                val repeat_lpv = findViewById<LinearLayout>(R.id.repeatlp_llayout)
                repeat_lpv.visibility = View.GONE
                val date_lpv = findViewById<DateLoopView>(R.id.datelp_llayout)
                date_lpv.visibility = View.VISIBLE
                if (!unKnown) {
                    val datetv = findViewById<TextView>(R.id.date_tv)
                    datetv.text = dateFormat.format(endTime)
                }
            }
            // Every tap on the date row recomputes endTime from the chosen type and count, so a
            // date picked earlier is replaced by the default one.
            val repeattpye_lpv = findViewById<LoopView>(R.id.repeattype_lpv)
            endTime = getRepeatDay(repeattpye_lpv.selectedItem)
            findViewById<DateLoopView>(R.id.datelp_llayout).initLoopViewPosition(endTime)
            if (!unKnown) {
                findViewById<TextView>(R.id.date_tv).text = dateFormat.format(endTime)
            }
        })
        val unknowtv = findViewById<TextView>(R.id.unknown_tv)
        // Toggling only changes the label and the flag; endTime is kept, so turning unknown off
        // again shows the last date.
        unknowtv.setOnClickListener(View.OnClickListener {
            unKnown = !unKnown
            val datetv = findViewById<TextView>(R.id.date_tv)
            if (unKnown) {
                datetv.text = getString(R.string.Unknown)
            } else {
                datetv.text = dateFormat.format(endTime)
            }
        })
    }

    /**
     * Builds the type wheel, the count wheel and a wheel with one blank item that is shown in the
     * count wheel's place for types without a count. None of the three wraps around.
     */
    private fun initRepeatLoopView() {
        val repeattpye_lpv = findViewById<LoopView>(R.id.repeattype_lpv)
        setLoopView(repeattpye_lpv, typeList, 16f, false)

        var null_lpv = findViewById<LoopView>(R.id.null_lpv)
        setLoopView(null_lpv, arrayListOf(""), 16f, false)


        val repeat_lpv = findViewById<LoopView>(R.id.repeat_lpv)
        setLoopView(repeat_lpv, numList, 16f, false)
        // Types 0 and 3 hide the count wheel, and type 0 also hides the date row. For other types
        // the label reads Every with the count and the type; for example, count index 1 with type
        // 2 gives "2" and the Weeks entry. A count index of 0 instead shows the single word, such
        // as Weekly.
        findViewById<LoopView>(R.id.repeattype_lpv).setListener(object : OnItemSelectedListener{
            override fun onItemSelected(index: Int) {
                if (index == 0 || index == 3) {
                    val repeat_lpv = findViewById<LoopView>(R.id.repeat_lpv)
                    repeat_lpv!!.visibility = View.GONE
                    val null_lpv = findViewById<LoopView>(R.id.null_lpv)
                    null_lpv!!.visibility = View.VISIBLE
                    val daily_tv = findViewById<TextView>(R.id.daily_tv)
                    daily_tv.text = getString(if (index == 0) R.string.NoCycle else R.string.Semimonthly)
                    if (index == 0) {
                        val date_llayout = findViewById<LinearLayout>(R.id.date_llayout)
                        date_llayout.visibility = View.GONE
                    } else {
                        val date_llayout = findViewById<LinearLayout>(R.id.date_llayout)
                        date_llayout.visibility = View.VISIBLE
                    }
                } else {
                    val repeat_lpv = findViewById<LoopView>(R.id.repeat_lpv)
                    repeat_lpv.visibility = View.VISIBLE
                    val null_lpv = findViewById<LoopView>(R.id.null_lpv)
                    null_lpv.visibility = View.GONE
                    val date_llayout = findViewById<LinearLayout>(R.id.date_llayout)
                    if (date_llayout!!.visibility == View.GONE) {
                        val date_llayout = findViewById<LinearLayout>(R.id.date_llayout)
                        date_llayout.visibility = View.VISIBLE
                    }
                    val repeattpye_lpv = findViewById<LoopView>(R.id.repeattype_lpv)
                    if (repeat_lpv.selectedItem != 0) {
                        val daily_tv = findViewById<TextView>(R.id.daily_tv)
                        daily_tv.text = String.format(getString(R.string.Every), numList[repeat_lpv.selectedItem], typeList[repeattpye_lpv.selectedItem])

                    } else {
                        val daily_tv = findViewById<TextView>(R.id.daily_tv)
                        daily_tv.text = onceNumList[index]
                    }
                }
                // endTime is reset on every type change, even for type 0, where getRepeatDay
                // returns currentTime unchanged.
                endTime = getRepeatDay(index)
                val datetv = findViewById<TextView>(R.id.date_tv)
                datetv.text = dateFormat.format(endTime)
            }

        })
        // A count change keeps the type and recomputes both the label and endTime from the new
        // position.
        findViewById<LoopView>(R.id.repeat_lpv).setListener(object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                if (index != 0) {
                    val daily_tv = findViewById<TextView>(R.id.daily_tv)
                    daily_tv.text = String.format(getString(R.string.Every), numList[index],
                            typeList[repeattpye_lpv.selectedItem])
                } else {
                    val daily_tv = findViewById<TextView>(R.id.daily_tv)
                    daily_tv.text = onceNumList[repeattpye_lpv.selectedItem]
                }
                endTime = getRepeatDay(repeattpye_lpv.selectedItem)
                val datetv = findViewById<TextView>(R.id.date_tv)
                datetv.text = dateFormat.format(endTime)
            }
        })
        // The count wheel is shown and positioned only for types that use a count. The type wheel
        // is positioned last, after both listeners are attached.
        if (repeatTypenum != 0 && repeatTypenum != 3) {
            val repeat_lpv = findViewById<LoopView>(R.id.repeat_lpv)
            repeat_lpv!!.visibility = View.VISIBLE
            val null_lpv = findViewById<LoopView>(R.id.null_lpv)
            null_lpv!!.visibility = View.GONE
            findViewById<LoopView>(R.id.repeat_lpv).setInitPosition(repeatNum)
        }
        findViewById<LoopView>(R.id.repeattype_lpv).setInitPosition(repeatTypenum)
    }

    /**
     * Passing false for isLoop stops the wheel from wrapping past its last item back to its first.
     */
    private fun setLoopView(loopView: LoopView, arrayList: ArrayList<String>, textSize: Float, isLoop: Boolean) {
        loopView.setItems(arrayList)
        loopView.setTextSize(textSize)
        if (!isLoop) loopView.setNotLoop()
    }

    /**
     * Fills the labels and the date row from the saved rule before the wheels are built, and sets
     * repeatTypenum and repeatNum, which initRepeatLoopView later uses to position the wheels. For
     * example, a stored "4#2" gives type 4 and count index 2, so the label shows Every with "3"
     * and the Months entry. A repeating type with no stored end time is marked unknown.
     */
    fun getRepeatData() {
        if (ztB_OTHER.zATTRIBUTE != null) {
            // stored as "<type index>#<count index>"
            val repeatful = ParsePlistUtils().getPlistString(ztB_OTHER.zATTRIBUTE!!).split("#")
            // The stored string must hold two integers joined by #: first the type index, then the
            // count index.
            repeatTypenum = repeatful[0].toInt()
            repeatNum = repeatful[1].toInt()
        }

        if (repeatTypenum != 0) {
            findViewById<LinearLayout>(R.id.date_llayout).visibility = View.VISIBLE
            if (ztB_OTHER.zATTRIBUTE1 != null) {
                endTime = StorageTime.getTime(ParsePlistUtils().getPlistDicNum(ztB_OTHER.zATTRIBUTE1!!).toDouble())
                val datetv = findViewById<TextView>(R.id.date_tv)
                datetv.text = dateFormat.format(endTime)
            } else {
                unKnown = true
                val datetv = findViewById<TextView>(R.id.date_tv)
                datetv.text = getString(R.string.Unknown)
            }
            if (repeatNum == 0 || repeatTypenum == 3) {
                val daily_tv = findViewById<TextView>(R.id.daily_tv)
                daily_tv.text = onceNumList[repeatTypenum]
            } else {
                val daily_tv = findViewById<TextView>(R.id.daily_tv)
                daily_tv.text = String.format(getString(R.string.Every), numList[repeatNum], typeList[repeatTypenum])
            }
        } else if (repeatTypenum == 0) {
            val daily_tv = findViewById<TextView>(R.id.daily_tv)
            daily_tv.text = getString(R.string.NoCycle)
            findViewById<LinearLayout>(R.id.date_llayout).visibility = View.GONE
        }
        // An end at or before the start is replaced by the default end for the loaded type, which
        // for type 0 is currentTime itself.
        if (endTime <= currentTime) {
            endTime = getRepeatDay(repeatTypenum)
            val datetv = findViewById<TextView>(R.id.date_tv)
            datetv.text = dateFormat.format(endTime)
        }
    }

    /**
     * The wheel positions, not the fields, decide what is saved. If reading them throws, both fall
     * back to 0 and the rule is saved as no cycle. With type 0 or the unknown flag no end time is
     * stored, while the start time is written back on every save.
     */
    private fun saveData() {
        try {
            repeatNum = findViewById<LoopView>(R.id.repeat_lpv).selectedItem
            repeatTypenum = findViewById<LoopView>(R.id.repeattype_lpv).selectedItem
        } catch (e: Exception) {
            repeatNum = 0
            repeatTypenum = 0
        }

        ztB_OTHER.zATTRIBUTE = ParsePlistUtils().putPlistString("$repeatTypenum#$repeatNum")

        if (repeatTypenum == 0 || unKnown) {
            ztB_OTHER.zATTRIBUTE1 = null
        } else {

            ztB_OTHER.zATTRIBUTE1 = ParsePlistUtils().putPlistDicDate(StorageTime.getSaveTime(endTime).toLong())
        }

        ztB_OTHER.zATTRIBUTE3 = ParsePlistUtils().putPlistDicDate(StorageTime.getSaveTime(currentTime).toLong())
        mySqliteOpenHelper.updateZTB_OTHER(ztB_OTHER, false)
    }

    /**
     * Adds to currentTime the type's unit times a fixed factor times the count read from the count
     * wheel: days times 30, weeks times 20, months times 12 and years times 5. Example: type 4
     * with count index 1 (count 2) adds 24 months. The lenient Calendar rolls overflow into larger
     * fields, so a day value past the month's end lands in a later month. Type 0, or any other
     * value without a case, returns currentTime.
     */
    private fun getRepeatDay( type: Int): Long {
        calendar.timeInMillis = currentTime
        when (type) {
            1 -> {
                calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 30 * numList[findViewById<LoopView>(R.id.repeat_lpv).selectedItem].toInt())
            }
            2 -> {
                calendar.set(Calendar.WEEK_OF_YEAR, calendar.get(Calendar.WEEK_OF_YEAR) + 20 * numList[findViewById<LoopView>(R.id.repeat_lpv).selectedItem].toInt())
            }
            // Semimonthly ignores the count. It moves six months ahead and snaps to the 1st if the
            // start day is before the 15th, otherwise to the 15th; a start of 20 March gives 15
            // September.
            3 -> {
                val dayNum = calendar.get(Calendar.DAY_OF_MONTH)
                val monthNum = calendar.get(Calendar.MONTH)
                val day = if (dayNum < 15) 1 else 15
                calendar.set(Calendar.MONTH, monthNum + 6)
                calendar.set(Calendar.DAY_OF_MONTH, day)
            }
            4 -> {
                calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 12 * numList[findViewById<LoopView>(R.id.repeat_lpv).selectedItem].toInt())

            }
            5 -> {
                calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 5 * numList[findViewById<LoopView>(R.id.repeat_lpv).selectedItem].toInt())

            }
        }
        return calendar.timeInMillis
    }

    /**
     * Saving here also covers the back row, whose click handler calls finish.
     */
    override fun finish() {
        saveData()
        super.finish()
    }
}
