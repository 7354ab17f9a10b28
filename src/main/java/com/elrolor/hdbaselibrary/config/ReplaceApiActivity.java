/*
 * Lets the user switch, at runtime, the API base address and two web addresses held in
 * UrlConstants. initViews fills three text fields and three dropdowns, and choosing a dropdown
 * entry copies it into its field. bindEvents wires the change button, which writes the field
 * contents back through UrlConstants and hands the new API URL to Network.setRetrofitNull.
 * onCreate calls initViews before bindEvents because the listeners use views looked up there.
 */
package com.elrolor.hdbaselibrary.config;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.elrolor.hdbaselibrary.R;
import com.elrolor.hdbaselibrary.common.UrlConstants;
import com.elrolor.hdbaselibrary.common.toast.ToastManager;
import com.elrolor.hdbaselibrary.retrofit.Network;
import com.elrolor.yunshllibrary.utils.TextUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 替换网络接口地址界面
 */
public class ReplaceApiActivity extends AppCompatActivity {

    private static final String TAG = "ReplaceApiActivity";

    private ImageView mImageViewBack;
    private Button mButtonChange;

    private EditText apiEditText;
    private EditText webAppEditText;
    private EditText mgrEditText;

    private Spinner apiSpinner;
    private Spinner webAppSpinner;
    private Spinner mgrSpinner;
    private ArrayAdapter<String> apiAdapter;
    private ArrayAdapter<String> webAppAdapter;
    private ArrayAdapter<String> mgrAdapter;

    /**
     * These lists back the adapters below, and the selection listeners index them by spinner
     * position, so entries must keep the same order as shown in the dropdowns.
     */
    List<String> apiUrls = new ArrayList<String>();
    List<String> webAppUrls = new ArrayList<String>();
    List<String> mgrUrls = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_replace_api);
        initViews();
        bindEvents();
    }

    public void initViews() {
        apiSpinner = findViewById(R.id.spinner);
        webAppSpinner = findViewById(R.id.spinner2);
        mgrSpinner = findViewById(R.id.spinner3);

        mImageViewBack = findViewById(R.id.iv_back);
        mButtonChange = findViewById(R.id.but_api);

        apiEditText = findViewById(R.id.et_api);
        webAppEditText = findViewById(R.id.et_api_webapp);
        mgrEditText = findViewById(R.id.et_api_webapp_mgr);

        // The API field starts with the address currently in use, so pressing the button unchanged
        // keeps it.
        apiEditText.setText(UrlConstants.URL);
        String webAppUrl = UrlConstants.BASE_WEBAPP_URL;
        if(webAppUrl.contains("/manage.html#")){
            // Thirteen is the length of "/manage.html#", so an address ending in that suffix loses
            // exactly it. The cut assumes the suffix is at the end, since contains() does not
            // check its position.
            webAppUrl = webAppUrl.substring(0, webAppUrl.length() - 13);
        }

        webAppEditText.setText(webAppUrl);
        // The current address goes first in each branch. A spinner starts at position 0, so that
        // initial selection matches what the field already shows.
        if (UrlConstants.URL.equals(UrlConstants.URLDev)) {
            apiUrls.add(UrlConstants.URLDev);
            apiUrls.add(UrlConstants.URLTest);
            apiUrls.add(UrlConstants.URLFormal);
        } else if (UrlConstants.URL.equals(UrlConstants.URLTest)) {
            apiUrls.add(UrlConstants.URLTest);
            apiUrls.add(UrlConstants.URLDev);
            apiUrls.add(UrlConstants.URLFormal);
        } else {
            apiUrls.add(UrlConstants.URLFormal);
            apiUrls.add(UrlConstants.URLTest);
            apiUrls.add(UrlConstants.URLDev);
        }
        // Fixed candidate web addresses. Only the text in the field, not the spinner choice
        // itself, is ever applied.
        webAppUrls.add("http://m.shop.example/");
        webAppUrls.add("https://m.kitchen.example");
        webAppUrls.add("http://192.168.0.208:7005/shop");

        mgrUrls.add("http://192.168.0.208:7004/");
        mgrUrls.add("http://mgr.shop.example/");

        // Each adapter wraps its list directly, so a position reported by its spinner is a valid
        // index into that same list.
        apiAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, apiUrls);
        webAppAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, webAppUrls);
        mgrAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, mgrUrls);


        apiAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        webAppAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mgrAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        apiSpinner.setAdapter(apiAdapter);
        webAppSpinner.setAdapter(webAppAdapter);
        mgrSpinner.setAdapter(mgrAdapter);

        apiSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Picking an entry overwrites any hand-typed text in the field.
                apiEditText.setText(apiUrls.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        webAppSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                webAppEditText.setText(webAppUrls.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mgrSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mgrEditText.setText(mgrUrls.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        apiSpinner.setVisibility(View.VISIBLE);
        webAppSpinner.setVisibility(View.VISIBLE);
        mgrSpinner.setVisibility(View.VISIBLE);
    }

    public void bindEvents() {
        mImageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mButtonChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Strips the "当前URL:" label if it is present in the text, and trims only
                    // non-empty results before applying.
                    String result = apiEditText.getText().toString().replace("当前URL:","");
                    if (!TextUtil.isEmpty(result)) {
                        result = result.trim();
                    }
                    // UrlConstants.replace runs first, so setRetrofitNull receives the URL value
                    // as it stands after the replacement.
                    UrlConstants.replace(result);
                    Network.setRetrofitNull(UrlConstants.URL);
                    // Trimmed text is checked, so whitespace-only input leaves the web addresses
                    // as they are.
                    if(TextUtil.isNotEmpty(webAppEditText.getText().toString().trim()) && TextUtil.isNotEmpty(mgrEditText.getText().toString().trim())){
                        // Both web addresses are applied together or not at all; if either field
                        // is blank, neither is replaced.
                        UrlConstants.replaceWeb(webAppEditText.getText().toString().trim(),mgrEditText.getText().toString().trim());
                    }
                    // The toast appears even when the web addresses were skipped. If any step
                    // throws, the stack trace is printed and no toast is shown.
                    ToastManager.getInstance().showToast("切换成功!");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Does the same as the listener on apiSpinner but is never attached here.
     */
    class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Like the apiSpinner listener, this copies the chosen list entry into the API field.
            apiEditText.setText(apiUrls.get(position));
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
