/*
 * Describes one permission scope, with its code, name, description and a required flag, and lets
 * it travel both as a Serializable and as an Android Parcelable. writeToParcel and CREATOR must
 * stay in lockstep: one int then three strings, read back in that same order.
 */
package io.cynoto.bean.thirdparty.access;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.Serializable;

class ThirdPartyScope implements Parcelable, Serializable {
	
	public static final String TAG = "ThirdPartyScope";

	private int requiredFlag;

	private String scopeCode;

	private String scopeName;

	private String scopeDesc;

	public void setRequiredFlag(int requiredFlag) {
		this.requiredFlag = requiredFlag;
	}

	public void setScopeCode(String scopeCode) {
		this.scopeCode = scopeCode;
	}

	public void setScopeName(String scopeName) {
		this.scopeName = scopeName;
	}

	public void setScopeDesc(String scopeDesc) {
		this.scopeDesc = scopeDesc;
	}

	public int getRequiredFlag() {
		return requiredFlag;
	}

	public String getScopeCode() {
		return scopeCode;
	}

	public String getScopeName() {
		return scopeName;
	}

	public String getScopeDesc() {
		return scopeDesc;
	}

	public String toString() {
		return new String(" requiredFlag: " + requiredFlag + " scopeCode: "
				+ scopeCode + " scopeName: " + scopeName + " scopeDesc: "
				+ scopeDesc);
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// same order as read back in CREATOR.createFromParcel
		dest.writeInt(requiredFlag);
		dest.writeString(scopeCode);
		dest.writeString(scopeName);
		dest.writeString(scopeDesc);
	}

	/**
	 * Android looks up this static CREATOR field by name to rebuild instances from a Parcel, so it
	 * must stay public static and keep this name.
	 */
	public static final Parcelable.Creator<ThirdPartyScope> CREATOR = new Parcelable.Creator<ThirdPartyScope>() {

		@Override
		public ThirdPartyScope createFromParcel(Parcel source) {
			Log.e(TAG, "createFromParcel");

			ThirdPartyScope scope = new ThirdPartyScope();
			scope.setRequiredFlag(source.readInt());
			scope.setScopeCode(source.readString());
			scope.setScopeName(source.readString());
			scope.setScopeDesc(source.readString());
			return scope;
		}

		@Override
		public ThirdPartyScope[] newArray(int size) {
			Log.e(TAG, "newArray: " + size);

			// Returns an array of nulls of the requested size for the caller to fill.
			return new ThirdPartyScope[size];
		}
	};

}
