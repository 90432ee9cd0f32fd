package com.sonyericsson.advancedwidget.powertools;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.ra3al.advancedwidget.Themer;
import com.sonyericsson.advancedwidget.nfc.NfcController;
import com.sonyericsson.advancedwidget.onoff.R;
import com.sonyericsson.advancedwidget.powertools.tools.AirplaneModeToolButton;
import com.sonyericsson.advancedwidget.powertools.tools.BluetoothToolButton;
import com.sonyericsson.advancedwidget.powertools.tools.BrightnessToolButton;
import com.sonyericsson.advancedwidget.powertools.tools.DataTrafficToolButton;
import com.sonyericsson.advancedwidget.powertools.tools.GpsToolButton;
import com.sonyericsson.advancedwidget.powertools.tools.NfcToolButton;
import com.sonyericsson.advancedwidget.powertools.tools.RoamingToolButton;
import com.sonyericsson.advancedwidget.powertools.tools.SoundToolButton;
import com.sonyericsson.advancedwidget.powertools.tools.ToolButton;
import com.sonyericsson.advancedwidget.powertools.tools.WifiHotspotToolButton;
import com.sonyericsson.advancedwidget.powertools.tools.WifiToolButton;
import com.sonyericsson.bidi.BidiUtils;
import com.sonyericsson.expandablewidget.ExpandedActivity;
import com.sonyericsson.expandablewidget.RequestCallback;
import com.sonyericsson.uicomponents.ButtonRectangle;
import com.sonyericsson.uicomponents.Component;
import com.sonyericsson.uicomponents.Container;
import com.sonyericsson.uicomponents.Image3d;
import com.sonyericsson.uicomponents.Label;
import com.sonyericsson.uicomponents.NinePatchImage;
import com.sonyericsson.uicomponents.util.Animation;
import com.sonyericsson.uicomponents.util.BitmapCache;
import com.sonyericsson.uicomponents.util.Scheduler;
import com.sonyericsson.uicomponents.util.SpringDynamics;

/**
 * This class is responsible for drawing the expanded view for Power Tools Widget and its animation.
 */
public class PowerToolsExpandedView extends View {

    private static final float TOOL_TEXT_SIZE = 0.16f;

    private static final float TOOL_MARGIN_SIZE = 0.1f;

    private static final String TAG = PowerToolsExpandedView.class.getSimpleName();

    private static final boolean DEBUG_PRINT = false;

    private static final int STATE_OPENING = 0;

    private static final int STATE_OPENED = 1;

    private static final int STATE_CLOSING = 2;

    private static final int STATE_CLOSED = 3;

    private static final int WIFI = 0;

    private static final int BLUETOOTH = 1;

    private static final int BRIGHTNESS = 2;

    private static final int DATA_TRAFFIC = 3;

    private static final int SOUND = 4;

    private static final int GPS = 5;

    private static final int AIRPLANE = 6;

    private static final int ROAMING = 7;

    private static int TOOLS_PER_ROW = 4;

    private static String TOOLS_HIGHLIGHT_IMAGE = "ExpandedHighLightImage";

    /**
     * The maximum difference between two positions, assuming we have a spring at rest.
     * Such a spring will no longer go back and forward between two positions,
     * given that the positions start close to target position.
     */
    public static final float POSITION_TOLERANCE = 1.0f / 100.0f;

    /**
     * The maximum velocity difference that the object is considered to be at rest.
     */
    public static final float VELOCITY_TOLERANCE = 2.0f / 100.0f;

    private ExpandedActivity mActivity;

    private Scheduler mScheduler;

    private boolean mLayoutCreated;

    private int mState;

    private Container mContent;

    private Container mTools;

    private String[] mTitles;

    private float mWidgetX;

    private float mWidgetY;

    private Image3d mBackPlate;

    private NinePatchImage mNinePatchBackground;

    private Bitmap mBackBitmap;

    private Bitmap mFrontBitmap;

    private NinePatchImage mExpandedHighlight;

    private boolean mHasHighlightFocus;

    private int mCurrentSelection = 0;

    private int mNbrTools;

    private static int sInstances;

