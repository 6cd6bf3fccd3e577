package phone;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the phone's texture upload: GLUtils.texImage2D accepts the bitmap, as the Gpu
 * stand-in draws nothing.
 */
@Implements(GLUtils.class)
public class ShadowGLUtils {

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
		// Uploads nothing; only the recycled check remains.
		if (bitmap.isRecycled()) {
			throw new IllegalArgumentException("bitmap is recycled");
		}
	}
}
