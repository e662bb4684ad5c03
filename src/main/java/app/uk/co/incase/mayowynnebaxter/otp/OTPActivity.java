package app.uk.co.incase.mayowynnebaxter.otp;

import androidx.appcompat.app.AppCompatActivity;

public class OTPActivity extends AppCompatActivity {
}