    /**
     * Constructs a view in the provided Activity Context.
     *
     * @param activity The Activity of the Expanded view.
     */
    public PowerToolsExpandedView(ExpandedActivity activity) {
        super(applyRemoteContext(activity));
        sInstances++;
        mActivity = activity;
        mScheduler = new Scheduler();

        Resources res = getContext().getResources();
        // The eight fixed tools sit at indices WIFI..ROAMING (0 to 7). The optional hotspot and
        // NFC tools are appended after them, so the array holds 8, 9 or 10 titles.
        int numberOfTools = 8;
        PackageManager pm = getContext().getPackageManager();
        boolean hasNfc = res.getBoolean(R.bool.show_nfc);
        // NFC needs both the resource flag and the platform feature. A null PackageManager leaves
        // the resource flag as the only check.
        if (pm != null && hasNfc) {
            hasNfc = pm.hasSystemFeature("android.hardware.nfc");
        }
        boolean hasTethering = res.getBoolean(R.bool.show_tethering);
        numberOfTools = hasNfc ? numberOfTools + 1 : numberOfTools;
        numberOfTools = hasTethering ? numberOfTools + 1 : numberOfTools;
        this.mTitles = new String[numberOfTools];
        this.mTitles[WIFI] = res.getString(R.string.subtitle_expanded_wifi);
        this.mTitles[BLUETOOTH] = res.getString(R.string.subtitle_expanded_bluetooth);
        this.mTitles[BRIGHTNESS] = res.getString(R.string.subtitle_expanded_brightness);
        this.mTitles[DATA_TRAFFIC] = res.getString(R.string.subtitle_expanded_data);
        this.mTitles[SOUND] = res.getString(R.string.subtitle_expanded_sound);
        this.mTitles[GPS] = res.getString(R.string.subtitle_expanded_gps);
        this.mTitles[AIRPLANE] = res.getString(R.string.subtitle_expanded_airplane);
        this.mTitles[ROAMING] = res.getString(R.string.subtitle_expanded_roaming);
        // The hotspot title always comes before the NFC title when both are present.
        // createLayout() tells these two apart only by matching title strings, so this order and
        // those strings must stay consistent.
        int anchor = 8;
        if (hasTethering) {
            this.mTitles[anchor] = res.getString(R.string.subtitle_expanded_hotspot);
            anchor++;
        }
        if (hasNfc) {
            this.mTitles[anchor] = res.getString(R.string.subtitle_expanded_nfc);
        }

        // The tool count is fixed here and used everywhere afterwards. It must equal the number of
        // children added to mTools in createLayout(), because key navigation and refresh index
        // children by position.
        this.mNbrTools = this.mTitles.length;
        this.mState = STATE_OPENING;

        setFocusable(true);

        this.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(final View v, final boolean hasFocus) {
                if (hasFocus) {
                    if (mState == STATE_OPENED) {
                        mExpandedHighlight.setVisible(true);
                    }
                } else {
                    mExpandedHighlight.setVisible(false);
                }
                mHasHighlightFocus = hasFocus;
            }
        });


        setOnKeyListener(new View.OnKeyListener() {

            public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
                // Keys start out consumed, so every key is swallowed while the view is opening.
                // While it is closing or closed, keys are passed on instead.
                boolean consumed = true;
                if (mState != STATE_OPENING) {
                    if (mState != STATE_CLOSING && mState != STATE_CLOSED) {
                        boolean isBidi = BidiUtils.isRtlAlphabet(getContext());
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_ENTER:
                            case KeyEvent.KEYCODE_DPAD_CENTER:
                                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                    ToolButton tool = (ToolButton) mTools.getChild(mCurrentSelection);
                                    tool.onClick(tool.getX(), tool.getY());
                                }
                                break;
                            case KeyEvent.KEYCODE_DPAD_RIGHT:
                                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                    if (isBidi) {
                                        // Left and right move through the tools as one wrapping
                                        // list, not within a row. With 10 tools, moving right from
                                        // index 9 goes to 0, and moving left from 0 goes to 9. In
                                        // RTL layouts the two directions are swapped to match the
                                        // mirrored grid.
                                        mCurrentSelection = (mCurrentSelection == 0) ? getNbrTools() - 1 : mCurrentSelection - 1;
                                    } else {
                                        mCurrentSelection = (mCurrentSelection + 1) % getNbrTools();
                                    }
                                    moveHighlight(mCurrentSelection);
                                }
                                break;
                            case KeyEvent.KEYCODE_DPAD_LEFT:
                                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                    if (isBidi) {
                                        mCurrentSelection = (mCurrentSelection + 1) % getNbrTools();
                                    } else {
                                        mCurrentSelection = (mCurrentSelection == 0) ? getNbrTools() - 1 : mCurrentSelection - 1;
                                    }
                                    moveHighlight(mCurrentSelection);
                                }
                                break;
                            case KeyEvent.KEYCODE_DPAD_UP:
                                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                    // Moving up from the top row wraps to the lowest tool in the
                                    // same column. The bottom row may be partly filled, so its
                                    // size is checked first.
                                    if (mCurrentSelection >= TOOLS_PER_ROW) {
                                        mCurrentSelection -= TOOLS_PER_ROW;
                                    } else {
                                        // With 10 tools and 4 per row, toolsNotFullRow is 2. Index
                                        // 1 goes to 10 - 2 + 1 = 9, in the short last row. Index 3
                                        // has no tool below it in that row, so it goes to 10 - 4 -
                                        // 2 + 3 = 7. With 8 tools the value is 0, so index 2 goes
                                        // to 8 - 4 - 0 + 2 = 6.
                                        int toolsNotFullRow = getNbrTools() % TOOLS_PER_ROW;
                                        if (mCurrentSelection < toolsNotFullRow) {
                                            mCurrentSelection = getNbrTools() - toolsNotFullRow + mCurrentSelection;
                                        } else {
                                            mCurrentSelection = getNbrTools() - TOOLS_PER_ROW - toolsNotFullRow
                                                    + mCurrentSelection;
                                        }
                                    }
                                    moveHighlight(mCurrentSelection);
                                }
                                break;
                            case KeyEvent.KEYCODE_DPAD_DOWN:
                                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                    // Moving down steps one row if a tool exists there. Otherwise
                                    // it wraps to the same column in the top row. With 10 tools,
                                    // index 5 goes to 9, but index 7 has no tool below it and
                                    // wraps to 3.
                                    if (mCurrentSelection < getNbrTools() - TOOLS_PER_ROW) {
                                        mCurrentSelection += TOOLS_PER_ROW;
                                    } else {
                                        mCurrentSelection = mCurrentSelection % TOOLS_PER_ROW;
                                    }
                                    moveHighlight(mCurrentSelection);
                                }
                                break;
                            default:
                                consumed = false;
                        }
                    } else {
                        consumed = false;
                    }
                }
                return consumed;
            }

        });
    }

    /**
     * Applies the remote theme context before the view itself is constructed.
     */
    private static ExpandedActivity applyRemoteContext(ExpandedActivity activity) {
        // This runs as the argument to super(), so the theme context is switched before View's
        // constructor reads the context.
        Themer.setContextRemote(activity);
        return activity;
    }

    private void moveHighlight(final int highlightPosition) {
        Component highlightedTool = mTools.getChild(highlightPosition);
        // Out-of-range positions return no child and leave the highlight where it is.
        if (highlightedTool != null) {
            mExpandedHighlight.layout(highlightedTool);
            postInvalidate();
        }
    }

    /**
     * Called when the Expanded View has to be removed,
     * e.g. the Activity has received KEYCODE_BACK.
     */
    public void onBackPressed() {
        close();
    }

    /**
     * Called when the ExpandedActivity is started.
     */
    public void onStart() {
    }

    /**
     * Called when the ExpandedActivity is resumed.
     */
    public void onResume() {
        // Resuming while the close animation is still running ends the activity right away instead
        // of showing a half-closed panel.
        if (mState == STATE_CLOSING) {
            mActivity.finish();
        } else if (mLayoutCreated) {
            if (mState == STATE_OPENED) {
                // Tools are refreshed only once fully opened. While opening they are not yet
                // activated; onOpened() activates them.
                int nbrTools = getNbrTools();
                for (int i = 0; i < nbrTools; i++) {
                    ToolButton tool = getToolButton(i);
                    tool.refresh();
                }
            }
        }
    }

    /**
     * Called when the ExpandedActivity is paused.
     */
    public void onPause() {
        // Leaving during the close animation finishes the activity without waiting for the
        // animation.
        if (mState == STATE_CLOSING) {
            mActivity.finish();
        }
    }

    /**
     * Called when the ExpandedActivity is hidden by other Activities.
     */
    public void onStop() {
        // This guard makes repeated stops do nothing. The state becomes CLOSED, so later key
        // events are not consumed and close() no longer acts.
        if (mState != STATE_CLOSED) {
            mState = STATE_CLOSED;
            // The widget is shown again only when this is the single live view. Another instance
            // still on screen keeps it hidden.
            if (sInstances < 2) { // only widget instance
                mActivity.requestShowWidget(null);
            }
            // Without a layout there are no tool children to deactivate.
            if (mLayoutCreated) {
                int nbrTools = getNbrTools();
                for (int i = 0; i < nbrTools; i++) {
                    ToolButton tool = getToolButton(i);
                    tool.deactivate();
                }
            }
        }
    }

    /**
     * Called right before the ExpandedActivity is totally closed.
     */
    public void onDestroy() {
        // The static counter must be decremented once per constructor call, or the onStop()
        // instance check stays high for good. The shared bitmap cache is cleared for every
        // instance, including any still alive.
        sInstances--;
        BitmapCache.clear();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The layout is built once, on the first layout pass. By then getWidth() and getHeight()
        // are known, and OpenTask needs them for the screen center.
        if (!mLayoutCreated) {
            createLayout();
            mLayoutCreated = true;
        }
    }

    private void createLayout() {
        Resources res = this.mActivity.getResources();

        Rect widgetRect = mActivity.getWidgetScreenBounds();
        // The widget bounds are moved up by the status bar height so the widget center is in this
        // view's coordinates, not screen coordinates.
        widgetRect.offset(0, -mActivity.getStatusBarHeight());
        mWidgetX = widgetRect.centerX();
        mWidgetY = widgetRect.centerY();

        mContent = new Container();
        mTools = new Container();
        int nbrTools = getNbrTools();

        Bitmap toolImagePressed = BitmapCache.load(res, R.drawable.plate_pressed);
        Bitmap toolImageReleased = BitmapCache.load(res, R.drawable.plate);

        // The tool size is the geometric mean of the plate's sides. A 100 x 64 plate gives
        // sqrt(6400) = 80, so the margin `extra` is 8.
        float toolSize = (float) Math.sqrt(toolImagePressed.getWidth() * toolImagePressed.getHeight());
        float scaleFactor = toolSize * TOOL_TEXT_SIZE;
        float textSize = res.getDimension(R.dimen.text_size);

        float extra = toolSize * TOOL_MARGIN_SIZE;
        ToolButton.Listener listener = new ToolButton.Listener() {

            public void onToolClick(final ToolButton toolButton) {
            }

            public void onToolImageUpdated(final ToolButton toolButton) {
                invalidate();
            }

            public void onToolDataUpdated(final ToolButton toolButton) {
            }

            public void onToolRelease(final ToolButton toolButton) {
                invalidate();
            }

            public void onToolPress(final ToolButton toolButton) {
                invalidate();
            }
        };

        int touchSlop = ViewConfiguration.get(mActivity).getScaledTouchSlop();

        // The cases cover the eight fixed indices. Anything from 8 upward falls to default, where
        // the title decides the tool type.
        for (int i = 0; i < nbrTools; i++) {
            ToolButton tool;
            switch (i) {
                case WIFI:
                    tool = new WifiToolButton(toolImageReleased, toolImagePressed, touchSlop,
                            mActivity);
                    break;
                case BRIGHTNESS:
                    tool = new BrightnessToolButton(toolImageReleased, toolImagePressed, touchSlop,
                            mActivity);
                    break;
                case BLUETOOTH:
                    tool = new BluetoothToolButton(toolImageReleased, toolImagePressed, touchSlop,
                            mActivity);
                    break;
                case DATA_TRAFFIC:
                    tool = new DataTrafficToolButton(toolImageReleased, toolImagePressed, touchSlop,
                            mActivity);
                    break;
                case SOUND:
                    tool = new SoundToolButton(toolImageReleased, toolImagePressed, touchSlop,
                            mActivity);
                    break;
                case GPS:
                    tool = new GpsToolButton(toolImageReleased, toolImagePressed, touchSlop,
                            mActivity);
                    break;
                case ROAMING:
                    tool = new RoamingToolButton(toolImageReleased, toolImagePressed, touchSlop,
                            mActivity);
                    break;
                case AIRPLANE:
                    tool = new AirplaneModeToolButton(toolImageReleased, toolImagePressed,
                            touchSlop, mActivity);
                    break;
                default:
                    String subtitle = mTitles[i];
                    // Hotspot and NFC are told apart by comparing the stored title with the
                    // resource string. Two equal strings would make the NFC slot build a hotspot
                    // tool.
                    if (subtitle.equals(res.getString(R.string.subtitle_expanded_hotspot))) {
                        tool = new WifiHotspotToolButton(toolImageReleased, toolImagePressed,
                                touchSlop, mActivity);
                    } else if (subtitle.equals(res.getString(R.string.subtitle_expanded_nfc))) {
                        NfcController nfcController = new NfcController(mActivity, mActivity);
                        tool = new NfcToolButton(toolImageReleased, toolImagePressed,
                                touchSlop, mActivity, nfcController, nfcController);
                    } else {
                        tool = new RoamingToolButton(toolImageReleased, toolImagePressed, touchSlop,
                                mActivity);
                    }
                    break;
            }
            tool.setListener(listener);
            tool.setFiltering(true);

            // The touch area grows by 5% of the tool size on each side. A 100 px wide tool gets 5
            // px extra left and right.
            int horPad = (int) (tool.getWidth() * 0.05f);
            int verPad = (int) (tool.getHeight() * 0.05f);
            tool.setTouchPadding(horPad, verPad, horPad, verPad);

            // The grid pitch is the plate size plus margin, with the label text height added
            // vertically. With a 100 px plate, an 8 px margin and 20 px text, columns are 108 px
            // apart and rows 128 px apart.
            int toolDistanceX = (int) (toolImagePressed.getWidth() + extra);
            int toolDistanceY = (int) (toolImagePressed.getHeight() + extra + textSize);
            float positionX = (i % TOOLS_PER_ROW) * toolDistanceX;

            if (BidiUtils.isRtlAlphabet(getContext())) {
                // RTL mirrors the column order inside the same grid. With a 108 px pitch,
                // gridWidth is 324, so column 0 is placed at 324 and column 3 at 0.
                int gridWidth = (TOOLS_PER_ROW * toolDistanceX) - toolDistanceX;
                positionX = gridWidth - positionX;
            }

            float positionY = (i / TOOLS_PER_ROW) * toolDistanceY;
            tool.setPosition(positionX, positionY);

            // Label
            Label label = new Label();
            label.setTextTypeface(Typeface.create("SoMa", Typeface.NORMAL));
            label.setTextSize(textSize);
            label.setText(mTitles[i]);
            label.setPosition(0.0f, tool.getHeight() * .49f, 0.5f, 0.0f);

            // A tool's position in mTools must equal its title index. Key navigation, the
            // highlight and the label fade all index tools this way.
            mTools.addChild(tool);
            // add label as a sibling
            tool.addChild(label);
        }

        // Compute bounding box of buttons
        RectF bounds = mTools.measureBounds();
        // Center tools relative to origin
        mTools.setPosition(-bounds.centerX(), -bounds.centerY());

        // copy widget screen image as front image
        mFrontBitmap = mActivity.getWidgetSnapshot();

        // background (with tools) is used as back image
        mNinePatchBackground = new NinePatchImage(res, R.drawable.expanded_plate);
        // The margin is added on both sides of the tool bounds, so the plate is 2 * extra larger
        // than the grid in each direction.
        mNinePatchBackground.setContentSize(Math.round(bounds.width() + 2 * extra), Math.round(bounds.height() + 2 * extra));
        mNinePatchBackground.addChild(mTools);
        // The back image is rendered while the tools are attached, so it shows their current
        // state.
        mBackBitmap = mNinePatchBackground.createBitmap();

        // Removing temporarily the tools and background from the container of the nine patch.
        // If this isn't done, onTouch events will be received by the tools in the nine patch
        // background instead of by the tools that are at the very up of the hierarchy.
        // The tools are needed in the background scene to be able to render all the information
        // about each tool (bluetooth state, wifi state etc)
        mNinePatchBackground.removeChild(mTools);

        mBackPlate = new Image3d(mFrontBitmap);
        mContent.addChild(mBackPlate);

        // The plate starts on the widget's center showing the widget snapshot. The open animation
        // then moves and flips it.
        mBackPlate.setPosition(mWidgetX, mWidgetY);

        mCurrentSelection = 0;
        Component selectedTool = mTools.getChild(mCurrentSelection);

        mExpandedHighlight = new NinePatchImage(TOOLS_HIGHLIGHT_IMAGE, res,
                R.drawable.focus_highlight);
        // The highlight is sized once from tool 0 at 95% of its size. This assumes every tool has
        // the same size.
        mExpandedHighlight.setContentSize(selectedTool.getWidth() * 0.95f, selectedTool.getHeight() * 0.95f);
        mExpandedHighlight.setVisible(false);
        mContent.addChild(mExpandedHighlight);

        // Schedule first draw work to happen after the first draw is performed.
        this.mScheduler.scheduleRunningTask(new Scheduler.Task() {
            public boolean onUpdate(final long now) {
                onFirstDraw(now);
                // Returning false makes this a one-shot task.
                return false;
            }
        });
    }

    private void onFirstDraw(final long now) {
        // Hide the widget so that the background is transparent and animate the
        // 3d cube panel.
        mActivity.requestHideWidget(null);
        this.mScheduler.scheduleRunningTask(new OpenTask());
        postInvalidate();
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // While closing, all touches are ignored but still reported as handled. In every state
        // this method returns true, so touches never reach other views.
        if (mState != STATE_CLOSING) {
            if (!mContent.dispatchTouchEvent(event)) {
                // Only a press that no component took closes the view. Moves and releases outside
                // the panel do nothing.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Ouch, missed the panel touched. Close the expanded view.
                    close();
                }
            }
        }
        return true;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        mScheduler.update();
        mContent.draw(canvas);
    }

    private ToolButton getToolButton(final int position) {
        return (ToolButton) mTools.getChild(position);
    }

    private int getNbrTools() {
        return this.mNbrTools;
    }

    private void close() {
        // Check that we have not already started the close animation.
        if (mState == STATE_OPENED) {
            mState = STATE_CLOSING;

            // Restore the image of the back of the panel and set it to the back
            // plate.
            ((PowerToolsActivity) mActivity).dimBackground(0.0f);
            // The current state of the plate, with tools, is captured as a bitmap, and the tools
            // are hidden. The close flip then shows a flat image, and the tools can no longer get
            // touches.
            mBackBitmap = mBackPlate.createBitmap();
            mBackPlate.setBitmap(mBackBitmap);

            mTools.setVisible(false);

            // Flush current and pending scheduled work and schedule close task.
            this.mScheduler.unscheduleAllRunningTasks();
            this.mScheduler.scheduleRunningTask(new CloseTask());
            invalidate();
        }
    }

    private class OpenTask implements Scheduler.Task {

        private static final int FADE_DURATION = 200;

        private static final float MOVE_SPRING_STIFFNESS = 300.0f;

        private static final float MOVE_SPRING_DAMPING = 0.9f;

        private static final float ROTATE_SPRING_STIFFNESS = 250.0f;

        private static final float ROTATE_SPRING_DAMPING = 0.9f;

        private SpringDynamics mMoveDynamics;

        private SpringDynamics mRotateDynamics;

        private float mDistToTargetX;

        private float mDistToTargetY;

        private boolean front;

        public OpenTask() {
            this.front = true;

            // Note: the backside target is set as the screen center so all we
            // need to care about here is the distance to the widget when moving
            // from the widget position to the screen center.
            mDistToTargetX = getWidth() * .5f - mWidgetX;
            // These distances go from the widget center to the screen center. Springs from 0 to 1
            // then scale them.
            mDistToTargetY = getHeight() * .5f - mWidgetY;

            // Spring(s) for 0.0 to 1.0 movement stage.
            mMoveDynamics = new SpringDynamics();
            mMoveDynamics.setSpring(MOVE_SPRING_STIFFNESS, MOVE_SPRING_DAMPING);
            mMoveDynamics.setTargetPosition(1.0f);

            // Spring(s) for 0.0 to 1.0 rotation stage.
            mRotateDynamics = new SpringDynamics();
            mRotateDynamics.setSpring(ROTATE_SPRING_STIFFNESS, ROTATE_SPRING_DAMPING);
            mRotateDynamics.setTargetPosition(1.0f);

            long now = Scheduler.now();
            mMoveDynamics.start(now);
            mRotateDynamics.start(now);
        }

        public boolean onUpdate(final long now) {
            boolean track = true;

            // Update both springs.
            mMoveDynamics.update(now);
            mRotateDynamics.update(now);

            // Read updated state.
            float movPos = mMoveDynamics.getPosition();
            float rotPos = mRotateDynamics.getPosition();

            // Animation easing. Make sure it diverges from the linear function
            // so that the open and close motion will not be identical to each
            // other.
            movPos = movPos * movPos;
            // Squaring slows the start: a spring at 0.5 places the plate at 25% of the way.
            rotPos = rotPos * rotPos;

            // Position is eased over [0.0,1.0].
            mBackPlate.setPosition(mWidgetX + mDistToTargetX * movPos, mWidgetY + mDistToTargetY
                    * movPos);

            // Rotation is eased over [0.0,1.0], animation goes from 0.0 to 180.0 degrees, but
            // the bitmap is changed to back when it's at 90.0 degrees, so the rotation as to be
            // reversed (still 180.0 degrees rotation in total).
            if (front) {
                // The front turns from 0 toward -180 degrees. Once past -90 the bitmap is swapped
                // and the angle continues from +90 down to 0, so the back never appears mirrored.
                mBackPlate.setRotation(0.0f, -180.0f * rotPos, 0.0f);
            } else {
                mBackPlate.setRotation(0.0f, 180.0f - 180.0f * rotPos, 0.0f);
            }

            // The swap happens when rotPos passes about 0.71, since 0.71 squared is about 0.5,
            // which gives -90 degrees.
            if (front && mBackPlate.getRotationY() < -90.0f) {
                front = false;
                // Replace front image with back.
                mBackPlate.setBitmap(mBackBitmap);
            }

            // Once the move spring settles, the plate is snapped exactly onto the target so it
            // stays put.
            if (mMoveDynamics.isAtRest(VELOCITY_TOLERANCE, POSITION_TOLERANCE)) {
                // Move spring to its target position.
                mBackPlate.setPosition(mWidgetX + mDistToTargetX, mWidgetY + mDistToTargetY);
            }

            // Finishing depends only on the rotation spring. If it settles before the move spring,
            // the position may not have been snapped yet.
            if (mRotateDynamics.isAtRest(VELOCITY_TOLERANCE, POSITION_TOLERANCE)) {
                // Make sure image is rotated all the way
                mBackPlate.setRotation(0.0f, 0.0f, 0.0f);

                // Schedule on opened work to happen in the next frame.
                mScheduler.scheduleRunningTask(new Scheduler.Task() {

                    public boolean onUpdate(final long now) {
                        onOpened();
                        return false;
                    }

                });

                // Kill the task
                track = false;
            }

            postInvalidate();

            return track;
        }

        private void onOpened() {
            // Add background plate and tools to cube
            mBackPlate.setBitmap(mNinePatchBackground.createBitmap());

            // An empty button is added as a child to the background plate to
            // fill up any blanks, so that touches on the empty parts of the
            // plate are consumed and do not close the view.
            ButtonRectangle plateEmptySpaceBtn = new ButtonRectangle() {
                @Override
                public void onClick(float x, float y) {
                    // do nothing
                }

                @Override
                public void draw(Canvas canvas, float parentX, float parentY) {
                    super.draw(canvas, parentX, parentY);
                    // Keep the screen position in sync with where the button
                    // is drawn.
                    mScreenX = (int) (parentX + getLeft());
                    mScreenY = (int) (parentY + getTop());
                }
            };
            // This invisible rectangle covers the whole plate. It is added before the tools, which
            // then lie on top of it.
            plateEmptySpaceBtn.setSize(mBackPlate.getWidth(), mBackPlate.getHeight());
            plateEmptySpaceBtn.setAlpha(0);
            mBackPlate.addChild(plateEmptySpaceBtn);
            mBackPlate.addChild(mTools);

            // Reactivate the tools.
            int nbrTools = getNbrTools();
            for (int i = 0; i < nbrTools; i++) {
                ToolButton tool = getToolButton(i);
                tool.activate();
                // Child 1 is made fully transparent so the fade below can bring it from 0 to full.
                tool.getChild(1).setAlpha(0);
            }

            mExpandedHighlight.layout(mTools.getChild(mCurrentSelection));
            // The highlight is shown only if focus arrived during opening, because the focus
            // listener hides it until OPENED.
            if (mHasHighlightFocus) {
                mExpandedHighlight.setVisible(true);
            }

            // Schedule fade-in of label text to happen in the upcoming frames.
            mScheduler.scheduleRunningTask(new Animation(FADE_DURATION) {

                @Override
                public void onUpdate(float delta, float dt) {
                    // Alpha follows animation progress: a delta of 0.5 gives 127.
                    int labelAlpha = (int) (255.0f * delta);
                    int nbrTools = getNbrTools();
                    for (int i = 0; i < nbrTools; i++) {
                        getToolButton(i).getChild(1).setAlpha(labelAlpha);
                    }
                    postInvalidate();
                }
            });

            postInvalidate();
            // The state becomes OPENED last, so keys, touches and close() stay inactive until the
            // tools are attached and activated.
            mState = STATE_OPENED;
        }

    }

    private class CloseTask extends Animation {

        private static final int ANIMATION_DURATION = 250;

        private float mDistToTargetX = 0.0f;

        private float mDistToTargetY = 0.0f;

        private boolean front;

        public CloseTask() {
            super(ANIMATION_DURATION);
            mExpandedHighlight.setVisible(false);
            front = true;
            // The close is time-based, unlike the spring-driven open, so it always takes 250 ms.
            setInterpolator(new AccelerateDecelerateInterpolator());

            // Note: the backside target is set as the screen center so all we
            // need to care about here is the distance to the widget when moving
            // from the screen center.
            this.mDistToTargetX = getWidth() * .5f - mWidgetX;
            this.mDistToTargetY = getHeight() * .5f - mWidgetY;
        }

        @Override
        public void onUpdate(float animation, float dt) {
            // Position is lerped to original widget position as part of the close
            // open animation.
            mBackPlate.setPosition(mWidgetX + (1.0f - animation) * mDistToTargetX, mWidgetY + (1.0f - animation) * mDistToTargetY);
            // Rotation goes from 180 to 0 as part of the close/open animation.
            if (front) {
                // The back turns from 0 to 180 degrees. Past 90, at animation 0.5, the snapshot is
                // swapped in and the angle continues from -90 up to 0.
                mBackPlate.setRotation(0.0f, 180.0f * animation, 0.0f);
            } else {
                mBackPlate.setRotation(0.0f, -180 + 180.0f * animation, 0.0f);
            }

            /*
             * When animation passes 90 degrees in the rotation we will set the
             * cube front image to the snapshot of the original widget.
             */
            if (front && mBackPlate.getRotationY() > 90.0f) {
                front = false;
                mBackPlate.setBitmap(mFrontBitmap);
            }

            invalidate();
        }

        @Override
        public void onFinish() {
            // Schedule fade out of original widget image
            mScheduler.scheduleRunningTask(new Animation(30) {

                @Override
                public void onUpdate(float delta, float dt) {
                    // The plate fades from 255 to 0 over 30 ms, matching the delay passed when the
                    // widget is shown again.
                    mBackPlate.setAlpha(255 - (int) (255.0f * delta));
                    invalidate();
                }

            });
            // Bring up widget again
            mActivity.requestShowWidget(new RequestCallback() {

                public void onCallback(Object arg) {
                    // Finish activity.
                    mActivity.finish();
                }

            }, 30);

            invalidate();
        }
    }
}
