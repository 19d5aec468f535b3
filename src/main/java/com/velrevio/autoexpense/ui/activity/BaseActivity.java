package com.velrevio.autoexpense.ui.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.velrevio.autoexpense.R;
import com.velrevio.autoexpense.constant.Constants;
import com.velrevio.autoexpense.entity.MySqliteOpenHelper;
import com.velrevio.autoexpense.entity.ZTB_AUTO;
import com.velrevio.autoexpense.entity.ZTB_LOGBASE;
import com.velrevio.autoexpense.ui.activity.settingsactivity.passcodeactivity.FingerprintActivity;
import com.velrevio.autoexpense.ui.activity.settingsactivity.passcodeactivity.UnLockActivity;
import com.velrevio.autoexpense.ui.activity.settingsactivity.subs.SubscribeActivity;
import com.velrevio.autoexpense.utils.AdUtils;
import com.velrevio.autoexpense.utils.DensityUtil;
import com.velrevio.autoexpense.utils.SharedPreferencesUtils;
import com.velrevio.autoexpense.utils.SystemUtil;
import com.velrevio.autoexpense.utils.VideoAdUtil;
import com.velrevio.autoexpense.utils.customview.DialogUtils;
import com.velrevio.autoexpense.utils.dateutil.StorageTime;

import java.util.ArrayList;

/**
 * Base of every screen: builds the layout, the database helper, the preferences, the dialogs and
 * the reward video, then runs initData and initView. It also keeps the passcode lock and the
 * reward counters.
 */
public abstract class BaseActivity extends AppCompatActivity implements VideoAdUtil.AdSucessable {
    /** The ad-free time one reward video gives: 48 hours. */
    private static final long REWARD_TIME = 48L * 60 * 60 * 1000;

    /** The running application object the two counts below belong to. */
    private static Application countedApplication;
    /** Screens of the app that are started and not yet stopped; 0 means the app is in the background. */
    private static int startedActivities = 0;
    /** elapsedRealtime when the app went to the background; -1 before it ever did (a cold start). */
    private static long backgroundTime = -1;

    public String TAG = getClass().getName();
    public MySqliteOpenHelper mySqliteOpenHelper;
    public SharedPreferences msharedPreferences;
    public SharedPreferences.Editor mEditor;
    public SharedPreferencesUtils spUtils;
    public Handler mHandler = new Handler(Looper.getMainLooper());
    public DialogUtils.NoteDialog errorDialog;
    public DialogUtils.CustomDialogNew baseCustomDialog;
    public ArrayList<EditText> editList = new ArrayList<>();

    //广告
    public AdUtils adUtils;
    public View adLayout;
    public VideoAdUtil videoAdUtil;

    //奖励视频对话框
    private View videoDialogView;
    private AlertDialog videoDialog;
    private TextView adTipsTv;
    private TextView videoDialogTv;
    private LinearLayout watchLLayout;
    private ImageView closeAdIv;
    private LinearLayout purchaseAdLLayout;
    private TextView purchaseTv;
    private TextView watchVideoTv;

    //奖励广告参数: 0 车辆, 1 记录, 2 导出次数, 3 免广告时间
    public int rewardType = 0;
    public int Reward_CarsNum = 0;
    public int Reward_ChancesNum = 1;
    public int Reward_RemainingNum = 50;
    public long Reward_TimeLong = 0L;

    /** False while a result from another app comes back, so that return does not lock the screen. */
    private boolean isLock = true;

