package com.evlevio.bluetoothserial;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evlevio.bluetoothserial.fragments.ChatFragment;
import com.evlevio.bluetoothserial.fragments.InfoFragment;
import com.evlevio.bluetoothserial.fragments.KeyboardFragment;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * Shows the Chat, Keyboard and Info pages and owns the Bluetooth serial link: one background
 * thread connects to a paired device and then reads from it; sendMessage writes to it.
 */
public class MainActivity extends FragmentActivity {

    //串口 (Serial Port Profile) 的UUID
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private static final int[] PAGE_TITLES = {R.string.title_chat, R.string.title_keyboard, R.string.title_info};

    private ChatFragment mChatFragment;
    //对话内容，Chat页面的视图重建时仍然保留
    private ArrayAdapter<String> mConversationArrayAdapter;
    /**
     * Only read and written on the main thread; non-null while connected.
     */
    private BluetoothSocket mSocket;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getActionBar().setSubtitle(R.string.not_connected);
        mConversationArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);

        // ChatFragment only holds its views: they are looked up and assigned here, each time its
        // view is created.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                if (!(f instanceof ChatFragment))
                    return;
                mChatFragment = (ChatFragment) f;
                ListView conversation = v.findViewById(R.id.in);
                EditText outEditText = v.findViewById(R.id.edit_text_out);
                Button sendButton = v.findViewById(R.id.button_send);
                conversation.setAdapter(mConversationArrayAdapter);
                mChatFragment.setmConversationView(conversation);
                mChatFragment.setmOutEditText(outEditText);
                mChatFragment.setmSendButton(sendButton);
                mChatFragment.setmConversationArrayAdapter(mConversationArrayAdapter);
                sendButton.setOnClickListener(button -> {
                    sendMessage(outEditText.getText().toString());
                    outEditText.setText("");
                });
            }
        }, false);

        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new ChatFragment();
                    case 1:
                        return new KeyboardFragment();
                    default:
                        return new InfoFragment();
                }
            }

            @Override
            public int getCount() { return PAGE_TITLES.length; }

            @Override
            public CharSequence getPageTitle(int position) { return getString(PAGE_TITLES[position]); }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(R.string.connect).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The menu's only item, Connect: lists the paired devices by name; the chosen one is
     * connected to on a background thread. No discovery.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        BluetoothDevice[] devices = BluetoothAdapter.getDefaultAdapter().getBondedDevices().toArray(new BluetoothDevice[0]);
        String[] names = new String[devices.length];
        for (int i = 0; i < devices.length; i++)
            names[i] = devices[i].getName();
        new AlertDialog.Builder(this)
                .setTitle(R.string.connect)
                .setItems(names, (dialog, which) -> new LinkThread(devices[which]).start())
                .show();
        return true;
    }

    /**
     * Writes the message's bytes as they are, with no line ending, and adds it to the
     * conversation. Without a link a Toast says so and nothing is written.
     */
    public void sendMessage(String message) {
        if (mSocket != null) {
            try {
                mSocket.getOutputStream().write(message.getBytes());
                mConversationArrayAdapter.add("Me: " + message);
                return;
            } catch (IOException e) {
                // The link is gone: said below.
            }
        }
        Toast.makeText(this, R.string.not_connected, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeSocket();
    }

    private void closeSocket() {
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException e) {
                // Closing anyway.
            }
        }
    }

    /**
     * Connects to one paired device over RFCOMM, then shows what it sends until the link drops.
     */
    private class LinkThread extends Thread {
        private final BluetoothDevice mDevice;

        LinkThread(BluetoothDevice device) { mDevice = device; }

        @Override
        public void run() {
            String name = mDevice.getName();
            BluetoothSocket socket;
            try {
                socket = mDevice.createRfcommSocketToServiceRecord(SPP_UUID);
                socket.connect();
            } catch (IOException e) {
                // A link that is already up stays, and so does the subtitle that shows it.
                runOnUiThread(() -> Toast.makeText(MainActivity.this, R.string.could_not_connect, Toast.LENGTH_SHORT).show());
                return;
            }
            runOnUiThread(() -> {
                // The new link replaces the one before it, which is closed.
                closeSocket();
                mSocket = socket;
                getActionBar().setSubtitle(getString(R.string.connected_to, name));
                if (mChatFragment != null)
                    mChatFragment.setmConnectedDeviceName(name);
            });

            byte[] buffer = new byte[1024];
            try {
                InputStream in = socket.getInputStream();
                for (int n; (n = in.read(buffer)) > 0; ) {
                    String text = new String(buffer, 0, n);
                    runOnUiThread(() -> mConversationArrayAdapter.add(name + ": " + text));
                }
            } catch (IOException e) {
                // The link dropped or was closed.
            }
            runOnUiThread(() -> {
                if (mSocket == socket) {
                    mSocket = null;
                    getActionBar().setSubtitle(R.string.not_connected);
                }
            });
        }
    }
}
