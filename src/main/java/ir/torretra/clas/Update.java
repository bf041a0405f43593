package ir.torretra.clas;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Background update check: stores the server's VersionUpdate, which Main compares with the
 * installed versionCode. On failure the stored value is kept.
 */
public class Update {

    public static void CheckUpdate(final Context context) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    App.Sh_edit_setting.putInt("VersionUpdate", VersionUpdate(context));
                    App.Sh_edit_setting.apply();
                } catch (Exception e) {
                }
                return null;
            }
        }.execute();
    }

    /**
     * Asks the update server for the newest versionCode of this app. Called off the UI thread, by
     * CheckUpdate and by Contact's update check.
     */
    public static int VersionUpdate(Context context) throws Exception {
        URL url = new URL("http://devstudio.example/Apps/Updates.php");
        String AppN = context.getPackageName();

        // Form body is AppName=<URL-encoded package name>.
        String getdata = URLEncoder.encode("AppName", "UTF-8") + "=" + URLEncoder.encode(AppN, "UTF-8");

        URLConnection conn = url.openConnection();
        // With doOutput set, an HTTP connection sends a POST.
        conn.setDoOutput(true);
        OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
        wr.write(getdata);
        wr.flush();
        wr.close();

        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        StringBuilder sb = new StringBuilder();
        String line = null;
        // readLine strips line breaks. The JSON still parses, since breaks between tokens
        // are only whitespace.
        while ((line = reader.readLine()) != null)
            sb.append(line);
        reader.close();
        JSONObject jso = new JSONObject(sb.toString());

        return jso.getInt("VersionUpdate");
    }
}
