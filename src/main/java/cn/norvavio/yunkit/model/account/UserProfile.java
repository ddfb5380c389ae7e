/*
 * Parses a user account record from an org.json object into immutable public fields and writes it
 * back out. Top-level keys give identity, contact and address data, while loginmode and a nested
 * profile object under "extends" give birthday, job, hobbies and contact details. The JSON
 * constructor collects those nested values into locals first so each final field is assigned once.
 * toJsonObject rebuilds the same layout, so its output can be fed back into the JSON constructor.
 * A second constructor takes every value directly.
 */
package cn.norvavio.yunkit.model.account;

import cn.norvavio.yunkit.model.YunData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile extends YunData {

	private static final long serialVersionUID = 5458850341222578730L;

	@Expose
	@SerializedName("userid")
	public final String userid;

	@Expose
	@SerializedName("email")
	public final String email;

	@Expose
	@SerializedName("companyid")
	public final long companyid;

	@Expose
	@SerializedName("phonenumber")
	public final String phonenumber;

	@Expose
	@SerializedName("status")
	public final String status;

	@Expose
	@SerializedName("firstname")
	public final String firstname;

	@Expose
	@SerializedName("lastname")
	public final String lastname;

	@Expose
	@SerializedName("nickname")
	public final String nickname;

	@Expose
	@SerializedName("country")
	public final String country;

	@Expose
	@SerializedName("city")
	public final String city;
	
	@Expose
	@SerializedName("province")
	public final String province;
	
	@Expose
	@SerializedName("address")
	public final String address;

	@Expose
	@SerializedName("postal")
	public final String postal;

	@Expose
	@SerializedName("contact_phone")
	public final String contact_phone;

	@Expose
	@SerializedName("contact_name")
	public final String contact_name;
	
	@Expose
	@SerializedName("regtime")
	public final long regtime;

	@Expose
	@SerializedName("role")
	public final ArrayList<String> role;
	
	@Expose
	@SerializedName("loginmode")
	public final String loginmode;
	
	/**
	 * Unlike the other fields, pic is not final, so it can be replaced after construction and the
	 * new value is what toJsonObject writes.
	 */
	@Expose
	@SerializedName("pic")
	public String pic;
	
	/**
	 * Filled from the JSON key "sex" rather than "gender", and written back under "sex".
	 */
	@Expose
	@SerializedName("gender")
	public final String gender;
	
	/**
	 * Read from extends/profile "birth_time"; stays 0 when extends is absent or the key is missing
	 * or not numeric.
	 */
	@Expose
	@SerializedName("birthday")
	public final long birthday;
	
	@Expose
	@SerializedName("job_title") // 职务
	public final String job_title;
	
	@Expose
	@SerializedName("job")   // 行业
	public final String job;
	
	@Expose
	@SerializedName("hobbies")
	public final ArrayList<String> hobbies;
	

	/**
	 * Throws JSONException when "extends" is present but lacks a "profile" object, or when that
	 * profile lacks "contact_phone" or "contact_name"; every other key is optional.
	 */
	public UserProfile(JSONObject json) throws JSONException {
		super(json);
		ArrayList<String> role_ = new ArrayList<String>();
		// A missing or non-array "role" leaves the list empty rather than null; each element is
		// taken as a string, so a number 3 becomes "3".
		JSONArray roleArray = json.optJSONArray("role");
		if (roleArray != null) {
			for (int i = 0; i < roleArray.length(); ++i) {
				role_.add(roleArray.optString(i));
			}
		}
		
		JSONObject extendsjson = json.optJSONObject("extends");
		
		// extends is optional; defaults are used when it is missing
		ArrayList<String> hobbies_ = new ArrayList<String>();
		String loginmode_ = "";
		String job_title_ = "";
		String job_ = "";
		long birthday_ = 0;
		String contact_phone_ = "";
		String contact_name_ = "";
		if (extendsjson != null) {
			loginmode_ = extendsjson.optString("loginmode");
			JSONObject profile = extendsjson.getJSONObject("profile");
			JSONArray hobbiesArray = profile.optJSONArray("hobbies");
			if (hobbiesArray != null) {
				for (int i = 0; i < hobbiesArray.length(); ++i) {
					hobbies_.add(hobbiesArray.optString(i));
				}
			}
			job_title_ = profile.optString("job_title");
			job_ = profile.optString("job");
			birthday_ = profile.optLong("birth_time");
			// Contact details are read only from extends/profile; a top-level contact_phone or
			// contact_name is ignored.
			contact_phone_ = profile.getString("contact_phone");
			contact_name_ = profile.getString("contact_name");
		}
		
		// Top-level scalar keys are read with opt calls, so a missing key gives the library
		// default instead of throwing.
		this.userid = json.optString("userid");
		this.email = json.optString("email");
		this.companyid = json.optLong("companyid");
		this.phonenumber = json.optString("phonenumber");
		this.status = json.optString("status");
		this.firstname = json.optString("firstname");
		this.lastname = json.optString("lastname");
		this.nickname = json.optString("nickname");
		this.country = json.optString("country");
		this.city = json.optString("city");
		this.province = json.optString("province");
		this.address = json.optString("address");
		this.postal = json.optString("postal");
		
		this.contact_phone = contact_phone_;
		this.contact_name = contact_name_;
		this.regtime = json.optLong("regtime");
		this.role = role_;
		
		this.loginmode = loginmode_;
		this.pic = json.optString("pic");
		this.gender = json.optString("sex");
		this.birthday = birthday_;
		this.job_title = job_title_;
		this.job = job_;
		this.hobbies = hobbies_;
	}
	
	/**
	 * Builds a profile without any JSON by passing YunData.EMPTY_JSON to the base; the lists are
	 * stored as given, not copied, so later changes to them show up here.
	 */
	public UserProfile(String userid, String email, long companyid,
			String phonenumber, String status, String firstname,
			String lastname, String nickname, String country, String city, String province, String address,
			String postal, String contact_phone, String contact_name,
			long regtime, ArrayList<String> role, String loginmode, String pic,
			String gender, long birthday, String job_title, String job,
			ArrayList<String> hobbies) {
		super(YunData.EMPTY_JSON);

		this.userid = userid;
		this.email = email;
		this.companyid = companyid;
		this.phonenumber = phonenumber;
		this.status = status;
		this.firstname = firstname;
		this.lastname = lastname;
		this.nickname = nickname;
		this.country = country;
		this.city = city;
		this.province = province;
		this.address = address;
		this.postal = postal;
		
		this.contact_phone = contact_phone;
		this.contact_name = contact_name;
		this.regtime = regtime;
		this.role = role;
		
		
		this.loginmode = loginmode;
		this.pic = pic;
		this.gender = gender;
		this.birthday = birthday;
		this.job_title = job_title;
		this.job = job;
		this.hobbies = hobbies;
	}

	public static UserProfile fromJsonObject(JSONObject json)
			throws JSONException {
		return new UserProfile(json);
	}

	/**
	 * Returns null instead of throwing if any put fails with JSONException; role and hobbies are
	 * copied element by element into new arrays.
	 */
	@Override
	public JSONObject toJsonObject() {
		JSONObject json = new JSONObject();
		try {
			
			JSONArray jarray = new JSONArray();
			for(String role : this.role){
				jarray.put(role);
			}
			json.put("role", jarray);
			
			json.put("userid", this.userid);
			json.put("email", this.email);
			json.put("companyid", this.companyid);
			json.put("phonenumber", this.phonenumber);
			json.put("status", this.status);
			json.put("firstname", this.firstname);
			json.put("lastname", this.lastname);
			json.put("nickname", this.nickname);
			json.put("country", this.country);
			json.put("city", this.city);
			json.put("province", this.province);
			json.put("address", this.address);
			json.put("postal", this.postal);
			
			// contact_phone and contact_name are written under extends/profile
			json.put("regtime", this.regtime);
			
			json.put("pic", this.pic);
			json.put("sex", this.gender);
			
			// Mirrors the nested layout the JSON constructor reads: birthday goes out as
			// "birth_time", and loginmode sits beside profile inside "extends".
			JSONObject extendsjson = new JSONObject();
			JSONObject profile = new JSONObject();
			JSONArray array = new JSONArray();
			for (String hobby : this.hobbies) {
				array.put(hobby);
			}
			profile.put("birth_time", this.birthday);
			profile.put("job", this.job);
			profile.put("job_title", this.job_title);
			profile.put("hobbies", array);
			
			// Writing both contact fields here keeps the output readable by the JSON constructor,
			// which requires them whenever "extends" exists.
			profile.put("contact_phone", contact_phone);			
			profile.put("contact_name", contact_name);
			
			extendsjson.put("profile", profile);
			extendsjson.put("loginmode", this.loginmode);
			
			json.put("extends", extendsjson);
		} catch (JSONException e) {
			return null;
		}
		return json;
	}
}
