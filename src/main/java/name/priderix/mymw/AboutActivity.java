/*
 * Shows the about screen: the app version with its build date, a text view whose links respond to
 * taps, and two click handlers named in the layout. The build time, stored as milliseconds since
 * the epoch, is formatted as a medium-style date in the device's locale.
 */
package name.priderix.mymw;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class AboutActivity extends AppCompatActivity {
    TextView t_version;
    TextView t_link;

    @SuppressLint("UseCompatTextViewDrawableXml")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView, so the views inflated
        // here pick it up.
        ArtUtil.setTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        t_version=findViewById(R.id.t_version2);
        t_link=findViewById(R.id.t_link2);
        t_link.setMovementMethod(LinkMovementMethod.getInstance());
        // BUILD_TIME is a string, so it must parse as a long or onCreate throws
        // NumberFormatException.
        Date d = new Date(Long.parseLong(BuildConfig.BUILD_TIME));
        @SuppressLint("SimpleDateFormat") DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
        String datestr= dateFormat.format(d);
        t_version.setText("v "+BuildConfig.VERSION_NAME+" "+"("+datestr+")");
    }

    public void PMClick(View v)
    {
        ArtUtil.openPM(this);
    }
    public void okClick(View v)
    {
        // Widgets are refreshed through ArtUtil.updateAll with true before the screen closes.
        ArtUtil.updateAll(this,true);
        finish();
    }
}
