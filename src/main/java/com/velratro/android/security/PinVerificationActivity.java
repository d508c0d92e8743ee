package com.velratro.android.security;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velratro.android.security.antitheft.AntiTheftConfig;

/**
 * The PIN gate of K7Activity.checkPIN: the right anti-theft PIN sets the PIN-verified flag and
 * returns RESULT_OK; a wrong one is refused. Back returns RESULT_CANCELED, which closes the gated
 * screen.
 */
public class PinVerificationActivity extends AppCompatActivity {
    private EditText mPinField;
    private TextView mErrorField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pin_gate);
        mPinField = findViewById(R.id.pin_gate_pin);
        mErrorField = findViewById(R.id.pin_gate_error);
    }

    public void onSubmitPinClicked(View view) {
        String pin = mPinField.getText().toString();
        if (pin.equals(AntiTheftConfig.load(this).getPin())) {
            ((K7Application) getApplication()).setPinVerified(true);
            setResult(RESULT_OK);
            finish();
        } else {
            mErrorField.setText(R.string.pin_wrong);
            mPinField.setText("");
        }
    }
}
