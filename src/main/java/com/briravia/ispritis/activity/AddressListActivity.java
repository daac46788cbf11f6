/*
 * Lists the user's shipping addresses, one optional vip address plus a list of ordinary ones, and
 * reloads them from the server on every onResume so changes made in the launched address screens
 * show on return. The ordinaryModel list is shared with the adapter, so every change is made in
 * place and followed by notifyDataSetChanged. Edit, delete and set-default actions come back from
 * the adapter by position, and delete and set-default change the local list only after the server
 * reply decodes. In choose mode, tapping an address returns it to the caller and closes the
 * screen.
 */
package com.briravia.ispritis.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.briravia.ispritis.MyConfig;
import com.briravia.ispritis.R;
import com.briravia.ispritis.adapter.AddressListAdapter;
import com.briravia.ispritis.base.BaseActivity;
import com.briravia.ispritis.model.AddressModel;
import com.briravia.ispritis.myutils.JsonUtils;
import com.briravia.ispritis.myutils.ToastUtil;
import com.briravia.ispritis.myview.MyListView;
import com.briravia.ispritis.network.MyNetworkRequestHelper;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 收货地址
 */

public class AddressListActivity extends BaseActivity implements View.OnClickListener, AddressListAdapter.OnAddressButtonClickListener, AddressListAdapter.OnAddressItemClickeLintener {
    Button addAddressButton;
    MyListView normalAddressListView;
    AddressListAdapter adapter;
    LinearLayout vipAddress;
    TextView vipName;
    TextView vipMobile;
    TextView vipAddressText;
    TextView vipButtonEdit;
    AddressModel vipModel;
    /**
     * The adapter holds this same list instance, so it must be refilled in place rather than
     * replaced.
     */
    ArrayList<AddressModel> ordinaryModel = new ArrayList<>();
    /**
     * TYPE_CHOOSE or TYPE_CHECK from the "TYPE" extra, or -1 when absent; only TYPE_CHOOSE wires
     * address taps.
     */
    int type;
    /**
     * Both also serve as result codes: an ordinary pick returns TYPE_CHOOSE and the vip pick
     * returns TYPE_CHECK, each with the model under "ADDRESS".
     */
    public final static int TYPE_CHOOSE = 1;
    public final static int TYPE_CHECK = 2;
    TextView addVipAddress;
    /**
     * Holds the mobile from the last address reply; it is null until the first reply arrives.
     */
    String bindMobile = null;

