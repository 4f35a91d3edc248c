/*
 * Keeps one manager per context and carries the state that engine callbacks and the host activity
 * share. File chooser and permission requests work in two steps: the request side stores the
 * pending callback and starts the activity call with a fixed request code. The host must then
 * forward onActivityResult and onRequestPermissionsResult so the stored callback is answered and
 * cleared. Results with other request codes return false so the host can handle them, and
 * ViewClient calls are skipped while no client is set.
 */
package com.uzmap.pkg.uzcore;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.evdavex.stable.context.ContextUtils;
import com.uzmap.pkg.openapi.ViewClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * One per context. Hands engine callbacks to the ViewClient, keeps the page param, and runs the
 * file chooser and the runtime permissions that pages ask for.
 */
public final class AppManager {

    private static final int REQUEST_FILE_CHOOSER = 0x5a01;
    private static final int REQUEST_PERMISSIONS = 0x5a02;
    /** Page permission resources and the runtime permissions they need, by index. */
    private static final List<String> RESOURCES = Arrays.asList(
            PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE);
    /**
     * Kept parallel to RESOURCES: the permission at an index is the one the resource at that index
     * needs, e.g. video capture needs CAMERA.
     */
    private static final List<String> PERMISSIONS = Arrays.asList(
            Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    private static final Map<Context, AppManager> MANAGERS = new WeakHashMap<>();

    private final Context context;
    private ViewClient viewClient;
    private String pageParam;
    private ValueCallback<Uri[]> fileCallback;
    private PermissionRequest permissionRequest;

    private AppManager(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so two threads asking for the same context get one instance.
     */
    public static synchronized AppManager from(Context context) {
        AppManager manager = MANAGERS.get(context);
        if (manager == null) {
            manager = new AppManager(context);
            MANAGERS.put(context, manager);
        }
        return manager;
    }

    public void setViewClient(ViewClient viewClient) {
        this.viewClient = viewClient;
    }

    public ViewClient getViewClient() {
        return viewClient;
    }

    public void sendMessage(String name, boolean value) {
        if (viewClient != null) {
            viewClient.onMessage(name, value);
        }
    }

    public void onInitialized() {
        if (viewClient != null) {
            viewClient.onInitialized();
        }
    }

    public void log(int level, String message) {
        if (viewClient != null) {
            viewClient.onConsoleMessage(level, message);
        }
    }

    public void setPageParam(String pageParam) {
        this.pageParam = pageParam;
    }

    public String getPageParam() {
        return pageParam;
    }

    /**
     * Starts the chooser activity for a page's file input. False when there is no activity.
     */
    public boolean showFileChooser(ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams params) {
        Activity activity = ContextUtils.getActivity(context);
        if (activity == null) {
            return false;
        }
        // A chooser still waiting is answered with null first, so its page is not left with an
        // unanswered callback once the new one replaces it.
        if (fileCallback != null) {
            fileCallback.onReceiveValue(null);
        }
        fileCallback = callback;
        activity.startActivityForResult(params.createIntent(), REQUEST_FILE_CHOOSER);
        return true;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_FILE_CHOOSER) {
            return false;
        }
        if (fileCallback != null) {
            // Only the single uri from getData is passed on; a cancelled result or missing data
            // gives null, which tells the page nothing was chosen.
            Uri uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
            fileCallback.onReceiveValue(uri != null ? new Uri[]{uri} : null);
            fileCallback = null;
        }
        // True for this request code even with no pending callback, so the host treats the result
        // as consumed.
        return true;
    }

    /**
     * Asks the activity for the runtime permissions of a page's request; denies what it can't ask.
     */
    public void requestPermissions(PermissionRequest request) {
        List<String> permissions = new ArrayList<>();
        // Maps each requested resource to its runtime permission; a page asking for video and
        // audio yields CAMERA and RECORD_AUDIO, and any other resource is left out.
        for (String resource : request.getResources()) {
            if (RESOURCES.contains(resource)) {
                permissions.add(PERMISSIONS.get(RESOURCES.indexOf(resource)));
            }
        }
        Activity activity = ContextUtils.getActivity(context);
        // Denied at once when nothing maps or there is no activity to ask, since no result would
        // come back to complete the request.
        if (activity == null || permissions.isEmpty()) {
            request.deny();
            return;
        }
        permissionRequest = request;
        activity.requestPermissions(permissions.toArray(new String[0]), REQUEST_PERMISSIONS);
    }

    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Object[] extra) {
        if (requestCode != REQUEST_PERMISSIONS) {
            return false;
        }
        if (permissionRequest != null) {
            List<String> granted = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                // grantResults is read at the same index as permissions; each granted, known
                // permission maps back to its resource, so granting CAMERA alone grants only video
                // capture.
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED && PERMISSIONS.contains(permissions[i])) {
                    granted.add(RESOURCES.get(PERMISSIONS.indexOf(permissions[i])));
                }
            }
            if (granted.isEmpty()) {
                permissionRequest.deny();
            } else {
                permissionRequest.grant(granted.toArray(new String[0]));
            }
            // Cleared after answering so a later result with this code finds nothing pending.
            permissionRequest = null;
        }
        return true;
    }
}
