/*
 * Edits one line of text for a caller that names the field: the "TITLE" extra is the heading and
 * "TYPE" is the hint.
 */
package com.norvotor.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norvotor.R;
import com.norvotor.app.BaseMvpActivity;

/**
 * One-line text editor (nickname, slogan). The text goes back as a String under "CONTENT" with
 * RESULT_OK; back sets no result.
 */
public class UpdateInfoActivity extends BaseMvpActivity {

    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.content)
    EditText content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_info);
        ButterKnife.bind(this);
        title.setText(getIntent().getStringExtra("TITLE"));
        // A missing TYPE extra leaves no hint.
        content.setHint(getIntent().getStringExtra("TYPE"));
    }

    @OnClick({R.id.back, R.id.save})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.save:
                Intent data = new Intent();
                // Empty input is returned too, as "".
                data.putExtra("CONTENT", content.getText().toString());
                // setResult must come before finish to reach the caller.
                setResult(Activity.RESULT_OK, data);
                finish();
                break;
        }
    }
}
