/*
 * Lists saved scan history from SharedPreferencesManager and, when an entry is tapped, reopens it
 * in ScannerActivity. The entry's Result is handed over through the App object's resultInfo field,
 * while its image path and a scale of 0.5 go in the intent. The back image finishes the screen.
 */
package per.dg.scanqrcode.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import per.dg.scanqrcode.HistoryModel;
import per.dg.scanqrcode.R;
import per.dg.scanqrcode.utils.SharedPreferencesManager;
import per.dg.scanqrcode.views.App;
import per.dg.scanqrcode.views.adapter.RvHistoryAdapter;

public class HistoryActivity extends AppCompatActivity {

    RecyclerView rvHistory;
    ImageView imgBack;
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.img_back){
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        initView();
        // initView must run first, because initData sets the adapter on rvHistory.
        initData();
    }

    private void initData() {
        List<HistoryModel> historyList = SharedPreferencesManager.getInstance(this).getHistoryList();
        RvHistoryAdapter adapter = new RvHistoryAdapter(this, historyList);
        adapter.setOnClickListener(new RvHistoryAdapter.OnClickListener() {
            @Override
            public void onClickListener(HistoryModel model) {
                Intent intent = new Intent(HistoryActivity.this, ScannerActivity.class);
                ((App) getApplication()).resultInfo = model.getResult();
                intent.putExtra("path", model.getUri());
                intent.putExtra("scale", 0.5f);
                startActivity(intent);
            }
        });
        rvHistory.setAdapter(adapter);
    }

    private void initView() {
        imgBack = findViewById(R.id.img_back);
        imgBack.setOnClickListener(onClickListener);
        rvHistory = findViewById(R.id.rv_history);
    }
}
