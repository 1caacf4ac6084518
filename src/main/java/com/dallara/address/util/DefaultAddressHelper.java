/*
 * Keeps the default receiver stored in PrefersConfig (id, name, phone, address) in step with the
 * user's address list. Each method serves one list event: a full sync, an add, an edit, a delete
 * or an explicit choice. Every write sets all four fields together through
 * setDefaultReceiverPrefer. Clearing writes four empty strings, which the add path reads as having
 * no default.
 */
package com.dallara.address.util;

import com.dallara.address.entity.AddressDetail;
import com.dallara.manager.PrefersConfig;

import java.util.List;

public class DefaultAddressHelper {
	/**
	 * An empty list clears the default. If the stored id matches an entry, that entry's current
	 * details are written again; if the id is empty or not found, the first entry becomes the
	 * default. Example: stored id "7" with list ids ["3","7"] keeps 7 with fresh details, while
	 * list ["3","5"] switches to 3.
	 */
	public static void syncDefault(List<AddressDetail> addressList) {
		PrefersConfig config = PrefersConfig.getInstance();
		if (addressList.isEmpty()) {
			config.setDefaultReceiverPrefer("", "", "", "");
			return;
		} else {
			String id = config.getDefaultReceiverId();
			if (!id.isEmpty()) {
				int size = addressList.size();
				for (int i = 0; i < size; i++) {
					AddressDetail addressDetail = addressList.get(i);
					if (addressDetail.getId().equals(id)) {
						config.setDefaultReceiverPrefer(
								id,
								addressDetail.getRecvPersonName(),
								addressDetail.getRecvPhoneNum(),
								addressDetail.getRecvAddress());
						return;
					}
				}
			}
		}

		AddressDetail addressDetail = addressList.get(0);
		config.setDefaultReceiverPrefer(addressDetail.getId(),
				addressDetail.getRecvPersonName(),
				addressDetail.getRecvPhoneNum(),
				addressDetail.getRecvAddress());
	}

	/**
	 * Only claims the default when none is stored, so the first address added becomes the default
	 * and later adds leave it alone.
	 */
	public static void refreshDefaultForAdd(AddressDetail addressDetail) {
		PrefersConfig config = PrefersConfig.getInstance();
		if (config.getDefaultReceiverId().isEmpty()) {
			config.setDefaultReceiverPrefer(addressDetail.getId(),
					addressDetail.getRecvPersonName(),
					addressDetail.getRecvPhoneNum(),
					addressDetail.getRecvAddress());
		}
	}

	/**
	 * Rewrites the stored details only when the edited address is the current default, so edits to
	 * other addresses change nothing.
	 */
	public static void refreshDefaultForEdit(AddressDetail addressDetail) {
		PrefersConfig config = PrefersConfig.getInstance();
		if (config.getDefaultReceiverId().equals(addressDetail.getId())) {
			config.setDefaultReceiverPrefer(addressDetail.getId(),
					addressDetail.getRecvPersonName(),
					addressDetail.getRecvPhoneNum(),
					addressDetail.getRecvAddress());
		}
	}

	/**
	 * When the deleted id was the default, the first entry of addressList takes over, or the
	 * default is cleared if the list is empty. Deleting any other address changes nothing.
	 */
	public static void refreshDefaultForDelete(String id, List<AddressDetail> addressList) {
		PrefersConfig config = PrefersConfig.getInstance();
		if (config.getDefaultReceiverId().equals(id)) {
			if (addressList.isEmpty()) {
				config.setDefaultReceiverPrefer("", "", "", "");
			} else {
				AddressDetail addressDetail = addressList.get(0);
				config.setDefaultReceiverPrefer(addressDetail.getId(),
						addressDetail.getRecvPersonName(),
						addressDetail.getRecvPhoneNum(),
						addressDetail.getRecvAddress());
			}
		}
	}

	/**
	 * Overwrites the default unconditionally with the given address.
	 */
	public static void setDefault(AddressDetail addressDetail) {
		PrefersConfig config = PrefersConfig.getInstance();
		config.setDefaultReceiverPrefer(addressDetail.getId(),
				addressDetail.getRecvPersonName(),
				addressDetail.getRecvPhoneNum(),
				addressDetail.getRecvAddress());
	}
}
