/*
 * Carries the single Integer found under the JSON key all, parsed by Gson and passed between
 * Android components as a Parcelable. writeValue and readValue keep the value boxed, so a null
 * count survives the parcel round trip as null.
 */
package com.welvetro.access.model.weather;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WeatherCloudModel implements Parcelable
{

	@Expose
	@SerializedName("all")
	private Integer all;

	public final static Creator<WeatherCloudModel> CREATOR = new Creator<WeatherCloudModel>() {

		@SuppressWarnings({
			"unchecked"
		})
		public WeatherCloudModel createFromParcel(Parcel in) {
			return new WeatherCloudModel(in);
		}

		public WeatherCloudModel[] newArray(int size) {
			return (new WeatherCloudModel[size]);
		}

	}
	;

	protected WeatherCloudModel(Parcel in) {
		this.all = ((Integer) in.readValue((Integer.class.getClassLoader())));
	}

	public WeatherCloudModel() {
	}
	
	public Integer getAll()
	{
		return all;
	}
	
	public void setAll(Integer all)
	{
		this.all = all;
	}

	@Override
	public int describeContents() {
		return  0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(all);
	}
	
}
