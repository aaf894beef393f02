/*
 * Static helpers for device checks, the biometric prompt and the stored lock flag.
 * isDeviceCompromised scans root and emulator file paths, root-manager packages and build
 * properties, and it stops at the first hit. showBiometricPrompt fills the BiometricViewModel with
 * an executor, a LockAuthCallback and the prompt info, reuses or adds the BiometricFragment, and
 * then shows the screen lock or the prompt. The outcome reaches ActivityCallbacks.applyLockResult.
 */
package app.wallet.web;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.biometric.BiometricContext;
import androidx.biometric.BiometricFragment;
import androidx.biometric.BiometricViewModel;
import androidx.biometric.PromptInfo;
import androidx.biometric.ShowPromptTask;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import biometrics.AuthenticatorUtil;
import com.wikixchange.app.R;
import compat.ContextHelper;
import concurrent.HandlerExecutor;
import support.CompatProvider;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.concurrent.Executor;

public abstract class SecurityHelper {

    public static final String[] EMULATOR_PATHS = {
        "/dev/socket/qemud", "/dev/qemu_pipe", "/dev/goldfish_pipe",
        "/sys/qemu_trace", "/system/bin/qemu-props", "/system/bin/qemud",
        "/system/bin/genymotion-vbox-sf", "/system/bin/nox-prop",
        "/system/bin/nox-vbox-sf", "/system/lib/libnoxspeedup.so",
        "/system/bin/bstk", "/system/bin/bstshutdown", "/system/xbin/bstk",
        "/data/.bluestacks.prop", "/system/bin/ldinit", "/system/bin/ldmountsf",
        "/system/lib/libldutils.so", "/system/bin/nemuVM-prop",
        "/system/lib/libnemuVMprop.so", "/system/bin/microvirt-prop",
        "/system/lib/libmicrovirt.so"
    };

    public static final String[] SU_PATHS = {
        "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su",
        "/su/bin/su", "/su/xbin/su", "/data/local/su", "/data/local/bin/su",
        "/data/local/xbin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su",
        "/vendor/bin/su", "/debug_ramdisk/su", "/system/xbin/daemonsu"
    };

    public static final String[] MAGISK_PATHS = {
        "/sbin/.magisk", "/cache/.disable_magisk", "/dev/.magisk.unblock",
        "/system/app/Superuser.apk"
    };

    public static final String[] ROOT_APP_PACKAGES = {
        "com.topjohnwu.magisk", "io.github.vvb2060.magisk",
        "io.github.huskydg.magisk", "me.weishu.kernelsu",
        "me.bmax.apatch", "eu.chainfire.supersu",
        "com.noshufou.android.su", "com.koushikdutta.superuser",
        "com.thirdparty.superuser", "com.kingroot.kinguser",
        "com.kingo.root"
    };

