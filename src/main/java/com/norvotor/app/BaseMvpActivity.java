package com.norvotor.app;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.norvotor.ui.util.ToastUtils;
import com.norvotor.ui.view.CustomDialog;

/**
 * Base of the screens. Subclasses call setContentView and ButterKnife.bind themselves.
 * showLoading/hideLoading may be called from worker threads (OSS callbacks), so both hop to the
 * UI thread. One dialog is reused, so two showLoading calls still need only one hideLoading.
 */
public class BaseMvpActivity extends AppCompatActivity implements BaseView {
    private CustomDialog loadingDialog;
    private boolean destroyed;

    public void start(Class<? extends Activity> clazz) {
        startActivity(new Intent(this, clazz));
    }

    @Override
    public void showLoading(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (destroyed || isFinishing()) return;
                if (loadingDialog == null) {
                    loadingDialog = new CustomDialog(BaseMvpActivity.this);
                }
                loadingDialog.setContent(msg);
                if (!loadingDialog.isShowing()) {
                    loadingDialog.showdialog();
                }
            }
        });
    }

    @Override
    public void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
            }
        });
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.show(this, msg);
    }

    @Override
    protected void onDestroy() {
        dismissLoading();
        destroyed = true;
        loadingDialog = null;
        super.onDestroy();
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing() && !destroyed) {
            loadingDialog.dismiss();
        }
    }
}
