package com.apptimize;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {
    static final String[] sStrings;

    static {
        final String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", ""
        };
        final String[] k = new String[46];
        for (int n = 0; n < encoded.length; n++) {
            k[n] = decode(encoded[n]);
        }
        sStrings = k;
        DEBUG_TAG = DeviceInfo.class.getSimpleName();
        EXPECTED_SIGNATURE_PARTS = new HashSet<>(Arrays.asList(DeviceInfo.sStrings[44], DeviceInfo.sStrings[43], DeviceInfo.sStrings[45]));
        DeviceInfo.sDebugBuildCache = null;
        DeviceInfo.sBuildSerial = null;
    }

    // XORs every character with a repeating five-value key.
    private static String decode(final String clear) {
        final char[] charArray = clear.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            char c2;
            switch (i % 5) {
                case 0: {
                    c2 = 'y';
                    break;
                }
                case 1: {
                    c2 = 'X';
                    break;
                }
                case 2: {
                    c2 = ')';
                    break;
                }
                case 3: {
                    c2 = '\u0002';
                    break;
                }
                default: {
                    c2 = ' ';
                    break;
                }
            }
            charArray[i] = (char)(charArray[i] ^ c2);
        }
        return new String(charArray).intern();
    }
    
    public static String loadStoredString(final Context context, final AppContext appContext) {
        final Context applicationContext = context.getApplicationContext();
        final AtomicReference<String> atomicReference = new AtomicReference<String>(null);
        try {
            atomicReference.set(PreferenceStore.getInstance().getString(applicationContext, DeviceInfo.sStrings[17], null));
            if (atomicReference.get() == null) {
                PreferenceStore.getInstance().edit(applicationContext, new StringLoadCallback(atomicReference));
            }
            return atomicReference.get();
        }
        catch (RuntimeException ex) {
            throw ex;
        }
    }
    
    public static boolean isMainThread() {
        try {
            return Looper.getMainLooper() == Looper.myLooper();
        }
        catch (RuntimeException ex) {
            throw ex;
        }
    }
    
    public static synchronized boolean isDebuggable(final Context context, final AppContext appContext) {
        try {
            if (DeviceInfo.sDebugBuildCache == null) {
                DeviceInfo.sDebugBuildCache = verifySignature(context, appContext);
            }
            return DeviceInfo.sDebugBuildCache;
        }
        catch (RuntimeException ex) {
            throw ex;
        }
    }
    
    private static boolean verifySignature(final Context context, final AppContext appContext) {
        final boolean stopEarly = Apptimize.stopEarly;
        if ((0x2 & context.getApplicationInfo().flags) != 0x0) {
            return true;
        }
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 64);
        }
        catch (PackageManager.NameNotFoundException ex) {
            Log2.error(DeviceInfo.DEBUG_TAG, DeviceInfo.sStrings[3], ex);
            return false;
        }
        final CertificateFactory instance;
        try {
            instance = CertificateFactory.getInstance(DeviceInfo.sStrings[0]);
        }
        catch (CertificateException ex) {
            Log2.error(DeviceInfo.DEBUG_TAG, DeviceInfo.sStrings[2], ex);
            return false;
        }
        final Signature[] signatures = packageInfo.signatures;
        int i = 0;
        while (i < signatures.length) {
            try {
                final X509Certificate x509Certificate = (X509Certificate)instance.generateCertificate(new ByteArrayInputStream(signatures[i].toByteArray()));
                if (new HashSet<>(Arrays.asList(x509Certificate.getSubjectX500Principal().getName().split(""))).containsAll(DeviceInfo.EXPECTED_SIGNATURE_PARTS)) {
                    return true;
                }
                // Debuggable builds report certificates that do not match
                if ((packageInfo.applicationInfo.flags & 0x2) != 0x0 && appContext != null) {
                    appContext.getErrorReporter().report(ErrorCode.DEBUG_CERTIFICATE, new CertificateInfo(x509Certificate));
                }
            }
            catch (CertificateException ex2) {
                Log2.warn(DeviceInfo.DEBUG_TAG, DeviceInfo.sStrings[1], ex2);
            }
            ++i;
            if (stopEarly) {
                return false;
            }
        }
        return false;
    }
    
    public static String getDeviceName(final ApptimizeOptions apptimizeOptions, final String deviceId) {
        try {
            if (apptimizeOptions.getDeviceName() != null) {
                return apptimizeOptions.getDeviceName();
            }
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        return Build.MODEL + " " + deviceId.substring(0, 6);
    }
    
    public static JSONObject buildDeviceInfo(final Context context, final boolean debuggable) {
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(DeviceInfo.sStrings[10], DeviceInfo.sStrings[6]);
            jsonObject.put(DeviceInfo.sStrings[12], DeviceInfo.sStrings[9]);
            jsonObject.put(DeviceInfo.sStrings[8], Build.VERSION.RELEASE);
            jsonObject.put(DeviceInfo.sStrings[7], debuggable);
            jsonObject.put(DeviceInfo.sStrings[11], getAppVersionName(context));
        }
        catch (JSONException ex) {
            throw DeviceInfo.<RuntimeException>sneakyThrow(ex);
        }
        return jsonObject;
    }
    
    public static String getSystemPropertyValue() {
        return System.getProperties().getProperty(DeviceInfo.sStrings[4], DeviceInfo.sStrings[5]);
    }
    
    public static String getBuildSerial(final AppContext appContext) {
        if (DeviceInfo.sBuildSerial != null) {
            return DeviceInfo.sBuildSerial;
        }
        try {
            final String serial = (String)Class.forName(DeviceInfo.sStrings[38]).getMethod(DeviceInfo.sStrings[31], String.class).invoke(null, DeviceInfo.sStrings[37]);
            DeviceInfo.sBuildSerial = serial;
            return serial;
        }
        catch (ClassNotFoundException ex2) {
            Log2.error(DeviceInfo.DEBUG_TAG, DeviceInfo.sStrings[33], ex2);
        }
        catch (NoSuchMethodException ex3) {
            Log2.error(DeviceInfo.DEBUG_TAG, DeviceInfo.sStrings[36], ex3);
        }
        catch (IllegalAccessException ex4) {
            Log2.info(DeviceInfo.DEBUG_TAG, DeviceInfo.sStrings[32], ex4);
        }
        catch (InvocationTargetException ex5) {
            Log2.info(DeviceInfo.DEBUG_TAG, DeviceInfo.sStrings[35], ex5);
        }
        // Fall back to reading the first line of an external command's output
        try {
            final Process process = Runtime.getRuntime().exec(DeviceInfo.sStrings[34]);
            final String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
            process.destroy();
            DeviceInfo.sBuildSerial = line;
            return line;
        }
        catch (IOException | IllegalArgumentException ex) {
            Log2.info(DeviceInfo.DEBUG_TAG, DeviceInfo.sStrings[39], ex);
            appContext.getErrorReporter().report(ErrorCode.SYSTEM_PROPERTY_UNAVAILABLE);
            final String value = getSystemPropertyValue();
            DeviceInfo.sBuildSerial = value;
            return value;
        }
    }
    
    public static boolean isRooted(final AppContext appContext) {
        final String buildSerial = getBuildSerial(appContext);
        try {
            if (!buildSerial.startsWith(DeviceInfo.sStrings[16])) {
                return false;
            }
            if (buildSerial.equals(DeviceInfo.sStrings[15])) {
                return false;
            }
            return !isEmulator(appContext);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
    }
    
    public static boolean isEmulator(final AppContext appContext) {
        final String buildSerial = getBuildSerial(appContext);
        try {
            return buildSerial.equals(DeviceInfo.sStrings[13]) || buildSerial.startsWith(DeviceInfo.sStrings[14]);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
    }
    
    public static boolean hasSuffixMarker(final AppContext appContext) {
        return getBuildSerial(appContext).endsWith(DeviceInfo.sStrings[20]);
    }
    
    public static boolean isSpecialBuild(final AppContext appContext) {
        return getBuildSerial(appContext).equals(DeviceInfo.sStrings[41]);
    }
    
    public static DeviceState createDeviceState(final Context context) {
        final DeviceState deviceState = new DeviceState();
        deviceState.value = "";
        try {
            if (Build.VERSION.SDK_INT >= 14) {
                return DeviceStateFactory.populate(context, deviceState);
            }
            return deviceState;
        }
        catch (RuntimeException ex) {
            throw ex;
        }
    }
    
    public static boolean verifyLicense(final Context context, final String s, final DeviceState deviceState, final ApiClient apiClient, final AppContext appContext) {
        if (PreferenceStore.getInstance().getBoolean(context, DeviceInfo.sStrings[22], false)) {
            Log2.info(DeviceInfo.DEBUG_TAG, DeviceInfo.sStrings[23]);
            return true;
        }
        final String value = deviceState.value;
        if (value.length() < 12 || !s.endsWith(value.substring(0, 12))) {
            return false;
        }
        final AtomicBoolean atomicBoolean = new AtomicBoolean(false);
        final Future<?> submit = ExecutorHolder.executor.submit(new VerificationTask(value, apiClient, context, appContext, atomicBoolean));
        try {
            submit.get();
        }
        catch (InterruptedException ex2) {
            Thread.currentThread().interrupt();
            throw new RuntimeException(ex2);
        }
        catch (ExecutionException ex3) {
            throw new RuntimeException(ex3);
        }
        if (atomicBoolean.get()) {
            PreferenceStore.getInstance().putBoolean(context, DeviceInfo.sStrings[22], true);
            return true;
        }
        Log2.info(DeviceInfo.DEBUG_TAG, DeviceInfo.sStrings[21] + value);
        return false;
    }
    
    public static boolean isMainProcess(final Context context) {
        try {
            final PackageManager packageManager = context.getPackageManager();
            final String packageName = context.getPackageName();
            return packageManager.getPackageInfo(packageName, 0).applicationInfo.processName.equals(getCurrentProcessName(context));
        }
        catch (PackageManager.NameNotFoundException ex) {
            Log2.verbose(DeviceInfo.DEBUG_TAG, DeviceInfo.sStrings[40]);
            return false;
        }
    }
    
    public static boolean hasForeignActivity(final Context context) {
        final boolean stopEarly = Apptimize.stopEarly;
        try {
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 1);
            if (packageInfo.activities == null) {
                return false;
            }
            for (final ActivityInfo activityInfo : packageInfo.activities) {
                if (!packageInfo.applicationInfo.processName.equals(activityInfo.processName)) {
                    return true;
                }
                if (stopEarly) {
                    return false;
                }
            }
            return false;
        }
        catch (PackageManager.NameNotFoundException ex) {
            Log2.verbose(DeviceInfo.DEBUG_TAG, DeviceInfo.sStrings[42]);
            return true;
        }
    }
    
    public static String getCurrentProcessName(final Context context) {
        final boolean stopEarly = Apptimize.stopEarly;
        final List<ActivityManager.RunningAppProcessInfo> list = context.getSystemService(ActivityManager.class).getRunningAppProcesses();
        if (list == null) {
            Log2.debug(DeviceInfo.DEBUG_TAG, DeviceInfo.sStrings[30]);
            return "";
        }
        for (final ActivityManager.RunningAppProcessInfo processInfo : list) {
            if (processInfo.pid == android.os.Process.myPid()) {
                return processInfo.processName;
            }
            if (stopEarly) {
                break;
            }
        }
        Log2.debug(DeviceInfo.DEBUG_TAG, DeviceInfo.sStrings[28]);
        return "";
    }
    
    public static String getServiceProcessName(final Context context, String serviceName) {
        final boolean stopEarly = Apptimize.stopEarly;
        try {
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 4);
            if (packageInfo != null && packageInfo.services != null) {
                for (final ServiceInfo serviceInfo : packageInfo.services) {
                    if (serviceInfo.name != null && serviceInfo.name.equals(serviceName)) {
                        return serviceInfo.processName;
                    }
                    if (stopEarly) {
                        break;
                    }
                }
            }
            Log2.debug(DeviceInfo.DEBUG_TAG, DeviceInfo.sStrings[27] + serviceName + DeviceInfo.sStrings[26]);
            return "";
        }
        catch (PackageManager.NameNotFoundException e) {
            Log2.verbose(DeviceInfo.DEBUG_TAG, DeviceInfo.sStrings[25]);
            return "";
        }
    }
    
    public static String getAppVersionName(final Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException ex) {
            Log2.info(DeviceInfo.DEBUG_TAG, DeviceInfo.sStrings[18], ex);
            return DeviceInfo.sStrings[19];
        }
    }
    
    public static String getDeviceManufacturerModel() {
        String manufacturer = Build.MANUFACTURER;
        if (Character.isLowerCase(manufacturer.charAt(0))) {
            manufacturer = Character.toUpperCase(manufacturer.charAt(0)) + manufacturer.substring(1);
        }
        return new StringBuilder().append(manufacturer).append(" ").append(Build.MODEL).toString();
    }
    
    public static String platform() {
        return DeviceInfo.sStrings[6];
    }

    public static String platformVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSdkVersionString() {
        return Integer.toString(Build.VERSION.SDK_INT);
    }
    
    public static boolean isActivityExplicitlyEnabled(final Activity activity) {
        try {
            if (activity != null) {
                try {
                    if (activity.getClass().isAnnotationPresent(ApptimizeExplicitlyEnabled.class)) {
                        return true;
                    }
                    return false;
                }
                catch (RuntimeException ex) {
                    throw ex;
                }
            }
            return false;
        }
        catch (RuntimeException ex2) {
            throw ex2;
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
    
    private static final Set<String> EXPECTED_SIGNATURE_PARTS;
    public static final String DEBUG_TAG;
    private static String sBuildSerial;
    private static Boolean sDebugBuildCache;
}
