/*
 * Formats numeric EditText input as the user types. Each public setup method attaches a
 * TextWatcher that rewrites the text into one of these shapes: a (043) 112-3456 style number, a
 * comma-grouped amount behind a currency sign, a decimal with a capped fraction, or a percentage
 * capped at 100. Most watchers build a cleaned string, compare it with the shown text and call
 * setText only when they differ. setText runs the same watcher again synchronously; that nested
 * pass finds the text already formatted and writes nothing. The number and amount helpers share
 * one static StringBuilder, so they depend on the watchers being called on the UI thread one at a
 * time.
 */
package com.velrevio.autoexpense.utils.customview;

import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.velrevio.autoexpense.utils.LogUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class EdittextUtils {

    /**
     * Scratch buffer for setNumber and setMonetaryNumber. Every setup method replaces it, and each
     * helper clears it before use, so nothing is carried from one call to the next. A helper's
     * result must therefore be taken with toString before the next helper call.
     */
    private static StringBuilder stringBuilder;

    /**
     * 号码编辑区间
     */
    public static void setEditText(final EditText editText) {

        stringBuilder = new StringBuilder();
        // onTextChanged computes the wanted text into numberStr, and afterTextChanged writes it
        // back only when it differs from what is shown.
        editText.addTextChangedListener(new TextWatcher() {
            // Stays null until the first non-empty change; afterTextChanged reads it only when the
            // field is non-empty, and by then onTextChanged has set it.
            private String numberStr;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                LogUtils.d(getClass().getName(), s.toString() + "||" + editText.getText());
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int l = s.length();

                LogUtils.d(getClass().getName(), l + "||" + s.toString() + "||" + count);

                if (s.length() > 0) {

                    // Removes the symbols setNumber adds, so formatting always starts again from
                    // bare digits: "(043) 112-345" becomes "043112345".
                    numberStr = s.toString().replace("(", "").replace(")", "").replace("-", "").replace(" ", "");
                    // Only up to 10 digits are formatted. With an 11th digit numberStr stays bare,
                    // so the brackets, space and dash disappear from the field.
                    if (numberStr.length() <= 10) {
                        numberStr = setNumber(numberStr);
                    }

                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(editText.getText().toString())) {
                    // In the nested pass started by setText, the same string is rebuilt and found
                    // equal here, which ends the recursion.
                    if (!editText.getText().toString().equals(numberStr)) {
                        LogUtils.d(getClass().getName(), s.toString() + "||" + editText.getText());
                        editText.setText(numberStr);
                        // Puts the cursor after the rewritten text, whose length changed when
                        // symbols were added or removed.
                        editText.setSelection(numberStr.length());
                    }
                }

            }

        });

    }

    /**
     * 按号码格式插入括号、空格和横线
     *
     * @return 如 (043) 112-3456
     */

    private static String setNumber(String numberStr) {
        stringBuilder.delete(0, stringBuilder.length());
        stringBuilder.append(numberStr);

        // The insert positions count the symbols already added: "0431123456" goes to
        // "(0431123456", "(043)1123456", "(043) 1123456" and then "(043) 112-3456". Eight digits
        // give "(123) 456-78".
        if (numberStr.length() > 7) {

            stringBuilder.insert(0, "(");
            stringBuilder.insert(4, ")");
            stringBuilder.insert(5, " ");
            stringBuilder.insert(9, "-");

        } else if (numberStr.length() > 3) {

            // Four to seven digits get one dash after the third digit, so "12345" becomes
            // "123-45". Three or fewer digits are returned unchanged.
            stringBuilder.insert(3, "-");

        }

        return stringBuilder.toString();
    }


    /**
     * 有钞票标志的编辑框
     */

    public static void setMonetaryUnitEditText(final EditText editText, final String dollarsign, final AfterTextChangedListener listener) {

        stringBuilder = new StringBuilder();
        // onTextChanged builds numberStr without the sign. afterTextChanged drops a leading zero,
        // adds the sign, writes the text back when it differs and reports the bare number.
        editText.addTextChangedListener(new TextWatcher() {
            private String numberStr;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Text longer than the sign plus one character is cleaned and re-grouped. With a
                // one-character sign, "$5" takes the else branch and "$55" takes this one.
                if (s.length() > dollarsign.length() + 1) {

                    // Grouping commas and the sign are removed so the number can be parsed and
                    // grouped again.
                    numberStr = s.toString().replace(",", "").replace(dollarsign, "");

                    // The value is rounded up to 2 decimals: 1.005 becomes "1.01". Text with at
                    // most 2 decimals is kept as typed, so a trailing "." or "12.0" stays while
                    // the user goes on typing the fraction.
                    if (!numberStr.matches("\\d*\\.\\d{0,2}")) {
                        // Whole numbers such as "1234" have no dot, so they also pass through
                        // formatDouble and come back unchanged. The text must parse as a double,
                        // or Double.valueOf throws NumberFormatException.
                        numberStr = formatDouble(Double.valueOf(numberStr), 2);
                    }
                    // Grouping starts only past three characters: "1234.5" becomes "1,234.5".
                    if (numberStr.length() > 3) {
                        numberStr = setMonetaryNumber(numberStr);
                    }

                    LogUtils.d(EdittextUtils.class.getName(), numberStr);

                } else {
                    // For short text only the sign is removed. Empty text becomes "0", and a
                    // single digit such as "7" passes through formatDouble and stays "7".
                    numberStr = s.toString().replace(dollarsign, "");

                    if (numberStr.length() <= 0) {
                        numberStr = "0";
                    } else {
                        numberStr = formatDouble(Double.valueOf(numberStr), 2);
                    }
                    LogUtils.d(EdittextUtils.class.getName(), numberStr);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(editText.getText().toString())) {

                    // Drops one leading zero from values of 1 or more, so "05" becomes "5" while
                    // "0.5" is kept. The value is parsed without commas because numberStr may
                    // already be grouped.
                    if (numberStr.length() > 1 && Double.valueOf(numberStr.replace(",", "")) >= 1) {//不小于1的数值，去掉开头的0
                        if (Integer.parseInt(String.valueOf(numberStr.charAt(0)))==0) {
                            numberStr = numberStr.substring(1, numberStr.length());
                        }
                    }
                    // numberStr now holds the full display text. The nested pass from setText
                    // rebuilds exactly this string, so the check below stops there.
                    numberStr = dollarsign + numberStr;

                    if (!editText.getText().toString().equals(numberStr)) {

                        editText.setText(numberStr);

                        // Without focus, the cursor is left where setText put it.
                        if (editText.hasFocus()) {   //有焦点的时候再设置光标

                            editText.setSelection(numberStr.length());

                        }

                    }

                    if (listener != null) {
                        // The listener gets the plain number: "$1,234.5" is reported as "1234.5".
                        listener.changedSucess(numberStr.replace(",", "").replace(dollarsign, ""));
                    }
                }

            }

        });

    }

    /**
     * 数据字符串转有金钱标志的字符串
     */
    private static String setMonetaryNumber(String numberStr) {

        // Clears whatever the previous helper call left in the shared builder.
        stringBuilder.delete(0, stringBuilder.length());

        // split drops trailing empty strings, so "123." yields only ["123"] and ".5" yields ["",
        // "5"].
        String decimalStr[] = numberStr.split("\\.");

        if (decimalStr.length > 1) {  // 有小数的情况，先拼接整数部分
            stringBuilder.append(decimalStr[0]);
        } else {

            // Text ending in a dot, such as "123.", has only its integer part here; the dot is
            // added back after grouping.
            if (numberStr.contains(".")) {  // 以小数点结束时，先拼接整数部分
                stringBuilder.append(decimalStr[0]);
            } else {
                stringBuilder.append(numberStr);
            }
        }

        // Commas go at every third position counted from the right end of the integer part.
        // Inserting from right to left keeps the positions still to come valid: "1234567" gets a
        // comma at 4 ("1234,567") and then at 1 ("1,234,567"). The first position equals the
        // length and is skipped, so no trailing comma appears.
        int intLenghth = stringBuilder.length();

        //处理整数部分
        while (intLenghth > 0) {
            if (intLenghth != stringBuilder.length()) {
                stringBuilder.insert(intLenghth, ",");
            }
            intLenghth -= 3;
        }

        if (decimalStr.length > 1) {  // 小数点的情况，拼接小数点后的
            // The fraction is appended without grouping. Only the part between the first and
            // second dot is kept, so "1.2.3" gives "1.2".
            stringBuilder.append('.' + decimalStr[1]);
        } else {
            if (numberStr.contains(".")) {  // 以小数点结束时，补上小数点
                stringBuilder.append(".");
            }
        }

        return stringBuilder.toString();
    }


    /**
     * 保留后面几位小数的方法
     */
    public static String formatDouble(Double value, int newScale) {
        // BigDecimal.valueOf uses the shortest decimal text of the double, so 0.1 stays 0.1.
        double numberD = BigDecimal.valueOf(value).setScale(newScale, RoundingMode.UP).doubleValue();
        // Whole results are printed without ".0", so 3.0 gives "3" and 2.5 gives "2.5".
        // RoundingMode.UP rounds away from zero, so 1.001 gives "1.01" and -1.001 gives "-1.01".
        if (Math.round(numberD) - numberD == 0) {
            return String.valueOf((long) numberD);
        }
        return String.valueOf(numberD);
    }


    /**
     * 有钞票标志的编辑框
     */

    public static void setMoneyUnitEditText(final EditText editText, final String dollarsign, final int size) {

        stringBuilder = new StringBuilder();
        // A size of 0 allows no fraction, so the input type is set to plain integer numbers.
        if (size == 0) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        // All the work happens in afterTextChanged. The sign stays in front with at least "0"
        // after it, whole numbers lose a leading zero, the integer part is comma-grouped, and at
        // most size fraction digits are kept.
        editText.addTextChangedListener(new TextWatcher() {


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {

                String currentString = s.toString().replace(dollarsign, "");
                // With zero or one character after the sign, empty text becomes sign + "0", and a
                // lone digit typed without a sign gets one: "7" becomes "$7".
                if (currentString.length() <= 1) {

                    if (currentString.length() == 0) { //无输入时
                        editText.setText(dollarsign + "0");
                    } else {
                        if (s.toString().indexOf(dollarsign) == -1) {  //无钞票符号，增加钞票符号

                            editText.setText(dollarsign + currentString);
                        }
                    }

                } else {

                    if (currentString.length() > 1) { //有输入数值

                        if (!currentString.contains(".")) {  //整数

                            // One leading zero is dropped per pass, so "$05" becomes "$5". "$005"
                            // becomes "$05" here, and the nested pass from setText removes the
                            // next zero.
                            if (currentString.indexOf("0") == 0) {     // 第一位是0的情况，去掉
                                currentString = currentString.substring(1, currentString.length());
                                editText.setText(dollarsign + setMonetaryNumber(currentString));
                                editText.setSelection(editText.getText().length());
                            } else {
                                // Commas are removed before grouping again, so "1,2345" becomes
                                // "12,345".
                                String monetaryString = setMonetaryNumber(currentString.toString().replace(",", ""));

                                if (s.toString().indexOf(dollarsign) != -1) {   //有钞票符号
                                    // When the grouped text equals the text after the sign, this
                                    // is the nested pass after setText, and nothing is written.
                                    if (!monetaryString.equals(currentString)) { //判断是否有变化

                                        editText.setText(dollarsign + monetaryString);
                                        editText.setSelection(editText.getText().length());
                                    }
                                } else {   //无钞票符号，增加钞票符号

                                    // Text that has no sign is rewritten with one, and the cursor
                                    // is not moved.
                                    editText.setText(dollarsign + monetaryString);
                                }

                            }


                        } else {   //有小数点的情况

                            String decimalStr[] = currentString.split("\\.");
                            if (decimalStr.length > 1) {  // 小数位超过限制时截断
                                // Extra fraction digits are cut, not rounded: with size 2, "1.239"
                                // becomes "1.23".
                                if (decimalStr[1].length() > size) {
                                    decimalStr[1] = decimalStr[1].substring(0, size);
                                    currentString = decimalStr[0] + "." + decimalStr[1];
                                }
                            }

                            currentString = setMonetaryNumber(currentString.toString().replace(",", ""));

                            if (s.toString().indexOf(dollarsign) != -1) {   //有钞票符号

                                // Already grouped text within size is equal here, which ends the
                                // nested setText pass.
                                if (!currentString.equals(s.toString().replace(dollarsign, ""))) {
                                    editText.setText(dollarsign + currentString);
                                }
                            } else {   //无钞票符号，增加钞票符号

                                editText.setText(dollarsign + currentString);
                            }
                        }
                    }
                }

            }


        });

    }

    /**
     * 小数有限制的编辑框
     */


    public static void setDecimalEditText(final EditText editText, final int size) {

        stringBuilder = new StringBuilder();
        if (size == 0) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        editText.addTextChangedListener(new TextWatcher() {


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {

                String currentString = s.toString();

                // Every dash is removed, so "-12" becomes "12". Text made only of dashes that is
                // shorter than five characters, including empty text, becomes "0".
                if (currentString.replace("-", "").length() > 0) { //去掉-后不为空，去掉-
                    currentString = currentString.replace("-", "");
                } else {  // 只有-且编辑的字符串小于5，置为0
                    if (currentString.length() < 5 && currentString.replace("-", "").length() == 0) {
                        currentString = "0";
                    }
                }

                if (currentString.length() <= 1) {

                    if (currentString.length() == 0) { //无输入时
                        editText.setText("0");
                    } else {

                        // A single character is written back only if the dash step changed it, as
                        // when "-" becomes "0".
                        if (!currentString.equals(s.toString())) {

                            editText.setText(currentString);
                        }


                    }

                } else {

                    if (currentString.length() > 1) { //有输入数值

                        if (!currentString.contains(".")) {  //整数

                            // Only a leading zero causes a rewrite on this path: "05" becomes "5".
                            if (currentString.indexOf("0") == 0) {     // 第一位是0的情况，去掉
                                currentString = currentString.substring(1, currentString.length());

                                editText.setText(currentString);
                                editText.setSelection(editText.getText().length());
                            }


                        } else {   //有小数点的情况

                            String decimalStr[] = currentString.split("\\.");
                            if (decimalStr.length > 1) {  // 小数位超过限制时截断
                                // Cuts the fraction to size digits. With size 0 the dot goes as
                                // well, so "3.7" becomes "3"; with size 2, "1.239" becomes "1.23".
                                if (decimalStr[1].length() > size) {
                                    decimalStr[1] = decimalStr[1].substring(0, size);
                                    if (decimalStr[1].length() > 0) {
                                        currentString = decimalStr[0] + "." + decimalStr[1];
                                    } else {
                                        currentString = decimalStr[0];
                                    }
                                }

                            }

                            // Compared with the original text, so removed dashes or cut digits
                            // lead to one setText, and the nested pass then finds the text equal.
                            if (!currentString.equals(s.toString())) {

                                editText.setText(currentString);
                            }
                        }
                    }
                }

            }


        });

    }

    /**
     * 有钞票标志的编辑框，带输入回调
     */

    public static void setMoneyUnitEditText(final EditText editText, final String dollarsign, final int size, final AfterTextChangedListener listener) {

        stringBuilder = new StringBuilder();
        if (size == 0) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        editText.addTextChangedListener(new TextWatcher() {

            // This is a field, not a local. A nested pass started by setText overwrites it before
            // the outer pass reaches the listener, so both calls report the same final value. It
            // starts as "0".
            String currentString = "0";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {

                // inputString is the text after the sign and may still contain commas.
                String inputString = s.toString().replace(dollarsign, "");
                currentString = inputString;
                if (inputString.length() <= 1) {

                    if (inputString.length() == 0) { //无输入时
                        // Empty input is reported as "0" while the field is reset to sign + "0".
                        currentString = "0";
                        editText.setText(dollarsign + "0");
                    } else {
                        if (s.toString().indexOf(dollarsign) == -1) {  //无钞票符号，增加钞票符号
                            currentString = inputString;
                            editText.setText(dollarsign + inputString);
                        }
                    }

                } else {

                    if (!inputString.contains(".")) {  //整数

                        if (inputString.indexOf("0") == 0) {     // 第一位是0的情况，去掉
                            currentString = inputString.substring(1, inputString.length());
                            editText.setText(dollarsign + setMonetaryNumber(currentString));
                            editText.setSelection(editText.getText().length());
                        } else {
                            // The value reported is the number without commas: "$1,234" is
                            // reported as "1234".
                            currentString = inputString.replace(",", "");
                            String monetaryString = setMonetaryNumber(currentString);

                            if (s.toString().indexOf(dollarsign) != -1) {   //有钞票符号
                                if (!monetaryString.equals(inputString)) { //判断是否有变化

                                    editText.setText(dollarsign + monetaryString);
                                    editText.setSelection(editText.getText().length());
                                }
                            } else {   //无钞票符号，增加钞票符号

                                editText.setText(dollarsign + monetaryString);
                            }

                        }


                    } else {   //有小数点的情况

                        String decimalStr[] = inputString.split("\\.");
                        if (decimalStr.length > 1) {  // 小数位超过限制时截断
                            if (decimalStr[1].length() > size) {
                                // Fraction digits past size are cut, not rounded: with size 2,
                                // "1.239" becomes "1.23".
                                inputString = decimalStr[0] + "." + decimalStr[1].substring(0, size);
                            }
                        }

                        currentString = inputString.replace(",", "");
                        String monetaryString = setMonetaryNumber(currentString);

                        if (s.toString().indexOf(dollarsign) != -1) {   //有钞票符号

                            if (!monetaryString.equals(s.toString().replace(dollarsign, ""))) {
                                editText.setText(dollarsign + monetaryString);
                            }
                        } else {   //无钞票符号，增加钞票符号

                            editText.setText(dollarsign + monetaryString);
                        }
                    }
                }

                if (listener != null) {
                    // Called on every pass, including the nested ones setText starts, so one
                    // keystroke can report more than once.
                    listener.changedSucess(currentString);
                }
            }


        });

    }

    /**
     * 小数有限制的编辑框
     */


    public static void setDecimalEditText(final EditText editText, final int size, final AfterTextChangedListener listener) {

        stringBuilder = new StringBuilder();
        if (size == 0) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        editText.addTextChangedListener(new TextWatcher() {


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {

                String currentString = s.toString();

                // Unlike the two-argument overload, dashes are kept and a single character is
                // never rewritten.
                if (currentString.length() <= 1) {

                    if (currentString.length() == 0) { //无输入时
                        // Empty text becomes "0". The listener is called with "0" on the next
                        // pass caused by setText, and again with "0" on this pass.
                        currentString = "0";
                        editText.setText(currentString);
                    }
                } else {

                    if (currentString.length() > 1) { //有输入数值

                        if (!currentString.contains(".")) {  //整数

                            // A leading zero is dropped: "05" is rewritten as "5".
                            if (currentString.indexOf("0") == 0) {     // 第一位是0的情况，去掉
                                String trimmedString = currentString.substring(1, currentString.length());

                                editText.setText(trimmedString);
                                editText.setSelection(editText.getText().length());
                            }

                        } else {   //有小数点的情况

                            String decimalStr[] = currentString.split("\\.");
                            if (decimalStr.length > 1) {  // 小数位超过限制时截断
                                // Cuts the fraction to size digits. With size 0 the dot is kept,
                                // so "3.7" becomes "3.".
                                if (decimalStr[1].length() > size) {
                                    decimalStr[1] = decimalStr[1].substring(0, size);
                                    currentString = decimalStr[0] + "." + decimalStr[1];
                                }
                            }

                            if (!currentString.equals(s.toString())) {

                                editText.setText(currentString);
                            }
                        }
                    }
                }

                if (listener != null) {
                    // Reports the text as this pass kept it, without grouping.
                    listener.changedSucess(currentString);
                }

            }


        });

    }


    /**
     * 设置百分比的编辑框
     */
    public static void setPercentageEdittext(final EditText editText, final int size, final AfterTextChangedListener listener) {

        stringBuilder = new StringBuilder();
        if (size == 0) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        editText.addTextChangedListener(new TextWatcher() {


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {

                String currentString = s.toString();

                if (currentString.length() <= 1) {

                    if (currentString.length() == 0) { //无输入时
                        editText.setText("0");
                    }
                } else {

                    if (currentString.length() > 1) { //有输入数值

                        if (!currentString.contains(".")) {  //整数

                            if (currentString.indexOf("0") == 0) {     // 第一位是0的情况，去掉
                                editText.setText(currentString.substring(1, currentString.length()));
                                editText.setSelection(editText.getText().length());
                            } else {  //第一位不为0的情况，再判断值是不是大于100

                                // Whole numbers above 100 are capped, so "150" becomes "100". The
                                // text must parse as an int.
                                if (Integer.valueOf(currentString.toString()) > 100) {
                                    currentString = "100";
                                    editText.setText(currentString);
                                }
                            }

                        } else {   //有小数点的情况

                            String decimalStr[] = currentString.split("\\.");
                            if (decimalStr.length > 1) {

                                // A fraction that parses as zero is dropped, so "5.0" and "5.00"
                                // become "5". Otherwise digits beyond size are cut, and a cut
                                // fraction that is all zeros is dropped too: with size 2, "5.001"
                                // becomes "5" and "5.123" becomes "5.12".
                                if (Integer.valueOf(decimalStr[1]) > 0) {
                                    // 小数位超过限制时截断

                                    if (decimalStr[1].length() > size) {
                                        decimalStr[1] = decimalStr[1].substring(0, size);
                                        if (Integer.valueOf(decimalStr[1]) > 0) {
                                            currentString = decimalStr[0] + "." + decimalStr[1];
                                        } else {
                                            currentString = decimalStr[0];
                                        }

                                    }
                                } else {
                                    currentString = decimalStr[0];
                                }
                            }


                            // Decimal values above 100 are capped as well: "100.5" becomes "100".
                            if (Float.valueOf(currentString) > 100) {
                                currentString = "100";
                            }

                            if (!currentString.equals(s.toString())) {

                                editText.setText(currentString);
                            }
                        }
                    }
                }

                // Only non-empty text is reported. For empty input, the nested pass from
                // setText("0") reports "0" instead.
                if (listener != null && currentString.length() > 0) {
                    listener.changedSucess(currentString);
                }

            }


        });

    }


    /**
     * 获取当前文本监听
     */
    public static TextWatcher getMoneyUnitEditText(final EditText editText, final String dollarsign, final int size) {

        stringBuilder = new StringBuilder();
        if (size == 0) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        // Applies the same rules as the three-argument setMoneyUnitEditText.
        TextWatcher watcher = new TextWatcher() {


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {

                String currentString = s.toString().replace(dollarsign, "");
                if (currentString.length() <= 1) {

                    if (currentString.length() == 0) { //无输入时
                        editText.setText(dollarsign + "0");
                    } else {
                        if (s.toString().indexOf(dollarsign) == -1) {  //无钞票符号，增加钞票符号

                            editText.setText(dollarsign + currentString);
                        }
                    }

                } else {

                    if (currentString.length() > 1) { //有输入数值

                        if (!currentString.contains(".")) {  //整数

                            if (currentString.indexOf("0") == 0) {     // 第一位是0的情况，去掉
                                currentString = currentString.substring(1, currentString.length());
                                editText.setText(dollarsign + setMonetaryNumber(currentString));
                                editText.setSelection(editText.getText().length());
                            } else {
                                String monetaryString = setMonetaryNumber(currentString.toString().replace(",", ""));

                                if (s.toString().indexOf(dollarsign) != -1) {   //有钞票符号
                                    if (!monetaryString.equals(currentString)) { //判断是否有变化

                                        editText.setText(dollarsign + monetaryString);
                                        editText.setSelection(editText.getText().length());
                                    }
                                } else {   //无钞票符号，增加钞票符号

                                    editText.setText(dollarsign + monetaryString);
                                }

                            }


                        } else {   //有小数点的情况

                            String decimalStr[] = currentString.split("\\.");
                            if (decimalStr.length > 1) {  // 小数位超过限制时截断
                                if (decimalStr[1].length() > size) {
                                    decimalStr[1] = decimalStr[1].substring(0, size);
                                    currentString = decimalStr[0] + "." + decimalStr[1];
                                }
                            }

                            currentString = setMonetaryNumber(currentString.toString().replace(",", ""));

                            if (s.toString().indexOf(dollarsign) != -1) {   //有钞票符号

                                if (!currentString.equals(s.toString().replace(dollarsign, ""))) {
                                    editText.setText(dollarsign + currentString);
                                }
                            } else {   //无钞票符号，增加钞票符号

                                editText.setText(dollarsign + currentString);
                            }
                        }
                    }
                }

            }


        };
        // The watcher is registered before it is returned, so passing it to
        // removeTextChangedListener detaches exactly this formatting.
        editText.addTextChangedListener(watcher);
        return watcher;


    }

    public static void setNoneWatcher(EditText editText) {
    }

    /**
     * Receives the cleaned value from the watchers that take a listener; what the value holds
     * depends on the setup method.
     */
    public interface AfterTextChangedListener {
        void changedSucess(String content);
    }
}
