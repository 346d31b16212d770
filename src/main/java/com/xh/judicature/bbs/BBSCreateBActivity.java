/*
 * Form for writing a forum post, used as is for section type 2 and as the base of the quoting
 * form. onCreate inflates act_res_id, loads the quote types for section_type_id and wires the
 * title bar, the title counter and a sheet dialog for picking a type. Picking a type goes through
 * afterSheetButton, which sets sectionid and quotetype. submit checks the three inputs, posts
 * getMyRequestParams, and on a reply posts an AddEvent with sectionid before closing. Subclasses
 * set section_type_id and act_res_id in their constructor and may override afterSheetButton and
 * getMyRequestParams.
 */
package com.xh.judicature.bbs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.xh.judicature.BaseActivity;
import com.xh.judicature.R;
import com.xh.judicature.SifaApplication;
import com.xh.judicature.bbs.event.AddEvent;
import com.xh.judicature.dialog.LoadingDialog;
import com.xh.judicature.login.mine.N_MyCenterActivity;
import com.xh.judicature.model.info.tb_Quote_Type;
import com.xh.judicature.service.SystemInfo;
import com.xh.judicature.url.MyRequestParams;
import com.xh.judicature.url.MyResponseHandler;
import com.xh.judicature.url.Urls;
import com.xh.judicature.view.SheetButtonsDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class BBSCreateBActivity extends BaseActivity {
    protected TextView txtType;
    protected EditText edtTitle;
    protected EditText edtContent;
    protected TextView txtCount;
    protected String bbstitle;
    protected String content;
    /**
     * sectionid and quotetype stay 0 until a type is picked.
     */
    protected int sectionid;
    protected int quotetype;
    protected int section_type_id = 2;
    protected int act_res_id = R.layout.bbs_create_b;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // act_res_id is read here and not earlier, so a value set in a subclass constructor takes
        // effect.
        setContentView(act_res_id);
        // Types are keyed by display name. typeStrings keeps the map's order, so the sheet index
        // which maps back to the same entry.
        typeList = SystemInfo.getInstance().getQuoteTypeBySectionType(section_type_id);
        ArrayList<String> keys = new ArrayList<String>(typeList.keySet());
        typeStrings = new String[keys.size()];
        for (int i = 0; i < typeStrings.length; i++)
            typeStrings[i] = keys.get(i);

        ((TextView) findViewById(R.id.top_txt)).setText("发帖");

        Button btnRight = (Button) findViewById(R.id.top_right_btn);
        btnRight.setText("发表");
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        findViewById(R.id.top_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        txtType = (TextView) findViewById(R.id.txt_type);
        edtTitle = (EditText) findViewById(R.id.edt_title);
        edtContent = (EditText) findViewById(R.id.edt_content);
        txtCount = (TextView) findViewById(R.id.txt_count);
        txtCount.setText("");
        edtTitle.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Shows the title length against 50, such as "12/50", and blank text when empty.
                // Nothing in this listener limits the length.
                if (s.length() == 0)
                    txtCount.setText("");
                else
                    txtCount.setText(s.length() + "/50");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The dialog gets txtType and the ordered names. Its index is passed to afterSheetButton.
        final SheetButtonsDialog sbdialog = new SheetButtonsDialog(this,
                new SheetButtonsDialog.SheetDialogListener() {
                    @Override
                    public void onClick(SheetButtonsDialog dialog, int which, View targetView) {
                        afterSheetButton(which);
                    }
                }, txtType, typeStrings);
        txtType.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sbdialog.show();
            }
        });
    }

    protected LinkedHashMap<String, tb_Quote_Type> typeList;
    protected String[] typeStrings;

    protected void afterSheetButton(int which) {

        // Type index 0 needs the user's test time. Without it the user is offered the personal
        // center page, and this call sets no type.
        if(which == 0 && TextUtils.isEmpty(SifaApplication.getUsers().getTestTime())){
            AlertDialog.Builder ab = new AlertDialog.Builder(this);
            ab.setTitle("提示");
            ab.setMessage("若您要发表过考经验，您必须前去\"个人中心\"完善您的\"过考时间\"和\"过考地点\",谢谢!");
            ab.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    startActivity(new Intent(BBSCreateBActivity.this, N_MyCenterActivity.class));
                }
            });
            ab.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            ab.create().show();
        }else {
            txtType.setText(typeStrings[which]);
            // Here sectionid takes the type's section-type ID and quotetype takes the type's own
            // ID.
            sectionid = typeList.get(typeStrings[which]).getJ_Section_Type_ID();
            quotetype = typeList.get(typeStrings[which]).getID();
        }
    }

    private void submit() {
        String type = txtType.getText().toString();
        bbstitle = edtTitle.getText().toString();
        content = edtContent.getText().toString();

        // If any of the three is empty, nothing is sent and no message is shown.
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(bbstitle)
                || TextUtils.isEmpty(content))
            return;
        // The request is asynchronous, so the loading dialog is dismissed in both success and
        // fail.
        LoadingDialog.ShowLoading(this, "发表中...");
        Urls.httpClient.post(getActivity(), "http://api.example:2318/sfA3.0/Interface/BBsUserPost.aspx", Urls.encodeRP(getMyRequestParams()),
                new MyResponseHandler() {

                    @Override
                    public void success(JSONObject data) {
                        LoadingDialog.DissLoading(BBSCreateBActivity.this);
                        // A non-empty "error" field is shown to the user. Confirming it still
                        // posts the list update and closes the form, the same as the success path.
                        if (!TextUtils.isEmpty(data.optString("error"))) {
                            AlertDialog.Builder ab = new AlertDialog.Builder(
                                    getActivity());
                            ab.setTitle("提示");
                            ab.setMessage(data.optString("error"));
                            ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    //更新列表
                                    EventBus.getDefault().post(new AddEvent(sectionid));
                                    finish();
                                }
                            });
                            ab.create().show();
                        } else {
                            Toast.makeText(BBSCreateBActivity.this, "发表成功", Toast.LENGTH_LONG).show();

                            //发表成功时更新列表
                            EventBus.getDefault().post(new AddEvent(sectionid));
                            finish();

                        }
                    }

                    @Override
                    public void fail(String error) {
                        LoadingDialog.DissLoading(BBSCreateBActivity.this);
                        Toast.makeText(BBSCreateBActivity.this, "发表失败:" + error,
                                Toast.LENGTH_SHORT).show();
                    }

                });
    }

    /**
     * Public so that a subclass can call super and add fields. Example: section_type_id 2 and a
     * type with section-type ID 5 and ID 9 send sectionid=2, contenttype=5, quotetype=9.
     */
    public MyRequestParams getMyRequestParams() {
        MyRequestParams rp = Urls.createRPMap();
        rp.put("userid", SifaApplication.getUserid());
        rp.put("sectionid", section_type_id + "");
        rp.put("contenttype", sectionid + "");
        rp.put("quotetype", quotetype + "");
        rp.put("bbstitle", bbstitle);
        rp.put("content", content);
        return rp;
    }
}
