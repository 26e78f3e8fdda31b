/*
 * Holds one care-team doctor row for a user: identity and name, specialization, contact details,
 * fees, and a location joined from other tables. Each of the three list methods runs a query
 * through the inherited getAll and keeps one row per personCareTeamId. Each kept row is then
 * enriched with a fee from DoctorFeeSheet and an organ from a DoctorSpecialization lookup. The
 * distance and city variants sort before removing duplicates and also resolve gender text through
 * Mlov, while getCareTeamListAll relies on the query's id order. getPrimaryKey,
 * getPrimaryKeyValue, getPojoFields and getInstance give the inherited persistence code the key,
 * column names and a fresh instance.
 */
package com.selsadex.model;

import android.content.Context;
import android.text.TextUtils;

import com.selsadex.CoreSystemContext;
import com.selsadex.annotations.XtrClassSecurity;
import com.selsadex.annotations.XtrFieldSecurity;
import com.selsadex.annotations.XtrJsonExpose;
import com.selsadex.model.searchitem.SearchItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

@XtrClassSecurity(needSecurity = true)
public class CareTeam extends SearchItem {

	/**
	 * Carries no annotations and is not in getPojoFields; the list methods fill it from the
	 * doctor's specialization after loading.
	 */
	private String organ;
	@XtrFieldSecurity(encrypt = false, decrypt = false)
    @XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
	private long personCareTeamId;
	@XtrFieldSecurity(encrypt = false, decrypt = false)
    @XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
	private boolean hasPhoto;
    @XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
	private String fname = "";
    @XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
	private String lname = "";
    @XtrFieldSecurity(encrypt = false, decrypt = false)
    @XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
	private String doctorId;
	@XtrFieldSecurity(encrypt = false, decrypt = false)
    @XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
	private String doctorSpecializationId;
    @XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
	private String doctorPersonId;
	@XtrFieldSecurity(encrypt = false, decrypt = false)
    @XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
	private boolean isFromSelsadex;
	@XtrFieldSecurity(encrypt = false, decrypt = false)
    @XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
	private long personUserId;
	@XtrFieldSecurity(encrypt = false, decrypt = false)
    @XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
	private String userId;
    @XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
	private String doctorSpecialization;
	
	@XtrFieldSecurity(encrypt = false, decrypt = false)
    @XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
	private boolean isDeleted;
	@XtrFieldSecurity(encrypt = false, decrypt = false)
    @XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
	private String lastTimestamp;
	@XtrFieldSecurity(encrypt = false, decrypt = false)
    @XtrJsonExpose(jsonSerialize = false, isArrayListItem = false)
	private double latitude;
	@XtrFieldSecurity(encrypt = false, decrypt = false)
    @XtrJsonExpose(jsonSerialize = false, isArrayListItem = false)
	private double longitude;
    /**
     * setDistance exists, but the distance sort computes its metres locally and never stores them
     * in this field.
     */
    @XtrJsonExpose(jsonSerialize = false, isArrayListItem = false)
	private float distance;
	@XtrFieldSecurity(encrypt = false, decrypt = false)
    @XtrJsonExpose(jsonSerialize = false, isArrayListItem = false)
	private String locationType;
	@XtrFieldSecurity(encrypt = false, decrypt = false)
    @XtrJsonExpose(jsonSerialize = false, isArrayListItem = false)
    private long location_id;
	@XtrFieldSecurity(encrypt = false, decrypt = false)
    @XtrJsonExpose(jsonSerialize = false, isArrayListItem = false)
	private String area;
	@XtrFieldSecurity(encrypt = false, decrypt = false)
    @XtrJsonExpose(jsonSerialize = false, isArrayListItem = false)
	private String city;
	@XtrFieldSecurity(encrypt = false, decrypt = false)
    @XtrJsonExpose(jsonSerialize = false, isArrayListItem = false)
	private String state;
	@XtrFieldSecurity(encrypt = false, decrypt = false)
    @XtrJsonExpose(jsonSerialize = false, isArrayListItem = false)
	private String country;
	@XtrFieldSecurity(encrypt = false, decrypt = false)
    @XtrJsonExpose(jsonSerialize = false, isArrayListItem = false)
	private String zipcode;
	@XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
	private String cellphone;
	@XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
	private String email;
	@XtrFieldSecurity(encrypt = false, decrypt = false)
    @XtrJsonExpose(jsonSerialize = false, isArrayListItem = false)
	private String location_name;
	/**
	 * Exposed through the getImageBytes and setImageBytes overrides; it is not named in
	 * getPojoFields.
	 */
	@XtrFieldSecurity(encrypt = false, decrypt = false)
    @XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
	private byte[] profile_image;
    @XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
	private int genderId;
	/**
	 * Filled by setGenderById from genderId; it is not in getPojoFields.
	 */
	private String gender;
	/**
	 * Named in getPojoFields although it carries no XtrJsonExpose annotation.
	 */
	private ArrayList<Long> visitTypeId;
	@XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
	private String doctorEvisitFee;
	@XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
	private String fee;
    @XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
	private String doctorConsultFee;

