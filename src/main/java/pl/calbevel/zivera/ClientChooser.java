/*
 * Shows four client slots, each with a launch button, a status label and a kill button, and keeps
 * them current by polling ClientState every 100 ms while the screen is resumed. Array index i
 * always stands for client id i + 1, so the id arrays, the view arrays and the setupClientButton
 * calls must keep the same order. onCreate fills the view arrays that the polling loop reads;
 * onResume starts that loop and onPause stops it. Launch buttons start or bring forward a client
 * activity, and the kill and exit buttons hand off to ClientState's confirmation dialogs.
 */
package pl.calbevel.zivera;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import unnamed.BaseActivity;
import unnamed.WindowSetup;

public class ClientChooser extends BaseActivity {
    private static final String TAG = "ClientChooser";
    /**
     * At 100 ms the rows refresh about ten times a second, and each refresh queries the running
     * process list once per slot.
     */
    private static final long REFRESH_INTERVAL_MS = 100L;

    /**
     * Index i holds the views for client i + 1, matching killIds and the button array built in
     * onCreate.
     */
    private final int[] statusIds = {
            R.id.status1,
            R.id.status2,
            R.id.status3,
            R.id.status4
    };
    private final int[] killIds = {
            R.id.kill1,
            R.id.kill2,
            R.id.kill3,
            R.id.kill4
    };

    /**
     * These three arrays stay null until onCreate runs, so updateClientRows must not be called
     * before it.
     */
    private Button[] clientButtons;
    private Button[] killButtons;
    private TextView[] statusViews;
    /**
     * Bound to the main looper, so the refresh runs on the UI thread and may touch views directly.
     */
    private final Handler refreshHandler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself after every run, so the loop continues until onPause removes it.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            updateClientRows();
            refreshHandler.postDelayed(this, REFRESH_INTERVAL_MS);
        }
    };

    /**
     * Returns the installed versionCode, or 0 when the package lookup fails, so the version label
     * then shows 0.
     */
    private int getVersion() {
        final PackageManager pm = getPackageManager();
        final String packageName = getPackageName();
        try {
            return pm.getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * REORDER_TO_FRONT brings an already running instance of the target activity forward instead
     * of stacking a new one; NEW_TASK lets the client activity start in its own task.
     */
    private void setupClientButton(final int index, final Class<?> activityClass) {
        clientButtons[index].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent intent = new Intent(ClientChooser.this, activityClass);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });
    }

    /**
     * A slot counts as running only if its client process is currently alive (pid > 0 in
     * ClientState.Info), not because of the stored active flag. For example, a live client 2 named
     * "Ala" shows "URUCHOMIONY" over "Ala" and an enabled kill button.
     */
    private void updateClientRows() {
        for (int index = 0; index < 4; index++) {
            final int clientId = index + 1;
            final ClientState.Info info = ClientState.getClientInfo(this, clientId);
            // The label is rewritten on every tick, so any text set elsewhere is overwritten
            // within 100 ms.
            clientButtons[index].setText("KLIENT #" + clientId);
            if (info.running) {
                final String status;
                if (!info.characterName.isEmpty()) {
                    status = "URUCHOMIONY\n" + info.characterName;
                } else {
                    status = "URUCHOMIONY";
                }
                statusViews[index].setText(status);
                statusViews[index].setTextColor(0xFF8CFF8C);
                killButtons[index].setVisibility(View.VISIBLE);
                killButtons[index].setEnabled(true);
            } else {
                statusViews[index].setText("Nieaktywny");
                statusViews[index].setTextColor(0xCCFFFFFF);
                // INVISIBLE rather than GONE keeps the button's space in the layout, so rows do
                // not shift as clients start and stop.
                killButtons[index].setVisibility(View.INVISIBLE);
                killButtons[index].setEnabled(false);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenAwake.keepOn(this);
        WindowSetup.apply(this);
        // The window setup calls run before setContentView, and every findViewById below needs
        // this layout to be in place.
        setContentView(R.layout.activity_client_chooser);

        final Button button1 = findViewById(R.id.button1);
        final Button button2 = findViewById(R.id.button2);
        final Button button3 = findViewById(R.id.button3);
        final Button button4 = findViewById(R.id.button4);
        clientButtons = new Button[]{button1, button2, button3, button4};
        killButtons = new Button[4];
        statusViews = new TextView[4];
        for (int index = 0; index < 4; index++) {
            killButtons[index] = findViewById(killIds[index]);
            statusViews[index] = findViewById(statusIds[index]);
        }

        final TextView versionView = findViewById(R.id.version);
        // The version string resource is used as a format pattern with getVersion filling its %d.
        final String version = String.format(getString(R.string.ziveraclient_version_1_d), getVersion());
        versionView.setText(version);

        final Button minimizeButton = findViewById(R.id.minimizeButton);
        final Button exitButton = findViewById(R.id.exitButton);

        minimizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i(TAG, "ClientChooser minimize clicked");
                // Only sends the task to the background; no client is stopped and no ClientState
                // entry changes.
                moveTaskToBack(true);
            }
        });
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i(TAG, "ClientChooser exit clicked");
                ClientState.confirmExitApplication(ClientChooser.this);
            }
        });

        // Slot 1 launches the base StartupActivity, which ClientState.getClientId treats as client
        // 1 by default.
        setupClientButton(0, StartupActivity.class);
        setupClientButton(1, MultiClient2.class);
        setupClientButton(2, MultiClient3.class);
        setupClientButton(3, MultiClient4.class);
        for (int index = 0; index < killButtons.length; index++) {
            // Copied per iteration so that each listener keeps its own id instead of the loop
            // variable.
            final int clientId = index + 1;
            killButtons[index].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClientState.confirmKillClient(ClientChooser.this, clientId);
                }
            });
        }
    }

    @Override
    public void onPause() {
        // Removing the runnable before pausing stops the 100 ms loop from running while the screen
        // is not in front.
        refreshHandler.removeCallbacks(refreshRunnable);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing any pending run first ensures that repeated resumes never leave two loops
        // running; the direct update shows fresh rows without waiting for the first delay.
        refreshHandler.removeCallbacks(refreshRunnable);
        updateClientRows();
        refreshHandler.postDelayed(refreshRunnable, REFRESH_INTERVAL_MS);
    }
}
