package app.uk.co.incase.mayowynnebaxter;

import androidx.appcompat.app.AppCompatActivity;

public class ViewDocumentActivity extends AppCompatActivity {
}
