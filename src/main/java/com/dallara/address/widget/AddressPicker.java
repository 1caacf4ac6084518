/*
 * Three chained wheel pickers for province, city and district, filled from AreaHolder's loaded
 * tree. After inflation it shows the first province, its first city and that city's first
 * district. A new province reloads the city and district wheels at index 0; a new city reloads the
 * districts for the stored province index. The temp index fields remember the last row each wheel
 * reported, so a repeated callback for the same row does nothing. getSelectedAddress and
 * setAddressInfo read whatever row is centered in each wheel.
 */
package com.dallara.address.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.norveren.activity.R;
import com.dallara.address.entity.AddressDetail;
import com.dallara.address.util.AreaHolder;

public class AddressPicker extends LinearLayout {

	private ScrollerNumberPicker provincePicker;
	private ScrollerNumberPicker cityPicker;
	private ScrollerNumberPicker counyPicker;
	
	/**
	 * Last row index reported by each wheel. The province index is also used to look up districts
	 * when the city changes.
	 */
	private int tempProvinceIndex = 0;
	private int temCityIndex = 0;
	private int tempCounyIndex = 0;
	
	public AddressPicker(Context context) {
		super(context);
	}

	public AddressPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The child wheels exist only after the layout is inflated into this view, so the lookups
		// and setData must follow this call.
		LayoutInflater.from(getContext()).inflate(R.layout.city_picker, this);
		
		provincePicker = (ScrollerNumberPicker) findViewById(R.id.province);
		cityPicker = (ScrollerNumberPicker) findViewById(R.id.city);
		counyPicker = (ScrollerNumberPicker) findViewById(R.id.couny);

		// Needs AreaHolder.AREAS loaded before inflation, with at least one province that has a
		// city, because setData indexes entry 0 at each level.
		setData();
		provincePicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
			public void endSelect(int id, String text) {
				if (text == null || text.isEmpty())
					return;
				if (tempProvinceIndex != id) {
					tempProvinceIndex = id;
					// Returns early if the other wheels have no centered text. The new index is
					// already recorded, so the same row will not trigger a reload later.
					String selectDay = cityPicker.getSelectedText();
					if (selectDay == null || selectDay.equals(""))
						return;
					String selectMonth = counyPicker.getSelectedText();
					if (selectMonth == null || selectMonth.equals(""))
						return;
					// Cities and districts reset to the first entries of the new province.
					cityPicker.setData(AreaHolder.getCity(id));
					cityPicker.setDefault(0);
					counyPicker.setData(AreaHolder.getCouny(id, 0));
					counyPicker.setDefault(0);
					int lastDay = provincePicker.getListSize();
					if (id > lastDay) {
						provincePicker.setDefault(lastDay - 1);
					}
				}
			}
		});
		
		cityPicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
			public void endSelect(int id, String text) {
				if (text == null || text.isEmpty())
					return;
				if (temCityIndex != id) {
					temCityIndex = id;
					String selectDay = provincePicker.getSelectedText();
					if (selectDay == null || selectDay.equals(""))
						return;
					String selectMonth = counyPicker.getSelectedText();
					if (selectMonth == null || selectMonth.equals(""))
						return;
					// Uses the stored province index, because this listener only receives the city
					// row.
					counyPicker.setData(AreaHolder.getCouny(tempProvinceIndex, id));
					counyPicker.setDefault(0);
					int lastDay = cityPicker.getListSize();
					if (id > lastDay) {
						cityPicker.setDefault(lastDay - 1);
					}
				}
			}

		});
		
		counyPicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
			public void endSelect(int id, String text) {
				if (text == null || text.isEmpty())
					return;
				if (tempCounyIndex != id) {
					// Only records the row, because no other wheel depends on the district.
					tempCounyIndex = id;
					String selectDay = provincePicker.getSelectedText();
					if (selectDay == null || selectDay.equals(""))
						return;
					String selectMonth = cityPicker.getSelectedText();
					if (selectMonth == null || selectMonth.equals(""))
						return;
					int lastDay = counyPicker.getListSize();
					if (id > lastDay) {
						counyPicker.setDefault(lastDay - 1);
					}
				}
			}

		});
	}
	
	public void setData() {
		provincePicker.setData(AreaHolder.getProvince());
		provincePicker.setDefault(0);
		cityPicker.setData(AreaHolder.getCity(0));
		cityPicker.setDefault(0);
		counyPicker.setData(AreaHolder.getCouny(0, 0));
		counyPicker.setDefault(0);
	}

	public String getSelectedAddress() {
		String province = provincePicker.getSelectedText();
		String city = cityPicker.getSelectedText();
		// When the city name equals the province name, it is written once. Example: province "A",
		// city "A", district "D" gives "AD"; with city "B" it gives "ABD".
		if (province.equals(city)) {
			return province + counyPicker.getSelectedText();
		} else {
			return province + city + counyPicker.getSelectedText();
		}
	}
	
	/**
	 * Copies the names and codes of the three centered rows into the given detail. A wheel with no
	 * centered row contributes empty strings.
	 */
	public void setAddressInfo(AddressDetail addressDetail) {
		addressDetail.setProvince(provincePicker.getSelectedText());
		addressDetail.setProvinceCode(provincePicker.getSelectedCode());
		addressDetail.setCity(cityPicker.getSelectedText());
		addressDetail.setCityCode(cityPicker.getSelectedCode());
		addressDetail.setDistrict(counyPicker.getSelectedText());
		addressDetail.setDistrictCode(counyPicker.getSelectedCode());
	}
}
