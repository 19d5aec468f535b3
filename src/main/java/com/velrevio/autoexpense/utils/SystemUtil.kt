package com.velrevio.autoexpense.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.res.Resources
import android.graphics.Paint
import android.graphics.Rect
import android.net.ConnectivityManager
import android.os.Build
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.core.app.NotificationManagerCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.math.BigDecimal
import java.util.Calendar
import java.util.Locale
import java.util.UUID

/**
 * Number, unit, locale, dialog and keyboard helpers.
 *
 * Unit codes: odometer 0 = km, 1 = mi; fuel 0 = US gal, 1 = UK gal, else litres.
 * Fuel economy unit = index into R.array.fuelEcononmyArray: 0 mpg(US), 1 mpg(UK), 2 km/L, 3 L/100km.
 * Energy economy unit = index into R.array.energrArray: 0 kWh/100km, 1 km/kWh, 2 mi/kWh, 3 kWh/100mi.
 */
object SystemUtil {
    /**
     * Exact by definition: 1 mi = 1.609344 km, 1 US gal = 3.785411784 L, 1 UK gal = 4.54609 L.
     */
    private const val KM_PER_MILE = 1.609344
    private const val LITRES_PER_US_GALLON = 3.785411784
    private const val LITRES_PER_UK_GALLON = 4.54609

    /** Rounded half-up to scale decimals and grouped with "," for display. */
    @JvmStatic
    fun roundToScale(value: String, scale: Int): String = value.toNumSize(scale)

    /** Rounded half-up to scale decimals, plain (no grouping), to be parsed again. */
    fun roundByScale(value: String, scale: Int): String = try {
        // Half-up rounding: "2.345" at scale 2 gives "2.35"; toPlainString keeps exponent forms
        // like "1E+3" out of the text.
        BigDecimal(value).setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString()
    } catch (e: NumberFormatException) {
        // Unparseable text, including "", gives zero at the scale: scale 2 gives "0.00".
        BigDecimal.ZERO.setScale(scale).toPlainString()
    }

    fun div(v1: String, v2: String): String =
        BigDecimal(v1).divide(BigDecimal(v2), 10, BigDecimal.ROUND_HALF_UP).toPlainString()

    /**
     * Exact; the scale is the sum of both scales: "1.5" × "2.25" gives "3.375".
     */
    fun mul(v1: String, v2: String): String = BigDecimal(v1).multiply(BigDecimal(v2)).toPlainString()

    fun sub(v1: String, v2: String): String = BigDecimal(v1).subtract(BigDecimal(v2)).toPlainString()

    /** "12" for a whole number, else "12.5". */
    fun numFlag(intValue: Int, value: Double): String = value.toEditString()

    /** The text less everything but digits, '.' and '-', e.g. "$1,234.5" gives "1234.5". */
    fun getNum(value: String): String = value.replace(Regex("[^.\\-0-9]"), "")

    private fun toKm(odometerUnit: Int, distance: Double) = if (odometerUnit == 1) distance * KM_PER_MILE else distance

    private fun fromKm(odometerUnit: Int, km: Double) = if (odometerUnit == 1) km / KM_PER_MILE else km

    /**
     * Any fuel code other than 0 and 1 counts as litres.
     */
    private fun litresPerUnit(fuelUnit: Int) = when (fuelUnit) {
        0 -> LITRES_PER_US_GALLON
        1 -> LITRES_PER_UK_GALLON
        else -> 1.0
    }

    /** A distance in fromUnit as toUnit (km/mi). */
    fun conversionUnit(toUnit: Int, fromUnit: Int, value: Number): Double =
        if (toUnit == fromUnit) value.toDouble() else fromKm(toUnit, toKm(fromUnit, value.toDouble()))

    /** A volume in fromUnit as toUnit (US gal/UK gal/L). */
    fun conversionVolumeUnit(toUnit: Int, fromUnit: Int, value: Double): Double =
        if (toUnit == fromUnit) value else value * litresPerUnit(fromUnit) / litresPerUnit(toUnit)

