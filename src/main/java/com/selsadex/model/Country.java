/*
 * Holds one country row with its name and dialling code, stored through the XtrSQLWrapper base and
 * passed between components as a Parcelable. writeToParcel and CREATOR must agree on field order:
 * id, name, code, then the deleted flag as 1 or 0. lastTimestamp is not written, so a parcelled
 * copy comes back with it null.
 */
package com.selsadex.model;

import android.os.Parcel;
import android.os.Parcelable;

/** Country row (name and dialling code); handed back from the country picker as a parcelable. */
public class Country extends XtrSQLWrapper implements Parcelable {
	private static final long serialVersionUID = 1L;
	private long country_id;
	private String country;
	private String country_code;
	private boolean isDeleted;
	private String lastTimestamp;

	/**
	 * Rebuilds a Country by reading in the exact order writeToParcel wrote; reading out of order
	 * would swap the name and code strings.
	 */
	public static final Parcelable.Creator<Country> CREATOR = new Parcelable.Creator<Country>() {
		@Override
		public Country createFromParcel(Parcel in) {
			Country item = new Country();
			item.country_id = in.readLong();
			item.country = in.readString();
			item.country_code = in.readString();
			item.isDeleted = in.readInt() == 1;
			return item;
		}

		@Override
		public Country[] newArray(int size) {
			return new Country[size];
		}
	};

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	/** The name, for places that hold a country as part of an address. */
	public String getCountryName() {
		return country;
	}

	public String getCountry_code() {
		return country_code;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(country_id);
		dest.writeString(country);
		dest.writeString(country_code);
		dest.writeInt(isDeleted ? 1 : 0);
	}

	@Override
	public String[] getPojoFields() {
		return new String[] {"country_id", "country", "country_code", "isDeleted", "lastTimestamp"};
	}

	@Override
	public String getPrimaryKey() {
		return "country_id";
	}

	@Override
	public String getPrimaryKeyValue() {
		// The key as decimal text, e.g. id 42 gives "42".
		return String.valueOf(country_id);
	}

	@Override
	public XtrSQLWrapper getInstance() {
		return new Country();
	}
}