    /**
     * Whether the device is rooted or an emulator: a listed file exists, a listed root manager is
     * installed, or the build says emulator.
     */
    public static boolean isDeviceCompromised(Context ctx) {
        // Files are checked before the package and build lookups, and any single existing path
        // returns true at once.
        for (String[] paths : new String[][] {SU_PATHS, MAGISK_PATHS, EMULATOR_PATHS}) {
            for (String path : paths) {
                if (new File(path).exists()) return true;
            }
        }
        // getPackageInfo throws NameNotFoundException for a missing package, so reaching the
        // return means the package was found.
        for (String pkg : ROOT_APP_PACKAGES) {
            try {
                ctx.getPackageManager().getPackageInfo(pkg, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        // Build fields may be null, so they pass through toLowerOrEmpty before the substring
        // checks.
        String fingerprint = toLowerOrEmpty(Build.FINGERPRINT);
        String model = toLowerOrEmpty(Build.MODEL);
        String hardware = toLowerOrEmpty(Build.HARDWARE);
        // A failed property lookup yields an empty string, which never equals "1".
        return "1".equals(getSystemProperty("ro.kernel.qemu"))
                || fingerprint.startsWith("generic") || fingerprint.contains("emulator")
                || model.contains("emulator") || model.contains("android sdk built for")
                || hardware.contains("goldfish") || hardware.contains("ranchu");
    }

    /**
     * Requires a non-empty title. A null fragment manager, saved state or detached fragment makes
     * it log and return without showing anything.
     */
    public static void showBiometricPrompt(FragmentActivity activity,
                                             String title, final ActivityCallbacks callbacks) {
        Executor executor;
        // API 28+ uses the context's main executor, and older versions wrap a Handler on the main
        // looper, so callbacks run on the main thread either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            executor = ContextHelper.getMainExecutor(activity);
        } else {
            final Handler h = new Handler(activity.getMainLooper());
            executor = new HandlerExecutor(h, 0);
        }

        LockAuthCallback authCallback = new LockAuthCallback(callbacks);

        if (executor == null) throw new IllegalArgumentException("Executor must not be null.");
        FragmentManager fm = activity.getSupportFragmentManager();
        // The view model is set up with the executor and LockAuthCallback before the fragment is
        // looked up.
        BiometricViewModel vm = new CompatProvider(activity).get(BiometricViewModel.class);
        vm.executor = executor;
        vm.callback = authCallback;
        String negativeButtonText = activity.getString(R.string.login);
        // By the labels below, API 30+ allows BIOMETRIC_STRONG | DEVICE_CREDENTIAL (32783), and
        // older versions allow BIOMETRIC_WEAK | DEVICE_CREDENTIAL (33023).
        int allowed = Build.VERSION.SDK_INT >= 30
                ? (15 | 32768)
                : (255 | 32768);
        if (TextUtils.isEmpty(title)) {
            throw new IllegalArgumentException("Title must be set and non-empty.");
        }
        // An unsupported combination throws, and the message gives a readable name for the value.
        if (!AuthenticatorUtil.isSupportedCombination(allowed)) {
            throw new IllegalArgumentException("Authenticator combination is unsupported on API "
                    + Build.VERSION.SDK_INT + ": "
                    + (allowed == 15 ? "BIOMETRIC_STRONG"
                    : allowed == 255 ? "BIOMETRIC_WEAK"
                    : allowed == 32768 ? "DEVICE_CREDENTIAL"
                    : allowed == 32783 ? "BIOMETRIC_STRONG | DEVICE_CREDENTIAL"
                    : allowed == 33023 ? "BIOMETRIC_WEAK | DEVICE_CREDENTIAL"
                    : String.valueOf(allowed)));
        }
        boolean dc = allowed != 0 && AuthenticatorUtil.isDeviceCredentialAllowed(allowed);
        if (TextUtils.isEmpty(null) && !dc) {
            throw new IllegalArgumentException("Negative text must be set and non-empty.");
        }
        if (!TextUtils.isEmpty(null) && dc) {
            throw new IllegalArgumentException("Negative text must not be set if device credential authentication is allowed.");
        }
        // The login string is passed as the negative button text.
        PromptInfo info = new PromptInfo(title, allowed, negativeButtonText);

        if (fm == null) {
            Log.e("BiometricPromptCompat", "Unable to start authentication. Client fragment manager was null.");
            return;
        }
        if (fm.isStateSaved()) {
            Log.e("BiometricPromptCompat", "Unable to start authentication. Called after onSaveInstanceState().");
            return;
        }
        // An existing fragment under the library tag is reused. A new one is committed, and
        // executePendingTransactions runs that commit at once so getActivity below sees it
        // attached.
        BiometricFragment frag = (BiometricFragment) fm.findFragmentByTag("androidx.biometric.BiometricFragment");
        if (frag == null) {
            frag = new BiometricFragment();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(0, frag, "androidx.biometric.BiometricFragment");
            ft.setReorderingAllowed(true).commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
        FragmentActivity act = frag.getActivity();
        if (act == null) {
            Log.e("BiometricFragment", "Not launching prompt. Client activity was null.");
            return;
        }
        frag.viewModel.promptInfo = info;
        // Only the biometric-strong-only case before API 30 gets a crypto object.
        boolean useCrypto = Build.VERSION.SDK_INT < 30 && allowed == 15;
        frag.viewModel.cryptoObject = useCrypto ? AuthenticatorUtil.createCryptoObject() : null;
        // Screen-lock button text is set only when the fragment offers the screen lock, and it is
        // cleared otherwise.
        if (frag.offersScreenLock()) {
            frag.viewModel.screenLockButtonText = frag.getString(R.string.log_in);
        } else {
            frag.viewModel.screenLockButtonText = null;
        }

        // If the screen lock is offered and canAuthenticate(255), BIOMETRIC_WEAK by the labels
        // above, returns non-zero, the screen lock opens directly. If a prompt just ended, the new
        // one waits 600 ms, and otherwise it shows at once.
        if (frag.offersScreenLock() && new CompatProvider(new BiometricContext(act, 0)).canAuthenticate(255) != 0) {
            frag.viewModel.confirmingScreenLock = true;
            frag.showScreenLock();
        } else if (frag.viewModel.promptJustEnded) {
            frag.handler.postDelayed(new ShowPromptTask(frag), 600L);
        } else {
            frag.showPrompt();
        }
    }

    /**
     * Writes asked as true along with enabled on every call. apply updates memory at once and
     * writes to disk in the background.
     */
    public static void setLockState(Context ctx, boolean enabled) {
        ctx.getSharedPreferences("app_lock", Context.MODE_PRIVATE)
           .edit()
           .putBoolean("enabled", enabled)
           .putBoolean("asked", true)
           .apply();
    }

    /** Lower-cases the string, or returns an empty string for null. */
    public static String toLowerOrEmpty(String s) {
        // Locale.ROOT keeps lower-casing independent of the device language, so "GENERIC" gives
        // "generic" even under a Turkish locale.
        return s == null ? "" : s.toLowerCase(Locale.ROOT);
    }

    /**
     * Reads the property by reflection on android.os.SystemProperties.get. Any failure, including
     * a missing class or method, returns an empty string.
     */
    public static String getSystemProperty(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method getter = clazz.getMethod("get", String.class);
            Object value = getter.invoke(null, key);
            return value != null ? value.toString() : "";
        } catch (Exception e) {
            return "";
        }
    }

}
