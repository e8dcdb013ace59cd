/*
 * Lets the user pick a province, then a city, then a district from the local ORMLite tables on one
 * list, and returns all three to the caller. initData gets the three DAOs and loads the provinces,
 * and it must run before setListeners because provices feeds the first adapter. The click handler
 * moves mState from province to city to district. At each step it queries the next level by the
 * parent's code, swaps the adapter and shows the path in tv_message. The district tap calls
 * setResult, which puts the three beans in the result intent and finishes.
 */
package com.selverel.app.aeon.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.selverel.app.aeon.R;
import com.selverel.app.aeon.app.HuibaoApplication;
import com.selverel.app.aeon.db.bean.BeanCity;
import com.selverel.app.aeon.db.bean.BeanDistrict;
import com.selverel.app.aeon.db.bean.BeanProvince;
import com.selverel.app.aeon.login.adapter.CityAdapter;
import com.selverel.app.aeon.login.adapter.DistrictAdapter;
import com.selverel.app.aeon.login.adapter.ProviceAdapter;
import com.selverel.core.base.BaseActivity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 
 * 省、市、区三级地址选择
 * 
 */
public class Act_Select_Address extends BaseActivity implements View.OnClickListener {

    /**
     * 省、直辖市
     */
    private static final int STATE_PROVINCE = 1;

    /**
     * 地级市
     */
    private static final int STATE_CITY = 2;

    /**
     * 县级市
     */
    private static final int STATE_DISTRICE = 3;

    /**
     * The chosen province, city and district are kept so the later levels can build the path text
     * and the result intent.
     */
    private BeanProvince curProvice = null;

    private BeanCity curCity = null;

    private BeanDistrict curDistrict = null;

    private Dao<BeanProvince, Integer> proviceDao = null;

    private Dao<BeanCity, Integer> cityDao = null;

    private Dao<BeanDistrict, Integer> districeDao = null;

    private Button btn_title_back = null;

    private TextView tv_title = null;

    private LinearLayout ll_msg = null;

    private TextView tv_message = null;

    private ListView list = null;

    private List<BeanProvince> provices = null;

    private List<BeanCity> citys = null;

    private List<BeanDistrict> district = null;

    /**
     * Only the item click handler changes this, and only forward; the back button leaves the
     * screen rather than going up a level.
     */
    private int mState = STATE_PROVINCE;

    private ProviceAdapter mAdapterProvice = null;

    private CityAdapter mAdapterCity = null;

    private DistrictAdapter mAdapterDistrict = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_reg_select_area);

        initData();
        getViews();
        setViewsValue();
        setListeners();
    }

    @Override
    protected void initData() {
        try {
            proviceDao = HuibaoApplication.getInstance().getDbManager().getProvinceDao();
            cityDao = HuibaoApplication.getInstance().getDbManager().getCityDao();
            districeDao = HuibaoApplication.getInstance().getDbManager().getDistrictDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        provices = getProvinces();
    }

    @Override
    protected void getViews() {
        btn_title_back = (Button)findViewById(R.id.btn_title_back);
        tv_title = (TextView)findViewById(R.id.tv_title);
        ll_msg = (LinearLayout)findViewById(R.id.ll_msg);
        tv_message = (TextView)findViewById(R.id.tv_message);
        list = (ListView)findViewById(R.id.list);
    }

    @Override
    protected void setViewsValue() {
        tv_title.setText("选择地址");

        ll_msg.setVisibility(View.GONE);
    }

    @Override
    protected void setListeners() {
        btn_title_back.setOnClickListener(this);

        // One list view serves all three levels. mState records which level is on screen, and
        // position is an index into the list for that level.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mState == STATE_PROVINCE) {
                    // 当前为选择省份
                    ll_msg.setVisibility(View.VISIBLE);
                    mState = STATE_CITY;
                    curProvice = provices.get(position);
                    if (curProvice != null) {
                        tv_message.setText(curProvice.getProvinceName());
                        citys = getCitiesByProvince(curProvice);
                        mAdapterCity = new CityAdapter(Act_Select_Address.this, citys);
                        list.setAdapter(mAdapterCity);
                    }
                } else if (mState == STATE_CITY) {
                    mState = STATE_DISTRICE;
                    curCity = citys.get(position);
                    if (curCity != null) {
                        // The path grows one level per tap, for example "A" after the province and
                        // then "A>B" after the city.
                        tv_message.setText(curProvice.getProvinceName() + ">" + curCity.getCityName());
                        district = getDistrictsByCity(curCity);
                        mAdapterDistrict = new DistrictAdapter(Act_Select_Address.this, district);
                        list.setAdapter(mAdapterDistrict);
                    }
                } else if (mState == STATE_DISTRICE) {
                    // 县级镇
                    curDistrict = district.get(position);
                    if (curDistrict != null) {
                        tv_message.setText(curProvice.getProvinceName() + ">" + curCity.getCityName() + ">"
                            + curDistrict.getDistrictName());
                    }
                    // Calls this class's own no-argument helper, not the Activity overload that
                    // takes a result code.
                    setResult();
                }
            }
        });

        // The province adapter is set only after the listener, so the first list shows level one
        // with mState already at STATE_PROVINCE.
        mAdapterProvice = new ProviceAdapter(this, provices);
        list.setAdapter(mAdapterProvice);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.btn_title_back:
            finish();
            break;

        default:
            break;
        }
    }

    /**
     * Provinces come back sorted ascending by provinceCode, and the method returns null if the
     * query throws SQLException.
     */
    private List<BeanProvince> getProvinces() {
        List<BeanProvince> res = null;
        try {
            QueryBuilder<BeanProvince, Integer> query = proviceDao.queryBuilder();
            query.orderBy("provinceCode", true);
            res = query.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Returns the cities whose provinceCode matches the given province, ascending by cityCode, or
     * null if the query throws.
     */
    private List<BeanCity> getCitiesByProvince(BeanProvince provice) {
        List<BeanCity> res = null;
        if (provice == null) {
            res = null;
        }
        try {
            QueryBuilder<BeanCity, Integer> query = cityDao.queryBuilder();
            query.where().eq("provinceCode", provice.getProvinceCode());
            query.orderBy("cityCode", true);
            res = query.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Returns the districts for the city's cityCode, ascending by districtCode, then drops every
     * district whose name contains "*". For example, names ["X", "Y*"] leave ["X"]. Matches are
     * collected first and removed afterwards, so the list is not changed while it is being
     * iterated.
     */
    private List<BeanDistrict> getDistrictsByCity(BeanCity city) {
        List<BeanDistrict> res = null;
        if (city == null) {
            res = null;
        }
        try {
            QueryBuilder<BeanDistrict, Integer> query = districeDao.queryBuilder();
            query.where().eq("cityCode", city.getCityCode());
            query.orderBy("districtCode", true);
            res = query.query();
            
            List<BeanDistrict> items = new ArrayList<BeanDistrict>();
            if (res != null && res.size() > 0) {
                for (int i = 0; i < res.size(); i++) {
                    BeanDistrict tempItem = res.get(i);
                    if (tempItem != null && StringUtils.isNotBlank(tempItem.getDistrictName())) {
                        if (StringUtils.contains(tempItem.getDistrictName(), "*")) {
                            items.add(tempItem);
                        }
                    }
                }
            }
            res.removeAll(items);
            
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * The caller must read the extras under the exact keys "province", "city" and "distinct".
     */
    private void setResult() {
        Intent intent = new Intent();
        intent.putExtra("province", curProvice);
        intent.putExtra("city", curCity);
        intent.putExtra("distinct", curDistrict);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
