package com.renvora.realname;

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * The host's part for pictures shown from files (ImageView.setImageURI): Robolectric's legacy
 * image decoder has no form of nCreate(FileDescriptor, …) with the length argument that SDK 35
 * calls; this one reads the file through its stream form.
 */
@Implements(value = ImageDecoder.class, isInAndroidSdk = false)
public class ShadowFileImageDecoder extends ShadowImageDecoder {

    @Implementation
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src)
            throws IOException {
        return ShadowImageDecoder.nCreate(new java.io.FileInputStream(fd), new byte[8192], preferAnimation, src);
    }
}
