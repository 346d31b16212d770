/*
 * The check runs through super only from Lollipop on; below that, every service intent is let
 * through.
 */
package stubs.host;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host's rule for implicit service intents, as Android applies it: refused only for an app that
 * targets Lollipop or later (Robolectric refuses them for every app). Named in robolectric.properties.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class HostContextImpl extends ShadowContextImpl {

	@RealObject
	private Context real;

	@Override
	protected void validateServiceIntent(Intent service) {
		if (real.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			super.validateServiceIntent(service);
		}
	}
}
