/*
 * Decides whether the app runs on a rooted device, on an emulator, or with a tampered clock, and
 * reports the outcome as a short result code. checkDevice is the entry point: it combines the root
 * probe with isEmulatorByRiskScore, which adds weighted hits from file, property, package, CPU and
 * Build-field probes and separately scores real-hardware features. MotionSampler gathers
 * accelerometer rounds on a worker thread and grades how much the readings vary, delivering
 * results to a listener on the main thread. TimeSecurityChecker compares the device clock with a
 * server timestamp and with the boot clock, and its verdict is stored in timeSuspicious, which
 * checkDevice reads, so a time check must run first for code 4 to appear. Every probe writes its
 * trace through showLog, which posts to the main thread.
 */
package com.zallalio.servicejdc.app.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.zallalio.servicejdc.app.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceInfoUtility {
    /**
     * Tag for the fallback trace output in showLog; it resolves to the runtime class's simple
     * name, so a subclass logs under its own name.
     */
    private final String logTag = getClass().getSimpleName();
    /**
     * Static, so every instance shares it: each constructor call replaces it, and showLog on any
     * instance appends to whichever view was set last. While it is null, showLog sends messages to
     * TraceUtility instead.
     */
    private static TextView logView = null;

    /**
     * Needed by showLog (nothing is logged while it is null), by the package and feature lookups,
     * and by checkDevice to load the warning text.
     */
    private Context context = null;
    private MotionSampler motionSampler = null;
    private TimeSecurityChecker timeChecker = null;
    /**
     * Set only by applyTimeCheckResult and checkTimeIntegrity. checkDevice turns it into code 4
     * only when neither root nor an emulator was found. It starts false, so a device that was
     * never time-checked reads as normal.
     */
    private boolean timeSuspicious = false;

    /**
     * Builds one MotionSampler bound to this instance so its statistics reach showLog, and
     * replaces the shared log view for all instances.
     */
    public DeviceInfoUtility(Context context, TextView logView) {
        this.context = context;
        DeviceInfoUtility.logView = logView;
        this.motionSampler = new MotionSampler(this);
        this.timeChecker = new TimeSecurityChecker();
    }

    /**
     * Matched as substrings against the whole text of /proc/tty/drivers in checkEmuDriverFile; the
     * entries must stay lowercase because only the file text is lowercased before the search.
     */
    private static String[] qemuDriverNames = {"goldfish", "ranchu", "qemu"};

    // =========  建構 pipes 參數
    private String[] pipePaths = { "/dev/socket/qemud", "/dev/qemu_pipe", "/system/libc_malloc_debg_qem.so",
            "/sys/qemu_trace", "/system/bin/qemu-props", "/dev/socket/genyd", "/dev/socket/baseband_genyd",
            "/system/usr/idc/androVM_Virtual_Input.idc", "/system/usr/keylayout/androVM_Virtual_Input.kl",
            "/system/xbin/mount.vboxsf", "/ueventd.android_x86.rc", "/ueventd.vbox86.rc", "/init.goldfish.rc",
            "/system/bin/androVM-prop", "/system/bin/microvirt-prop", "/system/lib/libdroid4x.so",
            "/system/bin/nox-prop" };

    // =========  檢測特徵檔是否存在 (Driver 檔案)
    public boolean checkPipes() {
        // Probes each listed path with File.exists and stops at the first hit, so later paths are
        // neither checked nor logged once one matches. A path the app cannot see reads as absent,
        // which gives false. A hit is worth 4 points in evaluateEmulatorRiskScore.
        String printmsg = "\n===== checkPipes.Start";

        boolean bresult = false;
        for (int i = 0; i < pipePaths.length; i++) {
            String pipes = pipePaths[i];
            printmsg += "\n　●pipes：" + pipes;

            File qemu_pipe = new File(pipes);
            if (qemu_pipe.exists()) {     // If a pipe exists, likely the device is a emulator.
                printmsg += "  = 【異常參數】";
                bresult = true;
                break;
            }
        }

        printmsg += "\n===== checkPipes.End";
        showLog(printmsg, null);
        if (!bresult) { showLog(">>checkPipes.Result:Not Find pipes!", null); }
        return bresult;
    }

    // =========  檢查特定系統參數
    public Boolean checkEmuDriverProperties() {
        // Reads each property key through reflection, lowercases it, and flags a hit when any
        // keyword is a substring of the value. Example: a hardware value of "Ranchu" becomes
        // "ranchu" and hits. The inner break only ends the keyword scan for that key, so every key
        // is still read and logged. A hit adds 4 points in evaluateEmulatorRiskScore.
        String printmsg = "\n===== checkEmuDriver.Start";
        String[] propKeys = {
                "ro.hardware",
                "ro.kernel.qemu",
                "ro.boot.qemu",
                "ro.product.model",
                "ro.product.name",
                "ro.product.device",
                "ro.product.manufacturer",
                "ro.bootloader"
        };
        String[] emuKeywords = {
                "goldfish",
                "ranchu",
                "qemu",
                "sdk",
                "sdk_gphone",
                "generic",
                "emulator",
                "simulator",
                "vbox86",
                "nox",
                "ttvm"
        };

        boolean bresult = false;
        // Any reflection failure on any key jumps to the catch, so bresult stays false even when
        // an earlier key already hit.
        try {
            boolean hit = false;
            String value, lowerValue;
            for (String key : propKeys) {
                value = getSystemProperty(key);
                // A null value becomes the empty string, which contains none of the keywords.
                lowerValue = (value == null) ? "" : value.toLowerCase();

                printmsg += "\n ●checkEmulatorSystemProperties." + key + "=" + lowerValue;
                showLog("checkEmulatorSystemProperties." + key + "=" + lowerValue, null);

                for (String keyword : emuKeywords) {
                    if (lowerValue.contains(keyword)) {
                        printmsg += "\n ●key = " + keyword + " = 【hit key】";
                        showLog("checkEmulatorSystemProperties.hit: " + key + " contains " + keyword, null);
                        hit = true;
                        break;
                    }
                }
            }
            showLog("checkEmulatorSystemProperties.result=" + hit, null);
            // 只有全部參數都讀取成功才採用結果
            bresult = hit;
        } catch (Exception e) {
            showLog("checkEmulatorSystemProperties.error=" + e.getMessage(), null);
        }

        printmsg += "\n===== checkEmuDriver.End";
        showLog(printmsg, null);
        return bresult;
    }

    /**
     * Calls the static get(String) of android.os.SystemProperties by reflection. Because the
     * method is static, the receiver passed to invoke is ignored. Lookup or invocation failures
     * surface as the declared checked exceptions, which checkEmuDriverProperties turns into a
     * false result.
     */
    private String getSystemProperty(String name)
            throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class systemProperty = Class.forName("android.os.SystemProperties");
        Method get = systemProperty.getMethod("get", String.class);
        return (String) get.invoke(systemProperty, name);
    }

    /**
     * Reads /proc/tty/drivers whole, lowercases it and looks for any name from qemuDriverNames. A
     * missing or unreadable file skips the search and yields false. A hit adds 3 points in
     * evaluateEmulatorRiskScore.
     */
    public Boolean checkEmuDriverFile() {	// 檢查驅動檔內容是否有發現模擬器參數
        String printmsg = "\n===== checkEmuDriverFile.Start";

        boolean bresult = false;
        File file = new File("/proc/tty/drivers");
        if (file.exists() && file.canRead()) {
            BufferedReader reader = null;
            StringBuilder data = new StringBuilder();
            try {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines are rejoined with newlines, so text at the end of one line and the
                    // start of the next cannot merge into a false match.
                    data.append(line).append('\n');
                }
            } catch (Exception e) {
                // A read error replaces the log text with the error message, yet the search below
                // still runs on whatever lines were read before the failure.
                printmsg = "\n===== checkEmuDriverFile.Start\n ●checkEmuDriverFile.error=" + e.getMessage();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                    }
                }
            }

            String driver_data = data.toString().toLowerCase();                    // 小寫
            showLog("checkEmuDriverFile.driver_data:" + driver_data, null);
            for (String known_qemu_driver : qemuDriverNames) {
                printmsg += "\n ●checkEmuDriverFile.known_qemu_driver=" + known_qemu_driver;
                if (driver_data.indexOf(known_qemu_driver) != -1) {                    // 比對特徵
                    printmsg += " = 【Find known_qemu_driver】";
                    bresult = true;                                                    // 命中就中斷
                    break;
                }
            }
        }
        printmsg += "\n===== checkEmuDriverFile.End";
        showLog(printmsg, null);
        if (!bresult) { showLog(">>checkEmuDriverFile.result:Not Find known_qemu_driver", null); }
        return bresult;
    }

    // =========  檢查是否安裝已知模擬器套件
    private boolean checkKnownEmulatorPackages() {
        // Asks the PackageManager for each listed package. getPackageInfo throws
        // NameNotFoundException when the package is not found, and the inner catch records that
        // package as absent. The first package found ends the loop with true. A hit adds 3 points
        // in evaluateEmulatorRiskScore.
        String[] emuPackages = {"com.android.flysilkworm", "com.ldmnq.launcher", "com.bluestacks", "com.microvirt"};
        String printmsg = "\n===== checkKnownEmulatorPackages.Start";

        boolean bresult = false;
        try {
            for (String pkg : emuPackages) {
                try {
                    context.getPackageManager().getPackageInfo(pkg, 0);
                    printmsg += "\n ●●●checkKnownEmulatorPackages.hit = " + pkg;
                    bresult = true;
                    break;
                } catch (Exception e) {
                    printmsg += "\n ●checkKnownEmulatorPackages.ignore.pkg = " + pkg;
                }
            }
        } catch (Exception e) {
            printmsg += "\n checkKnownEmulatorPackages.error = " + e.getMessage();
        }

        printmsg += "\n===== checkKnownEmulatorPackages.End";
        showLog(printmsg, null);
        if (!bresult) { showLog("checkKnownEmulatorPackages.result=false", null); }
        return bresult;
    }

    /**
     * Runs cat on /proc/cpuinfo as a child process and joins its output lines with no separator,
     * lowercased, so callers can only do substring tests on the text. Returns the empty string
     * when starting or reading the process fails with IOException.
     */
    public String readCpuInfo() {
        String result = "";
        try {
            String[] args = { "/system/bin/cat", "/proc/cpuinfo" };
            ProcessBuilder cmd = new ProcessBuilder(args);

            Process process = cmd.start();
            StringBuffer sb = new StringBuffer();
            String readLine = "";
            // Reads the child's standard output as UTF-8 until the stream closes; its error output
            // is not read.
            BufferedReader responseReader = new BufferedReader(new InputStreamReader(process.getInputStream(), "utf-8"));
            while ((readLine = responseReader.readLine()) != null) {
                sb.append(readLine);
            }
            responseReader.close();
            result = sb.toString().toLowerCase();
            showLog("checkIsNotRealPhone.readCpuInfo.result：" + result, null);
        } catch (IOException ex) {
            showLog("checkIsNotRealPhone.readCpuInfo.ex：" + ex.getMessage(), null);
        }
        return result;
    }

    // =========  檢查 CPU 資訊是否為非真實手機 (intel)
    public boolean checkIsNotRealPhone() {
        // Treats the CPU text as emulated when it mentions intel, amd, hypervisor or virtual, or
        // when it is empty, so a failed read also counts against the device. In
        // evaluateEmulatorRiskScore this probe alone carries passScore points, which
        // isEmulatorByRiskScore sets to 5, equal to its threshold.
        String cpuinfo = readCpuInfo();
        String printmsg = "\n===== checkIsNotRealPhone.Start";
        printmsg += "\n ●checkIsNotRealPhone.cpuInfo = " + cpuinfo;

        // Example: a text containing "hypervisor" returns true, while an ARM text without any of
        // these words returns false.
        boolean bresult = cpuinfo.contains("intel") || cpuinfo.contains("amd") || cpuinfo.contains("hypervisor") || cpuinfo.contains("virtual") || "".equalsIgnoreCase(cpuinfo);
        printmsg += "\n===== checkIsNotRealPhone.End";
        showLog(printmsg, null);
        return bresult;
    }

    // =========  檢查 品牌 / 製造商 / 模型 是否為 android 開發包
    public boolean checkDeviceInfo() {
        // Walks every emDeviceInfo entry, tests its Build value against each of its patterns with
        // the entry's match mode, and ORs every result, so one match anywhere gives true. Entries
        // whose Build value is null are logged and skipped. A hit adds 2 points in
        // evaluateEmulatorRiskScore.
        boolean bresult = false;
        emDeviceInfo[] elist = emDeviceInfo.values();
        String printmsg = "\n===== checkDeviceInfo.Start";

        for (emDeviceInfo deviceInfo : elist) {
            printmsg += "\n　●來源：" + deviceInfo.getDesc();
            printmsg += "\n　　檢測方式：" + deviceInfo.getCheckType().name();
            printmsg += "\n　　數值：" + deviceInfo.getSourceString();
            if (deviceInfo.getSourceString() != null) {
                boolean checkresult = false;
                // Both sides are lowercased, so the mixed-case patterns in emDeviceInfo match
                // without regard to case. With contains, a PRODUCT such as "my_sdk_build" matches
                // the pattern "sdk".
                for (String checkitem : deviceInfo.getCheckString()) {
                    switch (deviceInfo.getCheckType()) {
                        case startWith:
                            checkresult = deviceInfo.getSourceString().toLowerCase().startsWith(checkitem.toLowerCase());
                            break;
                        case contains:
                            checkresult = deviceInfo.getSourceString().toLowerCase().contains(checkitem.toLowerCase());
                            break;
                        case equals:
                            // Both sides are already lowercase at this point, so equalsIgnoreCase
                            // acts as plain equality.
                            checkresult = deviceInfo.getSourceString().toLowerCase().equalsIgnoreCase(checkitem.toLowerCase());
                            break;
                        case endWith:
                            checkresult = deviceInfo.getSourceString().toLowerCase().endsWith(checkitem.toLowerCase());
                            break;
                    }
                    printmsg += "\n　　◆檢測字串 [結果]：" + checkitem + "  [ " + checkresult + " ]";
                    bresult = (bresult || checkresult);
                }
            }
        }
        printmsg += "\n　●●●最終結果：" + bresult;
        showLog(printmsg, null);
        showLog("=====checkDeviceInfo.END!\n", null);
        return bresult;
    }

    // =========  檢測是否 ROOT
    public static boolean isDeviceRooted() {
        // Returns true at the first of three signs: a Build.TAGS value containing test-keys, an
        // existing file at any listed su path, or any output line from running which su. Every
        // failure in the last step, including a missing which binary, returns false.
        String buildTags = Build.TAGS;
        if (buildTags != null && buildTags.contains("test-keys")) {
            return true;
        }
        String[] paths = { "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
                "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su" };
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        Process process = null;
        try {
            // The process is destroyed in finally on every path, including the early return of
            // true.
            process = Runtime.getRuntime().exec(new String[] {"/system/xbin/which", "su"});
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            if (in.readLine() != null) {
                return true;
            }
            return false;
        } catch (Throwable t) {
            return false;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }

    /**
     * Masks the screen-size bits of the current configuration: large and extra-large give "B";
     * small, normal and undefined give "A"; any exception gives "X".
     * evaluateRealDeviceConfidenceScore awards a point for "A" or "B", so only a failure loses
     * that point.
     */
    public static String getScreenSizeCategory(Context context) {
        try {
            android.content.res.Configuration config = context.getResources().getConfiguration();
            int screenSize = config.screenLayout & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK;
            return (screenSize >= android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE) ? "B" : "A";
        } catch (Exception e) {
            return "X";
        }
    }

    /**
     * Pairs a description with an integer sensor type code; getSensorbyType maps a code back to
     * its constant.
     */
    public enum emSensorType {
        /** Sensor 類型
         * 加速度感應器 　　　　　　　　　　　　　　　＜1＞
         * 線性加速度感應器 　　　　　　　　　　　　　＜10＞  // 扣除 姿態力(Gravity) 後的線性加速度
         * 重力感應器 　　　　　　　　　　　　　　　　＜9＞
         * 陀螺儀感應器 　　　　　　　　　　　　　　　＜4＞
         * 運動狀態感應器 　　　　　　　　　　　　　　＜30＞ // 正在運動
         * 劇烈運動感應器 　　　　　　　　　　　　　　＜17＞ // 劇烈運動
         * 靜止狀態感應器 　　　　　　　　　　　　　　＜29＞ // 正在靜止
         * 步數計數器 　　　　　　　　　　　　　　　　＜19＞
         * 步伐感應器 　　　　　　　　　　　　　　　　＜18＞
         * 電磁場感應器 　　　　　　　　　　　　　　　＜2>
         * 環境光線感應器 　　　　　　　　　　　　　　＜5＞
         * 壓力感應器 　　　　　　　　　　　　　　　　＜6＞
         * 距離感應器 　　　　　　　　　　　　　　　　＜8＞
         * 溫度感應器 　　　　　　　　　　　　　　　　＜13＞
         * 相對濕度感應器 　　　　　　　　　　　　　　＜12＞
         **/
        TYPE_ACCELEROMETER("加速度感測器", 1),
        TYPE_LINEAR_ACCELERATION("線性加速度感測器", 10),
        TYPE_GRAVITY("重力感測器", 9),
        TYPE_GYROSCOPE("陀螺儀感測器", 4),
        TYPE_MOTION_DETECT("運動狀態感測器", 30),
        TYPE_SIGNIFICANT_MOTION("劇烈運動感測器", 17),
        TYPE_STATIONARY_DETECT("靜止狀態感測器", 29),
        TYPE_STEP_COUNTER("步數計數器", 19),
        TYPE_STEP_DETECTOR("步伐感測器", 18),
        TYPE_MAGNETIC_FIELD("電磁場感測器", 2),
        TYPE_LIGHT("環境光線感測器", 5),
        TYPE_PRESSURE("壓力感測器", 6),
        TYPE_PROXIMITY("距離感測器", 8),
        TYPE_AMBIENT_TEMPERATURE("溫度感測器", 13),
        TYPE_RELATIVE_HUMIDITY("相對濕度感測器", 12),

        none("none", -1);

        private int iType;
        private String sDesc;

        emSensorType(String desc, int type) {
            setType(type);
            setDesc(desc);
        }

        /**
         * Linear scan over values(). An unmatched code returns none, and so does -1, because none
         * itself stores -1.
         */
        public static emSensorType getSensorbyType(int checktype) {

            for (emSensorType item : emSensorType.values()) {
                if (item.iType == checktype) {
                    return item;
                }
            }
            return none;
        }

        public int getType() {
            return iType;
        }

        public String getDesc() {
            return sDesc;
        }

        public void setType(int iType) {
            this.iType = iType;
        }

        public void setDesc(String sDesc) {
            this.sDesc = sDesc;
        }
    }

    /**
     * Match modes that checkDeviceInfo uses to compare a Build value with each of its patterns.
     */
    public enum emCheckType {
        startWith,    // 內容頭為
        equals,        // 內容等於
        contains,    // 內容包含
        endWith        // 內容尾為
    }

    /**
     * Each constant carries a code string equal to its own name, a description and an index. The
     * indexes skip 5, and none uses 999.
     */
    public enum emCheckVMType {

        type_DeviceInfo("type_DeviceInfo", "檢查特定系統參數是否有包含特殊字元", 0),
        type_pipes("type_pipes", "檢查特定目錄的檔案", 1),
        type_EmuDriverFile("type_EmuDriverFile", "檢測驅動文件內容否有包含特殊字元", 2),
        type_EmuDriver("type_EmuDriver", "檢測系統參數內容否有包含特殊字元", 3),
        type_EmuCPU("type_EmuCPU", "檢測CPU", 4),
        type_EmulatorPackages("type_EmulatorPackages", "檢測EmulatorPackages", 6),
        type_EmuOpenGL("type_EmuOpenGL", "OpenGL Renderer/Vendor 檢查", 7),
        type_EmuCPUInfo("type_EmuCPUInfo", "CPUInfo 結構檢查", 8),
        type_EmuPropertyConsistencyRisk("type_EmuPropertyConsistencyRisk", "Property 一致性檢查", 9),
        type_EmuSensorMotion("type_EmuSensorMotion", "感測器「動態」檢查", 10),
        none("none", "#####", 999);

        private int iIndex;
        private String sCode;
        private String sDesc;

        emCheckVMType(String code, String desc, int index) {
            setCode(code);
            setDesc(desc);
            setIndex(index);
        }

        public String getCode() {
            return sCode;
        }

        public void setCode(String sCode) {
            this.sCode = sCode;
        }

        public String getDesc() {
            return sDesc;
        }

        public void setDesc(String sDesc) {
            this.sDesc = sDesc;
        }

        public int getIndex() {
            return iIndex;
        }

        public void setIndex(int index) {
            this.iIndex = index;
        }
    }

    /**
     * Each constant captures its Build field once, when the enum is first initialized, together
     * with a match mode, a label for the log and the patterns that checkDeviceInfo tests. A Build
     * field can be null, and checkDeviceInfo skips that entry.
     */
    public enum emDeviceInfo {
        Build_BRAND(android.os.Build.BRAND, emCheckType.startWith, "BRAND", new String[] { "generic" }),
        Build_DEVICE(android.os.Build.DEVICE, emCheckType.startWith, "DEVICE", new String[] { "generic" }),
        Build_FINGERPRINT(android.os.Build.FINGERPRINT, emCheckType.contains, "FINGERPRINT", new String[] { "generic", "unknown" }),
        Build_HARDWARE(android.os.Build.HARDWARE, emCheckType.contains, "HARDWARE", new String[] { "goldfish", "ranchu" }),
        Build_MODEL(android.os.Build.MODEL, emCheckType.contains, "MODEL", new String[] { "google_sdk", "Emulator", "Android SDK built for x86" }),
        Build_MANUFACTURER(android.os.Build.MANUFACTURER, emCheckType.contains, "MANUFACTURER", new String[] { "Genymotion" }),
        Build_PRODUCT(android.os.Build.PRODUCT, emCheckType.contains, "PRODUCT", new String[] { "sdk_google", "google_sdk", "sdk", "sdk_x86", "vbox86p", "emulator", "simulator" });

        private String sSourceString;
        private emCheckType checkType;
        private String sDesc;
        private String[] checkString;

        emDeviceInfo(String sourceString, emCheckType ischeckType, String desc, String[] checkitem) {
            setSourceString(sourceString);
            setCheckType(ischeckType);
            setDesc(desc);
            setCheckString(checkitem);
        }

        public String getSourceString() {
            return sSourceString;
        }

        public void setSourceString(String sourceString) {
            this.sSourceString = sourceString;
        }

        public emCheckType getCheckType() {
            return checkType;
        }

        public void setCheckType(emCheckType checkType) {
            this.checkType = checkType;
        }

        public String getDesc() {
            return sDesc;
        }

        public void setDesc(String desc) {
            this.sDesc = desc;
        }

        public String[] getCheckString() {
            return checkString;
        }

        public void setCheckString(String[] checkString) {
            this.checkString = checkString;
        }
    }

    //====================================================================================================================
    // =========  showLog 方法
    public void showLog(String msg, TextView msgView) {
        // Does nothing while context is null. Otherwise it posts a task to the main thread that
        // appends the message, prefixed with ■■, to msgView, else to the shared logView, else
        // sends it to TraceUtility. The view is touched only inside the posted task, so callers
        // may log from any thread; runOnUiThread runs the task at once when already on the main
        // thread.
        if (this.context != null) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (msgView != null) {
                        String logMsg = msgView.getText().toString() + "\n■■" + msg + "\n";
                        msgView.setText(logMsg);
                    } else {
                        if (DeviceInfoUtility.logView != null) {
                            String logMsg = DeviceInfoUtility.logView.getText().toString() + "\n■■" + msg + "\n";
                            DeviceInfoUtility.logView.setText(logMsg);
                        } else {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "showLog.msg=" + msg);
                        }
                    }
                }
            };

            if (this.context instanceof Activity) {                            // 在主線程更新UI
                ((Activity) this.context).runOnUiThread(runnable);
            } else {                                                        // 在主線程更新UI
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(runnable);
            }
        }
    }

    // 回傳代碼：0 正常、1 ROOT、2 VM、3 ROOT+VM、4 時間異常；未檢測時為空字串
    public String checkDevice(boolean db, TextView logView) {
        // Runs the root probe and the emulator scoring only when db is true; otherwise the result
        // stays the empty string and the warning view is hidden. Codes take priority in the order
        // root plus emulator (3), root (1), emulator (2), then time (4), so a time problem shows
        // only on a device that passed both other checks. The logView parameter, not the shared
        // field, receives the warning text and visibility, and it is changed directly here, so the
        // call must come from the main thread. All probes run synchronously, including child
        // processes and file reads.
        String result = "";
        int parent_detectResult = 0;    // 1. root, 2. vm, 3. root+vm, 4. time
        String msgChk = "";
        if (db) {
            boolean blnDeviceRooted = DeviceInfoUtility.isDeviceRooted();                        // 1. 檢測是否 ROOT
            // Runs every weighted emulator probe and the real-hardware score; see
            // isEmulatorByRiskScore.
            boolean blnEmulator = isEmulatorByRiskScore();
            if (blnDeviceRooted && blnEmulator) {
                result = "3";
                msgChk = "!!";
                parent_detectResult = 3;
            } else {
                if (blnDeviceRooted) {
                    result = "1";
                    parent_detectResult = 1;
                } else {
                    if (blnEmulator) {
                        result = "2";
                        msgChk = "!";
                        parent_detectResult = 2;
                    } else {
                        // timeSuspicious comes from the last time check on this instance;
                        // checkTimeIntegrity or applyTimeCheckResult must run before this call for
                        // it to count.
                        if (timeSuspicious) {
                            result = "4";
                            msgChk = " [TIME]";
                            parent_detectResult = 4;
                        } else {
                            result = "0";
                            parent_detectResult = 0;
                        }
                    }
                }
            }
        }
        String printmsg = "\n===== checkDevice.Start";
        printmsg += "\n===== checkDevice.Start";
        printmsg += "\n ●模擬器判斷結果 = " + msgChk;

        //---- 檢查結束，統一回傳
        if (logView != null) {
            // msgChk marks the kind of problem and is appended to the warning string: "!!" for
            // root plus emulator, "!" for emulator, " [TIME]" for time, and nothing for root
            // alone.
            if (parent_detectResult != 0) {    // 若異常，就要高亮顯示
                logView.setText(context.getResources().getString(R.string.atd_emulator_error) + msgChk);
                logView.setVisibility(View.VISIBLE);
            } else {
                logView.setVisibility(View.GONE);
            }
        }
        printmsg += "\n===== checkDevice.END";
        showLog(printmsg, null);

        return result;
    }

    // region Risk Check

    private static final long SERVER_TIME_DIFF_THRESHOLD_MINUTES = 5L;
    /**
     * Both thresholds are in minutes and are compared strictly: a difference of exactly 5 minutes
     * (300,000 ms) is not flagged, while 300,001 ms is.
     */
    private static final long CLOCK_DRIFT_THRESHOLD_MINUTES = 5L;

    /**
     * Starts an asynchronous sampling run with the default settings and returns at once; results
     * arrive through the listener on the main thread.
     */
    public void collectSensorMotion(MotionSampler.SampleListener listener) {
        motionSampler.collectDefaultSamples(context, listener);
    }

    /**
     * Grades a stored round history, for example one rebuilt with RoundStat.fromJsonArray, with
     * the same rules as a live run. This runs synchronously and returns a HistoryResult.
     */
    public MotionSampler.HistoryResult evaluateSensorMotionHistory(List<MotionSampler.RoundStat> roundHistory) {
        return motionSampler.evaluateSensorMotionRiskFromHistory(roundHistory);
    }

    /**
     * Rebuilds a result and a baseline from their JSON forms and grades them. An empty or
     * malformed result string becomes a default result. An empty or malformed baseline becomes
     * null, which yields an unchecked, non-suspicious outcome and clears timeSuspicious.
     */
    public TimeSecurityChecker.TimeCheckOutcome checkTimeFromJson(String resultJson, String baselineJson) {
        TimeSecurityChecker.TimeCheckResult result = TimeSecurityChecker.TimeCheckResult.convStringToItem(resultJson);
        TimeSecurityChecker.TimeBaseline baseline = TimeSecurityChecker.baselineFromJson(baselineJson);
        return applyTimeCheckResult(result, baseline);
    }

    /**
     * Overwrites timeSuspicious with the outcome, so a later clean outcome clears an earlier flag.
     * evaluateAgainstBaseline always returns an object, so the flag is always updated here.
     */
    public TimeSecurityChecker.TimeCheckOutcome applyTimeCheckResult(TimeSecurityChecker.TimeCheckResult result, TimeSecurityChecker.TimeBaseline baseline) {
        TimeSecurityChecker.TimeCheckOutcome outcome = TimeSecurityChecker.evaluateAgainstBaseline(result, baseline);
        if (outcome != null) {
            timeSuspicious = outcome.suspicious;
        }
        return outcome;
    }

    /**
     * Without a baseline, one is created from the same server text at this moment. Its wall and
     * boot clocks then match the current ones and drift comes out near zero, so only the server
     * comparison can flag. The result's suspicious flag is copied into timeSuspicious. Drift
     * detection needs a baseline kept from an earlier call, for example through baselineToJson and
     * baselineFromJson.
     */
    public TimeSecurityChecker.TimeCheckResult checkTimeIntegrity(String serverTimeText, TimeSecurityChecker.TimeBaseline baseline) {
        if (baseline == null) {
            baseline = TimeSecurityChecker.createBaseline(serverTimeText);
            showLog("checkTimeIntegrity.baseline is null, create new baseline.", null);
        }
        TimeSecurityChecker.TimeCheckResult result = TimeSecurityChecker.checkTime(serverTimeText, baseline);
        if (result != null) {
            timeSuspicious = result.suspicious;
        }
        return result;
    }

    public TimeSecurityChecker.TimeBaseline createTimeBaseline(String serverTimeText) {
        return TimeSecurityChecker.createBaseline(serverTimeText);
    }

    /**
     * Adds a weight for each probe that fires: CPU text passScore, driver paths 4, system
     * properties 4, known packages 3, driver file 3, Build fields 2. Every probe runs regardless
     * of earlier hits. With passScore 5 and the threshold of 5 used by isEmulatorByRiskScore, a
     * CPU hit alone gives 5 and flags, paths plus Build fields give 6 and flag, and properties
     * alone give 4 and do not.
     */
    public int evaluateEmulatorRiskScore(int passScore) {
        int score = 0;

        if (checkIsNotRealPhone()) {
            score += passScore;
        }
        if (checkPipes()) {
            score += 4;
        }
        if (checkEmuDriverProperties()) {
            score += 4;
        }
        if (checkKnownEmulatorPackages()) {
            score += 3;
        }
        if (checkEmuDriverFile()) {
            score += 3;
        }
        if (checkDeviceInfo()) {
            score += 2;
        }

        showLog("evaluateEmulatorRiskScore.score=" + score, null);
        return score;
    }

    // 依真機硬體特徵計分 (0 ~ 10)，分數越高越像真機
    public int evaluateRealDeviceConfidenceScore(Context context) {
        // Uses the context parameter, not the field; null returns 0, which isEmulatorByRiskScore
        // treats as an emulator. Points go to features a phone usually reports: touchscreen 2,
        // camera 1, accelerometer 1, compass 1, gyroscope or accelerometer 1, readable battery 1,
        // Build fields without emulator markers 1, an ARM ABI 1, and a screen category 1, for a
        // largest sum of 10. Example: a device with everything except compass and gyroscope scores
        // 2+1+1+0+1+1+1+1+1 = 9. An exception keeps the points counted before it.
        StringBuilder printmsg = new StringBuilder("\n===== evaluateRealDeviceConfidenceScore.Start");
        int finalScore = 0;
        int score = 0;
        try {
            if (context == null) {
                showLog("evaluateRealDeviceConfidenceScore.context=null", null);
                return 0;
            }
            PackageManager pm = context.getPackageManager();
            boolean hasTouch = pm.hasSystemFeature("android.hardware.touchscreen");
            boolean hasCamera = pm.hasSystemFeature("android.hardware.camera.any");
            boolean hasAccel = pm.hasSystemFeature("android.hardware.sensor.accelerometer");
            boolean hasCompass = pm.hasSystemFeature("android.hardware.sensor.compass");
            boolean hasGyro = pm.hasSystemFeature("android.hardware.sensor.gyroscope");
            score = hasTouch ? 2 : 0;
            if (hasCamera) {
                score++;
            }
            if (hasAccel) {
                score++;
            }
            if (hasCompass) {
                score++;
            }
            // An accelerometer alone earns both this point and the one above, so a gyroscope adds
            // nothing when an accelerometer is present.
            if (hasGyro || hasAccel) {
                score++;
            }
            printmsg.append("\n ●hasTouch=").append(hasTouch);
            printmsg.append("\n ●hasCamera=").append(hasCamera);
            printmsg.append("\n ●hasAccel=").append(hasAccel);
            printmsg.append("\n ●hasCompass=").append(hasCompass);
            printmsg.append("\n ●hasGyro=").append(hasGyro);

            // Registering a null receiver for the sticky battery broadcast returns the last
            // battery intent without subscribing to later ones. Readability needs level of at
            // least 0, scale above 0 and status above 0, where -1 is the default for a missing
            // extra.
            Intent batteryIntent = context.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
            boolean batteryReadable = false;
            if (batteryIntent != null) {
                int level = batteryIntent.getIntExtra("level", -1);
                int scale = batteryIntent.getIntExtra("scale", -1);
                int status = batteryIntent.getIntExtra("status", -1);
                batteryReadable = level >= 0 && scale > 0 && status > 0;
                printmsg.append("\n ●battery.level=").append(level);
                printmsg.append(", scale=").append(scale);
                printmsg.append(", status=").append(status);
            }
            if (batteryReadable) {
                score++;
            }
            printmsg.append("\n ●batteryReadable=").append(batteryReadable);

            String fingerprint = toLowerSafe(Build.FINGERPRINT);
            String model = toLowerSafe(Build.MODEL);
            String hardware = toLowerSafe(Build.HARDWARE);
            String product = toLowerSafe(Build.PRODUCT);
            // Any one of these substrings counts the build as emulated and withholds the point.
            // The fields pass through toLowerSafe, so a null field becomes empty and matches
            // nothing.
            boolean looksEmuBuild = fingerprint.contains("generic") || fingerprint.contains("unknown")
                    || model.contains("emulator") || model.contains("sdk_gphone")
                    || hardware.contains("goldfish") || hardware.contains("ranchu")
                    || product.contains("sdk") || product.contains("emulator");
            if (!looksEmuBuild) {
                score++;
            }
            printmsg.append("\n ●looksEmuBuild=").append(looksEmuBuild);

            boolean hasArmAbi = false;
            try {
                // Stops at the first ABI containing arm64 or armeabi; an exception while reading
                // the list leaves hasArmAbi false.
                String[] abis = Build.SUPPORTED_ABIS;
                if (abis != null) {
                    for (String abi : abis) {
                        String lowerAbi = toLowerSafe(abi);
                        if (lowerAbi.contains("arm64") || lowerAbi.contains("armeabi")) {
                            hasArmAbi = true;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
            }
            if (hasArmAbi) {
                score++;
            }
            printmsg.append("\n ●hasArmAbi=").append(hasArmAbi);

            String deviceAttr = getScreenSizeCategory(context);
            if ("A".equals(deviceAttr) || "B".equals(deviceAttr)) {
                score++;
            }
            printmsg.append("\n ●deviceAttr=").append(deviceAttr);
        } catch (Exception e) {
            printmsg.append("\n ●error=").append(e.getMessage());
        }

        if (score >= 0) {
            finalScore = score;
        }
        if (finalScore > 10) {
            finalScore = 10;
        }
        printmsg.append("\n ●finalScore=").append(finalScore).append("\n===== evaluateRealDeviceConfidenceScore.End");
        showLog(printmsg.toString(), null);
        return finalScore;
    }

    /**
     * Flags an emulator when the weighted probe score reaches 5 or when the real-hardware score is
     * 5 or less; both scores are always computed. Example: risk 3 with real score 8 gives false,
     * while risk 3 with real score 5 gives true.
     */
    private boolean isEmulatorByRiskScore() {
        int riskScore = evaluateEmulatorRiskScore(5);
        int realDeviceScore = evaluateRealDeviceConfidenceScore(context);
        boolean byRiskScore = riskScore >= 5;
        boolean byRealDeviceScore = realDeviceScore <= 5;    // 真機特徵不足也視為模擬器
        showLog("isEmulatorByRiskScore.result=" + byRiskScore + " [riskScore=" + riskScore + ", threshold=5]； result2=" + byRealDeviceScore
                + " [riskScore2=" + realDeviceScore + "]", null);
        return byRiskScore || byRealDeviceScore;
    }

    /**
     * Null-tolerant lowercasing used by the Build-field and ABI checks.
     */
    private String toLowerSafe(String text) {
        if (text == null) {
            return "";
        }
        return text.toLowerCase();
    }

    /**
     * Collects accelerometer readings in timed rounds on a worker thread, condenses each round
     * into a RoundStat, and grades the list of rounds into a HistoryResult that says whether the
     * motion looked too static. Its statistics are logged through the owning DeviceInfoUtility.
     */
    public static class MotionSampler {

        /**
         * Per-round statistics. Unique counts use readings quantized to thousandths, and every
         * ratio divides by sampleCount. The unique-value and coverage fields stay 0 for rounds
         * with fewer than two samples.
         */
        public static class RoundStat {
            public int sampleCount;
            public int changedCount;
            public float maxDelta;
            public float avgDelta;

            public int uniqueSampleCount;
            public float uniqueSampleRatio;
            public float top3CoverageRatio;

            public int xUniqueCount;
            public int yUniqueCount;
            public int zUniqueCount;
            public float xUniqueRatio;
            public float yUniqueRatio;
            public float zUniqueRatio;

            /**
             * Writes the 13 fields of each non-null stat as one JSON object, in list order. Null
             * or empty input, or any JSON error, gives "[]". Float fields are stored as JSON
             * numbers, which fromJsonArray reads back through optDouble.
             */
            public static String toJsonArray(List<RoundStat> stats) {
                if (stats == null || stats.isEmpty()) {
                    return "[]";
                }

                try {
                    JSONArray arr = new JSONArray();
                    for (RoundStat stat : stats) {
                        if (stat == null) continue;

                        JSONObject obj = new JSONObject();
                        obj.put("sampleCount", stat.sampleCount);
                        obj.put("changedCount", stat.changedCount);
                        obj.put("maxDelta", stat.maxDelta);
                        obj.put("avgDelta", stat.avgDelta);
                        obj.put("uniqueSampleCount", stat.uniqueSampleCount);
                        obj.put("uniqueSampleRatio", stat.uniqueSampleRatio);
                        obj.put("top3CoverageRatio", stat.top3CoverageRatio);
                        obj.put("xUniqueCount", stat.xUniqueCount);
                        obj.put("yUniqueCount", stat.yUniqueCount);
                        obj.put("zUniqueCount", stat.zUniqueCount);
                        obj.put("xUniqueRatio", stat.xUniqueRatio);
                        obj.put("yUniqueRatio", stat.yUniqueRatio);
                        obj.put("zUniqueRatio", stat.zUniqueRatio);
                        arr.put(obj);
                    }

                    return arr.toString();
                } catch (Exception e) {
                    return "[]";
                }
            }

            /**
             * Builds stats from a JSON array, skipping entries that are not objects and defaulting
             * each missing field to 0. Null, blank or unparsable text yields an empty list.
             */
            public static List<RoundStat> fromJsonArray(String jsonText) {
                List<RoundStat> result = new ArrayList<>();
                if (jsonText == null || jsonText.trim().isEmpty()) {
                    return result;
                }

                try {
                    JSONArray arr = new JSONArray(jsonText);

                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject obj = arr.optJSONObject(i);
                        if (obj == null) continue;

                        RoundStat stat = new RoundStat();
                        stat.sampleCount = obj.optInt("sampleCount",  0);
                        stat.changedCount = obj.optInt("changedCount", 0);
                        stat.maxDelta = (float) obj.optDouble("maxDelta", 0d);
                        stat.avgDelta = (float) obj.optDouble("avgDelta", 0d);

                        stat.uniqueSampleCount = obj.optInt("uniqueSampleCount", 0);
                        stat.uniqueSampleRatio = (float) obj.optDouble("uniqueSampleRatio", 0d);
                        stat.top3CoverageRatio = (float) obj.optDouble("top3CoverageRatio", 0d);

                        stat.xUniqueCount = obj.optInt("xUniqueCount", 0);
                        stat.yUniqueCount = obj.optInt("yUniqueCount", 0);
                        stat.zUniqueCount = obj.optInt("zUniqueCount", 0);

                        stat.xUniqueRatio = (float) obj.optDouble("xUniqueRatio", 0d);
                        stat.yUniqueRatio = (float) obj.optDouble("yUniqueRatio", 0d);
                        stat.zUniqueRatio = (float) obj.optDouble("zUniqueRatio", 0d);

                        result.add(stat);
                    }
                } catch (Exception e) {
                    result.clear();
                }
                return result;
            }

            @Override
            public String toString() {
                return String.format(Locale.US,
                        "sampleCount:[%d], changedCount:[%d], maxDelta:[%.6f], avgDelta:[%.6f], uniqueSampleCount:[%d], uniqueSampleRatio:[%.4f], top3CoverageRatio:[%.4f]",
                        sampleCount, changedCount, maxDelta, avgDelta, uniqueSampleCount, uniqueSampleRatio, top3CoverageRatio);
            }
        }

        /**
         * Both callbacks are posted to the main looper: onRoundReady for each completed round with
         * a 1-based index, then onHistoryReady at the end, including after an early failure with
         * an empty or partial list.
         */
        public interface SampleListener {
            void onRoundReady(RoundStat roundStat, int roundIndex, int totalRounds);
            void onHistoryReady(List<RoundStat> roundHistory, HistoryResult historyResult);
        }

        /**
         * Inner, non-static class, so each instance belongs to a MotionSampler instance.
         * vmRiskFinal carries the verdict, and the averages cover valid rounds only.
         */
        public class HistoryResult {
            public int traceSize;
            public int validRounds;
            public int totalChangedCount;
            public int riskRounds;
            public float avgChangedCount;
            public float avgMaxDelta;
            public float avgAvgDelta;
            public boolean vmRiskFinal;

            @Override
            public String toString() {
                return String.format(Locale.US,
                        "traceSize:[%d], validRounds:[%d], totalChangedCount:[%d], riskRounds:[%d], " +
                        "avgChangedCount:[%.4f], avgMaxDelta:[%.6f], avgAvgDelta:[%.6f], vmRiskFinal:[%s]",
                        traceSize, validRounds, totalChangedCount, riskRounds,
                        avgChangedCount, avgMaxDelta, avgAvgDelta, String.valueOf(vmRiskFinal));
            }
        }

        /**
         * Receives the log output of the statistics steps; when null, that output is dropped.
         */
        private final DeviceInfoUtility owner;

        public MotionSampler(DeviceInfoUtility owner) {
            this.owner = owner;
        }

        //--------------------------------------------
        // 感應器採集
        //--------------------------------------------
        public void collectMotionSamples(final Context context, int rounds, long perRoundDurationMs, long intervalMs, final SampleListener listener) {
            // Spawns a one-thread executor per call and runs the whole session on it: register a
            // listener at game rate, then for each round clear the buffer, wait the round time,
            // copy the buffer, build a RoundStat and post it, pausing between rounds. A missing
            // context, SensorManager or accelerometer, or any Throwable, ends the run with
            // vmRiskFinal true and whatever rounds had finished. The finally step unregisters the
            // listener and shuts the executor down on every path.
            final ExecutorService executor = Executors.newSingleThreadExecutor();
            final Handler mainHandler = new Handler(Looper.getMainLooper());

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    final List<RoundStat> stats = new ArrayList<>();
                    HistoryResult historyResult = new HistoryResult();
                    SensorManager sensorManager = null;
                    SensorEventListener sensorListener = null;
                    // Guards samples, which the sensor callback appends to while this worker
                    // clears and copies it.
                    final Object lock = new Object();
                    final List<float[]> samples = new ArrayList<>();

                    try {
                        if (context == null) {
                            historyResult.vmRiskFinal = true;
                            dispatchResult(mainHandler, listener, stats, historyResult);
                            return;
                        }

                        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
                        if (sensorManager == null) {
                            historyResult.vmRiskFinal = true;
                            dispatchResult(mainHandler, listener, stats, historyResult);
                            return;
                        }

                        Sensor accelSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                        if (accelSensor == null) {
                            historyResult.vmRiskFinal = true;
                            dispatchResult(mainHandler, listener, stats, historyResult);
                            return;
                        }

                        // Inputs are clamped to at least 1 round, at least 120 ms per round and a
                        // non-negative gap; for example, rounds 0 with duration 50 become 1 round
                        // of 120 ms.
                        int safeRounds = Math.max(1, rounds);
                        long safeDuration = Math.max(120L, perRoundDurationMs);
                        long safeInterval = Math.max(0L, intervalMs);

                        sensorListener = new SensorEventListener() {
                            @Override
                            public void onSensorChanged(SensorEvent event) {
                                // Events with fewer than three values are dropped, so each stored
                                // sample always holds x, y and z.
                                if (event == null || event.values == null || event.values.length < 3) {
                                    return;
                                }

                                synchronized (lock) {
                                    samples.add(new float[] { event.values[0], event.values[1], event.values[2] });
                                }
                            }

                            @Override
                            public void onAccuracyChanged(Sensor sensor, int accuracy) {
                            }
                        };

                        // Registered once for all rounds at SENSOR_DELAY_GAME and removed only in
                        // finally, so events keep arriving during the gaps and are discarded by
                        // the next round's clear.
                        sensorManager.registerListener(sensorListener, accelSensor, SensorManager.SENSOR_DELAY_GAME);

                        for (int i = 0; i < safeRounds; i++) {
                            synchronized (lock) {
                                samples.clear();
                            }

                            long start = SystemClock.elapsedRealtime();
                            // Polls the boot clock in 10 ms sleeps, so an interrupt only cuts one
                            // nap short and the round still lasts at least safeDuration.
                            while (SystemClock.elapsedRealtime() - start < safeDuration) {
                                try {
                                    Thread.sleep(10L);
                                } catch (InterruptedException ignored) {
                                }
                            }

                            List<float[]> snapshot;
                            synchronized (lock) {
                                // Copies under the lock, so buildRoundStat works on a fixed list
                                // while new events keep arriving.
                                snapshot = new ArrayList<>(samples);
                            }

                            RoundStat roundStat = buildRoundStat(snapshot);
                            stats.add(roundStat);
                            dispatchRound(mainHandler, listener, roundStat, i + 1, safeRounds);

                            // No pause follows the last round, so the default run takes about 5 ×
                            // 350 + 4 × 120 = 2,230 ms plus processing.
                            if (i < safeRounds - 1 && safeInterval > 0) {
                                try {
                                    Thread.sleep(safeInterval);
                                } catch (InterruptedException ignored) {
                                }
                            }
                        }

                        // Grades the finished rounds with the same rules that
                        // evaluateSensorMotionHistory applies to stored histories.
                        HistoryResult evaluatedResult = evaluateSensorMotionRiskFromHistory(stats);
                        dispatchResult(mainHandler, listener, stats, evaluatedResult);
                    } catch (Throwable t) {
                        // A failure mid-run still reports the rounds already gathered, with the
                        // verdict forced to risky.
                        historyResult.vmRiskFinal = true;
                        dispatchResult(mainHandler, listener, stats, historyResult);
                    } finally {
                        if (sensorManager != null && sensorListener != null) {
                            try {
                                sensorManager.unregisterListener(sensorListener);
                            } catch (Throwable ignored2) {
                            }
                        }
                        executor.shutdown();
                    }
                }
            });
        }

        public void collectDefaultSamples(Context context, SampleListener listener) {
            // 預設採集 5 回合，每回合 350ms，回合間間隔 120ms
            collectMotionSamples(context, 5, 350L, 120L, listener);
        }

        //--------------------------------------------
        // 歷史評估
        //--------------------------------------------
        private HistoryResult evaluateSensorMotionRiskFromHistory(List<RoundStat> roundHistory) {
            // Skips rounds with fewer than two samples, sums changes and deltas over the rest, and
            // counts risk rounds. A round is risky when it shows almost no movement on five
            // measures at once (under 2 changes, max delta under 0.08, mean delta under 0.015, at
            // most 20% unique samples, top three samples covering at least 95%), or when it has 8
            // or more samples with at most 2 distinct values on every axis. Null or empty input,
            // or no valid rounds, returns vmRiskFinal true.
            HistoryResult result = new HistoryResult();
            result.traceSize = roundHistory == null ? 0 : roundHistory.size();

            if (roundHistory == null || roundHistory.isEmpty()) {
                result.totalChangedCount = 0;
                result.riskRounds = 0;
                result.avgChangedCount = 0f;
                result.avgMaxDelta = 0f;
                result.avgAvgDelta = 0f;
                result.vmRiskFinal = true;
                return result;
            }

            String printmsg = "\n===== evaluateSensorMotionRiskFromHistory.Start";

            int validRounds = 0;
            int totalChanged = 0;
            int riskRounds = 0;
            float totalMaxDelta = 0f;
            float totalAvgDelta = 0f;

            for (RoundStat round : roundHistory) {
                printmsg += "\n ●History.RoundStat = " + round.toString();
                // Such rounds cannot show motion and are left out of every total and of
                // validRounds, though traceSize still counts them.
                if (round.sampleCount < 2) {
                    continue;
                }

                validRounds++;
                totalChanged += round.changedCount;
                totalMaxDelta += round.maxDelta;
                totalAvgDelta += round.avgDelta;

                boolean lowAxisVariety =
                        round.sampleCount >= 8 &&
                                round.xUniqueCount <= 2 &&
                                round.yUniqueCount <= 2 &&
                                round.zUniqueCount <= 2;

                printmsg += "\n ●History.lowAxisVariety = " + lowAxisVariety +
                        " [xUniqueCount=" + round.xUniqueCount +
                        ", yUniqueCount=" + round.yUniqueCount +
                        ", zUniqueCount=" + round.zUniqueCount + "]";
                if ((round.changedCount < 2 && round.maxDelta < 0.08f && round.avgDelta < 0.015f && round.uniqueSampleRatio <= 0.2f && round.top3CoverageRatio >= 0.95f) || lowAxisVariety) {
                    riskRounds++;
                }
            }

            if (validRounds == 0) {
                result.totalChangedCount = 0;
                result.riskRounds = 0;
                result.avgChangedCount = 0f;
                result.avgMaxDelta = 0f;
                result.avgAvgDelta = 0f;
                result.vmRiskFinal = true;
                return result;
            }

            result.validRounds = validRounds;
            result.totalChangedCount = totalChanged;
            result.riskRounds = riskRounds;
            result.avgChangedCount = (validRounds == 0) ? 0f : totalChanged * 1f / validRounds;
            result.avgMaxDelta = (validRounds == 0) ? 0f : totalMaxDelta / validRounds;
            result.avgAvgDelta = (validRounds == 0) ? 0f : totalAvgDelta / validRounds;

            // The verdict is risky when valid rounds fall short of max(2, half the rounds rounded
            // down), or when risky rounds reach 70% of valid rounds rounded up. Example: 5 rounds
            // need 2 valid; with 5 valid, 4 risky rounds flag (ceil of 3.5 is 4) and 3 do not.
            boolean notEnoughValidHistory = validRounds < Math.max(2, result.traceSize / 2);
            boolean mostlyNoMotion = validRounds > 0 && riskRounds >= Math.ceil(validRounds * 0.7f);
            result.vmRiskFinal = notEnoughValidHistory || mostlyNoMotion;

            printmsg += "\n ●History.riskRounds = " + result.riskRounds;
            printmsg += "\n ●History.notEnoughData = " + notEnoughValidHistory;
            printmsg += "\n ●History.mostlyNoMotion = " + mostlyNoMotion;
            printmsg += "\n ■■History.SensorMotionHistoryResult = \n" + result.toString();
            printmsg += "\n===== evaluateSensorMotionRiskFromHistory.END";

            logMessage(printmsg);
            return result;
        }

        //--------------------------------------------
        // 每一回合統計
        //--------------------------------------------
        private RoundStat buildRoundStat(List<float[]> samples) {
            // Condenses one round. Each reading is quantized by truncating x, y and z times 1000
            // to int, so 9.8067 becomes 9806 and values within the same thousandth share a bucket.
            // Consecutive readings are compared by Euclidean distance, and a step counts as change
            // only when strictly above 0.01; a move of (0.006, 0.008, 0) is exactly 0.01 and does
            // not count. Fewer than two samples returns only sampleCount, with everything else
            // zero.
            RoundStat stat = new RoundStat();
            stat.sampleCount = (samples == null) ? 0 : samples.size();

            if (samples == null || samples.size() < 2) {
                stat.changedCount = 0;
                stat.maxDelta = 0f;
                stat.avgDelta = 0f;
                return stat;
            }

            Map<String, Integer> sampleFreq = new HashMap<>();  // 每一次 X, Y, Z 出現的次數
            Set<Integer> xUnique = new HashSet<>();         // X軸有幾種不同值
            Set<Integer> yUnique = new HashSet<>();
            Set<Integer> zUnique = new HashSet<>();

            if (!samples.isEmpty()) {
                // The loop below starts at the second sample, so the first one is entered into the
                // frequency map and the axis sets here.
                float[] sample = samples.get(0);

                String key = ((int) (sample[0] * 1000f)) + "_" + ((int) (sample[1] * 1000f)) + "_" + ((int) (sample[2] * 1000f));    // 當前 X, Y, Z 樣本的組合鍵
                Integer count = sampleFreq.get(key);
                sampleFreq.put(key, (count == null) ? 1 : (count + 1));

                int qx = (int) (sample[0] * 1000f);
                int qy = (int) (sample[1] * 1000f);
                int qz = (int) (sample[2] * 1000f);
                xUnique.add(qx);
                yUnique.add(qy);
                zUnique.add(qz);
            }

            int changed = 0;
            float maxDelta = 0f;
            float deltaSum = 0f;

            String printmsg = "\n===== buildRoundStat.Start";
            // 從第2個元素開始，跟前一個元素比較，若 X, Y, Z 的變化量 (歐氏距離) 超過 0.01，則視為有運動，changed+1
            for (int i = 1; i < samples.size(); i++) {
                float[] prev = samples.get(i - 1);
                float[] now = samples.get(i);

                int qx = (int) (now[0] * 1000f);
                int qy = (int) (now[1] * 1000f);
                int qz = (int) (now[2] * 1000f);
                xUnique.add(qx);
                yUnique.add(qy);
                zUnique.add(qz);

                float dx = now[0] - prev[0];
                float dy = now[1] - prev[1];
                float dz = now[2] - prev[2];
                printmsg += "\n ● dx = " + dx;
                printmsg += "\n ● dy = " + dy;
                printmsg += "\n ● dz = " + dz;
                float delta = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
                printmsg += "\n ●● delta = " + delta;
                if (delta > 0.01f) {
                    changed++;
                }

                if (delta > maxDelta) {
                    maxDelta = delta;
                }
                deltaSum += delta;

                String key = ((int) (now[0] * 1000f)) + "_" + ((int) (now[1] * 1000f)) + "_" + ((int) (now[2] * 1000f));
                Integer count = sampleFreq.get(key);
                sampleFreq.put(key, (count == null) ? 1 : (count + 1));
            }
            printmsg += "\n ● changed = " + changed;

            stat.changedCount = changed;
            stat.maxDelta = maxDelta;
            // Divides by the number of steps, not samples; at least one step exists because fewer
            // than two samples returned early.
            stat.avgDelta = deltaSum / (samples.size() - 1);

            stat.uniqueSampleCount = sampleFreq.size(); // 有幾個不同的 X, Y, Z 組合
            stat.uniqueSampleRatio = (stat.sampleCount <= 0) ? 0f : stat.uniqueSampleCount * 1f / stat.sampleCount;

            // Frequencies are sorted in descending order and the three largest are summed.
            // Example: 10 samples in buckets of 6, 2, 1 and 1 give uniqueSampleCount 4,
            // uniqueSampleRatio 0.4 and top3CoverageRatio 9/10 = 0.9.
            List<Integer> freqList = new ArrayList<>(sampleFreq.values()); // length = uniqueSampleCount
            Collections.sort(freqList, Collections.reverseOrder()); // 由大到小排序

            int top3CoverageCount = 0;
            for (int i = 0; i < freqList.size() && i < 3; i++) {
                top3CoverageCount += freqList.get(i);
            }

            stat.top3CoverageRatio = (stat.sampleCount <= 0) ? 0f : top3CoverageCount * 1f / stat.sampleCount;

            printmsg += "\n ● uniqueSampleCount = " + stat.uniqueSampleCount;
            printmsg += "\n ● uniqueSampleRatio = " + stat.uniqueSampleRatio;
            printmsg += "\n ● top3CoverageRatio = " + stat.top3CoverageRatio;

            stat.xUniqueCount = xUnique.size();
            stat.yUniqueCount = yUnique.size();
            stat.zUniqueCount = zUnique.size();

            stat.xUniqueRatio = (stat.sampleCount <= 0) ? 0f : stat.xUniqueCount * 1f / stat.sampleCount;
            stat.yUniqueRatio = (stat.sampleCount <= 0) ? 0f : stat.yUniqueCount * 1f / stat.sampleCount;
            stat.zUniqueRatio = (stat.sampleCount <= 0) ? 0f : stat.zUniqueCount * 1f / stat.sampleCount;

            printmsg += "\n ● xUniqueCount = " + stat.xUniqueCount + ", xUniqueRatio = " + stat.xUniqueRatio;
            printmsg += "\n ● yUniqueCount = " + stat.yUniqueCount + ", yUniqueRatio = " + stat.yUniqueRatio;
            printmsg += "\n ● zUniqueCount = " + stat.zUniqueCount + ", zUniqueRatio = " + stat.zUniqueRatio;
            printmsg += "\n===== buildRoundStat.End";
            logMessage(printmsg);
            return stat;
        }

        /**
         * Posts one round to the listener on the handler's thread; without a listener nothing is
         * posted, while sampling still runs.
         */
        private void dispatchRound(Handler handler, final SampleListener listener, final RoundStat roundStat, final int roundIndex, final int totalRounds) {
            if (listener == null) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onRoundReady(roundStat, roundIndex, totalRounds);
                }
            });
        }

        /**
         * Posts the final list and verdict. The list is the worker's own list, passed without a
         * copy after the worker stops adding to it.
         */
        private void dispatchResult(Handler handler, final SampleListener listener, final List<RoundStat> rounds, final HistoryResult result) {
            if (listener == null) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onHistoryReady(rounds, result);
                }
            });
        }

        /**
         * Routes text to the owner's showLog, which drops it when the owner has no context.
         */
        private void logMessage(String message) {
            if (owner != null) {
                owner.showLog(message, null);
            }
        }
    }

    /**
     * Static helpers that record a baseline pairing server time, wall clock and boot clock, then
     * judge later readings against it. Two signals are used: the distance between the device wall
     * clock and a server timestamp, and drift, where the wall clock advanced by a different amount
     * than the boot clock since the baseline.
     */
    public static class TimeSecurityChecker {

        /**
         * serverUtcMs is 0 when the server text failed to parse. The two base readings are taken
         * together, so comparing their later advances shows changes to the wall clock.
         */
        public static class TimeBaseline {
            public long serverUtcMs;
            public long baseWallTimeMs;
            public long baseElapsedMs;
        }

        /**
         * Serializable and also convertible to JSON. The fields default to zero, false and an
         * empty reason, so a failed parse still yields a usable object.
         */
        public static class TimeCheckResult implements Serializable {
            public long serverDeltaMs = 0;
            public long driftDeltaMs = 0;
            public boolean suspicious = false;
            public String reason = "";
            /**
             * Boot-clock time of the check; evaluateAgainstBaseline uses it to accept a result
             * when the baseline's boot time is ahead of the current one.
             */
            public long checkAtElapsedMs = 0;

            /**
             * Returns the empty string for null input or a JSON error; a null reason is written as
             * an empty string.
             */
            public static String convItemToString(TimeCheckResult itemData) {
                if (itemData == null) return "";
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("serverDeltaMs", itemData.serverDeltaMs);
                    obj.put("driftDeltaMs", itemData.driftDeltaMs);
                    obj.put("suspicious", itemData.suspicious);
                    obj.put("reason", itemData.reason == null ? "" : itemData.reason);
                    obj.put("checkAtElapsedMs", itemData.checkAtElapsedMs);
                    return obj.toString();
                } catch (Exception e) {
                    return "";
                }
            }

            /**
             * Blank or unparsable input returns the default object, with suspicious false.
             */
            public static TimeCheckResult convStringToItem(String jsonText) {
                TimeCheckResult itemData = new TimeCheckResult();
                if (jsonText == null || jsonText.trim().isEmpty()) {
                    return itemData;
                }
                try {
                    JSONObject obj = new JSONObject(jsonText);
                    itemData.serverDeltaMs = obj.optLong("serverDeltaMs", 0);
                    itemData.driftDeltaMs = obj.optLong("driftDeltaMs", 0);
                    itemData.suspicious = obj.optBoolean("suspicious", false);
                    itemData.reason = obj.optString("reason", "");
                    itemData.checkAtElapsedMs = obj.optLong("checkAtElapsedMs", 0);
                } catch (Exception ignored) {
                }
                return itemData;
            }
        }

        /**
         * riskType is 0 for none, 1 for server delta, 2 for drift and 3 for both. checked is true
         * only when the server delta was actually judged. deltaMinutes holds the flagged gap in
         * whole minutes, the larger one when both are flagged.
         */
        public static class TimeCheckOutcome {
            public boolean suspicious;
            public long deltaMinutes;
            public int riskType;
            public String reason;
            public boolean checked;
        }

        public static long getServerThresholdMinutes() {
            return SERVER_TIME_DIFF_THRESHOLD_MINUTES;
        }

        public static long getDriftThresholdMinutes() {
            return CLOCK_DRIFT_THRESHOLD_MINUTES;
        }

        /**
         * Reads the wall and boot clocks now; server text that does not parse stores 0 rather than
         * failing.
         */
        public static TimeBaseline createBaseline(String serverTime) {
            TimeBaseline baseline = new TimeBaseline();
            try {
                baseline.serverUtcMs = parseServerTime(serverTime);
            } catch (Exception e) {
                baseline.serverUtcMs = 0;
            }
            baseline.baseWallTimeMs = System.currentTimeMillis();
            baseline.baseElapsedMs = SystemClock.elapsedRealtime();
            return baseline;
        }

        /**
         * Returns the empty string for null or a JSON error; baselineFromJson reads back the same
         * three keys.
         */
        public static String baselineToJson(TimeBaseline baseline) {
            if (baseline == null) return "";
            try {
                JSONObject obj = new JSONObject();
                obj.put("serverUtcMs", baseline.serverUtcMs);
                obj.put("baseWallTimeMs", baseline.baseWallTimeMs);
                obj.put("baseElapsedMs", baseline.baseElapsedMs);
                return obj.toString();
            } catch (Exception e) {
                return "";
            }
        }

        /**
         * Returns null for blank or unparsable text; missing keys default to 0.
         */
        public static TimeBaseline baselineFromJson(String jsonText) {
            if (jsonText == null || jsonText.trim().isEmpty()) {
                return null;
            }
            try {
                JSONObject obj = new JSONObject(jsonText);
                TimeBaseline baseline = new TimeBaseline();
                baseline.serverUtcMs = obj.optLong("serverUtcMs", 0);
                baseline.baseWallTimeMs = obj.optLong("baseWallTimeMs", 0);
                baseline.baseElapsedMs = obj.optLong("baseElapsedMs", 0);
                return baseline;
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Needs a baseline; without one, or with unparsable server text, it returns a
         * non-suspicious result with a reason code. Otherwise serverDeltaMs is now minus server
         * time, positive when the device runs ahead, and driftDeltaMs is the wall-clock advance
         * minus the boot-clock advance since the baseline. Each is flagged when its absolute value
         * exceeds 5 minutes.
         */
        public static TimeCheckResult checkTime(String serverTime, TimeBaseline lastBaseline) {
            TimeCheckResult result = new TimeCheckResult();
            if (lastBaseline == null) {
                result.suspicious = false;
                result.reason = "baselineNull;";
                return result;
            }

            long serverTs;
            try {
                serverTs = parseServerTime(serverTime);
            } catch (Exception e) {
                result.suspicious = false;
                result.reason = "invalidServerTimeFormat;";
                return result;
            }

            long nowWallMs = System.currentTimeMillis();
            long nowElapsedMs = SystemClock.elapsedRealtime();
            result.checkAtElapsedMs = nowElapsedMs;

            result.serverDeltaMs = nowWallMs - serverTs;
            long elapsedDeltaMs = nowElapsedMs - lastBaseline.baseElapsedMs;
            long wallDeltaMs = nowWallMs - lastBaseline.baseWallTimeMs;
            // Example: 10 minutes after the baseline the boot clock advanced 600,000 ms, but the
            // wall clock advanced 1,020,000 ms because it was set 7 minutes forward. Drift is
            // 420,000 ms, above 300,000, so the reason is clockDrift.
            result.driftDeltaMs = wallDeltaMs - elapsedDeltaMs;

            boolean serverAbnormal = Math.abs(result.serverDeltaMs) > getServerThresholdMinutes() * 60 * 1000;
            boolean driftAbnormal = Math.abs(result.driftDeltaMs) > getDriftThresholdMinutes() * 60 * 1000;

            result.suspicious = serverAbnormal || driftAbnormal;

            // Each reason ends in a semicolon so that reasons can be joined; the clean case is
            // "ok" without one.
            if (serverAbnormal && driftAbnormal) {
                result.reason = "serverDelta;clockDrift;";
            } else if (serverAbnormal) {
                result.reason = "serverDelta;";
            } else if (driftAbnormal) {
                result.reason = "clockDrift;";
            } else {
                result.reason = "ok";
            }

            return result;
        }

        /**
         * Starts from a clean, unchecked outcome and returns it unchanged when either input is
         * missing. The server delta stored in the result is judged only when the baseline's boot
         * time is not ahead of now, or when the result's own check time is plausible. Drift is
         * recomputed from the baseline against the current clocks every time. Server plus drift
         * takes priority over server alone, then drift alone.
         */
        public static TimeCheckOutcome evaluateAgainstBaseline(TimeCheckResult result, TimeBaseline baseline) {
            TimeCheckOutcome out = new TimeCheckOutcome();
            out.suspicious = false;
            out.deltaMinutes = 0;
            out.riskType = 0;
            out.reason = "ok";
            out.checked = false;

            if (baseline == null || result == null) {
                return out;
            }

            long nowElapsedMs = SystemClock.elapsedRealtime();
            boolean validBaseline = nowElapsedMs >= baseline.baseElapsedMs;
            if (!validBaseline) {
                // baseline is from an earlier boot: rely on the result's own check time instead.
                validBaseline = result.checkAtElapsedMs > 0 && result.checkAtElapsedMs <= nowElapsedMs;
            }

            boolean serverRisk = false;
            long serverDelta = 0;
            if (validBaseline) {
                out.checked = true;
                // Uses the delta captured when the result was produced, not a fresh reading; for
                // example, 450,000 ms becomes 7 minutes.
                serverDelta = toDeltaMinutes(result.serverDeltaMs);
                serverRisk = serverDelta > 0;
            }

            long driftDelta = computeDriftMinutes(baseline);
            boolean driftRisk = driftDelta > 0;

            if (serverRisk && driftRisk) {
                out.suspicious = true;
                out.riskType = 3;
                // Reports the larger of the two gaps; for example, 7 and 12 minutes give 12.
                out.deltaMinutes = Math.max(serverDelta, driftDelta);
                out.reason = "serverDelta;clockDrift;";
                return out;
            }
            if (serverRisk) {
                out.suspicious = true;
                out.riskType = 1;
                out.deltaMinutes = serverDelta;
                out.reason = "serverDelta;";
                return out;
            }
            if (driftRisk) {
                out.suspicious = true;
                out.riskType = 2;
                out.deltaMinutes = driftDelta;
                out.reason = "clockDrift;";
                return out;
            }

            out.suspicious = false;
            out.riskType = 0;
            out.deltaMinutes = 0;
            out.reason = "ok";
            return out;
        }

        /**
         * Returns whole minutes of drift when it exceeds the threshold, else 0. A current boot
         * clock below the baseline's also gives 0, as happens after a reboot because the boot
         * clock restarts from zero.
         */
        private static long computeDriftMinutes(TimeBaseline baseline) {
            if (baseline == null) {
                return 0;
            }

            long nowWallMs = System.currentTimeMillis();
            long nowElapsedMs = SystemClock.elapsedRealtime();
            if (nowElapsedMs < baseline.baseElapsedMs) {
                return 0;
            }
            long wallDeltaMs = nowWallMs - baseline.baseWallTimeMs;
            long elapsedDeltaMs = nowElapsedMs - baseline.baseElapsedMs;
            long driftDeltaMs = wallDeltaMs - elapsedDeltaMs;
            return Math.abs(driftDeltaMs) > (getDriftThresholdMinutes() * 60 * 1000) ? (Math.abs(driftDeltaMs) / (60 * 1000)) : 0;
        }

        /**
         * Example: 450,000 ms gives 7 through integer division, while 280,000 ms is under the
         * 300,000 ms threshold and gives 0; the sign is dropped either way.
         */
        private static long toDeltaMinutes(long deltaMs) {
            return Math.abs(deltaMs) > (getServerThresholdMinutes() * 60 * 1000) ? (Math.abs(deltaMs) / (60 * 1000)) : 0;
        }

        /**
         * Strict parse of yyyy-MM-dd HH:mm:ss as UTC with the US locale. With leniency off,
         * out-of-range fields such as a 13th month throw ParseException instead of rolling over. A
         * new formatter is built on each call, so concurrent callers never share one.
         */
        private static long parseServerTime(String serverTime) throws ParseException {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            sdf.setLenient(false);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = sdf.parse(serverTime);
            if (date == null) {
                throw new IllegalArgumentException("parse result is null");
            }
            return date.getTime();
        }
    }
    // endregion
}
