/*
 * Lets the user pick an invoice type and returns it to the caller with a name: 0 means none, 1 the
 * person option and 2 the company option. The starting name and type arrive as the intent extras
 * invoiceName and type. Tapping a check icon toggles mType, and switchSelectedState redraws both
 * icons, shows or hides the name field and stores the type in PrefersConfig. The confirm button
 * requires a name for type 2, then sets RESULT_OK with the invoiceType and invoiceName extras and
 * finishes.
 */
package com.dallara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.manager.PrefersConfig;

public class InvoiceActivity extends BaseActivity {
    private ImageView mIvBack;
    private ImageView mIvCheckPerson;
    private ImageView mIvCheckCompany;
    private EditText mEtInvoiceTarget;
    private TextView mTvSure;
    /**
     * type keeps the value from the intent and is used only to set up the first state; mType is
     * the live selection that clicks change.
     */
    private int type;
    private int mType;

    @Override
    protected int findContentView() {
        return R.layout.activity_invoice;
    }

    @Override
    protected void findViews() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvCheckPerson = (ImageView) findViewById(R.id.iv_check_person);
        mIvCheckCompany = (ImageView) findViewById(R.id.iv_check_company);
        mEtInvoiceTarget = (EditText) findViewById(R.id.et_invoice_target);
        mTvSure = (TextView) findViewById(R.id.tv_sure);
    }

    @Override
    protected void setViews(Bundle savedInstanceState) {
        mEtInvoiceTarget.setText(getIntent().getStringExtra("invoiceName"));
        // If the type extra is missing it defaults to 0, so nothing is selected.
        type = getIntent().getIntExtra("type", 0);

        // For type 1 the passed-in name is cleared, since that option hides the field and returns
        // a fixed name.
        if (type == 1) {
            mEtInvoiceTarget.setText("");
        }
        mType = type;
    }


    @Override
    protected void registerListeners() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.iv_back:
                        finish();
                        break;
                    case R.id.tv_sure:
                        String invoiceTarget = mEtInvoiceTarget.getText().toString().trim();
                        // An empty name is rejected only for type 2; with type 0 an empty name is
                        // still returned.
                        if (invoiceTarget.isEmpty() && mType == 2) {
                            showToast("请输入公司名称");
                            return;
                        }
                        Intent intent = new Intent();
                        intent.putExtra("invoiceType", mType);
                        // Type 1 ignores the field and returns the fixed name 个人; types 0 and 2
                        // return the trimmed text.
                        if (mType == 1) {
                            intent.putExtra("invoiceName", "个人");
                        }else {
                            intent.putExtra("invoiceName", invoiceTarget);
                        }
                        // The back button finishes without calling setResult, so in that case the
                        // caller gets RESULT_CANCELED.
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                    case R.id.iv_check_person:
                        // Tapping the checked person icon again clears the choice to 0; otherwise
                        // it selects 1 and replaces any company choice, so 2 becomes 1 and 1
                        // becomes 0.
                        if (mType == 1) {
                            mType = 0;
                        } else {
                            mType = 1;
                        }
                        switchSelectedState(mType);
                        break;
                    case R.id.iv_check_company:
                        // This works the same way for the company icon: 2 becomes 0, and 0 or 1
                        // becomes 2.
                        if (mType == 2) {
                            mType = 0;
                        } else {
                            mType = 2;
                        }
                        switchSelectedState(mType);
                        break;
                }
            }
        };
        mIvBack.setOnClickListener(listener);
        mIvCheckPerson.setOnClickListener(listener);
        mIvCheckCompany.setOnClickListener(listener);
        mTvSure.setOnClickListener(listener);
    }

    @Override
    protected void doOtherEvents() {
        // Draws the first state from the intent type. A value other than 0, 1 or 2 matches no
        // branch, which leaves the layout's defaults and stores nothing.
        switchSelectedState(type);
    }

    /**
     * 切换点击以后状态
     */
    private void switchSelectedState(int mType) {
        if (mType == 0) {
            mIvCheckPerson.setImageResource(R.drawable.icon_checked_no);
            mIvCheckCompany.setImageResource(R.drawable.icon_checked_no);
            mEtInvoiceTarget.setVisibility(View.GONE);
            PrefersConfig.getInstance().setInvoiceType(mType);
        } else if (mType == 1) {
            mIvCheckPerson.setImageResource(R.drawable.icon_checked_yes);
            mIvCheckCompany.setImageResource(R.drawable.icon_checked_no);
            mEtInvoiceTarget.setVisibility(View.GONE);
            PrefersConfig.getInstance().setInvoiceType(mType);
        } else if (mType == 2) {
            mIvCheckPerson.setImageResource(R.drawable.icon_checked_no);
            mIvCheckCompany.setImageResource(R.drawable.icon_checked_yes);
            mEtInvoiceTarget.setVisibility(View.VISIBLE);
            PrefersConfig.getInstance().setInvoiceType(mType);
        }
    }

}
