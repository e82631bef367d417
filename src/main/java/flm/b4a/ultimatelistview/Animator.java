package flm.b4a.ultimatelistview;

import anywheresoftware.b4a.BA;

/**
 * Animation of the list items, set with UltimateListViewWrapper.setAnimator. Each method is called
 * only when its flag is set. Change types: -1 remove, 1 change, 2 add, 3 insert; the target
 * position is -1 for an append or a bulk add.
 */
@BA.Hide
public abstract class Animator {
	protected boolean hasScrollAnimation, hasPreChangeAnimation, hasChangeAnimation;

	protected abstract void onScroll(int firstVisibleItem, int visibleItemCount);

	protected abstract void beforeChange(byte changeType, int targetPosition);

	protected abstract void afterChange(byte changeType);
}
