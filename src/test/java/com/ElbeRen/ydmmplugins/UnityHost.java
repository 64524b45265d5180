/*
 * Runs a script of calls against one plug-in activity. It plays the game's side by invoking the
 * activity's public methods by name, and WeChat's side by installing the app and answering its
 * last request. Each line is stripped of its # comment, echoed and run, then followed by a print
 * of the intents the app started and any new dialog. A failing line is printed as an error and the
 * script goes on. A "start" line must come first, since every other command except "wechat
 * install" uses the controller it sets.
 */
package com.elberen.ydmmplugins;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Unity's stand-in: does Unity's part (and the WeChat app's) for a plug-in, under Robolectric,
 * from the file of calls named by the system property "calls" (see README). Its name keeps it out
 * of a plain test run: mvn -q test -Dtest=UnityHost -Dcalls=examples/ydmm.calls
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    /**
     * This is null until a "start" line. A command that needs it before then fails with a
     * NullPointerException, which is printed as an error.
     */
    private ActivityController<? extends Activity> controller;
    /**
     * The newest started intent that carried extras; "wechat reply" answers it.
     */
    private Intent lastRequest;
    /**
     * Stops the same dialog from being printed after every later line, since the shadow keeps
     * returning the latest one.
     */
    private AlertDialog lastDialog;

    /** WeChat, with a launch activity, is installed on the device. */
    public static void installWeChat() {
        ComponentName main = new ComponentName("com.tencent.mm", "com.tencent.mm.Main");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The activity plus a MAIN/LAUNCHER filter make getPackageInfo find the package and
        // getLaunchIntentForPackage return an intent. These are the two checks the WXAPIFactory
        // stub makes.
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /** WeChat's answer to a request it was handed. */
    public static Intent replyTo(Intent request, int errCode) {
        // Carries over type and transaction so the reply matches its request. The WXAPIFactory
        // stub turns these extras and errCode into a BaseResp.
        return new Intent().putExtra("errCode", errCode)
                .putExtra("type", request.getIntExtra("type", 0))
                .putExtra("transaction", request.getStringExtra("transaction"));
    }

    @Test
    public void run() throws Exception {
        // Sends every log tag (billing, Unity, analytics) to standard output, between the echoed
        // lines.
        ShadowLog.stream = System.out;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")),
                StandardCharsets.UTF_8)) {
            // Everything from the first # is dropped, so no argument can contain a #.
            line = line.replaceFirst("#.*", "").trim();
            if (line.isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            try {
                call(line);
            } catch (InvocationTargetException e) {
                System.out.println("error: " + e.getCause());
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
            // This runs after errors too, so intents started before a failure still show.
            showWhatCameBack();
        }
    }

    private void call(String line) throws Exception {
        // Words are split on whitespace, so no argument can contain a space.
        String[] words = line.split("\\s+");
        if (words[0].equals("start")) {
            // Builds and sets up (create, start, resume) the named Activity subclass, replacing
            // any earlier one.
            controller = Robolectric.buildActivity(
                    Class.forName(words[1]).asSubclass(Activity.class)).setup();
        } else if (line.equals("pause")) {
            controller.pause();
        } else if (line.equals("resume")) {
            controller.resume();
        } else if (line.equals("wechat install")) {
            installWeChat();
        } else if (words[0].equals("wechat") && words[1].equals("reply")) {
            if (lastRequest == null) {
                throw new IllegalStateException("WeChat got no request");
            }
            // For example, "wechat reply 0" delivers replyTo(lastRequest, 0) to the activity as a
            // new intent.
            controller.newIntent(replyTo(lastRequest, Integer.parseInt(words[2])));
        } else {
            callMethod(words);
        }
    }

    private void callMethod(String[] words) throws Exception {
        Activity activity = controller.get();
        for (Method method : activity.getClass().getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            // Calls the first public method, inherited and static ones included, with that name
            // and argument count. getMethods has no set order, so which of two overloads with
            // equal counts runs is not fixed.
            if (method.getName().equals(words[0]) && types.length == words.length - 1) {
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    args[i] = parse(types[i], words[i + 1]);
                }
                Object target = Modifier.isStatic(method.getModifiers()) ? null : activity;
                Object result = method.invoke(target, args);
                if (method.getReturnType() != void.class) {
                    System.out.println("-> " + result);
                }
                return;
            }
        }
        throw new NoSuchMethodException(words[0] + " with " + (words.length - 1) + " arguments");
    }

    /**
     * Int and boolean words are parsed; any word but "true", in any case, gives false. A HashMap
     * is read from comma-joined key=value pairs, each split at its first = only; for example,
     * "level=3,mode=a" gives {level=3, mode=a}. Any other type gets the word itself, and the two
     * characters "" stand for an empty string.
     */
    private static Object parse(Class<?> type, String word) {
        if (type == int.class) {
            return Integer.parseInt(word);
        } else if (type == boolean.class) {
            return Boolean.parseBoolean(word);
        } else if (type == HashMap.class) {
            HashMap<String, String> map = new HashMap<String, String>();
            for (String pair : word.split(",")) {
                String[] keyValue = pair.split("=", 2);
                map.put(keyValue[0], keyValue[1]);
            }
            return map;
        }
        return word.equals("\"\"") ? "" : word;
    }

    /** The intents that the app started since the last call, oldest first. */
    public static LinkedList<Intent> started() {
        LinkedList<Intent> started = new LinkedList<Intent>();
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity())
                != null) {
            started.addFirst(next); // Robolectric hands the newest first
        }
        return started;
    }

    private void showWhatCameBack() {
        for (Intent intent : started()) {
            StringBuilder text = new StringBuilder("started: ").append(intent.getAction())
                    .append(' ').append(intent.getPackage() != null ? intent.getPackage()
                            : intent.getComponent().flattenToShortString());
            Bundle extras = intent.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    Object value = extras.get(key);
                    // Byte arrays, such as image and thumbnail data, print as their length.
                    text.append(", ").append(key).append('=').append(value instanceof byte[]
                            ? ((byte[]) value).length + " bytes" : value);
                }
                lastRequest = intent;
            }
            System.out.println(text);
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog != lastDialog) {
            lastDialog = dialog;
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + ": "
                    + shadowOf(dialog).getMessage());
        }
    }
}