	/**
	 * All three list queries filter on isDeleted = 0, so rows they return have false here.
	 */
	public boolean isDeleted() {
		return isDeleted;
	}

	public String getUserId() {
		return userId;
	}

	public long getPersonUserId() {
		return personUserId;
	}

	public void setUserId(String user_id) {
		this.userId = user_id;
	}

	public void setPersonUserId(long user_id) {
		this.personUserId = user_id;
	}

	@Override
	public boolean isFromSelsadex() {
		return isFromSelsadex;
	}

	/**
	 * Reads and writes doctorPersonId under the shorter person-id name.
	 */
	public String getPersonId() {
		return doctorPersonId;
	}
	
	public void setPersonId(String personId){
		this.doctorPersonId = personId;
	}

	public String getFname() {
		return fname;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public String getLname() {
		return lname;
	}

	public void setLname(String lname) {
		this.lname = lname;
	}

	public String getSpecialization() {
		return doctorSpecialization;
	}

	public void setSpecialization(String doctorSpecialization) {
		this.doctorSpecialization = doctorSpecialization;
	}

	public String getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

	public String getDoctorSpecializationId() {
		return doctorSpecializationId;
	}

	public void setDoctorSpecializationId(String doctorSpecializationId) {
		this.doctorSpecializationId = doctorSpecializationId;
	}

	public String getLastTimestamp() {
		return lastTimestamp;
	}

	public void setLastTimestamp(String lastTimestamp) {
		this.lastTimestamp = lastTimestamp;
	}

	@Override
	public byte[] getImageBytes() {
		return profile_image;
	}

	@Override
	public void setImageBytes(byte[] profile_image) {
		this.profile_image = profile_image;
	}

	public boolean isHasPhoto() {
		return hasPhoto;
	}

	public void setHasPhoto(boolean hasPhoto) {
		this.hasPhoto = hasPhoto;
	}

	/**
	 * Boxes the primitive field, so this never returns null.
	 */
	public Long getPersonCareTeamId() {
		return personCareTeamId;
	}

	/**
	 * The argument is unboxed into a long field, so passing null throws NullPointerException.
	 */
	public void setPersonCareTeamId(Long teamId) {
		this.personCareTeamId = teamId;
	}

	public void setDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	@Override
	public void setFromSelsadex(boolean isSelsadex) {
		this.isFromSelsadex = isSelsadex;
	}

	@Override
	public String getEmail() {
		return email;
	}

	@Override
	public void setEmail(String email) {
		this.email = email;
	}

	@Override
	public String getCellPhone() {
		return cellphone;
	}

	@Override
	public void setCellPhone(String cellPhone) {
		this.cellphone = cellPhone;
	}

	public String getFee() {
		return fee;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}

	@Override
	public float getDistance() {
		return distance;
	}

	@Override
	public double getLatitude() {
		return latitude;
	}

	@Override
	public double getLongitude() {
		return longitude;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	@Override
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	@Override
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setOrgan(String organ) {
		this.organ = organ;
	}

	public String getOrgan() {
		return organ;
	}

	@Override
	public String getArea() {
		return area;
	}

	@Override
	public String getCity() {
		return city;
	}
	
	public String getLocation_name() {
		return location_name;
	}
	
	public void setLocation_name(String locationName) {
		this.location_name = locationName;
	}

	@Override
	public String getState() {
		return state;
	}

	public String getCountry() {
		return country;
	}

	@Override
	public String getZipcode() {
		return zipcode;
	}

	@Override
	public void setArea(String area) {
		this.area = area;
	}

	@Override
	public void setCity(String city) {
		this.city = city;
	}

	@Override
	public void setState(String state) {
		this.state = state;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	@Override
	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}
	
	public long getLocation_id() {
		return location_id;
	}
	
	public void setLocation_id(long id) {
		this.location_id = id;
	}
	
	@Override
	public int getGenderId() {
		return genderId;
	}
	
	@Override
	public void setGenderId(int genderId) {
		this.genderId = genderId;
	}
	
	public String getGender() {
		return gender;
	}
	
	public void setGender(String gender) {
		this.gender = gender;
	}

	public ArrayList<Long> getVisitTypeId() {
		return visitTypeId;
	}

	public void setVisitTypeId(ArrayList<Long> visitTypeId) {
		this.visitTypeId = visitTypeId;
	}

	/**
	 * Falls back to doctorConsultFee when fee is null, empty or exactly "0". For example, fee "0"
	 * returns doctorConsultFee and fee "150" returns "150". A fee of "0.00" does not match "0" and
	 * is returned as it is.
	 */
	public String getDoctorConsultFee() {
		if(TextUtils.isEmpty(fee) || fee.equalsIgnoreCase("0")){
			return doctorConsultFee;
		} else {
			return fee;
		}
	}

	public void setDoctorConsultFee(String doctorConsultFee) {
		this.doctorConsultFee = doctorConsultFee;
	}

	public String getDoctorEvisitFee() {
		return doctorEvisitFee;
	}

	public void setDoctorEvisitFee(String doctorEvisitFee) {
		this.doctorEvisitFee = doctorEvisitFee;
	}

    @Override
    public String getPrimaryKey() {
        // Returns the column name, not a value; getPrimaryKeyValue supplies the matching value.
        return "personCareTeamId";
    }

    @Override
    public String getPrimaryKeyValue() {
        // Renders the long id as decimal text, so 42 becomes "42".
        return String.valueOf(this.personCareTeamId);
    }

    @Override
    public String[] getPojoFields() {
        // Builds a new array on each call. organ, gender, distance, profile_image and the three
        // fee fields are not listed here.
        String[] mPojoFields = {
                "personCareTeamId",
                "hasPhoto",
                "fname",
                "lname",
                "doctorId",
                "genderId",
                "doctorSpecializationId",
                "doctorPersonId",
                "isFromSelsadex",
                "personUserId",
                "userId",
                "doctorSpecialization",
                "isDeleted",
                "lastTimestamp",
                "latitude",
                "longitude",
                "locationType",
                "location_id",
                "area",
                "city",
                "location_name",
                "state",
                "country",
                "zipcode",
                "cellphone",
                "email",
                "visitTypeId"
        };

        return mPojoFields;
    }

    /**
     * Works on the argument rather than on this object. If the Mlov lookup returns null, the
     * team's gender keeps its previous value.
     */
    public void setGenderById(CareTeam careTeam) {
        Mlov mGender = new Mlov();
        int genderId = careTeam.getGenderId();

        Mlov mMlov = mGender.getMlovByMlovId(genderId);

        if (mMlov != null) {
            careTeam.setGender(mMlov.getValue());
        }
    }

    /**
     * Reads CareTeam rows alone, with no location join. The ORDER BY clause makes rows with the
     * same personCareTeamId adjacent, so comparing each row with the previous id removes repeats.
     * Unlike the other two list methods, it does not resolve gender.
     */
    public ArrayList<CareTeam> getCareTeamListAll(Long userId) {
        ArrayList<CareTeam> mCareTeam = new ArrayList<CareTeam>();
        // The -1 start value makes the first row always differ from it, assuming no stored id is
        // -1.
        long prevTeamId = -1L;
        // The user id is concatenated into the SQL text as its decimal string.
        String mQuery = "select * from CareTeam where personUserId = " + userId + " and isDeleted = 0 ORDER BY personCareTeamId";

        List<SearchItem> mSearchItems = this.getAll(mQuery, true);

        for (SearchItem item : mSearchItems) {
            CareTeam mCur = (CareTeam) item;
            // Comparing the boxed Long with the long unboxes it, so the ids are compared
            // numerically rather than by reference.
            if (mCur.getPersonCareTeamId() != prevTeamId) {
                prevTeamId = mCur.getPersonCareTeamId();

                // A new DoctorFeeSheet is created for each kept row, so the fee lookup runs once
                // per team.
                mCur.setFee(new DoctorFeeSheet().getFeeByDoctorId(mCur.getDoctorId()));
                // The empty-string concatenation turns the id into text, and a null id becomes the
                // text "null".
                DoctorSpecialization mDoctorSpecialization = new DoctorSpecialization().getSpecializationBySpecializationId(""+mCur.getDoctorSpecializationId());

                // A missing specialization leaves organ unset instead of failing.
                if(mDoctorSpecialization != null){
                    mCur.setOrgan(mDoctorSpecialization.getOrgan());
                }

                mCareTeam.add(mCur);
            }
        }

        return mCareTeam;
    }

    /**
     * Joins each team to every live location of its doctor's user, so one team can yield several
     * rows. latitude and longitude must be numeric text, because Double.parseDouble throws on null
     * or malformed input. mContext must be a CoreSystemContext, or the cast throws
     * ClassCastException.
     */
    public ArrayList<CareTeam> getCareTeamListByDistance(Context mContext, String latitude, String longitude, Long userId) {
        ArrayList<CareTeam> mCareTeam = new ArrayList<CareTeam>();
        String mQuery = "select ct.personCareTeamId, ct.hasPhoto, ct.fname, ct.lname, " +
                "ct.doctorId,ct.genderId, ct.doctorSpecializationId, ct.doctorPersonId, ct.isFromSelsadex, " +
                "ct.personUserId, ct.userId, ct.doctorSpecialization, ct.isDeleted, ct.lastTimestamp, " +
                "l.latitude,l.longitude,l.locationType,l.location_id," +
                "l.area,l.city,l.location_name, l.state,l.country,l.zipcode," +
                "d.cellphone,d.workphone,d.email " +
                "from CareTeam ct , UserLocation ul, Location l,  Doctor d " +
                "where ct.userId = ul.user_id and d.doctorId=ct.doctorId and ul.location_id = l.location_id and ct.personUserId = " +userId+ " and " +
                "ct.isDeleted = 0 and l.isDeleted = 0 " +
                "ORDER BY personCareTeamId";

        List<SearchItem> mSearchItems = this.getAll(mQuery, true);
        // The empty provider name is allowed; the object only carries coordinates for distanceTo.
        // It is final so the anonymous comparator can capture it.
        final android.location.Location mCurrent = new android.location.Location("");
        mCurrent.setLatitude(Double.parseDouble(latitude));
        mCurrent.setLongitude(Double.parseDouble(longitude));

        // Sorts the list returned by getAll in place, with nearest rows first.
        Collections.sort(mSearchItems, new Comparator() {
            @Override
            public int compare(final Object object1, final Object object2) {
                CareTeam item1 = (CareTeam) object1;
                CareTeam item2 = (CareTeam) object2;

                // A single Location is reused for both items, with its coordinates overwritten
                // between the two distance calls.
                android.location.Location mLocation = new android.location.Location("");
                mLocation.setLatitude(item1.getLatitude());
                mLocation.setLongitude(item1.getLongitude());
                float distance = mCurrent.distanceTo(mLocation);

                mLocation.setLatitude(item2.getLatitude());
                mLocation.setLongitude(item2.getLongitude());
                float distance2 = mCurrent.distanceTo(mLocation);
                // Location.distanceTo gives metres as a float, and the distances are compared
                // exactly. Collections.sort is stable, so equal distances keep their
                // personCareTeamId order.
                return Float.compare(distance, distance2);
            }
        });

        // After the distance sort, each personCareTeamId is kept only once. The first row kept
        // for a team is its nearest location.
        Set<Long> seenTeamIds = new HashSet<Long>();
        for (SearchItem item : mSearchItems) {
            CareTeam mCur = (CareTeam) item;

            // HashSet.add returns false for an id already seen, which skips that team's farther
            // rows.
            if (seenTeamIds.add(mCur.getPersonCareTeamId())) {
                mCur.setFee(new DoctorFeeSheet().getFeeByDoctorId(mCur.getDoctorId()));

                // The specialization comes from the context's lookup rather than a new
                // DoctorSpecialization query. Its result is used without a null check.
                DoctorSpecialization mDoctorSpecialization = ((CoreSystemContext)mContext).getSpecializationById(""+mCur.getDoctorSpecializationId());
                mCur.setOrgan(mDoctorSpecialization.getOrgan());

                setGenderById(mCur);

                mCareTeam.add(mCur);
            }
        }

        return mCareTeam;
    }

    /**
     * Uses the same four-table join as getCareTeamListByDistance but ranks rows by city instead of
     * distance. The same CoreSystemContext cast applies to mContext.
     */
    public ArrayList<CareTeam> getCareTeamListByCity(Context mContext, final String city, Long userId) {
        ArrayList<CareTeam> mCareTeam = new ArrayList<CareTeam>();
        String mQuery = "select ct.personCareTeamId, ct.hasPhoto, ct.fname, ct.lname, ct.doctorId," +
                "ct.genderId," +
                " ct.doctorSpecializationId, ct.doctorPersonId, ct.isFromSelsadex, " +
                "ct.personUserId, ct.userId, ct.doctorSpecialization, ct.isDeleted, ct.lastTimestamp, " +
                "l.latitude,l.longitude," +
                "l.locationType,l.location_id," +
                "l.area,l.city,l.location_name, l.state,l.country,l.zipcode," +
                "d.cellphone,d.workphone,d.email " +
                "from CareTeam ct , UserLocation ul, Location l, Doctor d  " +
                "where ct.userId = ul.user_id  and d.doctorId=ct.doctorId and ul.location_id = l.location_id and ct.personUserId = " +userId+ " and " +
                "ct.isDeleted = 0 and l.isDeleted = 0 " +
                "ORDER BY personCareTeamId";

        // getAll's result is held as a LinkedList, and the sort below reorders it in place.
        LinkedList<SearchItem> mSearchItems = this.getAll(mQuery, true);

        Collections.sort(mSearchItems, new Comparator() {
            @Override
            public int compare(final Object object1, final Object object2) {
                // For a requested city "Austin" and rows with cities Dallas, null and Austin, the
                // comparator returns 1 for Dallas against Austin. The result is Austin, then
                // Dallas, then null.
                int order = 0;
                CareTeam item1 = (CareTeam) object1;
                CareTeam item2 = (CareTeam) object2;
                String city1 = item1.getCity();
                String city2 = item2.getCity();
                // A row whose city matches the requested city exactly, including case, sorts
                // first. Any other pair stays in its stable query order. A null city never matches.
                boolean inCity1 = city1 != null && city1.equals(city);
                boolean inCity2 = city2 != null && city2.equals(city);
                if(inCity1 != inCity2){
                    order = inCity1 ? -1 : 1;
                }

                return (order);
            }
        });

        // After the city sort, each personCareTeamId is kept only once. The first kept row
        // favours the requested city.
        Set<Long> seenTeamIds = new HashSet<Long>();
        for (SearchItem item : mSearchItems) {
            CareTeam mCur = (CareTeam) item;

            if (seenTeamIds.add(mCur.getPersonCareTeamId())) {
                mCur.setFee(new DoctorFeeSheet().getFeeByDoctorId(mCur.getDoctorId()));

                // As in the distance variant, the specialization from the context is used without
                // a null check.
                DoctorSpecialization mDoctorSpecialization = ((CoreSystemContext)mContext).getSpecializationById(""+mCur.getDoctorSpecializationId());
                mCur.setOrgan(mDoctorSpecialization.getOrgan());
                setGenderById(mCur);

                mCareTeam.add(mCur);
            }
        }

        return mCareTeam;
    }

    /**
     * Returns a new, empty CareTeam and copies nothing from this one.
     */
    @Override
    public XtrSQLWrapper getInstance() {
        return new CareTeam();
    }
}
