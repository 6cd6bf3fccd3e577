package phone;

import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewTreeObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in for the window surface a phone gives a SurfaceView: it is created and sized once the
 * view is laid out in a shown window, resized with the view, and destroyed when the view leaves
 * its window as its activity is destroyed.
 */
@Implements(SurfaceView.class)
public class ShadowGameSurfaceView extends ShadowSurfaceView {

	@RealObject
	private SurfaceView view;

	private boolean created = false;
	private int width;
	private int height;

	private final ViewTreeObserver.OnGlobalLayoutListener layout = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			if (!view.isShown() || view.getWidth() == 0
					|| (created && width == view.getWidth() && height == view.getHeight())) {
				return;
			}
			SurfaceHolder holder = getHolder();
			if (!created) {
				created = true;
				for (SurfaceHolder.Callback callback : getFakeSurfaceHolder().getCallbacks()) {
					callback.surfaceCreated(holder);
				}
			}
			width = view.getWidth();
			height = view.getHeight();
			// Always reports RGB_565, whatever format the holder asked for.
			getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGB_565, width, height);
		}
	};

	@Implementation
	@Override
	protected void onAttachedToWindow() {
		view.getViewTreeObserver().addOnGlobalLayoutListener(layout);
	}

	@Implementation
	protected void onDetachedFromWindow() {
		view.getViewTreeObserver().removeOnGlobalLayoutListener(layout);
		if (created) {
			created = false;
			for (SurfaceHolder.Callback callback : getFakeSurfaceHolder().getCallbacks()) {
				callback.surfaceDestroyed(getHolder());
			}
		}
	}
}