    public static void lunch(Activity mContext, int type, int requestCode, boolean isVip) {
        Intent i = new Intent(mContext, AddressListActivity.class);
        i.putExtra("TYPE", type);
        i.putExtra("ISVIP", isVip);
        // Only choose mode waits for a result; other types start the screen plainly.
        if (type == TYPE_CHOOSE){
            mContext.startActivityForResult(i, requestCode);
        } else {
            mContext.startActivity(i);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_list);
        initView();
        // A vip-only view hides the ordinary list and its add button; the vip section's visibility
        // is set later by getData.
        boolean isVip = getIntent().getBooleanExtra("ISVIP", false);
        if (isVip) {
            normalAddressListView.setVisibility(View.GONE);
            addAddressButton.setVisibility(View.GONE);
        } else {
            normalAddressListView.setVisibility(View.VISIBLE);
            addAddressButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate also refreshes the list after returning from the
        // add, edit, register and mobile-check screens.
        getData();
    }

    private void getData() {
        HashMap<String, String> params = new HashMap<>();
        MyNetworkRequestHelper.postRequest(this, MyConfig.NetWorkRequest.METHOD_GETMYADDRESS, params, new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                showWaitingDialog();
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                // A reply arriving after the screen began closing is dropped before any view is
                // touched.
                if (isFinishing()) return;
                hideWaitingDialog();
                JSONObject json = MyNetworkRequestHelper.decodeData(AddressListActivity.this, s);
                if (null != json) {
                    JSONObject data = json.optJSONObject("data");
                    if (null != data) {
                        JSONObject vip = data.optJSONObject("vip");
                        // A response without "vip" clears the vip address shown before.
                        vipModel = null == vip ? null : JsonUtils.fromJson(vip.toString(), AddressModel.class);
                        // Exactly one of the add-vip text and the vip card is shown.
                        if (null == vipModel){
                            addVipAddress.setVisibility(View.VISIBLE);
                            vipAddress.setVisibility(View.GONE);
                        } else {
                            addVipAddress.setVisibility(View.GONE);
                            vipAddress.setVisibility(View.VISIBLE);
                            setVipData();
                        }
                        // Runs on every decoded reply, so a reply without an "ordinary" array
                        // leaves the list empty.
                        getOrdinaryAddressList(data);
                        // optString gives an empty string when "mobile" is absent, which onClick
                        // treats the same as no bound mobile.
                        bindMobile = data.optString("mobile");
                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                hideWaitingDialog();
                MyNetworkRequestHelper.noticeErro(getApplicationContext(), e);
            }
        });
    }

    private void getOrdinaryAddressList(JSONObject data) {
        // Clearing first means a missing, empty or unparsed array shows no addresses rather than
        // stale ones.
        ordinaryModel.clear();
        JSONArray array = data.optJSONArray("ordinary");
        if (null != array && array.length() > 0) {
            // The TypeToken carries the element type List<AddressModel> for the parse.
            ArrayList<AddressModel> list = JsonUtils.fromJson(array.toString(), new TypeToken<List<AddressModel>>() {}.getType());
            if (null != list && list.size() > 0) {
                ordinaryModel.addAll(list);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void setVipData() {
        // Region and street address are joined by two spaces; this is only called once vipModel is
        // non-null.
        vipAddressText.setText(vipModel.getRegion() + "  " + vipModel.getAddress());
        vipName.setText(vipModel.getName());
        vipMobile.setText(vipModel.getMobile());
    }

    private void initView() {
        setTitleContent(getString(R.string.address_page_title));
        showTitleBackButton();
        vipName = (TextView)findViewById(R.id.item_address_list_name);
        vipMobile = (TextView)findViewById(R.id.item_address_list_mobile);
        vipAddressText = (TextView)findViewById(R.id.item_address_list_address);
        vipButtonEdit = (TextView)findViewById(R.id.item_address_list_button_edit);
        addAddressButton = (Button)findViewById(R.id.address_list_button_add);
        normalAddressListView = (MyListView)findViewById(R.id.address_list_view);
        addVipAddress = (TextView)findViewById(R.id.address_vip_add);
        vipAddress = (LinearLayout)findViewById(R.id.address_vip_address);
        vipButtonEdit.setOnClickListener(this);
        addAddressButton.setOnClickListener(this);
        addVipAddress.setOnClickListener(this);
        type = getIntent().getIntExtra("TYPE", -1);
        // The adapter gets this activity for its edit, delete and default buttons; item taps are
        // added only in choose mode.
        adapter = new AddressListAdapter(this, ordinaryModel, this);
        if (type == TYPE_CHOOSE) {
            vipAddress.setOnClickListener(this);
            adapter.setOnAddressItemClicked(this);
        }
        normalAddressListView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        Intent i;
        switch (v.getId()) {
            case R.id.address_list_button_add:
                ManageAddressActivity.lunch(this, ManageAddressActivity.MODE_ADD, ManageAddressActivity.TYPE_ORDINARY, null);
                break;
            case R.id.address_vip_address:
                // Picking the vip card returns result code TYPE_CHECK so the caller can tell it
                // apart from an ordinary pick.
                i = new Intent();
                i.putExtra("ADDRESS", vipModel);
                setResult(AddressListActivity.TYPE_CHECK, i);
                finish();
                break;
            case R.id.address_vip_add:
                // Adding a vip address needs a bound mobile: without one the user registers first,
                // otherwise the number is checked before the add form opens.
                if (TextUtils.isEmpty(bindMobile)) {
                    RegisterActivity.lunch(this, true, RegisterActivity.TYPE_FROMADDRESS);
                } else {
                    CheckMobileActivity.lunch(this, bindMobile, ManageAddressActivity.MODE_ADD, null);
                }
                break;
            case R.id.item_address_list_button_edit:
                // Editing the vip address also goes through the mobile check, passing the current
                // vip model.
                CheckMobileActivity.lunch(this, bindMobile, ManageAddressActivity.MODE_UPDATE, vipModel);
                break;
        }
    }

    @Override
    public void onEditButtonClicked(int position) {
        // position indexes ordinaryModel, the list the adapter draws.
        ManageAddressActivity.lunch(this, ManageAddressActivity.MODE_UPDATE, ManageAddressActivity.TYPE_ORDINARY, ordinaryModel.get(position));
    }

    @Override
    public void onDelButtonClicked(int position) {
        showDelAddressDialog(position);
    }

    @Override
    public void onSetDefaultButtonClicked(final int position) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", ordinaryModel.get(position).getId());
        MyNetworkRequestHelper.postRequest(this, MyConfig.NetWorkRequest.METHOD_SETDEFAULTADDRESS, params, new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                showWaitingDialog();
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                if (isFinishing()) return;
                hideWaitingDialog();
                JSONObject json = MyNetworkRequestHelper.decodeData(AddressListActivity.this, s);
                if (null != json) {
                    // Marks the chosen entry and clears any other default so only one stays
                    // flagged; with the default at index 0 and a tap on index 2, index 2 becomes 1
                    // and index 0 becomes 0.
                    ordinaryModel.get(position).setIs_default(1);
                    for (int i = 0; i < ordinaryModel.size(); i ++) {
                        if (i != position && ordinaryModel.get(i).getIs_default() == 1) {
                            ordinaryModel.get(i).setIs_default(0);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                hideWaitingDialog();
                MyNetworkRequestHelper.noticeErro(getApplicationContext(), e);
            }
        });
    }

    AlertDialog delAddressDialog;
    /**
     * The dialog keeps the tapped position, and deletion starts only from the positive button.
     */
    public void showDelAddressDialog(final int position) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(AddressListActivity.this);
        builder.setTitle("删除");
        builder.setMessage("确定删除这个地址？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteAddress(position);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                delAddressDialog.dismiss();
            }
        });
        delAddressDialog = builder.create();
        delAddressDialog.show();
    }

    /**
     * The row is removed locally only after the server confirms, using the position captured when
     * the dialog opened.
     */
    private void deleteAddress(final int position) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", ordinaryModel.get(position).getId());
        MyNetworkRequestHelper.postRequest(this, MyConfig.NetWorkRequest.METHOD_DELADDRESS, params, new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                showWaitingDialog();
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                if (isFinishing()) return;
                hideWaitingDialog();
                JSONObject json = MyNetworkRequestHelper.decodeData(AddressListActivity.this, s);
                if (null != json) {
                    ToastUtil.showShortToast(getApplicationContext(), "删除成功");
                    ordinaryModel.remove(position);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                hideWaitingDialog();
                MyNetworkRequestHelper.noticeErro(getApplicationContext(), e);
            }
        });
    }

    @Override
    public void onAddressItemClicked(int position) {
        Intent i = new Intent();
        i.putExtra("ADDRESS", ordinaryModel.get(position));
        // An ordinary pick returns result code TYPE_CHOOSE with the model under "ADDRESS"; this
        // listener is set only in choose mode.
        setResult(AddressListActivity.TYPE_CHOOSE, i);
        finish();
    }
}
