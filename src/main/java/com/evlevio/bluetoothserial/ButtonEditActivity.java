package com.evlevio.bluetoothserial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

/**
 * Edits one keyboard button's label and command. Save hands them back with the EXTRA_BTN_ID it
 * was started with; Back returns no result.
 */
public class ButtonEditActivity extends Activity {

    public static String EXTRA_BTN_NAME = "button_name";
    public static String EXTRA_BTN_COMMAND = "button_command";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_button_edit);

        EditText name = findViewById(R.id.edit_btn_name);
        EditText command = findViewById(R.id.edit_btn_command);
        name.setText(getIntent().getStringExtra(EXTRA_BTN_NAME));
        command.setText(getIntent().getStringExtra(EXTRA_BTN_COMMAND));

        findViewById(R.id.btn_save).setOnClickListener(v -> {
            // The started intent's extras carry the button id back unchanged.
            Intent result = new Intent().putExtras(getIntent());
            result.putExtra(EXTRA_BTN_NAME, name.getText().toString());
            result.putExtra(EXTRA_BTN_COMMAND, command.getText().toString());
            setResult(RESULT_OK, result);
            finish();
        });
    }
}
