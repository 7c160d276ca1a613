/*
 * Checks the installed app version against a server. run, on whatever thread executes it, posts a
 * form body to the version endpoint and stores the response text in result. It then messages
 * handler, which processes the text on the looper of the thread that created the task. There the
 * JSON field data.appVer and the activity's appVersion are turned into comparable integers: a
 * newer server version shows a non-cancelable update dialog, and otherwise setup continues. Any
 * parse or lookup failure, including an empty body, shows a failure dialog whose button goes to
 * KillProcessClickListener, and because the handler casts the task to SplashPresenter, the
 * instance must be one.
 */
package app.common;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import app.ui.KillProcessClickListener;
import app.ui.SplashHandler;
import app.ui.SplashPresenter;
import app.ui.UpdateClickListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

public abstract class VersionCheckTask<T1, T2> implements Runnable {
    public T1 input;
    public T2 result;

    @Override
    public void run() {
        {

            // input must be an Integer or null, or this cast throws before any request is made.
            Integer type = (Integer) input;

            // 버전 확인 주소: 시스템 속성 version.url 로 바꿀 수 있다
            String url = System.getProperty("version.url", "https://www.bus-app.example/mobileMain/selectVersionInf.json");
            HashMap<String, String> params = new HashMap();
            params.put("osTypeCd", "ANDRD");

            String json = "";
            HttpURLConnection con = null;
            try {
                URL URL = new URL(url);
                con = (HttpURLConnection) URL.openConnection();
                con.setDefaultUseCaches(false);
                con.setDoInput(true);
                con.setDoOutput(true);
                con.setRequestMethod("POST");
                con.setRequestProperty("content-type", "application/x-www-form-urlencoded");

                StringBuffer param = new StringBuffer();
                // With the single entry above, the body sent is osTypeCd=ANDRD.
                for (String key : params.keySet()) {
                    String value = params.get(key);
                    param.append(key).append("=").append(value);
                }

                OutputStreamWriter outStream = new OutputStreamWriter(con.getOutputStream(), "UTF-8");
                PrintWriter writer = new PrintWriter(outStream);
                writer.write(param.toString());
                writer.flush();

                InputStreamReader isr = new InputStreamReader(con.getInputStream(), "UTF-8");
                BufferedReader reader = new BufferedReader(isr);

                StringBuilder buffer = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // Each line gets a trailing newline, which the JSON parser treats as
                    // whitespace.
                    buffer.append(line + '\n');
                }
                json = buffer.toString();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // 연결과 스트림을 닫는다
                if (con != null) {
                    con.disconnect();
                }
            }

            // Unchecked cast: result holds a String, possibly empty, by the time the message is
            // sent.
            result = (T2) json;
            handler.sendEmptyMessage(0);
        }
    }


    /**
     * Created with the no-argument constructor, so it binds to the looper of the thread
     * constructing the task, which must have one.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            SplashPresenter presenter = (SplashPresenter) VersionCheckTask.this;
            String json = (String) result;

            try {
                int serverVersion = 0;
                int localVersion = 0;
                JSONObject root = new JSONObject(json);
                JSONObject data = root.getJSONObject("data");

                String sVersion = data.getString("appVer");
                String[] s = sVersion.split("\\.");
                String[] l = presenter.activity.appVersion.split("\\.");

                // major.minor.patch 를 하나의 정수로 환산
                for (int i = 0; i < s.length; i++) {
                    int packet = 0;
                    if (i == 0) {
                        packet = (Integer.parseInt(s[i]) * 10000);
                    } else if (i == 1) {
                        packet = (Integer.parseInt(s[i]) * 100);
                    } else if (i == 2) {
                        packet = (Integer.parseInt(s[i]) * 1);
                    } else {
                        continue;
                    }
                    serverVersion += packet;
                }


                for (int i = 0; i < l.length; i++) {
                    int packet = 0;
                    if (i == 0) {
                        packet = (Integer.parseInt(l[i]) * 10000);
                    } else if (i == 1) {
                        packet = (Integer.parseInt(l[i]) * 100);
                    } else if (i == 2) {
                        packet = (Integer.parseInt(l[i]) * 1);
                    } else {
                        continue;
                    }
                    localVersion += packet;
                }

                // Equal versions, or a newer local one, take the else branch and continue startup.
                if (serverVersion > localVersion) {
                    // The dialog cannot be cancelled, so its button, handled by
                    // UpdateClickListener, is the only way on.
                    presenter.activity.skipIntro = true;
                    AlertDialog.Builder builder = new AlertDialog.Builder(presenter.activity.context);
                    builder.setMessage("버전이 낮은 앱을 사용할 수 없습니다. 구글 플레이스토어로 이동하겠습니다.")
                            .setCancelable(false)
                            .setPositiveButton("확인", new UpdateClickListener(presenter));
                    AlertDialog alert = builder.create();
                    alert.show();

                } else {
                    presenter.activity.initData();
                    boolean hasAllPermissions = presenter.activity.permissionChecker.allGranted();
                    // When some permission is missing, nothing is scheduled here; with all of them
                    // granted, the SplashHandler gets message 0 after 3000 ms.
                    if(hasAllPermissions){
                        Handler handler = new SplashHandler(presenter.activity);
                        handler.sendEmptyMessageDelayed(0, 3000);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();

                AlertDialog.Builder builder = new AlertDialog.Builder(presenter.activity.context);
                builder.setMessage("통신장애가 발생했습니다.")
                        .setCancelable(false)
                        .setPositiveButton("닫기", new KillProcessClickListener(presenter));
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    };
}
