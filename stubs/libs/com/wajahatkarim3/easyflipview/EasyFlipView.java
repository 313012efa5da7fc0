// Stand-in for EasyFlipView (com.wajahatkarim3.easyflipview), which no registry serves: a
// FrameLayout whose last child is the front and first child the back; flipTheView swaps which
// one shows, without the animation of the real view.
package com.wajahatkarim3.easyflipview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class EasyFlipView extends FrameLayout {

    private boolean backShown;

    public EasyFlipView(Context context) {
        super(context);
    }

    public EasyFlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        showSide();
    }

    public void flipTheView() {
        backShown = !backShown;
        showSide();
    }

    public boolean isBackSide() {
        return backShown;
    }

    private void showSide() {
        int count = getChildCount();
        if (count < 2) {
            return;
        }
        getChildAt(count - 1).setVisibility(backShown ? View.GONE : View.VISIBLE);
        getChildAt(0).setVisibility(backShown ? View.VISIBLE : View.GONE);
    }
}
