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
                    URL url = new URL("http://devstudio.example/Apps/Updates.php");
                    String getdata = URLEncoder.encode("AppName", "UTF-8") + "=" + URLEncoder.encode(context.getPackageName(), "UTF-8");

                    URLConnection conn = url.openConnection();
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    wr.write(getdata);
                    wr.flush();
                    wr.close();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null)
                        sb.append(line);
                    reader.close();
                    JSONObject jso = new JSONObject(sb.toString());

                    App.Sh_edit_setting.putInt("VersionUpdate", jso.getInt("VersionUpdate"));
                    App.Sh_edit_setting.apply();
                } catch (Exception e) {
                }
                return null;
            }
        }.execute();
    }
}
