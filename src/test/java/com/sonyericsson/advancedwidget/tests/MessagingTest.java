/*
 * Tests of the messaging between the collapsed and expanded sides of an expandable widget, where
 * the two sides are paired by a UUID. echo builds a collapsed proxy that answers each request with
 * its action, and it sends that answer twice. Responses records each result in arrival order, so
 * each test can compare a whole list in one assertion. Later tests send bounds, snapshot, hide,
 * show and click-time requests to a real hosted widget. The last test checks how Protocol carries
 * a snapshot: whole or compressed, depending on its byte size.
 */
package com.sonyericsson.advancedwidget.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import com.sonyericsson.advancedwidget.device.Launcher;
import com.sonyericsson.advancedwidget.onoff.AirplaneMode;
import com.sonyericsson.expandablewidget.CollapsedProxy;
import com.sonyericsson.expandablewidget.ExpandedProxy;
import com.sonyericsson.expandablewidget.Protocol;
import com.sonyericsson.expandablewidget.proxy.Proxy;
import com.sonyericsson.expandablewidget.proxy.RequestReceiver;
import com.sonyericsson.expandablewidget.proxy.ResponseReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class MessagingTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    /** Keeps what reaches it: the "+result" of each response. */
    private static class Responses extends ResponseReceiver {
        /**
         * Results in arrival order, so a test can compare them with a list's toString.
         */
        final List<Object> mResults = new ArrayList<Object>();

        @Override
        protected void onResponse(Bundle results) {
            mResults.add(getResult(results));
        }
    }

    /** Answers every request with its action as the result. */
    private static Proxy echo(Context context, UUID id) {
        final Proxy collapsed = new CollapsedProxy(context, id);
        collapsed.setIncomingReceiver(new RequestReceiver() {
            @Override
            protected void onRequest(long requestId, String action, Bundle parameters) {
                Bundle result = new Bundle();
                result.putString("+result", action);
                // Each response is sent twice, and the first test checks that the receiver still
                // records it only once.
                collapsed.sendResponse(requestId, result);
                collapsed.sendResponse(requestId, result);
            }
        });
        return collapsed;
    }

    @Test
    public void aResponseReachesTheReceiverOfItsOwnRequestOnce() {
        UUID id = UUID.randomUUID();
        // Registered but not kept, because this collapsed side only has to listen for requests
        // carrying this id.
        echo(mContext, id).registerReceiver();
        // Another widget's collapsed side takes nothing of this one's.
        Proxy other = echo(mContext, UUID.randomUUID());
        other.registerReceiver();
        // Same id as the first echo, so its requests reach that side and not the one called other.
        Proxy expanded = new ExpandedProxy(mContext, id);
        expanded.registerReceiver();
        Responses first = new Responses();
        Responses second = new Responses();
        expanded.sendRequest("first", first);
        // The second request passes explicit empty parameters, which covers the overload that
        // takes a Bundle.
        expanded.sendRequest("second", new Bundle(), second);
        Launcher.idle(10);
        // Each list holds exactly one entry. So the doubled sendResponse was delivered once, and
        // no response crossed over to the other request's receiver.
        assertEquals("[first]", first.mResults.toString());
        assertEquals("[second]", second.mResults.toString());
    }

    @Test
    public void aRequestToAnUnregisteredSideIsNotHandled() {
        UUID id = UUID.randomUUID();
        Proxy collapsed = echo(mContext, id);
        collapsed.registerReceiver();
        // Unregistering right after registering leaves nothing listening for this id, so the
        // request gets no answer at all.
        collapsed.unregisterReceiver();
        Proxy expanded = new ExpandedProxy(mContext, id);
        expanded.registerReceiver();
        Responses responses = new Responses();
        expanded.sendRequest("any", responses);
        Launcher.idle(10);
        assertTrue(responses.mResults.isEmpty());
    }

    @Test
    public void theCollapsedWidgetAnswersItsRequestsAndHandsOnTheOthers() {
        WidgetHost host = WidgetHost.create(0).show();
        Proxy expanded = new ExpandedProxy(mContext, host.widget.getId());
        expanded.registerReceiver();
        Responses responses = new Responses();
        // Results are added in answer order: index 0 is the bounds and index 1 is the snapshot.
        expanded.sendRequest(Protocol.REQUEST_WIDGET_BOUNDS, responses);
        expanded.sendRequest(Protocol.REQUEST_WIDGET_SNAPSHOT, responses);
        Launcher.idle(10);
        int[] location = new int[2];
        host.view().getLocationOnScreen(location);
        // The bounds are a Rect placed at the view's on-screen location, 300 wide and 100 high. An
        // offset from the screen origin is therefore part of the expected value.
        assertEquals(new Rect(location[0], location[1], location[0] + 300, location[1] + 100), responses.mResults.get(0));
        assertEquals(300, ((Bitmap) responses.mResults.get(1)).getWidth());

        Bundle noFade = new Bundle();
        // The fade duration of 0 is passed as a parameter to both the hide and the show requests.
        noFade.putInt(Protocol.PARAM_FADE_DURATION, 0);
        expanded.sendRequest(Protocol.REQUEST_HIDE_WIDGET, noFade, responses);
        Launcher.idle(10);
        assertEquals(View.INVISIBLE, host.view().getVisibility());
        // Hide is answered without a draw, and its answer is the third result.
        assertEquals(3, responses.mResults.size());
        expanded.sendRequest(Protocol.REQUEST_SHOW_WIDGET, noFade, responses);
        Launcher.idle(10);
        assertEquals(View.VISIBLE, host.view().getVisibility());
        // Shown: answered once the widget has drawn.
        Launcher.draw(host.view());
        Launcher.idle(10);
        assertEquals(4, responses.mResults.size());

        Bundle time = new Bundle();
        time.putLong("NEXT_CLICK_TIME", 987654);
        // With a null receiver no answer is expected. The collapsed side passes this request on,
        // and its parameter becomes AirplaneMode's next click time.
        expanded.sendRequest("NEXT_CLICK_TIME", time, null);
        Launcher.idle(10);
        assertEquals(987654, AirplaneMode.getNextClickTime());
    }

    @Test
    public void aSnapshotRequestBeforeLayoutIsAnsweredWithNoSnapshot() {
        // The host is created but never shown, so the content view has had no layout when the
        // snapshot is asked for.
        WidgetHost host = WidgetHost.create(0);
        Proxy expanded = new ExpandedProxy(mContext, host.widget.getId());
        expanded.registerReceiver();
        Responses responses = new Responses();
        expanded.sendRequest(Protocol.REQUEST_WIDGET_SNAPSHOT, responses);
        Launcher.idle(10);
        // The request is still answered, with a null result rather than no response.
        assertEquals("[null]", responses.mResults.toString());
    }

    @Test
    public void snapshotsTravelWholeBelow500000BytesAndCompressedFromThere() {
        // 250 by 499 pixels at 4 bytes each is 499000 bytes, below 500000, so the snapshot travels
        // whole and the compressed extra is absent.
        Bitmap small = Bitmap.createBitmap(250, 499, Bitmap.Config.ARGB_8888);
        small.eraseColor(0xff336699);
        Intent intent = new Intent();
        Protocol.serializeSnapshot(small, intent);
        assertNull(intent.getByteArrayExtra(Protocol.TRANSFER_WIDGET_SNAPSHOT_COMPRESSED));
        assertTrue(small.sameAs(Protocol.deserializeSnapshot(intent)));

        // 250 by 500 by 4 is exactly 500000 bytes, which already goes compressed; the round trip
        // must still give back the same pixels.
        Bitmap large = Bitmap.createBitmap(250, 500, Bitmap.Config.ARGB_8888);
        large.eraseColor(0xff996633);
        intent = new Intent();
        Protocol.serializeSnapshot(large, intent);
        assertNotNull(intent.getByteArrayExtra(Protocol.TRANSFER_WIDGET_SNAPSHOT_COMPRESSED));
        assertTrue(large.sameAs(Protocol.deserializeSnapshot(intent)));
    }
}
