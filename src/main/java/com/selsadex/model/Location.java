/*
 * Holds one account location, with its address, phone and email contacts, coordinates and ordering
 * data, and runs the queries that find locations offering emergency services. Each query builds a
 * SQL where clause as text and loads locations through the inherited getAll. For each location it
 * then loads the services, and for each service the contact rows, attaching them with
 * setContactForAccountService and setServiceList. Every location filter restricts results to
 * accounts whose care type matches the id from getAccountCareTypeIdFromDb. getHandler supplies a
 * shared instance for calling these methods.
 */
package com.selsadex.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;

public class Location extends XtrSQLWrapper implements Serializable {

    private static final long serialVersionUID = 1L;
    private long              location_id;
    private String            location_name;
    private String            street;
    private String            area;
    private String            account_id;
    private String            primary_number;
    private String            secondary_number;
    private String            location_email;
    private String            fax_number;
    private String            isDeleted;
    private String            primary_contact_type;
    private String            secondary_contact_type;
    private String            country;
    private String            state;
    private String            city;
    private String            zipcode;
    private String            last_timestamp;
    private String            url;
    private byte[]            urlByte;
    private String            recent_search;
    private LinkedList<AccountServices> serviceList;
    private ArrayList<String>           serviceContactList;
    private double            distance;
    private int               city_id;
    private String            isPrimary;
    private String            locationType;
    private String            sequence_number;
    private boolean           isCurrentLocation;
    private double            latitude;
    private double            longitude;
    /**
     * Created by getHandler on first use and shared by every caller of it.
     */
    private static Location   tableHandler                  = null;

    @Override
    public String getPrimaryKey() {
        return "location_id";
    }

    @Override
    public String getPrimaryKeyValue() {
        return String.valueOf(location_id);
    }

    /**
     * Column names match the underscored field names. Fields left out, such as urlByte,
     * serviceList, serviceContactList, distance and isCurrentLocation, are held only on the
     * object.
     */
    @Override
    public String[] getPojoFields() {
        return new String[] { "location_id", "location_name", "street", "area", "account_id", "primary_number", "secondary_number", "location_email", "fax_number", "isDeleted", "primary_contact_type",
                "secondary_contact_type", "country", "state", "city", "zipcode", "last_timestamp", "url", "longitude", "latitude","isPrimary","locationType","sequence_number","city_id","recent_search" };
    }

    public int getCity_id() {
        return city_id;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }
    
    public String getIsPrimary() {
        return isPrimary;
    }

    public void setIsPrimary(String isPrimary) {
        this.isPrimary = isPrimary;
    }
    
    public String getLocationType() {
        return locationType;
    }

    public void setLocationType(String locationType) {
        this.locationType = locationType;
    }
    
    public String getSequence_number() {
        return sequence_number;
    }

    public void setSequence_number(String sequence_number) {
        this.sequence_number = sequence_number;
    }

