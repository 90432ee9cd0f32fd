package com.sonyericsson.advancedwidget.powertools;

import android.os.Bundle;
import android.view.WindowManager;

import com.sonyericsson.advancedwidget.onoff.AirplaneMode;
import com.sonyericsson.expandablewidget.ExpandedActivity;

/**
 * The expanded side of the power tools widget: shows a {@link PowerToolsExpandedView}.
 */
public class PowerToolsActivity extends ExpandedActivity {

    /** Extra and request that carry AirplaneMode's next click time between the two sides. */
    private static final String NEXT_CLICK_TIME = "NEXT_CLICK_TIME";

    private PowerToolsExpandedView mView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A time carried in the intent wins. Without one, the time already held in AirplaneMode
        // stays.
        AirplaneMode.setNextClickTime(getIntent().getLongExtra(NEXT_CLICK_TIME, AirplaneMode.getNextClickTime()));
        mView = new PowerToolsExpandedView(this);
        setContentView(mView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mView.onResume();
    }

    @Override
    public void onPause() {
        // The collapsed side gets the latest next click time back before this side goes.
        Bundle parameters = new Bundle();
        parameters.putLong(NEXT_CLICK_TIME, AirplaneMode.getNextClickTime());
        // The request name is also the extra's key. It is sent before super.onPause and before the
        // view pauses.
        getProxy().sendRequest(NEXT_CLICK_TIME, parameters, null);
        super.onPause();
        mView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mView.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mView.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so BACK finishes the activity only if the view does
        // so.
        mView.onBackPressed();
    }

    /**
     * Sets how much the window dims what lies behind it.
     *
     * @param amount From 0, no dimming, to 1, black.
     */
    public void dimBackground(final float amount) {
        // dimAmount takes effect only together with FLAG_DIM_BEHIND, which is added after it.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.dimAmount = amount;
        getWindow().setAttributes(params);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
}
