package beldedor.solutions.teva.activities.modules;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import beldedor.solutions.teva.services.LocationUpdateService;

/**
 * The rally of type 1 (Areality, Treasure Quest) of the activity in the cid extra. On a device each
 * game's marker is found with the camera; here the list of games stands in for the marker search.
 * While the screen is open, LocationUpdateService posts the location fixes.
 */
public class ARActivity extends ActivitiesAgendaActivity {

    private static final int LOCATION_PERMISSION = 2;

    @Override
    protected int getRallyType() {
        return 1;
    }

    @Override
    protected Class<?> getGameScreen(String type) {
        switch (type) {
            case "text":
                return TextGameActivity2.class;
            case "select":
                return SelectGameActivity2.class;
            default:
                return MediaSendGame2.class;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startService(new Intent(this, LocationUpdateService.class));
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startService(new Intent(this, LocationUpdateService.class));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopService(new Intent(this, LocationUpdateService.class));
    }
}
