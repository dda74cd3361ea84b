/*
 * A button click resets the views, shows the progress bar and starts a DownloadTask. The task
 * downloads in the background and passes its rate, or null on failure, to showResult on the main
 * thread. The task reaches the activity only through a weak reference. onDestroy cancels the last
 * task started, and a cancelled task's onPostExecute does not run.
 */
package data.manager.data.usage.track.data.speedtest;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;


import data.manager.data.usage.track.data.R;
import data.manager.data.usage.track.data.ToolbarActivity;
import data.manager.data.usage.track.data.stats.DataSizeFormatter;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Measures the download speed: Run downloads the file named by the speed_test_url setting and
 * shows the bytes received per second of elapsed time, or an error when the download fails.
 */
public class SpeedTest_Activity extends ToolbarActivity {

    private TextView txtSpeed, txtError;
    private ProgressBar progressBar;
    private DownloadTask downloadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_test);
        setUpToolbar(R.string.speed_test);

        txtSpeed = findViewById(R.id.txt_speed);
        txtError = findViewById(R.id.txt_error);
        progressBar = findViewById(R.id.progressBar);
        findViewById(R.id.btn_start_test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtError.setVisibility(View.GONE);
                // Cleared so that an earlier result is not shown while the new run is in progress.
                txtSpeed.setText("");
                progressBar.setVisibility(View.VISIBLE);
                downloadTask = new DownloadTask(SpeedTest_Activity.this);
                downloadTask.execute(getString(R.string.speed_test_url));
            }
        });
    }

    private void showResult(Double bytesPerSecond) {
        progressBar.setVisibility(View.GONE);
        // Null covers every failure from the task: a status other than 200, a timeout or any other
        // exception.
        if (bytesPerSecond == null) {
            txtError.setVisibility(View.VISIBLE);
        } else {
            // DataSizeFormatter turns the rate into a size string, and /s is appended before it
            // fills the download_speed format.
            txtSpeed.setText(getString(R.string.download_speed, DataSizeFormatter.formatBytes(bytesPerSecond) + "/s"));
        }
    }

    /**
     * Returns the bytes per second of the whole download, or null when it fails.
     */
    private static class DownloadTask extends AsyncTask<String, Void, Double> {
        private final WeakReference<SpeedTest_Activity> activityRef;

        DownloadTask(SpeedTest_Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Double doInBackground(String... urls) {
            HttpURLConnection connection = null;
            try {
                // The clock starts before the connection opens, so connecting and waiting for the
                // response count toward the elapsed time.
                long start = System.nanoTime();
                connection = (HttpURLConnection) new URL(urls[0]).openConnection();
                // The read timeout limits each wait for data, not the whole download.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                long bytes = 0;
                byte[] buffer = new byte[8192];
                try (InputStream in = connection.getInputStream()) {
                    // Only the count of bytes matters; the buffer's contents are discarded on each
                    // pass.
                    for (int read; (read = in.read(buffer)) != -1; ) {
                        bytes += read;
                    }
                }
                // Math.max keeps the divisor at least one nanosecond. For example, 5,000,000 bytes
                // in 2.5 s gives 2,000,000 bytes per second.
                double seconds = Math.max(System.nanoTime() - start, 1) / 1e9;
                return bytes / seconds;
            } catch (Exception e) {
                return null;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(Double bytesPerSecond) {
            // Null once the activity has been collected, and in that case the result is dropped.
            SpeedTest_Activity activity = activityRef.get();
            if (activity != null) {
                activity.showResult(bytesPerSecond);
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (downloadTask != null) {
            downloadTask.cancel(true);
        }
        super.onDestroy();
    }
}
