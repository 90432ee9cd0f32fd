/*
 * Shows a collapsed widget plate with eight status icons (Wi-Fi, Bluetooth, brightness, mobile
 * data, sound, GPS, airplane mode, roaming) in two rows of four, each drawn colorized when on and
 * plain when off. On the first layout it reads every state into the static STATE_ON array and
 * builds the icon grid. After that, a broadcast receiver and a phone service-state listener
 * refresh single icons or the whole grid; onFocus registers them and onDefocus removes them.
 * Touching the plate opens PowerToolsActivity with a snapshot bitmap of the view. Mobile-data
 * state is read by reflection and re-polled several times after change broadcasts.
 */
package com.sonyericsson.advancedwidget.powertools;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.ra3al.advancedwidget.Themer;
import com.sonyericsson.advancedwidget.onoff.AirplaneMode;
import com.sonyericsson.advancedwidget.onoff.OnOffView;
import com.sonyericsson.advancedwidget.onoff.R;
import com.sonyericsson.bidi.BidiUtils;
import com.sonyericsson.expandablewidget.CollapsedWidget;
import com.sonyericsson.uicomponents.ButtonRectangle;
import com.sonyericsson.uicomponents.Container;
import com.sonyericsson.uicomponents.Image;
import com.sonyericsson.uicomponents.NinePatchImage;
import com.sonyericsson.uicomponents.util.BitmapCache;
import com.sonyericsson.uicomponents.util.Colorizer;

import java.lang.reflect.Method;

public class PowerToolsCollapsedView extends OnOffView {

    //---- Tool indices ----

    private static final int WIFI = 0;
    /**
     * These indices address STATE_ON, TOOL_ON and TOOL_OFF. They also address the children of
     * mContent, because createLayout adds one image per tool in this order.
     */
    private static final int BLUETOOTH = 1;
    private static final int BRIGHTNESS = 2;
    private static final int DATA_TRAFFIC = 3;
    private static final int SOUND = 4;
    private static final int GPS = 5;
    private static final int AIRPLANE = 6;
    private static final int ROAMING = 7;
    
    /**
     * This array is static, so every instance of this view and the nested listener read and write
     * the same eight flags.
     */
    private static final boolean[] STATE_ON = new boolean[8];

    // Icons for tools that are on
    private static final int[] TOOL_ON = {
        R.drawable.minimised_wifi_on, R.drawable.minimised_bluetooth_on, R.drawable.minimised_brightness_on,
        R.drawable.minimised_data_on, R.drawable.minimised_sound_on,
        R.drawable.minimised_gps_on, R.drawable.minimised_flight_on, R.drawable.minimised_roaming_on
    };

    // Icons for tools that are off
    private static final int[] TOOL_OFF = {
        R.drawable.minimised_wifi_off, R.drawable.minimised_bluetooth_off, R.drawable.minimised_brightness_off,
        R.drawable.minimised_data_off, R.drawable.minimised_sound_off,
        R.drawable.minimised_gps_off, R.drawable.minimised_flight_off, R.drawable.minimised_roaming_off
    };
    
    /**
     * init fetches these managers once. The telephony manager is fetched only when listeners are
     * registered.
     */
    private WifiManager mWifiManager;
    private BluetoothAdapter mBluetoothAdapter;
    private ConnectivityManager mConnectivityManager;
    private AudioManager mAudioManager;
    private LocationManager mLocationManager;
    private AirplaneServiceStateListener mPhoneStateListener;
    private TelephonyManager mTelephonyManager;
    
    /**
     * Holds the ringer mode last read by getStates. When SOUND is off it decides whether the
     * vibrate icon is shown instead of the plain off icon.
     */
    private int mRingerMode;
    
