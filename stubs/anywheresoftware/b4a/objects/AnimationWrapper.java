// Stand-in for the B4A runtime class AnimationWrapper (anywheresoftware.b4a.objects), written from its callers in this project.
package anywheresoftware.b4a.objects;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

/** A view animation; when it ends it raises "<eventName>_animationend" with the Animation as sender. */
public class AnimationWrapper extends AbsObjectWrapper<Animation> {
	public static final int REPEAT_MODE_REVERSE = Animation.REVERSE;

	public void InitializeAlpha(BA ba, String eventName, float from, float to) {
		init(ba, eventName, new AlphaAnimation(from, to));
	}

	public void InitializeTranslate(BA ba, String eventName, float fromDX, float fromDY, float toDX, float toDY) {
		init(ba, eventName, new TranslateAnimation(fromDX, toDX, fromDY, toDY));
	}

	/** Scales around the center of the view. */
	public void InitializeScaleCenter(BA ba, String eventName, float fromX, float fromY, float toX, float toY, View view) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		init(ba, eventName, new ScaleAnimation(fromX, toX, fromY, toY, lp.width / 2f, lp.height / 2f));
	}

	private void init(final BA ba, String eventName, Animation a) {
		final String event = eventName.toLowerCase(BA.cul) + "_animationend";
		a.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation an) {
			}

			public void onAnimationRepeat(Animation an) {
			}

			public void onAnimationEnd(Animation an) {
				ba.raiseEvent(an, event);
			}
		});
		setObject(a);
	}

	public void setDuration(long duration) {
		getObject().setDuration(duration);
	}

	public void setRepeatCount(int count) {
		getObject().setRepeatCount(count);
	}

	public void setRepeatMode(int mode) {
		getObject().setRepeatMode(mode);
	}

	public void Start(View v) {
		v.startAnimation(getObject());
	}

	public void Stop(View v) {
		v.clearAnimation();
	}
}
