/*
 * Exercises MainActivity's Bluetooth link under Robolectric with one paired device whose shadow
 * socket the tests feed and read directly. Setup pairs the device and fetches that socket before
 * the activity exists. chooseDevice taps Connect and then the dialog's first item. LinkThread
 * posts its results to the main looper, so waitFor keeps idling that looper until the expected
 * subtitle, toast or conversation line appears. Tests cover the page titles, connecting, failed
 * and repeated connects, sending from chat and keyboard, receiving until the link drops, and
 * sending with no link.
 */
package com.evlevio.bluetoothserial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Matches the UUID MainActivity uses, so the socket fetched here is asked for the same service
     * the app requests.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private MainActivity activity;
    /**
     * Its input feeder stands for bytes arriving from the device, read by LinkThread; its output
     * sink holds what sendMessage wrote.
     */
    private BluetoothSocket socket;

    @Before
    public void setUp() throws IOException {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("HC-05");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of(device));
        // The shadow hands out one socket, the one the app will connect.
        socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
        // setup() runs create through resume, so the Chat page's views and the Connect menu item
        // exist before any test acts.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void launchShowsThreePages() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AdApplication);
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Chat", pager.getAdapter().getPageTitle(0));
        assertEquals("Keyboard", pager.getAdapter().getPageTitle(1));
        assertEquals("Info", pager.getAdapter().getPageTitle(2));
        // Chat and Keyboard views are found right after launch because the pager attaches the
        // pages next to the current one; Info, at position 2, only appears after switching to it.
        assertNotNull(activity.findViewById(R.id.button_send));
        assertNotNull(activity.findViewById(R.id.btn_diy9));
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.findViewById(R.id.info_text));
    }

    @Test
    public void connectsToPairedDevice() throws Exception {
        assertEquals("Connect", shadowOf(activity).getOptionsMenu().getItem(0).getTitle());
        connect();
        assertEquals("HC-05", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0]);
    }

    @Test
    public void failedConnectSaysSo() throws Exception {
        socket.close(); // a closed socket fails to connect, as a device out of reach does
        chooseDevice();
        // The failure toast is posted from LinkThread, hence the wait; the subtitle stays at its
        // launch value because no link was ever stored.
        waitFor(() -> "Could not connect".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("not connected", activity.getActionBar().getSubtitle());
    }

    /** Connect again while linked: a failure keeps the link; another device replaces it, and the first is closed. */
    @Test
    public void connectingAgainKeepsOrReplacesTheLink() throws Exception {
        connect();
        ShadowBluetoothDevice.reset(); // the shadow shares one socket: a new one from here
        BluetoothDevice away = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
        // Closed in advance, so the app's connect to this device fails while the first link is
        // still up.
        away.createRfcommSocketToServiceRecord(SPP_UUID).close();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of(away));
        chooseDevice();
        waitFor(() -> "Could not connect".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("connected to HC-05", activity.getActionBar().getSubtitle());

        ShadowBluetoothDevice.reset();
        BluetoothDevice other = ShadowBluetoothDevice.newInstance("00:11:22:33:44:77");
        shadowOf(other).setName("HC-06");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of(other));
        chooseDevice();
        waitFor(() -> "connected to HC-06".equals(activity.getActionBar().getSubtitle()));
        // Storing the new link first closes the old socket through closeSocket.
        assertFalse(socket.isConnected());
        shadowOf(socket).getInputStreamFeeder().close(); // the first link's reader ends
        // The first link's thread now ends and posts its cleanup; its mSocket == socket check must
        // keep it from resetting the new link's subtitle, and the sleep and idle let that post run
        // before the check.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("connected to HC-06", activity.getActionBar().getSubtitle());
    }

    @Test
    public void chatSendWritesAndShowsMessage() throws Exception {
        connect();
        EditText out = activity.findViewById(R.id.edit_text_out);
        out.setText("hello");
        activity.findViewById(R.id.button_send).performClick();
        // Exactly five bytes are read, the message as getBytes wrote it, and the conversation line
        // gets the "Me: " prefix while the input field is cleared.
        assertEquals("hello", new String(shadowOf(socket).getOutputStreamSink().readNBytes(5)));
        assertEquals(0, shadowOf(socket).getOutputStreamSink().available()); // no line ending added
        assertEquals("Me: hello", conversation().getItemAtPosition(0));
        assertEquals("", out.getText().toString());
    }

    @Test
    public void keyboardTapSendsSavedCommand() throws Exception {
        connect();
        // Saved before the Keyboard page is shown, so the page reads button 4's command as it
        // resumes.
        activity.getPreferences(0).edit().putString("command4_key", "A1").commit();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btn_diy4).performClick();
        // No activity is started, so the tap sends the saved command instead of opening the
        // editor.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("A1", new String(shadowOf(socket).getOutputStreamSink().readNBytes(2)));
    }

    @Test
    public void incomingShowsAfterDeviceNameUntilLinkDrops() throws Exception {
        connect();
        shadowOf(socket).getInputStreamFeeder().write("ok".getBytes());
        // Each read from the socket is posted as the device name, a colon and the text.
        waitFor(() -> conversation().getCount() == 1);
        assertEquals("HC-05: ok", conversation().getItemAtPosition(0));
        shadowOf(socket).getInputStreamFeeder().close();
        // Closing the feeder ends the read loop, and the thread's last post clears mSocket, so the
        // send after it only shows the toast.
        waitFor(() -> "not connected".equals(activity.getActionBar().getSubtitle()));
        activity.sendMessage("A1");
        assertEquals("not connected", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendBeforeConnectingWritesNothing() throws Exception {
        activity.sendMessage("A1");
        assertEquals("not connected", ShadowToast.getTextOfLatestToast());
        assertEquals(0, shadowOf(socket).getOutputStreamSink().available());
        assertEquals(0, conversation().getCount());
    }

    /** Connect in the action bar, then the first paired device in its dialog. */
    private void chooseDevice() {
        // onOptionsItemSelected returns true for any item, so this fails only if the Connect item
        // is missing.
        assertTrue(shadowOf(activity).clickMenuItem(0));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    }

    private void connect() throws InterruptedException {
        chooseDevice();
        waitFor(() -> "connected to HC-05".equals(activity.getActionBar().getSubtitle()));
    }

    private ListView conversation() {
        return activity.findViewById(R.id.in);
    }

    /** The link thread posts to the main looper: run it until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of 10 ms, about ten seconds; idling after each sleep runs whatever
        // the link thread posted meanwhile, and the final assertion fails the test if the
        // condition never held.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