    /** Fuel economy in economyUnit for fuel used (fuelUnit) over distance (odometerUnit). */
    fun getFueleconomy(economyUnit: Int, odometerUnit: Int, fuelUnit: Int, fuel: String, distance: String): String {
        // Distance and fuel are first made km and litres. 300 mi on 10 US gal gives 30 for unit 0
        // and about 7.84 for unit 3.
        val km = toKm(odometerUnit, distance.toDouble())
        val litres = fuel.toDouble() * litresPerUnit(fuelUnit)
        val economy = when (economyUnit) {
            0 -> (km / KM_PER_MILE) / (litres / LITRES_PER_US_GALLON)
            1 -> (km / KM_PER_MILE) / (litres / LITRES_PER_UK_GALLON)
            2 -> km / litres
            else -> litres * 100 / km
        }
        // The text is not rounded.
        return economy.toString()
    }

    /** Energy economy in economyUnit for kWh used over distance (odometerUnit). */
    fun getEnergyeconomy(economyUnit: Int, odometerUnit: Int, kWh: String, distance: String): String {
        val km = toKm(odometerUnit, distance.toDouble())
        val energy = kWh.toDouble()
        val economy = when (economyUnit) {
            // 15 kWh over 100 km gives 15 for unit 0 and about 6.667 for unit 1.
            0 -> energy * 100 / km
            1 -> km / energy
            2 -> (km / KM_PER_MILE) / energy
            else -> energy * 100 / (km / KM_PER_MILE)
        }
        return economy.toString()
    }

    private fun range(km: Double, odometerUnit: Int): Int {
        val distance = fromKm(odometerUnit, km)
        // NaN or Infinity, e.g. from an economy of "0", gives 0; toInt truncates, so 412.9 gives
        // 412.
        return if (distance.isFinite()) distance.toInt() else 0
    }

    /** Distance (odometerUnit) the volume (fuelUnit) lasts at the average economy (economyUnit). */
    fun getDriverAfter(economyUnit: Int, fuelUnit: Int, volume: String, odometerUnit: Int, economy: String): Int {
        val litres = volume.toDouble() * litresPerUnit(fuelUnit)
        val e = economy.toDouble()
        val kmPerLitre = when (economyUnit) {
            // Economy is turned into km per litre: 30 mpg(US) is 30 × 1.609344 / 3.785411784,
            // about 12.754 km/L.
            0 -> e * KM_PER_MILE / LITRES_PER_US_GALLON
            1 -> e * KM_PER_MILE / LITRES_PER_UK_GALLON
            2 -> e
            else -> 100 / e
        }
        return range(litres * kmPerLitre, odometerUnit)
    }

    /** Distance (odometerUnit) the energy lasts at the average economy (economyUnit). */
    fun getEnergyDriverAfter(economyUnit: Int, odometerUnit: Int, kWh: String, economy: String): Int {
        val e = economy.toDouble()
        val kmPerKWh = when (economyUnit) {
            // kWh/100km inverted: 20 gives 5 km/kWh.
            0 -> 100 / e
            1 -> e
            2 -> e * KM_PER_MILE
            else -> 100 * KM_PER_MILE / e
        }
        return range(kWh.toDouble() * kmPerKWh, odometerUnit)
    }

    /**
     * The order must match the list in LanguageActivity; an index outside it falls back to
     * English.
     */
    private val languageLocales = arrayOf(
        Locale.ENGLISH, Locale.FRANCE, Locale.GERMANY, Locale.ITALY, Locale.JAPAN, Locale("pt"),
        Locale("ru"), Locale.SIMPLIFIED_CHINESE, Locale("es"), Locale("tr")
    )

    /** Applies the language at index (the order of LanguageActivity) to the app. */
    fun setLanguage(context: Context, index: Int) {
        val locale = languageLocales.getOrElse(index) { Locale.ENGLISH }
        // The default locale also drives getSystemLanguageLocale and default-locale formatting
        // such as toDateString.
        Locale.setDefault(locale)
        val resources = context.resources
        val configuration = resources.configuration
        configuration.setLocale(locale)
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }

    /** The app's language (set by setLanguage). */
    @JvmStatic
    fun getSystemLanguageLocale(): Locale = Locale.getDefault()

    /** The device's language. */
    @JvmStatic
    fun getSystemLanguageDefault(): Locale = Resources.getSystem().configuration.locale

    @JvmStatic
    fun getSystemLocale(context: Context): Locale = context.resources.configuration.locale

    fun getVersionCode(context: Context): Int =
        context.packageManager.getPackageInfo(context.packageName, 0).versionCode