    public void setCurrentLocation(boolean isCurrentLocation) {
        this.isCurrentLocation = isCurrentLocation;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Latitude and longitude are stored as primitives. The Double overloads box on read and unbox
     * on write, so passing null to setLatitude(Double) or setLongitude(Double) throws
     * NullPointerException.
     */
    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    /**
     * Both setCurrentLocation and setIsCurrentLocation write this flag; the Boolean setter throws
     * NullPointerException when given null.
     */
    public Boolean getIsCurrentLocation() {

        return isCurrentLocation;
    }

    public void setIsCurrentLocation(Boolean isCurrentLocation) {
        this.isCurrentLocation = isCurrentLocation;
    }

    public byte[] getUrlByte() {
        return urlByte;
    }

    public void setUrlByte(byte[] urlByte) {
        this.urlByte = urlByte;
    }

    public long getLocation_id() {
        return location_id;
    }

    public void setLocation_id(long location_id) {
        this.location_id = location_id;
    }

    public String getLocation_name() {
        return location_name;
    }

    public void setLocation_name(String location_name) {
        this.location_name = location_name;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getAccount_id() {
        return account_id;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    public String getPrimary_number() {
        return primary_number;
    }

    public void setPrimary_number(String primary_number) {
        this.primary_number = primary_number;
    }

    public String getSecondary_number() {
        return secondary_number;
    }

    public void setSecondary_number(String secondary_number) {
        this.secondary_number = secondary_number;
    }

    public String getLocation_email() {
        return location_email;
    }

    public void setLocation_email(String location_email) {
        this.location_email = location_email;
    }

    public String getFax_number() {
        return fax_number;
    }

    public void setFax_number(String fax_number) {
        this.fax_number = fax_number;
    }

    public String getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(String isDeleted) {
        this.isDeleted = isDeleted;
    }

    public String getPrimary_contact_type() {
        return primary_contact_type;
    }

    public void setPrimary_contact_type(String primary_contact_type) {
        this.primary_contact_type = primary_contact_type;
    }

    public String getSecondary_contact_type() {
        return secondary_contact_type;
    }

    public void setSecondary_contact_type(String secondary_contact_type) {
        this.secondary_contact_type = secondary_contact_type;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public String getLast_timestamp() {
        return last_timestamp;
    }

    public void setLast_timestamp(String last_timestamp) {
        this.last_timestamp = last_timestamp;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public LinkedList<AccountServices> getServiceList() {
        return serviceList;
    }

    public void setServiceList(LinkedList<AccountServices> serviceList) {
        this.serviceList = serviceList;
    }

    public String getRecent_search() {
        return recent_search;
    }

    public void setRecent_search(String recent_search) {
        this.recent_search = recent_search;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    @Override
    public XtrSQLWrapper getInstance() {
        return new Location();
    }

    /**
     * Joins area, street and city, skipping empty or null parts, with a space before the street
     * and a comma plus two spaces before the city, then trims. For example, area "A", street "S"
     * and city "C" give "A S,  C". With the area empty the result is "S,  C", and with only a city
     * it is ",  C", because trim removes only whitespace.
     */
    public String getAddress() {
        String address = "";
        if (!TextUtils.isEmpty(getArea())) {
            address = address + getArea();
        }
        if (!TextUtils.isEmpty(getStreet())) {
            address = address + " " + getStreet();
        }
        if (!TextUtils.isEmpty(getCity())) {
            address = address + ",  " + getCity();
        }
        address = address.trim();
        return address;
    }
    
    /**
     * Resolves the configured account care type code to its Mlov id. When no Mlov row matches it
     * returns 0, and the location queries then filter on account_care_type_id = 0.
     */
    private int getAccountCareTypeIdFromDb()
    {
        Mlov mlov = null;
        mlov = new Mlov().getMlovByMlovTypeAndCode("AccountCareType", Constants.accountCareTypeCode);
        if (mlov != null)
        {
            return mlov.getMlov_id();
        } else
        {
            return 0;
        }
    }
        
    /**
     * Keeps a location only if at least one of its services has a contact row. A kept location's
     * services stay attached even if some of them have no contacts.
     */
    public LinkedList<Location> getLocationWithServices(int cid) 
    {
        LinkedList<Location> filterdLocList = new LinkedList<Location>();
        int qosTypeId = 0;
        // The service filter below matches only services whose qos type is the Mlov id for code
        // "EMERG".
        qosTypeId = Mlov.getHandler().getMlovIdByMlovCode("EMERG");
        String locationWhereCondition = " where isDeleted = 0 and account_id IN ( select account_id from Account where account_care_type_id = " + getAccountCareTypeIdFromDb() + ")";

        // A cid of 0 means no city filter.
        if (cid != 0) 
        {
            locationWhereCondition += " and city_id = " + cid;
        }
        // The limit 1 applies to the whole result after grouping, so at most one location is
        // loaded and the returned list has zero or one entries.
        locationWhereCondition += " group by city_id order by sequence_number asc limit 1";

        LinkedList<Location> locationList = new Location().getAll(locationWhereCondition, false);

        for (Location loc : locationList)
        {
            boolean hasContact = false;
            String serviceWhereCondition = " where qos_type_id = " + qosTypeId + " and location_id= " + loc.getLocation_id() + " and is_deleted = 0 order by service_name";

            LinkedList<AccountServices> accountServiceList = new AccountServices().getAll(serviceWhereCondition, false);
            for (AccountServices serv : accountServiceList) 
            {
                // Only contacts with telecom equipment type 583 or 584 that are not deleted are
                // attached and count toward hasContact.
                String serviceContactWhereCondition = " where account_service_id = " + serv.getAccount_service_id() +
                        " and (telecom_equipment_type_id=583 or telecom_equipment_type_id=584) and isDeleted = 0";

                LinkedList<AccountServiceContact> serviceContactList = new AccountServiceContact().getAll(serviceContactWhereCondition, false);
                if (serviceContactList.size() > 0) 
                {
                    hasContact = true;
                }
                serv.setContactForAccountService(serviceContactList);
            }
            loc.setServiceList(accountServiceList);
            if (hasContact)
            {
                filterdLocList.add(loc);
            }
        }
        return filterdLocList;
    }
    
    /**
     * Loads every matching location ordered by sequence_number, optionally limited to one account,
     * and keeps those with at least one contact on an "EMERG" service. Because locations arrive in
     * sequence order and only the first one per key is stored, each kept location is the earliest
     * in that order for its key. The map's insertion order follows the same order.
     */
    public LinkedHashMap<Integer, Location> getLocationWithServices(String lowerHierarchyId)
    {
        LinkedHashMap<Integer, Location> filterdLocList = new LinkedHashMap<Integer, Location>();
        int qosTypeId = 0;
        qosTypeId = Mlov.getHandler().getMlovIdByMlovCode("EMERG");
        String locationWhereCondition = " where isDeleted = 0 and account_id IN ( select account_id from Account where account_care_type_id = "+getAccountCareTypeIdFromDb()+")";

        // A null id means no account filter. Doubling single quotes keeps the id inside the SQL
        // string literal.
        if (lowerHierarchyId != null)
        {
            locationWhereCondition += " and account_id = '"+lowerHierarchyId.replace("'", "''")+"'";
        }
        locationWhereCondition  += " order by sequence_number asc";

        LinkedList<Location> locationList = new Location().getAll(locationWhereCondition,false);

        for (Location location : locationList)
        {
            boolean hasContact = false;
            String serviceWhereCondition = " where qos_type_id = " + qosTypeId + " and location_id= " + location.getLocation_id()
                    +" and is_deleted = 0 order by service_name";
            
            LinkedList<AccountServices> accountServiceList = new AccountServices().getAll(serviceWhereCondition,false);
            
            for (AccountServices accountServiceFromlist : accountServiceList)
            {
                String serviceContactWhereCondition = " where account_service_id = "+accountServiceFromlist.getAccount_service_id()+" and (telecom_equipment_type_id=583 or telecom_equipment_type_id=584)"
                        +" and isDeleted = 0";
                
                LinkedList<AccountServiceContact> serviceContactList = new AccountServiceContact().getAll(serviceContactWhereCondition,false);
                if(serviceContactList.size() > 0)
                    hasContact = true;
                accountServiceFromlist.setContactForAccountService(serviceContactList);
            }
            location.setServiceList(accountServiceList);
            
            int key;
            // The key is the location id when enterpriseCode is "RUBY", and the city id otherwise.
            // With city keys, only one location per city is kept. The (int) cast keeps the low 32
            // bits, so ids must fit in an int to stay distinct.
            if (Constants.enterpriseCode == "RUBY")
            {
                key = (int)location.getLocation_id();
            }
            else
            {
                key = location.getCity_id();
            }
            
            if(hasContact)
            {
                // A later location with the same key is dropped rather than replacing the first.
                if(filterdLocList.get(key) == null)
                {
                    filterdLocList.put(key, location);
                }
            }
        }
        return filterdLocList;
    }

    /**
     * Works like the string overload of getLocationWithServices, but selects services whose type
     * is named 'Emergency', ordered by sequence_number. It keeps a location whether or not it has
     * services or contacts. Contact lists are still loaded and attached to each service, and only
     * the first location per key is stored.
     */
    public LinkedHashMap<Integer, Location> getEmergencyContacts(String lowerHierarchyId)
    {
        LinkedHashMap<Integer, Location> filterdLocList = new LinkedHashMap<Integer, Location>();
        String locationWhereCondition = " where isDeleted = 0 and account_id IN ( select account_id from Account where account_care_type_id = "+getAccountCareTypeIdFromDb()+")";

        if (lowerHierarchyId != null)
        {
            locationWhereCondition += " and account_id = '"+lowerHierarchyId.replace("'", "''")+"'";
        }
        locationWhereCondition  += " order by sequence_number asc";

        LinkedList<Location> locationList = new Location().getAll(locationWhereCondition,false);

        for (Location location : locationList)
        {
        	 // Without wildcards, the not like pattern excludes only a service whose whole name
        	 // matches 'Emergency and Trauma'.
        	 String serviceWhereCondition = " where service_type_id in (SELECT service_type_id FROM ServiceType where service_type_name = 'Emergency') and is_deleted = 0"
        			 +" and location_id = "+location.getLocation_id()+" and service_name not like 'Emergency and Trauma'"
        			 +" order by sequence_number";
            
            LinkedList<AccountServices> accountServiceList = new AccountServices().getAll(serviceWhereCondition,false);
            
            for (AccountServices accountServiceFromlist : accountServiceList)
            {
                String serviceContactWhereCondition = " where account_service_id = "+accountServiceFromlist.getAccount_service_id()+" and (telecom_equipment_type_id=583 or telecom_equipment_type_id=584)"
                        +" and isDeleted = 0";
                
                LinkedList<AccountServiceContact> serviceContactList = new AccountServiceContact().getAll(serviceContactWhereCondition,false);

                accountServiceFromlist.setContactForAccountService(serviceContactList);
            }
            location.setServiceList(accountServiceList);

            int key;
            if (Constants.enterpriseCode == "RUBY")
            {
                key = (int)location.getLocation_id();
            }
            else
            {
                key = location.getCity_id();
            }
            
            if(filterdLocList.get(key) == null)
            {
                filterdLocList.put(key, location);
            }
        }
        return filterdLocList;
    }
    
    /**
     * Returns the first non-deleted location of the account with this code, or null if there is
     * none. The query has no order clause, so with several matches the first row the query returns
     * is used. String.valueOf turns a null code into the text "null", which is then searched for
     * instead of failing.
     */
    public Location getLocationByAccountCode(String accountCode)
    {
        Location loc = null;
        // Quotes are doubled so the code cannot leave the SQL string literal
        String locationWhereCondition = " where isDeleted = 0 and account_id IN ( select account_id from Account where code = '"+String.valueOf(accountCode).replace("'", "''")+"')";
        LinkedList<Location> locationList = new Location().getAll(locationWhereCondition,false);
        
        if(locationList.size() > 0)
        {
            loc  = locationList.get(0);
        }
        return loc;
    }
    
    /**
     * Returns the non-deleted location with this id, or null if it is missing or marked deleted.
     */
    public Location getLocationByLocationId(long locationId)
    {
        Location loc = null;
        String locationWhereCondition = " where isDeleted = 0 and location_id = "+locationId;
        locationWhereCondition  += "  order by sequence_number asc ";
        
        LinkedList<Location> locationList = new Location().getAll(locationWhereCondition,false);
        
        if(locationList.size() > 0)
        {
            loc = locationList.get(0);
        }
        return loc;
    }
     
    /**
     * Creates the shared instance on the first call and returns the same one afterwards; it is a
     * plain Location used as a handle for the query methods.
     */
    public static Location getHandler() {
        if (tableHandler == null) {
            tableHandler = new Location();
        }
        return tableHandler;
    }
    /**
     * Not in getPojoFields and not filled by the query methods here, so it holds whatever a caller
     * last set.
     */
    public ArrayList<String> getServiceContactList() {
        return serviceContactList;
    }
    public void setServiceContactList(ArrayList<String> serviceContactList) {
        this.serviceContactList = serviceContactList;
    }
}
