/*
 * Screen that lets the user pick a province, city and district, add a free-text detail line, and
 * hand the result back to its caller. Tapping the address text opens Act_Select_Address for a
 * result. onActivityResult stores the three chosen beans in fields and shows their names joined
 * together. Saving requires that text to be non-empty. It then packs the beans and the detail text
 * into the result Intent under the same keys the picker used, and finishes.
 */
package com.selverel.app.aeon.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selverel.app.aeon.R;
import com.selverel.app.aeon.db.bean.BeanCity;
import com.selverel.app.aeon.db.bean.BeanDistrict;
import com.selverel.app.aeon.db.bean.BeanProvince;
import com.selverel.app.aeon.util.ToastUtil;
import com.selverel.core.base.BaseActivity;

public class Act_Address extends BaseActivity implements View.OnClickListener {

	private Button btn_title_back = null;
	private TextView tv_title = null;
	private TextView tv_address = null;
	private EditText et_address_detail = null;
	private Button btn_save = null;
	
	/**
	 * Request code that onActivityResult matches to recognise the picker's reply.
	 */
	private static final int REQUESTCODE_SELECT_ADDRESS = 0x10;
	
	/**
	 * Set only in onActivityResult, so they stay null until a pick arrives; setResult sends
	 * whatever they hold.
	 */
	private BeanProvince curProvice = null;
	private BeanCity curCity = null;
	private BeanDistrict curDistrict = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_reg_address);
		initData();
		getViews();
		setViewsValue();
		setListeners();
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void getViews() {
		btn_title_back = (Button) findViewById(R.id.btn_title_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_address = (TextView) findViewById(R.id.tv_address);
		et_address_detail = (EditText) findViewById(R.id.et_address_detail);
		btn_save = (Button) findViewById(R.id.btn_save);
	}

	@Override
	protected void setViewsValue() {
		tv_title.setText("选择地址");
	}

	@Override
	protected void setListeners() {
		btn_title_back.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		tv_address.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_title_back:
			finish();
			break;
		case R.id.tv_address:
			Intent tempIntent = new Intent(this,Act_Select_Address.class);
			// The picker's reply comes back through onActivityResult, matched by
			// REQUESTCODE_SELECT_ADDRESS.
			startActivityForResult(tempIntent, REQUESTCODE_SELECT_ADDRESS);
			break;
			
		case R.id.btn_save:
			// The address text is filled only after a successful pick, so an empty text means no
			// province, city and district have been chosen yet.
			String address = tv_address.getText().toString();
			if(address==null||address.isEmpty())
			{
				ToastUtil.show("请选择省、市、区");
			}
			else
			{
				setResult();
			}
			break;
		default:
			break;
		}
	}
	
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);  
        if(requestCode == REQUESTCODE_SELECT_ADDRESS && resultCode == RESULT_OK){  
            if(data!=null){  
                // All three extras must be present; a partial reply, or a cancelled one, leaves
                // the previous choice and text unchanged.
                if (data.hasExtra("province") && data.hasExtra("city") && data.hasExtra("distinct")) {  
                    curProvice = (BeanProvince)data.getSerializableExtra("province");  
                    curCity = (BeanCity)data.getSerializableExtra("city");  
                    curDistrict = (BeanDistrict)data.getSerializableExtra("distinct");  
                    // Names are joined with no separator, e.g. province A, city B and district C
                    // show as ABC.
                    tv_address.setText(curProvice.getProvinceName()+curCity.getCityName()+curDistrict.getDistrictName());  
                }  
            }  
        }     
         
    }
	
	/**
	 * Returns the beans under the keys province, city and distinct, plus the detail text under
	 * address_detail, which may be empty.
	 */
	private void setResult()
	{
		Intent intent = new Intent();
		intent.putExtra("province", curProvice);
		intent.putExtra("city", curCity);
		intent.putExtra("distinct", curDistrict);
		intent.putExtra("address_detail", et_address_detail.getText().toString());
		setResult(RESULT_OK,intent);
		finish();
	}
	

}