    public abstract int initLayout();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbar();
        setContentView(initLayout());
        mySqliteOpenHelper = MySqliteOpenHelper.Companion.getInstance(this);
        //存储数据
        msharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        mEditor = msharedPreferences.edit();
        spUtils = new SharedPreferencesUtils(this);
        //错误Dialog, its title and button keep these texts unless a caller changes them
        errorDialog = new DialogUtils().getNoteDialog(this);
        errorDialog.getTitleTv().setText(getString(R.string.Note));
        errorDialog.getEnterTv().setText(getString(R.string.OK));
        errorDialog.getEnterTv().setOnClickListener(v -> errorDialog.disMiss());
        initCustomDialog();
        videoAdUtil = new VideoAdUtil(this);
        videoAdUtil.setAdSucessable(this);
        initRewardData();
        initData();
        initView();
    }

    /** Colours the status bar like the screens' title bars. */
    public void setToolbar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorBlue));
        }
    }

    public void initData() {
    }

    public void initView() {
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (countedApplication != getApplication()) {
            countedApplication = getApplication();
            startedActivities = 0;
            backgroundTime = -1;
        }
        startedActivities++;
    }

    @Override
    protected void onResume() {
        super.onResume();
        initRewardData();
        if (isLock) {
            lockActivity();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        startedActivities--;
        // The last started screen stopped without a new one of ours starting: the app left the
        // foreground (a rotation only recreates the screen).
        if (startedActivities <= 0 && !isChangingConfigurations()) {
            startedActivities = 0;
            backgroundTime = SystemClock.elapsedRealtime();
            mEditor.putBoolean("isbackground", true);
            mEditor.commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
    }

    public void setLock(boolean lock) {
        isLock = lock;
    }

    /**
     * Back from the background with a passcode set ("zAutolock" 1) and at least "lockTime" ms
     * away, the screen asks for the fingerprint (when it is on and the device has the sensor) or
     * the passcode before going on. The lock screens override this with nothing.
     */
    public void lockActivity() {
        if (!msharedPreferences.getBoolean("isbackground", false)) {
            return;
        }
        mEditor.putBoolean("isbackground", false);
        mEditor.commit();
        if (msharedPreferences.getInt("zAutolock", 0) != 1
                || TextUtils.isEmpty(msharedPreferences.getString("passCode", ""))) {
            return;
        }
        long lockTime = msharedPreferences.getLong("lockTime", 0);
        if (backgroundTime >= 0 && SystemClock.elapsedRealtime() - backgroundTime < lockTime) {
            return;
        }
        if (msharedPreferences.getBoolean("useFingerprint", false) && haveFingerprint()) {
            startActivityIntent(FingerprintActivity.class, null);
        } else {
            startActivityIntent(UnLockActivity.class, null);
        }
    }

    /** The same hardware check as the Touch ID row of PassCodeActivity. */
    private boolean haveFingerprint() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        try {
            FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
            return fingerprintManager.isHardwareDetected();
        } catch (Exception e) {
            return false;
        }
    }

    //页面跳转
    public void startActivityIntent(Class<?> cls) {
        startActivityIntent(cls, null);
    }

    public void startActivityIntent(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent();
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.setClass(this, cls);
        startActivity(intent);
    }

    public void startActivityResult(Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent();
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.setClass(this, cls);
        startActivityForResult(intent, requestCode);
    }

    /** Hands the request code back to the caller as this screen's result. */
    public void sendResult(int requestCode) {
        setResult(requestCode);
    }

    public void setToast(String string) {
        Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
    }

    /** Only the content changes; the title and the button keep what they were set to. */
    public void showErrorDialog(String string) {
        errorDialog.getContentTv().setText(string);
        SystemUtil.INSTANCE.showDialog(this, errorDialog.getDialog(), new int[]{Gravity.CENTER}, 0.7f, 0.0f, 0.0f, 0.0f);
    }

    public void initCustomDialog() {
        baseCustomDialog = new DialogUtils().getCustomDialog(this);
        baseCustomDialog.getLeftTv().setOnClickListener(v -> baseCustomDialog.disMiss());
        baseCustomDialog.getRightTv().setOnClickListener(v -> baseCustomDialog.disMiss());
    }

    public void showCustomDialog(String title, String content, String left, String right) {
        baseCustomDialog.getTitleTv().setText(title);
        baseCustomDialog.getContentTv().setText(content);
        baseCustomDialog.getLeftTv().setText(left);
        baseCustomDialog.getRightTv().setText(right);
        SystemUtil.INSTANCE.showDialog(this, baseCustomDialog.getDialog(), new int[]{Gravity.CENTER}, 0.7f, 0.0f, 0.0f, 0.0f);
    }

    /** Calls windowChange whenever the visible height of the window changes, i.e. the soft keyboard opens or closes. */
    public void setSoftInput(View view) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private int visibleHeight = -1;

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                view.getWindowVisibleDisplayFrame(rect);
                if (rect.height() != visibleHeight) {
                    visibleHeight = rect.height();
                    windowChange();
                }
            }
        });
    }

    /** The cursors of editList show only while the keyboard is up. */
    public void windowChange() {
        boolean softShowing = SystemUtil.INSTANCE.isSoftShowing(this);
        for (EditText editText : editList) {
            editText.setCursorVisible(softShowing);
        }
    }

    public ArrayList<EditText> getEditList() {
        return editList;
    }

    public void setEditList(ArrayList<EditText> editList) {
        this.editList = editList;
    }

    /** Opens the popup at the bottom of the window, or closes it when it is open. */
    public void showUpWindow(PopupWindow popupWindow, View view) {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    public void setSpanText(String content, TextView textView, String replaceString) {
        int index = content.indexOf(replaceString);
        SpannableString spannableString = new SpannableString(content);
        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.colorBlue));
        spannableString.setSpan(span, index, index + replaceString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(DensityUtil.INSTANCE.dip2px(this, 15f));
        spannableString.setSpan(absoluteSizeSpan, index, index + replaceString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
    }

    public int getStatusBarHeight() {
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Checks that an odometer reading fits the other logs of the auto: no log dated earlier reads
     * more and no log dated later reads less. A reading of 0 (none given) always fits, and logs
     * without a reading bound nothing.
     *
     * @param date     the log's time in ms
     * @param isEdit   the log is already stored (its own row is left out)
     * @param logType  0 fuel, 1 service, 2 repair, 3 other (the log's ZlOG_TYPE), 4 import
     * @param zPk      Z_PK of the stored log when isEdit
     * @return true when it fits; otherwise false, and the error dialog says why (not for imports,
     * whose rows are listed as unsuitable instead)
     */
    public boolean getOdomterData(double date, ZTB_AUTO ztB_AUTO, double odometer, boolean isEdit, int logType, int zPk) {
        if (odometer <= 0) {
            return true;
        }
        for (ZTB_LOGBASE log : getOdometerLogs(ztB_AUTO)) {
            if (isEdit && log.getZlOG_TYPE() == logType && log.getZ_PK() == zPk) {
                continue;
            }
            long logTime = StorageTime.getTime(log.getZDATE());
            if ((logTime < date && log.getZODOMETER() > odometer) || (logTime > date && log.getZODOMETER() < odometer)) {
                if (logType != 4) {
                    showErrorDialog(getString(R.string.TheodometerofalaterdayshouldbebiggerthantheodometerwhosedateisearlierAlsoitshouldbeanumber));
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Estimates the odometer of the auto at a time from its logs: between two logs it goes along
     * the line joining them, before the first or after the last it follows the average distance per
     * day of all logs. With no log it is the auto's odometer.
     */
    public double getOdomterData(long time, ZTB_AUTO ztB_AUTO) {
        ZTB_LOGBASE first = null, last = null, before = null, after = null;
        for (ZTB_LOGBASE log : getOdometerLogs(ztB_AUTO)) {
            long logTime = StorageTime.getTime(log.getZDATE());
            if (first == null || logTime < StorageTime.getTime(first.getZDATE())) {
                first = log;
            }
            if (last == null || logTime > StorageTime.getTime(last.getZDATE())) {
                last = log;
            }
            if (logTime <= time && (before == null || logTime > StorageTime.getTime(before.getZDATE()))) {
                before = log;
            }
            if (logTime >= time && (after == null || logTime < StorageTime.getTime(after.getZDATE()))) {
                after = log;
            }
        }
        if (first == null) {
            return ztB_AUTO.getZODOMETER();
        }
        ZTB_LOGBASE from = first, to = last;
        if (before != null && after != null) {
            from = before;
            to = after;
        }
        long fromTime = StorageTime.getTime(from.getZDATE());
        long toTime = StorageTime.getTime(to.getZDATE());
        double odometer = from.getZODOMETER();
        if (toTime > fromTime) {
            double perMs = (to.getZODOMETER() - from.getZODOMETER()) / (toTime - fromTime);
            odometer = from.getZODOMETER() + perMs * (time - fromTime);
        }
        return Math.max(0, Math.round(odometer));
    }

    /** Every fuel, service, repair and other log of the auto that has a reading, in the current unit. */
    private ArrayList<ZTB_LOGBASE> getOdometerLogs(ZTB_AUTO ztB_AUTO) {
        ArrayList<ZTB_LOGBASE> logs = new ArrayList<>();
        logs.addAll(mySqliteOpenHelper.queryZTB_FUEL(ztB_AUTO.getZ_PK()));
        logs.addAll(mySqliteOpenHelper.queryZTB_SERVICE(ztB_AUTO.getZ_PK(), "ZDATE", 0));
        logs.addAll(mySqliteOpenHelper.queryZTB_REPAIR(ztB_AUTO.getZ_PK(), "ZDATE", 0));
        logs.addAll(mySqliteOpenHelper.queryZTB_OTHER(ztB_AUTO.getZ_PK(), "ZDATE", 0));
        ArrayList<ZTB_LOGBASE> withReading = new ArrayList<>();
        for (ZTB_LOGBASE log : logs) {
            if (log.getZODOMETER() > 0 && log.getZDATE() != null) {
                withReading.add(log);
            }
        }
        return withReading;
    }

    // ---------------------------------------------------------------- ads and rewards

    /**
     * Shows the banner in the frame unless ads are bought or reward time is running. The optional
     * image is a "remove ads" button that offers the reward video.
     */
    public void initAdView(FrameLayout frameLayout, ImageView imageView) {
        adLayout = frameLayout;
        adUtils = new AdUtils(this);
        if (adUtils.getADFlag(this) || getReward_TimeLong() > 0) {
            frameLayout.setVisibility(View.GONE);
            if (imageView != null) {
                imageView.setVisibility(View.GONE);
            }
        } else {
            adUtils.loadBannerAd(frameLayout);
            if (imageView != null) {
                imageView.setOnClickListener(v -> showVideoDialog("Reward_Time"));
            }
        }
    }

    /** A new record saved uses up one of the free "Reward_Remaining" records (never below 0). */
    public void useRemainingRecord() {
        mEditor.putInt("Reward_Remaining", Math.max(msharedPreferences.getInt("Reward_Remaining", 50) - 1, 0));
        mEditor.commit();
    }

    /** Reads the reward counters; ad-free time that has run out reads 0. */
    private void initRewardData() {
        Reward_CarsNum = msharedPreferences.getInt("Reward_Cars", 0);
        Reward_RemainingNum = msharedPreferences.getInt("Reward_Remaining", 50);
        Reward_ChancesNum = msharedPreferences.getInt("Reward_Chances", 1);
        Reward_TimeLong = msharedPreferences.getLong("Reward_Time", 0L);
        if (Reward_TimeLong <= System.currentTimeMillis()) {
            Reward_TimeLong = 0L;
        }
    }

    public void showVideoDialog(String rewardName) {
        showVideoDialog(rewardName, true);
    }

    /**
     * Offers a reward video for rewardName ("Reward_Cars", "Reward_Remaining", "Reward_Chances" or
     * "Reward_Time"), and, when showPurchase, the purchase instead.
     */
    public void showVideoDialog(String rewardName, boolean showPurchase) {
        if (videoDialog == null) {
            initVideoDialog();
        }
        String tips;
        String dataName;
        switch (rewardName) {
            case "Reward_Cars":
                setRewardType(0);
                adTipsTv.setText(getString(R.string.addCar));
                dataName = getString(Reward_CarsNum > 1 ? R.string.cars : R.string.car);
                tips = String.format(getString(R.string.leftpleasetapthefollowingbuttonstogetmore), Reward_CarsNum, dataName, dataName);
                break;
            case "Reward_Remaining":
                setRewardType(1);
                adTipsTv.setText(getString(R.string.add50));
                dataName = getString(Reward_RemainingNum > 1 ? R.string.records : R.string.record);
                tips = String.format(getString(R.string.leftpleasetapthefollowingbuttonstogetmore), Reward_RemainingNum, dataName, dataName);
                break;
            case "Reward_Chances":
                setRewardType(2);
                adTipsTv.setText(getString(R.string.Get5exprotchancesforfree));
                dataName = getString(Reward_ChancesNum > 1 ? R.string.exportchances : R.string.exportchance);
                tips = String.format(getString(R.string.leftpleasetapthefollowingbuttonstogetmore), Reward_ChancesNum, dataName, dataName);
                break;
            default:
                setRewardType(3);
                adTipsTv.setText(getString(R.string.Remove48HourAdsforfree));
                tips = getString(R.string.free48);
                break;
        }
        videoDialogTv.setText(tips);
        // Dimmed until a video has loaded; taps on it do nothing till then.
        watchLLayout.setAlpha(videoAdUtil.isLoaded() ? 1f : 0.5f);
        purchaseAdLLayout.setVisibility(showPurchase ? View.VISIBLE : View.GONE);
        SystemUtil.INSTANCE.showDialog(this, videoDialog, new int[]{Gravity.CENTER}, 0.8f, 0.0f, 0.0f, 0.0f);
    }

    private void initVideoDialog() {
        videoDialogView = getLayoutInflater().inflate(R.layout.videodialoglayout, null);
        watchLLayout = videoDialogView.findViewById(R.id.watchvideo_llayout);
        purchaseAdLLayout = videoDialogView.findViewById(R.id.adpurchase_llayout);
        closeAdIv = videoDialogView.findViewById(R.id.closedialog_iv);
        videoDialogTv = videoDialogView.findViewById(R.id.videodialog_tv);
        adTipsTv = videoDialogView.findViewById(R.id.adtips_tv);
        purchaseTv = videoDialogView.findViewById(R.id.purchase_tv);
        watchVideoTv = videoDialogView.findViewById(R.id.watchvideo_tv);
        videoDialog = new AlertDialog.Builder(this, R.style.dialogNoBg)
                .setView(videoDialogView)
                .setCancelable(false)
                .create();
        watchLLayout.setOnClickListener(v -> {
            if (videoAdUtil.isLoaded()) {
                videoDialog.dismiss();
                videoAdUtil.showRewardAd();
            }
        });
        //关闭Dialog
        closeAdIv.setOnClickListener(v -> videoDialog.dismiss());
        //购买
        purchaseAdLLayout.setOnClickListener(v -> {
            videoDialog.dismiss();
            dialogPurchase();
        });
    }

    /** Opens the upgrade screen, where the purchase is made. */
    public void dialogPurchase() {
        startActivityIntent(SubscribeActivity.class, null);
    }

    public void setRewardType(int rewardType) {
        this.rewardType = rewardType;
    }

    @Override
    public void adLoaded() {
        if (watchLLayout != null) {
            watchLLayout.setAlpha(1f);
        }
    }

    /**
     * A reward video was watched: grants what its offer promised for rewardType (1 more car, 50
     * more records, 5 more export chances or 48 hours without ads), stores it and tells the user.
     */
    @Override
    public void adRewarded() {
        String message;
        switch (rewardType) {
            case 0:
                Reward_CarsNum = msharedPreferences.getInt("Reward_Cars", 0) + 1;
                mEditor.putInt("Reward_Cars", Reward_CarsNum);
                message = getString(R.string.Youcanaddonemorevehicle);
                break;
            case 1:
                Reward_RemainingNum = msharedPreferences.getInt("Reward_Remaining", 50) + 50;
                mEditor.putInt("Reward_Remaining", Reward_RemainingNum);
                message = getString(R.string.Youcanadd50morerecords);
                break;
            case 2:
                Reward_ChancesNum = msharedPreferences.getInt("Reward_Chances", 1) + 5;
                mEditor.putInt("Reward_Chances", Reward_ChancesNum);
                message = getString(R.string.Yougot5moreexportchances);
                break;
            default:
                // Time won while ad-free time still runs is added to its end.
                Reward_TimeLong = Math.max(System.currentTimeMillis(), msharedPreferences.getLong("Reward_Time", 0L)) + REWARD_TIME;
                mEditor.putLong("Reward_Time", Reward_TimeLong);
                Constants.showInterstitialAd = false;
                if (adLayout != null) {
                    adLayout.setVisibility(View.GONE);
                }
                message = getString(R.string.Adsareremovedfor48hours);
                break;
        }
        mEditor.commit();
        showErrorDialog(message);
    }

    // ---------------------------------------------------------------- accessors

    public MySqliteOpenHelper getMySqliteOpenHelper() {
        return mySqliteOpenHelper;
    }

    public SharedPreferences getMsharedPreferences() {
        return msharedPreferences;
    }

    public SharedPreferences.Editor getMEditor() {
        return mEditor;
    }

    public Handler getMHandler() {
        return mHandler;
    }

    public DialogUtils.NoteDialog getErrorDialog() {
        return errorDialog;
    }

    public int getReward_CarsNum() {
        return Reward_CarsNum;
    }

    public void setReward_CarsNum(int reward_CarsNum) {
        Reward_CarsNum = reward_CarsNum;
    }

    public int getReward_ChancesNum() {
        return Reward_ChancesNum;
    }

    public void setReward_ChancesNum(int reward_ChancesNum) {
        Reward_ChancesNum = reward_ChancesNum;
    }

    public int getReward_RemainingNum() {
        return Reward_RemainingNum;
    }

    public void setReward_RemainingNum(int reward_RemainingNum) {
        Reward_RemainingNum = reward_RemainingNum;
    }

    public long getReward_TimeLong() {
        return Reward_TimeLong;
    }

    public void setReward_TimeLong(long reward_TimeLong) {
        Reward_TimeLong = reward_TimeLong;
    }
}
