package com.norveren.activity;

import android.system.ErrnoException;
import android.system.OsConstants;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLinux;

import java.io.File;
import java.io.FileDescriptor;

/**
 * The host's file open as a phone's: without O_CREAT a missing file is not made. Robolectric's own
 * opens it read-write whenever the permission bits are set, so a decode of a missing picture left an
 * empty file that the app's download then would not write over.
 */
@Implements(className = "libcore.io.Linux", isInAndroidSdk = false)
public class HostLinux extends ShadowLinux {

	@Implementation
	@Override
	protected FileDescriptor open(String path, int flags, int mode) throws ErrnoException {
		if ((flags & OsConstants.O_CREAT) == 0 && !new File(path).exists()) {
			throw new ErrnoException("open", OsConstants.ENOENT);
		}
		return super.open(path, flags, mode);
	}
}
