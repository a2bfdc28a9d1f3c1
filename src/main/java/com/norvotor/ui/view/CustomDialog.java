/*
 * A progress dialog that uses the transparent_dialog style and a custom layout holding one message
 * text view. The layout is inflated in the constructor, so setContent works before the dialog is
 * shown.
 */
package com.norvotor.ui.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.norvotor.R;

public class CustomDialog extends ProgressDialog {
    private View view;
    private TextView id_tv_loadingmsg;

    public CustomDialog(Context context) {
        this(context, 0);
    }

    public CustomDialog(Context context, int theme) {
        super(context, R.style.transparent_dialog);
        initview(context);
    }

    private void initview(Context context) {
        view= View.inflate(context, R.layout.dialog,null);
        id_tv_loadingmsg= (TextView) view.findViewById(R.id.id_tv_loadingmsg);
    }
    public void setContent(String content){
        id_tv_loadingmsg.setText(content);
    }
    public void showdialog(){
        show();
        // The content view is set after show() because showing first creates ProgressDialog's own
        // layout, which would replace a view set earlier.
        setContentView(view);
    }
}
