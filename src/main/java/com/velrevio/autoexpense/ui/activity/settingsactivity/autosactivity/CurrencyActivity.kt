/*
 * Lets the user pick one currency from a string-array resource, with a search box, a letter index
 * strip and sticky letter headers over a RecyclerView. The currency list is grouped by the first
 * character of each entry, and that first character drives the headers, the index rows and the
 * jump-to-letter scrolling. Filtering rewrites the shared currencyList in place, so the adapter,
 * the decoration and the index jumps all follow the filtered rows. The finish override turns the
 * adapter's row position back into an index in the full array and returns it under
 * "selectCurrency" with result code 2.
 */
package com.velrevio.autoexpense.ui.activity.settingsactivity.autosactivity

import android.content.Intent
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.SimpleAdapter
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.gavin.com.library.PowerfulStickyDecoration
import com.gavin.com.library.listener.PowerGroupListener
import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.adapter.CurrencyAdapter
import com.velrevio.autoexpense.ui.activity.BaseActivity
import com.velrevio.autoexpense.utils.DensityUtil
import com.velrevio.autoexpense.utils.TopSmoothScroller
import com.velrevio.autoexpense.utils.keyboardutil.KeyboardUtil

class CurrencyActivity : BaseActivity() {
    /**
     * Index of the starting currency in the full currencyArray, not in the filtered list; it stays
     * fixed while the page is open and is used to find that currency again after each filter.
     */
    var selectCurrency = 0

    override
    fun initLayout(): Int {
        return R.layout.currency_activity
    }

    override
    fun initData() {
        super.initData()
        // The caller must pass extras; a missing "selectCurrency" key reads as 0, and the value
        // must be a valid index into currencyArray because the search code reads
        // currencyArray[selectCurrency].
        selectCurrency = intent.extras!!.getInt("selectCurrency")
        currencyArray = resources.getStringArray(R.array.currencyArray)
        currencyList = ArrayList<String>()
        currencyList.addAll(currencyArray.toList())
        dataMap = hashMapOf<String, ArrayList<String>>()
        // Groups the currencies by their first character: two entries that start with the same
        // character end up in one list, in the order they appear in the array.
        for (i in currencyArray) {
            val index = i.get(0).toString()
            if (dataMap.containsKey(index)) {
                val list = dataMap.get(index)
                list!!.add(i)
            } else {
                val arrayList = arrayListOf(i)
                dataMap.put(index, arrayList)
            }
        }
    }

    /**
     * Filled once in initData from the full array, so filtering never changes it; its keys become
     * the index strip's letters.
     */
    lateinit var dataMap: HashMap<String, ArrayList<String>>
    lateinit var currencyList: ArrayList<String>
    lateinit var currencyArray: Array<String>

    override
    fun initView() {
        super.initView()
        setSoftInput(findViewById<LinearLayout>(R.id.root_llayout))

        findViewById<SearchView>(R.id.currency_sv).setIconifiedByDefault(false)
        // The span covers the whole hint and sets it to 15 dp, matching the 15 sp text size set on
        // the query field.
        var contentText =
            SpannableString(getString(R.string.StandardSymbolcurrencyname))
        var textSize = AbsoluteSizeSpan(15, true)
        contentText.setSpan(textSize, 0, contentText.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        findViewById<SearchView>(R.id.currency_sv).apply {
            findViewById<TextView>(androidx.appcompat.R.id.search_src_text).apply {
                setTextSize(15f)
                // 设置提示文本
                hint = contentText
            }

        }

        findViewById<ImageView>(R.id.toolbarright_iv).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.toolbarright_iv1).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.title_tv).text = getString(R.string.Currency)