    fun getAppVersion(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    fun getSystemModel(): String = Build.MODEL

    fun getSystemVersion(): String = Build.VERSION.RELEASE

    /** The string resource named name (the built-in type names), else the name itself. */
    fun getResId(name: String?, context: Context): String {
        if (name.isNullOrEmpty()) return ""
        // getIdentifier returns 0 when no string of that name exists.
        val id = context.resources.getIdentifier(name, "string", context.packageName)
        return if (id != 0) context.getString(id) else name
    }

    fun getUUID(): String = UUID.randomUUID().toString()

    /** [width, height] of text drawn with paint. */
    @JvmStatic
    fun getDrawTextWH(paint: Paint, text: String): IntArray {
        val rect = Rect()
        paint.getTextBounds(text, 0, text.length, rect)
        return intArrayOf(rect.width(), rect.height())
    }

    /** The map's entries ordered by value (display order): order 1 ascending, else descending. */
    fun sortMapByKey(map: Map<Int, Int>, order: Int): LinkedHashMap<Int, Int> {
        // sortedBy is stable: ties keep the map's order when ascending and come out reversed when
        // descending.
        val entries = map.entries.sortedBy { it.value }.let { if (order == 1) it else it.reversed() }
        val sorted = LinkedHashMap<Int, Int>()
        entries.forEach { sorted[it.key] = it.value }
        return sorted
    }

    /** Parses CSV text: "," separates cells, quoted cells may hold ",", line breaks and "" for ". */
    fun CSVParser(text: String?): ArrayList<ArrayList<String>> {
        val rows = ArrayList<ArrayList<String>>()
        if (text == null) return rows
        // A leading byte order mark is dropped so the first cell does not start with it.
        val csv = text.removePrefix("\uFEFF")
        var row = ArrayList<String>()
        val cell = StringBuilder()
        var quoted = false
        var i = 0
        while (i < csv.length) {
            val c = csv[i]
            if (quoted) {
                // Inside quotes, "" gives one quote: "a""b" reads as a"b.
                if (c == '"' && i + 1 < csv.length && csv[i + 1] == '"') {
                    cell.append('"')
                    i++
                } else if (c == '"') {
                    quoted = false
                } else {
                    cell.append(c)
                }
            } else if (c == '"') {
                quoted = true
            } else if (c == ',') {
                row.add(cell.toString())
                cell.setLength(0)
            } else if (c == '\n' || c == '\r') {
                // CRLF counts as one line break; a lone CR or LF is also one.
                if (c == '\r' && i + 1 < csv.length && csv[i + 1] == '\n') i++
                row.add(cell.toString())
                cell.setLength(0)
                rows.add(row)
                row = ArrayList()
            } else {
                cell.append(c)
            }
            i++
        }
        // A last line without a line break is still kept; a trailing break adds no empty row, and
        // "" gives no rows.
        if (cell.isNotEmpty() || row.isNotEmpty()) {
            row.add(cell.toString())
            rows.add(row)
        }
        return rows
    }

    /** A charset fit for English or Chinese text, read as it was detected. */
    fun isChineseOrEnglish(charsetName: String): Boolean {
        val name = charsetName.uppercase(Locale.ROOT)
        return name.startsWith("UTF") || name.startsWith("GB") || name == "US-ASCII" || name == "ISO-8859-1"
    }

    /** Other East Asian charsets are what the detector reports for GBK text: read those as GB18030. */
    fun getEncoding(charsetName: String): String {
        val name = charsetName.uppercase(Locale.ROOT)
        // Names are compared upper-cased, so "euc-kr" gives "GB18030"; any other name is returned
        // as given.
        return if (name == "BIG5" || name.startsWith("EUC") || name == "SHIFT_JIS" || name.startsWith("ISO-2022")) {
            "GB18030"
        } else {
            charsetName
        }
    }

    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, activeNetworkInfo is null and the answer is false.
        return manager.activeNetworkInfo?.isConnected == true
    }

    fun isHaveNotification(context: Context): Boolean =
        NotificationManagerCompat.from(context).areNotificationsEnabled()

    fun getDayStartTime(calendar: Calendar): Long {
        // Works on a clone, so the caller's calendar is unchanged; the calendar's own time zone
        // sets the day.
        val day = calendar.clone() as Calendar
        day.set(Calendar.HOUR_OF_DAY, 0)
        day.set(Calendar.MINUTE, 0)
        day.set(Calendar.SECOND, 0)
        day.set(Calendar.MILLISECOND, 0)
        return day.timeInMillis
    }

