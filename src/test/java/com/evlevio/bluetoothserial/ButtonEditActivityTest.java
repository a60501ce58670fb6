package com.evlevio.bluetoothserial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;

import androidx.viewpager.widget.ViewPager;

import com.evlevio.bluetoothserial.fragments.KeyboardFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ButtonEditActivityTest {
    private MainActivity main;
    private Intent started;
    private ButtonEditActivity editor;

    /** Keyboard page, Edit switch on, tap button 3: the editor opens from the intent the fragment started. */
    @Before
    public void openEditorForButton3() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getPreferences(0).edit().putString("btn_name3_key", "Old").putString("command3_key", "X").commit();
        showKeyboard(main);
        ((Switch) main.findViewById(R.id.switch_edit)).setChecked(true);
        main.findViewById(R.id.btn_diy3).performClick();
        started = shadowOf(main).getNextStartedActivityForResult().intent;
        editor = Robolectric.buildActivity(ButtonEditActivity.class, started).setup().get();
    }

    @Test
    public void saveRelabelsButtonAndKeepsItAfterRestart() {
        EditText name = editor.findViewById(R.id.edit_btn_name);
        EditText command = editor.findViewById(R.id.edit_btn_command);
        assertEquals("Old", name.getText().toString());
        assertEquals("X", command.getText().toString());
        name.setText("LED on");
        command.setText("A1");
        editor.findViewById(R.id.btn_save).performClick();
        assertTrue(editor.isFinishing());
        shadowOf(main).receiveResult(started, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals("LED on", ((Button) main.findViewById(R.id.btn_diy3)).getText().toString());

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        showKeyboard(again);
        assertEquals("LED on", ((Button) again.findViewById(R.id.btn_diy3)).getText().toString());
        assertEquals("A1", KeyboardFragment.command3);
    }

    @Test
    public void backChangesNothing() {
        editor.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        shadowOf(main).receiveResult(started, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals("Old", ((Button) main.findViewById(R.id.btn_diy3)).getText().toString());
        assertEquals("X", main.getPreferences(0).getString("command3_key", null));
    }

    /** Swipes to the Keyboard page, which reads the saved labels and commands as it resumes. */
    private static void showKeyboard(MainActivity activity) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