    private Image mBackground;
    private Container mContent;
    /**
     * Set on the first onLayout. The update methods check it because mBackground and mContent
     * exist only after createLayout.
     */
    private boolean mLayoutCreated;
    private int mNbrTools;
    private CollapsedWidget mCollapsedWidget;
    /**
     * Keeps registerListeners and unregisterListeners from registering or unregistering twice.
     */
    private boolean mIsRegistered;
    private Handler mHandler = new Handler();
    private int mNumberOfTries;
    /**
     * Refreshes the data icon right away and then reposts itself while mNumberOfTries is below 3.
     * Starting from 0, it runs four times, 500 ms apart, over about 1.5 seconds, so later changes
     * in the value still reach the icon.
     */
    private Runnable mRunnable = new Runnable() {

        public void run() {
            updateImage(DATA_TRAFFIC);
            if (mNumberOfTries < 3) {
                mNumberOfTries++;
                mHandler.postDelayed(mRunnable, 500);
            }
        }
    };
    
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Intermediate Wi-Fi states such as enabling or disabling leave the flag unchanged,
            // but the icon is still redrawn.
            if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
                if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                    STATE_ON[WIFI] = true;
                 } else if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                     STATE_ON[WIFI] = false;
                 }
                updateImage(WIFI);
            } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                    if (bluetoothState == BluetoothAdapter.STATE_ON) {
                         STATE_ON[BLUETOOTH] = true;
                    } else if (bluetoothState == BluetoothAdapter.STATE_OFF) {
                        STATE_ON[BLUETOOTH] = false;
                    }
                    updateImage(BLUETOOTH);
            } else if (action.equals(AudioManager.RINGER_MODE_CHANGED_ACTION)) {
                int ringerMode = intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE, -1);
                // Any of the three known ringer modes triggers a full refresh, which re-reads
                // mRingerMode through getStates. A missing extra (-1) is ignored.
                if (ringerMode == AudioManager.RINGER_MODE_NORMAL
                        || ringerMode == AudioManager.RINGER_MODE_SILENT
                        || ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
                    updateImages();
                }
            } else if (action.equals("com.android.phone.intent.ACTION_DATA_TRAFFIC_SWITCH")
                    || action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // Both the data-switch broadcast and connectivity changes restart the delayed data
                // polling instead of reading once.
                updateDataTrafficState();
            } else {
                // The brightness switch and location provider changes end up here and re-read
                // every state.
                updateImages();
            }
        }
    };

    /**
     * Constructor.
     *
     * @param collapsedWidget The collapsed widget.
     */
    public PowerToolsCollapsedView(CollapsedWidget collapsedWidget) {
        super(collapsedWidget.getContext());
        mCollapsedWidget = collapsedWidget;
        // Always 8, the number of entries in TOOL_ON.
        mNbrTools = TOOL_ON.length;
        init();
    }

    @Override
    protected void onOnOffClick() {
        Intent intent = new Intent();
        intent.putExtra("NEXT_CLICK_TIME",
                AirplaneMode.getNextClickTime());
        // Passes a snapshot of the current view so the expanded activity has a bitmap of the
        // collapsed state.
        mCollapsedWidget.startExpandedActivity(PowerToolsActivity.class,
                intent, createSnapshot(PowerToolsCollapsedView.this));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs only once, because getWidth and getHeight are valid only after layout. States are
        // read first so the images created by createLayout start in the right on or off form.
        if (!mLayoutCreated) {
            mLayoutCreated = true;
            getStates();
            createLayout();
        }
    }

    /**
     * Initiate managers.
     */
    private void init(){
        // Initiation
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mConnectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Get the states for each icons.
     */
    private void getStates() {
        STATE_ON[WIFI] = mWifiManager.isWifiEnabled();
        STATE_ON[BLUETOOTH] = mBluetoothAdapter.isEnabled();
        try {
            // Brightness counts as on when the stored level is above 150. If the setting is
            // missing, the previous flag is kept.
            STATE_ON[BRIGHTNESS] = Settings.System.getInt(
                    mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) > 150;
        } catch (Settings.SettingNotFoundException doh) {
            doh.printStackTrace();
        }
        // Looks up getMobileDataEnabled by name among the declared methods. If no such method
        // exists or the call throws, the previous data flag is kept.
        Method[] cmMethods = mConnectivityManager.getClass().getDeclaredMethods();
        for (Method method : cmMethods) {
             if (method.getName().equals("getMobileDataEnabled")) {
                 try {
                     STATE_ON[DATA_TRAFFIC] = (Boolean) method.invoke(mConnectivityManager);
                 } catch (Exception doh) {
                     doh.printStackTrace();
                 }
            }
       }

        mRingerMode = mAudioManager.getRingerMode();
        // Only normal mode counts as on. Silent and vibrate are both off; updateImage tells
        // vibrate apart through mRingerMode.
        if (mRingerMode == AudioManager.RINGER_MODE_NORMAL) {
            STATE_ON[SOUND] = true;
        } else {
            STATE_ON[SOUND] = false;
        }
        STATE_ON[GPS] = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        STATE_ON[AIRPLANE] = isAirplaneModeOn();
        // Roaming is on when the secure setting equals 1. A missing setting defaults to 0, which
        // means off.
        STATE_ON[ROAMING] = Settings.Secure.getInt(mContext.getContentResolver(), 
                Settings.Secure.DATA_ROAMING, 0) == 1;
   }

   /**
     * Get airplane mode state.
     * @return boolean.
     */
   public boolean isAirplaneModeOn() {
        // Any nonzero value counts as on, and a missing setting is read as 0.
        return Settings.System.getInt(mContext.getContentResolver(),
                                      Settings.System.AIRPLANE_MODE_ON, 0) != 0;
    }


   /**
     * Creates the visual layout. Adds the main images and a button used to
     * expand the widget.
     */
    private void createLayout() {
        Resources res = mContext.getResources();
        mBackground = new Image(res, R.drawable.minimised_plate);
        // Centers the plate in the view. Child positions below are offsets from this center.
        mBackground.setPosition(getWidth() * 0.5f, getHeight() * 0.5f);

        // Takes the inherited button out of the container and handles touches with the full-plate
        // button created below. The highlight is sized to 97.7% by 94% of the plate and starts
        // hidden.
        mContainer.removeChild(mButton);
        NinePatchImage collapsedHighlight = new NinePatchImage(
                "OnOffHighLightImage",
                res, R.drawable.focus_highlight);
        collapsedHighlight.setContentSize(mBackground.getWidth() * 0.977f,
                mBackground.getHeight() * 0.94f);
        mBackground.addChild(collapsedHighlight);
        collapsedHighlight.setVisible(false);
        mContainer.addChild(collapsedHighlight);

        // Button
        float width = mBackground.getWidth();
        float height = mBackground.getHeight();
        Themer.setContext(mContext);
        int touchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();
        // The button covers the whole plate, and touchSlop is passed so small finger movements
        // still count as a click.
        ButtonRectangle button = new ButtonRectangle(width, height, touchSlop) {

            private Bitmap snapshot;

            @Override
            public void onClick(float x, float y) {
                Intent intent = new Intent();
                intent.putExtra("NEXT_CLICK_TIME", AirplaneMode.getNextClickTime());
                mCollapsedWidget.startExpandedActivity(PowerToolsActivity.class, intent, snapshot);
            }

            @Override
            public void onPress(float x, float y) {
                // The snapshot is taken before the color filter is set, so the bitmap passed on
                // click shows the plate unpressed.
                snapshot = createSnapshot(PowerToolsCollapsedView.this);
                // A LightingColorFilter multiplies each channel. Red is scaled by 0x99/255 (about
                // 0.6) and green and blue by 0x88/255 (about 0.53), which darkens the plate while
                // it is pressed.
                mBackground.getPaint().setColorFilter(new LightingColorFilter(0x998888, 0));
                invalidate();
            }

            @Override
            public void onRelease(float x, float y) {
                // Drops the snapshot and removes the tint, restoring the normal look.
                snapshot = null;
                mBackground.getPaint().setColorFilter(null);
                invalidate();
            }

        };

        // The button is fully transparent; the pressed look comes from tinting the plate.
        button.setAlpha(0);
        mContent = new Container();
        mBackground.addChild(button);
        // mContent gets exactly one child per tool, in index order. updateImages and updateImage
        // fetch children by tool index, so this order must not change.
        mBackground.addChild(mContent);

        // Borders scale with the geometric mean of the view size. For example, a 400x200 view
        // gives sqrt(80000) ≈ 282.8, so borderX = 11 and borderY = 8.
        int borderX = (int)(0.04f * (float)Math.sqrt(getWidth() * getHeight()));
        int borderY = (int)(0.03f * (float)Math.sqrt(getWidth() * getHeight()));
        int toolsPerRow = 4;
        float toolSpacingX = (mBackground.getWidth() - borderX) / toolsPerRow;
        float toolSpacingY = (mBackground.getHeight() - borderY) / 2f;
        // Columns sit at -1.5, -0.5, 0.5 and 1.5 times toolSpacingX from the plate center. With 8
        // tools, toolStartY is -0.5 times toolSpacingY, so the two rows sit at ±0.5 spacing.
        float toolStartX = -(toolSpacingX / 2) * 3;
        float toolStartY = -(toolSpacingY / 2) * (mNbrTools / toolsPerRow - 1);

        for (int i = 0; i < mNbrTools; i++) {
            Bitmap bitmap_off = BitmapCache.load(res, TOOL_OFF[i]);
            Image image;
            if (STATE_ON[i]) {
                image = new Image(Colorizer.createColorizedBitmap(res, TOOL_ON[i]));
            } else {
                image = new Image(bitmap_off);
            }

            // Example: GPS is index 5, which gives column 1 and row 1. Its position is x = -0.5
            // spacingX and y = +0.5 spacingY. Right-to-left locales mirror x.
            int col = i % toolsPerRow;
            int row = i / toolsPerRow;
            int x = Math.round(col * toolSpacingX + toolStartX);
            int y = Math.round(row * toolSpacingY + toolStartY);
            if (BidiUtils.isRtlAlphabet(getContext())) {
                x = -x;
            }
            image.setPosition(x, y);
            mContent.addChild(image);
        }
    }

    
    
    /**
     * Updates the states and images of all tools.
     */
    private void updateImages() {
        // Before the first layout this only invalidates, because no images exist yet. After that
        // it re-reads every state and swaps bitmaps in place.
        if (mLayoutCreated) {
            getStates();
            Themer.setContext(mContext);
            Resources res = mContext.getResources();
            for (int i = 0; i < mNbrTools; i++) {
                Bitmap bitmap_off = BitmapCache.load(res, TOOL_OFF[i]);
                Image image = (Image)mContent.getChild(i);
                if (STATE_ON[i]) {
                    image.setBitmap(Colorizer.createColorizedBitmap(res, TOOL_ON[i]));
                } else if (i == SOUND && mRingerMode == AudioManager.RINGER_MODE_VIBRATE){
                    image.setBitmap(Colorizer.createColorizedBitmap(res, R.drawable.minimised_sound_vibrate));
                } else {
                    image.setBitmap(bitmap_off);
                }
            }
        }
        invalidate();
    }

    /**
     * Updates a single image.
     * 
     * @param i Index of the tool.
     */
    private void updateImage(int i) {
        // Only the data flag is re-read here. For the other indices, the caller is expected to
        // have updated STATE_ON already, as the receiver and the listener do.
        if (i == DATA_TRAFFIC) {
            Method[] cmMethods = mConnectivityManager.getClass().getDeclaredMethods();
            for (Method method : cmMethods) {
                 if (method.getName().equals("getMobileDataEnabled")) {
                     try {
                         STATE_ON[DATA_TRAFFIC] = (Boolean) method.invoke(mConnectivityManager);
                     } catch (Exception doh) {
                         doh.printStackTrace();
                     }
                }
           }
        }
        if (mLayoutCreated) {
            Themer.setContext(mContext);
            Resources res = mContext.getResources();
            Bitmap bitmap_off = BitmapCache.load(res, TOOL_OFF[i]);
            Image image = (Image)mContent.getChild(i);
            if (STATE_ON[i]) {
                image.setBitmap(Colorizer.createColorizedBitmap(res, TOOL_ON[i]));
            } else if (i == SOUND && mRingerMode == AudioManager.RINGER_MODE_VIBRATE){
                image.setBitmap(Colorizer.createColorizedBitmap(res, R.drawable.minimised_sound_vibrate));
            } else {
                image.setBitmap(bitmap_off);
            }
        }
        invalidate();
    }

    /**
     * Updates the data traffic state
     */
    private void updateDataTrafficState() {
        // Removing pending callbacks first stops repeated broadcasts from starting several polling
        // chains at once. Resetting the counter gives a fresh run of four reads.
        mHandler.removeCallbacks(mRunnable);
        mNumberOfTries = 0;
        mHandler.post(mRunnable);
    }

    /**
     *  Override of onTouchEvent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches go to the plate's tree, which contains the full-plate button.
        return mBackground.dispatchTouchEvent(ev);
    }

    
    
    /**
     * Override of onDraw.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        mBackground.draw(canvas);
        // The collapsed widget is notified after every draw.
        mCollapsedWidget.notifyDrawFinished();
    }

    public void onStart() {
        //Nothing to do.
    }

    @Override
    public void onResume() {
        //Nothing to do.
    }

    @Override
    public void onFocus() {
        // Registers listeners, refreshes all icons and starts data polling, so anything that
        // changed while unfocused is shown.
        registerListeners();
        updateImages();
        updateDataTrafficState();
    }

    @Override
    public void onDefocus() {
        if (mLayoutCreated) {
            // Sends a synthetic cancel through the view so a press in progress is not left
            // pending. This is skipped before layout, because onTouchEvent would dereference a
            // null mBackground.
            dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        }
        unregisterListeners();
    }

    @Override
    public void onPause() {
        //Nothing to do.
    }

    public void onStop() {
        //Nothing to do.
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared bitmap cache and stops any pending data polling.
        BitmapCache.clear();
        mHandler.removeCallbacks(mRunnable);
    }

    public void registerListeners() {
       if (!mIsRegistered) {
            mIsRegistered = true;
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            intentFilter.addAction("com.sonyericsson.advancedwidget.onoff.ACTION_BRIGHTNESS_SWITCH");
            intentFilter.addAction("com.android.phone.intent.ACTION_DATA_TRAFFIC_SWITCH");
            intentFilter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
            intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // Brightness and data switches arrive as custom actions. In the receiver, brightness
            // and provider changes fall through to a full refresh.
            mContext.registerReceiver(mBroadcastReceiver, intentFilter);
            
            // The listener is created once and reused, with its host set again on each
            // registration.
            if (mPhoneStateListener == null) {
                mPhoneStateListener = new AirplaneServiceStateListener(this);
            } else {
                mPhoneStateListener.setHost(this);
            }
            mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_SERVICE_STATE);
        }
    }

    public void unregisterListeners() {
        if (mIsRegistered) {
            mContext.unregisterReceiver(mBroadcastReceiver);
            if (mTelephonyManager != null) {
                mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
                mTelephonyManager = null;
            }
            // After the host is cleared, late service-state callbacks skip the update through the
            // null check in the listener.
            mPhoneStateListener.setHost(null);
            mIsRegistered = false;
        }
    }

    /**
     * Creates a bitmap from a view. The bitmap can be used together with an intent,
     * to decrease the time to show the view.
     * @param view The view to take a snapshot of. Null allowed.
     * @return A Bitmap if the view is not null, null otherwise.
     */
    protected static Bitmap createSnapshot(View view) {
        // Draws the view into a new ARGB_8888 bitmap of its current size. Bitmap.createBitmap
        // throws for a zero width or height, so the view must already be laid out.
        Bitmap snapshot = null;
        if (view != null) {
            snapshot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(snapshot);
            view.draw(canvas);
        }
        return snapshot;
    }

    /**
     * Holds its host in a field that unregisterListeners sets to null, so callbacks do nothing
     * while the view is detached.
     */
    static class AirplaneServiceStateListener extends PhoneStateListener {
        private PowerToolsCollapsedView mHost;

        public AirplaneServiceStateListener(PowerToolsCollapsedView host) {
            mHost = host;
        }

        public void setHost(PowerToolsCollapsedView host) {
            mHost = host;
        }

        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            super.onServiceStateChanged(serviceState);
            int state = serviceState.getState();
            // Only out of service, in service and power off trigger a re-read of airplane mode;
            // other states, such as emergency only, are ignored.
            if (state == ServiceState.STATE_OUT_OF_SERVICE
                    || state == ServiceState.STATE_IN_SERVICE
                    || state == ServiceState.STATE_POWER_OFF) {
                if (mHost != null) {
                    STATE_ON[AIRPLANE] = mHost.isAirplaneModeOn();
                    mHost.updateImage(AIRPLANE);
                }
            }
        }
    }
    
}
