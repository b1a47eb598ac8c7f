package me.garrevo.android.sdk.core.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import me.garrevo.android.sdk.R;
import me.garrevo.android.sdk.core.push.handlers.PushAction;

import org.json.JSONArray;
import org.json.JSONObject;

public class InstallActivity extends Activity {
    private boolean forced;
    private TextView titleView,messageView;

    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_install);
        titleView = (TextView)findViewById(R.id.install_dialog_title);
        messageView = (TextView)findViewById(R.id.install_dialog_message);
        Intent intent = getIntent();
        handleIntent(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent){
        if(intent == null || intent.getStringExtra("data") == null)
            return;

        try {
            JSONObject data = new JSONObject(intent.getStringExtra("data"));
            forced = intent.getBooleanExtra("force",false);
            String title = data.optString("title");
            String text = data.optString("bigText");
            messageView.setText(text);
            titleView.setText(title);
            JSONArray actions = new JSONArray(data.optString("buttons","[]"));
            if(actions == null || actions.length() == 0)
                return;

            final JSONObject actionValue = new JSONObject(actions.optString(0));
            Button install_btn = (Button)findViewById(R.id.install_dialog_install);
            if(! forced) {
                Button cancel_btn = (Button)findViewById(R.id.install_dialog_cancel);
                cancel_btn.setVisibility(View.VISIBLE);
                cancel_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }

            install_btn.setText(getString(R.string.update_title));
            install_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (! forced)
                        finish();

                    Bundle pushData = new Bundle();
                    pushData.putString("me.garrevo.data", actionValue.optString("data"));
                    new PushAction(actionValue.optString("action"), getApplicationContext(), pushData).execute();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
