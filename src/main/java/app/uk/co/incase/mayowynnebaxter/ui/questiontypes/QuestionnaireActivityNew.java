package app.uk.co.incase.mayowynnebaxter.ui.questiontypes;

import androidx.appcompat.app.AppCompatActivity;

public class QuestionnaireActivityNew extends AppCompatActivity {
}
