/*
 * Drives the button editor end to end under Robolectric. The setup opens the Keyboard page of a
 * real MainActivity, seeds button 3's saved label and command, turns the Edit switch on and taps
 * that button. It then builds a ButtonEditActivity from the exact intent the tap requested. Each
 * test hands the editor's result back to the main activity, by intent or by request code, and
 * checks button 3's label and saved command, also after a fresh activity is built or the activity
 * is recreated.
 */
package com.evlevio.bluetoothserial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ButtonEditActivityTest {
    private ActivityController<MainActivity> mainController;
    private MainActivity main;
    /**
     * Kept because the recreated activity in saveAfterRecreationIsKept never started the editor,
     * so its result can only be delivered by this code, not matched to the started intent.
     */
    private int requestCode;
    private Intent started;
    private ButtonEditActivity editor;

    /** Keyboard page, Edit switch on, tap button 3: the editor opens from the intent the fragment started. */
    @Before
    public void openEditorForButton3() {
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        // Written before the Keyboard page is shown, since the page reads saved values as it
        // resumes; commit finishes the write before the next line runs.
        main.getPreferences(0).edit().putString("btn_name3_key", "Old").putString("command3_key", "X").commit();
        showKeyboard(main);
        ((Switch) main.findViewById(R.id.switch_edit)).setChecked(true);
        main.findViewById(R.id.btn_diy3).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        started = request.intent;
        requestCode = request.requestCode;
        // Building from the started intent gives the editor every extra the fragment put in,
        // including the button id that Save copies back.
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
        // receiveResult pairs the started intent with its request code and calls onActivityResult
        // on main, which is the only path by which the new label reaches button 3.
        shadowOf(main).receiveResult(started, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals("LED on", ((Button) main.findViewById(R.id.btn_diy3)).getText().toString());

        // A new MainActivity reads the same activity preferences, so the label shows here only if
        // the save was persisted and not just set on the old button.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        showKeyboard(again);
        assertEquals("LED on", ((Button) again.findViewById(R.id.btn_diy3)).getText().toString());
        assertEquals("A1", KeyboardFragment.command3);
    }

    @Test
    public void backChangesNothing() {
        editor.onBackPressed();
        // Back finishes with RESULT_CANCELED and no data; delivering that must leave both the
        // label and the stored command as seeded.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        shadowOf(main).receiveResult(started, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals("Old", ((Button) main.findViewById(R.id.btn_diy3)).getText().toString());
        assertEquals("X", main.getPreferences(0).getString("command3_key", null));
    }

    /** Rotating keeps the Edit switch on, and a tap still opens the editor instead of sending. */
    @Test
    public void editModeSurvivesRecreation() {
        MainActivity rotated = mainController.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((Switch) rotated.findViewById(R.id.switch_edit)).isChecked());
        rotated.findViewById(R.id.btn_diy1).performClick();
        assertEquals(ButtonEditActivity.class.getName(),
                shadowOf(rotated).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** Rotated while the editor is open: the saved result reaches the recreated page before it resumes. */
    @Test
    public void saveAfterRecreationIsKept() {
        Bundle state = new Bundle();
        // The old activity is torn down by hand and the new one is only built up to postCreate, so
        // the result lands after state is restored but before resume, as it can after a real
        // rotation.
        mainController.pause().stop().saveInstanceState(state).destroy();
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class)
                .create(state).start().restoreInstanceState(state).postCreate(state);
        ((EditText) editor.findViewById(R.id.edit_btn_name)).setText("Fan");
        editor.findViewById(R.id.btn_save).performClick();
        // The saved requestCode must still identify button 3's request, even though this activity
        // instance never made it.
        shadowOf(again.get()).callOnActivityResult(requestCode, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        again.resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Fan", ((Button) again.get().findViewById(R.id.btn_diy3)).getText().toString());
    }

    /** Swipes to the Keyboard page, which reads the saved labels and commands as it resumes. */
    private static void showKeyboard(MainActivity activity) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1, false);
        // Idling the main looper lets the pager finish attaching and resuming the page before
        // callers look up its views.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
