/*
 * An AppCompatActivity subclass that declares no members of its own.
 */
package beldedor.solutions.teva.activities.modules;

import androidx.appcompat.app.AppCompatActivity;

public class ProvidersActivity extends AppCompatActivity {
}
