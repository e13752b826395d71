/*
 * Background task that runs a timed loading period. It splits a duration in milliseconds into
 * one-second steps and publishes a percentage to a progress bar before each sleep. It then
 * notifies a listener on completion; the fixed return value is not used.
 */
package mg.araka.araka;

import android.os.AsyncTask;
import android.widget.ProgressBar;

/**
 * Tâche de chargement
 */

public class LoadingTask extends AsyncTask<String, Integer, Integer> {

    private final ProgressBar progressBar;
    private final LoadingTaskFinishedListener finishedListener;

    public LoadingTask(ProgressBar progressBar, LoadingTaskFinishedListener finishedListener) {
        this.progressBar = progressBar;
        this.finishedListener = finishedListener;
    }

    /**
     * Le tâche en arrière-plan
     * @param params
     * @return
     */
    protected Integer doInBackground(String... params) {

        if (resourcesDontAlreadyExist()) {
            // params[0] must be a numeric string in milliseconds; a missing or non-numeric value
            // throws.
            downloadResources(params[0]);
        }

        // Pour la valeur de retour
        return 1234;
    }

    private void downloadResources(String loadingTime) {

        // Integer division: "3500" gives 3 steps, and anything below 1000 gives no steps and no
        // progress.
        int count = Integer.valueOf(loadingTime) / 1000;

        for (int i=0; i<count; i++){

            // The percentage is taken before each step, so 3 steps publish 0, 33 and 66; 100 is
            // never published.
            publishProgress((int) (((i / (float) count) * 100)));

            // Pause
            try{
                Thread.sleep(1000);
            }
            catch (InterruptedException ignore){}
        }
    }

    protected void onProgressUpdate(Integer... progress){
        super.onProgressUpdate(progress);
        progressBar.setProgress(progress[0]);
    }

    @Override
    protected void onPostExecute(Integer result){
        super.onPostExecute(result);
        // Runs on the UI thread after doInBackground returns.
        finishedListener.onTaskFinished(); // Avertir l'écouteur
    }

    private boolean resourcesDontAlreadyExist(){
        return true;
    }

    public interface LoadingTaskFinishedListener {
        void onTaskFinished();
    }

}
