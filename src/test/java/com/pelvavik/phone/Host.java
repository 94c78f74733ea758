package com.pelvavik.phone;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvavik.phone.fragment.GrowFragment;
import com.pelvavik.phone.fragment.HomeFragment;
import com.pelvavik.phone.fragment.MyFragment;
import com.pelvavik.phone.fragment.SafetyFragment;
import com.pelvavik.phone.message.MessageService;
import com.pelvavik.phone.util.ConnectionUtil;
import com.pelvavik.phone.util.PrefsUtil;

import com.squareup.picasso.Picasso;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the Android host's part under Robolectric: starts the activities and services the app
 * asks for, hands results back, runs the main looper, and prints what the screen shows.
 */
public class Host {
    public final Application app = RuntimeEnvironment.getApplication();
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    public final List<Service> services = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private int seenToasts;

    /** Starts the launcher activity the manifest names. */
    public Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(intent, -1);
        settle();
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, int requestCode) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (!stack.isEmpty() && !top().isFinishing()) {
                stack.get(stack.size() - 1).pause().stop();     // covered by the new one, as on a device
            }
            stack.add(Robolectric.buildActivity(cls, intent).setup());
            requestCodes.add(requestCode);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Ends the app: closes its screens, top first, and destroys the services still running. */
    public void close() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            stack.get(i).pause().stop().destroy();
        }
        services.forEach(Service::onDestroy);
    }

    /** Runs the main looper and starts what the app asked for, until nothing more happens. */
    public void settle() {
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            download();
            boolean changed = false;
            Intent service;
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                startService(service);
                changed = true;
            }
            while ((service = shadowOf(app).getNextStoppedService()) != null) {
                changed |= stopService(service);
            }
            ShadowActivity.IntentForResult next;
            while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) {
                if (next.intent.getComponent() != null) {
                    start(next.intent, next.requestCode);
                    changed = true;
                } else {
                    outside.add(next.intent);
                }
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity activity = stack.get(i).get();
                if (activity.isFinishing()) {
                    ActivityController<? extends Activity> gone = stack.remove(i);
                    int requestCode = requestCodes.remove(i);
                    gone.pause().stop().destroy();
                    if (i > 0 && i == stack.size()) {
                        Activity below = stack.get(i - 1).get();
                        if (requestCode >= 0) {
                            shadowOf(below).receiveResult(gone.getIntent(), shadowOf(activity).getResultCode(),
                                    shadowOf(activity).getResultIntent());
                        }
                        stack.get(i - 1).restart().resume();
                    }
                    changed = true;
                }
            }
            if (!changed) {
                return;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        try {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            for (Service running : services) {
                if (running.getClass() == cls) {
                    running.onStartCommand(intent, 0, 0);
                    return;
                }
            }
            services.add(Robolectric.buildService(cls, intent).create().startCommand(0, 0).get());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets background threads work for the given time, on the app's clock too. */
    public void waitFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            settle();
        }
    }

    /** Moves the app's clock on without waiting, running what falls due. */
    public void advance(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        settle();
    }

    /** The top dialog if one shows, else the top activity's window. */
    public View screen() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            android.content.Context owner = dialog.getContext();
            while (owner instanceof android.content.ContextWrapper && !(owner instanceof Activity)) {
                owner = ((android.content.ContextWrapper) owner).getBaseContext();
            }
            if (owner == top() || !(owner instanceof Activity)) {
                return dialog.getWindow().getDecorView();
            }
        }
        return top().getWindow().getDecorView();
    }

    /** The view with this id name or, failing that, with this text; searched on the screen. */
    public View find(String name) {
        View found = find(screen(), name, true);
        return found != null ? found : find(screen(), name, false);
    }

    private View find(View view, String name, boolean byId) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (byId ? name.equals(idName(view)) : view instanceof TextView && (name.contentEquals(((TextView) view).getText())
                || ((TextView) view).getText().length() == 0 && name.equals("(" + ((TextView) view).getHint() + ")"))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), name, byId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void click(String name) {
        View view = find(name);
        if (view == null) {
            throw new IllegalArgumentException("no view " + name + " on the screen");
        }
        if (!view.isEnabled()) {
            System.out.println("(" + name + " is disabled: the tap does nothing)");
            return;
        }
        if (!view.performClick() && !tap(view)) {
            clickInList(view);
        }
        settle();
    }

    public void type(String name, String text) {
        ((EditText) find(name)).setText(text);
        settle();
    }

    public void back() {
        top().onBackPressed();
        settle();
    }

    /** The text of each toast shown since the last call, oldest first. */
    public List<String> newToasts() {
        List<Toast> shown = shadowOf(app).getShownToasts();
        List<String> texts = new ArrayList<>();
        while (seenToasts < shown.size()) {
            Toast toast = shown.get(seenToasts++);
            String text = ReflectionHelpers.getField(shadowOf(toast), "text");
            texts.add(text != null ? text : describe(toast.getView()).trim());
        }
        return texts;
    }

    /** The text of the last toast shown since the last call, or null. */
    public String newToast() {
        List<String> texts = newToasts();
        return texts.isEmpty() ? null : texts.get(texts.size() - 1);
    }

    /** The text of the last toast shown (the app's own toasts in their tv_toast_content), or null. */
    public static String toast() {
        Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        return toast == null ? null : toast.getView() == null ? org.robolectric.shadows.ShadowToast.getTextOfLatestToast()
                : ((TextView) toast.getView().findViewById(R.id.tv_toast_content)).getText().toString();
    }

    static String idName(View view) {
        try {
            return view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** One line per shown view: its class, id name, text, checked state, a seek bar's position, a disabled mark. */
    public static String describe(View root) {
        StringBuilder out = new StringBuilder();
        describe(root, "", out);
        return out.toString();
    }

    private static void describe(View view, String indent, StringBuilder out) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = idName(view);
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        if (view instanceof EditText && text.isEmpty() && ((EditText) view).getHint() != null) {
            text = "(" + ((EditText) view).getHint() + ")";
        }
        boolean group = view instanceof ViewGroup;
        if (!group || id != null) {
            out.append(indent).append(view.getClass().getSimpleName());
            if (id != null) {
                out.append(" #").append(id);
            }
            if (!text.isEmpty()) {
                out.append(" \"").append(text).append('"');
            }
            if (view instanceof Checkable) {
                out.append(((Checkable) view).isChecked() ? " [on]" : " [off]");
            }
            if (view instanceof SeekBar) {
                out.append(" [").append(((SeekBar) view).getProgress()).append('/').append(((SeekBar) view).getMax()).append(']');
            }
            if (view.isSelected() && !(view instanceof TextView)) {
                out.append(" [selected]");
            }
            if (!view.isEnabled()) {
                out.append(" [disabled]");
            }
            out.append('\n');
        }
        if (group) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                describe(g.getChildAt(i), group && id != null ? indent + "  " : indent, out);
            }
        }
    }

    {
        // The device has its SD card in.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
    }

    /** Intents the app started for other apps (no component named), oldest first. */
    public final List<Intent> outside = new ArrayList<>();

    /** Starts this activity as the app would (as a screen's entry does) and settles. */
    public Activity open(Class<? extends Activity> cls) {
        start(new Intent(app, cls), -1);
        settle();
        return top();
    }

    /** Clicks the item at this position of the list or grid with this id name; picks it on a spinner. */
    public void clickItem(String name, int position) {
        AdapterView<?> list = (AdapterView<?>) find(name);
        if (list instanceof Spinner) {
            list.setSelection(position);
        } else {
            list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
        }
        settle();
    }

    /** Drags the seek bar with this name to this progress: the user starts, moves and lets go. */
    public void seek(String name, int progress) {
        SeekBar bar = (SeekBar) find(name);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        ReflectionHelpers.callInstanceMethod(android.widget.ProgressBar.class, bar, "setProgressInternal",
                ClassParameter.from(int.class, progress), ClassParameter.from(boolean.class, true), ClassParameter.from(boolean.class, false));
        listener.onStopTrackingTouch(bar);
        settle();
    }

    /** Long-presses the item at this position of the list or grid with this id name. */
    public void longClickItem(String name, int position) {
        AdapterView<?> list = (AdapterView<?>) find(name);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position - list.getFirstVisiblePosition()),
                position, list.getItemIdAtPosition(position));
        settle();
    }

    /** Lets background threads work until done holds, for at most the given time; says whether it holds. */
    public boolean waitUntil(java.util.function.BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            waitFor(50);
        }
        return done.getAsBoolean();
    }

    /** Lets background threads work until done holds, for at most 15 s; fails unless it holds. */
    public void await(java.util.function.BooleanSupplier done) {
        org.junit.Assert.assertTrue(waitUntil(done, 15000));
    }

    /** A view with no click listener inside a list row clicks the row, as a tap on it would. */
    private static void clickInList(View view) {
        for (View row = view; row.getParent() instanceof View; row = (View) row.getParent()) {
            if (row.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) row.getParent();
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
        }
    }

    /** Starts the activity this intent names, as the app would (on top of the current one). */
    public Activity open(Intent intent) {
        start(intent, -1);
        settle();
        return top();
    }

    /**
     * The device's media: with SDCARD set (a run), that folder is the phone's external storage, so
     * files put there are the phone's; else the tests in this process share one, the first test's,
     * as the app's paths (Constants) keep the first they read, emptied for each; its player plays
     * any file as a one-minute clip.
     */
    private static Path card;

    {
        String sdcard = System.getenv("SDCARD");
        if (sdcard != null) {
            ShadowEnvironment.setExternalStorageDirectory(Paths.get(sdcard).toAbsolutePath());
            ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        } else if (card == null) {
            card = android.os.Environment.getExternalStorageDirectory().toPath();
        } else {
            ShadowEnvironment.setExternalStorageDirectory(card);
            try (java.util.stream.Stream<Path> files = Files.walk(card)) {
                files.sorted(java.util.Comparator.reverseOrder()).filter(f -> !f.equals(card)).forEach(f -> f.toFile().delete());
            } catch (IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /** Destroys the running service this intent names, as the device does on stopService. */
    private boolean stopService(Intent intent) {
        for (Service running : services) {
            if (running.getClass().getName().equals(intent.getComponent().getClassName())) {
                services.remove(running);
                running.onDestroy();
                return true;
            }
        }
        return false;
    }

    /** A view that only listens to touches (a drive pad button) gets a finger down and up. */
    private static boolean tap(View view) {
        if (shadowOf(view).getOnTouchListener() == null) {
            return false;
        }
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            android.view.MotionEvent event = android.view.MotionEvent.obtain(0, 0, action, 1, 1, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        return true;
    }

    /**
     * Each test is a new app on a fresh device, in the one process the tests share: what an
     * earlier test's app left in the app's statics goes. Its message service, if still running,
     * is dropped (its socket closed), so the new app starts its own; the preferences are this
     * app's; no tap was made yet (the device's clock starts near 0 here, not at its boot time);
     * the slider's image loader is this app's (an earlier one's threads may have lost messages);
     * the main screen's tabs are this app's (an earlier one's kept its views' state).
     */
    {
        if (MessageService.isReady()) {
            if (MessageService.getSocket() != null) {
                MessageService.getSocket().closeSocket();
            }
            ReflectionHelpers.setStaticField(MessageService.class, "mInstance", null);
        }
        ReflectionHelpers.setStaticField(PrefsUtil.class, "instance", null);
        PrefsUtil.getInstance(app);
        ReflectionHelpers.setStaticField(ConnectionUtil.class, "lastCall", -10_000L);
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        ReflectionHelpers.setStaticField(HomeFragment.class, "instance", null);
        ReflectionHelpers.setStaticField(SafetyFragment.class, "sInstance", null);
        ReflectionHelpers.setStaticField(GrowFragment.class, "instance", null);
        ReflectionHelpers.setStaticField(MyFragment.class, "instance", null);
    }

    private long downloads;

    /**
     * The phone's download service: each request the app gives DownloadManager is fetched, on a
     * thread of its own, and written to the request's destination; a failed fetch saves nothing.
     */
    private void download() {
        ShadowDownloadManager service = shadowOf((DownloadManager) app.getSystemService(android.content.Context.DOWNLOAD_SERVICE));
        for (; downloads < service.getRequestCount(); downloads++) {
            ShadowDownloadManager.ShadowRequest request = shadowOf(service.getRequest(downloads));
            if (request.getDestination() == null) {
                continue;
            }
            String url = request.getUri().toString();
            Path file = Paths.get(request.getDestination().getPath());
            new Thread(() -> {
                try (InputStream in = new URL(url).openStream()) {
                    Path part = Files.createTempFile("download", ".part");
                    Files.copy(in, part, StandardCopyOption.REPLACE_EXISTING);
                    Files.move(part, file, StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException e) {
                    System.err.println("download of " + url + " failed: " + e);
                }
            }, "download").start();
        }
    }
}
