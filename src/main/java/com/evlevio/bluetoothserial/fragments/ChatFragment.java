/*
 * Chat screen fragment that only inflates fragment_chat and holds references to a title, a message
 * list, an input box, a send button, the connected device's name and a string adapter for the
 * list. Other classes fill and read these through the getters and setters; nothing here looks the
 * views up or binds the adapter to the list.
 */
package com.evlevio.bluetoothserial.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evlevio.bluetoothserial.R;

public class ChatFragment extends Fragment {

    //Layout View
    private TextView mTitle;
    /**
     * Private and assigned only by the setters below, so they stay null until another class calls
     * them; mTitle has a getter but no setter.
     */
    private ListView mConversationView;
    private EditText mOutEditText;
    private Button mSendButton;

    //已连接设备的名字
    private String mConnectedDeviceName = null;

    //用于显示在listView中的输入输出文字
    private ArrayAdapter<String> mConversationArrayAdapter;

    public TextView getmTitle() { return mTitle; }

    public ListView getmConversationView(){ return mConversationView; }

    public EditText getmOutEditText(){ return mOutEditText; }

    public Button getmSendButton() { return mSendButton; }

    public String getmConnectedDeviceName() { return mConnectedDeviceName; }

    public ArrayAdapter<String> getmConversationArrayAdapter() { return mConversationArrayAdapter; }

    public void setmConversationView(ListView mConversationView) { this.mConversationView = mConversationView; }

    public void setmOutEditText(EditText mOutEditText) { this.mOutEditText = mOutEditText; }

    public void setmSendButton(Button mSendButton) { this.mSendButton = mSendButton; }

    public void setmConnectedDeviceName(String mConnectedDeviceName) { this.mConnectedDeviceName = mConnectedDeviceName; }

    public void setmConversationArrayAdapter(ArrayAdapter<String> mConversationArrayAdapter) { this.mConversationArrayAdapter = mConversationArrayAdapter; }

    public ChatFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    //加载fragment_chat的布局xml文件

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself; passing container still lets the root's layout parameters resolve.
        return inflater.inflate(R.layout.fragment_chat, container, false);
    }
}
