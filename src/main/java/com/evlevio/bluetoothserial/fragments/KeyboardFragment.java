/*
 * Turns nine configurable buttons into either senders of stored command strings or launchers of an
 * editor screen, chosen by a switch. Labels and commands live in the host activity's private
 * preferences under keys like btn_name3_key and command3_key. onResume loads them into static
 * fields and the button labels, and one shared Listener either passes the matching command to
 * MainActivity.sendMessage or starts ButtonEditActivity with the current name and command.
 * onActivityResult writes the edited pair back to the fields, the label and the preferences, so
 * the next onResume shows the same values.
 */
package com.evlevio.bluetoothserial.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import com.evlevio.bluetoothserial.ButtonEditActivity;
import com.evlevio.bluetoothserial.MainActivity;
import com.evlevio.bluetoothserial.R;

/**
 * The host must be a MainActivity, because Listener casts getActivity() to it when it is built.
 */
public class KeyboardFragment extends Fragment {

    /**
     * Opened in onCreate from the host activity's getPreferences, a private file tied to that
     * activity class, so saved labels and commands outlive this fragment instance.
     */
    public SharedPreferences sharedPref;
    /**
     * One editor is made in onCreate and reused for every save; each commit writes the puts made
     * since the previous commit.
     */
    public SharedPreferences.Editor editor;

    //Startactivity的request_code
    private static final int REQUEST_EDIT_BUTTON = 1;

    //布局控件，diy代表不固定
    //switch_edit用于切换diy按钮的编辑模式和通信模式
    private Switch switch_edit;
    /**
     * Bound in onResume from the inflated layout; before the first onResume they are null, which
     * onActivityResult checks for.
     */
    private Button btn_diy1, btn_diy2, btn_diy3, btn_diy4, btn_diy5, btn_diy6, btn_diy7, btn_diy8, btn_diy9;

    //编辑diy按钮时，需要用startactivity调用编辑活动
    //edit_flag为true时，点击diy按钮进入编辑，否则发送指令
    private boolean edit_flag;
    /**
     * Scratch copies of the last editor result, read from the returned Intent before being copied
     * into the numbered fields.
     */
    private int btn_id;
    private String btn_name, command;
    /**
     * Static, so every KeyboardFragment instance shares one set of labels and commands; they start
     * null and are filled by onResume, where a key never saved yields a single space.
     */
    public static String btn_name1, btn_name2, btn_name3, btn_name4, btn_name5, btn_name6, btn_name7, btn_name8, btn_name9;
    /**
     * Command strings sent by each button; index n pairs with btn_diyn, btn_namen and the
     * preference key commandn_key.
     */
    public static String command1, command2, command3, command4, command5, command6, command7, command8, command9;

    /**
     * Extra key carrying the R.id of the edited button to ButtonEditActivity; onActivityResult
     * reads the same key from the result to decide which of the nine slots to update.
     */
    public static String EXTRA_BTN_ID = "button_ID";