        setQueryListener()
        initListView()
        initRecyclerView()
        findViewById<LinearLayout>(R.id.back_llayout).setOnClickListener(object :
            View.OnClickListener {
            override
            fun onClick(v: View?) {
                finish()
            }
        })
        findViewById<TextView>(R.id.cancel_tv).setOnClickListener(object : View.OnClickListener {
            override
            fun onClick(v: View?) {
                // Restores the full list and the original tick before the query is cleared.
                currencyList.clear()
                currencyList.addAll(currencyArray.toList())
                currencyAdapter.selectNum = selectCurrency
                currencyAdapter.notifyDataSetChanged()
                // Clearing the query fires onQueryTextChange, which makes the cancel button
                // visible again, so hiding it has to come last.
                findViewById<SearchView>(R.id.currency_sv).setQuery("", false)
                findViewById<SearchView>(R.id.currency_sv).clearFocus()
                KeyboardUtil.showOrHide(this@CurrencyActivity, findViewById<SearchView>(R.id.currency_sv))
                findViewById<TextView>(R.id.cancel_tv).visibility = View.GONE
            }
        })
    }

    private fun setQueryListener() {
        findViewById<SearchView>(R.id.currency_sv).setOnQueryTextListener(object :
            SearchView.OnQueryTextListener {
            override
            // Returning false leaves the submit to SearchView's own handling.
            fun onQueryTextSubmit(query: String?): Boolean {
                findViewById<TextView>(R.id.cancel_tv).visibility = View.VISIBLE
                return false
            }

            override
            fun onQueryTextChange(newText: String?): Boolean {
                findViewById<TextView>(R.id.cancel_tv).visibility = View.VISIBLE
                // Empty or null text changes nothing, so the list keeps the previous filter's
                // rows; only cancel or close bring back the full list.
                if (newText != null && !TextUtils.isEmpty(newText)) {
                    try {
                        val keywords = newText.toUpperCase()
                        currencyList.clear()
                        // Matching is case-insensitive substring search over the whole entry,
                        // because both sides are upper-cased; "us" matches any entry containing
                        // "US" anywhere.
                        val arrayList = currencyArray.filter {
                            it.toUpperCase().indexOf(keywords) >= 0
                        }
                        for (json in arrayList) {
                            currencyList.add(json)
                            currencyAdapter.notifyDataSetChanged()
                        }
                        // The tick is a position in the shown list, so it follows the currency
                        // the page opened with; -1 when the search hides it.
                        currencyAdapter.selectNum = currencyList.indexOf(currencyArray[selectCurrency])

                        if (currencyList.size == 0) {
                            currencyAdapter.notifyDataSetChanged()

                        }
                    } catch (e: Exception) {
                        // Any exception while filtering only shows a toast and leaves currencyList
                        // as far as it got.
                        setToast("不存在的")
                    }
                }
                return false
            }
        })
        findViewById<SearchView>(R.id.currency_sv).setOnCloseListener(object :
            SearchView.OnCloseListener {
            override
            fun onClose(): Boolean {
                //点击关闭按钮
                currencyList.clear()
                currencyList.addAll(currencyArray.toList())
                currencyAdapter.selectNum = selectCurrency
                currencyAdapter.notifyDataSetChanged()
                return false
            }
        })
    }

    lateinit var linearLayoutManager: LinearLayoutManager
    lateinit var currencyAdapter: CurrencyAdapter
    private fun initRecyclerView() {
        linearLayoutManager = LinearLayoutManager(this@CurrencyActivity)
        findViewById<RecyclerView>(R.id.currency_rv).layoutManager = linearLayoutManager
        initItemDecoration()
        // The adapter gets the same currencyList instance, so the clear/addAll calls elsewhere
        // change what it shows, followed by notifyDataSetChanged.
        currencyAdapter = CurrencyAdapter(this@CurrencyActivity, dataMap, currencyList)
        findViewById<RecyclerView>(R.id.currency_rv).adapter = currencyAdapter
        currencyAdapter.setSelect(selectCurrency)
        // The adapter's listener only calls finish, so a choice made there is returned through the
        // finish override.
        currencyAdapter.addListener(object : CurrencyAdapter.ICurrencyListener {
            override
            fun listen() {
                finish()
            }
        })
        // Keep a few rows above the selected currency in view
        if (selectCurrency > 4) {
            // For example, with selectCurrency 10 the list scrolls to row 7. Selections 0 to 4 are
            // left at the natural top position.
            findViewById<RecyclerView>(R.id.currency_rv).scrollToPosition(selectCurrency - 3)
        }

    }

    /**
     * Sorted first characters of all currencies; a position in the index ListView is a position in
     * this list.
     */
    lateinit var indexArrayList: ArrayList<String>
    lateinit var indexMapList: ArrayList<Map<String, Any>>
    lateinit var mScroller: TopSmoothScroller
    lateinit var indexAdapter: SimpleAdapter
    /**
     * The index strip is built from the full array, so during a search it can list letters that no
     * longer have rows.
     */
    private fun initListView() {
        //象征字符
        indexArrayList = arrayListOf()
        indexMapList = arrayListOf()
        for ((key, value) in dataMap.entries) {
            indexArrayList.add(key)
        }
        indexArrayList.sort()
        for (i in 0 until indexArrayList.size) {
            val map = HashMap<String, Any>()
            map. put("index", indexArrayList[i])
            indexMapList.add(map)
        }
        indexAdapter =
            SimpleAdapter(this, indexMapList, R.layout.index_layout, arrayOf("index"), intArrayOf(R.id.index_tv))
        findViewById<ListView>(R.id.index_lv).adapter = indexAdapter
        findViewById<ListView>(R.id.index_lv).setOnItemClickListener(object :
            AdapterView.OnItemClickListener {
            override
            fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                scrollToPosition(position)
            }

        })
        // Dragging over the strip jumps to the letter under the finger, using the row height
        // measured in onResume.
        findViewById<ListView>(R.id.index_lv).setOnTouchListener(object :
            View.OnTouchListener {


            override
            fun onTouch(v: View?, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_MOVE) {
                    if (indexArrayList.size - 2 >= 0)
                    
                        for (i in 0..indexArrayList.size - 2) {
                            // Maps y to row i when height*i <= y < height*(i+1), and anything past
                            // the top of the last row goes to the last letter. With height 40 and
                            // 5 letters, y=85 gives row 2 and y=170 gives row 4.
                            if (event.y > height * (indexArrayList.size - 1)) {
                                //移到listview底部
                               scrollToPosition(indexArrayList.size - 1)
                                break
                            } else
                                if (event.y >= height * i && event.y < height * (i + 1)) {
                                    scrollToPosition(i)
                                    break
                                }
                        }
                }
                // Returning false lets the ListView still handle the touch, so taps still reach
                // the item click listener.
                return false
            }
        })
    }

    private
    fun scrollToPosition(position: Int) {
        //找到字符索引列表第一个，所对应的RecyclerView的item的index
        try {

            // Finds the first row in the current, possibly filtered, list whose first character is
            // the chosen letter.
            val filter = currencyList.filter {
                val substring = it.substring(0, 1)
                substring == indexArrayList[position]
            }
            // If no shown row starts with that letter, first() throws, the empty catch swallows
            // it, and no scroll happens.
            val indexOf = currencyList.indexOf(filter.first())
            // TopSmoothScroller is given the row position and run by the layout manager that
            // initRecyclerView created.
            mScroller = TopSmoothScroller(this@CurrencyActivity)
            mScroller.setTargetPosition(indexOf)
            linearLayoutManager.startSmoothScroll(mScroller)

        } catch (e: Exception) {
        }
    }

    /**
     * Pixel height of one index row, 0 until onResume measures it; the touch mapping above depends
     * on it.
     */
    var height = 0
    override fun onResume() {
        super.onResume()
        // Reads indexAdapter, which is set in initListView.
        height = getViewHeight(
            indexAdapter,
            findViewById(R.id.index_lv)
        )
    }

    var decoration: PowerfulStickyDecoration? = null
    /**
     * Must run before the adapter is attached, and reads currencyList on every call, so the
     * headers follow the filtered rows.
     */
    fun initItemDecoration() {
        val builder = PowerfulStickyDecoration.Builder.init(object : PowerGroupListener {
            override
            // Rows with the same first character share one sticky header 40 dp high.
            fun getGroupName(position: Int): String {
                //获取组名，用于判断是否是同一组
                return currencyList[position].substring(0, 1)
            }

            override
            fun getGroupView(position: Int): View {
                //获取自定义的组View
                val view = LayoutInflater.from(this@CurrencyActivity)
                    .inflate(R.layout.currencydecoration_layout, null, false)
                view.findViewById<TextView>(R.id.decoration_tv).text =
                    currencyList[position].substring(0, 1)
                return view
            }
        }).setGroupHeight(DensityUtil.dip2px(this, 40F)).build()
        
        decoration = builder
        findViewById<RecyclerView>(R.id.currency_rv).addItemDecoration(decoration!!)
    }

    
    /**
     * Back and the adapter's listener both end here. A row position is only reported if it falls
     * inside the shown list, so a tick of -1 from a search that hides the selection sets no
     * result.
     */
    override fun finish() {
        if (currencyList.size > 0) {
            if (currencyAdapter.selectNum in 0 until currencyList.size) {
                val intent = Intent()

                // Maps the shown row back to the full array: if the filtered list shows one entry,
                // position 0, and that entry is at position 12 in currencyArray, 12 is returned.
                intent.putExtra(
                    "selectCurrency", currencyArray.indexOf(
                        currencyList[currencyAdapter.selectNum]
                    )
                )
                setResult(2, intent)
            }
        }
        super.finish()
    }

    /**
     * Measures row 0 of the index adapter as a stand-alone view, so every index row is assumed to
     * be that height.
     */
    fun getViewHeight(adapter: SimpleAdapter, listView: ListView): Int {
        var view = adapter.getView(0, null, listView)

        // A measure spec of 0 is UNSPECIFIED, so the row reports its natural height with no parent
        // limit.
        view.measure(0, 0);
        return view.measuredHeight;

    }

}
