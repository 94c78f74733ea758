package com.pelvavik.phone;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * The device's storage, as on a phone: a public folder is the named folder on the external
 * storage, also for a name with a leading slash (Robolectric's resolves that one against the
 * machine's root).
 */
@Implements(Environment.class)
public class PhoneStorage extends ShadowEnvironment {
    @Implementation
    protected static File getExternalStoragePublicDirectory(String type) {
        return new File(Environment.getExternalStorageDirectory(), type);
    }
}