    /**
     * Preferences are opened once per fragment instance here, after attachment, since
     * getPreferences needs the host activity from getActivity().
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sharedPref = getActivity().getPreferences(Context.MODE_PRIVATE);
        editor = sharedPref.edit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates; onResume later finds the views through getView(), which returns this
        // inflated view.
        return inflater.inflate(R.layout.fragment_keyboard, container, false);
    }

    /**
     * Runs on every return to the fragment, including right after onActivityResult, so it rebinds
     * the views, rereads all eighteen preference values and installs a fresh Listener each time.
     */
    @Override
    public void onResume() {
        super.onResume();

        //获取switch_edit
        switch_edit = getView().findViewById(R.id.switch_edit);

        //切换diy按钮在编辑和通信模式。
        switch_edit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Listener reads edit_flag on every click, so a change here takes effect on the
                // very next click; checked means edit mode.
                if (isChecked){
                    edit_flag=true;
                }else {
                    edit_flag=false;
                }
            }
        });
        // Registering the listener does not report the checked state that the switch restored
        // after a recreation (e.g. rotation), so the flag is taken from it here.
        edit_flag = switch_edit.isChecked();

        //获取diy按键
        btn_diy1 = getView().findViewById(R.id.btn_diy1);
        btn_diy2 = getView().findViewById(R.id.btn_diy2);
        btn_diy3 = getView().findViewById(R.id.btn_diy3);
        btn_diy4 = getView().findViewById(R.id.btn_diy4);
        btn_diy5 = getView().findViewById(R.id.btn_diy5);
        btn_diy6 = getView().findViewById(R.id.btn_diy6);
        btn_diy7 = getView().findViewById(R.id.btn_diy7);
        btn_diy8 = getView().findViewById(R.id.btn_diy8);
        btn_diy9 = getView().findViewById(R.id.btn_diy9);

        //获取diy按键保存后的设定的diy按键名和指令
        btn_name1 = sharedPref.getString("btn_name1_key", " ");
        // The default is a single space when nothing was saved under a key, so a fresh button
        // shows a blank label and, below, gets a one-space command.
        btn_name2 = sharedPref.getString("btn_name2_key", " ");
        btn_name3 = sharedPref.getString("btn_name3_key", " ");
        btn_name4 = sharedPref.getString("btn_name4_key", " ");
        btn_name5 = sharedPref.getString("btn_name5_key", " ");
        btn_name6 = sharedPref.getString("btn_name6_key", " ");
        btn_name7 = sharedPref.getString("btn_name7_key", " ");
        btn_name8 = sharedPref.getString("btn_name8_key", " ");
        btn_name9 = sharedPref.getString("btn_name9_key", " ");

        // Commands are loaded before the Listener is installed further down, so clicks send the
        // stored values rather than null.
        command1 = sharedPref.getString("command1_key", " ");
        command2 = sharedPref.getString("command2_key", " ");
        command3 = sharedPref.getString("command3_key", " ");
        command4 = sharedPref.getString("command4_key", " ");
        command5 = sharedPref.getString("command5_key", " ");
        command6 = sharedPref.getString("command6_key", " ");
        command7 = sharedPref.getString("command7_key", " ");
        command8 = sharedPref.getString("command8_key", " ");
        command9 = sharedPref.getString("command9_key", " ");

        //将获取的diy按键名展示在对应的diy按键上
        btn_diy1.setText(btn_name1);
        btn_diy2.setText(btn_name2);
        btn_diy3.setText(btn_name3);
        btn_diy4.setText(btn_name4);
        btn_diy5.setText(btn_name5);
        btn_diy6.setText(btn_name6);
        btn_diy7.setText(btn_name7);
        btn_diy8.setText(btn_name8);
        btn_diy9.setText(btn_name9);


        // A single Listener serves all nine buttons and tells them apart by view id; it is built
        // here, while the fragment is attached, because its field captures the host activity at
        // construction.
        Listener listener = new Listener();
        btn_diy1.setOnClickListener(listener);
        btn_diy2.setOnClickListener(listener);
        btn_diy3.setOnClickListener(listener);
        btn_diy4.setOnClickListener(listener);
        btn_diy5.setOnClickListener(listener);
        btn_diy6.setOnClickListener(listener);
        btn_diy7.setOnClickListener(listener);
        btn_diy8.setOnClickListener(listener);
        btn_diy9.setOnClickListener(listener);

    }

    //startActivityForResul函数回调（onActivityResult），获取编辑diy按键设定好的名字和指令，存入preferences
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Logs every result code, canceled ones included, at error level under the tag
        // KeyboardFragment.
        Log.e("KeyboardFragment", "onActivityResult " + resultCode);

        // Only REQUEST_EDIT_BUTTON is handled; any other request code passes through with no
        // effect.
        switch (requestCode) {
            case REQUEST_EDIT_BUTTON:
                //未按返回键
                if (resultCode == Activity.RESULT_OK) {
                    // Name and command come back under ButtonEditActivity's extra keys;
                    // getStringExtra gives null for a key the result lacks.
                    btn_name = data.getStringExtra(ButtonEditActivity.EXTRA_BTN_NAME);
                    command = data.getStringExtra(ButtonEditActivity.EXTRA_BTN_COMMAND);
                    // If the result lacks the id extra, the default R.id.btn_diy1 makes the edit
                    // land on the first button. Example: a result carrying R.id.btn_diy4 selects
                    // the fourth case, which updates btn_diy4's label, btn_name4, command4 and the
                    // keys btn_name4_key and command4_key.
                    btn_id = data.getIntExtra(KeyboardFragment.EXTRA_BTN_ID, R.id.btn_diy1);

                    // The buttons are null until onResume when the activity was recreated while the
                    // editor was open; onResume then shows the saved label.
                    switch (btn_id) {
                        case R.id.btn_diy1:
                            //保存设定好的名字和指令到preferences
                            if (btn_diy1 != null) btn_diy1.setText(btn_name);
                            // The static fields are updated alongside the preferences so a click
                            // before the next onResume already uses the new command.
                            btn_name1 = btn_name;
                            command1 = command;

                            editor.putString("btn_name1_key", btn_name1);
                            editor.putString("command1_key", command1);

                            // commit writes synchronously before returning, so the values are
                            // stored before the onResume that follows this callback reads them
                            // back.
                            editor.commit();
                            break;

                        // Cases 2 to 9 repeat case 1 with their own button, fields and keys; an id
                        // matching none of the nine is ignored.
                        case R.id.btn_diy2:
                            if (btn_diy2 != null) btn_diy2.setText(btn_name);
                            btn_name2 = btn_name;
                            command2 = command;

                            editor.putString("btn_name2_key", btn_name2);
                            editor.putString("command2_key", command2);

                            editor.commit();
                            break;

                        case R.id.btn_diy3:
                            if (btn_diy3 != null) btn_diy3.setText(btn_name);
                            btn_name3 = btn_name;
                            command3 = command;

                            editor.putString("btn_name3_key", btn_name3);
                            editor.putString("command3_key", command3);

                            editor.commit();
                            break;

                        case R.id.btn_diy4:
                            if (btn_diy4 != null) btn_diy4.setText(btn_name);
                            btn_name4 = btn_name;
                            command4 = command;

                            editor.putString("btn_name4_key", btn_name4);
                            editor.putString("command4_key", command4);

                            editor.commit();
                            break;

                        case R.id.btn_diy5:
                            if (btn_diy5 != null) btn_diy5.setText(btn_name);
                            btn_name5 = btn_name;
                            command5 = command;

                            editor.putString("btn_name5_key", btn_name5);
                            editor.putString("command5_key", command5);

                            editor.commit();
                            break;

                        case R.id.btn_diy6:
                            if (btn_diy6 != null) btn_diy6.setText(btn_name);
                            btn_name6 = btn_name;
                            command6 = command;

                            editor.putString("btn_name6_key", btn_name6);
                            editor.putString("command6_key", command6);

                            editor.commit();
                            break;

                        case R.id.btn_diy7:
                            if (btn_diy7 != null) btn_diy7.setText(btn_name);
                            btn_name7 = btn_name;
                            command7 = command;

                            editor.putString("btn_name7_key", btn_name7);
                            editor.putString("command7_key", command7);

                            editor.commit();
                            break;

                        case R.id.btn_diy8:
                            if (btn_diy8 != null) btn_diy8.setText(btn_name);
                            btn_name8 = btn_name;
                            command8 = command;

                            editor.putString("btn_name8_key", btn_name8);
                            editor.putString("command8_key", command8);

                            editor.commit();
                            break;

                        case R.id.btn_diy9:
                            if (btn_diy9 != null) btn_diy9.setText(btn_name);
                            btn_name9 = btn_name;
                            command9 = command;

                            editor.putString("btn_name9_key", btn_name9);
                            editor.putString("command9_key", command9);

                            editor.commit();
                            break;
                    }
                }
        }
    }


    /**
     * An inner class, so it reads edit_flag and the numbered fields at click time and calls this
     * fragment's startActivityForResult, which routes the result back to the fragment's
     * onActivityResult. mainActivity is fixed when the listener is built, and the cast throws
     * ClassCastException there if the host is not a MainActivity.
     */
    class Listener implements View.OnClickListener{

        //获取main类的实例
        MainActivity mainActivity = (MainActivity) getActivity();
        @Override
        public void onClick(View v) {
            // Dispatches on the clicked view's id; each case checks edit_flag at click time, so
            // toggling the switch needs no new listener.
            switch (v.getId()) {
                case R.id.btn_diy1:
                    if (edit_flag) {
                        // Edit mode: the intent carries the button's id together with its current
                        // name and command, so these values travel to ButtonEditActivity.
                        Intent intent = new Intent(getActivity(), ButtonEditActivity.class);
                        intent.putExtra(EXTRA_BTN_ID, R.id.btn_diy1);
                        intent.putExtra(ButtonEditActivity.EXTRA_BTN_NAME, btn_name1);
                        intent.putExtra(ButtonEditActivity.EXTRA_BTN_COMMAND, command1);
                        // All nine buttons use the same request code; the id extra, not the
                        // request code, tells onActivityResult which button was edited.
                        startActivityForResult(intent, REQUEST_EDIT_BUTTON);
                        break;
                    } else {
                        // A null command, as when the static fields were never loaded or an edit
                        // returned none, is skipped rather than passed on.
                        if (command1 == null)
                            break;

                        // Send mode hands the stored string as is to MainActivity.sendMessage; a
                        // button never edited sends a single space.
                        mainActivity.sendMessage(command1);
                        break;
                    }


                // Cases 2 to 9 repeat case 1 with their own id, name and command fields.
                case R.id.btn_diy2:
                    if (edit_flag) {
                        Intent intent = new Intent(getActivity(), ButtonEditActivity.class);
                        intent.putExtra(EXTRA_BTN_ID, R.id.btn_diy2);
                        intent.putExtra(ButtonEditActivity.EXTRA_BTN_NAME, btn_name2);
                        intent.putExtra(ButtonEditActivity.EXTRA_BTN_COMMAND, command2);
                        startActivityForResult(intent, REQUEST_EDIT_BUTTON);
                        break;
                    } else {
                        if (command2 == null)
                            break;

                        mainActivity.sendMessage(command2);
                        break;
                    }

                case R.id.btn_diy3:
                    if (edit_flag) {
                        Intent intent = new Intent(getActivity(), ButtonEditActivity.class);
                        intent.putExtra(EXTRA_BTN_ID, R.id.btn_diy3);
                        intent.putExtra(ButtonEditActivity.EXTRA_BTN_NAME, btn_name3);
                        intent.putExtra(ButtonEditActivity.EXTRA_BTN_COMMAND, command3);
                        startActivityForResult(intent, REQUEST_EDIT_BUTTON);
                        break;
                    } else {
                        if (command3 == null)
                            break;

                        mainActivity.sendMessage(command3);
                        break;
                    }

                case R.id.btn_diy4:
                    if (edit_flag) {
                        Intent intent = new Intent(getActivity(), ButtonEditActivity.class);
                        intent.putExtra(EXTRA_BTN_ID, R.id.btn_diy4);
                        intent.putExtra(ButtonEditActivity.EXTRA_BTN_NAME, btn_name4);
                        intent.putExtra(ButtonEditActivity.EXTRA_BTN_COMMAND, command4);
                        startActivityForResult(intent, REQUEST_EDIT_BUTTON);
                        break;
                    } else {
                        if (command4 == null)
                            break;

                        mainActivity.sendMessage(command4);
                        break;
                    }

                case R.id.btn_diy5:
                    if (edit_flag) {
                        Intent intent = new Intent(getActivity(), ButtonEditActivity.class);
                        intent.putExtra(EXTRA_BTN_ID, R.id.btn_diy5);
                        intent.putExtra(ButtonEditActivity.EXTRA_BTN_NAME, btn_name5);
                        intent.putExtra(ButtonEditActivity.EXTRA_BTN_COMMAND, command5);
                        startActivityForResult(intent, REQUEST_EDIT_BUTTON);
                        break;
                    } else {
                        if (command5 == null)
                            break;

                        mainActivity.sendMessage(command5);
                        break;
                    }

                case R.id.btn_diy6:
                    if (edit_flag) {
                        Intent intent = new Intent(getActivity(), ButtonEditActivity.class);
                        intent.putExtra(EXTRA_BTN_ID, R.id.btn_diy6);
                        intent.putExtra(ButtonEditActivity.EXTRA_BTN_NAME, btn_name6);
                        intent.putExtra(ButtonEditActivity.EXTRA_BTN_COMMAND, command6);
                        startActivityForResult(intent, REQUEST_EDIT_BUTTON);
                        break;
                    } else {
                        if (command6 == null)
                            break;

                        mainActivity.sendMessage(command6);
                        break;
                    }

                case R.id.btn_diy7:
                    if (edit_flag) {
                        Intent intent = new Intent(getActivity(), ButtonEditActivity.class);
                        intent.putExtra(EXTRA_BTN_ID, R.id.btn_diy7);
                        intent.putExtra(ButtonEditActivity.EXTRA_BTN_NAME, btn_name7);
                        intent.putExtra(ButtonEditActivity.EXTRA_BTN_COMMAND, command7);
                        startActivityForResult(intent, REQUEST_EDIT_BUTTON);
                        break;
                    } else {
                        if (command7 == null)
                            break;

                        mainActivity.sendMessage(command7);
                        break;
                    }

                case R.id.btn_diy8:
                    if (edit_flag) {
                        Intent intent = new Intent(getActivity(), ButtonEditActivity.class);
                        intent.putExtra(EXTRA_BTN_ID, R.id.btn_diy8);
                        intent.putExtra(ButtonEditActivity.EXTRA_BTN_NAME, btn_name8);
                        intent.putExtra(ButtonEditActivity.EXTRA_BTN_COMMAND, command8);
                        startActivityForResult(intent, REQUEST_EDIT_BUTTON);
                        break;
                    } else {
                        if (command8 == null)
                            break;

                        mainActivity.sendMessage(command8);
                        break;
                    }

                case R.id.btn_diy9:
                    if (edit_flag) {
                        Intent intent = new Intent(getActivity(), ButtonEditActivity.class);
                        intent.putExtra(EXTRA_BTN_ID, R.id.btn_diy9);
                        intent.putExtra(ButtonEditActivity.EXTRA_BTN_NAME, btn_name9);
                        intent.putExtra(ButtonEditActivity.EXTRA_BTN_COMMAND, command9);
                        startActivityForResult(intent, REQUEST_EDIT_BUTTON);
                        break;
                    } else {
                        if (command9 == null)
                            break;

                        mainActivity.sendMessage(command9);
                        break;
                    }

                // Clicks from any view other than the nine buttons do nothing.
                default:
                    break;
            }
        }
    }

}