    fun getDayEndTime(calendar: Calendar): Long {
        val day = calendar.clone() as Calendar
        day.set(Calendar.HOUR_OF_DAY, 23)
        day.set(Calendar.MINUTE, 59)
        day.set(Calendar.SECOND, 59)
        // The last millisecond of the day: start + 86,399,999 on a 24-hour day.
        day.set(Calendar.MILLISECOND, 999)
        return day.timeInMillis
    }

    /** Adapter position of the item at the middle of the list (either orientation). */
    fun getCurrentViewIndex(recyclerView: RecyclerView, orientation: Int): Int {
        // No child is found when the centre point falls in a gap or the list is empty.
        val child = recyclerView.findChildViewUnder(recyclerView.width / 2f, recyclerView.height / 2f)
        if (child != null) return recyclerView.getChildAdapterPosition(child)
        val manager = recyclerView.layoutManager as? LinearLayoutManager ?: return 0
        // findFirstVisibleItemPosition gives -1 on an empty list, and that is returned as 0.
        return maxOf(0, manager.findFirstVisibleItemPosition())
    }

    /** Shows or collapses a list row. */
    fun setVisibility(visible: Boolean, view: View) {
        // The view must already have layout params.
        val params = view.layoutParams
        if (visible) {
            params.width = RecyclerView.LayoutParams.MATCH_PARENT
            params.height = RecyclerView.LayoutParams.WRAP_CONTENT
            view.visibility = View.VISIBLE
        } else {
            // GONE plus a size of 0 makes the row take no space in the list.
            params.width = 0
            params.height = 0
            view.visibility = View.GONE
        }
        view.layoutParams = params
    }

    /**
     * Shows the dialog with the gravities OR'ed, widthRatio/heightRatio of the screen (0 = wrap)
     * and moved by x, y pixels.
     */
    fun showDialog(activity: Activity, dialog: Dialog, gravity: IntArray, widthRatio: Float, heightRatio: Float, x: Float, y: Float) {
        // The dialog is shown first; the attributes below then apply to its window.
        dialog.show()
        val window = dialog.window ?: return
        val metrics = activity.resources.displayMetrics
        val params = window.attributes
        params.gravity = gravity.fold(0) { all, g -> all or g }
        // 0.8 of a 1080-px-wide screen gives 864 px.
        params.width = if (widthRatio > 0) (metrics.widthPixels * widthRatio).toInt() else WindowManager.LayoutParams.WRAP_CONTENT
        params.height = if (heightRatio > 0) (metrics.heightPixels * heightRatio).toInt() else WindowManager.LayoutParams.WRAP_CONTENT
        // The offsets count from the gravity position and are cut to whole pixels.
        params.x = x.toInt()
        params.y = y.toInt()
        window.attributes = params
    }

    /** Shows the dialog widthRatio of the screen wide, placed by the two gravities OR'ed. */
    fun showDialog(dialog: Dialog, activity: Activity, widthRatio: Double, horizontalGravity: Int, verticalGravity: Int) {
        // The height wraps the content and there is no offset.
        showDialog(activity, dialog, intArrayOf(horizontalGravity, verticalGravity), widthRatio.toFloat(), 0f, 0f, 0f)
    }

    private fun inputMethodManager(context: Context) =
        context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    fun showEdittextKeyboard(editText: EditText, context: Context) {
        editText.isFocusable = true
        editText.isFocusableInTouchMode = true
        editText.requestFocus()
        // SHOW_IMPLICIT is only a request, so the keyboard may stay hidden.
        inputMethodManager(context).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }

    /** Focuses a number field with the cursor after its text and shows the keyboard. */
    fun showEdittextKeyboardNumber(editText: EditText, context: Context) {
        showEdittextKeyboard(editText, context)
        // The cursor is placed after showing, at the end of the text.
        editText.setSelection(editText.text.length)
    }

    fun showSoftInputFromWindow(activity: Activity, editText: EditText) {
        editText.isFocusable = true
        editText.isFocusableInTouchMode = true
        editText.requestFocus()
        // ALWAYS_VISIBLE asks for the keyboard each time the window gains focus, not just now.
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
    }

    /** The keyboard covers more than a quarter of the window. */
    fun isSoftShowing(activity: Activity): Boolean {
        val decorView = activity.window.decorView
        val rect = Rect()
        decorView.getWindowVisibleDisplayFrame(rect)
        val height = decorView.rootView.height
        // With a 2000-px root and a visible bottom at 1400, 600 > 500 counts as showing.
        return height - rect.bottom > height / 4
    }
}
